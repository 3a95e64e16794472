/*
 * Shows a confirmation dialog with a message, a close icon that just finishes, and a button whose
 * action depends on the action type passed in. For "add_FRIEND", the button queries the
 * FriendHandler and then opens UserInfoActivity with the same user id, id and id type. For any
 * other type, it calls fetchIsFirstAgree and toasts either a fixed success message or the server's
 * error before closing. All arguments arrive through the extras written by start.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class SuccessDialogActivity extends BaseMimiActivity implements View.OnClickListener {

    private String userId;
    private String type;
    private String id;

    private ImageView closeButton;
    private Button successButton;
    private TextView messageView;
    private String toast;

    /**
     * This default is replaced in onCreate by the "type" extra.
     */
    private String actionType = "add_FRIEND";
    private FriendHandler friendManager;

    /**
     * The extra keys differ from the parameter names: actionType goes under "type" and type under
     * "idType". onCreate reads them back with the same keys.
     */
    public static void start(Context context, String toast, String userId, String id, String type, String actionType) {
        Intent intent = new Intent();
        intent.setClass(context, SuccessDialogActivity.class);
        intent.putExtra("type", actionType);
        intent.putExtra("id", id);
        intent.putExtra("idType", type);
        intent.putExtra("TOAST", toast);
        intent.putExtra("USER_ID", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendManager = HandlerRegistry.getInstance().getFriendHandler();
        setContentView(R.layout.suess_dialog);
        toast = getIntent().getStringExtra("TOAST");
        userId = getIntent().getStringExtra("USER_ID");
        actionType = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("idType");
        // Only looks up the views. It must run before showMessage and bindListeners, which use
        // them.
        initViews();
        showMessage();
        bindListeners();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.success_im_colse);
        successButton = (Button) findViewById(R.id.success_btn);
        messageView = (TextView) findViewById(R.id.success_tv_tishi);
    }

    private void showMessage() {
        // A null message leaves the layout's own text in place.
        if (toast != null) {
            messageView.setText(toast);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        successButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.success_im_colse:
                finish();
                break;
            case R.id.success_btn:
                if (actionType.equals("add_FRIEND")) {
                    // The response is not checked. Whether it succeeds or fails, the user info
                    // screen opens and this dialog closes.
                    friendManager.fetchIsFirstStatus(this, new HttpProcessor.ResultCallback() {
                        @Override
                        public void onResult(ApiRequest request, JsonResponse response) {
                            UserInfoActivity.start(SuccessDialogActivity.this,userId,id,type);
                            finish();
                        }
                    });
                } else {
                    // Any action type other than "add_FRIEND" lands here.
                    friendManager.fetchIsFirstAgree(this, new HttpProcessor.ResultCallback() {
                        @Override
                        public void onResult(ApiRequest request, JsonResponse response) {
                            if (response.isSuccess()) {
                                ToastHelper.showToast(SuccessDialogActivity.this, "已同意，请再次点击通过按钮", Toast.LENGTH_LONG);
                            } else {
                                ToastHelper.showToast(SuccessDialogActivity.this, response.getErrMsg(), Toast.LENGTH_LONG);
                            }
                            // Closes after either toast, so the dialog does not stay open once
                            // this request returns.
                            finish();
                        }
                    });

                }
                break;
        }
    }
}
