/*
 * Runs the speed screen, which takes a distance and an hours/minutes/seconds/milliseconds time and
 * shows the speed in the chosen distance and time units. Text edits and focus changes go through
 * scheduleCalculation, a 500 ms debounce that then runs calculateSpeed on the UI thread, while
 * spinner picks call calculateSpeed at once. calculateSpeed cleans the inputs, packs them into a
 * CalcResult, formats it with Calculations.formatAmount, shows it, stores it in AppPreferences and
 * passes the unit choices to reportResult. restoreInputs reads the stored result back when the
 * view is created, on resume and on reset. valueWatcher detaches the text watchers while code
 * writes to the fields.
 */
package in.elnevik.speed.calculator.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.calculation.CalcResult;
import in.elnevik.speed.calculator.calculation.Calculations;
import in.elnevik.speed.calculator.logging.Logger;
import in.elnevik.speed.calculator.helper.AppPreferences;
import in.elnevik.speed.calculator.views.InputUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the calculation of speed
 */
public class SpeedFragment extends Fragment implements TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
        CalculatorFragment {

    private TextView tvResult;
    private Spinner spResultDistanceUnit, spResultTimeUnit;
    private EditText etDistanceValue;
    private Spinner spDistanceUnit;
    private EditText etHour, etMinute, etSecond, etMilliseconds;
    /**
     * Holds the last speed result and the precision; onCreate sets it, so every method that reads
     * it needs onCreate to have run first.
     */
    private AppPreferences calculatorStore;
    /**
     * onBeforeUpdate detaches and onAfterUpdate reattaches this fragment as the text watcher of
     * all five inputs, so text written between the two calls does not reach onTextChanged and
     * schedule another calculation.
     */
    private final InputUtils.TextUpdateListener valueWatcher = new InputUtils.TextUpdateListener() {
        @Override
        public void onBeforeUpdate() {
            removeTextWatchers();
        }

        @Override
        public void onAfterUpdate() {
            addTextWatchers();
        }
    };
    /**
     * Sum of the three spinner positions at the last reported event; reportResult uses it with
     * lastResultText to skip reports when nothing changed.
     */
    private int lastUnitSum = 0;
    private String lastResultText = "";
    /**
     * Replaced on every schedule, because a cancelled Timer cannot take new tasks.
     */
    private Timer calcTimer = new Timer();
    /**
     * Stays null when the host context does not implement AnalyticsListener.
     */
    private AnalyticsListener listener;
    /**
     * Set when calculateSpeed forces the time unit, so the next onItemSelected, which the spinner
     * may call later, clears it and does not start another calculation.
     */
    private boolean ignoreSelection = false;

    /**
     * The stored CalcResult maps back onto the screen: amount to the result text, unitFrom and
     * amountUnit to the result spinners, value and unitTarget to the distance input, and the split
     * time parts to the four time fields.
     */
    private void restoreInputs() {
        CalcResult result = calculatorStore.getSpeedResult();

        if (result != null) {
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, tvResult, result.getAmount(), false);
            spResultDistanceUnit.setSelection(result.getUnitFrom());
            spResultTimeUnit.setSelection(result.getAmountUnit());

            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etDistanceValue, result.getValue(), false);
            spDistanceUnit.setSelection(result.getUnitTarget());

            InputUtils.setNumberText(getActivity(), valueWatcher, etHour, result.getHours(), false);
            InputUtils.setNumberText(getActivity(), valueWatcher, etMinute, result.getMinutes(), false);
            InputUtils.setNumberText(getActivity(), valueWatcher, etSecond, result.getSeconds(), false);
            InputUtils.setNumberText(getActivity(), valueWatcher, etMilliseconds, result.getMilliseconds(), false);
        } else {
            // With no stored result the spinners take default positions and every field is
            // emptied.
            spResultDistanceUnit.setSelection(9);
            spResultTimeUnit.setSelection(3);
            spDistanceUnit.setSelection(3);

            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, tvResult, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etDistanceValue, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etHour, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etMinute, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etSecond, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etMilliseconds, "", false);
        }
    }

    /**
     * Reads the four time fields, writes "0" back into any empty one, and stores the total
     * duration in milliseconds as the result's number.
     */
    private void applyInputs(CalcResult result) {
        boolean error = false;

        String data = etHour.getText().toString();
        // An empty field counts as zero and is also shown as "0".
        if (data.length() < 1) {
            data = "0";
            InputUtils.setText(getActivity(), valueWatcher, etHour, "0");
        }

        double hour, minute, second, milliseconds;

        // A value that fails to parse is reset to 0 on screen and marks the whole input as an
        // error.
        try {
            hour = Double.parseDouble(data);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), valueWatcher, etHour, 0.0);
            hour = 0;
            error = true;
        }

        data = etMinute.getText().toString();
        if (data.length() < 1) {
            data = "0";
            InputUtils.setText(getActivity(), valueWatcher, etMinute, "0");
        }

        try {
            minute = Double.parseDouble(data);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), valueWatcher, etMinute, 0.0);
            minute = 0;
            error = true;
        }

        data = etSecond.getText().toString();
        if (data.length() < 1) {
            data = "0";
            InputUtils.setText(getActivity(), valueWatcher, etSecond, "0");
        }

        try {
            second = Double.parseDouble(data);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), valueWatcher, etSecond, 0.0);
            second = 0;
            error = true;
        }

        data = etMilliseconds.getText().toString();
        if (data.length() < 1) {
            data = "0";
            InputUtils.setText(getActivity(), valueWatcher, etMilliseconds, "0");
        }

        try {
            milliseconds = Double.parseDouble(data);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), valueWatcher, etMilliseconds, 0.0);
            milliseconds = 0;
            error = true;
        }

        // After any parse error the number becomes 0 and the separate time parts are not stored on
        // the result.
        if (error) {
            result.setNumber(0.0);
        } else {
            result.setHours(hour);
            result.setMinutes(minute);
            result.setSeconds(second);
            result.setMilliseconds(milliseconds);

            // Folds the parts into milliseconds, e.g. 1 h 2 min 3 s 4 ms gives 4 + 3000 + 120000 +
            // 3600000 = 3723004.
            milliseconds += second * 1000;
            milliseconds += minute * 60 * 1000;
            milliseconds += hour * 60 * 60 * 1000;

            result.setNumber(milliseconds);
        }
    }

    private void setSpinnerListeners() {
        spResultDistanceUnit.setOnItemSelectedListener(this);
        spResultTimeUnit.setOnItemSelectedListener(this);
        spDistanceUnit.setOnItemSelectedListener(this);
    }

    private void setFocusListeners() {
        etDistanceValue.setOnFocusChangeListener(this);

        etHour.setOnFocusChangeListener(this);
        etMinute.setOnFocusChangeListener(this);
        etSecond.setOnFocusChangeListener(this);
        etMilliseconds.setOnFocusChangeListener(this);
    }

    /**
     * Each edit field gets this fragment as its TextWatcher, which routes edits to onTextChanged
     * and then scheduleCalculation.
     */
    private void addTextWatchers() {
        etDistanceValue.addTextChangedListener(this);

        etHour.addTextChangedListener(this);
        etMinute.addTextChangedListener(this);
        etSecond.addTextChangedListener(this);
        etMilliseconds.addTextChangedListener(this);
    }

    private void removeTextWatchers() {
        etDistanceValue.removeTextChangedListener(this);

        etHour.removeTextChangedListener(this);
        etMinute.removeTextChangedListener(this);
        etSecond.removeTextChangedListener(this);
        etMilliseconds.removeTextChangedListener(this);
    }

    /**
     * Runs on the UI thread, either from a spinner pick or from the debounced task.
     */
    private void calculateSpeed() {
        Log.d("FRG_SPEED", "calculateSpeed() called");

        if (spResultDistanceUnit.getSelectedItemPosition() == 11 && spResultTimeUnit.getSelectedItemPosition() != 3) /* Knot: Nautical Mile per Hour */ {
            // force the time unit to hours
            ignoreSelection = true; //ignore spinner's selection handling
            spResultTimeUnit.setSelection(3);

            Toast.makeText(getActivity(), "Note: Knots = Nautical Miles per Hour", Toast.LENGTH_LONG).show();
        }

        CalcResult data = new CalcResult();

        String distance = etDistanceValue.getText().toString();
        // Text that is empty or parses to zero, such as "0.00", and text that does not parse, are
        // all replaced by "0" in the field and in the value used.
        if (!distance.equals("0")) {
            try {
                if (distance.length() < 1 || Double.parseDouble(distance) == 0) {
                    distance = "0";
                    InputUtils.setText(getActivity(), valueWatcher, etDistanceValue, "0");
                }
            } catch (Exception e) {
                distance = "0";
                InputUtils.setText(getActivity(), valueWatcher, etDistanceValue, "0");
            }
        }

        data.setValue(distance);
        data.setUnitTarget(spDistanceUnit.getSelectedItemPosition());

        // Supplies the total time as the number; it must run before formatAmount reads the result.
        applyInputs(data);

        data.setUnitFrom(spResultDistanceUnit.getSelectedItemPosition());
        data.setAmountUnit(spResultTimeUnit.getSelectedItemPosition());

        // The returned result, not data, is what gets shown and stored, so restoreInputs sees the
        // formatted amount.
        CalcResult result = Calculations.formatAmount(data, calculatorStore.getPrecision());

        InputUtils.setText(getActivity(), valueWatcher, tvResult, result.getAmount());

        // Stored so that onResume and a new view show this result again.
        calculatorStore.setSpeedResult(result);

        reportResult();
    }

    /**
     * Sends a Calculate_Speed event with the names of the three selected units.
     */
    private void reportResult() {
        // Sums the spinner positions as a change marker; positions 9, 3 and 3 give 15.
        int code = spResultDistanceUnit.getSelectedItemPosition() + spResultTimeUnit.getSelectedItemPosition() + spDistanceUnit
                .getSelectedItemPosition();

        String result = tvResult.getText().toString();

        // Repeated calculations with the same units and the same result text send no second event.
        if (lastUnitSum != code || !result.equals(lastResultText)) {
            lastUnitSum = code;
            lastResultText = result;

            Bundle params = new Bundle();
            params.putString("Speed__DistanceUnit", spResultDistanceUnit.getSelectedItem().toString());
            params.putString("Speed__TimeUnit", spResultTimeUnit.getSelectedItem().toString());
            params.putString("DistanceUnit", spDistanceUnit.getSelectedItem().toString());

            listener.trackEvent("Calculate_Speed", params);
        }
    }

    /**
     * Each call cancels the pending run, so the calculation happens 500 ms after the last edit or
     * focus change. The task hands the calculation to the UI thread.
     */
    private void scheduleCalculation() {
        calcTimer.cancel();

        calcTimer = new Timer();
        calcTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may be touched only on the UI thread.
                tvResult.post(new Runnable() {
                    @Override
                    public void run() {
                        calculateSpeed();
                    }
                });
            }
        }, 500);
    }

    @Override
    public String getSummary() {
        // Joins the result text, the selected distance unit, " per " and the selected time unit.
        return tvResult.getText().toString() + " " + spResultDistanceUnit.getSelectedItem().toString() +  " per " +
                spResultTimeUnit.getSelectedItem().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_speed, container, false);

        LinearLayout parentContainer = root.findViewById(R.id.parentContainer);
        parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.hideKeyboard(getActivity());
            }
        });

        tvResult = root.findViewById(R.id.tvResult);
        spResultDistanceUnit = root.findViewById(R.id.spResult_DistanceUnit);
        spResultTimeUnit = root.findViewById(R.id.spResult_TimeUnit);
        etDistanceValue = root.findViewById(R.id.etDistanceValue);
        spDistanceUnit = root.findViewById(R.id.spDistanceUnit);
        etHour = root.findViewById(R.id.etTime_Hour);
        etMinute = root.findViewById(R.id.etTime_Minute);
        etSecond = root.findViewById(R.id.etTime_Second);
        etMilliseconds = root.findViewById(R.id.etTime_Milliseconds);

        // Fields are filled before any text watcher is attached, so restored text does not
        // schedule a calculation during setup.
        restoreInputs();
        addTextWatchers();
        setFocusListeners();
        setSpinnerListeners();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Other hosts leave listener null.
        if (context instanceof AnalyticsListener) {
            listener = (AnalyticsListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restoreInputs, reset and every calculation read calculatorStore, so it must be set before
        // any of them run.
        calculatorStore = AppPreferences.getInstance(getContext());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void reset() {
        // With the stored result cleared, restoreInputs falls to its defaults and empties every
        // field.
        calculatorStore.clearSpeedResult();
        restoreInputs();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the stored result each time the fragment resumes.
        restoreInputs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A calculation still pending would run against views that are gone.
        calcTimer.cancel();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus a value that parses to zero, e.g. "0" or "0.0", is cleared so the user
        // can type over it; empty or unparsable text throws and is only logged.
        if (hasFocus) {
            try {
                EditText et = (EditText) v;

                Log.d("FRG_SPEED", "Value: " + et.getText().toString());
                if (Double.parseDouble(et.getText().toString()) == 0 && hasFocus) {
                    InputUtils.setTextOnUiThread(getActivity(), valueWatcher, et, "", false);
                }
            } catch (Exception e) {
                Logger.logError(getClass().getSimpleName(), e);
            }
        }
        // Runs on both focus gain and loss.
        scheduleCalculation();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the one pending selection caused by calculateSpeed forcing hours, without
        // calculating again.
        if (ignoreSelection) {
            ignoreSelection = false;
            return;
        }
        calculateSpeed();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke restarts the 500 ms wait, so only the last edit in a burst leads to a
        // calculation.
        scheduleCalculation();
    }
}
