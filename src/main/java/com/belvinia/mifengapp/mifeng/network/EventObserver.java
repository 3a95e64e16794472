package com.belvinia.mifengapp.mifeng.network;

import java.util.Observable;
import java.util.Observer;

/**
 * An Observer that only needs to know that something happened.
 */
public abstract class EventObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        onEvent();
    }

    protected abstract void onEvent();
}
