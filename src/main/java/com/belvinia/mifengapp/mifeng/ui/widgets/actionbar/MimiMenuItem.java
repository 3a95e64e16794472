package com.belvinia.mifengapp.mifeng.ui.widgets.actionbar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Menu entry identified by key. Only key, iconRes and enabled travel through a parcel.
 */
public class MimiMenuItem implements Parcelable {

    private String key;
    private int iconRes;
    private CharSequence label;
    private boolean enabled = true;

    public static final Parcelable.Creator<MimiMenuItem> CREATOR = new Parcelable.Creator<MimiMenuItem>() {
        public MimiMenuItem createFromParcel(Parcel in) {
            return new MimiMenuItem(in);
        }

        public MimiMenuItem[] newArray(int size) {
            return new MimiMenuItem[size];
        }
    };

    /**
     * The reads must follow writeToParcel's order: key, then iconRes, then enabled. label is not in
     * the parcel, so a restored item has a null label.
     */
    protected MimiMenuItem(Parcel in) {
        key = in.readString();
        iconRes = in.readInt();
        enabled = in.readByte() != 0x00;
    }

    public MimiMenuItem(String key) {
        this.key = key;
    }

    public MimiMenuItem(String key, CharSequence label) {
        this.key = key;
        this.label = label;
    }

    public MimiMenuItem(String key, int iconRes, CharSequence label) {
        this.key = key;
        this.iconRes = iconRes;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(iconRes);
        // enabled is written as one byte, 1 or 0. Any non-zero byte reads back as true.
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label =label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
