/*
 * Rounds decimal text half-even to scale places and returns plain text, so "2.345" at scale 2
 * gives "2.34".
 */
package in.elnevik.speed.calculator.calculation;

import java.math.BigDecimal;
import java.text.DecimalFormat;

class Rounding {

    private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("#");

    public static String round(String raw, int scale) {
        BigDecimal d = new BigDecimal(raw);
        d = d.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        return d.toPlainString();
    }
}
