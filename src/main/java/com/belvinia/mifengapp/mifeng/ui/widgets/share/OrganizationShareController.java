/*
 * Shares an invitation to an organization. It keeps the inherited invitation link and token but
 * tags them with the source android_circle_invite, titles the share with the organization's name,
 * and uses the default share image.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

public class OrganizationShareController extends InvitationShareController {

    private OrganizationV2 organization;

    public OrganizationShareController(final Activity activity, OrganizationV2 organization) {
        super(activity);
        this.organization = organization;
    }

    @Override
    protected String getTitle() {
        // The organization must be non-null by the time a title is built.
        return context.getString(R.string.share_circle_lock_message_title, organization.getName());
    }

    @Override
    protected String getContent() {
        return context.getString(R.string.invite_share_content);
    }

    @Override
    protected String getShareUrl(String channel) {
        return ShareUrlHelper.buildShareUrl(getInvitationUrl(), channel, "android_circle_invite", null);
    }

    @Override
    protected String getImageUrl() {
        return ShareUrlHelper.getDefaultImageUrl();
    }
}
