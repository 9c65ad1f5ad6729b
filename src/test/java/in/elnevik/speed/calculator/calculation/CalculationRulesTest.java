/*
 * Tests the calculation classes directly, without any screen. The tests cover UnitConverter's
 * conversions to and from its base length unit and its ten time formats. They also cover how
 * Calculations treats zero time, exactly one unit of time and the pace display modes. The helper
 * builds a CalcResult whose total milliseconds agree with its hour, minute, second and millisecond
 * parts.
 */
package in.elnevik.speed.calculator.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

public class CalculationRulesTest {

    private static CalcResult time(double h, double m, double s, double ms) {
        CalcResult cr = new CalcResult();
        cr.setHours(h);
        cr.setMinutes(m);
        cr.setSeconds(s);
        cr.setMilliseconds(ms);
        // For example, time(1, 2, 3, 4) gives ((60 + 2) × 60 + 3) × 1000 + 4 = 3,723,004.
        cr.setNumber(((h * 60 + m) * 60 + s) * 1000 + ms);
        return cr;
    }

    @Test
    public void lengthConversionsGoThroughMillimetres() {
        UnitConverter converter = new UnitConverter();
        assertEquals(0, new BigDecimal("1609344").compareTo(converter.toBase(3, BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("5556000").compareTo(converter.toBase(4, BigDecimal.ONE)));
        assertEquals(0, BigDecimal.ONE.compareTo(converter.fromBase(9, new BigDecimal("1000000"))));
        // Codes 10 and 11 convert the same amount identically.
        assertEquals(0, converter.toBase(10, BigDecimal.ONE).compareTo(converter.toBase(11, BigDecimal.ONE)));
        // the reciprocals are rounded, so an inch round trip is close but not exact
        assertEquals("1.0000000066", converter.fromBase(0, converter.toBase(0, BigDecimal.ONE)).toPlainString());
        // Codes outside 0 to 11 give null rather than a number.
        assertNull(converter.toBase(12, BigDecimal.ONE));
        assertNull(converter.fromBase(-1, BigDecimal.ONE));
    }

    @Test
    public void nineTimeFormats() {
        UnitConverter converter = new UnitConverter();
        CalcResult cr = time(1, 2, 3, 4);
        // The first four formats divide 3,723,004 ms: by 1 for 3723004.00, by 1000 for 3723.00, by
        // 60,000 for 62.05 and by 3,600,000 for 1.03. Format 9 gives an empty string.
        String[] expected = {"3723004.00", "3723.00", "62.05", "1.03", "1h 2m ", "1h 2m 3s ",
                "1h 2m 3s 4ms", "62m 3s 4ms", "3723s 4ms ", ""};
        for (int format = 0; format < expected.length; format++) {
            cr.setOutputFormat(format);
            assertEquals("format " + format, expected[format], converter.format(cr, 2));
        }
        // formats 4 and 5 round the last part up without carrying
        CalcResult half = time(1, 59, 30, 500);
        half.setOutputFormat(4);
        // 59 min 30.5 s rounds to 60 minutes, which stays beside the hour instead of turning into
        // 2h.
        assertEquals("1h 60m ", converter.format(half, 2));
        half.setOutputFormat(5);
        assertEquals("1h 59m 31s ", converter.format(half, 2));
    }

    @Test
    public void zeroTimeGivesZero() {
        CalcResult speed = time(0, 0, 0, 0);
        speed.setValue("10");
        speed.setAmountUnit(3);
        // Zero time gives the amount "0" instead of a division by zero.
        assertEquals("0", Calculations.formatAmount(speed, 2).getAmount());

        CalcResult noSpeed = new CalcResult();
        noSpeed.setValue("10");
        noSpeed.setAmount("0");
        noSpeed.setAmountUnit(3);
        Calculations.splitTime(noSpeed);
        // An amount of "0" splits into all-zero parts.
        assertEquals(0, noSpeed.getHours() + noSpeed.getMinutes() + noSpeed.getSeconds() + noSpeed.getMilliseconds(), 0);

        CalcResult pace = time(0, 0, 0, 0);
        pace.setValue("10");
        pace.setAmountMode(2);
        assertEquals("0", Calculations.formatDisplay(pace, 2).getDisplay());
    }

    @Test
    public void exactlyOneUnitOfTimeTakesTheValueAsItIs() {
        CalcResult speed = time(0, 1, 0, 0);
        speed.setValue("7.125");
        speed.setAmountUnit(2);
        // 7.125 to two places reads 7.12, so a half is not rounded up here.
        assertEquals("7.12", Calculations.formatAmount(speed, 2).getAmount());
        // with different units the value is converted: 1 km in one minute is 0.62 miles per minute
        speed.setUnitFrom(3);
        speed.setUnitTarget(9);
        speed.setValue("1");
        assertEquals("0.62", Calculations.formatAmount(speed, 2).getAmount());

        CalcResult pace = time(0, 1, 0, 0);
        // Zeroing the total leaves only the minute part, still one unit, to mark the time.
        pace.setNumber(0);
        pace.setValue("7.125");
        pace.setAmountMode(2);
        assertEquals("7.12", Calculations.formatDisplay(pace, 2).getDisplay());
    }

    @Test
    public void durationModes() {
        // modes 4 and 5 have no duration form: the empty display reads back as "0"
        String[] expected = {"3723004.00", "3723.00", "62.05", "1.03", "0", "0", "1h 2m 3s 4ms", "62m 3s 4ms", "3723s 4ms"};
        // The three duration forms keep their layout at zero, while the numeric modes show a bare
        // "0".
        String[] zero = {"0", "0", "0", "0", "0", "0", "0h 0m 0s 0ms", "0m 0s 0ms", "0s 0ms"};
        for (int mode = 0; mode < expected.length; mode++) {
            CalcResult pace = time(1, 2, 3, 4);
            pace.setUnitSource(9);
            pace.setUnitTarget(9);
            pace.setAmountMode(mode);
            pace.setValue("1");
            assertEquals("mode " + mode, expected[mode], Calculations.formatDisplay(pace, 2).getDisplay());
            pace.setValue("0");
            // The display from the first call is cleared, so the zero-distance case is formatted
            // anew.
            pace.setDisplay(null);
            assertEquals("zero distance, mode " + mode, zero[mode], Calculations.formatDisplay(pace, 2).getDisplay());
        }
    }
}
