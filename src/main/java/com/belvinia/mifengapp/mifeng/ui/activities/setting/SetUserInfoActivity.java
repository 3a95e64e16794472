/*
 * Screen for editing the current user's nickname and avatar. The fields are filled from the stored
 * profile, and the nickname is held to 16 GBK bytes while the user types. Save is enabled only
 * when there is a nickname and either an existing or newly picked avatar. Saving checks the name
 * and sends it, with the picked file if there is one, through profileService.syncNamedUser. A
 * successful RespEventUserProfile closes the screen. onEvent here does not call the base version,
 * so a failed response shows no toast on this screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.StringCodec;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class SetUserInfoActivity extends SetUserAvatarActivity {
    private String nickName;
    private String avatarUrl;
    private EditText nickNameView;
    private ImageView avatarView;

    /**
     * Started with startActivity, so no result goes back to the caller.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SetUserInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_info);
        EventBusHelper.register(this);
        initViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showAvatarDialog(true);
            }
        });
        nickNameView = (EditText) findViewById(R.id.nick_name);
        nickNameView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Trims the text to the 16-byte GBK limit. For example, nine Chinese characters take
            // 18 bytes in GBK; decodeTruncated yields the text that fits, and its length is used
            // as the cut point, so the ninth character is deleted.
            @Override public void afterTextChanged(Editable s) {
                byte[] bte = StringCodec.toGbkBytes(s);
                try {
                    // nickname is limited to 16 bytes in GBK
                    if (s.toString().getBytes("GBK").length > 16) {
                        String newStr = StringCodec.decodeTruncated(bte, 16, "GBK");
                        // Deleting from s runs this watcher again. The length check means a delete
                        // only happens when something is actually cut, so the second pass changes
                        // nothing.
                        if (s.length() > newStr.length()) {
                            s.delete(newStr.length(), s.length());
                            ToastHelper.showToast(SetUserInfoActivity.this, R.string.toast_modify_nickname, Toast.LENGTH_LONG);
                        }
                    }
                    // Save requires non-empty text and at least one avatar source, either the
                    // loaded URL or a picked file.
                    setSaveEnabled(nickNameView.getText().length() > 0 && !(TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(pickedImagePath)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
        loadProfile();
    }

    private void loadProfile() {
        // Both the profile and its named user must exist; otherwise the fields stay empty.
        if (userService.getUserSettings().getProfile() != null && userService.getUserSettings().getProfile().getNamedUser() != null) {
            avatarUrl = userService.getUserSettings().getProfile().getNamedUser().getAvatar();
            nickName = userService.getUserSettings().getProfile().getNamedUser().getName();
            if (!TextUtils.isEmpty(nickName)) {
                nickNameView.setText(nickName);
            }

            if (!TextUtils.isEmpty(avatarUrl)) {
                // Shown as a circle sized to 100 dp.
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView, AppUtils.circleDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
            }
        }
    }

    @Override protected void onAvatarPicked(String imagePath) {
        pickedImagePath = imagePath;
        ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(imagePath), avatarView, AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
        // Unlike the text watcher, only the newly picked path is checked here, not avatarUrl.
        setSaveEnabled(nickNameView.getText().length() > 0 && !TextUtils.isEmpty(imagePath));
    }

    @Override protected void onSaveClicked() {
        submitProfile();
    }

    private void submitProfile() {
        // Returns without any feedback if the field has no text.
        if (nickNameView.getText() == null) {
            return;
        }
        String newName = nickNameView.getText().toString();
        // A toast is shown only when the name is empty and no image was picked. An empty name with
        // a picked image still goes on to the alphanumeric check.
        if (TextUtils.isEmpty(newName) && pickedImagePath == null) {
            ToastHelper.showToast(this, R.string.toast_modify_nickname3, Toast.LENGTH_LONG);
        } else {
            // The name must pass StringCodec.isAlphanumeric. The picked path becomes a File, or
            // null when none was picked.
            if (StringCodec.isAlphanumeric(nickNameView.getText().toString())) {
                profileService.syncNamedUser(this, newName, pickedImagePath == null ? null : new File(pickedImagePath));
            } else {
                ToastHelper.showToast(this, R.string.toast_modify_nickname2, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Success closes the screen; failure leaves the screen open.
     */
    @Override public void onEvent(RespEventUserProfile event) {
        if (event.isSuc()) {
            finish();
        }
    }
}
