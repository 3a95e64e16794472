/*
 * Lazy bottom-bar item that builds the emoticon panel, passing the same drawable for both icon
 * arguments.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.LazyItemView;

public class EmojiPanView extends LazyItemView {

  public EmojiPanView(Context context, ViewGroup parent) {
    super(context, parent, R.drawable.ico_fabu_biaoqin, R.drawable.ico_fabu_biaoqin);
  }

  @Override
  protected View createView() {
    // The panel height comes from bottom_pan_height.
    return EmoticonHelper.createEmoticonPanel(
        context,
        resources.getDimensionPixelSize(R.dimen.bottom_pan_height),
        inflater,
        parent
    );
  }
}
