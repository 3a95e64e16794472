package com.belvinia.mifengapp.mifeng.ui.widgets.picker.style;

/**
 * Look of a picker wheel; for now whether the lines around the selected row show.
 */
public class PickerStyle {

    private boolean lineVisible = true;

    public boolean isLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }
}
