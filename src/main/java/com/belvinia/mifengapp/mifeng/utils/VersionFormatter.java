/*
 * Rewrites a dotted version string by adding a fixed offset to its first number and rejoining the
 * parts with dots, through a lazily created single instance.
 */
package com.belvinia.mifengapp.mifeng.utils;

public class VersionFormatter {

    public static VersionFormatter getInstance() {
        if (instance == null) instance = new VersionFormatter();
        return instance;
    }

    private static VersionFormatter instance;

    /**
     * Added to the first segment only.
     */
    private static int majorOffset = 5;
    private VersionFormatter(){}

    public String formatVersion(String origVersion) {
        StringBuffer sb = new StringBuffer();
        if (origVersion != null) {
            String[] tmp = origVersion.split("\\.");
            int length = tmp.length;
            int count = 0;
            for (String str : tmp) {
                if (str != null) {
                    // For example "1.2.3" gives "6.2.3"; a lone "3" gives "8." because the first
                    // segment always gets a dot; null gives an empty string, and a non-numeric
                    // first segment makes parseInt throw NumberFormatException.
                    if (count == 0) {
                        str = Integer.parseInt(str) + majorOffset + ".";
                    } else if (count < length - 1) {
                        // Middle segments get a trailing dot; the last one is appended bare.
                        str += ".";
                    }
                    sb.append(str);
                }
                count++;
            }
        }
        return sb.toString();
    }
}
