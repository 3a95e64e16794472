/*
 * Member management screen for one group chat, opened with the chat's id in the "chatId" extra.
 * onCreate loads the chat from chat storage, closes the screen if it is missing, records the
 * member count, and then builds two tabs backed by a ViewPager. Both back paths compare the
 * current member count with the recorded one and report RESULT_OK if it changed, or
 * RESULT_CANCELED if not. On destroy, the chat's banned-member entries are marked as read.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatTabPagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 讨论圈(群聊)成员管理界面
 */
public class GroupChatMemberManagerActivity extends BaseMimiActivity {
    private static final Logger logger = LoggerFactory.getLogger(GroupChatMemberManagerActivity.class);

    private MFSmartTabLayout tabLayout;
    private ViewPager viewPager;

    private ChatTabPagerAdapter pagerAdapter;

    private GroupChat groupChat;

    /**
     * Member count when the screen opened. For example, 12 at open and 11 after a removal gives
     * RESULT_OK on back.
     */
    private int initialMemberCount;

    private ArrayList<BaseTab> tabs = new ArrayList<BaseTab>();

    public static void start(Activity activity, String groupChatId) {
        Intent starter = new Intent(activity, GroupChatMemberManagerActivity.class);
        starter.putExtra("chatId", groupChatId);
        // Request code 46 lets the caller recognize this screen's result.
        activity.startActivityForResult(starter, 46);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_member_manager);

        String chatId = getIntent().getStringExtra("chatId");
        groupChat = (GroupChat) appFacade.getChatStorage().getChatById(chatId);
        // When the chat is missing, initViews is skipped and finish() closes the screen, so the
        // views and initialMemberCount are never set.
        if (groupChat == null) {
            logger.error("groupChat can not be null!!!");
            finish();
        } else {
            initialMemberCount = groupChat.getMemberCount();

            initViews();
        }
    }

    private void initViews() {
        tabLayout = (MFSmartTabLayout) findViewById(R.id.viewpagertab);
        // createTabTitles builds a new list on each call; this loop adds one tab per title, so two
        // tabs in title order.
        for (int i = 0; i < createTabTitles().size(); i++) {
            String title = createTabTitles().get(i);
            MainTabItem item = new MainTabItem(this, title, false, MainTabItem.MODE_NORMAL);
            tabs.add(item);
        }
        tabLayout.setTabs(tabs);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager adapter receives the pager's view id, and the tab layout is then bound to the
        // pager that now has its adapter.
        pagerAdapter = new ChatTabPagerAdapter(this, getSupportFragmentManager(), viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private ArrayList<String> createTabTitles() {
        ArrayList<String> tabTitles = new ArrayList<String>();
        tabTitles.add(getResources().getString(R.string.group_chat_member_tab1));
        tabTitles.add(getResources().getString(R.string.group_chat_member_tab2));
        return tabTitles;
    }

    /**
     * 按actionbar上返回按钮时，通知上个界面是否执行过删除操作
     */
    @Override
    protected void finishOnBack() {
        // Shares the same count check as onBackPressed, so the toolbar back button and the device
        // back key report the same result.
        setResult(initialMemberCount != groupChat.getMemberCount() ? RESULT_OK : RESULT_CANCELED);
        super.finishOnBack();
    }

    /**
     * 按手机返回键时，通知上个界面是否执行过删除操作
     */
    @Override
    public void onBackPressed() {
        setResult(initialMemberCount != groupChat.getMemberCount() ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //退出界面时，清除掉未读标记
        if (groupChat != null) {
            appFacade.getChatBannedMemberStorage().setChatBannedMemberRead(groupChat.getChatId());
        }
    }

    /**
     * Returns the chat loaded in onCreate; it is null only on the path where the screen finished
     * because the chat was missing.
     */
    public GroupChat getGroupChat() {
        return groupChat;
    }
}
