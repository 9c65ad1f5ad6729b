/*
 * Converts lengths between numbered unit codes by way of millimetres, and renders a CalcResult's
 * hours/minutes/seconds/milliseconds split as text selected by outputFormat. toBase multiplies by
 * millimetres per unit and fromBase by units per millimetre, so a conversion from code a to code b
 * is fromBase(b, toBase(a, v)), which is how Calculations chains them. Both return null for codes
 * outside 0 to 11, and codes 10 and 11 share one factor. format reads only the split fields and
 * outputFormat, never the unit codes.
 */
package in.elnevik.speed.calculator.calculation;

import java.math.BigDecimal;

public class UnitConverter  {

    public String format(CalcResult cr, int scale) {
        // Cases 0 to 3 add the split back into total milliseconds and show it rounded in ms, s,
        // min or h; cases 4 to 8 join whole parts with unit suffixes.
        switch (cr.getOutputFormat()) {
        case 0: {
            double result = cr.getHours() * 3600000D;
            result = result + cr.getMinutes() * 60000D
                    + cr.getSeconds() * 1000D + cr.getMilliseconds();
            // result + "" uses Double.toString, which writes ten million and above with an
            // exponent, e.g. "1.0E7"; BigDecimal parses it, and round writes "10000000" at scale
            // 0.
            return Rounding.round(result + "", scale);
        }

        // Cases 1 to 3 divide the same total by 1000, 60000 or 3600000 at 32 places: 5400000 ms
        // becomes 5400 s, 90 min or 1.5 h.
        case 1: {
            double result = cr.getHours() * 3600000D;
            result = result + cr.getMinutes() * 60000D + cr.getSeconds() * 1000D
                    + cr.getMilliseconds();
            return Rounding.round(new BigDecimal(result).
            divide(Factors.MS_PER_SECOND, 32, BigDecimal.ROUND_HALF_EVEN).toPlainString(), scale);
        }

        case 2: {
            double result = cr.getHours() * 3600000D;
            result = result + cr.getMinutes() * 60000D
                    + cr.getSeconds() * 1000D + cr.getMilliseconds();
            return Rounding.round(new BigDecimal(result).
            divide(Factors.MS_PER_MINUTE, 32, BigDecimal.ROUND_HALF_EVEN).toPlainString(), scale);
        }

        case 3: {
            double result = cr.getHours() * 3600000D;
            result = result + cr.getMinutes() * 60000D
                    + cr.getSeconds() * 1000D + cr.getMilliseconds();
            return Rounding.round(new BigDecimal(result).
            divide(Factors.MS_PER_HOUR, 32, BigDecimal.ROUND_HALF_EVEN).toPlainString(), scale);
        }

        case 4: {
            double hours = cr.getHours();
            double minutes = cr.getMinutes();
            double seconds = cr.getSeconds();
            // Seconds above 29 round the minutes up, so 2 h 14 min 30 s shows "2h 15m ";
            // milliseconds are ignored.
            if (seconds > 29) minutes++;
            String formatted = "";
            formatted = formatted + (int) hours + "h ";
            formatted = formatted + (int) minutes + "m ";
            return formatted;
        }

        case 5: {
            double hours = cr.getHours();
            double minutes = cr.getMinutes();
            double seconds = cr.getSeconds();
            double milliseconds = cr.getMilliseconds();
            // 500 ms or more rounds the seconds up, so 0 h 1 min 5 s 600 ms shows "0h 1m 6s ".
            if (milliseconds >= 500) seconds++;
            String formatted = "";
            formatted = formatted + (int) hours + "h ";
            formatted = formatted + (int) minutes + "m ";
            formatted = formatted + (int) seconds + "s ";
            return formatted;
        }

        case 6:
            // formatted is declared in this case without braces, so cases 7 and 8 reuse it; giving
            // this case its own block would need declarations added there.
            String formatted = "";
            formatted = formatted + (int) cr.getHours() + "h ";
            formatted = formatted + (int) cr.getMinutes() + "m ";
            formatted = formatted + (int) cr.getSeconds() + "s ";
            formatted = formatted + (int) cr.getMilliseconds() + "ms";
            return formatted;

        case 7: {
            // Hours fold into minutes, so 2 h 5 min shows as "125m", and the int casts drop any
            // fractions.
            double minutes = cr.getHours() * 60D + cr.getMinutes();
            formatted = "";
            formatted = formatted + (int) minutes + "m ";
            formatted = formatted + (int) cr.getSeconds() + "s ";
            formatted = formatted + (int) cr.getMilliseconds() + "ms";
            return formatted;
        }
        case 8: {
            // Hours and minutes fold into seconds, so 1 h 1 min 5 s shows as "3665s".
            double seconds = cr.getHours() * 3600D + cr.getMinutes()
                    * 60D + cr.getSeconds();
            formatted = "";
            formatted = formatted + (int) seconds + "s ";
            formatted = formatted + (int) cr.getMilliseconds() + "ms ";
            return formatted;
        }
        }
        return "";
    }

    // Converts a value in the given length unit to millimetres.
    public BigDecimal toBase(int unit, BigDecimal value) {
        BigDecimal convert;
        // Codes 0 to 4 use fixed millimetre lengths, 5 to 9 the powers of ten from 1 to 1000000,
        // and 10 and 11 the same nautical-mile factor; any other code returns null without reading
        // value.
        switch (unit) {
        case 0:
            convert = Factors.MM_PER_INCH;
            break;

        case 1:
            convert = Factors.MM_PER_FOOT;
            break;

        case 2:
            convert = Factors.MM_PER_YARD;
            break;

        case 3:
            convert = Factors.MM_PER_MILE;
            break;

        case 4:
            convert = Factors.MM_PER_THREE_NAUTICAL_MILES;
            break;

        case 5:
            convert = Factors.ONE;
            break;

        case 6:
            convert = Factors.TEN;
            break;

        case 7:
            convert = Factors.HUNDRED;
            break;

        case 8:
            convert = Factors.THOUSAND;
            break;

        case 9:
            convert = Factors.MILLION;
            break;

        case 10:
        case 11:
            convert = Factors.MM_PER_NAUTICAL_MILE;
            break;

        default:
            return null;
        }
        return value.multiply(convert);
    }

    // Converts a value in millimetres to the given length unit.
    public BigDecimal fromBase(int unit, BigDecimal value) {
        BigDecimal convert;
        // The factors here are the rounded reciprocals from Factors, so fromBase(u, toBase(u, v))
        // can differ from v in the last digits for codes 0 to 4, 10 and 11.
        switch (unit) {
        case 0:
            convert = Factors.INCHES_PER_MM;
            break;

        case 1:
            convert = Factors.FEET_PER_MM;
            break;

        case 2:
            convert = Factors.YARDS_PER_MM;
            break;

        case 3:
            convert = Factors.MILES_PER_MM;
            break;

        case 4:
            convert = Factors.THREE_NAUTICAL_MILES_PER_MM;
            break;

        case 5:
            convert = Factors.ONE;
            break;

        case 6:
            convert = Factors.TENTH;
            break;

        case 7:
            convert = Factors.HUNDREDTH;
            break;

        case 8:
            convert = Factors.THOUSANDTH;
            break;

        case 9:
            convert = Factors.MILLIONTH;
            break;

        case 10:
        case 11:
            convert = Factors.NAUTICAL_MILES_PER_MM;
            break;

        default:
            return null;
        }
        return value.multiply(convert);
    }
}
