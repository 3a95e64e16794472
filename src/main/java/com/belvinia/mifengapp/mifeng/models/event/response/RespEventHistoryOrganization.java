/*
 * Response event holding one Circle, reached only through getOrganizationV2 and setOrganizationV2
 * even though the field is named circle. The setter returns this for chaining.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

public class RespEventHistoryOrganization extends BaseRespEvent {

    /**
     * Has no getCircle accessor; read and write it only through the OrganizationV2 methods.
     */
    private Circle circle;

    public Circle getOrganizationV2() {
        return circle;
    }

    public RespEventHistoryOrganization setOrganizationV2(Circle organizationV2) {
        this.circle = organizationV2;
        return this;
    }

    public interface Listener {
        void onEvent(RespEventHistoryOrganization eventHistoryOrganization);
    }

    public RespEventHistoryOrganization(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }
}
