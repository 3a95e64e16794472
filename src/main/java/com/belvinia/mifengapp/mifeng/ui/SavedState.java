/*
 * Wraps one Bundle of extras, kept as given in a protected field.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.os.Bundle;

public class SavedState {
    protected Bundle extras;

    public SavedState(Bundle extras) {
        this.extras = extras;
    }
}
