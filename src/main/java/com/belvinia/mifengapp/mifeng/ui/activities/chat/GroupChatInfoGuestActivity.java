/*
 * Shows a group chat's details to a user who may not be a member, and runs the whole join flow.
 * bindChatInfo waits for UserSettingsHelper.checkPrivilege, then fills the header, the three
 * summaries and the join button label from the inherited chat field. clickOnJoin opens the chat
 * for members. For anyone else it checks the circle limit, then the gender limit, then the
 * password, and ends in joinGroup, which shows a progress dialog and calls
 * chatManager.joinGroupChat. The outcome comes back through chatObserver, which is registered only
 * between onResume and onPause.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatResult;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.models.observers.GroupChatObserver;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.UserProfileActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupChatInfoHeader;
import com.belvinia.mifengapp.mifeng.ui.widgets.PasswordDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.GroupChatTextHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import org.apache.commons.lang.StringUtils;

public class GroupChatInfoGuestActivity extends GroupChatInfoBaseActivity {
    
    /**
     * Its label is chosen in bindChatInfo from membership, validation and capacity; clickOnJoin
     * handles the tap.
     */
    private TextView joinButton;
    
    private GroupChatInfoHeader header;
    private ChatInfoItemSummaryView masterSummary;
    private ChatInfoItemSummaryView memberSummary;
    private ChatInfoItemSummaryView permissionSummary;
    
    /**
     * Assigned in onCreate, which Android runs before onResume, so the observer registration below
     * always finds it set.
     */
    private ChatGroupHandler chatManager;
    
    /**
     * Created lazily by getProgressDialog and reused for every join attempt, so one dismiss
     * listener serves all of them.
     */
    private ProgressingDialog progressDialog;
    
    /**
     * Because it uses startActivityForResult, the caller's onActivityResult receives this screen's
     * result with request code 23.
     */
    public static void start(Activity activity, String chatId) {
        activity.startActivityForResult(createIntent(activity, chatId), 23);
    }
    
    /**
     * Stores the id under the same "chatId" extra key that GroupChatInfoInviteActivity.start uses.
     */
    public static Intent createIntent(Context context, String chatId) {
        Intent intent = new Intent(context, GroupChatInfoGuestActivity.class);
        intent.putExtra("chatId", chatId);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_group_chat_info_guest);
        initViews();
        
        chatManager = HandlerRegistry.getInstance().getChatGroupHandler();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deleteObserver in onPause, so this screen reacts to join results only while
        // it is in the foreground.
        chatManager.addObserver(chatObserver);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        chatManager.deleteObserver(chatObserver);
    }

    @Override
    protected void refreshViews() {
        // bindChatInfo does nothing when chat is null, so a refresh before the chat is loaded
        // leaves the views untouched.
        bindChatInfo(chat);
    }

    private void initViews() {
        header = (GroupChatInfoHeader) findViewById(R.id.header);
        joinButton = (TextView) findViewById(R.id.join);
        masterSummary = (ChatInfoItemSummaryView) findViewById(R.id.master);
        memberSummary = (ChatInfoItemSummaryView) findViewById(R.id.member);
        permissionSummary = (ChatInfoItemSummaryView) findViewById(R.id.permission);
    }
    
    /**
     * Each call overwrites the message, and a null is allowed. Every dismiss calls
     * removeJoinRoute, including the dismiss calls in both chatObserver callbacks.
     */
    private ProgressingDialog getProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressingDialog(this);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chatManager.removeJoinRoute();
                }
            });
        }
        progressDialog.setMessage(message);
        return progressDialog;
    }
    
    private void bindChatInfo(final GroupChat groupChat) {
        if (groupChat != null) {
            // All binding happens inside the callback, so the views stay as inflated until
            // checkPrivilege answers.
            UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                @Override
                public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                    header.setupViews(groupChat);
                    header.setCallback(new GroupChatInfoHeader.HeaderClickListener() {
                        @Override
                        public void onItemClick(View view, GroupChatInfoHeader.HeaderItem item) {
                            // Only the LEVEL item reacts; taps on other header items are ignored.
                            if (item == GroupChatInfoHeader.HeaderItem.LEVEL) {
                                WebViewActivity.startWithUrl(GroupChatInfoGuestActivity.this,
                                        HostHelper.createDefaultUrl("app/chat/group/level?cid=" + groupChat.getChatId()),
                                        false);
                            }
                        }
                    });
                    updateMasterSummary();
                    updateMemberSummary();
                    updatePermissionSummary(userProfile);
                    
                    // Validation is checked before capacity, so a full group that needs validation
                    // still shows the application label. Example: with 50 members, a capacity of
                    // 50 and no validation, 50 < 50 fails and the full-group title is shown.
                    if (groupChat.getStatus() == GroupMemberStatus.JOINED) {
                        joinButton.setText(R.string.join_group_chat_send_message);
                    } else {
                        if (groupChat.isValidationNeeded()) {
                            joinButton.setText(R.string.join_group_chat_with_application);
                        } else if (groupChat.getMemberCount() < groupChat.getCapacity()) {
                            joinButton.setText(R.string.join_group_chat);
                        } else {
                            joinButton.setText(R.string.dialog_title_join_full_group);
                        }
                    }
                }
            }, false);
        }
    }
    
    private void updateMasterSummary() {
        // Reads the field chat rather than the groupChat parameter; refreshViews passes that same
        // field.
        masterSummary.setSummaryText(GroupChatTextHelper.getMasterFromDesc(this, chat));
    }

    /**
     * A circle count of zero or below shows only the total. Example: 30 members with 12 from a
     * circle formats the with-circle string with 30 and 12.
     */
    private void updateMemberSummary() {
        int circleMemberCount = chat.getMemberFromCircleCount();
        if (circleMemberCount <= 0) {
            memberSummary.setSummaryText(getString(R.string.group_chat_info_member_all, chat.getMemberCount()));
        } else {
            memberSummary.setSummaryText(getString(R.string.group_chat_info_member_all_with_circle,
                    chat.getMemberCount(), circleMemberCount));
        }
    }
    
    private void updatePermissionSummary(UserProfile userProfile) {
        // fromMimi is true only when the user has neither an organization nor a crowd. The helper
        // receives its negation, which is true when the user belongs to either.
        boolean fromMimi = userProfile.getAppOrganizationV2() == null && userProfile.getAppCrowd() == null;
        permissionSummary.setSummaryText(GroupChatTextHelper.getPermissionDesc(getResources(), chat, !fromMimi));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SpannableString s = new SpannableString(getString(R.string.report_dialog_title));
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.green)); 
        // INCLUSIVE_INCLUSIVE over the full length colours the whole title text green.
        s.setSpan(fcs, 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        // The "report" key must equal the key checked in onMenuItemClick.
        addActionBarAction("report", 0, s);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menu) {
        // StringUtils.equals tolerates a null key and simply returns false for it.
        if (StringUtils.equals("report", menu.getKey())) {
            new ReportDialog(this, displayMetrics, eventBus)
                    .showReportDialog("cid", chat.getChatId(), Violation.getReportTypeAboutChatGroup());
        }
        // The superclass still gets every click, including the report item, after the dialog is
        // shown.
        super.onMenuItemClick(menu);
    }
    
    /**
     * Uses the public View-argument signature Android needs for an onClick handler. The tracking
     * event is reported on every tap, even when chat is null.
     */
    public void clickOnJoin(View view) {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "点击[加入群聊]按钮");
        if (chat != null) {
            if (chat.getStatus() == GroupMemberStatus.JOINED) {
                GroupChatActivity.start(GroupChatInfoGuestActivity.this, chat.getChatId());
                GroupChatInfoGuestActivity.this.finish();
            } else {
                // The checks run in order, and the first one that fails shows its dialog and
                // returns. A user who fails the circle limit therefore never reaches the gender or
                // password step.
                UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                        // An organization circle passes only when the user's organization id
                        // matches it. A Crowd always passes, and a CircleCategory depends on
                        // userService. Any other Circle type leaves fit false and is rejected.
                        if (chat.isCircleLimited() && chat.getCircle() != null) {
                            boolean fit = false;
                            Circle circle = chat.getCircle();
                            if (circle instanceof OrganizationV2) {
                                OrganizationV2 org = userProfile.getAppOrganizationV2();
                                fit = org != null && StringUtils.equals(org.getId(), circle.getId());
                            } else if (circle instanceof Crowd) {
                                fit = true;
                            } else if (circle instanceof CircleCategory) {
                                fit = userService.isUserJoinedCircleCategory(circle.getId());
                            }
                            
                            if (!fit) {
                                showMessageDialog(getString(R.string.group_chat_dialog_org_limit_message, circle.getName()));
                                return;
                            }
                        }
                        
                        if (chat.getLimitedGender() != null) {
                            // An unknown gender leads to the fill-profile prompt rather than a
                            // rejection, because it cannot be compared.
                            if (userProfile.getGender() == null) {
                                showFillProfileDialog();
                                return;
                            }
                            
                            if (userProfile.getGender() != chat.getLimitedGender()) {
                                // Any limited gender other than MALE is shown with the female
                                // label.
                                showMessageDialog(getString(R.string.group_chat_dialog_gender_limit_message,
                                        getString(chat.getLimitedGender() == Gender.MALE ? R.string.user_gender_male : R.string.user_gender_female)));
                                return;
                            }
                        }
                        
                        // Without a password the join goes through directly with a null password.
                        if (chat.isNeedPassword()) {
                            showPasswordDialog();
                        } else {
                            joinGroup(null);
                        }
                    }
                }, true);
            }
        }
    }
    
    /**
     * The only button has a null listener, so tapping it just closes the dialog.
     */
    protected void showMessageDialog(String message) {
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setMessage(message);
        dialog.setNegativeButton(R.string.default_negative_button_text_only, null);
        dialog.show();
    }
    
    private void showFillProfileDialog() {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "提示需要补充圈子信息");
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(getString(R.string.group_chat_dialog_fill_profile_message));
        builder.setNegativeButton(R.string.cancel, null);
        // Opens the profile editor without finishing this activity, so the user comes back to this
        // screen afterwards.
        builder.setPositiveButton(R.string.user_profile_dialog_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "点击[去补充]按钮");
                UserProfileActivity.start(GroupChatInfoGuestActivity.this);
            }
        });
        builder.show();
    }

    private void showPasswordDialog() {
        PasswordDialog passwordDialog = new PasswordDialog(this, displayMetrics, eventBus);
        passwordDialog.setTitle(R.string.dialog_title_password_join);
        passwordDialog.setNegativeButton(R.string.dialog_button_cancel_password, null);
        // Cancel does nothing. Confirm sends the entered text straight to joinGroup, with no local
        // check.
        passwordDialog.setPasswordListener(R.string.dialog_button_confirm_password_join, new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                joinGroup(password);
            }
        });
        passwordDialog.show();
    }
    
    private void joinGroup(String password) {
        // A null message below capacity and a warning at or above it. Example: 49 of 50 gives
        // null, while 50 of 50 shows the full-group message. The dialog is shown before the
        // request, and chatObserver dismisses it.
        String message = chat.getMemberCount() < chat.getCapacity() ? null
                : getString(R.string.dialog_message_join_full_group);
        getProgressDialog(message).show();
        chatManager.joinGroupChat(chat.getChatId(), password);
    }
    
    /**
     * Built when the activity is constructed, so it exists before onResume registers it.
     */
    private GroupChatObserver chatObserver = new GroupChatObserver() {
        @Override
        protected void onJoinGroupSuccess(GroupChatResult groupChatResult) {
            getProgressDialog(null).dismiss();
            // The chat session is stored before GroupChatActivity starts, so the new screen can
            // find it.
            ChatSession chatSession = ChatSession.genChatSessionByChat(chat);
            appFacade.getChatSessionStorage().updateChatSession(chatSession);
            GroupChatActivity.start(GroupChatInfoGuestActivity.this, chat.getChatId());
            finish();
        }
        
        @Override
        protected void onJoinGroupError(GroupChatResult groupChatResult) {
            getProgressDialog(null).dismiss();
            int statusCode = groupChatResult.getStatusCode();
            String errMsg = groupChatResult.getErrMsg();
            // When the authenticator screen takes over, no other error handling runs.
            if (NeedAuthenticatorActivity.launchIfValidationNeeded(GroupChatInfoGuestActivity.this, statusCode)) {
                return;
            }
            // The specific codes are tested before the generic message, so their server text is
            // never shown as a toast.
            if (statusCode == MobileErrorCode.GROUP_CHAT_LOGIN_USER_JOINED.getCode()) {
                // 玩家已经加入了该群聊
                GroupChatActivity.start(GroupChatInfoGuestActivity.this, chat.getChatId());
                GroupChatInfoGuestActivity.this.finish();
            } else if (statusCode == MobileErrorCode.GROUP_CHAT_JOIN_EXCEEDED.getCode()) {
                // 到达玩家能加入的群聊个数上限
                showJoinLimitDialog(errMsg);
            } else if (statusCode == MobileErrorCode.GROUP_NOT_NEED_VALIDATE.getCode()) {
                // 群不需要验证
                showNoValidationDialog();
            } else if (statusCode == MobileErrorCode.GROUP_NEED_VALIDATE.getCode()) {
                // 群需要进行验证
                if (chat.getValidationQuestion() == null) {
                    // Without a validation question, a generic dialog offers a new application.
                    // Otherwise the application screen opens pre-filled with the question and
                    // PROCESSING status, and this activity stays open.
                    showValidationDialog();
                } else {
                    GroupApplicationChat applicationChat = new GroupApplicationChat();
                    applicationChat.setGroupValidationQuestion(chat.getValidationQuestion());
                    applicationChat.setGroupChatId(chat.getChatId());
                    applicationChat.setGroupName(chat.getName());
                    applicationChat.setApplicationStatus(AppConfigModule.GroupChatApplicationStatus.PROCESSING);
                    GroupApplicationChatActivity.startApplyForChat(GroupChatInfoGuestActivity.this, applicationChat, false);
                }
            } else if (statusCode == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                // 需要通过组织认证才能进入该聊天
                CircleDialogHelper.showOrgValidationDialog(GroupChatInfoGuestActivity.this, errMsg);
            } else if (StringUtils.isNotBlank(errMsg)) {
                ToastHelper.showToast(GroupChatInfoGuestActivity.this, errMsg, Toast.LENGTH_SHORT);
                // Reached only when errMsg is not blank, so GROUP_CHAT_DELETED with a blank
                // message does not finish the activity.
                if (statusCode == MobileErrorCode.GROUP_CHAT_DELETED.getCode()) {
                    finish();
                }
            } else if (statusCode != -1005) {
                // This is the fallback for a blank message: any code except -1005 gets the generic
                // failure toast, and -1005 gets nothing here.
                contextHelper.showToast(R.string.toast_join_group_chat_failed, Toast.LENGTH_SHORT);
            }
        }
    };
    
    private void showNoValidationDialog() {
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setMessage(R.string.dialog_message_join_group_not_need_validation);
        dialog.setMessageGravity(Gravity.CENTER);
        // The neutral button is the only button, and it opens the chat and closes this screen.
        dialog.setNeutralButton(R.string.dialog_button_join_group_not_need_validation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupChatActivity.start(GroupChatInfoGuestActivity.this, chat.getChatId());
                GroupChatInfoGuestActivity.this.finish();
            }
        });
        dialog.show();
    }
    
    private void showValidationDialog() {
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setMessage(R.string.dialog_message_join_group_need_validation);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.dialog_button_join_group_need_validation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This activity finishes after the new application starts; Cancel leaves it open.
                GroupApplicationChatActivity.startNewApply(GroupChatInfoGuestActivity.this, false);
                GroupChatInfoGuestActivity.this.finish();
            }
        });
        dialog.show();
    }
    
    private void showJoinLimitDialog(String errMsg) {
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setMessage(errMsg);
        dialog.setMessageGravity(Gravity.CENTER);
        // The chat list opens without finishing this screen; the message text is the server's
        // errMsg.
        dialog.setPositiveButton(R.string.my_chat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupChatListActivity.start(GroupChatInfoGuestActivity.this);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
}
