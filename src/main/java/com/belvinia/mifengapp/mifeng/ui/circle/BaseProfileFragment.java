/*
 * Abstract base for the profile pages that holds a public userId and shared helpers for turning
 * profile data into text on SectionTextItemView rows. formatProfession and formatLocation return
 * strings, with an empty string when there is nothing to show. showSubLabels, showOrganization and
 * showOrgText write text and color straight into a view, and showSubLabels falls back to
 * showOrgText when its list is empty. showOrganization takes no profile argument: it reads the
 * inherited userService's settings at call time, so its output reflects whatever that service
 * holds when it runs.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;

import java.util.ArrayList;

/**
 * Base for the profile pager pages; each subclass supplies its own onDataChanged, and the helpers
 * here keep one display convention: grey placeholder text when a value is empty, the darker color
 * when it is not.
 */
public abstract class BaseProfileFragment extends BaseFragment {

    /**
     * Receives new data for the page, with dataType telling callers' payloads apart;
     * ProfileAlbumFragment, ProfileDetailFragment and ProfileSummaryFragment all implement it with
     * empty bodies.
     */
    public abstract void onDataChanged(final int dataType, final Object data);

    /** Called by CardInfoActivity's report button for the page shown; no page reports anything itself. */
    public void onReport() {
    }

    /**
     * Public and not set anywhere in this class, so whoever creates the page assigns it directly;
     * getUserId only reads it back.
     */
    public String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Never returns null: a null userExtend and an empty profession name both give "".
     */
    protected String formatProfession(UserExtend userExtend) {
        String result = "";
        if(userExtend != null && !TextUtils.isEmpty(userExtend.getProfessionName())){
            result = userExtend.getProfessionName();
        }
        return  result;
    }


    /**
     * Joins label names with the ideographic comma U+3001 between entries and none after the last,
     * so labels A, B, C become "A、B、C"; a null or empty list shows the placeholder through
     * showOrgText instead.
     */
    public void showSubLabels(ArrayList<SubLabel> subLabels,SectionTextItemView label){
        if (subLabels!= null && subLabels.size() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < subLabels.size(); i++) {
                SubLabel subLabel = subLabels.get(i);
                if (i == subLabels.size() - 1) {
                    builder.append(subLabel.getLabelName());
                } else {
                    builder.append(subLabel.getLabelName() + "\u3001");
                }
            }
            label.setText(builder.toString());
            label.setTextColor(getResources().getColor(R.color.c636973));
        }else{
            showOrgText(label,"");;
        }
    }

    /**
     * Unlike formatProfession there is no null check, so uesrExtend must be non-null. Country,
     * province and city each get a trailing space and area gets none, and empty parts are skipped:
     * country "X", empty province, city "Y", empty area gives "X Y " with the trailing space kept.
     */
    public String formatLocation(UserExtend uesrExtend) {
        String result = "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(uesrExtend.getCountry()))
            builder.append(uesrExtend.getCountry()).append(" ");

        if (!TextUtils.isEmpty(uesrExtend.getProvince()))
            builder.append(uesrExtend.getProvince()).append(" ");

        if (!TextUtils.isEmpty(uesrExtend.getCity()))
            builder.append(uesrExtend.getCity()).append(" ");

        if (!TextUtils.isEmpty(uesrExtend.getArea()))
            builder.append(uesrExtend.getArea());
        // Leaves result as "" when no part was appended.
        if (!TextUtils.isEmpty(builder.toString()))
            result = builder.toString();

        return result;
    }

    /**
     * Only the exact value "SCHOOL" selects the school branch; every other value, including
     * "COMPANY", takes the company branch, and a null orgType throws. An empty name shows the
     * no_org_btn_text placeholder; otherwise the name gets the info_validated or
     * info_not_validated suffix.
     */
    public void showOrganization(SectionTextItemView item,String orgType){
        String orgName = "";
        boolean validated = false;
        UserProfile userProfile = userService.getUserSettings().getProfile();
        if(orgType.equals("SCHOOL")){
            if(userProfile.getSchool() != null && !TextUtils.isEmpty(userProfile.getSchool().getCircleName())){
                orgName =  userProfile.getSchool().getCircleName();
                // If the profile's appOrganizationV2 is of the same kind, its validation flag
                // decides; otherwise the per-kind auth flag from the settings' UserExtend is used.
                if(userProfile.getAppOrganizationV2() != null && userProfile.getAppOrganizationV2().getType().equals(OrganizationType.SCHOOL))
                    validated = userProfile.isOrganizationValidated();
                else
                    validated = userService.getUserSettings().getUserExtend().isSchoolAuth();
            }
        }else{
            if(userProfile.getCompany() != null && !TextUtils.isEmpty(userProfile.getCompany().getCircleName())){
                orgName =  userProfile.getCompany().getCircleName();
                if(userProfile.getAppOrganizationV2() != null && userProfile.getAppOrganizationV2().getType().equals(OrganizationType.COMPANY))
                    validated = userProfile.isOrganizationValidated();
                else
                    validated = userService.getUserSettings().getUserExtend().isCompanyAuth();
            }
        }
        if(TextUtils.isEmpty(orgName)) {
            item.setText(getResources().getString(R.string.no_org_btn_text));
            item.setTextColor(getResources().getColor(R.color.cbec3cd));
        }
        else {
            if(validated)
                item.setText(orgName + getResources().getString(R.string.info_validated));
            else
                item.setText(orgName + getResources().getString(R.string.info_not_validated));
            item.setTextColor(getResources().getColor(R.color.c636973));
        }
    }

    /**
     * Uses the same placeholder string and color as showOrganization's empty case, so both paths
     * look alike on screen.
     */
    public void showOrgText(SectionTextItemView view, String text){
        if(TextUtils.isEmpty(text)) {
            view.setText(getString(R.string.no_org_btn_text));
            view.setTextColor(getResources().getColor(R.color.cbec3cd));
        }
        else {
            view.setText(text);
            view.setTextColor(getResources().getColor(R.color.c636973));
        }
    }
}
