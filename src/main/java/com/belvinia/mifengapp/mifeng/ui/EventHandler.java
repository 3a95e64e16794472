/*
 * Single-method callback that receives one event of type T.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface EventHandler<T> {

    void onEvent(T e);
}
