/*
 * Lets the user change their avatar, building on SetUserAvatarActivity for showAvatarDialog,
 * onAvatarPicked's pickedImagePath, setSaveEnabled and profileService. On create it loads the
 * profile through UserSettingsHelper.checkPrivilege and shows the current avatar. It also shows a
 * notice with the days since the last change and, while changes are locked, the date they open
 * again. Taps on the avatar open the picker only when a change is allowed. A picked image is
 * previewed locally, and after a confirmation dialog the save uploads it through
 * profileService.syncNamedUser.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.File;

public class ModifyAvatarActivity extends SetUserAvatarActivity {
    private TextView noticeView;
    private ImageView avatarView;
    private TextView modifyButton;
    private View avatarLayout;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_avatar);
        noticeView = (TextView) findViewById(R.id.notice);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        avatarLayout = findViewById(R.id.modify_user_avatar_layout);
        modifyButton = (TextView) findViewById(R.id.modify);
        // Stays disabled until the profile callback decides whether a change is allowed.
        modifyButton.setEnabled(false);
        //check setting and update content
        UserSettingsHelper.getInstance().checkPrivilege(this,
                new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile extend, UserPrivilege settings) {
                // Without a named user nothing below runs, so the button stays disabled and no
                // click listeners are set.
                if (extend.getNamedUser() != null) {
                    if (extend.getAvatarLastUpdateTime() == null) {
                        AppUtils.setVisibilityIfChanged(noticeView, View.GONE);
                    } else {
                        AppUtils.setVisibilityIfChanged(noticeView, View.VISIBLE);
                        // Whole days elapsed, truncated: an update 36 hours ago gives 129600000 /
                        // 86400000 = 1.
                        int day = (int) ((System.currentTimeMillis()
                                - extend.getAvatarLastUpdateTime().getTime()) / 86400000L);
                        // A change is allowed when there is no unlock time or it is strictly in
                        // the past; an unlock time equal to now still counts as locked.
                        boolean enabled = extend.getCanUpdateAvatarTime() == null
                                         || System.currentTimeMillis() - extend.getCanUpdateAvatarTime().getTime() > 0;
                        noticeView.setText(getString(R.string.notice_avatar, String.valueOf(day))
                                           + (enabled
                                ? ""
                                : getString(R.string.notice_modify_time,
                                        AppUtils.formatDate("yyyy/M/d",
                                                extend.getCanUpdateAvatarTime()))));
                    }
                    ImageLoader.getInstance().displayImage(extend.getNamedUser().getAvatar(), avatarView,
                            AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
                    // The same allow rule as the notice, recomputed for the button and the tap
                    // listeners.
                    boolean enabled = extend.getCanUpdateAvatarTime() == null
                                 || System.currentTimeMillis() - extend.getCanUpdateAvatarTime().getTime() > 0;
                    modifyButton.setEnabled(enabled);
                    // Final copy captured by the listener, since the local flag above cannot be
                    // used inside it.
                    final boolean clickable = enabled;
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickable) {
                                showAvatarDialog(true);
                            }
                        }
                    };
                    // The same listener goes on both the layout and the image, so a tap on either
                    // opens the dialog.
                    avatarLayout.setOnClickListener(onClickListener);
                    avatarView.setOnClickListener(onClickListener);
                }
            }
        }, true);

    }
    @Override
    protected void onSaveClicked() {
        // Asks for confirmation first; the upload runs only on the continue button.
        new TextSizedAlertDialogBuilder(this, displayMetrics, new EventBus()).setMessage(R.string.dialog_message_modify_avatar)
                .setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uploads the file at pickedImagePath, set by onAvatarPicked, with null as
                        // the second argument.
                        profileService.syncNamedUser(ModifyAvatarActivity.this, null, new File(pickedImagePath));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
    @Override
    protected void onAvatarPicked(String path) {
        // The path is stored for onSaveClicked, which uploads from it. The avatar shows a
        // local preview until then.
        pickedImagePath = path;
        ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(path), avatarView,
                AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
        setSaveEnabled(true);
    }
}
