/*
 * Holds the BigDecimal factors for all time and length arithmetic: milliseconds per hour, minute
 * and second, and for each length code in UnitConverter a millimetres-per-unit multiplier with its
 * reciprocal. Codes 5 to 9 use exact powers of ten, from 1 to 1000000 one way and their exact
 * inverses the other.
 */
package in.elnevik.speed.calculator.calculation;

import java.math.BigDecimal;

class Factors {

    public static final BigDecimal MS_PER_HOUR = new BigDecimal("3600000");
    public static final BigDecimal MS_PER_MINUTE = new BigDecimal("60000");
    public static final BigDecimal MS_PER_SECOND = new BigDecimal("1000");

    public static final BigDecimal MM_PER_INCH = new BigDecimal("25.4");
    public static final BigDecimal MM_PER_FOOT = new BigDecimal("304.8");
    public static final BigDecimal MM_PER_YARD = new BigDecimal("914.4");
    public static final BigDecimal MM_PER_MILE = new BigDecimal("1609344");
    public static final BigDecimal MM_PER_THREE_NAUTICAL_MILES = new BigDecimal("5556000");
    public static final BigDecimal TEN = new BigDecimal("10");
    public static final BigDecimal HUNDRED = new BigDecimal("100");
    public static final BigDecimal THOUSAND = new BigDecimal("1000");
    public static final BigDecimal MILLION = new BigDecimal("1000000");
    public static final BigDecimal MM_PER_NAUTICAL_MILE = new BigDecimal("1852000");

    /**
     * These reciprocals are rounded to eight or nine significant digits, so a round trip is not
     * exact: 25.4 mm × 0.039370079 gives 1.0000000066 inches, not 1.
     */
    public static final BigDecimal INCHES_PER_MM = new BigDecimal("0.039370079");
    public static final BigDecimal FEET_PER_MM = new BigDecimal("0.0032808399");
    public static final BigDecimal YARDS_PER_MM = new BigDecimal("0.0010936133");
    public static final BigDecimal MILES_PER_MM = new BigDecimal("0.000000621371192");
    public static final BigDecimal THREE_NAUTICAL_MILES_PER_MM = new BigDecimal("0.000000179985601");
    public static final BigDecimal ONE = new BigDecimal("1");
    public static final BigDecimal TENTH = new BigDecimal("0.1");
    public static final BigDecimal HUNDREDTH = new BigDecimal("0.01");
    public static final BigDecimal THOUSANDTH = new BigDecimal("0.001");
    public static final BigDecimal MILLIONTH = new BigDecimal("0.000001");
    public static final BigDecimal NAUTICAL_MILES_PER_MM = new BigDecimal("0.000000539956803");

}
