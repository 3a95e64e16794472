/*
 * Callback interface with one method that receives a View and returns a boolean.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.view.View;

public interface ViewLongClickListener {
    boolean onViewLongClick(View view);
}
