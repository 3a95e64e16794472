/*
 * Each constant ties a numeric id, a drawable resource and a bracketed name, all fixed at
 * construction and returned unchanged by the accessors. formattedId wraps the id in two
 * private-use characters for the form sent to the server. Because id n belongs to the nth
 * constant, reordering or inserting constants changes which image and name an id in stored or sent
 * text maps to, so a new smiley belongs at the end with the next id.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.mifeng.R;

/**
 * The built-in smileys. Ids start at 1 and follow the declaration order, so id n is values()[n - 1].
 * In text a smiley stands as its bracketed name, or as its formatted id (the id between
 * \uE000 and \uE001) in the form sent to the server.
 */
public enum Emoticon {
    /**
     * The first constant has id 1, not 0, so a lookup by position subtracts one: id 1 is
     * values()[0].
     */
    E1(1, R.drawable.emoticon_1, "[微笑]"),
    E2(2, R.drawable.emoticon_2, "[撇嘴]"),
    E3(3, R.drawable.emoticon_3, "[色]"),
    E4(4, R.drawable.emoticon_4, "[发呆]"),
    E5(5, R.drawable.emoticon_5, "[得意]"),
    E6(6, R.drawable.emoticon_6, "[流泪]"),
    E7(7, R.drawable.emoticon_7, "[害羞]"),
    E8(8, R.drawable.emoticon_8, "[闭嘴]"),
    E9(9, R.drawable.emoticon_9, "[睡]"),
    E10(10, R.drawable.emoticon_10, "[大哭]"),
    E11(11, R.drawable.emoticon_11, "[尴尬]"),
    E12(12, R.drawable.emoticon_12, "[发怒]"),
    E13(13, R.drawable.emoticon_13, "[调皮]"),
    E14(14, R.drawable.emoticon_14, "[呲牙]"),
    E15(15, R.drawable.emoticon_15, "[惊讶]"),
    E16(16, R.drawable.emoticon_16, "[难过]"),
    E17(17, R.drawable.emoticon_17, "[酷]"),
    E18(18, R.drawable.emoticon_18, "[冷汗]"),
    E19(19, R.drawable.emoticon_19, "[抓狂]"),
    E20(20, R.drawable.emoticon_20, "[吐]"),
    E21(21, R.drawable.emoticon_21, "[偷笑]"),
    E22(22, R.drawable.emoticon_22, "[愉快]"),
    E23(23, R.drawable.emoticon_23, "[白眼]"),
    E24(24, R.drawable.emoticon_24, "[傲慢]"),
    E25(25, R.drawable.emoticon_25, "[饥饿]"),
    E26(26, R.drawable.emoticon_26, "[困]"),
    E27(27, R.drawable.emoticon_27, "[惊恐]"),
    E28(28, R.drawable.emoticon_28, "[流汗]"),
    E29(29, R.drawable.emoticon_29, "[憨笑]"),
    E30(30, R.drawable.emoticon_30, "[悠闲]"),
    E31(31, R.drawable.emoticon_31, "[奋斗]"),
    E32(32, R.drawable.emoticon_32, "[咒骂]"),
    E33(33, R.drawable.emoticon_33, "[疑问]"),
    E34(34, R.drawable.emoticon_34, "[嘘]"),
    E35(35, R.drawable.emoticon_35, "[晕]"),
    E36(36, R.drawable.emoticon_36, "[疯了]"),
    E37(37, R.drawable.emoticon_37, "[衰]"),
    E38(38, R.drawable.emoticon_38, "[骷髅]"),
    E39(39, R.drawable.emoticon_39, "[敲打]"),
    E40(40, R.drawable.emoticon_40, "[再见]"),
    E41(41, R.drawable.emoticon_41, "[擦汗]"),
    E42(42, R.drawable.emoticon_42, "[抠鼻]"),
    E43(43, R.drawable.emoticon_43, "[鼓掌]"),
    E44(44, R.drawable.emoticon_44, "[糗大了]"),
    E45(45, R.drawable.emoticon_45, "[坏笑]"),
    E46(46, R.drawable.emoticon_46, "[左哼哼]"),
    E47(47, R.drawable.emoticon_47, "[右哼哼]"),
    E48(48, R.drawable.emoticon_48, "[哈欠]"),
    E49(49, R.drawable.emoticon_49, "[鄙视]"),
    E50(50, R.drawable.emoticon_50, "[委屈]"),
    E51(51, R.drawable.emoticon_51, "[快哭了]"),
    E52(52, R.drawable.emoticon_52, "[阴险]"),
    E53(53, R.drawable.emoticon_53, "[亲亲]"),
    E54(54, R.drawable.emoticon_54, "[吓]"),
    E55(55, R.drawable.emoticon_55, "[可怜]"),
    E56(56, R.drawable.emoticon_56, "[菜刀]"),
    E57(57, R.drawable.emoticon_57, "[西瓜]"),
    E58(58, R.drawable.emoticon_58, "[啤酒]"),
    E59(59, R.drawable.emoticon_59, "[篮球]"),
    E60(60, R.drawable.emoticon_60, "[乒乓]"),
    E61(61, R.drawable.emoticon_61, "[咖啡]"),
    E62(62, R.drawable.emoticon_62, "[饭]"),
    E63(63, R.drawable.emoticon_63, "[猪头]"),
    E64(64, R.drawable.emoticon_64, "[玫瑰]"),
    E65(65, R.drawable.emoticon_65, "[凋谢]"),
    E66(66, R.drawable.emoticon_66, "[嘴唇]"),
    E67(67, R.drawable.emoticon_67, "[爱心]"),
    E68(68, R.drawable.emoticon_68, "[心碎]"),
    E69(69, R.drawable.emoticon_69, "[蛋糕]"),
    E70(70, R.drawable.emoticon_70, "[闪电]"),
    E71(71, R.drawable.emoticon_71, "[炸弹]"),
    E72(72, R.drawable.emoticon_72, "[刀]"),
    E73(73, R.drawable.emoticon_73, "[足球]"),
    E74(74, R.drawable.emoticon_74, "[瓢虫]"),
    E75(75, R.drawable.emoticon_75, "[便便]"),
    E76(76, R.drawable.emoticon_76, "[月亮]"),
    E77(77, R.drawable.emoticon_77, "[太阳]"),
    E78(78, R.drawable.emoticon_78, "[礼物]"),
    E79(79, R.drawable.emoticon_79, "[拥抱]"),
    E80(80, R.drawable.emoticon_80, "[强]"),
    E81(81, R.drawable.emoticon_81, "[弱]"),
    E82(82, R.drawable.emoticon_82, "[握手]"),
    E83(83, R.drawable.emoticon_83, "[胜利]"),
    E84(84, R.drawable.emoticon_84, "[抱拳]"),
    E85(85, R.drawable.emoticon_85, "[勾引]"),
    E86(86, R.drawable.emoticon_86, "[拳头]"),
    E87(87, R.drawable.emoticon_87, "[差劲]"),
    E88(88, R.drawable.emoticon_88, "[爱你]"),
    /**
     * Not every name is Chinese: [NO] and the following [OK] use Latin letters, so text matching
     * must not assume Chinese inside the brackets.
     */
    E89(89, R.drawable.emoticon_89, "[NO]"),
    E90(90, R.drawable.emoticon_90, "[OK]"),
    E91(91, R.drawable.emoticon_91, "[爱情]"),
    E92(92, R.drawable.emoticon_92, "[飞吻]"),
    E93(93, R.drawable.emoticon_93, "[跳跳]"),
    E94(94, R.drawable.emoticon_94, "[发抖]"),
    E95(95, R.drawable.emoticon_95, "[怄火]"),
    E96(96, R.drawable.emoticon_96, "[转圈]"),
    E97(97, R.drawable.emoticon_97, "[磕头]"),
    E98(98, R.drawable.emoticon_98, "[回头]"),
    E99(99, R.drawable.emoticon_99, "[跳绳]"),
    /**
     * The last constant, id 100; values().length is 100, so valid ids run from 1 to 100 and any
     * other number has no constant.
     */
    E100(100, R.drawable.emoticon_100, "[投降]");

    /**
     * Declared explicitly rather than taken from ordinal(), so each declared number must equal
     * ordinal() + 1 for the position rule to hold.
     */
    private final int id;
    /**
     * An R.drawable resource id for the smiley's image.
     */
    private final int icon;
    /**
     * Includes the square brackets, so it can be inserted into or matched in text as is.
     */
    private final String emotionName;

    Emoticon(int id, int icon, String emotionName) {
        this.id = id;
        this.icon = icon;
        this.emotionName = emotionName;
    }

    public int id() {
        return id;
    }

    public int icon() {
        return icon;
    }

    public String emotionName() {
        return emotionName;
    }

    public String formattedId() {
        // Concatenation writes the int as decimal digits, e.g. E12 gives the digits 1 and 2
        // between U+E000 and U+E001; ids have one to three digits, so the closing character marks
        // where the number ends.
        return "\uE000" + id + "\uE001";
    }
}
