/*
 * Maps numeric codes 1 to 19 onto analysis groups, each with a short lowercase name. The groups
 * are twelve zodiac signs, two sexes, four birth-decade groups and one other bucket. fromInt finds
 * a constant by searching linearly over values().
 */
package com.belvinia.mifengapp.servermodels;

public enum AnalysisType {

    Capricorn(1, "cap"),//摩羯座
    Aquarius(2, "aqu"),//水瓶座
    Pisces(3, "pis"),//双鱼座
    Aries(4, "ari"),//白羊座
    Taurus(5, "tau"),//金牛座
    Gemini(6, "gem"),//双子座
    Cancer(7, "can"),//巨蟹座
    Leo(8, "leo"),//狮子座
    Virgo(9, "vir"),//处女座
    Libra(10, "lib"),//天秤座
    Scorpio(11, "sco"),//天蝎座
    Sagittarius(12, "sag"),//射手座
    MALE(13, "male"),//男性
    FEMALE(14, "female"),//女性
    SEVENTY(15, "seventy"),//70后
    EIGHTY(16, "eighty"),//80后
    NINTY(17, "ninty"),//90后
    ZERO(18, "zero"),//00后
    OTHER(19, "other");//其他

    private int code;
    private String shortName;

    AnalysisType(int code, String shortName) {
        this.code = code;
        this.shortName = shortName;
    }

    public int getCode() {
        return this.code;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Each call checks all 19 constants in order. A code outside 1 to 19, such as 0 or 20, throws
     * a RuntimeException whose message includes the value.
     */
    public static AnalysisType fromInt(int value) {
        for (AnalysisType variant : values()) {
            if (variant.getCode() == value) {
                return variant;
            }
        }
        throw new RuntimeException("unexpected Constellation :" + value);
    }
}
