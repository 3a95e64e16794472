// Stand-in for the SlideBack library (oubowu/SlideBack, repackaged as com.slideback): how the swipe-back behaves. edgeOnly: the swipe must start within edgeSize
// (a fraction of the width) of the left edge; locked: no swipe; sensitivity (0..1): the higher, the shorter the
// drag that closes the activity.
package com.slideback;

public class SlideConfig {

    final boolean rotateScreen;
    final boolean edgeOnly;
    final boolean locked;
    final float edgeSize;
    final float sensitivity;

    SlideConfig(Builder b) {
        rotateScreen = b.rotateScreen;
        edgeOnly = b.edgeOnly;
        locked = b.locked;
        edgeSize = b.edgeSize;
        sensitivity = b.sensitivity;
    }

    public static class Builder {
        private boolean rotateScreen;
        private boolean edgeOnly;
        private boolean locked;
        private float edgeSize = 0.18f;
        private float sensitivity = 1f;

        public Builder rotateScreen(boolean rotateScreen) {
            this.rotateScreen = rotateScreen;
            return this;
        }

        public Builder edgeOnly(boolean edgeOnly) {
            this.edgeOnly = edgeOnly;
            return this;
        }

        public Builder locked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public Builder edgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            this.sensitivity = sensitivity;
            return this;
        }

        public SlideConfig build() {
            return new SlideConfig(this);
        }
    }
}
