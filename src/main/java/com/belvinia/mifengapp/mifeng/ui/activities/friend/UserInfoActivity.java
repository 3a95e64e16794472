/*
 * Displays a profile card for confirming a friend request and sends the request when the confirm
 * button is pressed. onCreate reads the target user id, id and type from the extras, looks up the
 * views, and asks UserSettingsHelper for the profile. Its callback fills in the name and avatar
 * from that profile, while organization, gender, age and zodiac come from userService's stored
 * user settings. Confirm calls FriendHandler.addFriend with the three extras, shows a toast for
 * the outcome and closes; cancel just closes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.discover.MineFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.HexagonView;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseMimiActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private String userId;
    private String type;
    private String id;
    private HexagonView avatarImageView;
    private TextView nicknameTextView;
    private LinearLayout ageLayout;
    private ImageView sexIcon;
    private TextView ageTextView;
    private ImageView constellationIcon;
    private TextView companyTextView;
    private Button cancelButton;
    private Button successButton;
    private FriendHandler friendManager;
    private CardInformation cardInformation;

    /**
     * The keys USER_ID, ID and TYPE must match those read in onCreate. The values are passed
     * unchanged to addFriend.
     */
    public static void start(Context context, String userId, String id, String type) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("ID", id);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendManager = HandlerRegistry.getInstance().getFriendHandler();
        setContentView(R.layout.user_info_dialog);
        userId = getIntent().getStringExtra("USER_ID");
        id = getIntent().getStringExtra("ID");
        type = getIntent().getStringExtra("TYPE");
        cardInformation = (CardInformation) getIntent().getSerializableExtra("CARD_INFORMATION");
        findViews();
        bindListeners();
        // Views must be found before this call, because the callback writes into them through
        // bindProfile.
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                bindProfile(userProfile);
            }
        }, false);
    }


    private void findViews() {
        avatarImageView = (HexagonView) findViewById(R.id.head);
        nicknameTextView = (TextView) findViewById(R.id.nice_name);
        ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
        backLayout = (LinearLayout) findViewById(R.id.back_btn);
        sexIcon = (ImageView) findViewById(R.id.sexIcon);
        ageTextView = (TextView) findViewById(R.id.age);
        constellationIcon = (ImageView) findViewById(R.id.constell);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        successButton = (Button) findViewById(R.id.success_btn);
        companyTextView = (TextView) findViewById(R.id.company_school);
        avatarImageView.setBorderEnabled(false);
        // The default avatar stays until bindProfile loads a real one. It is also set again when
        // the profile has no named user.
        avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_avatar_default));
    }

    /**
     * Does nothing when the profile is null. Name and avatar come from the passed profile;
     * everything after them is read from userService.
     */
    private void bindProfile(UserProfile profile) {
        if (profile != null) {
            if (profile.getNamedUser() == null) {
                nicknameTextView.setText(R.string.list_item_set_avatar_nickname);
                avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_avatar_default));
            } else if (profile != null) {
                NamedUser user = profile.getNamedUser();
                if (user != null) {
                    nicknameTextView.setText(user.getName());
                    nicknameTextView.setTextColor(getResources().getColor(R.color.C1C1E20));
                    ImageLoader.getInstance().displayImage(user.getAvatar(), avatarImageView);
                }
            }
            // The company line has three outcomes: the organization name with a badge image when
            // validated, the name with an unvalidated suffix, or the no-organization string when
            // either organization lookup is null.
            if (userService.getMyOrganizationV2() != null) {
                if (userService.getUserSettings().getProfile().getAppOrganizationV2() != null) {
                    if (userService.getUserSettings().getProfile().isOrganizationValidated()) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
                        // Bounds are left 12, top 0, right 0.75 of the intrinsic width and bottom
                        // 0.65 of the intrinsic height. A 40×40 drawable gets (12, 0, 30, 26), so
                        // the badge is drawn smaller and shifted right.
                        drawable.setBounds(12, 0, (int) (drawable.getIntrinsicWidth() * 0.75), (int) (drawable.getIntrinsicHeight() * 0.65));
                        // The "  [vip]" suffix is replaced by the validation badge image.
                        final SpannableString spannableString = new SpannableString(userService.getMyOrganizationV2().getName() + "  [vip]");
                        // The span starts right after the name and covers all 7 characters of the
                        // suffix. For the name "Acme", it runs from index 4 to 11.
                        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), userService.getMyOrganizationV2().getName().length(), userService.getMyOrganizationV2().getName().length() + "  [vip]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        companyTextView.setText(spannableString);
                    } else {
                        companyTextView.setText(SpannableString.valueOf(userService.getMyOrganizationV2().getName() + "（未认证）"), null);
                    }
                } else {
                    companyTextView.setText(SpannableString.valueOf(getString(R.string.my_null_organization)));
                }
            } else {
                companyTextView.setText(SpannableString.valueOf(getString(R.string.my_null_organization)));
            }
            // Runs after the company text is set, so a locked organization replaces any of the
            // three results above with a fixed in-progress label.
            if (userService.getUserSettings().getProfile().isOrganizationLock()) {
                companyTextView.setText(SpannableString.valueOf("认证中"));
            }
            if (userService.getUserSettings().getProfile() != null && userService.getUserSettings().getProfile().getGender() != null) {
                sexIcon.setVisibility(View.VISIBLE);
                // Gender is compared by enum name. A value other than MALE or FEMALE leaves the
                // icon visible with whatever image it already had.
                if (userService.getUserSettings().getProfile().getGender().name().equals("MALE")) {
                    sexIcon.setImageResource(R.drawable.ico_list_nan);
                    backLayout.setBackgroundResource(R.drawable.bg_blue_corner);
                } else if (userService.getUserSettings().getProfile().getGender().name().equals("FEMALE")) {
                    sexIcon.setImageResource(R.drawable.ico_list_nv);
                    backLayout.setBackgroundResource(R.drawable.bg_gery_corner32);
                }
            } else {
                sexIcon.setVisibility(View.GONE);
            }


            if (userService.getUserSettings().getProfile() != null && userService.getUserSettings().getProfile().getBirthday() != null) {
                ageTextView.setVisibility(View.VISIBLE);
                String date = userService.getUserSettings().getProfile().getBirthday();
                // Drops the last two characters of the stored birthday before parsing it as a long
                // for DateUtils, so "123456789012" becomes 1234567890. A non-numeric remainder
                // throws NumberFormatException, which is not caught here.
                date = DateUtils.timestampToDateString(Long.valueOf(date.substring(0, date.length() - 2)));
                if (date != null && date.length() > 4) {
                    // The age is the current calendar year minus the first four characters of the
                    // formatted date read as a year. Month and day are not considered, and the
                    // text gets a trailing space.
                    int year = Integer.parseInt(date.substring(0, 4));
                    int age = Calendar.getInstance().get(Calendar.YEAR) - year;
                    ageTextView.setText(age + " ");
                }
            } else {
                ageTextView.setVisibility(View.GONE);
            }
            if (userService.getUserSettings().getProfile().getBirthday() != null) {
                String birthday = userService.getUserSettings().getProfile().getBirthday();
                // Reparses the same trimmed timestamp as the age block, this time as a Date for
                // month and day.
                Date birthDate = DateUtils.timestampToDate(Long.valueOf(birthday.substring(0, birthday.length() - 2)));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthDate);
                // Calendar.MONTH is zero-based, so 1 is added to pass months 1 to 12 to
                // getZodiacIconRes.
                int icon = MineFragment.getZodiacIconRes(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                constellationIcon.setVisibility(View.VISIBLE);
                constellationIcon.setImageResource(icon);
            } else {
                constellationIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        successButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_btn:
                finish();
                break;
            case R.id.success_btn:
                sendFriendRequest();
                break;
        }
    }

    public void sendFriendRequest() {
        // Sends userId, id and type from the extras unchanged. The activity finishes whether the
        // request succeeds or fails.
        friendManager.addFriend(this, userId, id, type, new HttpProcessor.ResultCallback() {

            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                if (response.isSuccess()) {
                    ToastHelper.showToast(UserInfoActivity.this, "发送好友请求成功", Toast.LENGTH_LONG);
                } else {
                    // An empty or null server message falls back to a fixed failure toast;
                    // otherwise the server's message is shown.
                    if (TextUtils.isEmpty(response.getErrMsg())) {
                        ToastHelper.showToast(UserInfoActivity.this, "发送好友请求失败，请稍后再试", Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.showToast(UserInfoActivity.this, response.getErrMsg(), Toast.LENGTH_LONG);
                    }
                }
                finish();
            }
        });
    }
}
