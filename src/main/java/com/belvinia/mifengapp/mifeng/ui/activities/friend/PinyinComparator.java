/*
 * Sorts String[] entries by a pinyin key of their first element. toPinyin builds the key by
 * turning each Han character into toneless pinyin, lowercasing uppercase letters, and keeping
 * other characters as they are.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.util.Log;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

// Orders String[] entries by the pinyin of their first element.
public class PinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // Any other element type throws ClassCastException. Both keys are rebuilt on every
        // comparison and compared with String.compareTo.
        String[] keyValue1 = (String[]) o1;
        String[] keyValue2 = (String[]) o2;
        return ((toPinyin(keyValue1[0]))).compareTo((toPinyin(keyValue2[0])));
    }

    public static String toPinyin(String str) {
        String convert = "";
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        // The input is trimmed first. A Han character in U+4E00–U+9FA5 adds its first pinyin
        // reading in lowercase, without tone, with ü written as v. For example, "Li明" becomes "l",
        // then "li", then "liming".
        char[] c = str.trim().toCharArray();
        try {
            for (int i = 0; i < c.length; i++) {
                if ((Character.toString(c[i])).matches("[\\u4E00-\\u9FA5]+")) {
                    convert += (PinyinHelper.toHanyuPinyinStringArray(c[i], outputFormat))[0];
                } else if (c[i] >= 'A' && c[i] <= 'Z') {
                    convert += Character.toString(c[i]);
                    // Lowercases the whole key built so far after each uppercase letter is
                    // appended.
                    convert = convert.toLowerCase();

                } else {
                    convert += Character.toString(c[i]);
                }
            }
        } catch (Exception e) {
            // On an exception, the key built up to that point is returned.
            Log.e("Exception", e.toString());
        }
        return convert;
    }
}
