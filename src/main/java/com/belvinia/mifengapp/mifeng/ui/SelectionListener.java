/*
 * Single callback reporting when an item's selected state changes.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface SelectionListener {

    void onSelectedChanged(boolean selected);
}
