/*
 * Static helpers for circle UI. They give localized names for circle and organization types, build
 * the circle drop-down list from a user profile, and show three dialogs about the user's
 * organization. Strings come from app resources, except the hard-coded Chinese section titles and
 * item labels in the drop-down. Each dialog uses TextSizedAlertDialogBuilder with the activity's
 * display metrics and a new EventBus. Its positive button opens an organization screen or starts
 * validation.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.tasks.OrgValidationTask;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleListItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.DropDownItemList;

import java.util.ArrayList;
import java.util.List;

public class CircleDialogHelper {
    /**
     * An OrganizationV2 maps by its type to the company or school label, and any Crowd maps to the
     * crowd label. Everything else, including an organization whose type is neither, yields an
     * empty string.
     */
    public static String getCircleTypeName(Circle circle) {
        Resources r = MainApplication.getInstance().getResources();
        if (circle instanceof OrganizationV2) {
            OrganizationV2 org = (OrganizationV2) circle;
            switch (org.getType()) {
                case COMPANY:
                    return r.getString(R.string.company);
                case SCHOOL:
                    return r.getString(R.string.school);
            }
        } else if(circle instanceof Crowd) {
            return r.getString(R.string.crowd);
        }
        return "";
    }

    /**
     * Any value other than SCHOOL, including null, yields the company label.
     */
    public static String getOrganizationTypeName(OrganizationType type) {
        Resources res = MainApplication.getInstance().getResources();
        return type==OrganizationType.SCHOOL?res.getString(R.string.school):res.getString(R.string.company);
    }

    /**
     * build circle drop-down list
     */
    public static DropDownItemList buildCircleDropDown(
            Context context, UserProfile profile, DropDownItemList.ItemClickListener itemClickListener, boolean showAllCircles) {
        // Builds up to three sections. The untitled first section always exists. "Joined" appears
        // only when the profile has joined circles. "Subscribed" appears only when showAllCircles
        // is true and there are subscribed circles. Example: showAllCircles false, no organization
        // and no joined circles gives one section holding only the placeholder item.
        DropDownItemList dropDownItemList = new DropDownItemList(context);

        boolean showOrgRefDot;

        List<CircleListItem> linesList = new ArrayList<>();

        // 组织分区，包括朋友圈和我的组织
        if(showAllCircles) {
            // The friends entry uses FeedType.FRIEND's name as its id, so it appears only in the
            // full list.
            linesList.add(new CircleListItem(new Circle(FeedType.FRIEND.name(), "朋友圈"), CircleListItem.CircleItemStatus.NORMAL));
        }

        OrganizationV2 org = profile.getAppOrganizationV2();
        if(org==null) {
            // With no organization set, the placeholder item shows a red dot unless the private
            // preference has been set to false; the default is true.
            showOrgRefDot = AppFacade.instance().getPreferencesHelper().getPrivate(boolean.class, "show_organization_not_setted_red_dot", true);
            // 我的组织没有填写
            linesList.add(new CircleListItem(new Circle(FeedType.ORGANIZATION.name(), "公司/学校"), showOrgRefDot?CircleListItem.CircleItemStatus.REDDOT:CircleListItem.CircleItemStatus.NORMAL));
        } else {
            // 我的组织
            linesList.add(new CircleListItem(org, CircleListItem.CircleItemStatus.NORMAL));
        }
        dropDownItemList.addSection(null, linesList);
        // Each section gets its own list rather than reusing the one just added.
        linesList = new ArrayList<>();

        // 加入的圈子分区
        if (!AppUtils.isNullOrEmpty(profile.getJoinedCircles())) {
            for (Circle circle : profile.getJoinedCircles()) {
                linesList.add(new CircleListItem(circle, CircleListItem.CircleItemStatus.NORMAL));
            }
        }

        if(!linesList.isEmpty()) {
            dropDownItemList.addSection("加入的圈子", linesList);
            linesList = new ArrayList<>();
        }

        // 关注的圈子分区
        if (!AppUtils.isNullOrEmpty(profile.getSubscribedCircles())) {
            for (Circle circle : profile.getSubscribedCircles()) {
                linesList.add(new CircleListItem(circle, CircleListItem.CircleItemStatus.NORMAL));
            }
        }

        // Without showAllCircles, subscribed circles are still collected but no section is added
        // for them.
        if(showAllCircles && !linesList.isEmpty()) {
            dropDownItemList.addSection("关注的圈子", linesList);
        }

        dropDownItemList.setItemClickListener(itemClickListener);
        return dropDownItemList;
    }



    /**
     * The user's organization is read when the button is clicked, not when the dialog is built.
     * With none set, SetOrgActivity opens; otherwise validation is requested for that
     * organization. Cancel only dismisses.
     */
    public static void showOrgValidationDialog(final Activity activity, String message) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(activity, displayMetrics, new EventBus());
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dialog_btn_org_validation_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OrganizationV2 organizationV2 = AppFacade.instance().getUserService().getMyOrganizationV2();
                if (organizationV2==null) {
                    SetOrgActivity.launch(activity, false);
                } else {
                    new OrgValidationTask(activity).requestValidation(organizationV2);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();

    }

    /**
     * The positive button opens SetOrgActivity. The negative button uses the no_post label and
     * only dismisses.
     */
    public static void showOrgSettingDialog(final Activity activity, String message) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(activity, displayMetrics, new EventBus());
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dialog_btn_org_null_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SetOrgActivity.launch(activity, false);
            }
        });
        dialog.setNegativeButton(R.string.no_post, null);
        dialog.show();
    }


    /**
     * Shares its positive label with the validation dialog, but opens OrgDetailActivity instead.
     */
    public static void showOrgDetailDialog(final Activity activity, String message) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(activity, displayMetrics, new EventBus());
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dialog_btn_org_validation_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OrgDetailActivity.start(activity);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

}
