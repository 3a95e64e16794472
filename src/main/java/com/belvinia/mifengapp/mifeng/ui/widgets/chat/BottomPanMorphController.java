/*
 * Drives a bottom panel where the user picks which identity to post as: group owner, anonymous
 * member, or named user. Callers pass in avatars, name resources, the named user and the current
 * role through update. refresh copies them into the inflated views, and updateRoleVisibility sets
 * the selection markers. A click on an avatar goes to a MorphCallback, and a true result redraws
 * the markers. A preference listener registered in the constructor re-runs update when the
 * "user_settings" key changes, so release should be called when the panel is discarded.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

public class BottomPanMorphController implements View.OnClickListener {

    /**
     * Read only when the panel is first inflated, and no setter exists, so the panel always fills
     * its parent's width.
     */
    private int panWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Like the width, this is applied once at inflation; a later setPanHeight call does not resize
     * a panel already built.
     */
    private int panHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Null until inflateView runs. refresh and the preference listener both return early while
     * panView is null, so update calls made before inflation only store their values.
     */
    private MorphViews views;
    private View panView;
    // 匿名群主头像
    private String ownerAvatarUrl;
    // 匿名用户头像
    private String anonymousAvatarUrl;
    // 实名用户头像
    private NamedUser namedUser;
    // 群主昵称
    private int ownerNameRes;
    // 匿名昵称
    private int anonymousNameRes;
    // 当前作为那个用户登录
    private SenderRole senderRole;

    private MorphCallback callback;

    private PreferencesHelper preferences = AppFacade.instance().getPreferencesHelper();

    /**
     * Circular display options sized from the chat_bottom_avatar_size dimension, built once per
     * controller and shared by all three avatars.
     */
    private DisplayImageOptions avatarOptions = AppUtils.circleDisplayOptions(MainApplication
            .getInstance().getResources()
            .getDimensionPixelOffset(R.dimen.chat_bottom_avatar_size));

    /**
     * The role saved for the login user, as the other screens with a morph panel read it.
     */
    public static SenderRole getAvailableSenderRole() {
        return AppFacade.instance().getUserService().getAvailableSenderRole();
    }

    /**
     * Delegates to the user service, which is also where getAvailableSenderRole reads the role
     * back.
     */
    public static void saveCurrentSenderRole(SenderRole senderRole) {
        AppFacade.instance().getUserService().saveCurrentSenderRole(senderRole);
    }

    /**
     * Has effect only before inflateView, because the height is copied into the layout params on
     * first inflation only.
     */
    public void setPanHeight(int height) {
        panHeight = height;
    }

    public BottomPanMorphController() {
        // The registration lasts as long as the controller; release is the only place that removes
        // it.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void release() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Inflates at most once and afterwards returns the cached view, ignoring the new parent, which
     * on the first call only supplies layout params. The final refresh applies any data passed to
     * update before the view existed.
     */
    public View inflateView(ViewGroup parent) {

        if (panView == null) {
            panView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.bottom_pan_morph, parent, false);
            panView.setLayoutParams(new ViewGroup.LayoutParams(panWidth, panHeight));
            views = new MorphViews(panView);
            // bindClick skips ids the layout lacks, so a missing avatar simply gets no click
            // handling.
            bindClick(views.nameUserAvatar, this);
            bindClick(views.ownerAvatar, this);
            bindClick(views.anonymousAvatar, this);
            refresh();
        }
        return panView;
    }

    public void setCallback(MorphCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores every argument, nulls included, then redraws. A null avatar URL hides that role's
     * block, and a zero name resource leaves the previous name text in place.
     */
    public void update(String ownerAvatarUrl, int ownerNameRes,
                       String anonymousAvatarUrl, int anonymousNameRes,
                       NamedUser namedUser,
                       SenderRole senderRole) {
        this.ownerAvatarUrl = ownerAvatarUrl;
        this.anonymousAvatarUrl = anonymousAvatarUrl;
        this.ownerNameRes = ownerNameRes;
        this.anonymousNameRes = anonymousNameRes;
        this.namedUser = namedUser;
        this.senderRole = senderRole;
        refresh();
    }

    /**
     * Only stores the role; the markers change on the next refresh or successful click, not
     * immediately.
     */
    public void setSenderRole(SenderRole senderRole) {
        this.senderRole = senderRole;
    }

    private void refresh() {
        if (panView == null) {
            return;
        }
        // Zero means no resource, so the owner name keeps whatever text it already had.
        if (ownerNameRes != 0) {
            views.ownerName.setText(ownerNameRes);
        }
        // Runs after the resource name so an unknown owner avatar overrides it; for example, a
        // nonzero ownerNameRes with an unknown URL ends up showing the anonymous_group_owner
        // string.
        if (AvatarUtils.isUnknownAvatar(ownerAvatarUrl)) {
            views.ownerName.setText(MainApplication.getInstance().getString(R.string.anonymous_group_owner));
        }
        if (ownerAvatarUrl == null) {
            AppUtils.setVisibility(views.ownerAvatarLayout, View.GONE);
        } else {
            AppUtils.setVisibility(views.ownerAvatarLayout, View.VISIBLE);
            ImageLoader.getInstance().displayImage(ownerAvatarUrl, views.ownerAvatar, avatarOptions);
        }
        if (anonymousNameRes != 0) {
            views.anonymousName.setText(anonymousNameRes);
        }
        if (anonymousAvatarUrl == null) {
            AppUtils.setVisibility(views.anonymousAvatarLayout, View.GONE);
        } else {
            AppUtils.setVisibility(views.anonymousAvatarLayout, View.VISIBLE);
            ImageLoader.getInstance().displayImage(anonymousAvatarUrl, views.anonymousAvatar, avatarOptions);
        }
        // With no named user, the nickname and its avatar keep their previous content.
        if (namedUser != null) {
            ImageLoader.getInstance().displayImage(namedUser.getAvatar(), views.nameUserAvatar, avatarOptions);
            views.nickName.setText(namedUser.getName());
        }
        // Must come after the visibility changes above, since the anonymous case reads whether the
        // anonymous block was just hidden.
        updateRoleVisibility();
    }

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (panView == null) {
                return;
            }
            // Both name resources are forced to morph_anonymous_user here, while the avatar URLs
            // and the role are kept; the named user is reread from the saved profile.
            if ("user_settings".equals(key)) {
                update(ownerAvatarUrl, R.string.morph_anonymous_user,
                        anonymousAvatarUrl, R.string.morph_anonymous_user,
                        UserSettingsHelper.getInstance().getProfile().getNamedUser(),
                        senderRole);
            }
        }
    };

    private void bindClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case passes the current field value, which may be null, and redraws markers only
        // when the callback returns true. senderRole is not changed here, so a marker moves only
        // if setSenderRole was called before the callback returned.
        switch (v.getId()) {
            case R.id.owner_avatar:
                if (callback != null) {
                    boolean success = callback.onOwnerClicked(ownerAvatarUrl);
                    if (success) {
                        updateRoleVisibility();
                    }
                }
                break;
            case R.id.anonymous_member_avatar:
                if (callback != null) {
                    boolean success = callback.onAnonymousClicked(anonymousAvatarUrl);
                    if (success) {
                        updateRoleVisibility();
                    }
                }
                break;
            case R.id.name_user_avatar:
                if (callback != null) {
                    boolean success = callback.onNamedUserClicked(namedUser);
                    // For the named user, a true result is also ignored when namedUser is null.
                    if (success && namedUser != null) {
                        updateRoleVisibility();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For GROUP_OWNER and NAMED_USER exactly one marker is visible; a null or any other role
     * leaves every marker as it was.
     */
    private void updateRoleVisibility() {
        if (senderRole == SenderRole.GROUP_OWNER) {
            AppUtils.setVisibility(views.ownerAvatarSelected, View.VISIBLE);
            AppUtils.setVisibility(views.anonymousAvatarSelected, View.INVISIBLE);
            AppUtils.setVisibility(views.nameUserAvatarSelected, View.INVISIBLE);
        } else if (senderRole == SenderRole.ANONYMOUS_USER) {
            // When the anonymous block is hidden, which happens when there is no anonymous avatar
            // URL, the owner marker is shown too, so the visible owner block carries the
            // selection.
            if (views.anonymousAvatarLayout.getVisibility() == View.GONE) {
                AppUtils.setVisibility(views.ownerAvatarSelected, View.VISIBLE);
            } else {
                AppUtils.setVisibility(views.ownerAvatarSelected, View.INVISIBLE);
            }
            AppUtils.setVisibility(views.anonymousAvatarSelected, View.VISIBLE);
            AppUtils.setVisibility(views.nameUserAvatarSelected, View.INVISIBLE);
        } else if (senderRole == SenderRole.NAMED_USER) {
            AppUtils.setVisibility(views.ownerAvatarSelected, View.INVISIBLE);
            AppUtils.setVisibility(views.anonymousAvatarSelected, View.INVISIBLE);
            AppUtils.setVisibility(views.nameUserAvatarSelected, View.VISIBLE);
        }
    }

    /**
     * Caches the panel's child views so refresh and updateRoleVisibility avoid repeated lookups;
     * the avatar ids here are the ones onClick switches on.
     */
    private static class MorphViews {
        private ImageView ownerAvatar;
        private ImageView ownerAvatarSelected;
        private View ownerAvatarLayout;
        private TextView ownerName;

        private ImageView anonymousAvatar;
        private ImageView anonymousAvatarSelected;
        private View anonymousAvatarLayout;
        private TextView anonymousName;

        private ImageView nameUserAvatar;
        private ImageView nameUserAvatarSelected;
        private TextView nickName;

        MorphViews(View v) {
            ownerAvatar = (ImageView) v.findViewById(R.id.owner_avatar);
            ownerAvatarSelected = (ImageView) v.findViewById(R.id.owner_avatar_selected);
            ownerAvatarLayout = v.findViewById(R.id.owner_avatar_layout);
            ownerName = (TextView) v.findViewById(R.id.owner_name);

            anonymousAvatar = (ImageView) v.findViewById(R.id.anonymous_member_avatar);
            anonymousAvatarSelected = (ImageView) v.findViewById(R.id.anonymous_member_avatar_selected);
            anonymousAvatarLayout = v.findViewById(R.id.anonymous_member_avatar_layout);
            anonymousName = (TextView) v.findViewById(R.id.anonymous_member_name);

            nameUserAvatar = (ImageView) v.findViewById(R.id.name_user_avatar);
            nameUserAvatarSelected = (ImageView) v.findViewById(R.id.name_user_avatar_selected);
            nickName = (TextView) v.findViewById(R.id.nick_name);
        }
    }

    /**
     * A true return makes the panel redraw its selection markers; false leaves them as they were.
     */
    public interface MorphCallback {

        public boolean onOwnerClicked(String avatarUrl);

        public boolean onAnonymousClicked(String avatarUrl);

        public boolean onNamedUserClicked(NamedUser namedUser);
    }
}
