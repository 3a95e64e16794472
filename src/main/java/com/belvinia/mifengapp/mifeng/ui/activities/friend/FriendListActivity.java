package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendChat;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriend;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriendsResp;
import com.belvinia.mifengapp.mifeng.models.entities.friend.FriendSectionMap;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FriendChangeEvent;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.RemarkedChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.f.BaseFriendAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.f.BaseFriendSectionAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.f.FriendListAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.f.FriendSectionAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.QuickSelectionBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.HeadFriendItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * Shows the friend list in sections with pinned headers, with three fixed header rows above it and
 * a quick index bar. The list is refetched on every FriendChangeEvent passed to onEvent.
 */
public class FriendListActivity extends BaseMimiActivity {
    private PreferencesHelper preferences;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Undoes every registration made in onCreate, so no listener keeps this activity referenced
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        EventBus.getDefault().unregister(this);
        appFacade.getChatStorage().unregisterObserver(chatObserver);
        friendListView.removeOnLayoutChangeListener(layoutListener);
        super.onDestroy();
    }

    protected ListView stubListView;

    private FriendSectionMap sectionMap;

    protected BaseFriendSectionAdapter friendAdapter;
    protected BaseFriendAdapter searchAdapter;

    private BaseStorage.DataChangeObserver chatObserver = null;

    private List<ChatFriend> friendList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can return another layout. It must still contain list_view,
        // quick_selection_bar, notice_message and stub.
        setContentView(getLayoutId());
        EventBus.getDefault().register(this);
        // Assigns friendListView and quickSelectionBar, so it must run before the listeners below
        // are attached.
        initHeaders();
        // Must be set before loadFriends runs further down.
        friendService = HandlerRegistry.getInstance().getFriendHandler();
        quickSelectionBar.setOnItemSelectedListener(new QuickSelectionBar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // The rows before the bar's section follow the list's header views.
                friendListView.setSelection(friendListView.getHeaderViewsCount() + friendAdapter.getSectionForHeaderIndex(index));
            }
        });

        layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Shows the bar when the list's bottom edge moves down and hides it when the edge
                // moves up. An unchanged bottom leaves visibility as it is.
                if (bottom > oldBottom) {
                    AppUtils.setVisibilityIfChanged(quickSelectionBar, View.VISIBLE);
                } else if (bottom < oldBottom) {
                    AppUtils.setVisibilityIfChanged(quickSelectionBar, View.INVISIBLE);
                }
            }
        };
        friendListView.addOnLayoutChangeListener(layoutListener);

        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the unread application count refreshes the header; other preference keys
                // are ignored.
                if ("unread_application_count".equals(key)) {
                    updateUnreadCount();
                }
            }
        };
        preferences = AppFacade.instance().getPreferencesHelper();
        preferences.registerOnSharedPreferenceChangeListener(prefListener);

        // Shows the stored count right away instead of waiting for the first change.
        updateUnreadCount();

        // Starts before chatObserver is registered. Remark changes that arrive before the list has
        // loaded are dropped by updateFriendRemark's null check.
        loadFriends();

        chatObserver = new BaseStorage.DataChangeObserver() {
            @Override
            public void onDataChanged(BaseStorage.StorageNotifyData data) {
                ChatBase chatById = appFacade.getChatStorage().getChatById(data.getId());
                // Only FriendChat changes touch this list.
                if (chatById != null && chatById instanceof FriendChat) {
                    FriendChat chat = (FriendChat) chatById;
                    updateFriendRemark(chat);
                }

            }
        };

        appFacade.getChatStorage().registerObserver(chatObserver);
    }

    /**
     * Copies the remark onto the first friend with the same chat id and redraws the list, even
     * when no friend matched. Does nothing until friends have loaded.
     */
    private void updateFriendRemark(FriendChat friendChat) {
        if (friendList == null || friendChat == null) {
            return;
        }

        for (ChatFriend f : friendList) {
            if (friendChat.getChatId() != null
                    && friendChat.getChatId().equals(f.getChatId())) {
                f.setRemark(friendChat.getRemark());

                break;
            }
        }

        showFriends(friendList);
    }

    protected PinnedHeaderListView friendListView;

    private QuickSelectionBar quickSelectionBar;

    private HeadFriendItemView newFriendItem;
    private HeadFriendItemView groupChatItem;
    private HeadFriendItemView remarkItem;

    private LinearLayout headerContainer;

    private FriendHandler friendService;

    private View.OnLayoutChangeListener layoutListener;

    private void updateUnreadCount() {
        // Defaults to 0 when nothing is stored, and is shown as a decimal string: 3 becomes "3".
        int unread = preferencesHelper.getPublic(int.class, "unread_application_count", Integer.valueOf(0)).intValue();
        newFriendItem.setInfo("" + unread);
    }

    protected FriendSectionMap buildSectionMap(List<ChatFriend> friendList, List<ChatFriend> visitorList) {
        // The visitor list may be null; showFriends always passes null.
        return new FriendSectionMap(friendList, visitorList).update();
    }

    private void initHeaders() {
        friendListView = (PinnedHeaderListView) findViewById(R.id.list_view);
        quickSelectionBar = (QuickSelectionBar) findViewById(R.id.quick_selection_bar);
        findViewById(R.id.notice_message).setVisibility(View.GONE);
        headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // The header is added before any adapter is set. Older Android versions reject
        // addHeaderView after setAdapter.
        friendListView.addHeaderView(headerContainer);

        newFriendItem = new HeadFriendItemView(this);
        newFriendItem.setTitle(getString(R.string.new_friend));
        newFriendItem.setTitleFontBold();
        newFriendItem.setHeadImage(R.drawable.ico_list_pengyou);
        newFriendItem.setInfoBackground(R.drawable.ic_unread_count_bg);
        newFriendItem.setBottomLineShow();
        newFriendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFriendsActivity.start(FriendListActivity.this);
            }
        });

        groupChatItem = new HeadFriendItemView(this);
        groupChatItem.setTitle(getString(R.string.discover_item_title_anonymous_group_chat));
        groupChatItem.setHeadImage(R.drawable.ico_list_qunliao);
        groupChatItem.setTitleFontBold();
        groupChatItem.setBottomLineShow();
        groupChatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatListActivity.start(FriendListActivity.this);
            }
        });

        remarkItem = new HeadFriendItemView(this);
        remarkItem.setTitle(getString(R.string.remark_friend));
        remarkItem.setTitleFontBold();
        remarkItem.setHeadImage(R.drawable.ico_list_moshengren);
        remarkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemarkedChatListActivity.start(FriendListActivity.this);
            }
        });
        // Only the last header row hides its bottom divider.
        remarkItem.setBottomLineHide();

        headerContainer.addView(newFriendItem);
        headerContainer.addView(groupChatItem);
        headerContainer.addView(remarkItem);
    }

    /**
     * A ViewStub can be inflated only once, so callers run this only while stubListView is still
     * null.
     */
    private void initSearchList() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub);
        stubListView = (ListView) viewStub.inflate();
        searchAdapter = createSearchAdapter();
        stubListView.setAdapter(searchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem item) {
        // Search opens only after the first successful load has created friendAdapter.
        if ("menuSearch".equals(item.getKey()) && friendAdapter != null) {
            if (stubListView == null) {
                initSearchList();
            }
            AppUtils.setVisibilityIfChanged(stubListView, View.VISIBLE);
            // Gives the search list the current friends every time search is opened, so it follows
            // reloads.
            searchAdapter.setFriends(friendAdapter.getFriends());
        }
    }

    private void loadFriends() {
        friendService.fetchChatFriends(this,new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // A failed response or a parse error leaves the shown list unchanged, and no
                // message is shown.
                if (response.isSuccess()) {
                    try {
                        ChatFriendsResp chatFriendsResp = AppFacade.instance().getJacksonMapper().fromJson(
                                response.getJsonData().toString(), ChatFriendsResp.class);

                        // Replaces the whole list, including remarks that updateFriendRemark
                        // copied onto the previous one.
                        friendList = chatFriendsResp.getChatFriends();
                        showFriends(friendList);
                    } catch (com.qualeto.common.json.JacksonMapper.JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sorts the list in place by ChatFriend's natural order; a null list still builds a section
     * map. The adapter is created once and afterwards only given the new map. The index bar is
     * reset on every call.
     */
    private void showFriends(List<ChatFriend> friendList) {
        if (friendList != null) {
            Collections.sort(friendList);
        }

        sectionMap = buildSectionMap(friendList, null);
        if (friendAdapter == null) {
            friendAdapter = createAdapter(sectionMap);
            friendListView.setAdapter(friendAdapter);
        } else {
            friendAdapter.setSectionMap(sectionMap);
        }

        quickSelectionBar.setIndexer(sectionMap.getHeadersIndexer());
        friendAdapter.notifyDataSetChanged();
    }

    public void onEvent(FriendChangeEvent event) {
        loadFriends();
    }

    protected int getLayoutId() {
        return R.layout.activity_anonymous_letter_receivers;
    }

    public FriendSectionAdapter createAdapter(FriendSectionMap sectionMap) {
        return new FriendSectionAdapter(this, sectionMap);
    }

    protected FriendListAdapter createSearchAdapter() {
        return new FriendListAdapter(this);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FriendListActivity.class));
    }

}
