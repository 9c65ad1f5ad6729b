/*
 * Computes the fields of a CalcResult from one another and writes them back into the same object,
 * which each public method also returns. splitTime converts the value from unitTarget to unitFrom,
 * divides it by the amount and breaks the quotient into hours, minutes, seconds and milliseconds.
 * formatAmount and formatDisplay read that split back; formatAmount divides the converted value by
 * number, and formatDisplay divides number by it. formatValue multiplies amount by number to
 * rebuild the value. Division runs to 32 places half-even, and Rounding.round trims each text
 * result to the caller's scale.
 */
package in.elnevik.speed.calculator.calculation;

import java.math.BigDecimal;

public class Calculations {

    /**
     * Example with equal unit codes: value "10", amount "4" and amountUnit 3 give 2.5, times
     * 3600000 is 9000000 ms, which splits into 2 h, 30 min, 0 s and 0 ms.
     */
    public static CalcResult splitTime(CalcResult cr) {
        UnitConverter unitConverter = new UnitConverter();
        BigDecimal value = new BigDecimal(cr.getValue());
        // Equal codes skip the conversion, so no rounded reciprocal factor touches the input.
        if (cr.getUnitTarget() != cr.getUnitFrom()) {
            value = unitConverter.toBase(cr.getUnitTarget(), value);
            value = unitConverter.fromBase(cr.getUnitFrom(), value);
        }
        BigDecimal t;
        try {
            t = value.divide(new BigDecimal(cr.getAmount()), 32, BigDecimal.ROUND_HALF_EVEN);
        } catch (Exception e) {
            t = BigDecimal.ZERO;
        }
        // amount unit: 0 ms, 1 s, 2 min, 3 h
        switch (cr.getAmountUnit()) {
        case 3:
            t = t.multiply(Factors.MS_PER_HOUR);
            break;

        case 2:
            t = t.multiply(Factors.MS_PER_MINUTE);
            break;

        case 1:
            t = t.multiply(Factors.MS_PER_SECOND);
            break;

        // Code 0 or any unknown code leaves t as it is, in milliseconds.
        default:
            break;
        }
        // longValue drops the fraction; a long holds durations far past the int range.
        long remaining = t.longValue();
        // Java's / and % truncate toward zero, so a negative t gives parts that are zero or
        // negative.
        long hours = remaining / 3600000;
        remaining %= 3600000;
        long minutes = remaining / 60000;
        remaining %= 60000;
        long seconds = remaining / 1000;
        remaining %= 1000;
        long milliseconds = remaining;
        cr.setHours(hours);
        cr.setMinutes(minutes);
        cr.setSeconds(seconds);
        cr.setMilliseconds(milliseconds);
        return cr;
    }

    public static CalcResult formatAmount(CalcResult cr, int scale) {
        UnitConverter converter = new UnitConverter();
        double hours = cr.getHours();
        double minutes = cr.getMinutes();
        double seconds = cr.getSeconds();
        double milliseconds = cr.getMilliseconds();
        int unitSource = cr.getUnitFrom();
        int amountMode = cr.getAmountUnit();
        int unitTarget = cr.getUnitTarget();
        BigDecimal value = new BigDecimal(cr.getValue());
        BigDecimal result;
        boolean isUnitScale = false;
        // True only when the split is exactly one unit of the code from getAmountUnit, e.g. code 2
        // with 0 h, 1 min, 0 s, 0 ms; codes outside 0 to 3 leave it false.
        switch (amountMode) {
        case 0:
            isUnitScale = hours + minutes + seconds == 0 && milliseconds == 1;
            break;

        case 1:
            isUnitScale = hours + minutes + milliseconds == 0 && seconds == 1;
            break;

        case 2:
            isUnitScale = hours + seconds + milliseconds == 0 && minutes == 1;
            break;

        case 3:
            isUnitScale = minutes + seconds + milliseconds == 0 && hours == 1;
            break;
        }
        String formatted;
        // With equal unit codes and a one-unit split, the value text is rounded and used as the
        // amount without reading number.
        if (unitSource == unitTarget && isUnitScale) {
            formatted = value.toPlainString();
            formatted = Rounding.round(formatted, scale);
        } else {
            // Building number from its Double.toString text gives 2.5 as exactly 2.5, not a binary
            // expansion; the value is converted in the same direction as in splitTime.
            BigDecimal amount = new BigDecimal(cr.getNumber() + "");
            value = converter.toBase(unitTarget, value);
            value = converter.fromBase(unitSource, value);
            if (amount.compareTo(BigDecimal.ZERO) == 0) {
                formatted = "0";
            } else {
                // divideByUnit scales number down by the milliseconds per unit first, e.g. 9000000
                // with code 3 becomes 2.5, and then divides the value by it.
                result = divideByUnit(value, amount, amountMode);
                formatted = result.toPlainString();
                formatted = Rounding.round(formatted, scale);
            }
        }
        cr.setAmount(formatted);
        return cr;
    }

    // amount mode: 0-3 a single unit (ms, s, min, h), 6-8 split into h/m/s/ms parts
    private static String formatDuration(BigDecimal ms, BigDecimal number, int amountMode, int scale) {
        // A zero or negative value or number returns a zero text shaped like the mode; other codes
        // fall through to the switch below, which lacks them too and returns an empty string.
        if (ms.compareTo(BigDecimal.ZERO) <= 0 || number.compareTo(BigDecimal.ZERO) <= 0) switch (amountMode) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "0";

        case 6:
            return "0h 0m 0s 0ms";

        case 7:
            return "0m 0s 0ms";

        case 8:
            return "0s 0ms";
        }
        BigDecimal result;
        switch (amountMode) {
        // Modes 0 to 3 divide number by the value and then by milliseconds per unit: number
        // 9000000 over value 30 is 300000, which mode 3 turns into 0.0833… before rounding.
        case 3:
            result = number.divide(ms, 32, BigDecimal.ROUND_HALF_EVEN);
            result = result.divide(Factors.MS_PER_HOUR, 32, BigDecimal.ROUND_HALF_EVEN);
            return Rounding.round(result.toPlainString(), scale);

        case 2:
            result = number.divide(ms, 32, BigDecimal.ROUND_HALF_EVEN);
            result = result.divide(Factors.MS_PER_MINUTE, 32, BigDecimal.ROUND_HALF_EVEN);
            return Rounding.round(result.toPlainString(), scale);

        case 1:
            result = number.divide(ms, 32, BigDecimal.ROUND_HALF_EVEN);
            result = result.divide(Factors.MS_PER_SECOND, 32, BigDecimal.ROUND_HALF_EVEN);
            return Rounding.round(result.toPlainString(), scale);

        case 0:
            result = number.divide(ms, 32, BigDecimal.ROUND_HALF_EVEN);
            return Rounding.round(result.toPlainString(), scale);

        case 6: {
            // The quotient is rounded half-even to whole milliseconds, then each part is cut with
            // intValue: 9000000 over value 4 is 2250000 ms, giving 0 h, 37 min (37.5 cut), 30 s
            // and 0 ms, shown as "0h 37m 30s 0ms".
            ms = number.divide(ms, 0, BigDecimal.ROUND_HALF_EVEN);
            BigDecimal hours = ms.divide(Factors.MS_PER_HOUR, 32, BigDecimal.ROUND_HALF_EVEN);
            hours = new BigDecimal(hours.intValue() + "");
            ms = ms.subtract(hours.multiply(Factors.MS_PER_HOUR));
            BigDecimal minutes = ms.divide(Factors.MS_PER_MINUTE, 32, BigDecimal.ROUND_HALF_EVEN);
            minutes = new BigDecimal(minutes.intValue() + "");
            ms = ms.subtract(minutes.multiply(Factors.MS_PER_MINUTE));
            BigDecimal seconds = ms.divide(Factors.MS_PER_SECOND, 32, BigDecimal.ROUND_HALF_EVEN);
            seconds = new BigDecimal(seconds.intValue() + "");
            ms = ms.subtract(seconds.multiply(Factors.MS_PER_SECOND));
            // The total was rounded half-even to whole milliseconds first, so 999.5 ms or more
            // carries into the next second.
            ms = ms.divide(BigDecimal.ONE, 0, BigDecimal.ROUND_HALF_EVEN);
            String s = hours.toPlainString() + "h ";
            s = s + minutes.toPlainString() + "m ";
            s = s + seconds.intValue() + "s ";
            s = s + ms.intValue() + "ms";
            return s;
        }

        case 7: {
            // Hours are not split off, so minutes can exceed 59: 7500000 ms reads "125m 0s 0ms".
            ms = number.divide(ms, 0, BigDecimal.ROUND_HALF_EVEN);
            BigDecimal minutes = ms.divide(Factors.MS_PER_MINUTE, 32, BigDecimal.ROUND_HALF_EVEN);
            minutes = new BigDecimal(minutes.intValue() + "");
            ms = ms.subtract(minutes.multiply(Factors.MS_PER_MINUTE));
            BigDecimal seconds = ms.divide(Factors.MS_PER_SECOND, 32, BigDecimal.ROUND_HALF_EVEN);
            seconds = new BigDecimal(seconds.intValue() + "");
            ms = ms.subtract(seconds.multiply(Factors.MS_PER_SECOND));
            ms = ms.divide(BigDecimal.ONE, 0, BigDecimal.ROUND_HALF_EVEN);
            String s = minutes.toPlainString() + "m ";
            s = s + seconds.toPlainString() + "s ";
            s = s + ms.intValue() + "ms";
            return s;
        }

        case 8: {
            // Everything above a second stays in seconds, e.g. 125000 ms gives "125s 0ms".
            ms = number.divide(ms, 0, BigDecimal.ROUND_HALF_EVEN);
            BigDecimal seconds = ms.divide(Factors.MS_PER_SECOND, 32, BigDecimal.ROUND_HALF_EVEN);
            seconds = new BigDecimal(seconds.intValue() + "");
            ms = ms.subtract(seconds.multiply(Factors.MS_PER_SECOND));
            ms = ms.divide(BigDecimal.ONE, 0, BigDecimal.ROUND_HALF_EVEN);
            String s = seconds.toPlainString() + "s ";
            s = s + ms.intValue() + "ms";
            return s;
        }
        }
        return "";
    }

    /**
     * Divides value by amount after amount is scaled to units of unit (0 ms, 1 s, 2 min, 3 h).
     * Cases 1 to 3 use divide(factor, mode), which keeps value's own scale, so the quotient has as
     * many decimal places as value; case 0 keeps 32. A zero divisor yields BigDecimal.ZERO, and a
     * code outside 0 to 3 returns null.
     */
    private static BigDecimal divideByUnit(BigDecimal value, BigDecimal amount, int unit) {
        BigDecimal factor;
        try {
            switch (unit) {
            case 3:
                factor = amount.divide(Factors.MS_PER_HOUR, 32, BigDecimal.ROUND_HALF_EVEN);
                return value.divide(factor, BigDecimal.ROUND_HALF_EVEN);

            case 2:
                factor = amount.divide(Factors.MS_PER_MINUTE, 32, BigDecimal.ROUND_HALF_EVEN);
                return value.divide(factor, BigDecimal.ROUND_HALF_EVEN);

            case 1:
                factor = amount.divide(Factors.MS_PER_SECOND, 32, BigDecimal.ROUND_HALF_EVEN);
                return value.divide(factor, BigDecimal.ROUND_HALF_EVEN);

            case 0:
                return value.divide(amount, 32, BigDecimal.ROUND_HALF_EVEN);
            }
        } catch (ArithmeticException e) {
            return BigDecimal.ZERO;
        }
        return null;
    }

    public static CalcResult formatValue(CalcResult cr, int scale) {
        UnitConverter converter = new UnitConverter();
        // new BigDecimal(double) keeps the double's exact binary expansion, unlike the string form
        // used in formatAmount and formatDisplay; the 32-place divide and the final rounding limit
        // the digits.
        BigDecimal n = new BigDecimal(cr.getNumber());
        // Any amountUnit outside 0 to 3 keeps this hour factor.
        BigDecimal ms = Factors.MS_PER_HOUR;
        BigDecimal amount = new BigDecimal(cr.getAmount());
        String formatted;
        BigDecimal value;
        switch (cr.getAmountUnit()) {
        case 0:
            ms = BigDecimal.ONE;
            break;

        case 1:
            ms = Factors.MS_PER_SECOND;
            break;

        case 2:
            ms = Factors.MS_PER_MINUTE;
            break;

        case 3:
            ms = Factors.MS_PER_HOUR;
            break;
        }
        // Example: amount "12", amountUnit 3 and number 9000000 give 12 × 9000000 / 3600000 = 30.
        value = amount.multiply(n);
        try {
            value = value.divide(ms, 32, BigDecimal.ROUND_HALF_EVEN);
        } catch (Exception e) {
            value = BigDecimal.ZERO;
        }
        if (cr.getUnitTarget() == cr.getUnitFrom()) {
            formatted = value.toPlainString();
        } else {
            // Runs from unitFrom to unitTarget, the reverse of splitTime's direction.
            value = converter.toBase(cr.getUnitFrom(), value);
            value = converter.fromBase(cr.getUnitTarget(), value);
            formatted = value.toPlainString();
        }
        formatted = Rounding.round(formatted, scale);
        cr.setValue(formatted);
        return cr;
    }

    public static CalcResult formatDisplay(CalcResult cr, int scale) {
        UnitConverter converter = new UnitConverter();
        double hours = cr.getHours();
        double minutes = cr.getMinutes();
        double seconds = cr.getSeconds();
        double milliseconds = cr.getMilliseconds();
        int amountMode = cr.getAmountMode();
        int unitSource = cr.getUnitSource();
        int unitTarget = cr.getUnitTarget();
        BigDecimal value = new BigDecimal(cr.getValue());
        boolean isUnitScale = false;
        switch (amountMode) {
        case 0:
            isUnitScale = hours == 0 && minutes == 0 && seconds == 0 && milliseconds == 1;
            break;

        case 1:
            isUnitScale = hours == 0 && minutes == 0 && milliseconds == 0 && seconds == 1;
            break;

        case 2:
            isUnitScale = hours == 0 && seconds == 0 && milliseconds == 0 && minutes == 1;
            break;

        case 3:
            isUnitScale = minutes == 0 && seconds == 0 && milliseconds == 0 && hours == 1;
            break;
        }
        // This rounded value remains as display only when number is not positive, because a
        // positive number replaces it with the formatDuration text below.
        if (unitSource == unitTarget && isUnitScale) cr.setDisplay(Rounding.round(value.toPlainString(), scale));
        String formatted;
        BigDecimal number = new BigDecimal(cr.getNumber() + "");
        value = converter.toBase(unitTarget, value);
        value = converter.fromBase(unitSource, value);
        if (number.compareTo(BigDecimal.ZERO) > 0) {
            formatted = formatDuration(value, number, amountMode, scale);
            cr.setDisplay(formatted);
        }
        return cr;
    }
}
