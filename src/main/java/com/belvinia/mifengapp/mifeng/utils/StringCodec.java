/*
 * Static string helpers: a check that text holds only ASCII letters, digits and CJK ideographs, a
 * decoder that may drop the last byte of a truncated array before decoding, and a GBK encoder.
 */
package com.belvinia.mifengapp.mifeng.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCodec {

    /**
     * 检查字符串是否只由字母、数字和汉字组成
     * 下面是对{[a-zA-Z0-9]+}的解释
     * *:匹配前面的子表达式0次或多次。
     * +:匹配前面的子表达式1次或多次。
     * ?:匹配前面的子表达式0次或1次。
     * {n}:n 是一个非负整数。匹配确定的n次。
     * {n,}:n 是一个非负整数。至少匹配n次。
     * {n,m}:m和n均为非负整数，其中n<=m。最少匹配n次且最多匹配m次。
     */
    public static boolean isAlphanumeric(String strValue) {
        // Empty input fails because of the +, and the range covers the basic CJK unified
        // ideographs block.
        String formatStr = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";

        Pattern pattern = Pattern.compile(formatStr);
        Matcher isAlphanumeric = pattern.matcher(strValue);

        return isAlphanumeric.matches();
    }

    /**
     * Prevent to get illegal character when byte array is truncated.
     */
    public static String decodeTruncated(byte[] bytes, int maxLength, String charsetName) {
        // When maxLength exceeds the array length, or the charset is unknown, the result is an
        // empty string.
        if (maxLength <= bytes.length) {
            int negFlag = 1;
            for (int i = 0; i < maxLength; i++) {
                // The comparison binds looser than the multiplication, so each step keeps 1 when
                // negFlag times the byte is non-negative and -1 otherwise; for example {65, -60}
                // with maxLength 2 ends at -1 and decodes 1 byte, while {-60, -29, 65} with
                // maxLength 3 ends at 1 and decodes all 3.
                negFlag = negFlag * bytes[i] >= 0 ? 1 : -1;
            }
            try {
                return new String(bytes, 0, negFlag < 0 ? maxLength - 1 : maxLength, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 按GBK编码转换为字节数组
     */
    public static byte[] toGbkBytes(CharSequence strValue) {
        // Stays empty if the runtime lacks GBK.
        byte[] result = new byte[0];
        try {
            result = strValue.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
