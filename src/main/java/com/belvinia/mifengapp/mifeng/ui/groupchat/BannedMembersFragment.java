/*
 * Shows the banned members in a plain ListView. onActivityCreated reads the chat id from the host
 * activity and builds the adapter. Each onResume fills the adapter from the stored ban list, asks
 * ChatMemberBanHandler to fetch the bans, and reads storage again only after a successful fetch.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBannedMember;
import com.belvinia.mifengapp.mifeng.services2.ChatMemberBanHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupBannedActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatMemberManagerActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.BannedMemberAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;

/**
 * The banned members of the group chat of GroupChatMemberManagerActivity: shown from storage at
 * once, then refreshed from chat/member/bans. A row opens the ban's detail.
 */
public class BannedMembersFragment extends BaseFragment {
    private ListView listView;
    private BannedMemberAdapter adapter;
    private String chatId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a GroupChatMemberManagerActivity, or this cast throws.
        chatId = ((GroupChatMemberManagerActivity) getActivity()).getGroupChat().getChatId();
        adapter = new BannedMemberAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's row views must carry their ChatBannedMember as tag.
                ChatBannedMember member = (ChatBannedMember) v.getTag();
                GroupBannedActivity.start(getActivity(), chatId, member.getBanId(), member.getBannedUser().getId());
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored rows show at once, so the list is not empty while the request runs.
        showStoredMembers();
        HandlerRegistry.getInstance().getChatMemberBanHandler().fetchBans(chatId, new ChatMemberBanHandler.BanCallback() {
            @Override
            protected void onBansResult(boolean success, int statusCode, String errMsg) {
                // A failed reply, or one arriving after the fragment is detached, leaves the list
                // as it is.
                if (success && isAdded()) {
                    showStoredMembers();
                }
            }
        });
    }

    private void showStoredMembers() {
        adapter.setMembers(appFacade.getChatBannedMemberStorage().getChatBannedMembers(chatId));
    }
}
