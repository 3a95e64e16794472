/*
 * Looks up which validation methods an organization accepts and opens OrgValidationActivity with
 * them. requestValidation picks the organization and starts the task. call() sends a GET with the
 * organization's id to the command of OrgValidationEvent.VALIDAITON_TYPES.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.OrgValidationEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationValidationType;
import com.belvinia.mifengapp.mifeng.network.domain.OrgValidationResp;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgValidationActivity;
import com.qualeto.common.json.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrgValidationTask extends ProgressDialogTask {
    private OrganizationV2 organization;

    @Override
    public Object call() {
        return fetchValidationTypes();
    }

    public OrgValidationTask(Activity activity) {
        super(activity);
    }

    public JsonNode fetchValidationTypes() {
        Map<String, Object> params = new HashMap<>();
        params.put("organizationId", organization.getId());
        return httpHelper.get(OrgValidationEvent.VALIDAITON_TYPES.getCmd(), params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) throws JacksonMapper.JsonParseException {
        // The inherited handling runs before the response is parsed and the activity is launched.
        super.onDataReceived(data, meta);

        OrgValidationResp resp = AppFacade.instance().getJacksonMapper().readValue(data.toString(), OrgValidationResp.class);
        if (resp != null) {
            // The validation types go through OrganizationValidationType.parse, and the email
            // domains are passed as a raw ArrayList. Nothing is launched when readValue returns
            // null.
            OrgValidationActivity.launch(context, organization, OrganizationValidationType.parse(resp.getValidationTypes()),
                    (ArrayList)resp.getEmailDomains());
        }
    }

    public void requestValidation(OrganizationV2 organization) {
        // A null argument falls back to the user's own organization, read here when
        // requestValidation runs rather than inside call().
        this.organization = organization == null ?
                AppFacade.instance().getUserService().getMyOrganizationV2() : organization;
        execute();
    }
}
