/*
 * Base for screens with an optional Save action. setSaveVisible decides whether
 * onCreateOptionsMenu inflates it, setSaveEnabled stores the state and then colors and enables the
 * item, and a click on it calls the subclass's onSaveClicked. The enabled flag lives in a field,
 * so it survives menu rebuilds and is applied again when the item is created.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.belvinia.mifengapp.mifeng.R;

public abstract class BaseSaveActionActivity extends BaseMimiActivity
{
  private MenuItem saveMenuItem;
  private boolean saveVisible;
  /**
   * 1 labels the action with the person_card string; any other value, including the default 0,
   * uses action_save.
   */
  private int titleType;
  private boolean saveEnabled;

  protected abstract void onSaveClicked();

  public boolean onCreateOptionsMenu(Menu menu)
  {
    if (this.saveVisible) {
      getMenuInflater().inflate(R.menu.save_actions, menu);
      this.saveMenuItem = menu.findItem(R.id.action_save);
      setSaveEnabled(this.saveEnabled);
    }
    return super.onCreateOptionsMenu(menu);
  }

  protected String getSaveTitle()
  {
    return this.titleType == 1 ? getString(R.string.person_card) : getString(R.string.action_save);
  }

  public BaseSaveActionActivity setTitleType(int titleType) {
    this.titleType = titleType;
    return this;
  }

  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    if (item.getItemId() == R.id.action_save) {
      onSaveClicked();
      return true;
    }
    return super.onMenuItemSelected(featureId, item);
  }

  public void setSaveEnabled(boolean enabled)
  {
    this.saveEnabled = enabled;
    // Before the item exists, only the flag is stored and a rebuild is requested;
    // onCreateOptionsMenu then calls back with the stored value, unless save is not visible.
    if (this.saveMenuItem == null) {
      invalidateOptionsMenu();
    }
    else {
      String title = getSaveTitle();

      SpannableStringBuilder coloredTitle = new SpannableStringBuilder(title);

      // The span covers the whole title.
      coloredTitle.setSpan(new ForegroundColorSpan(getResources().getColor(enabled ? R.color.action_bar_enabled : R.color.action_bar_action_disabled_text)), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      this.saveMenuItem.setTitle(coloredTitle);

      this.saveMenuItem.setEnabled(enabled);
    }
  }

  public void setSaveVisible(boolean saveVisible) {
    this.saveVisible = saveVisible;
    invalidateOptionsMenu();
  }
}
