/*
 * GridView that sizes itself to the full height of its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

  public NoScrollGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollGridView(Context context) {
    super(context);
  }

  /**
   * 设置不滚动
   */
  @Override protected void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec) {
    // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it can
    // hold; AT_MOST with that size lets the grid measure all of its rows.
    int expandSpec = MeasureSpec.makeMeasureSpec(
        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);

  }
}
