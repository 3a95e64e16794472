package com.belvinia.mifengapp.mifeng.ui.activities;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.belvinia.mifengapp.mifeng.R;

/**
 * Optional save menu action. It stays hidden until setSaveVisible(true) rebuilds the menu.
 */
public abstract class BaseSaveActionActivity extends BaseMimiActivity
{
  private MenuItem saveMenuItem;
  private boolean saveVisible;
  private int titleType;
  private boolean saveEnabled;

  protected abstract void onSaveClicked();

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    if (this.saveVisible) {
      getMenuInflater().inflate(R.menu.save_actions, paramMenu);
      this.saveMenuItem = paramMenu.findItem(R.id.action_save);
      setSaveEnabled(this.saveEnabled);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  protected String getSaveTitle()
  {
    // titleType 1 shows the person-card text; any other value, including the default 0, shows the
    // save label.
    return this.titleType == 1 ? getString(R.string.person_card) : getString(R.string.action_save);
  }

  public BaseSaveActionActivity setTitleType(int paramInt) {
    this.titleType = paramInt;
    return this;
  }

  public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.action_save) {
      onSaveClicked();
      return true;
    }
    return super.onMenuItemSelected(paramInt, paramMenuItem);
  }

  public void setSaveEnabled(boolean paramBoolean)
  {
    // Stored first so onCreateOptionsMenu reapplies it when the item is created later.
    this.saveEnabled = paramBoolean;
    if (this.saveMenuItem == null) {
      invalidateOptionsMenu();
    }
    else {
      String str = getSaveTitle();

      SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(str);

      // The span covers the whole title; flag 17 is SPAN_INCLUSIVE_EXCLUSIVE.
      localSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(paramBoolean ? R.color.action_bar_enabled : R.color.action_bar_action_disabled_text)), 0, str.length(), 17);

      this.saveMenuItem.setTitle(localSpannableStringBuilder);

      this.saveMenuItem.setEnabled(paramBoolean);
    }
  }

  public void setSaveVisible(boolean paramBoolean) {
    this.saveVisible = paramBoolean;
    invalidateOptionsMenu();
  }
}
