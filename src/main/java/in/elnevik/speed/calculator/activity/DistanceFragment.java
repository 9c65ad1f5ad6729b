/*
 * Collects a speed (a value plus distance and time units), an elapsed time and a target distance
 * unit, passes them to Calculations.formatValue, and shows the returned value as the result. Text
 * edits and focus changes go through scheduleCalculation, which waits 500 ms and then runs
 * calculateDistance on the UI thread. Spinner changes call calculateDistance at once. Each
 * calculation normalizes the speed text, has parseInputs turn the four time fields into total
 * milliseconds, then shows, saves and reports the result. restoreFields refills the views from the
 * saved result on view creation, on resume and on reset.
 */
package in.elnevik.speed.calculator.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.calculation.CalcResult;
import in.elnevik.speed.calculator.calculation.Calculations;
import in.elnevik.speed.calculator.logging.Logger;
import in.elnevik.speed.calculator.helper.AppPreferences;
import in.elnevik.speed.calculator.views.InputUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class DistanceFragment extends Fragment implements TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, CalculatorFragment {

    private TextView result;
    private EditText hours;
    private EditText minutes;
    private EditText seconds;
    private EditText milliseconds;
    private Spinner resultDistanceUnit;
    private EditText speedValue;
    private Spinner speedDistanceUnit;
    private Spinner speedTimeUnit;
    /**
     * Removes this fragment's text watchers before and re-adds them after an InputUtils write.
     * Without the removal, a write to a watched field would reach onTextChanged and schedule
     * another calculation.
     */
    private final InputUtils.TextUpdateListener watcherToggle = new InputUtils.TextUpdateListener() {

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
     * Spinner-position sum and result text from the last analytics report, used by
     * trackCalculation to skip repeats. Starting at 0 and empty means the first calculation is
     * reported unless both happen to match.
     */
    private int lastSelectionSum = 0;
    private String lastResultText = "";
    /**
     * Holds at most one pending calculation; scheduleCalculation cancels it and creates a
     * replacement.
     */
    private Timer timer = new Timer();
    /**
     * While true, the next onItemSelected skips recalculation and clears it; set only for the
     * fragment's own spinner change.
     */
    private boolean ignoreSelection = false;
    /**
     * Set in onAttach only when the host context implements AnalyticsListener.
     */
    private AnalyticsListener analytics;
    /**
     * Source of the saved distance result and the precision setting; obtained in onCreate, before
     * onCreateView reads it.
     */
    private AppPreferences calculatorStore;

    public DistanceFragment() {
        // Required empty public constructor
    }

    /**
     * Uses the same CalcResult field-to-view pairing that calculateDistance uses when it fills a
     * CalcResult. In onCreateView the spinner listeners are attached after this call; when reset
     * and onResume call it, they are already attached.
     */
    private void restoreFields() {
        CalcResult calcResult = this.calculatorStore.getDistanceResult();
        if (calcResult != null) {
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.result, calcResult.getValue(), false);
            this.resultDistanceUnit.setSelection(calcResult.getUnitTarget());
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.speedValue, calcResult.getAmount(), false);
            this.speedDistanceUnit.setSelection(calcResult.getUnitFrom());
            this.speedTimeUnit.setSelection(calcResult.getAmountUnit());
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.hours, calcResult.getHours(), false);
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.minutes, calcResult.getMinutes(), false);
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.seconds, calcResult.getSeconds(), false);
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.milliseconds, calcResult.getMilliseconds(), false);
        } else {
            // With no saved result, the spinners get fixed default positions and every text field,
            // including the result, is blanked rather than set to zero.
            this.resultDistanceUnit.setSelection(3);
            this.speedDistanceUnit.setSelection(9);
            this.speedTimeUnit.setSelection(3);
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.result, "", false);
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.speedValue, "", false);
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.hours, "", false);
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.minutes, "", false);
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.seconds, "", false);
            InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, this.milliseconds, "", false);
        }
    }

    /**
     * Reads hours, minutes, seconds and milliseconds into calcResult and sets its number to the
     * total time. This writes corrected text back into the fields, so it must run on the UI
     * thread.
     */
    private void parseInputs(CalcResult calcResult) {
        double time;
        boolean error = false;
        String strHour = this.hours.getText().toString();
        // An empty field counts as zero, and "0" is written into it so the view matches.
        if (strHour.length() < 1) {
            strHour = "0";
            InputUtils.setText(getActivity(), this.watcherToggle, this.hours, "0");
        }
        double hour;
        try {
            hour = Double.parseDouble(strHour);
        } catch (Exception e) {
            // An unparseable field is reset to 0 and flagged. Parsing continues, so every bad
            // field is reset in the same pass.
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.hours, 0.0);
            hour = 0;
            error = true;
        }
        String strMinute = this.minutes.getText().toString();
        if (strMinute.length() < 1) {
            strMinute = "0";
            InputUtils.setText(getActivity(), this.watcherToggle, this.minutes, "0");
        }
        double minute;
        try {
            minute = Double.parseDouble(strMinute);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.minutes, 0.0);
            minute = 0;
            error = true;
        }
        String strSecond = this.seconds.getText().toString();
        if (strSecond.length() < 1) {
            strSecond = "0";
            InputUtils.setText(getActivity(), this.watcherToggle, this.seconds, "0");
        }
        double second;
        try {
            second = Double.parseDouble(strSecond);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.seconds, 0.0);
            second = 0;
            error = true;
        }
        String strMilli = this.milliseconds.getText().toString();
        if (strMilli.length() < 1) {
            strMilli = "0";
            InputUtils.setText(getActivity(), this.watcherToggle, this.milliseconds, "0");
        }
        double milli;
        try {
            milli = Double.parseDouble(strMilli);
        } catch (Exception e) {
            InputUtils.setNumberText(getActivity(), this.watcherToggle, this.milliseconds, 0.0);
            milli = 0;
            error = true;
        }
        // One bad field makes the whole time zero and leaves the separate hour, minute, second and
        // millisecond values on calcResult unset.
        if (error) {
            calcResult.setNumber(0.0);
            return;
        }
        calcResult.setHours(hour);
        calcResult.setMinutes(minute);
        calcResult.setSeconds(second);
        calcResult.setMilliseconds(milli);
        // total time in milliseconds
        time = ((((((hour * 60) + minute) * 60) + second) * 1000) + milli);
        calcResult.setNumber(time);
    }

    /**
     * All three spinners share onItemSelected, which recalculates immediately without the 500 ms
     * delay.
     */
    private void attachSpinnerListeners() {
        this.resultDistanceUnit.setOnItemSelectedListener(this);
        this.speedDistanceUnit.setOnItemSelectedListener(this);
        this.speedTimeUnit.setOnItemSelectedListener(this);
    }

    /**
     * Only EditTexts are registered here, which the cast in onFocusChange relies on.
     */
    private void attachFocusListeners() {
        this.speedValue.setOnFocusChangeListener(this);
        this.hours.setOnFocusChangeListener(this);
        this.minutes.setOnFocusChangeListener(this);
        this.seconds.setOnFocusChangeListener(this);
        this.milliseconds.setOnFocusChangeListener(this);
    }

    /**
     * Must stay balanced with removeTextWatchers. A TextView keeps every registration, so adding
     * twice would make one edit call onTextChanged twice.
     */
    private void addTextWatchers() {
        this.speedValue.addTextChangedListener(this);
        this.hours.addTextChangedListener(this);
        this.minutes.addTextChangedListener(this);
        this.seconds.addTextChangedListener(this);
        this.milliseconds.addTextChangedListener(this);
    }

    /**
     * removeTextChangedListener drops one registration per call, matching the single add in
     * addTextWatchers.
     */
    private void removeTextWatchers() {
        this.speedValue.removeTextChangedListener(this);
        this.hours.removeTextChangedListener(this);
        this.minutes.removeTextChangedListener(this);
        this.seconds.removeTextChangedListener(this);
        this.milliseconds.removeTextChangedListener(this);
    }

    /**
     * Builds a CalcResult from the current inputs, shows and stores the computed distance, then
     * reports it. Runs on the UI thread.
     */
    private void calculateDistance() {
        // knots only make sense with hours as the time unit
        if (this.speedDistanceUnit.getSelectedItemPosition() == 11 && this.speedTimeUnit.getSelectedItemPosition() != 3) {
            // Guards the forced time-unit change so onItemSelected, which the spinner may call
            // later, does not start a second calculation.
            this.ignoreSelection = true;
            this.speedTimeUnit.setSelection(3);
            Toast.makeText(getActivity(), "Note: Knots = Nautical Miles per Hour", Toast.LENGTH_LONG).show();
        }
        String strValue;
        Logger.logDebug(getClass().getSimpleName(),"calculateDistance() called");
        CalcResult calcResult = new CalcResult();
        strValue = this.speedValue.getText().toString();
        // An empty, unparseable or zero-valued speed such as "0.00" becomes "0", both here and in
        // the field. Text that is exactly "0" skips this block, so the field is not rewritten.
        if (!strValue.equals("0")) {
            try {
                if (strValue.length() < 1 || Double.parseDouble(strValue) == 0) {
                    strValue = "0";
                    InputUtils.setText(getActivity(), this.watcherToggle, this.speedValue, "0");
                }
            } catch (Exception e) {
                strValue = "0";
                InputUtils.setText(getActivity(), this.watcherToggle, this.speedValue, "0");
            }
        }

        // The speed is passed on as its normalized text, not as a parsed number.
        calcResult.setAmount(strValue);
        calcResult.setAmountUnit(this.speedTimeUnit.getSelectedItemPosition());
        calcResult.setUnitFrom(this.speedDistanceUnit.getSelectedItemPosition());
        // parseInputs fills in the time values and the total milliseconds on this same object.
        this.parseInputs(calcResult);

        calcResult.setUnitTarget(this.resultDistanceUnit.getSelectedItemPosition());

        // The precision is read from the store on every call, so a changed setting applies from
        // the next calculation.
        CalcResult resultCalc = Calculations.formatValue(calcResult, this.calculatorStore.getPrecision());
        InputUtils.setText(getActivity(), this.watcherToggle, this.result, resultCalc.getValue());
        // The object returned by formatValue, not calcResult, is what restoreFields later reads
        // back.
        this.calculatorStore.setDistanceResult(resultCalc);
        // Must follow the setText above, because trackCalculation compares the text now in the
        // result view.
        trackCalculation();
    }

    /**
     * Sends Calculate_Distance only when the sum of the three spinner positions or the result text
     * differs from the last report. Example: positions 3, 9 and 3 sum to 15; a later run with the
     * same positions and the same result text sends nothing.
     */
    private void trackCalculation() {
        int selectionSum = this.resultDistanceUnit.getSelectedItemPosition() + this.speedDistanceUnit.getSelectedItemPosition() + this.speedTimeUnit.getSelectedItemPosition();
        String resultText = this.result.getText().toString();
        if (this.lastSelectionSum != selectionSum || !resultText.equals(this.lastResultText)) {
            this.lastSelectionSum = selectionSum;
            this.lastResultText = resultText;
            Bundle params = new Bundle();
            params.putString("DistanceUnit", this.resultDistanceUnit.getSelectedItem().toString());
            params.putString("Speed__DistanceUnit", this.speedDistanceUnit.getSelectedItem().toString());
            params.putString("Speed__TimeUnit", this.speedTimeUnit.getSelectedItem().toString());
            this.analytics.trackEvent("Calculate_Distance", params);
        }
    }

    /**
     * Debounces edits: each call drops any pending run, so the calculation fires 500 ms after the
     * last call. Example: edits at 0, 200 and 400 ms lead to a single calculateDistance at about
     * 900 ms.
     */
    private void scheduleCalculation() {
        // A cancelled Timer cannot accept new tasks, so a fresh one replaces it.
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may be touched only on the UI thread.
                result.post(new Runnable() {
                    @Override
                    public void run() {
                        calculateDistance();
                    }
                });
            }
        }, 500);
    }

    @Override
    public String getSummary() {
        // Result text, a space, then the label of the selected result unit; the result part is
        // empty before any calculation.
        return this.result.getText().toString() + " " + this.resultDistanceUnit.getSelectedItem().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_distance, container, false);
        // A tap on the background container hides the soft keyboard.
        rootView.findViewById(R.id.parentContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.hideKeyboard(getActivity());
            }
        });
        this.result = rootView.findViewById(R.id.tvResult);
        this.resultDistanceUnit = rootView.findViewById(R.id.spResult_DistanceUnit);
        this.speedValue = rootView.findViewById(R.id.etSpeedValue);
        this.speedDistanceUnit = rootView.findViewById(R.id.spSpeed_DistanceUnit);
        this.speedTimeUnit = rootView.findViewById(R.id.spSpeed_TimeUnit);
        this.hours = rootView.findViewById(R.id.etTime_Hour);
        this.minutes = rootView.findViewById(R.id.etTime_Minute);
        this.seconds = rootView.findViewById(R.id.etTime_Second);
        this.milliseconds = rootView.findViewById(R.id.etTime_Milliseconds);
        // Fields are restored before the watchers and listeners are attached, so filling them here
        // does not schedule a calculation.
        restoreFields();
        addTextWatchers();
        attachFocusListeners();
        attachSpinnerListeners();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, analytics stays null.
        if (context instanceof AnalyticsListener) {
            this.analytics = (AnalyticsListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so calculatorStore is ready when restoreFields first reads it.
        this.calculatorStore = AppPreferences.getInstance(getContext());
    }

    /**
     * Not used; recalculation is triggered from onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void reset() {
        // Clears the saved result, then restoreFields refills the views from whatever the store
        // now returns.
        this.calculatorStore.clearDistanceResult();
        restoreFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView as well, so the first resume restores the same saved values a
        // second time.
        restoreFields();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A calculation still pending would run against views that are gone.
        this.timer.cancel();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // The cast holds because only EditTexts are registered in attachFocusListeners.
            EditText editText = (EditText) v;

            Logger.logDebug(getClass().getSimpleName(), "onFocusChange called, value: " + editText.getText().toString());
            // A field showing exactly "0" is emptied when it gains focus, so typing does not
            // append to the zero.
            if (editText.getText().toString().equals("0") && hasFocus) {
                InputUtils.setTextOnUiThread(getActivity(), this.watcherToggle, editText, "", false);
            }
            // Both gaining and losing focus schedule a calculation.
            this.scheduleCalculation();
        } catch (Exception ex) {
            // Any failure here is logged and swallowed, so a focus change never throws out of the
            // listener.
            Logger.logError(getClass().getSimpleName(), ex);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A flag set by calculateDistance's forced time-unit change skips this one recalculation.
        if (!this.ignoreSelection) {
            this.calculateDistance();
        }
        // Cleared on every call, so the flag suppresses only the next selection event.
        this.ignoreSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit to a watched field restarts the 500 ms delay.
        this.scheduleCalculation();
    }
}
