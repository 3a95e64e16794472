/*
 * Builds display strings for group chat info screens from string resources. One method describes
 * where the chat owner comes from. The other summarizes the join restrictions, one line per
 * restriction, falling back to a no-restriction line.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.content.Context;
import android.content.res.Resources;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;

public class GroupChatTextHelper {

    /**
     * Uses the crowd template when the chat's circle is a Crowd and the general template
     * otherwise, filled with the circle name. With no circle, the filler is the generic circle or
     * stranger label, chosen by isOwnerFromCircle.
     */
    public static String getMasterFromDesc(Context context, GroupChat chat) {
        Resources resources = context.getResources();
        int resId = R.string.group_chat_info_master_from_desc;
        String name;
        Circle circle = chat.getCircle();
        if(circle!=null) {
            if(circle instanceof Crowd) {
                resId = R.string.group_chat_info_master_from_crowd_desc;
            }
            name = circle.getName();
        } else {
            name = resources.getString(chat.isOwnerFromCircle()? R.string.group_chat_info_master_circle : R.string.group_chat_info_master_stranger);
        }
        return resources.getString(resId, name);
    }

    /**
     * Passes needValidation true, so neither the improve-profile line nor any validation wording
     * can appear.
     */
    public static String getPermissionDesc(Resources resources, GroupChat groupChat) {
        return getPermissionDesc(resources, groupChat, true, true);
    }

    /**
     * Passes needValidation false. With a circle and verifyThisUser false, the improve-profile
     * line replaces the usual circle lines, and isValidationNeeded chooses the join and fallback
     * wording.
     */
    public static String getPermissionDesc(Resources resources, GroupChat groupChat, boolean verifyThisUser) {
        return getPermissionDesc(resources, groupChat, false, verifyThisUser);
    }

    /**
     * Lines are added in a fixed order: circle limit, gender, then password, joined with newlines.
     * Example: a circle-limited Crowd chat needing validation, with the three-argument form and
     * verifyThisUser true, gives the circle-limit text plus the validation-join text, followed by
     * a gender line if one is set.
     */
    private static String getPermissionDesc(Resources resources, GroupChat groupChat, boolean needValidation, boolean verifyThisUser) {
        StringBuilder sb = new StringBuilder();

        if (groupChat.isCircleLimited()) {
            Circle circle = groupChat.getCircle();
            if(circle!=null && !needValidation && !verifyThisUser) {
                sb.append(resources.getString(R.string.group_chat_permission_need_improve_profile_desc, circle.getName()));
            } else {
                // The organization template covers both organizations and a null circle. In the
                // null case it is filled with the friends label, using the owner variant for the
                // owner. The join text follows directly with no separator.
                sb.append(resources.getString((circle != null && !(circle instanceof OrganizationV2))?R.string.group_chat_permission_circle_limit_desc:R.string.group_chat_permission_org_limit_desc, circle!=null?circle.getName():resources.getString(groupChat.isOwner()?R.string.group_chat_permission_friends_desc_owner:R.string.group_chat_permission_friends_desc)));
                sb.append(resources.getString((!needValidation&&groupChat.isValidationNeeded())?R.string.group_chat_permission_need_validation_join_desc:R.string.group_chat_permission_join_desc));
            }
        }

        if (groupChat.getLimitedGender() != null) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            // Any limited gender other than MALE uses the female label.
            sb.append(resources.getString(R.string.group_chat_permission_gender_limit_desc, resources.getString(groupChat.getLimitedGender() == Gender.MALE ? R.string.user_gender_male : R.string.user_gender_female)));
        }
        if (groupChat.isNeedPassword()) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            // Only the owner sees the actual password in the text.
            if(groupChat.isOwner()) {
                sb.append(resources.getString(R.string.group_chat_permission_password_limit_owner, groupChat.getPassword()));
            } else {
                sb.append(resources.getString(R.string.group_chat_permission_password_limit));
            }
            // The hint is appended after a comma only when commons-lang isNotBlank holds, so null,
            // empty or whitespace-only hints are skipped.
            if (org.apache.commons.lang.StringUtils.isNotBlank(groupChat.getPasswordHint())) {
                sb.append(", ");
                sb.append(resources.getString(R.string.group_chat_permission_password_limit_hint, groupChat.getPasswordHint()));
            }
        }

        if(sb.length()==0) {
            sb.append(resources.getString((!needValidation&&groupChat.isValidationNeeded()) ? R.string.group_chat_info_permission_non_need_validation : R.string.group_chat_info_permission_non));
        }
        return sb.toString();
    }


}
