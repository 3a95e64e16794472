package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;

/**
 * The CHAT tab of NavigationActivity. It hosts the chat list (ChatNotifyFragment) and passes the
 * navigation's refresh requests on to it.
 */
public class ChatsFragment extends BaseFragment {
    private static final String TAG_CHAT_LIST = "chat_list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.container);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list each time the tab's view is made (the list builds its view once: its layout
        // manager is made in onCreate), before the old one would build its view again; the new one
        // reloads from the server as it starts.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, ChatNotifyFragment.newInstance(), TAG_CHAT_LIST)
                .commitNow();
    }

    private ChatNotifyFragment getChatList() {
        return (ChatNotifyFragment) getChildFragmentManager().findFragmentByTag(TAG_CHAT_LIST);
    }

    /**
     * The navigation was asked to show this tab: the list reloads from the server.
     */
    public void handleIntent(Intent intent) {
        refreshContactsList();
    }

    public void refreshContactsBadge() {
        refreshContactsList();
    }

    /**
     * A tap on the tab while it is already shown jumps to the next chat with unread messages.
     */
    public void refreshGroupTab() {
        ChatNotifyFragment chatList = getChatList();
        if (chatList != null && chatList.getView() != null) {
            chatList.restoreScrollPosition();
        }
    }

    public void refreshContactsTab() {
        refreshContactsList();
    }

    public void refreshContactsList() {
        ChatNotifyFragment chatList = getChatList();
        if (chatList != null) {
            chatList.refreshIfReady();
        }
    }
}
