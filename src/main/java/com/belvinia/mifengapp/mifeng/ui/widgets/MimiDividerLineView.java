/*
 * Inflates the line_gery layout into itself from either constructor, so the divider can be
 * declared in XML or created in code.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;

public class MimiDividerLineView extends LinearLayout {
  private Context context;

  public MimiDividerLineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView(context);
  }

  public MimiDividerLineView(Context context) {
    super(context);
    this.context = context;
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.line_gery, this);
  }
}
