/*
 * Shows a choice from a list in a bottom dialog, with a cancel/confirm bar above a NumberPicker
 * whose labels are the items' String.valueOf texts. The setters only store options (preselected
 * index, wrapping, divider style, width, listener), and these take effect at the next show(),
 * which builds a new dialog and wheel each time. Confirm reads the wheel's index, dismisses the
 * dialog, then reports the index and its item to the listener; cancel only dismisses. An empty
 * list makes show() do nothing.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.listener.OnOptionSelectedListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.style.PickerStyle;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with one wheel over a list of options, a cancel and a confirm button. Confirm
 * reports the option under the wheel's centre to the listener.
 */
public class SinglePicker<T> {

    private final Activity activity;
    private final List<T> items;
    /**
     * True by default, so the wheel stops at both ends unless setCycleDisable(false) is called
     * before show().
     */
    private boolean cycleDisable = true;
    private PickerStyle pickerStyle = new PickerStyle();
    /**
     * Index into items, 0 unless setSelectedItem found a match; createContentView uses it as the
     * wheel's starting value.
     */
    private int selectedIndex;
    private int width = WindowManager.LayoutParams.MATCH_PARENT;
    private OnOptionSelectedListener<T> listener;
    private Dialog dialog;
    private NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        // A null list becomes an empty one, so the size checks and get calls below need no null
        // guard.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /**
     * With false the wheel wraps round from the last option to the first.
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setPickerStyle(PickerStyle pickerStyle) {
        this.pickerStyle = pickerStyle;
    }

    /**
     * Preselects the option equal to item; an unknown item keeps the first.
     */
    public void setSelectedItem(T item) {
        int index = items.indexOf(item);
        selectedIndex = index < 0 ? 0 : index;
    }

    public int getSelectedIndex() {
        // Before the first show() this is the preselected index. Afterwards it is the live wheel
        // value, which still answers after dismiss because the wheel is kept.
        return wheel == null ? selectedIndex : wheel.getValue();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void show() {
        // With no items the wheel would need a max value of -1, so no dialog is built at all.
        if (items.isEmpty()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Confirms the option under the wheel, as the confirm button does.
     */
    public void confirm() {
        // The dialog closes before the listener runs. The index is also the position in items, so
        // the reported index and item always match.
        int index = getSelectedIndex();
        dismiss();
        if (listener != null) {
            listener.onOptionSelected(index, items.get(index));
        }
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // 12dp in pixels, used as padding on all four sides of both buttons.
        int padding = AppUtils.dipToPxWithMetrics(activity.getResources().getDisplayMetrics(), 12.0F);
        TextView cancel = createButton(R.string.cancel, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = createButton(R.string.confirm, padding);
        ok.setGravity(Gravity.END);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Zero width with weight 1 splits the bar evenly: cancel takes the left half, and confirm,
        // end-aligned, takes the right half.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels come from String.valueOf, so items show their toString text and a null item
            // shows as "null".
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = new NumberPicker(activity);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wheel values run from 0 to size-1, and each maps to the label at that index, so
        // getValue() is directly an index into items.
        wheel.setDisplayedValues(labels);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setValue(selectedIndex);
        wheel.setWrapSelectorWheel(!cycleDisable);
        // setSelectionDividerHeight exists only from API 29, so on older devices the divider lines
        // stay even when the style hides them.
        if (!pickerStyle.isLineVisible() && Build.VERSION.SDK_INT >= 29) {
            wheel.setSelectionDividerHeight(0);
        }
        root.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView createButton(int textRes, int padding) {
        TextView button = new TextView(activity);
        button.setText(textRes);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }
}
