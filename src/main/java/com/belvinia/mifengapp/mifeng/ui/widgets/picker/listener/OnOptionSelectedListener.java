package com.belvinia.mifengapp.mifeng.ui.widgets.picker.listener;

/**
 * Told the option confirmed in a SinglePicker, with its index in the picker's list.
 */
public interface OnOptionSelectedListener<T> {
    void onOptionSelected(int index, T item);
}
