/*
 * Lazy bottom-bar item whose view is the publish_bottom_pan_main layout, with 0 for both icon
 * arguments.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;
import com.belvinia.mifengapp.mifeng.ui.widgets.LazyItemView;

public class ImagePanView extends LazyItemView {
  private ImageBoxView imageBox;

  public ImagePanView(Context context, ViewGroup parent,ImageBoxView imageBox) {
    super(context, parent, 0, 0);
    this.imageBox=imageBox;
  }

  @Override
  public View createView() {
    // Also stored in the inherited view field before being returned.
    view = inflater.inflate(R.layout.publish_bottom_pan_main, parent, false);
    return view;
  }
}
