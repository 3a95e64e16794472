/*
 * Edits the user's nickname. The profile loaded through UserSettingsHelper.checkPrivilege fills
 * the field and decides canModifyNickname, which also sets whether the field is editable and what
 * the notice says. A text watcher enables save only for non-empty text while a change is allowed.
 * Save asks for confirmation and then calls createNamedUser. The reply arrives as a
 * RespEventUserProfile on the event bus, registered in onCreate and unregistered in onDestroy;
 * success closes the screen and failure shows a toast.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

/**
 * 修改名称
 */
public class ModifyNicknameActivity extends BaseSaveActionActivity implements RespEventUserProfile.Listener {
    private TextView noticeView;
    private EditText nickEdit;
    /**
     * False until the profile callback runs; the text watcher reads it on every edit.
     */
    private boolean canModifyNickname;
    private CircleApiClient userService;
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyNicknameActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSaveVisible(true);
        userService = HandlerRegistry.getInstance().getCircleApiClient();
        // Registered before any request is made, so the profile reply can reach onEvent.
        EventBusHelper.register(this);
        setContentView(R.layout.activity_modify_nickname);
        nickEdit = (EditText) findViewById(R.id.nick_name);
        noticeView = (TextView) findViewById(R.id.notice);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text alone is not enough: the current canModifyNickname value must
                // also be true.
                setSaveEnabled(nickEdit.getText().length() > 0 && canModifyNickname);
            }
        });
        nickEdit.setSelection(nickEdit.getText().length());
        UserSettingsHelper.getInstance()
                .checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile extend, UserPrivilege settings) {
                        if (extend.getNamedUser() != null) {
                            // setText fires afterTextChanged here, before canModifyNickname is
                            // updated on the next line, so that call sees the previous value.
                            nickEdit.setText(extend.getNamedUser().getName());
                            // Allowed when there is no unlock time or it lies strictly in the
                            // past.
                            canModifyNickname = (extend.getCanUpdateNicknameTime() == null
                                                 ? true
                                                 : System.currentTimeMillis() - extend.getCanUpdateNicknameTime().getTime() > 0);
                            // While locked, the field itself is disabled, not only the save
                            // action.
                            nickEdit.setEnabled(canModifyNickname);
                            if (extend.getNicknameLastUpdateTime() == null) {
                                AppUtils.setVisibilityIfChanged(noticeView, View.GONE);
                            } else {
                                //如果更新过了，就要提示什么时候可以更改
                                AppUtils.setVisibilityIfChanged(noticeView, View.VISIBLE);
                                // Whole days since the last change, truncated; 47 hours gives 1.
                                int day = (int) ((System.currentTimeMillis() - extend.getNicknameLastUpdateTime().getTime()) / 86400000L);
                                noticeView.setText(getString(R.string.notice_nick_name, String.valueOf(day))
                                                   + (canModifyNickname
                                        ? ""
                                        : getString(R.string.notice_modify_time,
                                                AppUtils.formatDate("yyyy/M/d",
                                                        extend.getCanUpdateNicknameTime()))));
                            }
                        }
                    }
                }, false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so no events reach this finished screen.
        EventBusHelper.unregister(this);
    }
    @Override
    protected void onSaveClicked() {
        new TextSizedAlertDialogBuilder(this, displayMetrics, new EventBus())
                .setMessage(R.string.dialog_message_modify_nickname)
                .setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the text as it is when continue is pressed; the reply comes back
                        // through onEvent.
                        userService.createNamedUser(ModifyNicknameActivity.this, nickEdit.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
    @Override
    public void onEvent(RespEventUserProfile event) {
        if (!event.isSuc()) {
            // A null or empty server message falls back to a fixed generic failure text.
            contextHelper.showToast(TextUtils.isEmpty(event.getErrMsg()) ? "操作失败，请重试" : event.getErrMsg(), Toast.LENGTH_LONG);
        } else {
            // Only a successful reply closes the screen; on failure the user stays and can retry.
            finish();
        }
    }
}
