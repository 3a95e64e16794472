package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.debug.DebugUtils;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.service.ActivityService;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.push.ClickedReport;
import com.belvinia.mifengapp.mifeng.services2.SearchHistory;
import com.belvinia.mifengapp.mifeng.ui.ActivityResult;
import com.belvinia.mifengapp.mifeng.ui.ConfigurationChange;
import com.belvinia.mifengapp.mifeng.ui.ContentChangedEvent;
import com.belvinia.mifengapp.mifeng.ui.ActivityDestroyEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.NewIntentEvent;
import com.belvinia.mifengapp.mifeng.ui.ActivityPauseEvent;
import com.belvinia.mifengapp.mifeng.ui.RestartEvent;
import com.belvinia.mifengapp.mifeng.ui.ActivityResumeEvent;
import com.belvinia.mifengapp.mifeng.ui.SavedState;
import com.belvinia.mifengapp.mifeng.ui.StartEvent;
import com.belvinia.mifengapp.mifeng.ui.StopEvent;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PasswordLockActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ActionBarController;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleSelectorPopup;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.slideback.SlideBack;
import com.slideback.SlideBackManager;
import com.slideback.SlideConfig;
import com.slideback.listener.SlideListener;
import com.slideback.widget.SlideBackLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for app screens. It posts each lifecycle step to a per-activity EventBus, registers itself
 * with ActivityService, and installs the custom action bar whenever content is set.
 */
public class BaseMimiActivity extends FragmentActivity
  implements ActionBarController.MenuItemListener
{
  /**
   * Shared by all activities. The back key closes an open popup first and then drops the
   * reference.
   */
  public static CircleSelectorPopup activePopup;
  /**
   * Static, so it spans activities: true from any onResume until the next onPause.
   */
  private static boolean isForeground = false;
  private ActionBarController actionBarHelper;
  public AppFacade appFacade;
  protected SlideBackLayout slideBackLayout;
  protected UserService userService;
  protected PreferencesHelper preferencesHelper;
  protected ActivityService activityService;
  protected DisplayMetrics displayMetrics;
  protected EventBus eventBus;
  protected InputMethodManager inputMethodManager;
  public ToastHelper contextHelper;
  private Configuration lastConfiguration;

  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    // Must run first, because every later post, including SavedState below, expects eventBus to be
    // set.
    getEventBus();
    this.appFacade = AppFacade.instance();
    this.contextHelper = new ToastHelper(this);
    this.displayMetrics = getResources().getDisplayMetrics();
    this.lastConfiguration = new Configuration(getResources().getConfiguration());
    this.inputMethodManager = ((InputMethodManager)getSystemService("input_method"));
    this.activityService = AppFacade.instance().getActivityService();
    this.userService = AppFacade.instance().getUserService();
    this.preferencesHelper = AppFacade.instance().getPreferencesHelper();
    // Paired with remove in onDestroy. finish() asks this service whether this is the last
    // activity alive.
    this.activityService.add(this);

    AppFacade.instance().getAppStateService().check();

    // Posted even when paramBundle is null, so subscribers see a fresh start as SavedState(null).
    this.eventBus.post(new SavedState(paramBundle));

    if (MainApplication.isDevMode()) {
      SearchHistory.getInstance().addHistory(getClass().getSimpleName());
    }

    Bundle localBundle = getIntent().getExtras();
    if ((localBundle != null) && (localBundle.containsKey("trackId"))) {
      ClickedReport localClickedReport = (ClickedReport)localBundle.getSerializable("trackId");
      if (localClickedReport != null) {
        AppFacade.instance().getPushReportService().reportClicked(localClickedReport);
      }
    }

    SlideBackManager slideBackManager = MainApplication.getSlideBack();

    // slideBackLayout stays null when no manager is configured or a subclass disables slide-back.
    if ((slideBackManager != null) && 
      (!isSlideBackDisabled())){
      this.slideBackLayout = SlideBack.attach(this, slideBackManager, createSlideBackConfig(),  createSlideBackListener());
    }

  }

  protected SlideListener createSlideBackListener() { return null; }

  protected SlideConfig createSlideBackConfig()
  {
    // Subclasses change edge tracking and locking through the two hooks below rather than
    // rebuilding this config.
    return new SlideConfig.Builder().rotateScreen(false).edgeOnly(isEdgeTrackingEnabled()).locked(isSlideBackDisabled()).edgeSize(0.2F).sensitivity(0.5F).build();
  }

  protected boolean isSlideBackDisabled() {
    return false;
  }

  protected boolean isEdgeTrackingEnabled() {
    return true;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    // Undoes the dev-mode history entry added in onCreate.
    if (MainApplication.isDevMode())
      SearchHistory.getInstance().removeHistory(getClass().getSimpleName());
  }

  /**
   * Lazily created, so a caller reaching this before onCreate gets the same instance that onCreate
   * then keeps.
   */
  public EventBus getEventBus()
  {
    if (this.eventBus == null) this.eventBus = new EventBus();
    return this.eventBus;
  }

  protected void onRestart() {
    super.onRestart();
    this.eventBus.post(new RestartEvent());
  }

  public void onStart()
  {
    super.onStart();
    EasyTracker.getInstance(this).activityStart(this);
    this.eventBus.post(new StartEvent());
  }

  public void onBackPressed()
  {
    if ((activePopup != null) && (activePopup.isShowing())) {
      activePopup.hide();
      activePopup = null;
    }  else {
      super.onBackPressed();
    }
  }

  protected void finishOnBack() {
    finish();
  }

  protected void onStop()
  {
    // super.onStop runs in finally so a throwing subscriber cannot skip the framework call.
    try
    {
      this.eventBus.post(new StopEvent());
    } finally {
      super.onStop();
    }
    // No activity of the app resumed in between: the app went to the background
    if ((!isForeground) && (!MainApplication.isActive()))
      MainApplication.setActive(true);
    EasyTracker.getInstance(this).activityStop(this);
  }

  protected void onResume()
  {
    DebugUtils.log(getClass().toString(), super.getClass().toString());
    // Cleared again in onPause. onStop reads it to tell a hand-off between activities from the app
    // leaving the foreground.
    isForeground = true;

    if (MainApplication.isActive()) {
      MainApplication.setActive(false);
      // Ask for the lock password when coming back from the background
      if ((this.userService.isAuthenticated()) && (MainApplication.isFeatureEnabled()) && (org.apache.commons.lang.StringUtils.isNotBlank(this.preferencesHelper.getPublic(String.class, "lock_password", null))))
      {
        PasswordLockActivity.start(this, PasswordLockActivity.PasswordOperationType.VALID);
      }

    }

    if (getActionBar() != null)
      getActionBar().setDisplayOptions(0, 6);
    super.onResume();
    MobclickAgent.onResume(this);
    NotificationHelper.cancelAllNotification();
    this.eventBus.post(new ActivityResumeEvent());
  }

  protected void onPause()
  {
    super.onPause();
    // The next activity's onResume sets this back to true before this activity's onStop runs, so
    // onStop only sees false when nothing else resumed.
    isForeground = false;
    MobclickAgent.onPause(this);
    this.eventBus.post(new ActivityPauseEvent());
  }

  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    this.eventBus.post(new NewIntentEvent());
  }

  public void finish()
  {
    SlideBackManager slideBackManager = MainApplication.getSlideBack();
    if (slideBackManager != null) {
      slideBackManager.onActivityFinish(this);
    }
    // Leaving the last alive activity opens the feed tab instead of exiting, unless
    // MainApplication.isFeatureEnabled() holds.
    if ((this.activityService.isLastAlive()) && (!MainApplication.isFeatureEnabled()))
    {
      returnToFeed();
    }

    super.finish();
  }

  /**
   * Same as finish() but never redirects to the feed.
   */
  public void finishWithoutFeed() {
    SlideBackManager slideBackManager = MainApplication.getSlideBack();
    if (slideBackManager != null) {
      slideBackManager.onActivityFinish(this);
    }
    super.finish();
  }

  protected void returnToFeed()
  {
    NavigationActivity.startWithTab(this, TabViewHolder.MainTab.FEED.name());
  }

  protected void onDestroy()
  {
    // Unregistered before DestroyEvent, so subscribers already see the service without this
    // activity.
    this.activityService.remove(this);
    try {
      this.eventBus.post(new ActivityDestroyEvent());
    } finally {
      super.onDestroy();
    }
  }

  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    // The previous configuration is posted together with the incoming configuration.
    Configuration localConfiguration = this.lastConfiguration;
    super.onConfigurationChanged(paramConfiguration);
    this.lastConfiguration = new Configuration(paramConfiguration);
    this.eventBus.post(new ConfigurationChange(localConfiguration, paramConfiguration));
  }

  public void onContentChanged()
  {
    super.onContentChanged();
    this.eventBus.post(new ContentChangedEvent());
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    this.eventBus.post(new ActivityResult(paramInt1, paramInt2, paramIntent));
  }

  /**
   * Each setContentView overload builds a new action bar controller, replacing any items added
   * before.
   */
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    setupActionBar();
  }

  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    setupActionBar();
  }

  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    setupActionBar();
  }

  public ActionBar getActionBar()
  {
    return super.getActionBar();
  }

  protected ActionBarController getActionBarHelper() {
    return this.actionBarHelper;
  }

  /**
   * The title goes only to the custom action bar; super.setTitle is never called. Null titles and
   * a missing action bar are ignored.
   */
  public void setTitle(CharSequence paramCharSequence)
  {
    if ((this.actionBarHelper != null) && (paramCharSequence != null))
      this.actionBarHelper.setTitle(paramCharSequence.toString());
  }

  public void setTitle(int paramInt)
  {
    setTitle(getString(paramInt));
  }

  protected void setActionBarSubtitle(String paramString)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.setSubtitle(paramString);
  }

  protected void addActionBarItem(MimiMenuItem paramMimiMenuItem)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.addMenuItem(paramMimiMenuItem);
  }

  protected void setActionBarMenuTitle(String paramString, int paramInt1, int paramInt2)
  {
    addActionBarAction(paramString, paramInt1, getString(paramInt2));
  }

  protected void addActionBarAction(String paramString, int paramInt, CharSequence paramCharSequence)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.addMenuItem(paramString, paramInt, paramCharSequence);
  }

  protected void addSearchAction(String paramString, MimiSearchView.SearchListener paramSearchListener)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.addSearchAction(paramString, paramSearchListener);
  }

  /**
   * The click listener is hooked up only when the controller shows menu items.
   */
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    if ((this.actionBarHelper != null) && (this.actionBarHelper.showMenuItems())) {
      this.actionBarHelper.setMenuItemListener(this);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  public void invalidateOptionsMenu()
  {
    // Controller items are cleared before the framework rebuilds the menu.
    if (this.actionBarHelper != null) this.actionBarHelper.clearMenuItems();
    super.invalidateOptionsMenu();
  }

  @Override
  public void supportInvalidateOptionsMenu()
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.clearMenuItems();
    super.supportInvalidateOptionsMenu();
  }

  @Deprecated
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    return super.onOptionsItemSelected(paramMenuItem);
  }

  /**
   * Subclasses such as BaseNextActivity and BaseSaveActionActivity override this to catch their
   * own action items.
   */
  @Deprecated
  public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
    return super.onMenuItemSelected(paramInt, paramMenuItem);
  }

  @Override
  public void onMenuItemClick(MimiMenuItem paramMimiMenuItem)
  {
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is KEYCODE_BACK. While searching, back only leaves search mode and the event is
    // consumed.
    if ((paramInt == 4) && (this.actionBarHelper != null) && (this.actionBarHelper.isSearchMode())) {
      this.actionBarHelper.exitSearchMode();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  private void setupActionBar()
  {
    ActionBar localActionBar = getActionBar();
    if (localActionBar != null) {
      // Without an action bar no controller is created, and every helper method below does
      // nothing.
      localActionBar.setCustomView(R.layout.action_bar_view);

      this.actionBarHelper = new ActionBarController(localActionBar.getCustomView(), this, this.inputMethodManager);
      this.actionBarHelper.setTitle(getTitle().toString());
      this.actionBarHelper.hideSearch();
      bindBackListener();
      // Display options become 17, DISPLAY_SHOW_CUSTOM | DISPLAY_USE_LOGO, so the custom view
      // shows in place of the default title.
      if (AppUtils.hasFlag(1, localActionBar.getDisplayOptions()))
        localActionBar.setDisplayOptions(17);
    }
  }

  protected void bindBackListener()
  {
    this.actionBarHelper.setNavClickListener(new ActionBarController.NavClickListener()
    {
      public void onNavClick() {
        // Subclasses override finishOnBack to change what the action bar back arrow does.
        BaseMimiActivity.this.finishOnBack();
      }
    });
  }

  protected void showMessageDialog(String paramString)
  {
    // Uses its own EventBus, so the dialog's events do not reach this activity's subscribers.
    TextSizedAlertDialogBuilder localTextSizedAlertDialogBuilder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());

    localTextSizedAlertDialogBuilder.setMessage(paramString);
    localTextSizedAlertDialogBuilder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
        paramAnonymousDialogInterface.dismiss();
      }
    });
    AlertDialog localAlertDialog = localTextSizedAlertDialogBuilder.create();
    // Only the button or the back key closes it.
    localAlertDialog.setCanceledOnTouchOutside(false);
    if (!localAlertDialog.isShowing())
      localAlertDialog.show();
  }
}
