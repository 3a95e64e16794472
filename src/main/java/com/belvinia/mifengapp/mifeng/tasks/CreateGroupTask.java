/*
 * Creates a group chat from a GroupChatInfo. createGroup stores the info and starts the task, and
 * call() sends a multipart POST to "chat/group" with the name, description, icon, validation
 * settings, circle fields and, when known, the current location. An own exception shows a failure
 * toast. A client error that asks for organization validation opens the validation dialog instead
 * of the default handling.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatInfo;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CreateGroupTask extends ProgressDialogTask {
    private GroupChatInfo groupInfo;

    @Override
    public Object call() throws IOException {
        return postCreateGroup();
    }

    public CreateGroupTask(Activity activity) {
        super(activity);
    }

    public JsonNode postCreateGroup() throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("name", groupInfo.getName());
        params.put("description", groupInfo.getDescription());
        // The icon is sent as the result of BitmapUtils.compressImage on the stored file path, not
        // as the raw file.
        params.put("icon", BitmapUtils.compressImage(groupInfo.getFilePath(), 200));
        params.put("validationNeeded", groupInfo.isValidationNeeded());

        // The question is added only when StringUtils.isNotBlank accepts it; otherwise the key is absent from the
        // request.
        if (StringUtils.isNotBlank(groupInfo.getValidationQuestion())) {
            params.put("validationQuestion", groupInfo.getValidationQuestion());
        }

        params.put("circleId", groupInfo.getId());
        params.put("circleLimited", groupInfo.isCircleLimited());

        // Location is optional: when getLocation() returns null, the request carries no lon, lat
        // or coordtype keys at all.
        BDLocation location = AppFacade.instance().getLocationHelper().getLocation();
        if (location != null) {
            params.put("lon", location.getLongitude());
            params.put("lat", location.getLatitude());
            params.put("coordtype", AppFacade.instance().getLocationHelper().getCoordType());
        }
        return httpHelper.multipartPost("chat/group", params);
    }

    /**
     * Each call replaces the stored info, so the request sends the values from the latest call.
     */
    public void createGroup(GroupChatInfo groupInfo) {
        this.groupInfo = groupInfo;
        execute();
    }

    @Override
    protected void onOwnException(Exception exception) {
        contextToast.showToast(R.string.toast_create_group_failed, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onClientError(int code, int bizErrorCode, String bizErrorMsg) {
        // The server's business message goes to the dialog as is, and the context is cast to the
        // Activity type the constructor takes. Any other code falls through to the inherited
        // handling.
        if (bizErrorCode == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
            //需要验证公司信息
            CircleDialogHelper.showOrgValidationDialog((Activity) context, bizErrorMsg);
        } else {
            super.onClientError(code, bizErrorCode, bizErrorMsg);
        }
    }
}
