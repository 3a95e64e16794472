/*
 * Drives an action bar's views: title, subtitle, nav icon, optional tabs, a search field and a row
 * of menu item views. Menu items are first collected with addMenuItem, then showMenuItems turns
 * them into views and records each view under its key in viewsById, which updateItem needs before
 * it can refresh anything. Clicks on enabled item views come back to onClick through the item
 * stored as the view's tag by bindItem. There, "menuMore" opens the overflow popup when one is
 * present, "menuSearch" enters search mode, and every click is then forwarded to the listener. The
 * searchMode flag is shared by the search methods and the nav icon, whose click leaves search mode
 * after notifying its listener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.ActionBarViews;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MoreMenuPopup;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionBarController implements View.OnClickListener {

    public interface MenuItemListener {
        void onMenuItemClick(MimiMenuItem item);
    }

    public interface NavClickListener {
        void onNavClick();
    }

    private ActionBarViews      views;
    private List<MimiMenuItem>  menuItems;
    private MenuItemListener    menuItemListener;
    private boolean             searchMode;
    private Context             context;
    private MoreMenuPopup       menuController;
    private InputMethodManager  inputMethodManager;
    /**
     * Maps each item key to the view built for it by the last showMenuItems call. It stays empty
     * until then and is cleared at the start of each showMenuItems call that has items.
     */
    private Map<String, View>   viewsById;


    public ActionBarController(View rootView, Context context, InputMethodManager imm) {
        views = new ActionBarViews(rootView);
        this.context = context;
        this.inputMethodManager = imm;
        this.viewsById = new HashMap<>();
    }

    public void setHomeIcon(int resourceId) {
        views.getBackView().setImageResource(resourceId);
    }

    public void setTitle(String title) {
        views.getTitleView().setText(title);
    }

    /**
     * A blank subtitle (null, empty or whitespace only, as commons-lang isBlank judges it) is set
     * as text but the view is GONE, so it takes no space in the layout.
     */
    public void setSubtitle(String subtitle) {
        views.getSubtitle().setText(subtitle);
        AppUtils.setVisibilityIfChanged(views.getSubtitle(), org.apache.commons.lang.StringUtils.isBlank(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void hideNavIcon() {
        // INVISIBLE keeps the icon's space, so the title does not shift when the icon is hidden.
        AppUtils.setVisibilityIfChanged(views.getBackView(), View.INVISIBLE);
    }


    /**
     * Tabs take the title's place: the title is removed from the layout and the tab strip is
     * shown. The tabs are set before the pager is attached.
     */
    public void setupTabs(ArrayList<BaseTab> baseTab, ViewPager pager) {
        AppUtils.setVisibilityIfChanged(views.getTitleView(), View.GONE);
        AppUtils.setVisibilityIfChanged(views.getTabLayout(), View.VISIBLE);

        views.getSmartTabLayout().setTabs(baseTab);
        views.getSmartTabLayout().setViewPager(pager);
    }

    public void setNavClickListener(final NavClickListener listener) {
        // The icon is visible only when a listener is given.
        AppUtils.setVisibilityIfChanged(views.getBackView(), listener == null ? View.INVISIBLE : View.VISIBLE);
        views.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNavClick();
                }

                // Runs after the listener, so while searching the back icon also closes the search
                // field and hides the keyboard.
                if (searchMode) {
                    exitSearchMode();
                }
            }
        });
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void showSearch() {
        // Toggles the avatar view, not the search field; expandSearch calls it to show that view
        // next to the expanded search.
        views.getAvatarView().setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
        views.getAvatarView().setVisibility(View.INVISIBLE);
    }

    /**
     * Only swaps visibility, showing the search view and removing the title block; the keyboard is
     * not opened here.
     */
    public void enterSearchMode() {
        searchMode = true;
        AppUtils.setVisibilityIfChanged(views.getSearchView(), View.VISIBLE);
        AppUtils.setVisibilityIfChanged(views.getTitleBlock(), View.GONE);
    }

    public void expandSearch() {
        searchMode = true;
        // Unlike enterSearchMode, this also pads the search view, in dp converted to px: 40 left,
        // 8 top, 5 right and 8 bottom.
        views.getSearchView().setPadding(AppUtils.dipToPx(40.0F), AppUtils.dipToPx(8.0F), AppUtils.dipToPx(5.0F), AppUtils.dipToPx(8.0F));
        AppUtils.setVisibilityIfChanged(views.getSearchView(), View.VISIBLE);
        AppUtils.setVisibilityIfChanged(views.getTitleBlock(), View.GONE);
        showSearch();
    }

    public void exitSearchMode() {
        searchMode = false;
        AppUtils.setVisibilityIfChanged(views.getSearchView(), View.GONE);
        AppUtils.setVisibilityIfChanged(views.getTitleBlock(), View.VISIBLE);
        // The keyboard is hidden through the search view's window token after the view is set
        // GONE.
        AppUtils.hideSoftInput(inputMethodManager, views.getSearchView().getWindowToken());
    }

    public void setMenuItemListener(MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
        // The same listener is handed to the overflow popup, so its entries reach the same
        // callback as the bar's item views.
        if (menuController != null) {
            menuController.setItemClickListener(menuItemListener);
        }
    }


    @Override
    public void onClick(View v) {
        // The tag is the MimiMenuItem set by bindItem; only enabled items carry this click
        // listener.
        MimiMenuItem baseItem = (MimiMenuItem) v.getTag();

        // The checks are separate, not else-if, and the listener is called last for every click,
        // including the "menuMore" and "menuSearch" ones, after their built-in handling.
        if (menuController != null && "menuMore".equals(baseItem.getKey())) {
            menuController.showBelow(v);
        }

        if ("menuSearch".equals(baseItem.getKey())) {
            enterSearchMode();
        }

        if (menuItemListener != null) {
            menuItemListener.onMenuItemClick(baseItem);
        }
    }

    /**
     * Appends one view per collected item to the actions container in list order and returns true
     * when there is at least one item. Views already in the container are not removed here;
     * clearMenuItems does that.
     */
    public boolean showMenuItems() {
        if (!AppUtils.isNullOrEmpty(menuItems)) {
            viewsById.clear();
            for (MimiMenuItem item : menuItems) {
                View view = createItemView(item);
                bindItem(view, item);
                viewsById.put(item.getKey(), view);
                views.getActions().addView(view);
            }
        }

        if (menuController != null) {
            menuController.notifyItemsChanged();
        }

        return !AppUtils.isNullOrEmpty(menuItems);
    }

    public void clearMenuItems() {
        // Empties the item list and removes every view from the actions container, then clears the
        // popup's items if a popup is present.
        if (!AppUtils.isNullOrEmpty(menuItems)) {
            menuItems.clear();
            views.getActions().removeAllViews();
        }

        if (menuController != null) {
            menuController.clearItems();
        }
    }

    public void addMenuItem(String key, int iconRes, CharSequence label) {
        addMenuItem(new MimiMenuItem(key, iconRes, label));
    }

    /**
     * The list is created on first use. An item that equals one already present, by
     * MimiMenuItem.equals, is skipped, so the first one added is kept.
     */
    public void addMenuItem(MimiMenuItem item) {
        if (this.menuItems == null) {
            this.menuItems = new ArrayList<>();
        }

        if (!this.menuItems.contains(item)) {
            this.menuItems.add(item);
        }
    }

    /**
     * Has no effect before showMenuItems has run or when no view exists for the item's key.
     * Otherwise it swaps the list entry with the same key, updates the icon or label to suit the
     * view's type, and rebinds the click and enabled state.
     */
    public void updateItem(MimiMenuItem item) {
        if (!viewsById.isEmpty()) {
            View view = viewsById.get(item.getKey());
            if (view != null) {
                replaceMenuItem(item);
                // The view types come from createItemView: a plain TextView for text items and a
                // LinearLayout holding an image and a title for icon items.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(item.getIconRes());
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(item.getLabel());
                } else if (view instanceof LinearLayout) {
                    ((ImageView) view.findViewById(R.id.image)).setBackgroundResource(item.getIconRes());
                    ((TextView) view.findViewById(R.id.title)).setText(item.getLabel());
                }
                bindItem(view, item);
            }
        }
    }

    /**
     * Sets the search view's listener and hint, and adds the "menuSearch" item whose click enters
     * search mode.
     */
    public void addSearchAction(String hint, MimiSearchView.SearchListener listener) {
        views.getSearchView().setListener(listener);
        views.getSearchView().setHint(hint);
        // The hint also serves as the search item's label.
        addMenuItem("menuSearch", R.drawable.ico_nav_sousuo, hint);
    }
    
    private View createItemView(MimiMenuItem item) {
        // An iconRes of 0 means a text item. Any other value is used as the icon's drawable
        // resource id.
        if (item.getIconRes() == 0) {
            // Inflated against the actions container with attachToRoot false, so the container's
            // layout params apply while showMenuItems adds the view itself.
            TextView titleView = (TextView) LayoutInflater.from(context).inflate(R.layout.action_bar_menu_text_item, views.getActions(), false);
            titleView.setText(item.getLabel());
            return titleView;
        }

        LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.action_bar_menu_image_item, views.getActions(), false);
        ((ImageView) itemView.findViewById(R.id.image)).setBackgroundResource(item.getIconRes());
        ((TextView) itemView.findViewById(R.id.title)).setText(item.getLabel());
        return itemView;
    }

    /**
     * Replaces only the first entry whose key matches, compared with the null-safe
     * StringUtils.equals. Nothing changes when the list is empty or no key matches.
     */
    private void replaceMenuItem(MimiMenuItem item) {
        if (AppUtils.isNullOrEmpty(menuItems)) {
            return;
        }

        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            MimiMenuItem existing = menuItems.get(i);
            if (StringUtils.equals(existing.getKey(), item.getKey())) {
                menuItems.set(i, item);
                break;
            }
        }
    }

    private void bindItem(View view, MimiMenuItem item) {
        // A disabled item loses its listener and its tag, so its clicks never reach onClick;
        // setEnabled also gives the view its disabled look.
        if (item.isEnabled()) {
            view.setOnClickListener(this);
            view.setTag(item);
        } else {
            view.setOnClickListener(null);
            view.setTag(null);
        }

        view.setEnabled(item.isEnabled());
    }

    public ActionBarViews getActionBarView() {
        return views;
    }
}
