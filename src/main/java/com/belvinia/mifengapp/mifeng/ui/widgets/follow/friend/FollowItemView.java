/*
 * Fills one list row from a Follow record, using the avatar, title, location, age, organization
 * and description slots of BaseFriendItemView, and turns the info2 slot into a "..." button that
 * opens a choice dialog. bindFollow takes the name and avatar from the named user, and gender,
 * location, introduction and birthday from the extended user. When the extended user is missing,
 * those slots are cleared instead. The dialog offers a friend application, unfollowing, or both,
 * depending on the Follow's two button statuses, and sends the choice to the friend or follow
 * handler from HandlerRegistry. Each click listener captures the Follow passed to that bindFollow
 * call.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.follow.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.BaseFriendItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;
import com.belvinia.mifengapp.servermodels.Follow;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.util.ArrayList;
import java.util.List;

public class FollowItemView extends BaseFriendItemView {

    public FollowItemView(Context context) {
        this(context, null);
    }

    public FollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetHeadImage();
    }

    /**
     * Clears the avatar bitmap so a reused row shows no earlier image before a new one is set;
     * bindFollow calls it first for that reason.
     */
    private void resetHeadImage() {
        headImage.setImageBitmap(null);
    }

    public void bindFollow(final Follow follow) {
        resetHeadImage();
        // A null follow only clears the avatar; every other slot keeps whatever the previous bind
        // left in it.
        if (follow != null) {
            // Stays empty when there is no named user, and setTitle shows an empty string as is,
            // unlike null or "0".
            String name = "";
            final MobileNamedUser namedUser = follow.getMobileNamedUser();
            if (namedUser != null) {
                name = namedUser.getName();
                setHeadImage(namedUser.getAvatar());
            } else {
                setHeadImage(R.drawable.e_default);
            }
            setTitle(name);
            
            MobileSecretUserExtend user = follow.getMobileSecretUserExtend();
            if (user != null) {
                setSexIcon(user.getGender());
                StringBuffer sb = new StringBuffer();
                // Picks one location. A country other than 中国 wins. Otherwise, including when the
                // country is null, the province is used, then the city. With none of them, setCity
                // gets an empty string and hides the slot.
                if(user.getCountry()!=null&&!user.getCountry().equals("中国")) {
                    sb.append(user.getCountry());
                } else {
                    if (user.getProvince() != null) {
                        sb.append(user.getProvince());
                    } else if(user.getCity()!=null) {
                        sb.append(user.getCity());
                    }
                }
                setCity(sb.toString());
                setOrign(follow.getCircleName(), follow.isOrganizationValidated());
                setDesc(user.getIntroduction());

                String birthStr = user.getBirthday();
                // Cleared first so a birthday that fails any check below leaves the age hidden.
                setAge(null);
                if (birthStr != null) {
                    // the last two characters of the birthday are dropped before parsing it as a timestamp
                    String birthSs = birthStr.substring(0, birthStr.length() - 2);
                    // Expects a numeric string of at least two characters; the first four
                    // characters of the formatted result are read as the year.
                    String parseStr = DateUtils.timestampToDateString(Long.valueOf(birthSs));
                    if (parseStr != null && parseStr.length() > 4) {
                        int age_year = Integer.parseInt(parseStr.substring(0, 4));
                        // The year must exceed 10 so it has at least two digits, and its
                        // second-to-last digit becomes the decade: 1987 gives "1987", substring(2,
                        // 3) is "8", and the label is "80后".
                        if (age_year > 10) {
                            String age = age_year + "";
                            setAge(age.substring(age.length() - 2, age.length() - 1) + "0后");
                        }
                    }
                }
            } else {
                setAge(null);
                setCity(null);
                setOrign(null, false);
                setDesc(null);
            }
            setInfo2("...");
            // 12 dp is converted to pixels and applied with COMPLEX_UNIT_PX, so the value is used
            // as an exact pixel size.
            info2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dipToPxWithContext(getContext(), 12.0F));
            info2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The view's context must be a BaseMimiActivity, since the builder needs that
                    // activity's event bus.
                    TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getContext(), getContext()
                            .getResources().getDisplayMetrics(), ((BaseMimiActivity) getContext()).getEventBus());
                    String select = getContext().getString(R.string.pleaseSelect);
                    builder.setTitle(namedUser != null ? namedUser.getName() : select);
                    final String applyFriend = getContext().getString(R.string.action_apply_friend);
                    final String unsubscribe = getContext().getString(R.string.menu_unsubscribe);
                    final List<String> items = new ArrayList<String>();
                    // The option list, and so the dialog's indices, is rebuilt on each click from
                    // the current statuses. The friend application comes first when applying is
                    // ENABLE, then unfollow when the follow button is DISABLE.
                    if (follow.getMobileApplyFriendStatus() == ButtonStatusEnum.ENABLE) {
                        items.add(applyFriend);
                    }
                    if (follow.getMobileFollowButtonStatus() == ButtonStatusEnum.DISABLE) {
                        items.add(unsubscribe);
                    }
                    
                    builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the same items list that was turned into the dialog's
                            // array, so the position maps straight back to its label.
                            String selected = items.get(which);
                            if (selected.equals(applyFriend)) {
                                HandlerRegistry.getInstance().getFriendHandler()
                                        .checkFriend(((BaseMimiActivity) FollowItemView.this.getContext()), follow.getUserId(), "uid");
                            } else if(selected.equals(unsubscribe)) {
                                // Passes the follow's current button status and user id to the
                                // follow handler.
                                HandlerRegistry.getInstance().getFollowHandler()
                                .toggleFollow(follow.getMobileFollowButtonStatus(), follow.getUserId(), null);
                            }
                        }
                    });
                    // With neither option allowed, the dialog is not shown and the click does
                    // nothing.
                    if (items.size() > 0) {
                        builder.show();
                    }
                }
            });
        }
    }
}
