// Stand-in for the SlideBack library (oubowu/SlideBack, repackaged as com.slideback): told about the swipe's progress and the close.
package com.slideback.listener;

public interface SlideListener {

    void onSlide(float percent);

    void onClose();
}
