/*
 * Lists the chat's members for removal. onActivityCreated takes the group chat from the host
 * activity, builds the adapter in remove mode and starts MemberLoadTask. That task requests
 * chat/group/all/user with the chat id, parses the reply and fills the adapter. A remove tap opens
 * a confirm dialog; confirming calls kickMember, and on success the row is dropped, the member
 * count is lowered by one and the chat is saved.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.network.domain.InactiveMembersResp;
import com.belvinia.mifengapp.mifeng.services2.ChatMemberBanHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatMemberManagerActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.InactiveMemberAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The members of the group chat of GroupChatMemberManagerActivity with their inactive days and
 * report counts (chat/group/all/user), each with a remove button that kicks the member out.
 */
public class InactiveMembersFragment extends BaseFragment {
    private ListView listView;
    private InactiveMemberAdapter adapter;
    /**
     * Set in onActivityCreated; the load task and kick both read it, so neither may run before
     * that.
     */
    private GroupChat groupChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupChat = ((GroupChatMemberManagerActivity) getActivity()).getGroupChat();
        adapter = new InactiveMemberAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the remove button acts, and its tag must be that row's ScopedUser; other
                // taps on a row do nothing.
                if (v.getId() == R.id.remove) {
                    confirmKick((ScopedUser) v.getTag());
                }
            }
        });
        adapter.setRemoveMode(true);
        listView.setAdapter(adapter);
        new MemberLoadTask(getActivity()).execute();
    }

    private void confirmKick(final ScopedUser user) {
        BaseMimiActivity activity = (BaseMimiActivity) getActivity();
        // The dialog builder needs the activity's event bus, so the host must be a
        // BaseMimiActivity or this cast throws.
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, displayMetrics, activity.getEventBus());
        builder.setTitle(R.string.kick_out_dialog_title);
        builder.setMessage(R.string.kick_out_dialog_message);
        // Cancel only closes the dialog; only confirm kicks.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                kick(user);
            }
        });
        builder.show();
    }

    private void kick(final ScopedUser user) {
        HandlerRegistry.getInstance().getChatMemberBanHandler().kickMember(user.getId(), new ChatMemberBanHandler.BanCallback() {
            @Override
            protected void onKickResult(boolean success, int statusCode, String errMsg) {
                // The reply may arrive after the fragment is gone; then nothing is touched.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    adapter.removeMember(user.getId());
                    // The count is lowered and saved locally without asking the server, e.g. 30
                    // becomes 29 after one kick.
                    groupChat.setMemberCount(groupChat.getMemberCount() - 1);
                    appFacade.getChatStorage().updateChat(groupChat);
                    progressHelper.showToast(R.string.kick_out_suc, Toast.LENGTH_LONG);
                } else if (errMsg != null) {
                    progressHelper.showToast(errMsg, Toast.LENGTH_LONG);
                }
            }
        });
    }

    private class MemberLoadTask extends HttpAsyncTask {

        MemberLoadTask(Activity activity) {
            super(activity);
        }

        @Override
        public JsonNode call() {
            Map<String, Object> params = new HashMap<String, Object>();
            // The chat id is sent as the cid parameter.
            params.put("cid", groupChat.getChatId());
            return httpHelper.get("chat/group/all/user", params);
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode extra) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            // No data, or a detached fragment, leaves the list unchanged.
            if (data != null && isAdded()) {
                InactiveMembersResp response = AppFacade.instance().getJacksonMapper()
                        .fromJson(data.toString(), InactiveMembersResp.class);
                // The reply's raw member list is turned into InactiveMember rows before the
                // adapter gets them.
                List<AppConfigModule.InactiveMember> members = AppConfigModule.InactiveMember.parseInactiveMembers(response.getMembers());
                adapter.setMembers(members);
            }
        }
    }
}
