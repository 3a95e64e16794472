/*
 * Switches a chat input area between the soft keyboard and icon-bound panels shown in one
 * container. onClick and the keyboard listener share selectedIcon and keyboardVisible. A click
 * while the keyboard is up only records the icon and hides the keyboard, and the listener opens
 * that panel once the keyboard reports hidden.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.ui.widgets.LazyItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class InputPanelSwitcher implements View.OnClickListener {

    /**
     * Maps each bound icon, which must be an ImageView, to its item; bind keeps the first item
     * given for a view.
     */
    private Map<View, LazyItemView> holders = new HashMap<>();
    private boolean active;
    private ImageView selectedIcon;
    private int originalIconRes;
    private ViewGroup container;
    private LazyItemView currentItem;
    /**
     * Set only by the keyboard listener, so it stays false without an EditText.
     */
    private boolean keyboardVisible;
    private InputMethodManager inputMethodManager;
    private EditText editText;

    /**
     * With a non-null editText, context is cast to Activity for the keyboard listener.
     */
    public InputPanelSwitcher(final Context context, InputMethodManager inputMethodManager, DisplayMetrics metrics, EditText editText, final ViewGroup container) {
        this.inputMethodManager = inputMethodManager;
        this.editText = editText;
        this.container = container;
        onContainerChanged(container);

        if (editText != null) {
            AppUtils.addKeyboardListener((Activity) context, metrics, new PanelStateListener() {

                @Override
                public void onStateChanged(boolean visible, int keyboardHeight) {
                    keyboardVisible = visible;
                    // No icon selected: a shown keyboard empties the container, and a hidden one
                    // restores the default layout.
                    if (selectedIcon == null) {
                        reset();
                        if (keyboardVisible) {
                            container.removeAllViews();
                        } else {
                            onContainerChanged(container);
                        }
                    } else {
                        // Icon selected: an opening keyboard drops the panel, and a closing one
                        // shows the panel for selectedIcon, finishing a click made while the
                        // keyboard was up.
                        if (keyboardVisible) {
                            reset();
                            container.removeAllViews();
                        } else {
                            select(selectedIcon);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty here. It is called from the constructor and restoreLayout so an overriding subclass
     * can refill the container, though the first call runs before the subclass's own fields are
     * set.
     */
    public void onContainerChanged(ViewGroup container) {

    }

    public void bind(View view, LazyItemView item) {
        if (holders.get(view) == null) {
            holders.put(view, item);
            view.setOnClickListener(this);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void restoreLayout() {
        reset();
        container.removeAllViews();
        onContainerChanged(container);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof EventReporter.TrackingEvent
                && tag == EventReporter.TrackingEvent.EMOTION) {
            EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.EMOTION);
        }

        active = true;
        currentItem = holders.get(v);
        container.removeAllViews();
        if (keyboardVisible) {
            selectedIcon = (ImageView) v;
            hideKeyboard();
        } else if (selectedIcon == null) {
            select(v);
        } else {
            // Example: with A's panel open, tapping A puts back A's image and closes the panel,
            // while tapping B puts back A's image and opens B's.
            if (originalIconRes != 0) {
                selectedIcon.setImageResource(originalIconRes);
            }
            if (selectedIcon == v) {
                restoreLayout();
            } else {
                select(v);
            }
        }
    }

    private void hideKeyboard() {
        if (editText != null) {
            editText.setCursorVisible(false);
            AppUtils.hideSoftInput(inputMethodManager, editText.getWindowToken());
        }
    }

    private void select(View v) {
        hideKeyboard();
        // Recorded so the next click can give the icon its normal image back.
        originalIconRes = currentItem.getIconRes();
        selectedIcon = (ImageView) v;
        // A selected icon of 0 leaves the icon unchanged.
        if (currentItem.getSelectedIconRes() != 0) {
            selectedIcon.setImageResource(currentItem.getSelectedIconRes());
        }
        container.addView(currentItem.getView());
    }

    private void reset() {
        originalIconRes = 0;
        active = false;
        selectedIcon = null;
        restoreIcons();
    }

    /**
     * Puts back each bound icon's getIconRes() image, skipping items whose value is 0.
     */
    private void restoreIcons() {
        for (View v : holders.keySet()) {
            LazyItemView item = holders.get(v);
            if (item.getIconRes() != 0) {
                ((ImageView) v).setImageResource(item.getIconRes());
            }
        }
    }
}
