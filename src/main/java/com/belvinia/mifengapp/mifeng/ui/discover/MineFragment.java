/*
 * Builds the user's own profile tab and keeps it current: a header with avatar, name,
 * organization, secret/follow/fan counts and gender, age and zodiac icons, above a list of menu
 * entries that each open another screen. onCreateView builds every view in setupList. bindProfile,
 * updateDailyReportBadge and refreshRedDots then write into those views from the inherited
 * userService, from UserSettingsHelper and from PreferencesHelper. A shared-preference listener
 * created in onCreate is registered in onActivityCreated and removed in onDestroyView, so it is
 * active only while the item views exist. The profile is rebound on resume and whenever the
 * fragment is shown again after being hidden.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.debug.DebugActivity;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ListItem;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.MyCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.MyCircleActivity_;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.MyFollowsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.FeedbackActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PushNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.DailyReportActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.UserGuidActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TopImageView;
import com.belvinia.mifengapp.mifeng.ui.widgets.VerticalTextView;
import com.belvinia.mifengapp.mifeng.ui.widgets.QualetoItemList;
import com.belvinia.mifengapp.mifeng.ui.widgets.discover.DiscoverItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MineFragment extends ImagePickerFragment {

    private PreferencesHelper preferencesHelper;
    /**
     * Held in a field so that the same instance registered in onActivityCreated can be passed to
     * unregister in onDestroyView.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    private LinearLayout contentLayout;
    /**
     * Item views looked up by id in setupList; they stay null until onCreateView has run, so every
     * method that writes to them must run after it.
     */
    private DiscoverItemView rpItem;
    private DiscoverItemView companySchoolItem;
    private DiscoverItemView dailyReportItem;
    private DiscoverItemView notificationSettingItem;
    private DiscoverItemView organizationManageItem;
    /**
     * Header views, all found in the header that setupList inflates.
     */
    private TopImageView topImageView;
    private LinearLayout headLayout;
    private TextView ageView;
    private TextView organizationNameView;
    private VerticalTextView fansCountView;
    private VerticalTextView followsCountView;
    private VerticalTextView secretsCountView;
    private ImageView userAvatar;
    private ImageView sexIcon;
    private ImageView constellIcon;
    private LinearLayout backButton;
    private TextView titleView;
    private TextView editUserInfoView;
    private LinearLayout userHeadInfoLayout;
    private TextView joinCircleView;
    private TextView followCircleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = AppFacade.instance().getPreferencesHelper();
        // Dispatches on the changed key. user_settings rebinds the profile through a privilege
        // check, the unread daily report count refreshes its badge, the two read flags refresh the
        // red dots, and any other key is ignored.
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("user_settings".equals(key)) {
                    // The listener can fire while the fragment has no activity; the privilege
                    // check needs one, so the refresh is skipped in that case.
                    if (getActivity() != null) {
                        UserSettingsHelper.getInstance().checkPrivilege(getActivity(), new UserSettingsHelper.PrivilegeCallback() {
                            @Override
                            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                                // bindProfile itself returns early when the profile or the header
                                // views are null.
                                bindProfile(userProfile);
                            }
                        }, false);
                    }
                } else if ("organization_splits".equals(key)
                        || "organizationValidationNeeded".equals(key)
                        || "first_organization_need_validation_reddot".equals(key)
                        || "latest_version_name".equals(key)) {
                    // These keys need no refresh here.
                } else if ("unread_new_dailyreport_count".equals(key)) {
                    updateDailyReportBadge();
                } else if ("is_read_dailyreport".equals(key) ||
                           "is_read_notification".equals(key)) {
                    refreshRedDots();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting entry gets a zero count, with a red dot only when a latest version name is
        // stored publicly; with the default null the dot is cleared.
        updateListItem(ListItem.SETTING, 0,
                AppFacade.instance().getPreferencesHelper().getPublic(String.class, "latest_version_name", null) != null);
        // Casts the context to Activity, so the host must be an Activity or the cast throws
        // ClassCastException.
        UserSettingsHelper.getInstance().showPrivilegeDialog((Activity) getContext());
        bindProfile(UserSettingsHelper.getInstance().getProfile());
        updateDailyReportBadge();
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions change visibility without calling onResume, so the profile
        // and badge are refreshed here when the fragment becomes visible again.
        if (!hidden) {
            bindProfile(UserSettingsHelper.getInstance().getProfile());
            updateDailyReportBadge();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // setupList fills contentLayout, so bindContentView must run first.
        bindContentView(view);
        setupList();
        return view;
    }

    private void bindContentView(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here rather than in onCreate because the listener writes to item views that
        // exist only after onCreateView.
        preferencesHelper.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    private void updateDailyReportBadge() {
        // Example: a stored count of 3 shows "3" in the accent color; 0, or a missing key (default
        // 0), clears the content to an empty span.
        int unReaded = preferencesHelper.getPrivate(int.class,
                "unread_new_dailyreport_count", 0);
        if (unReaded > 0) {
            // Without a context the color cannot be resolved, so the count is shown uncolored.
            if (getContext() != null) {
                int textColor = ContextCompat.getColor(getContext(), R.color.f74d4c);
                // The cast assumes colorText returns a SpannableString; any other CharSequence
                // type would throw ClassCastException.
                SpannableString text = (SpannableString) AppUtils.colorText(unReaded + "", textColor);
                dailyReportItem.setContent(text, null);
            } else {
                dailyReportItem.setContent(new SpannableString(unReaded + ""), null);
            }
        } else {
            dailyReportItem.setContent(new SpannableString(""), null);
        }

    }

    /**
     * ListItem is an enum, so the count and red dot are stored on the shared constant and persist
     * even when there is no view. The badge view is updated only when the fragment's view exists.
     */
    private void updateListItem(ListItem item, int newCount, boolean highlight) {
        item.setNewCount(newCount);
        item.setRedDot(highlight);
        if (getView()!=null) {
            DiscoverItemView discoverItemView = (DiscoverItemView) getView().findViewById(item.getId());
            // Requires that setupList added this item, so that its id resolves to a
            // DiscoverItemView.
            discoverItemView.updateBadge(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onActivityCreated, so the listener stops writing to item
        // views once they are destroyed.
        preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    private void setupList() {
        // Clears earlier content so that rebuilding the view does not stack a second header and
        // list.
        contentLayout.removeAllViews();
        final QualetoItemList list = new QualetoItemList(getActivity());

        // Two groups of entries; each added item's view can then be found by its id, which the
        // lookups below rely on.
        list.addItems(Arrays.asList(ListItem.COMPANY_SCHOOL, ListItem.MY_RP, ListItem.ADD_FRIEND ,ListItem.MY_ORGNAZATION_MANAGE , ListItem.MY_DAILY_REPORT), false);
        list.addItems(Arrays.asList(ListItem.NOTIFICATION_SETTING, ListItem.FEEDBACK, ListItem.USE_DESCRIPTION, ListItem.SETTING), false);

        rpItem = (DiscoverItemView) list.findViewById(R.id.item_my_rp);
        companySchoolItem = (DiscoverItemView) list.findViewById(R.id.item_company_school);
        dailyReportItem = (DiscoverItemView) list.findViewById(R.id.item_daily_report);
        notificationSettingItem = (DiscoverItemView) list.findViewById(R.id.item_notification_setting);
        organizationManageItem = (DiscoverItemView) list.findViewById(R.id.item_organization_manage);
        list.setItemClickListener(new QualetoItemList.OnItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                // Entries that track usage report an event before opening their screen.
                switch (item) {
                    case ADD_FRIEND :
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.SETTING_ADD_FRIEND);
                        InviteActivity.start(getActivity());
                        break;
                    case MY_DAILY_REPORT :
                        DailyReportActivity.launch(getActivity());
                        break;
                    case DEBUG:
                        DebugActivity.start(getActivity());
                        break;
                    case COMPANY_SCHOOL:
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.COMPANY_SCHOOL);
                        // Nothing opens while the organization is locked. With an organization,
                        // the validation red-dot flag is cleared before its detail screen opens;
                        // without one, the set-organization screen opens.
                        if (!userService.getUserSettings().getProfile().isOrganizationLock()) {
                            if (userService.getMyOrganizationV2() != null) {
                                AppFacade.instance().getPreferencesHelper().savePrivate(false, "first_organization_need_validation_reddot");
                                OrgDetailActivity.start(getActivity());
                            } else {
                                SetOrgActivity.launch(getActivity(), false);
                            }
                        }
                        break;
                    case MY_RP:
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.SETTING_RP);
                        WebViewActivity.startWithPath((Context) getActivity(), "app/credit");
                        break;
                    case NOTIFICATION_SETTING:
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.SETTING_PUSH);
                        PushNotificationActivity.start(getActivity());
                        break;
                    case FAQ:
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.SETTING_FAQ);
                        WebViewActivity.startWithPath((Context) getActivity(), "privacy");
                        break;
                    case FEEDBACK:
                        FeedbackActivity.start(getActivity());
                        break;
                    case MY_CIRCLE:
                        MyCircleActivity_.start(getActivity());
                        break;
                    case MY_ORGNAZATION_MANAGE:
                        Intent intent = new Intent(getActivity(), MyCircleActivity.class);
                        // Index 0 opens the same first tab of MyCircleActivity as the join-circle
                        // header label; the follow-circle label passes 1.
                        intent.putExtra("index",0);
                        startActivity(intent);
                        break;
                    case SETTING :
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.SETTING_OTHER);
                        SettingsActivity.launch(getActivity());
                        break;
                    case USE_DESCRIPTION :
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.USE_DESCRIPTION);
                        UserGuidActivity.start(getActivity());

                        break;
                }
            }
        });
        // Inflated with a null root, so the layout parameters on the header's root element are not
        // applied against a parent.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_avatar_nickname,
                null);
        topImageView = (TopImageView)header.findViewById(R.id.topImageView);
        headLayout = (LinearLayout)header.findViewById(R.id.ll_mine_head);
        organizationNameView = (TextView)header.findViewById(R.id.tv_organization_name);
        fansCountView = (VerticalTextView)header.findViewById(R.id.tv_my_fan);
        followsCountView = (VerticalTextView)header.findViewById(R.id.tv_my_attention);
        secretsCountView = (VerticalTextView)header.findViewById(R.id.tv_my_seceret);
        userAvatar = (ImageView) header.findViewById(R.id.user_avatar);
        titleView = (TextView) header.findViewById(R.id.title);
        editUserInfoView = (TextView) header.findViewById(R.id.tv_edit_user_info);
        userHeadInfoLayout = (LinearLayout) header.findViewById(R.id.ll_user_head_info);
        joinCircleView = (TextView) header.findViewById(R.id.join_circle);
        followCircleView = (TextView) header.findViewById(R.id.follow_circle);
        sexIcon = (ImageView) header.findViewById(R.id.sexIcon);
        constellIcon = (ImageView) header.findViewById(R.id.constell);
        backButton = (LinearLayout) header.findViewById(R.id.back_btn);
        ageView = (TextView) header.findViewById(R.id.age);
        // The header is added before the list so that it comes first in the content layout.
        contentLayout.addView(header);
        contentLayout.addView(list);
        header.findViewById(R.id.layout_myinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterActivity.launch(getActivity());
            }
        });
        header.findViewById(R.id.join_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyCircleActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
            }
        });
        header.findViewById(R.id.follow_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyCircleActivity.class);
                intent.putExtra("index",1);
                startActivity(intent);
            }
        });
       header.findViewById(R.id.topImageView).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               clickOnUserBgImg();
           }
       });
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterActivity.launch(getActivity());
            }
        });

        header.findViewById(R.id.tv_my_seceret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterActivity.launchSecret(getActivity(), true);
            }
        });

        followsCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFollowsActivity.start(getActivity());
            }
        });

        fansCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fans count opens no screen, only a centered message dialog whose single
                // button dismisses it.
                TextSizedAlertDialogBuilder dialog = new ItemListDialogBuilder(getContext(), displayMetrics, getActivityHelper());
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setMessage("查看粉丝页面暂时还未开启哦,尽请期待~")
                        .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .create()
                        .show();
            }
        });
        // Runs last because it writes to the item views assigned above.
        refreshRedDots();
    }

    private void refreshRedDots() {
        // The stored flag is passed straight to dot visibility: true, or an absent key (default
        // true), shows the dot, and false hides it.
        Boolean notificationRead = preferencesHelper.getPrivate(boolean.class, "is_read_notification", true);
        notificationSettingItem.setRedDotVisible(notificationRead);

        Boolean readDailyReport = preferencesHelper.getPrivate(boolean.class, "is_read_dailyreport", true);
        dailyReportItem.setRedDotVisible(readDailyReport);
    }

    /**
     * Writes the profile into the header and list items in stages: name and avatar, organization
     * text, credit score, counts, gender, age and zodiac, then circle counts. Most stages read
     * userService's settings profile rather than the userProfile argument. The argument is used
     * only for the name, the avatar and the circle counts.
     */
    private void bindProfile(UserProfile userProfile) {
        if (userProfile == null) {
            return;
        }
        // Header views are null until setupList has run, so any earlier call is ignored.
        if (userAvatar == null || titleView == null) {
            return;
        }
        // Without a named user, the header shows a placeholder title, the default avatar and an
        // edit hint, and it hides the head info block.
        if (userProfile.getNamedUser() == null) {
            titleView.setText(R.string.list_item_set_avatar_nickname);
            titleView.setTextColor(getResources().getColor(R.color.action_bar_sub_title));
            userAvatar.setImageResource(R.drawable.ic_user_avatar_default);
            AppUtils.setVisibilityIfChanged(userHeadInfoLayout, View.GONE);
            AppUtils.setVisibilityIfChanged(editUserInfoView, View.VISIBLE);
            editUserInfoView.setText(R.string.hint_edit_user_info);
            editUserInfoView.setTextColor(getResources().getColor(R.color.action_bar_sub_title));
        } else {
            if (userProfile != null) {
                AppUtils.setVisibilityIfChanged(editUserInfoView, View.GONE);
                AppUtils.setVisibilityIfChanged(userHeadInfoLayout, View.GONE);
                NamedUser namedUser = userProfile.getNamedUser();
                if (namedUser != null) {
                    titleView.setText(namedUser.getName());
                    titleView.setTextColor(getResources().getColor(R.color.title_color));
                    // An empty avatar URL falls back to the default image. Otherwise the image is
                    // loaded with rounded display options sized from 50dp converted to pixels.
                    if (!TextUtils.isEmpty(namedUser.getAvatar())) {
                        ImageLoader.getInstance().displayImage(namedUser.getAvatar(),
                                userAvatar, AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 50.0F)));
                    } else {
                        userAvatar.setImageResource(R.drawable.ic_user_avatar_default);
                    }
                }
            }
        }
        // The organization text has three outcomes. A validated organization gets its name plus a
        // badge icon. An unvalidated one gets a fixed suffix in the list item but only the bare
        // name in the header. No organization gets the empty-organization string in both places.
        if(userService.getMyOrganizationV2()!=null){
            if(userService.getUserSettings().getProfile().getAppOrganizationV2()!=null){
                if(userService.getUserSettings().getProfile().isOrganizationValidated()){
                    Drawable vipIcon = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
                    // setBounds takes right and bottom edges, not sizes. For a 40x40 icon the
                    // bounds are 12,0,30,26, so the drawn icon is 18 wide, 26 high and shifted 12
                    // pixels right.
                    vipIcon.setBounds(12, 0, (int) (vipIcon.getIntrinsicWidth()*0.75), (int) (vipIcon.getIntrinsicHeight()*0.65));
                    SpannableString spannableString = new SpannableString(userService.getMyOrganizationV2().getName()+"  [vip]");
                    // The image span replaces exactly the appended "  [vip]" text. For a name of
                    // length 3 it covers characters 3 to 10, so the name stays as text and the
                    // 7-character suffix is drawn as the icon.
                    spannableString.setSpan(new ImageSpan(vipIcon, ImageSpan.ALIGN_BASELINE), userService.getMyOrganizationV2().getName().length(), userService.getMyOrganizationV2().getName().length() + "  [vip]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    companySchoolItem.setContent(spannableString, null);
                    organizationNameView.setText(spannableString);
                }
                else
                {
                    companySchoolItem.setContent(SpannableString.valueOf(userService.getMyOrganizationV2().getName()+"（未认证）"), null);
                    organizationNameView.setText(SpannableString.valueOf(userService.getMyOrganizationV2().getName()));
                }
            }else
            {
                companySchoolItem.setContent(SpannableString.valueOf(getString(R.string.my_null_organization)), null);
                organizationNameView.setText(SpannableString.valueOf(getString(R.string.my_null_organization)));
            }
        }
        else
        {
            companySchoolItem.setContent(SpannableString.valueOf(getString(R.string.my_null_organization)), null);
            organizationNameView.setText(SpannableString.valueOf(getString(R.string.my_null_organization)));
        }
        // Runs after the organization branches, so a locked organization overrides whatever text
        // they set with a fixed status text.
        if (userService.getUserSettings().getProfile().isOrganizationLock()) {
            companySchoolItem.setContent(SpannableString.valueOf("认证中"), null);
            organizationNameView.setText(SpannableString.valueOf("认证中"));
        }
        // Only a non-negative credit score is shown; otherwise the item keeps whatever content it
        // already had.
        if (userService.getUserSettings().getUserExtend()!=null
                && userService.getUserSettings().getUserExtend().getCreditScore()>=0) {
            SpannableString text =
                (SpannableString) AppUtils.colorText(
                    userService.getUserSettings().getUserExtend().getCreditScore() + "",
                    getResources().getColor(R.color.f74d4c));;
            rpItem.setContent(text, null);
        }
        secretsCountView.setTvTitle(getString(R.string.my_secrets));
        followsCountView.setTvTitle(getString(R.string.my_follows));
        fansCountView.setTvTitle(getString(R.string.my_fans));
        // Counts fall back to 0 when there is no settings profile.
        if (userService.getUserSettings().getProfile()!=null) {
            secretsCountView.setTvNum(userService.getUserSettings().getProfile().getUserSecretsCount());
            followsCountView.setTvNum(userService.getUserSettings().getProfile().getUserFollowsCount());
            fansCountView.setTvNum(userService.getUserSettings().getProfile().getUserFansCount());
        }else {
            secretsCountView.setTvNum(0);
            followsCountView.setTvNum(0);
            fansCountView.setTvNum(0);
        }
        if(userService.getUserSettings().getProfile()!=null && userService.getUserSettings().getProfile().getGender() != null){
            sexIcon.setVisibility(View.VISIBLE);
            // Compared by enum constant name. A gender that is neither MALE nor FEMALE leaves the
            // icon visible with its previous image and background.
            if(userService.getUserSettings().getProfile().getGender().name().equals("MALE")){
                sexIcon.setImageResource(R.drawable.ico_list_nan);
                backButton.setBackgroundResource(R.drawable.bg_blue_corner);
            }else if(userService.getUserSettings().getProfile().getGender().name().equals("FEMALE")){
                sexIcon.setImageResource(R.drawable.ico_list_nv);
                backButton.setBackgroundResource(R.drawable.bg_gery_corner32);
            }
        }else{
            sexIcon.setVisibility(View.GONE);
        }
        if(userService.getUserSettings().getProfile()!=null && userService.getUserSettings().getProfile().getBirthday() != null){
            ageView.setVisibility(View.VISIBLE);
            String birthday = userService.getUserSettings().getProfile().getBirthday();
            // The last two characters of the birthday string are dropped, and the rest is parsed
            // as a long timestamp. Long.valueOf throws NumberFormatException if the remainder is
            // not a number, and a string shorter than two characters makes substring throw.
            String s = birthday.substring(0, birthday.length()-2);
            String dateTime = DateUtils.timestampToDateString(Long.valueOf(s));
            // The year is read from the first four characters of the formatted date, so the format
            // must begin with a four-digit year. A result of four or fewer characters leaves the
            // age text unchanged.
            if (dateTime!=null && dateTime.length()>4){
                String yearText = dateTime.substring(0, 4);
                int birthYear = Integer.parseInt(yearText);
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(calendar.YEAR);
                // Age counts calendar years only, so someone whose birthday falls later in the
                // current year is shown one year older than their exact age.
                int age = currentYear-birthYear;
                ageView.setText(age+" ");
            }
            // A birthday with no gender still fills the sex icon slot, using a generic image and
            // background.
            if(sexIcon.getVisibility() == View.GONE){
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.ico_wode_xingbie);
                backButton.setBackgroundResource(R.drawable.bg_gery_corner33);
            }
        }else{
            ageView.setVisibility(View.GONE);
        }
        if(userService.getUserSettings().getProfile().getBirthday()!=null){
            String birthday = userService.getUserSettings().getProfile().getBirthday();
            String s = birthday.substring(0, birthday.length()-2);
            Date date = DateUtils.timestampToDate(Long.valueOf(s));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH is zero-based, so 1 is added to get the 1 to 12 month that
            // getZodiacIconRes expects.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int constellationRes = getZodiacIconRes(month, day);
            constellIcon.setVisibility(View.VISIBLE);
            constellIcon.setImageResource(constellationRes);
        }else {
            constellIcon.setVisibility(View.GONE);
        }
        joinCircleView.setText(getString(R.string.mine_join_circle)+ userProfile.getJoinedCirclesCount());
        // A null subscribed-circles list counts as 0; the nested check for size 0 yields the same
        // value as size().
        followCircleView.setText(getString(R.string.mine_follow_circle)+(userProfile.getSubscribedCircles()==null?0:userProfile.getSubscribedCircles().size()==0?0:
                userProfile.getSubscribedCircles().size()));
    }

    /**
     * Maps a month (1 to 12) and a day to a zodiac icon. Each month has one edge day: days before
     * it take index month - 1, and days from it on take index month. Example: January 19 is before
     * edge 20, giving index 0, while January 20 gives index 1. December 22 reaches edge 22, giving
     * index 12, which repeats the first icon so the year wraps. A month outside 1 to 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getZodiacIconRes(int month, int day) {

        final int[] zodiacArr = {
                R.drawable.ico_xingzuo_mj, R.drawable.ico_xingzuo_shp, R.drawable.ico_xingzuo_shy, R.drawable.ico_xingzuo_by,
                R.drawable.ico_xingzuo_jn, R.drawable.ico_xingzuo_shz, R.drawable.ico_xingzuo_jx, R.drawable.ico_xingzuo_shiz,
                R.drawable.ico_xingzuo_chv, R.drawable.ico_xingzuo_tic, R.drawable.ico_xingzuo_tx, R.drawable.ico_xingzuo_shsh,
                R.drawable.ico_xingzuo_mj
        };
        final int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        int index = day < constellationEdgeDay[month - 1] ? month - 1 : month;
        return zodiacArr[index];
    }
    public void clickOnUserBgImg() {
            // Choice positions must match the order of the choose_image_from array: position 0
            // starts the camera, 1 starts the album, and any other position does nothing.
            TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(
                getActivity(), displayMetrics, getActivityHelper());
            dialog.setTitle("更换背景")
                    .setItems(R.array.choose_image_from,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            getCaptureHelper().startCamera();
                                            break;
                                        case 1:
                                            getCaptureHelper().startAlbum();
                                            break;
                                    }
                                }
                            }
                    );
            dialog.show();
    }
    @Override
    protected void onImageSelected(String filePath) {

    }
    @Override
    protected void onImageResult(int requestCode, Intent intent) {
        super.onImageResult(requestCode, intent);
        // Only request code 4 is forwarded; it reads the chosen file path from the "path" extra
        // and passes it to onImageSelected.
        if (requestCode==4) {
            String path = intent.getStringExtra("path");
            onImageSelected(path);
        }
    }

}
