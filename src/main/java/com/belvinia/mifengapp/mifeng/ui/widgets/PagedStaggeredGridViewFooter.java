/*
 * Footer row for the paged grid that shows loading text and a progress bar in the loading state,
 * and a normal hint with the bar hidden otherwise. Its inner view can be collapsed to zero height
 * or expanded to wrap its content.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class PagedStaggeredGridViewFooter extends LinearLayout {

  public static final int STATE_NORMAL = 0;
  public static final int STATE_LOADING = 1;
  private int state = STATE_NORMAL;
  private ProgressBar progressBar;
  private TextView loadingText;
  private View rootView;
  public PagedStaggeredGridViewFooter(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflated with no parent, so layout params are set by hand; collapse and expand depend on
    // them being LinearLayout.LayoutParams.
    rootView = LayoutInflater.from(context).inflate(R.layout.staggered_grid_view_footer, null);
    rootView.setLayoutParams(
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    loadingText = (TextView) rootView.findViewById(R.id.loading_text);
    addView(rootView);
  }

  public void setState(int state) {
    // Setting the current state again is ignored, so the text is changed only on a real switch.
    if (state == this.state) {
      return;
    }
    if (state == STATE_LOADING) {

      loadingText.setText(R.string.staggered_grid_view_footer_hint_loading);
      progressBar.setVisibility(VISIBLE);
    } else {

      loadingText.setText(R.string.staggered_grid_view_footer_hint_normal);
      progressBar.setVisibility(GONE);
    }
    this.state = state;
  }

  public void collapse() {
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
    // Edits the existing params in place; the new height applies when the view is next laid out.
    params.height = 0;
  }

  public void expand() {
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
    params.height = LayoutParams.WRAP_CONTENT;
  }
}
