/*
 * Enumerates the twelve radar spokes in declaration order. Each constant pairs a short key, a
 * display label and an icon drawable resource. toString returns the key instead of the constant
 * name, and defaultItems hands out a new list of every constant in that same order.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import com.belvinia.mifengapp.mifeng.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The twelve spokes of the constellation radar, in drawing order. toString() is the key the
 * analysis (MobileSurveyStar.getResult) uses for the spoke's value.
 */
public enum RadarItem {
    ARIES("ari", "白羊", R.drawable.ico_xingzuo_by),
    TAURUS("tau", "金牛", R.drawable.ico_xingzuo_jn),
    GEMINI("gem", "双子", R.drawable.ico_xingzuo_shz),
    CANCER("can", "巨蟹", R.drawable.ico_xingzuo_jx),
    LEO("leo", "狮子", R.drawable.ico_xingzuo_shiz),
    VIRGO("vir", "处女", R.drawable.ico_xingzuo_chv),
    LIBRA("lib", "天秤", R.drawable.ico_xingzuo_tic),
    SCORPIO("sco", "天蝎", R.drawable.ico_xingzuo_tx),
    SAGITTARIUS("sag", "射手", R.drawable.ico_xingzuo_shsh),
    CAPRICORN("cap", "摩羯", R.drawable.ico_xingzuo_mj),
    AQUARIUS("aqu", "水瓶", R.drawable.ico_xingzuo_shp),
    PISCES("pis", "双鱼", R.drawable.ico_xingzuo_shy);

    /**
     * Short lowercase code that toString returns, so any text conversion of a constant yields this
     * code instead of name().
     */
    private final String key;
    private final String label;
    private final int iconRes;

    RadarItem(String key, String label, int iconRes) {
        this.key = key;
        this.label = label;
        this.iconRes = iconRes;
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Override
    public String toString() {
        return key;
    }

    public static ArrayList<RadarItem> defaultItems() {
        // values() builds a new array on each call and the ArrayList copies it, so a caller may
        // reorder or remove spokes without affecting other callers.
        return new ArrayList<RadarItem>(Arrays.asList(values()));
    }
}
