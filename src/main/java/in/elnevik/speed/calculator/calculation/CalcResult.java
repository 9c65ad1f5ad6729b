/*
 * Holds one calculation's inputs and results as mutable fields that the static methods of
 * Calculations read and overwrite in place. Decimal text sits in amount, value and display, an
 * hours/minutes/seconds/milliseconds split sits in doubles, and unit and mode codes sit in ints.
 * The three text getters return "0" for null or empty text, so callers can pass them straight to
 * new BigDecimal. Related codes are stored apart: splitTime, formatAmount and formatValue read
 * unitFrom and amountUnit, while formatDisplay reads unitSource and amountMode, so each must be
 * set for the method that uses it.
 */
package in.elnevik.speed.calculator.calculation;

/**
 * This class stores the result of a calculation.
 */
public class CalcResult implements Cloneable{

    private String amount;
    private double hours;
    private String display;
    private int unitFrom;
    private int amountUnit;
    private double minutes;
    private int unitSource;
    private String value;
    private double seconds;
    private int amountMode;
    private double milliseconds;
    private int unitTarget;
    /**
     * Picks the branch of UnitConverter.format; codes 0 to 8 produce text, and any other code
     * gives an empty string.
     */
    private int outputFormat;
    /**
     * Read by formatAmount, formatValue and formatDisplay; in formatAmount a zero here gives an
     * amount of "0" unless the one-unit case applies.
     */
    private double number;

    public String getAmount() {
        if (amount != null && !amount.equals("")) {
            return amount;
        } else {
            return "0";
        }
    }

    public void setHours(double h) {
        hours = h;
    }

    public void setUnitFrom(int unitFrom) {
        this.unitFrom = unitFrom;
    }

    public void setAmount(String newAmount) {
        this.amount = newAmount;
    }

    public int getUnitFrom() {
        return unitFrom;
    }

    public void setMinutes(double minutes) {
        this.minutes = minutes;
    }

    public void setAmountUnit(int unit) {
        this.amountUnit = unit;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getAmountUnit() {
        return this.amountUnit;
    }

    public void setSeconds(double seconds) {
        this.seconds = seconds;
    }

    public void setUnitSource(int unitSource) {
        this.unitSource = unitSource;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplay() {
        if (display != null && !display.equals("")) {
            return display;
        } else {
            return "0";
        }
    }

    public void setMilliseconds(double milliseconds) {
        this.milliseconds = milliseconds;
    }

    public void setAmountMode(int amountMode) {
        this.amountMode = amountMode;
    }

    public int getUnitSource() {
        return unitSource;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public void setUnitTarget(int unitTarget) {
        this.unitTarget = unitTarget;
    }

    public int getAmountMode() {
        return amountMode;
    }

    public void setOutputFormat(int format) {
        this.outputFormat = format;
    }

    public String getValue() {
        if (value != null && !value.equals("")) {
            return value;
        } else {
            return "0";
        }
    }

    public int getUnitTarget() {
        return unitTarget;
    }

    public double getHours() {
        return hours;
    }

    public double getMinutes() {
        return minutes;
    }

    public double getSeconds() {
        return seconds;
    }

    public double getMilliseconds() {
        return milliseconds;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public double getNumber() {
        return number;
    }
}
