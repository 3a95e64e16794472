/*
 * Holds a request code, a result code and an Intent together, stored as given in protected fields
 * without accessors.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.Intent;

public class ActivityResult {
    protected int requestCode;
    protected int resultCode;
    protected Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
