/*
 * Shows the message reports behind one member's ban in a group chat and lets the user lift the ban
 * or remove the member, each after a confirmation dialog. The chat, ban and user ids arrive as
 * intent extras, and the kick button is disabled unless the current user owns the group. Ban
 * details are requested from ChatMemberBanHandler on creation. A single callback handles all three
 * replies: a fetch reloads the reports from local storage, while a successful unban or kick
 * updates the banned-member storage, shows a toast and closes the screen. Failures show the server
 * message only when it is not blank.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatMemberBanHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatReportAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupBannedActivity extends BaseMimiActivity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(GroupBannedActivity.class);

    private ListView bannedList;
    private Button unbannedButton;
    private Button kickOutButton;

    private ChatReportAdapter reportAdapter;

    private ChatMemberBanHandler banHandler;

    private String chatId, banId, userId;

    /**
     * CLEAR_TOP reuses an existing instance in the task and clears the activities above it, rather
     * than stacking a second copy.
     */
    public static void start(Context context, String chatId, String banId, String userId) {
        Intent intent = new Intent(context, GroupBannedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("chatId", chatId);
        intent.putExtra("banId", banId);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_banned);

        initViews();

        // The adapter is attached empty; reports are filled in by onResume and again when the ban
        // detail arrives.
        reportAdapter = new ChatReportAdapter(this, getResources().getDisplayMetrics());
        bannedList.setAdapter(reportAdapter);

        banId = getIntent().getStringExtra("banId");
        userId = getIntent().getStringExtra("userId");
        chatId = getIntent().getStringExtra("chatId");

        // The chat is read from local storage, and only its ownership flag is used here.
        GroupChat groupChat = (GroupChat) appFacade.getChatStorage().getChatById(chatId);
        if (!groupChat.isOwner()) {
            kickOutButton.setEnabled(false);
        }

        banHandler = HandlerRegistry.getInstance().getChatMemberBanHandler();
        // Fetches details for this ban; onBanDetailResult then reloads the reports from storage.
        banHandler.fetchBanDetail(banId, banCallback);
    }

    private void initViews() {
        bannedList = (ListView) findViewById(R.id.banned_list);
        unbannedButton = (Button) findViewById(R.id.unbanned);
        kickOutButton = (Button) findViewById(R.id.kick_out);

        unbannedButton.setOnClickListener(this);
        kickOutButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the reports already stored for this ban each time the screen becomes visible,
        // before or without a network reply.
        reportAdapter.setReports(appFacade.getChatMessageReportStorage().getChatMessageReportsByBanId(banId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unbanned:
                TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
                dialogBuilder.setTitle(R.string.unbanned_dialog_title);
                dialogBuilder.setMessage(R.string.unbanned_dialog_message);
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lifting the ban is keyed by banId, and onCancelResult handles the reply.
                        banHandler.cancelBan(banId, banCallback);
                    }
                });

                dialogBuilder.show();
                break;
            case R.id.kick_out:
                TextSizedAlertDialogBuilder kickDialogBuilder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
                kickDialogBuilder.setTitle(R.string.kick_out_dialog_title);
                kickDialogBuilder.setMessage(R.string.kick_out_dialog_message);
                kickDialogBuilder.setNegativeButton(R.string.cancel, null);
                kickDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kicking is keyed by userId alone, and onKickResult handles the reply.
                        banHandler.kickMember(userId, banCallback);
                    }
                });

                kickDialogBuilder.show();
                break;
        }
    }

    /**
     * Shared by the fetch, cancel and kick requests; each reply arrives in its own method. A
     * failure with a blank message gives no feedback at all.
     */
    private ChatMemberBanHandler.BanCallback banCallback = new ChatMemberBanHandler.BanCallback() {
        @Override
        protected void onBanDetailResult(boolean isOk, int errCode, String errMsg) {
            if (isOk) {
                reportAdapter.setReports(appFacade.getChatMessageReportStorage().getChatMessageReportsByBanId(banId));
            } else {
                if (StringUtils.isNotBlank(errMsg)) {
                    contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        protected void onCancelResult(boolean isOk, int errCode, String errMsg) {
            if (isOk) {
                // Local banned-member storage is updated before the screen closes so other views
                // see the member as no longer banned.
                appFacade.getChatBannedMemberStorage().onUserCancelBan(chatId, userId);
                contextHelper.showToast(R.string.unbanned_suc, Toast.LENGTH_LONG);
                GroupBannedActivity.this.finish();
            } else {
                if (StringUtils.isNotBlank(errMsg)) {
                    contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        protected void onKickResult(boolean isOk, int errCode, String errMsg) {
            if (isOk) {
                // Records the kick locally for this chat and user, then closes the screen.
                appFacade.getChatBannedMemberStorage().onUserKickedOut(chatId, userId);
                contextHelper.showToast(R.string.kick_out_suc, Toast.LENGTH_LONG);
                GroupBannedActivity.this.finish();
            } else {
                if (StringUtils.isNotBlank(errMsg)) {
                    contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
                }
            }
        }
    };

    @Override
    protected void returnToFeed() {
        // Returning to the feed from here opens the navigation screen on the chat tab.
        NavigationActivity.startWithTab(this, TabViewHolder.MainTab.CHAT.name());
    }
}
