/*
 * Contract for a calculator screen: give a one-line text summary and reset its inputs.
 */
package in.elnevik.speed.calculator.activity;

public interface CalculatorFragment {
    String getSummary();
    void reset();
}
