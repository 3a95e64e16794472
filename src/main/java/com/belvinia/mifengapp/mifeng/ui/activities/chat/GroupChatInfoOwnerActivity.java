/*
 * Shows the owner's settings screen for a group chat and keeps it in step with the chat object
 * held by the base class. bindChatInfo fills the header and every settings item, but only once
 * UserSettingsHelper's privilege check calls back. The notify and block switches send their new
 * state to the server and flip themselves back if the request fails. Screens opened from here
 * report back through onOtherResult, which uploads a new icon, closes this screen, reloads the
 * chat or confirms a topic or description edit. Dissolving the group posts a quit request, then
 * removes the chat from local storage and preferences and finishes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.GroupChatUpdateTask;
import com.belvinia.mifengapp.mifeng.tasks.GroupIconTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.tasks.SetBlockTypeTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.CropImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemImageView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemTitleView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupChatInfoHeader;
import com.belvinia.mifengapp.mifeng.utils.GroupChatTextHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GroupChatInfoOwnerActivity extends GroupChatInfoBaseActivity {

    /**
     * Opens this screen with request code 22 so the caller gets RESULT_OK, which is set only after
     * a new group icon has been applied.
     */
    public static void startForResult(Activity activity, String id) {
        Intent starIntent = new Intent(activity, GroupChatInfoOwnerActivity.class);
        starIntent.putExtra("chatId", id);
        activity.startActivityForResult(starIntent, 22);
    }

    private AlertDialog iconDialog;
    private GroupIconTask avatarUploader;
    private DismissTask dismissTask;
    private GroupChatInfoHeader headerView;
    private ChatInfoItemSummaryView permissionItem;
    private ChatInfoItemSummaryView memberItem;
    private ChatInfoItemCheckBox notifyItem;

    private ChatInfoItemTitleView inviteItem;

    private ChatInfoItemCheckBox blockItem;

    private ChatInfoItemSummaryView circleItem;

    private ChatInfoItemImageView qrCodeItem;

    private ChatInfoItemSummaryView transferItem;

    private ChatGroupHandler chatManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_info_owner);
        // The view fields must be found before any refresh can bind them, and chatManager must be
        // set before onOtherResult's reload case or a dissolve can use it.
        findViews();
        chatManager = HandlerRegistry.getInstance().getChatGroupHandler();
        blockItem =   (ChatInfoItemCheckBox) findViewById(R.id.block);

    }

    /**
     * Rebinds every item from the current chat, so any change to the chat object shows up the next
     * time this runs.
     */
    @Override
    protected void refreshViews() {
        bindChatInfo(chat);
    }

    private void findViews() {
        headerView = (GroupChatInfoHeader) findViewById(R.id.header);
        permissionItem = (ChatInfoItemSummaryView) findViewById(R.id.permission);
        memberItem = (ChatInfoItemSummaryView) findViewById(R.id.member);
        notifyItem = (ChatInfoItemCheckBox) findViewById(R.id.notify);
        inviteItem = (ChatInfoItemTitleView) findViewById(R.id.invite);
        blockItem = (ChatInfoItemCheckBox) findViewById(R.id.block);
        circleItem = (ChatInfoItemSummaryView) findViewById(R.id.belong_circle);
        qrCodeItem = (ChatInfoItemImageView) findViewById(R.id.qr_code);
        transferItem = (ChatInfoItemSummaryView) findViewById(R.id.transfer_group_chat);
    }

    private void bindChatInfo(final GroupChat chat) {

        // All view setup sits inside the callback, so nothing on screen is filled until
        // checkPrivilege calls onResult.
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
			@Override
            public void onResult(UserProfile user, UserPrivilege userPrivilege) {
                headerView.setupViews(chat);
                headerView.setCallback(new GroupChatInfoHeader.HeaderClickListener() {
                    @Override
                    public void onItemClick(View clickedView, GroupChatInfoHeader.HeaderItem type) {
                        // Remembered for onOtherResult: tapping TOPIC, for example, makes the next
                        // returned result show the group_modify_topic message.
                        pendingEditType = type;
                        switch (type) {
                            case AVATAR:
                                getIconDialog().show();
                                break;
                            case TOPIC:
                                // Passes the current summary text as the starting value of the
                                // editor; the cast requires the TOPIC and DESCRIPTION header items
                                // to be ChatInfoItemSummaryView instances.
                                ChatInfoTextEditActivity.start(GroupChatInfoOwnerActivity.this,
                                        GroupChatUpdateTask.GroupSettingType.TYPE_NAME, chat.getChatId(),
                                        ((ChatInfoItemSummaryView) clickedView).getSummaryText(), false);
                                break;
                            case DESCRIPTION:
                                ChatInfoTextEditActivity.start(GroupChatInfoOwnerActivity.this,
                                        GroupChatUpdateTask.GroupSettingType.TYPE_DESCRIPTION, chat.getChatId(),
                                        ((ChatInfoItemSummaryView) clickedView).getSummaryText(), false);
                                break;
                            case LEVEL:
                                // Builds the level page from a relative path with the chat id as
                                // the cid query parameter.
                                WebViewActivity.startWithUrl(GroupChatInfoOwnerActivity.this, 
                                                HostHelper.createDefaultUrl("app/chat/group/level?cid=" + chat.getChatId()), 
                                                false);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // permission and member item
                int colorSummary = getResources().getColor(R.color.c636973);
                permissionItem.setContentBackground(R.drawable.item_background_holo_light);
                permissionItem.setSummaryTextColor(colorSummary);
                permissionItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetGroupChatPermissionActivity.start(GroupChatInfoOwnerActivity.this, chat.getChatId());
                    }
                });
                updatePermissionSummary();

                memberItem.setContentBackground(R.drawable.item_background_holo_light);
                memberItem.setSummaryTextColor(colorSummary);
                memberItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupChatMemberManagerActivity.start(GroupChatInfoOwnerActivity.this, chat.getChatId());
                    }
                });
                updateMemberSummary();
                updateCircleSummary();
                bindQrCodeClick();
                bindTransferClick();
                // BooleanUtils.isTrue treats null as false, so a chat with no stored notify value
                // shows the switch unchecked.
                notifyItem.setChecked(org.apache.commons.lang.BooleanUtils.isTrue(chat.getNotifyNewMessage()));
                inviteItem.setLineMatch(true);
                blockItem.setChecked(chat.isAllBlocked());
            }
        }, false);
    }
    /**
     * Expects the chat to carry a circle, because getName is called directly on the result of
     * getCircle.
     */
    private void updateCircleSummary() {
        circleItem.setSummaryText(chat.getCircle().getName());
    }

    private void bindQrCodeClick() {
         qrCodeItem.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // While the group is under review the QR screen stays closed and a long toast
                 // appears; otherwise the whole chat object is handed to the QR screen.
                 if (chat.isChecking()) {//正在审核中
                     ToastHelper.showToast(GroupChatInfoOwnerActivity.this, R.string.group_ischecking, Toast.LENGTH_LONG);
                 } else {
                     GroupChatInfoQrCodeActivity.start(GroupChatInfoOwnerActivity.this, chat);
                 }
             }
         });
    }

    private void updatePermissionSummary() {
        permissionItem.setSummaryText(GroupChatTextHelper.getPermissionDesc(getResources(), chat, true));
    }

    /**
     * With 30 members and 0 from a circle, the summary uses group_chat_info_member_all with 30;
     * with 30 members and 5 from a circle, it uses the _with_circle string with 30 and 5. Any
     * count of zero or less takes the first form.
     */
    private void updateMemberSummary() {
        int fromPublicCircleCount = chat.getMemberFromCircleCount();
        if (fromPublicCircleCount <= 0) {
            memberItem.setSummaryText(getString(R.string.group_chat_info_member_all,chat.getMemberCount()));
        } else {
            memberItem.setSummaryText(getString(R.string.group_chat_info_member_all_with_circle, chat.getMemberCount(), fromPublicCircleCount));
        }
        // The arrow shows only when both flags are true, so a non-owner never sees it.
        memberItem.setArrowVisible(chat.isOwner() && chat.isHasNewChatMemberBan());
    }

    private NotifyTask notifyTask;

    /**
     * Reads the switch's current checked state as the value to send. One NotifyTask is created on
     * first use and reused after that.
     */
    public void clickOnToggleNotification(View caller) {
        if (notifyTask == null) {
            notifyTask = new NotifyTask(this);
        }
        notifyTask.setNotify(chat.getChatId(), notifyItem.isChecked());
    }


    /**
     * Turning block off is sent at once. Turning it on first asks for confirmation: Cancel
     * unchecks the switch without a request, and Confirm sends the checked state, which is true.
     * getBlockTask undoes the switch if the request fails.
     */
    public void clickOnBlock(View caller) {

    	if( blockItem.isChecked() == false ){
    		getBlockTask().startSetBlockType(chat.getChatId(), BlockType.TYPE_ALL, blockItem.isChecked());
    	}else{
    		
            TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            dialog.setMessage(R.string.dialog_message_comfirm_block_all);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blockItem.setChecked(false);
                }
            });
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
      
                	getBlockTask().startSetBlockType(chat.getChatId(), BlockType.TYPE_ALL, blockItem.isChecked());
                 	 
                }
            });
            dialog.show();
    		
    	}
         	
    	
    }
 
    /**
     * A group under review cannot invite, so a toast is shown in place of the invite screen.
     */
    public void clickOnInvite(View caller) {//审核中不能邀请
        if (chat.isChecking()) {
            ToastHelper.showToast(this, R.string.group_ischecking, Toast.LENGTH_LONG);
        } else {
            GroupChatInfoInviteActivity.start(this, chat.getChatId());
        }
    }

    /**
     * Reports against the chat through the chat/report endpoint, using the chat id as the cid
     * target.
     */
    public void clickOnReport(View caller) {
        new ReportDialog(this, displayMetrics, eventBus).showReportDialogWithTarget
                ("chat/report", "cid", chat.getChatId(), Violation.getReportTypeAboutChat(true));
    }

    public void clickOnSearchImage(View caller) {
        SearchImageActivity.start(this, ImageSearchHotsType.CHAT_ICON, true);
    }

    public void bindTransferClick() {
        transferItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferGroupChatActivity.start(GroupChatInfoOwnerActivity.this, chat.getChatId());
            }
        });
    }

    /**
     * Cancel has no listener and only closes the dialog. Confirm creates the DismissTask on first
     * use and then reuses it.
     */
    public void clickOnDismissed(View caller) {
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setMessage(R.string.dialog_message_dissolve_group_chat);
        dialog.setNegativeButton(R.string.dialog_button_cancel_logout_group_chat, null);
        dialog.setPositiveButton(R.string.dialog_button_confirm_dissolve_group_chat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dismissTask == null) {
                    dismissTask = new DismissTask(GroupChatInfoOwnerActivity.this);
                }
                dismissTask.dismissChat(chat.getChatId());
            }
        });
        dialog.show();
    }

    /**
     * Builds the dialog once and caches it. Item indexes follow the order of select_image_items: 0
     * opens the camera, 1 the album, 2 the image search, and any other index does nothing.
     */
    private AlertDialog getIconDialog() {
        if (iconDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.dialog_title_set_group_icon);
            dialogBuilder.setItems(R.array.select_image_items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            clickOnCamera(null);
                            break;
                        case 1:
                            clickOnAlbum(null);
                            break;
                        case 2:
                            clickOnSearchImage(null);
                            break;
                        default:
                            break;
                    }
                }
            });
            iconDialog = dialogBuilder.create();
        }
        return iconDialog;
    }

    /**
     * Every returned image goes to cropping before upload, and the cropped path comes back through
     * onOtherResult.
     */
    @Override
    protected void onImageReturned(String uri) {
        CropImageActivity.start(this, uri);
    }

    private GroupChatInfoHeader.HeaderItem pendingEditType;

    /**
     * Calls super first. Codes 4 and 10 expect a non-null Intent with a "path" extra and upload
     * that file as the group icon. Code 59 finishes the screen, and code 46 asks chatManager to
     * reload the chat.
     */
    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        super.onOtherResult(requestCode, data);
        switch (requestCode) {
            case 4:
            case 10:
                if (avatarUploader == null) {
                    avatarUploader = new GroupIconTask(this);
                }
                String filePath = data.getStringExtra("path");
                avatarUploader.setGroupIcon(chat.getChatId(), filePath, new GroupIconTask.GroupIconListener() {
                    @Override
                    public void onIconSet(ChatBase chat) {
                        if (chat instanceof GroupChat) {
                            // Replaces the shared chat with the object returned by the upload, so
                            // later actions use the updated data. RESULT_OK then reaches whoever
                            // opened this screen through startForResult.
                            GroupChatInfoOwnerActivity.this.chat = (GroupChat) chat;
                            headerView.setupViews(GroupChatInfoOwnerActivity.this.chat);
                            setResult(Activity.RESULT_OK);
                        }
                    }
                });
                break;
            case 59:
                finish();
                break;
            case 46:
                chatManager.loadChat(chat.getChatId());
                break;
            default:
                break;
        }
        // Runs once after a header item has been tapped. Only TOPIC and DESCRIPTION show a
        // message, and the remembered item is then cleared.
        if (pendingEditType == GroupChatInfoHeader.HeaderItem.TOPIC
                || pendingEditType == GroupChatInfoHeader.HeaderItem.DESCRIPTION) {
            String msg = getString((pendingEditType == GroupChatInfoHeader.HeaderItem.TOPIC) ?
                    R.string.group_modify_topic : R.string.group_modify_description);
            showMessageDialog(msg);
        }
        pendingEditType = null;
    }

    private SetBlockTypeTask blockTask;

    /**
     * Creates the task on first use. On an exception or a client error it flips the switch back
     * and writes the restored value into chat.setAllBlocked so the model matches the UI. For
     * example, if the user checks block, confirms and the server rejects it, the switch returns to
     * unchecked and the chat is marked not all-blocked.
     */
    private SetBlockTypeTask getBlockTask(){
    	
        if (blockTask == null) {
        	
            blockTask = new SetBlockTypeTask(this){
            	
            	 @Override
            	    protected void onOwnException(Exception e) {

            		 	 super.onOwnException(e);
            	          
            	 		 blockItem.setChecked( !blockItem.isChecked() );
            	 		 chat.setAllBlocked( blockItem.isChecked() );
            	   	    }
         
            	 
            	      @Override
            	    protected void onClientError(int status, int code, String msg) {
            	      super.onClientError(status, code, msg);
            	 
            		  blockItem.setChecked( !blockItem.isChecked() );
            		  chat.setAllBlocked( blockItem.isChecked() );
            	         
            	      }
            	      
            	      
            	      
            };
        }
        
        return blockTask;
        
    }
    
    /**
     * Dissolves the group: call posts the chat id to chat/group/quit, and onDataReceived clears
     * local state for that chat and finishes the screen.
     */
    private class DismissTask extends ProgressDialogTask {

        private String chatId;
        private FileHelper fileHelper = AppFacade.instance().getFileHelper();


        protected DismissTask(Activity host) {
            super(host);
        }

        /**
         * chatId must be set before execute, because call reads it to build the request.
         */
        public void dismissChat(String chatId) {
            this.chatId = chatId;
            execute();
        }

        @Override
        public Object call() {
            return requestQuit();
        }

        public JsonNode requestQuit() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cid", chatId);
            return httpHelper.post("chat/group/quit", params);
        }

        @Override
        protected void onDataReceived(JsonNode node, JsonNode dataObject) {
            // Removes this chat from the stored notification set and saves only if the id was
            // really there. If no set is stored, nothing is written.
            Set<String> notifyGroupChat =
                    prefHelper.getPrivate(new TypeReference<Set<String>>() {
                    }, "group_chat_notification", null);
            if (notifyGroupChat != null) {
                if (notifyGroupChat.remove(chatId)) {
                    prefHelper.savePrivate(notifyGroupChat, "group_chat_notification");
                }
            }
            // Marks the chat dismissed, then deletes both the chat and its session from local
            // storage.
            chat.setStatus(GroupMemberStatus.DISMISSED);
            app.getChatStorage().deleteChat(chat);
            app.getChatSessionStorage().removeChatSessionById(chat.getChatId());
            //还原配额
            new Thread() {
                public void run() {
                    try {
                        int quota = fileHelper.readPrivate("quota", Integer.TYPE);
                        fileHelper.writePrivate("quota", quota + 1);
                    } catch (Exception e) {
                        logger.error(e.toString(), e);
                    }
                }
            }.start();
            chatManager.updateNormalUserGroup(chatId, true);
            finish();
        }

        @Override
        protected void onOwnException(Exception e) {
            // On failure only a toast appears; the chat, storage and screen are left unchanged.
            contextToast.showToast(R.string.toast_dissolve_group_chat_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the notify flag to the chat endpoint with cid and notifyNewMessage, then mirrors it
     * into preferences and local storage.
     */
    private class NotifyTask extends ProgressDialogTask {

        private String chatId;
        private boolean notify;

        protected NotifyTask(Activity host) {
            super(host);
        }

        /**
         * Both fields must be set before execute, because call reads them.
         */
        public void setNotify(String chatId, boolean notify) {
            this.chatId = chatId;
            this.notify = notify;
            execute();
        }

        @Override
        public Object call() {
            return requestNotify();
        }

        public JsonNode requestNotify() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cid", chatId);
            params.put("notifyNewMessage", notify);
            return httpHelper.post("chat", params);
        }

        @Override
        protected void onDataReceived(JsonNode node, JsonNode dataObject) {
            Set<String> notifyGroupChat =
                    prefHelper.getPrivate(new TypeReference<Set<String>>() {
                    }, "group_chat_notification", null);
            // The stored set holds the ids of chats whose notifications are off. Turning notify on
            // removes the id and turning it off adds it, and the set is saved only when it
            // changed. For example, if notify is false and the id is absent, add returns true and
            // the set is saved.
            if (notifyGroupChat == null) notifyGroupChat = new HashSet<String>();
            if (notify ? notifyGroupChat.remove(chatId) : notifyGroupChat.add(chatId)) {
                prefHelper.savePrivate(notifyGroupChat, "group_chat_notification");
            }
            // Updates the in-memory chat and persists it, so the switch state survives a refresh.
            chat.setNotifyNewMessage(notify);
            app.getChatStorage().updateChat(chat);
        }

        @Override
        protected void onOwnException(Exception e) {
            // Flips the switch back, because the click had already changed it before the request
            // was sent.
            contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
            notifyItem.setChecked(!notifyItem.isChecked());
        }

        @Override
        protected void onClientError(int status, int code, String msg) {
            notifyItem.setChecked(!notifyItem.isChecked());
            super.onClientError(status, code, msg);
        }
    }
}
