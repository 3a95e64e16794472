/*
 * Shows a full-screen circle picker on top of an activity's decor view, so it also covers the
 * action bar, and reports the chosen feed to a FeedClickHandler. show() inflates the view once,
 * reloads the circle list through the UserSettingsHelper privilege check, animates the popup in
 * and starts watching two preference keys. A tap on a list item becomes a FeedCircleSelection,
 * which is passed to the handler; if the handler reports a change, the popup is removed after a
 * delay. show(), hide(), onClick and dismissAfter share the visible flag, selectedItem and the
 * preference listener registration, so show() must run before hide(), onClick or any reload.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.ui.FeedClickHandler;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleSelectorPopup implements View.OnClickListener {
    private final static Logger logger = LoggerFactory.getLogger(CircleSelectorPopup.class);
    /**
     * Read on every loadCircles call, so a change applies from the next reload of the list.
     */
    private boolean showAllCircles = true;

    /**
     * Shared by all instances and looked up once when the class loads, so AppFacade must be ready
     * before this class is first used.
     */
    private static PreferencesHelper preferencesHelper = AppFacade.instance().getPreferencesHelper();
    private static UserService userService = AppFacade.instance().getUserService();

    /**
     * Caches the four views of the inflated popup so they are found once; the list container must
     * be a ViewGroup in the layout or the cast fails.
     */
    public static class CircleSelectorViewHolder {
        protected View root;
        protected View closeButton;
        protected View descView;
        protected ViewGroup listContainer;

        public CircleSelectorViewHolder(View rootView) {
            this.root = rootView;
            this.closeButton = rootView.findViewById(R.id.circle_selector_close);
            this.descView = rootView.findViewById(R.id.circle_selector_desc);
            this.listContainer = (ViewGroup) rootView.findViewById(R.id.circle_list_container);
        }
    }

    private AlphaAnimation hideAnimation;
    private AlphaAnimation showAnimation;
    private Animation rotateAnimation;
    private Animation scaleAnimation;

    private int selectedFilter;

    private DisplayImageOptions imageOptions;

    private ViewGroup decorView;
    private View popupView;
    private CircleSelectorViewHolder views;

    /**
     * True from the end of show() until the hide animation starts; onClick ignores taps while it
     * is false.
     */
    private boolean visible;
    private Activity activity;

    private FeedClickHandler listener;
    /**
     * The item picked during this showing, kept so a preference change can re-apply it;
     * dismissAfter clears it.
     */
    private FeedCircleSelection selectedItem;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public CircleSelectorPopup(Activity activity) {
        this.activity = activity;
        this.imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
        // Reacts only to the two keys that can change the circle list, and only after the first
        // show has created the views; it rebuilds the list and re-sends the current pick, which
        // may dismiss the popup again.
        this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if(("organization_splits".equals(key) || "user_settings".equals(key)) && views != null) {
                    loadCircles();

                    if(selectedItem != null) {
                        updateSelection(selectedItem);
                    }
                }
            }
        };
    }

    public void setShowAllCircles(boolean show) {
        this.showAllCircles = show;
    }

    /**
     * Runs the privilege check with false as its last argument and, in the callback, replaces the
     * whole contents of listContainer with a fresh drop-down, so repeated calls never stack lists.
     * views must already be set, which show() does first.
     */
    private void loadCircles() {
        UserSettingsHelper.getInstance().checkPrivilege(activity, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                views.listContainer.removeAllViews();
                views.listContainer.addView(CircleDialogHelper.buildCircleDropDown(activity, userProfile, new DropDownItemList.ItemClickListener() {
                    @Override
                    public void onItemClick(CircleListItem item) {
                        FeedCircleSelection feedCircle;
                        // Item ids are matched against FeedType names for the two built-in
                        // entries: for example, id "FRIEND" gives a FRIEND feed with an id-less
                        // circle titled from resources. An id equal to the user's own organization
                        // gives an ORGANIZATION feed carrying that organization, and any other id
                        // is treated as a plain circle.
                        if (StringUtils.equals(item.getCircle().getId(), FeedType.FRIEND.name())) {
                            feedCircle = new FeedCircleSelection(FeedType.FRIEND,
                                    new Circle(null, activity.getString(R.string.circle_selector_desc_friends)));
                        } else if (StringUtils.equals(item.getCircle().getId(), FeedType.ORGANIZATION.name())) {
                            feedCircle = new FeedCircleSelection(FeedType.ORGANIZATION,
                                    new Circle(null, "公司/学校"));
                        } else {
                            OrganizationV2 org = userProfile.getAppOrganizationV2();
                            if (org != null
                                    && StringUtils.equals(item.getCircle().getId(), org.getId())) {
                                feedCircle = new FeedCircleSelection(FeedType.ORGANIZATION, org);
                            } else {
                                feedCircle = new FeedCircleSelection(FeedType.CIRCLE, item.getCircle());
                            }
                        }

                        // The handler is told first; then the pick is stored and handed to
                        // updateSelection, which may close the popup.
                        listener.onFeedSkipped(feedCircle);
                        CircleSelectorPopup.this.selectedItem = feedCircle;
                        updateSelection(CircleSelectorPopup.this.selectedItem);
                    }
                }, showAllCircles));
            }
        }, false);
    }

    public void setListener(FeedClickHandler listener) {
        this.listener = listener;
    }

    public void setSelectedFilter(int selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    @Override
    public void onClick(View v) {
        if (visible) {
            if (v == this.views.closeButton) {
                listener.onDialogCancelled();
                hide();
            }
        }
    }

    /**
     * The handler decides whether the pick changed the feed. Only then is the popup removed, after
     * 500 ms; a false result leaves it open.
     */
    private void updateSelection(FeedCircleSelection selection) {
        boolean updated = this.listener.handleFeedClick(this.views.root, selection);
        if(updated) {
            dismissAfter(500L);
        }
    }

    public boolean isShowing() {
        // False before the first show() because views is still null.
        return this.views != null && this.views.root.isShown();
    }

    public void show() {
        // Registered on every show and unregistered only in dismissAfter, which runs after a pick
        // that changed the feed or when the hide animation ends.
        preferencesHelper.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Inflated only on the first show, with decorView as the parent but not attached, so the
        // layout params come out as FrameLayout params for the cast below.
        if (this.popupView == null) {
            // Use decor view as super parent to cover even the action bar
            decorView = (ViewGroup)activity.getWindow().getDecorView();
            popupView = LayoutInflater.from(activity).inflate(R.layout.circle_selector_container, decorView, false);
            views = new CircleSelectorViewHolder(popupView);
            loadCircles();
        }

        android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupView.getLayoutParams();
        // A top margin equal to the status bar height keeps the popup below the status bar while
        // it still covers the action bar.
        lp.setMargins(0, AppUtils.getStatusBarHeight(activity), 0, 0);

        // Simply add popup view to decor view
        decorView.removeView(popupView);
        // Removing first lets a repeated show() add the view again, since a view that already has
        // a parent cannot be added; removing a view that is not a child does nothing.
        decorView.addView(popupView, lp);

        ImageLoader.getInstance().displayImage("drawable://" + selectedFilter, (ImageView) views.descView, imageOptions);

        AppUtils.setVisibilityIfChanged(this.views.root, View.VISIBLE);

        // Each animation is built once and reused; this fade runs from 0.1 to full opacity over
        // 200 ms.
        if (this.showAnimation == null) {
            this.showAnimation = new AlphaAnimation(0.1F, 1.0F);
            this.showAnimation.setDuration(200L);
        }
        this.views.root.startAnimation(this.showAnimation);

        if (this.rotateAnimation == null) {
            // Turns the close button 45 degrees about its centre (mode 1 is relative to itself)
            // and, through setFillAfter, leaves it turned.
            this.rotateAnimation = new RotateAnimation(0.0F, 45.0F, 1, 0.5F, 1, 0.5F);
            this.rotateAnimation.setDuration(300L);
            this.rotateAnimation.setFillAfter(true);
        }
        this.views.closeButton.startAnimation(this.rotateAnimation);

        if (this.scaleAnimation == null) {
            this.scaleAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.post_secret_scale_set);
        }
        // One scale animation instance drives both views, so they move together.
        this.views.descView.startAnimation(scaleAnimation);
        this.views.listContainer.startAnimation(scaleAnimation);

        // The list is reloaded on every show so it reflects the current profile and privileges.
        loadCircles();

        // The click listener is attached only now and visible is set last, so taps before this
        // point do nothing.
        this.views.closeButton.setOnClickListener(this);
        this.visible = true;
    }

    public void hide() {
        // A 300 ms fade-out, built once. visible drops to false as it starts, so the close button
        // cannot fire twice, and its end removes the popup with no extra delay.
        if (this.hideAnimation == null) {
            this.hideAnimation = new AlphaAnimation(1.0F, 0.0F);
            this.hideAnimation.setDuration(300L);
            this.hideAnimation.setInterpolator(new AccelerateInterpolator());
            this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    visible = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissAfter(0L);
                }
            });
        }
        this.views.root.startAnimation(this.hideAnimation);
    }

    /**
     * Removes the popup from the decor view after the given delay.
     */
    private void dismissAfter(long delay) {
        // Clears the pick and stops preference updates at once, even though the view itself is
        // removed only after the delay.
        this.selectedItem = null;
        preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            public void run() {
                CircleSelectorPopup.this.decorView.removeView(CircleSelectorPopup.this.popupView);
            }
        }, delay);
    }
}
