/*
 * Base for screens with a single Next action in the action bar, where subclasses supply its label,
 * decide whether it is enabled and handle the click. onCreateOptionsMenu inflates the menu and
 * caches the item, updateNextButton colors and enables it, and onMenuItemSelected routes its click
 * to onNextClicked.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.view.Menu;
import android.view.MenuItem;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public abstract class BaseNextActivity extends BaseMimiActivity
{
  private CharSequence disabledTitle;
  private CharSequence enabledTitle;
  private MenuItem nextMenuItem;

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.base_next_activity_actions, menu);
    this.nextMenuItem = menu.findItem(R.id.next_step);
    updateNextButton();
    return super.onCreateOptionsMenu(menu);
  }

  protected abstract String getNextLabel();

  protected abstract boolean isNextEnabled();

  protected abstract void onNextClicked();

  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    if (item.getItemId() == R.id.next_step) {
      onNextClicked();
      return true;
    }
    return super.onMenuItemSelected(featureId, item);
  }

  public void updateNextButton()
  {
    // Before the menu exists, asks for a rebuild; onCreateOptionsMenu then caches the item and
    // calls back here.
    if (this.nextMenuItem == null) {
      invalidateOptionsMenu();
      return;
    }
    boolean enabled = isNextEnabled();
    if (enabled) {
      // Each colored title is built once and cached, so getNextLabel is read at most once per
      // state and later label changes are not shown.
      if (this.enabledTitle == null) {
        this.enabledTitle = AppUtils.colorText(getNextLabel(), getResources().getColor(R.color.action_bar_action_enabled_text));
      }
      this.nextMenuItem.setTitle(this.enabledTitle);
    }
    else {
      if (this.disabledTitle == null) {
        this.disabledTitle = AppUtils.colorText(getNextLabel(), getResources().getColor(R.color.action_bar_action_disabled_text));
      }
      this.nextMenuItem.setTitle(this.disabledTitle);
    }
    this.nextMenuItem.setEnabled(enabled);
  }
}
