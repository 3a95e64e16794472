/*
 * Base activity that connects each screen to app-wide services and turns its lifecycle callbacks
 * into events on a per-activity EventBus, so fragments and helpers can react without overriding
 * the activity. onCreate pulls services from the AppFacade singleton, registers the activity with
 * the ActivityService (onDestroy removes it again) and may attach swipe-back; each later callback
 * posts a matching event. The static isForeground flag and MainApplication's active flag work
 * together across onPause, onStop and onResume to detect a return from the background and show the
 * password lock. Each setContentView rebuilds the custom action bar controller, which the title,
 * menu and search helpers depend on.
 */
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

public class BaseMimiActivity extends FragmentActivity
  implements ActionBarController.MenuItemListener
{
  /**
   * Popup currently shown by any activity; onBackPressed hides it and clears this shared reference
   * instead of leaving the screen.
   */
  public static CircleSelectorPopup activePopup;
  /**
   * Shared by all instances: true between an activity's onResume and onPause, and read in onStop
   * to tell a move to the background from a switch between this app's screens.
   */
  private static boolean isForeground = false;
  /**
   * Created by setupActionBar on each setContentView and left unset when there is no action bar,
   * which is why every helper that uses it checks for null first.
   */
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
  /**
   * Copy of the configuration seen last, passed as the old value in ConfigurationChange events.
   */
  private Configuration lastConfiguration;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Creates the bus before anything below posts to it, since the lifecycle callbacks post
    // without a null check.
    getEventBus();
    this.appFacade = AppFacade.instance();
    this.contextHelper = new ToastHelper(this);
    this.displayMetrics = getResources().getDisplayMetrics();
    this.lastConfiguration = new Configuration(getResources().getConfiguration());
    this.inputMethodManager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
    this.activityService = AppFacade.instance().getActivityService();
    this.userService = AppFacade.instance().getUserService();
    this.preferencesHelper = AppFacade.instance().getPreferencesHelper();
    // Registration lets finish ask isLastAlive; onDestroy removes the entry again.
    this.activityService.add(this);

    AppFacade.instance().getAppStateService().check();

    // Posted even when savedInstanceState is null, so subscribers see a fresh start as
    // SavedState(null).
    this.eventBus.post(new SavedState(savedInstanceState));

    if (MainApplication.isDevMode()) {
      SearchHistory.getInstance().addHistory(getClass().getSimpleName());
    }

    // A launch from a push notification carries a ClickedReport under trackId, which is reported
    // on each creation; a missing key or a null value is skipped.
    Bundle extras = getIntent().getExtras();
    if ((extras != null) && (extras.containsKey("trackId"))) {
      ClickedReport clickedReport = (ClickedReport)extras.getSerializable("trackId");
      if (clickedReport != null) {
        AppFacade.instance().getPushReportService().reportClicked(clickedReport);
      }
    }

    SlideBackManager slideBackManager = MainApplication.getSlideBack();

    // Swipe-back is attached only when the application provides a manager and the subclass does
    // not opt out, so slideBackLayout may stay null.
    if ((slideBackManager != null) && 
      (!isSlideBackDisabled())){
      this.slideBackLayout = SlideBack.attach(this, slideBackManager, createSlideBackConfig(),  createSlideBackListener());
    }

  }

  /**
   * Subclasses may return a listener to observe swipes; the default null is passed straight to
   * SlideBack.attach.
   */
  protected SlideListener createSlideBackListener() { return null; }

  protected SlideConfig createSlideBackConfig()
  {
    // Edge size 0.2 and sensitivity 0.5, with screen rotation off; edge-only tracking and the lock
    // come from the two overridable checks below.
    return new SlideConfig.Builder().rotateScreen(false).edgeOnly(isEdgeTrackingEnabled()).locked(isSlideBackDisabled()).edgeSize(0.2F).sensitivity(0.5F).build();
  }

  protected boolean isSlideBackDisabled() {
    return false;
  }

  protected boolean isEdgeTrackingEnabled() {
    return true;
  }

  /**
   * In dev mode only, drops the class name that onCreate added to SearchHistory once the instance
   * is garbage collected.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    if (MainApplication.isDevMode())
      SearchHistory.getInstance().removeHistory(getClass().getSimpleName());
  }

  /**
   * Returns the same bus on every call and creates it on first use, whether that use comes from
   * onCreate or earlier.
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

  /**
   * Runs on the action bar's navigation click; subclasses override it to change what that click
   * does, and by default it just finishes.
   */
  protected void finishOnBack() {
    finish();
  }

  /**
   * When the user switches screens, the next activity's onResume runs before this onStop, so
   * isForeground is true and the active flag stays unset; only leaving the app sets it, and the
   * next onResume consumes it.
   */
  protected void onStop()
  {
    // The try/finally makes sure super.onStop still runs if a StopEvent subscriber throws.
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
    // Set before the check below, so the previous activity's later onStop sees the app as still in
    // front.
    isForeground = true;

    // The flag set by onStop marks a return from the background; clearing it here means the lock
    // is requested at most once per return.
    if (MainApplication.isActive()) {
      MainApplication.setActive(false);
      // Ask for the lock password when coming back from the background
      if ((this.userService.isAuthenticated()) && (MainApplication.isFeatureEnabled()) && (org.apache.commons.lang.StringUtils.isNotBlank(this.preferencesHelper.getPublic(String.class, "lock_password", null))))
      {
        PasswordLockActivity.start(this, PasswordLockActivity.PasswordOperationType.VALID);
      }

    }

    // The mask clears the home-as-up and show-home options while setting nothing, leaving the
    // other display options as they are.
    if (getActionBar() != null)
      getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
    super.onResume();
    MobclickAgent.onResume(this);
    // Any app notification is cleared whenever a screen of the app resumes.
    NotificationHelper.cancelAllNotification();
    this.eventBus.post(new ActivityResumeEvent());
  }

  protected void onPause()
  {
    super.onPause();
    isForeground = false;
    MobclickAgent.onPause(this);
    this.eventBus.post(new ActivityPauseEvent());
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    this.eventBus.post(new NewIntentEvent());
  }

  /**
   * Tells swipe-back the activity is closing; if this is the last registered activity and the
   * feature flag is off, the navigation screen opens on the feed tab, so closing the last screen
   * lands on the feed.
   */
  public void finish()
  {
    SlideBackManager slideBackManager = MainApplication.getSlideBack();
    if (slideBackManager != null) {
      slideBackManager.onActivityFinish(this);
    }
    if ((this.activityService.isLastAlive()) && (!MainApplication.isFeatureEnabled()))
    {
      returnToFeed();
    }

    super.finish();
  }

  /**
   * Same as finish without the return-to-feed step, so closing the last screen here leaves no
   * screen of the app open.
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
    // Removed before the event is posted, so subscribers and later isLastAlive checks no longer
    // count this activity; the try/finally keeps super.onDestroy running if a subscriber throws.
    this.activityService.remove(this);
    try {
      this.eventBus.post(new ActivityDestroyEvent());
    } finally {
      super.onDestroy();
    }
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    // The previous configuration is posted together with the incoming configuration.
    Configuration previousConfiguration = this.lastConfiguration;
    super.onConfigurationChanged(newConfig);
    // A copy is kept, so later changes to the passed object cannot alter the value posted as the
    // previous configuration next time.
    this.lastConfiguration = new Configuration(newConfig);
    this.eventBus.post(new ConfigurationChange(previousConfiguration, newConfig));
  }

  public void onContentChanged()
  {
    super.onContentChanged();
    this.eventBus.post(new ContentChangedEvent());
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    this.eventBus.post(new ActivityResult(requestCode, resultCode, data));
  }

  /**
   * Every overload calls setupActionBar after the content is set, replacing any earlier controller
   * along with its menu items.
   */
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    setupActionBar();
  }

  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    setupActionBar();
  }

  public void setContentView(View view)
  {
    super.setContentView(view);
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
   * Does not call super: the title goes only to the custom action bar view, and a null title or a
   * missing controller leaves it unchanged.
   */
  public void setTitle(CharSequence title)
  {
    if ((this.actionBarHelper != null) && (title != null))
      this.actionBarHelper.setTitle(title.toString());
  }

  public void setTitle(int titleId)
  {
    setTitle(getString(titleId));
  }

  protected void setActionBarSubtitle(String subtitle)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.setSubtitle(subtitle);
  }

  protected void addActionBarItem(MimiMenuItem menuItem)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.addMenuItem(menuItem);
  }

  /**
   * Adds an action item under key with the given icon and with its title resolved from the
   * titleRes string resource.
   */
  protected void setActionBarMenuTitle(String key, int iconRes, int titleRes)
  {
    addActionBarAction(key, iconRes, getString(titleRes));
  }

  protected void addActionBarAction(String key, int iconRes, CharSequence title)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.addMenuItem(key, iconRes, title);
  }

  protected void addSearchAction(String hint, MimiSearchView.SearchListener searchListener)
  {
    if (this.actionBarHelper != null)
      this.actionBarHelper.addSearchAction(hint, searchListener);
  }

  /**
   * The controller forwards clicks on its own items to onMenuItemClick only when it shows menu
   * items; the platform menu itself comes from super and from subclasses.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    if ((this.actionBarHelper != null) && (this.actionBarHelper.showMenuItems())) {
      this.actionBarHelper.setMenuItemListener(this);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Clears the controller's items first, so a rebuild through onCreateOptionsMenu does not add
   * them twice; the support variant below does the same.
   */
  public void invalidateOptionsMenu()
  {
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
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

  @Deprecated
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    return super.onMenuItemSelected(featureId, item);
  }

  /**
   * Does nothing by default; subclasses override it to react to clicks on the controller's items.
   */
  @Override
  public void onMenuItemClick(MimiMenuItem item)
  {
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // While searching, back only leaves search mode and the event is consumed.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.actionBarHelper != null) && (this.actionBarHelper.isSearchMode())) {
      this.actionBarHelper.exitSearchMode();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Inflates the custom action bar layout and builds a fresh controller around it, with the
   * activity title set, search hidden and the navigation click bound; without an action bar the
   * controller keeps its previous value.
   */
  private void setupActionBar()
  {
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setCustomView(R.layout.action_bar_view);

      this.actionBarHelper = new ActionBarController(actionBar.getCustomView(), this, this.inputMethodManager);
      this.actionBarHelper.setTitle(getTitle().toString());
      this.actionBarHelper.hideSearch();
      bindBackListener();
      // Display options become DISPLAY_SHOW_CUSTOM | DISPLAY_USE_LOGO, so the custom view shows in
      // place of the default title.
      if (AppUtils.hasFlag(ActionBar.DISPLAY_USE_LOGO, actionBar.getDisplayOptions()))
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
    }
  }

  /**
   * Needs a non-null controller; setupActionBar calls it right after creating one, so overrides
   * also run at that point.
   */
  protected void bindBackListener()
  {
    this.actionBarHelper.setNavClickListener(new ActionBarController.NavClickListener()
    {
      public void onNavClick() {
        BaseMimiActivity.this.finishOnBack();
      }
    });
  }

  /**
   * Uses a fresh EventBus, so events from the dialog builder do not reach this activity's
   * subscribers; touching outside does not close the dialog, and the i_know button dismisses it.
   */
  protected void showMessageDialog(String message)
  {
    TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());

    builder.setMessage(message);
    builder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(false);
    if (!alertDialog.isShowing())
      alertDialog.show();
  }
}
