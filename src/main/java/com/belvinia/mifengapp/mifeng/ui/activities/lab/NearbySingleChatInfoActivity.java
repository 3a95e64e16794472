/*
 * Chat-info screen for a nearby chat that shows the other user's distance, gender icon and
 * description, plus a checkbox for being discoverable nearby. Toggling the checkbox posts the new
 * value to nearby/user; success records it on the chat and saves it, while a failure flips the
 * checkbox back. A RESULT_OK from request 27 turns discoverability on directly. The more-nearby
 * action goes to the user list, or to the gender setting screen when gender has not been set.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.AbsSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;

import java.util.HashMap;
import java.util.Map;

public class NearbySingleChatInfoActivity extends AbsSingleChatInfoActivity {

    private TextView distanceText;
    private ImageView iconImage;
    private TextView introText;
    private ChatInfoItemCheckBox acceptNearbyCheckBox;
    private NearbySingleChat nearbyChat;
    /**
     * Created on the first checkbox click and reused for every later one.
     */
    private DiscoverableTask discoverableTask;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_nearby_single_chat_info;
    }

    @Override
    protected void refreshViews() {
        // Views are looked up before the base refresh and before being filled, so the fields are
        // bound on every refresh.
        initViews();
        super.refreshViews();
        // The inherited chat is cast without a check and kept for the task and the result
        // handling.
        nearbyChat = (NearbySingleChat) chat;
        distanceText.setText(nearbyChat.getNearbyConverser().getDistance());
        iconImage.setBackgroundResource(GenderType.valueOfGender(nearbyChat.getNearbyConverser().getGender()).genderIcon());
        introText.setText(nearbyChat.getNearbyConverser().getDescription());
        acceptNearbyCheckBox.setChecked(nearbyChat.isNearbyDiscoverable());
    }

    private void initViews() {
        distanceText = (TextView) findViewById(R.id.distance);
        iconImage = (ImageView) findViewById(R.id.icon);
        introText = (TextView) findViewById(R.id.intro);
        acceptNearbyCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.accept_nearby);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK is handled here; everything else goes to the base
        // class.
        if(requestCode == 27 && resultCode == Activity.RESULT_OK){
            nearbyChat.setNearbyDiscoverable(true);
            refreshViews();
            saveChat();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clickOnAcceptNearby(View v) {
        if(discoverableTask == null) {
            discoverableTask = new DiscoverableTask(this);
        }
        // The value sent is the checkbox's state as read when the click arrives; the failure paths
        // below invert that same checkbox.
        discoverableTask.setDiscoverable(acceptNearbyCheckBox.isChecked());
    }

    public void clickOnMoreNearby(View v) {
        // Users without a gender go through the setting screen first, which itself leads to the
        // list after saving.
        if(AppFacade.instance().getUserService().getUserSettings().isGenderSetted()){
            NearbyUserListActivity.start(this);
        }else{
            NearbyInfoSettingActivity.start(this);
        }
    }

    private class DiscoverableTask extends ProgressDialogTask {
        private boolean discoverable;

        protected DiscoverableTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object call() {
            return submitDiscoverable();
        }

        public void setDiscoverable(boolean discoverable) {
            this.discoverable = discoverable;
            execute();
        }

        public JsonNode submitDiscoverable(){
            Map<String,Object> paramMap = new HashMap<String, Object>();
            paramMap.put("discoverable", discoverable);
            return httpHelper.post("nearby/user", paramMap);
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode rawData) {
            // The chat's flag changes only after a successful reply.
            nearbyChat.setNearbyDiscoverable(discoverable);
            saveChat();
        }

        @Override
        protected void onOwnException(Exception exp) {
            contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
            // Flipping the checkbox back undoes the click, since the chat keeps its old flag.
            acceptNearbyCheckBox.setChecked(!acceptNearbyCheckBox.isChecked());
        }

        @Override
        protected void onClientError(int httpStatus, int errorCode, String errorDescription) {
            // Same undo as in onOwnException, done before the default client-error handling.
            acceptNearbyCheckBox.setChecked(!acceptNearbyCheckBox.isChecked());
            super.onClientError(httpStatus, errorCode, errorDescription);
        }
    }
}
