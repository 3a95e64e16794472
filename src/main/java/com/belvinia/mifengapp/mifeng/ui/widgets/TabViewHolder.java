/*
 * Holds the views of one main bottom navigation tab. MainTab lists each tab with its title, its
 * icons and the fragment class that tab shows. bind must run before setUnreadCount, because bind
 * looks up the red dot and unread count views that setUnreadCount changes.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.ui.groupchat.ChatsFragment;
import com.belvinia.mifengapp.mifeng.ui.discover.MineFragment;
import com.belvinia.mifengapp.mifeng.ui.feed.HomeFeedFragment;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class TabViewHolder {

    public enum MainTab {
        FEED(R.string.main_navi_home, R.drawable.ic_main_navi_tab_feed, R.drawable.ic_main_navi_tab_feed, HomeFeedFragment.class),
        CHAT(R.string.main_navi_chat, R.drawable.ic_main_navi_tab_chat, R.drawable.ic_main_navi_tab_chat, ChatsFragment.class),
        MINE(R.string.main_navi_mine, R.drawable.ic_main_navi_tab_mine, R.drawable.ic_main_navi_tab_mine, MineFragment.class);

        private int titleRes;
        private int iconRes;
        int selectedIconRes;
        private Class<?> fragmentClass;

        MainTab(int titleRes, int iconRes, int selectedIconRes, Class<?> fragmentClass) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.fragmentClass = fragmentClass;
            this.selectedIconRes = selectedIconRes;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }
    }

    private View rootView;
    private MainTab  tab;
    private ImageView redDot;
    private TextView unreadCount;

    public TabViewHolder(MainTab tab) {
        this.tab = tab;
    }

    public View getRootView() {
        return rootView;
    }

    public MainTab getTab() {
        return tab;
    }

    /**
     * A positive count shows the number and hides the dot. Above 99 with limitMaxCount set, the
     * text is "99+", so 150 shows "99+" with the limit and "150" without it. A count of zero or
     * less hides the number and shows the dot only when isShowRedDot is true.
     */
    public void setUnreadCount(int unreadCount, boolean isShowRedDot, boolean limitMaxCount) {
        if (unreadCount > 0) {
            AppUtils.setVisibilityIfChanged(this.unreadCount, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(this.redDot, View.INVISIBLE);
            if (unreadCount > 99 && limitMaxCount) {
                this.unreadCount.setText("99+");
            } else {
                this.unreadCount.setText(String.valueOf(unreadCount));
            }
        } else {
            AppUtils.setVisibilityIfChanged(this.unreadCount, View.INVISIBLE);
            AppUtils.setVisibilityIfChanged(this.redDot, isShowRedDot ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void bind(View rootView, boolean current) {
        this.rootView = rootView;

        ImageView image = (ImageView) rootView.findViewById(R.id.back_image);
        // Loads the tab's normal icon into the image view.
        image.setImageDrawable(rootView.getContext().getResources().getDrawable(this.tab.iconRes));

        TextView name = (TextView) rootView.findViewById(R.id.tab_name);
        name.setText(rootView.getContext().getText(this.tab.titleRes));
        // A color state list, so the label's color follows the view's state, for example when the
        // tab is selected.
        name.setTextColor(ContextCompat.getColorStateList(MainApplication.getInstance(), R.color.bottom_color_selecte));

        this.redDot = (ImageView) rootView.findViewById(R.id.red_dot);
        this.unreadCount = (TextView) rootView.findViewById(R.id.unread_count);
    }
}
