/*
 * Callback interface with one method that receives a View and returns nothing.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View view);
}
