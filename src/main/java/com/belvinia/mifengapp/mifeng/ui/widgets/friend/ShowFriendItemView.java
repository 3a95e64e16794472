/*
 * Row view that shows either a chat friend or a friend application on top of BaseFriendItemView.
 * Both bind methods first call resetLayout, which restores the state the constructor sets, so a
 * reused row does not keep the content, sex or info visibility from an earlier bind.
 * bindChatFriend fills the name, avatar, gender, a decade age label, location and organization.
 * bindApplication fills the applicant's details. While the application is waiting, it turns info
 * and info2 into buttons that call the listener's onAgree and onIgnore; otherwise info2 shows a
 * single status label.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.friend;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ApplicationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.friend.Applications;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriend;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.NewFriendsActivity;
import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;

import java.util.Calendar;

public class ShowFriendItemView  extends BaseFriendItemView {

    public ShowFriendItemView(Context context) {
        this(context, null);
    }

    public ShowFriendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowFriendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetLayout();
    }
    
    private void resetLayout() {
        // Clearing the bitmap drops any earlier avatar before the next setHeadImage call.
        headImage.setImageBitmap(null);
        content.setVisibility(View.VISIBLE);
        sexLayout.setVisibility(View.GONE);
        infoLayout1.setVisibility(View.GONE);
        infoLayout2.setVisibility(View.GONE);
    }

    public void bindChatFriend(ChatFriend friend) {
        resetLayout();
        if (friend != null) {
            // A non-empty remark takes precedence over the friend's name.
            String displayname = friend.getRemark();
            if (TextUtils.isEmpty(displayname)) {
                displayname = friend.getName();
            }
            // Set directly, so setTitle's placeholder for null or "0" does not apply here.
            title.setText(displayname);
            setHeadImage(friend.getAvatarUrl());
            setSexIcon(friend.getGender());
            String age = null;
            if (friend.getAge() > 0) {
                Calendar c = Calendar.getInstance();
                // The birth year is estimated as the current year minus the age. A computed year
                // of 1994 becomes "1994", and its third character "9" gives the label "90后". A
                // year of 10 or less yields no label.
                int year = c.get(Calendar.YEAR) - friend.getAge();
                if (year > 10) {
                    age = year + "";
                    age = age.substring(age.length() - 2, age.length() - 1) + "0后";
                }
            }
            // A null age, which includes every zero or negative age, hides the age slot.
            setAge(age);
            setCity(friend.getLocation());
            // setOrign below overwrites this text with the same name, adds the badge when
            // validated, and hides the view for an empty name.
            setContent(friend.getOrganizationName());
            setOrign(friend.getOrganizationName(), friend.getOrganizationValidated());
        }
    }

    public void bindApplication(final Applications applications, final NewFriendsActivity.ApplicationActionListener listener) {
        resetLayout();
        if (applications != null) {
            title.setText(applications.getName());
            setHeadImage(applications.getAvatar());
            setSexIcon(applications.getGender());
            setAge(null);
            setCity(null);

            MobileOrganizationV2 org = applications.getOriginatorOrg();
            if (org != null) {
                setContent(org.getCircleName());
                setOrign(org.getCircleName(), applications.getOrganizationValidated());
            } else {
                // Without an originating organization, the empty name makes setOrign hide the
                // content view.
                setContent("");
                setOrign("", false);
            }
            final ApplicationStatus status = applications.getStatus();
            // With a null status, both info containers stay hidden as resetLayout left them.
            if (status != null) {
                info.setVisibility(View.VISIBLE);
                info2.setVisibility(View.VISIBLE);
                infoLayout1.setVisibility(View.VISIBLE);
                infoLayout2.setVisibility(View.VISIBLE);
                // These padding values are raw pixels, not scaled by density.
                info.setPadding(16, 10, 16, 10);
                info2.setPadding(16, 10, 16, 10);
                switch (status) {
                case WAITING:
                    info.setTextColor(getContext().getResources().getColor(R.color.white));
                    info.setBackgroundResource(R.drawable.bg_group_chat_status_unjoin);
                    info.setText("通过");
                    info2.setTextColor(getContext().getResources().getColor(R.color.notification_comment_more));
                    info2.setBackgroundResource(R.drawable.bg_group_chat_status_joined);
                    info2.setText("忽略");
                    // Click listeners are attached only when a listener is given, and each one
                    // passes the application's user id.
                    if (listener != null) {
                        info.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                listener.onAgree(applications.getUserId());
                            }
                        });
                        info2.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                listener.onIgnore(applications.getUserId());
                            }
                        });
                    }
                    break;
                case AGREE:
                    // INVISIBLE, unlike GONE, hides infoLayout1 but keeps its space in the row.
                    infoLayout1.setVisibility(View.INVISIBLE);
                    info2.setTextColor(getContext().getResources().getColor(R.color.gery_feed));
                    // A transparent background replaces the button drawable so info2 shows plain
                    // status text; TIMEOUT and IGNORE repeat this with their own labels.
                    info2.setBackgroundColor(Color.TRANSPARENT);
                    info2.setText("已通过");
                    break;
                case TIMEOUT:
                    infoLayout1.setVisibility(View.INVISIBLE);
                    info2.setTextColor(getContext().getResources().getColor(R.color.gery_feed));
                    info2.setBackgroundColor(Color.TRANSPARENT);
                    info2.setText("已过期");
                    break;
                case IGNORE:
                    infoLayout1.setVisibility(View.INVISIBLE);
                    info2.setTextColor(getContext().getResources().getColor(R.color.gery_feed));
                    info2.setBackgroundColor(Color.TRANSPARENT);
                    info2.setText("已忽略");
                    break;

                default:
                    break;
                }
            }
        }
    }
}
