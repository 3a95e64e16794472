/*
 * Shows a message passed through an intent extra in the error_dialog layout and closes when its
 * button is pressed. start stores the text under the "TOAST" key, onCreate reads it back and fills
 * the text view, and onClick finishes the activity.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

/**
 * 错误弹出类
 */
public class ErrorDialogActivity extends BaseMimiActivity implements View.OnClickListener {
    private Button successButton;
    private TextView messageView;
    private String toastMessage;

    /**
     * Can be called from any context. A null msg is allowed: showMessage then keeps the layout's
     * own text.
     */
    public static void start(Context context, String msg) {
        Intent intent = new Intent();
        intent.setClass(context, ErrorDialogActivity.class);
        intent.putExtra("TOAST", msg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_dialog);

        toastMessage = getIntent().getStringExtra("TOAST");

        // initViews only looks up the views. It must run first because showMessage and
        // bindListeners use those views.
        initViews();
        showMessage();
        bindListeners();
    }

    private void initViews() {
        successButton = (Button)findViewById(R.id.success_btn);
        messageView = (TextView)findViewById(R.id.success_tv_tishi);
    }

    /**
     * With no "TOAST" extra, the text from the layout stays in place.
     */
    private void showMessage() {
        if (toastMessage != null) {
            messageView.setText(toastMessage);
        }
    }

    private void bindListeners() {
        successButton.setOnClickListener(this);
    }

    /**
     * Only the success button finishes the activity. Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.success_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
