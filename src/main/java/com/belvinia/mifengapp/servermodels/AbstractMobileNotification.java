package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Base of the notifications the server sends in one list. Jackson writes a type id built from
 * the concrete class name relative to this package, so the subclasses keep their names.
 * read tells whether the user has seen it; notification whether he is notified of it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public abstract class AbstractMobileNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean read;

    private boolean notification;

    AbstractMobileNotification() {
    }

    public AbstractMobileNotification(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isNotification() {
        return notification;
    }
}
