/*
 * Callbacks a panel uses to report reset, enabled and visibility changes.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface PanelListener {
    void onReset();

    void onEnabledChanged(boolean enabled);

    void onVisibilityChanged(boolean visible);
}
