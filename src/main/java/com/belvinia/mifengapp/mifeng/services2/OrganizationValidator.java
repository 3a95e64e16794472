/*
 * Sends organization validation requests (adding a domain, and validating by position, email or
 * code) and reports each outcome to observers as an OrgValidationResult. Requests go through
 * ApiClient.execute with no per-request callback. Instead, the constructor registers this object
 * as the handler for each OrgValidationEvent command, so replies arrive in onResult. onResult
 * matches the request id against each event's key and hands off to a handler. That handler wraps
 * the status code, error message and event, then calls notifyObserversWith. Only a failed position
 * check carries extra data.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.OrgValidationEvent;
import com.belvinia.mifengapp.mifeng.models.entities.Coordinate;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrgValidationResult;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationValidationType;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.servermodels.MobileCoordinate;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationValidator extends BasePresenter {

    /**
     * Registers once per instance for every OrgValidationEvent value, so a new value is registered
     * automatically, but onResult still needs its own branch to handle it.
     */
    public OrganizationValidator() {
        // 注册为所有机构验证命令的结果处理者
        for (OrgValidationEvent event : OrgValidationEvent.values()) {
            ApiClient.registerHandler(event.getCmd(), this);
        }
    }

    public void addDomain(String orgId, String domain) {
        Map<String, Object> param = new HashMap<>();
        param.put("organizationId", orgId);
        param.put("domain", domain);

        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, OrgValidationEvent.ADD_DOMAIN.getCmd(), OrgValidationEvent.ADD_DOMAIN.getKey(), param, null);
        // The outcome is delivered later to onResult through the registration made in the
        // constructor.
        ApiClient.execute(request);
    }

    /**
     * bd_lon and bd_lat are sent unchanged as lon and lat.
     */
    public void validatePosition(String orgId, double bd_lon, double bd_lat) {
        Map<String, Object> param = new HashMap<>();
        param.put("organizationId", orgId);
        param.put("type", OrganizationValidationType.POSITION.name());
        param.put("lon", bd_lon);
        param.put("lat", bd_lat);

        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, OrgValidationEvent.VALIDATE_POSITION.getCmd(), OrgValidationEvent.VALIDATE_POSITION.getKey(), param, null);
        ApiClient.execute(request);
    }

    public void validateEmail(String orgId, String email) {
        Map<String, Object> param = new HashMap<>();
        param.put("organizationId", orgId);
        param.put("type", OrganizationValidationType.EMAIL.name());
        param.put("email", email);

        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, OrgValidationEvent.VALIDATE_EMAIL.getCmd(), OrgValidationEvent.VALIDATE_EMAIL.getKey(), param, null);
        ApiClient.execute(request);
    }

    public void validateCode(String orgId, String code) {
        Map<String, Object> param = new HashMap<>();
        param.put("organizationId", orgId);
        // The type is EMAIL, the same as in validateEmail; the request differs by carrying code
        // instead of email.
        param.put("type", OrganizationValidationType.EMAIL.name());
        param.put("code", code);

        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, OrgValidationEvent.VALIDATE_CODE.getCmd(), OrgValidationEvent.VALIDATE_CODE.getKey(), param, null);
        ApiClient.execute(request);
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        // A request id that matches no event falls through, and observers hear nothing.
        if (request.getRequestId() == OrgValidationEvent.ADD_DOMAIN.getKey()) {
            handleAddDomainResult(request, response);
        } else if (request.getRequestId() == OrgValidationEvent.VALIDATE_EMAIL.getKey()) {
            handleValidateEmailResult(request, response);
        } else if (request.getRequestId() == OrgValidationEvent.VALIDATE_CODE.getKey()) {
            handleValidateCodeResult(request, response);
        } else if (request.getRequestId() == OrgValidationEvent.VALIDATE_POSITION.getKey()) {
            handleValidatePositionResult(request, response);
        }
    }


    private void handleValidatePositionResult(ApiRequest request, JsonResponse response) {
        OrgValidationResult result = new OrgValidationResult(response.getStatusCode(), response.getErrMsg(), OrgValidationEvent.VALIDATE_POSITION);
        // Only the location-failed status triggers parsing: the reply's bd09llRegion field is read
        // as a list of MobileCoordinate and converted into Coordinate data. Any exception is
        // swallowed, so the result is still sent, just without data; success and other errors
        // never carry data.
        if (response.getStatusCode() == MobileErrorCode.ORG_VALIDATION_BY_LOCATION_FAILED.getCode()) {

            try {
                TypeReference<List<MobileCoordinate>> typeRef = new TypeReference<List<MobileCoordinate>>() {
                };
                List<MobileCoordinate> mobileCoordinates = AppFacade.instance().getJacksonMapper().fromJsonField(response.getJsonData(), typeRef, "bd09llRegion");
                List<Coordinate> coordinates = Coordinate.parseCoordinates(mobileCoordinates);
                result.setData(coordinates);
            } catch (Exception ignored) {
            }
        }
        notifyObserversWith(result);
    }

    private void handleValidateCodeResult(ApiRequest request, JsonResponse response) {
        notifyObserversWith(new OrgValidationResult(response.getStatusCode(), response.getErrMsg(), OrgValidationEvent.VALIDATE_CODE));
    }

    private void handleValidateEmailResult(ApiRequest request, JsonResponse response) {
        notifyObserversWith(new OrgValidationResult(response.getStatusCode(), response.getErrMsg(), OrgValidationEvent.VALIDATE_EMAIL));
    }

    private void handleAddDomainResult(ApiRequest request, JsonResponse response) {
        notifyObserversWith(new OrgValidationResult(response.getStatusCode(), response.getErrMsg(), OrgValidationEvent.ADD_DOMAIN));
    }

}
