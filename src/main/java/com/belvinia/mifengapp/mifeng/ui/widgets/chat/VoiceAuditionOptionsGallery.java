/*
 * Gallery that moves exactly one item per fling. onFling turns the gesture into a single left or
 * right D-pad key press instead of a free scroll, and always reports the fling as handled.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class VoiceAuditionOptionsGallery extends Gallery {
  public VoiceAuditionOptionsGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                         final float velocityX, final float velocityY) {
    boolean flingForward = isFlingForward(e1, e2);

    // A rightward drag, where the end x is greater than the start x, sends DPAD_LEFT; for example,
    // a drag from x 100 to 300 moves to the previous item.
    int keyDirection = flingForward ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
    onKeyDown(keyDirection, null);
    return true;
  }

  private boolean isFlingForward(MotionEvent start, MotionEvent end) {
    return end.getX() > start.getX();
  }
}
