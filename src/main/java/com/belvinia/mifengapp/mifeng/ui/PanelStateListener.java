/*
 * Callback interface reporting a visibility flag and a height together in one call.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface PanelStateListener {

    public void onStateChanged(boolean visible, int height);
}
