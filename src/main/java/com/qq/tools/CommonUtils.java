package com.qq.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtils {

    /**
     * Keeps two decimals, rounding half up: the eCPM in yuan once callers have divided the fen
     * value by 100, e.g. 15.005 gives 15.01.
     */
    public static double div(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
