/*
 * Maps a gender code to an icon drawable and a display label, with UNKNOW holding a null code.
 * valueOfGender turns a text code into a constant and falls back to UNKNOW for null or empty text.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.mifeng.R;

import org.apache.commons.lang.StringUtils;

public enum GenderType {
    UNKNOW(null, R.drawable.ic_gender_unknown, "未知"),
    MALE("MALE", R.drawable.ic_gender_male, "男"),
    FEMALE("FEMALE", R.drawable.ic_gender_female, "女");

    private String gender;
    private int genderIcon;
    private String genderName;

    GenderType(String gender, int genderIcon, String genderName) {
        this.gender = gender;
        this.genderIcon = genderIcon;
        this.genderName = genderName;
    }

    /**
     * Returns null for UNKNOW, so writing this code back yields null rather than a string.
     */
    public String gender() {
        return this.gender;
    }

    public int genderIcon() {
        return this.genderIcon;
    }

    public String getGenderName() {
        return genderName;
    }

    /**
     * When StringUtils.isEmpty(gender) is false, the text must equal a constant name exactly, e.g. "MALE".
     * Anything else makes valueOf throw IllegalArgumentException.
     */
    public static GenderType valueOfGender(String gender) {
        // A non-empty "UNKNOW" also resolves to UNKNOW by constant name, even though that
        // constant's own code is null.
        return StringUtils.isEmpty(gender) ? GenderType.UNKNOW : GenderType.valueOf(gender);
    }

}
