/*
 * Base for fragments that keep one observer registered on the shared GroupChatHandler and request
 * the list for their chat type the first time they become visible. The chat type comes from the
 * "groupChatType" argument set by findOrCreate, the handler from HandlerRegistry in onCreate, and
 * subclasses supply the observer through createObserver.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.services2.GroupChatHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.groupchat.GroupChatListFragment;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import java.util.Observer;

public abstract class BaseGroupChatFragment extends BaseFragment {

    protected GroupChatType chatType;

    protected GroupChatHandler chatManager;

    private Observer observer;
    private boolean loaded;

    /**
     * Looks up the tag FragmentPagerAdapter gives its pages, for example "android:switcher:7:0"
     * for container id 7 and index 0. A fragment found there is returned untouched, without the
     * new chat type; only a freshly made GroupChatListFragment gets the argument.
     */
    public static BaseGroupChatFragment findOrCreate(FragmentManager fragmentManager, int containViewId, GroupChatType groupChatType, int index) {
        BaseGroupChatFragment fragment = (BaseGroupChatFragment) fragmentManager.findFragmentByTag(
                "android:switcher:" + containViewId + ":" + index);
        if (fragment == null) {
            fragment = new GroupChatListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("groupChatType", groupChatType);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "groupChatType" argument: with no arguments Bundle this throws
        // NullPointerException.
        chatType = (GroupChatType) getArguments().get("groupChatType");
        chatManager = HandlerRegistry.getInstance().getGroupChatHandler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes the observer from an earlier run first, so a repeated onActivityCreated on the
        // same instance never leaves two observers registered.
        if (observer != null) {
            chatManager.deleteObserver(observer);
        }
        observer = createObserver();
        // The observer is added here and removed here or in onDestroy, so the calls must stay paired.
        chatManager.addObserver(observer);
    }

    protected abstract Observer createObserver();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The loaded flag limits loading to once per fragment instance, however often the fragment
        // becomes visible again.
        if (isVisibleToUser && !this.loaded) {
            this.loaded = true;
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadMessages();
                }
            });
        }
    }

    public void loadMessages() {
        chatManager.requestGroupChatList(chatType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatManager.deleteObserver(observer);
    }


}
