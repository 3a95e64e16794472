package com.belvinia.mifengapp.mifeng.models.entities.hot;

import java.io.Serializable;

/**
 * An entry of the hot list's drop-down.
 */
public class HotType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }
}
