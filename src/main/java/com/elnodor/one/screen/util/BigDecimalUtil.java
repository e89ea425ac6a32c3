package com.elnodor.one.screen.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {

    // v1 / v2 rounded half-up to scale decimals.
    public static double div(int v1, int v2, int scale) {
        return new BigDecimal(v1).divide(new BigDecimal(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
