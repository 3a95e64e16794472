/*
 * Builder for a picker request: the chained setters keep the options in fields, and start copies
 * them into Intent extras and launches the picker for a result, so the caller reads the paths in
 * onActivityResult under its request code.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts the image picker (ImageSelectorActivity). The picked paths come back in the result
 * intent as the string list EXTRA_RESULT ("select_result").
 */
public class ImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    private boolean showCamera = true;
    /**
     * The defaults (camera shown, 9 images, multi mode) match the values the activity falls back
     * to when an extra is missing.
     */
    private int maxCount = 9;
    private boolean multi = true;
    private ArrayList<String> selected;

    /**
     * The Context is not kept.
     */
    private ImageSelector(Context context) {
    }

    public static ImageSelector create(Context context) {
        return new ImageSelector(context);
    }

    /**
     * Puts a "take photo" tile first in the grid.
     */
    public ImageSelector showCamera(boolean show) {
        this.showCamera = show;
        return this;
    }

    public ImageSelector count(int count) {
        this.maxCount = count;
        return this;
    }

    public ImageSelector single() {
        this.multi = false;
        return this;
    }

    public ImageSelector multi() {
        this.multi = true;
        return this;
    }

    /**
     * Paths shown as already picked.
     */
    public ImageSelector selected(ArrayList<String> paths) {
        this.selected = paths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        // Keys come from the activity's constants, so the sender and the reader cannot drift
        // apart.
        intent.putExtra(ImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(ImageSelectorActivity.EXTRA_MULTI, multi);
        // With no preselection the extra is left out, and the activity starts with nothing picked.
        if (selected != null) {
            intent.putStringArrayListExtra(ImageSelectorActivity.EXTRA_SELECTED, selected);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
