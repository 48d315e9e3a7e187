/*
 * Static helpers that turn each double into its shortest decimal text, do the arithmetic in
 * BigDecimal, then convert the result back to double.
 */
package rensato.com.runtai.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算，避免double直接加减乘除的精度误差
 */
public class BigDecimalManager {

    public static double additionDouble(double v1, double v2, int scale) {
        // Rounds half up to scale places; e.g. 0.1 + 0.2 gives exactly 0.3, where plain double
        // addition gives 0.30000000000000004.
        return decimal(v1).add(decimal(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double subtractionDouble(double v1, double v2) {
        // No rounding here or in multiplication; the exact decimal result goes straight back to
        // double.
        return decimal(v1).subtract(decimal(v2)).doubleValue();
    }

    public static double multiplicationDouble(double v1, double v2) {
        return decimal(v1).multiply(decimal(v2)).doubleValue();
    }

    public static double divisionDouble(double v1, double v2, int scale) {
        // Rounds half up to scale places, e.g. 1 / 3 at scale 2 gives 0.33; a zero divisor throws
        // ArithmeticException.
        return decimal(v1).divide(decimal(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal decimal(double v) {
        // Double.toString avoids the long binary expansion that new BigDecimal(double) would keep.
        return new BigDecimal(Double.toString(v));
    }
}
