/*
 * Base for feed cards: a vertical LinearLayout that records the screen width in pixels and, in its
 * constructor, gets the subclass's content view from createContentView and adds it as a child.
 * Because this runs before subclass field initializers and constructor bodies, createContentView
 * should rely only on its Context argument.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public abstract class FeedCard extends LinearLayout{
  protected View contentView;
  protected int screenWidth;

  public FeedCard(Context context){
    this(context, null);
  }

  public FeedCard(Context context, AttributeSet attrs){
    this(context, attrs, 0);
  }

  public FeedCard(Context context, AttributeSet attrs, int defStyleAttr){
    super(context, attrs, defStyleAttr);

    setOrientation(LinearLayout.VERTICAL);

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    screenWidth = dm.widthPixels;

    contentView = createContentView(context);
    addView(contentView);
  }

  protected abstract View createContentView(Context context);
}
