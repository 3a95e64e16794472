package com.belvinia.mifengapp.servermodels;

import java.math.BigDecimal;

/**
 * Rounds the shares of a survey analysis before they are stored as text.
 */
public class PercentFormatUtil {

    private static final int DEFAULT_SCALE = 2;

    /**
     * Rounds half up to two decimals: 0.256 gives 0.26. NaN and infinities are returned as given.
     */
    public static double formatPercent(double percent) {
        return formatOtherPercent(percent, DEFAULT_SCALE);
    }

    /**
     * Rounds half up to the given number of decimals. NaN and infinities are returned as given.
     */
    public static double formatOtherPercent(double percent, int newScale) {
        if (Double.isNaN(percent) || Double.isInfinite(percent)) {
            return percent;
        }
        return new BigDecimal(String.valueOf(percent)).setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
