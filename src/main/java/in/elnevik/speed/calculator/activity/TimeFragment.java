/*
 * Runs the time screen, which takes a speed with its distance and time units plus a distance and
 * shows the travel time in the chosen output format. Text edits and focus changes go through
 * scheduleCalculation, a 500 ms debounce that then runs calculateTime on the UI thread, while
 * spinner picks calculate at once. calculateTime cleans both numeric inputs, packs them with the
 * four spinner positions into a CalcResult, splits the time with Calculations.splitTime, formats
 * it with UnitConverter at the stored precision, shows and stores it, then reports the unit
 * choices. restoreInputs reloads the stored result on view creation, resume and reset, and
 * valueWatcher detaches the text watchers while code writes to the fields.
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
import in.elnevik.speed.calculator.calculation.UnitConverter;
import in.elnevik.speed.calculator.logging.Logger;
import in.elnevik.speed.calculator.helper.AppPreferences;
import in.elnevik.speed.calculator.views.InputUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the calculation of time.
 */
public class TimeFragment extends Fragment implements TextWatcher, View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener, CalculatorFragment {

    private TextView tvResult;
    private Spinner spResultTimeUnit;
    private EditText etDistanceValue;
    private Spinner spDistanceUnit;
    private EditText etSpeedValue;
    private Spinner spSpeedDistanceUnit, spSpeedTimeUnit;
    private AppPreferences calculatorStore;
    /**
     * onBeforeUpdate detaches and onAfterUpdate reattaches the watchers on the speed and distance
     * fields, so text written between the two calls does not reach onTextChanged.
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
     * Sum of the four spinner positions at the last reported event, used with lastResultText to
     * skip unchanged reports.
     */
    private int lastUnitSum = 0;
    private String lastResultText = "";
    private Timer calcTimer = new Timer();
    private AnalyticsListener listener;
    /**
     * Set when calculateTime forces the speed time unit; the next onItemSelected clears it and
     * skips that calculation.
     */
    private boolean ignoreSelection = false;

    /**
     * The result is shown through UnitConverter.format with the stored precision, not as raw text.
     * Without a stored result the unit spinners take default positions and the fields are emptied.
     */
    private void restoreInputs() {
        CalcResult result = calculatorStore.getTimeResult();

        if (result != null) {
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, tvResult, new UnitConverter().format(result,
                    calculatorStore.getPrecision()), false);
            // The output format index is the result time spinner's position, the inverse of
            // calculateTime's setOutputFormat.
            spResultTimeUnit.setSelection(result.getOutputFormat());

            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etSpeedValue, result.getAmount(), false);
            spSpeedDistanceUnit.setSelection(result.getUnitFrom());
            spSpeedTimeUnit.setSelection(result.getAmountUnit());

            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etDistanceValue, result.getValue(), false);
            spDistanceUnit.setSelection(result.getUnitTarget());
        } else {
            // Default positions when no result is stored.
            spSpeedDistanceUnit.setSelection(9);
            spSpeedTimeUnit.setSelection(3);
            spDistanceUnit.setSelection(9);
            spResultTimeUnit.setSelection(6);

            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, tvResult, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etDistanceValue, "", false);
            InputUtils.setTextOnUiThread(getActivity(), valueWatcher, etSpeedValue, "", false);
        }
    }

    private void setSpinnerListeners() {
        spResultTimeUnit.setOnItemSelectedListener(this);

        spSpeedDistanceUnit.setOnItemSelectedListener(this);
        spSpeedTimeUnit.setOnItemSelectedListener(this);

        spDistanceUnit.setOnItemSelectedListener(this);
    }

    /**
     * Only the two numeric fields take focus listeners; onFocusChange casts the view to EditText.
     */
    private void setFocusListeners() {
        etSpeedValue.setOnFocusChangeListener(this);
        etDistanceValue.setOnFocusChangeListener(this);
    }

    private void addTextWatchers() {
        etSpeedValue.addTextChangedListener(this);

        etDistanceValue.addTextChangedListener(this);
    }

    private void removeTextWatchers() {
        etSpeedValue.removeTextChangedListener(this);

        etDistanceValue.removeTextChangedListener(this);
    }

    /**
     * Runs on the UI thread, either from a spinner pick or from the debounced task.
     */
    private void calculateTime() {
        Log.d("FRG_TIME", "calculateTime() called");

        if (spSpeedDistanceUnit.getSelectedItemPosition() == 11 && spSpeedTimeUnit.getSelectedItemPosition() != 3) /* Knot: Nautical Mile per Hour */ {
            // force the time unit to hours
            ignoreSelection = true; //ignore spinner selection handling
            spSpeedTimeUnit.setSelection(3);

            Toast.makeText(getActivity(), "Note: Knots = Nautical Miles per Hour", Toast.LENGTH_LONG).show();
        }

        CalcResult data = new CalcResult();

        // Empty, zero-valued such as "0.0", or unparsable speed text becomes "0" both in the field
        // and in the value used.
        String speed = etSpeedValue.getText().toString();
        if (!speed.equals("0")) {
            try {
                if (speed.length() < 1 || Double.parseDouble(speed) == 0) {
                    speed = "0";
                    InputUtils.setText(getActivity(), valueWatcher, etSpeedValue, "0");
                }
            } catch (Exception e) {
                speed = "0";
                InputUtils.setText(getActivity(), valueWatcher, etSpeedValue, "0");
            }
        }

        // The speed travels in amount, its time unit in amountUnit and its distance unit in
        // unitFrom, the same fields restoreInputs reads back.
        data.setAmount(speed);
        data.setAmountUnit(spSpeedTimeUnit.getSelectedItemPosition());
        data.setUnitFrom(spSpeedDistanceUnit.getSelectedItemPosition());

        // The same cleaning is repeated for the distance field, reusing the speed variable.
        speed = etDistanceValue.getText().toString();
        if (!speed.equals("0")) {
            try {
                if (speed.length() < 1 || Double.parseDouble(speed) == 0) {
                    speed = "0";
                    InputUtils.setText(getActivity(), valueWatcher, etDistanceValue, "0");
                }
            } catch (Exception e) {
                speed = "0";
                InputUtils.setText(getActivity(), valueWatcher, etDistanceValue, "0");
            }
        }

        data.setValue(speed);
        data.setUnitTarget(spDistanceUnit.getSelectedItemPosition());

        // The result spinner's position selects how splitTime and the formatter present the time.
        data.setOutputFormat(spResultTimeUnit.getSelectedItemPosition());

        CalcResult result = Calculations.splitTime(data);

        // The text shown is the formatted result at the stored precision, the same form
        // restoreInputs rebuilds.
        InputUtils.setText(getActivity(), valueWatcher, tvResult, new UnitConverter().format(result, calculatorStore.getPrecision()));

        // Stored so that onResume and a new view show this result again.
        calculatorStore.setTimeResult(result);

        reportResult();
    }

    /**
     * Sends a Calculate_Time event with the names of all four selected units.
     */
    private void reportResult() {
        int code = spResultTimeUnit.getSelectedItemPosition() + spDistanceUnit.getSelectedItemPosition() +
                spSpeedDistanceUnit.getSelectedItemPosition() + spSpeedTimeUnit.getSelectedItemPosition();

        String result = tvResult.getText().toString();

        // No event is sent while both the position sum and the result text are unchanged.
        if (lastUnitSum != code || !result.equals(lastResultText)) {
            lastUnitSum = code;
            lastResultText = result;

            Bundle params = new Bundle();
            params.putString("TimeUnit", spResultTimeUnit.getSelectedItem().toString());
            params.putString("DistanceUnit", spDistanceUnit.getSelectedItem().toString());
            params.putString("Speed__DistanceUnit", spSpeedDistanceUnit.getSelectedItem().toString());
            params.putString("Speed__TimeUnit", spSpeedTimeUnit.getSelectedItem().toString());

            listener.trackEvent("Calculate_Time", params);
        }
    }

    /**
     * Each call cancels the pending run, so calculateTime runs 500 ms after the last change, on
     * the UI thread.
     */
    private void scheduleCalculation() {
        calcTimer.cancel();

        // A fresh Timer is needed because the cancelled one cannot schedule again.
        calcTimer = new Timer();
        calcTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may be touched only on the UI thread.
                tvResult.post(new Runnable() {
                    @Override
                    public void run() {
                        calculateTime();
                    }
                });
            }
        }, 500);
    }

    @Override
    public String getSummary() {
        // Only the formatted time text; unlike the speed screen no unit names are added.
        return tvResult.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_time, container, false);

        LinearLayout parentContainer = root.findViewById(R.id.parentContainer);
        parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.hideKeyboard(getActivity());
            }
        });

        tvResult = root.findViewById(R.id.tvResult);
        spResultTimeUnit = root.findViewById(R.id.spResult_TimeUnit);
        etDistanceValue = root.findViewById(R.id.etDistanceValue);
        spDistanceUnit = root.findViewById(R.id.spDistanceUnit);
        etSpeedValue = root.findViewById(R.id.etSpeedValue);
        spSpeedDistanceUnit = root.findViewById(R.id.spSpeed_DistanceUnit);
        spSpeedTimeUnit = root.findViewById(R.id.spSpeed_TimeUnit);

        // Fields are filled before watchers and listeners are attached, so restored text does not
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

        // restoreInputs, reset and every calculation read calculatorStore, so it must be set
        // before any of them run.
        calculatorStore = AppPreferences.getInstance(getContext());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void reset() {
        // With the stored result cleared, restoreInputs applies its defaults and empties the
        // fields.
        calculatorStore.clearTimeResult();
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
        try {
            EditText et = (EditText) v;

            Log.d("FRG_TIME", "Value: " + et.getText().toString());
            // Only the exact text "0" is cleared on focus gain; "0.0" stays as typed.
            if (et.getText().toString().equals("0") && hasFocus) {
                InputUtils.setTextOnUiThread(getActivity(), valueWatcher, et, "", false);
            }

            // Scheduled on both focus gain and loss; an exception before this point skips the
            // scheduling and is only logged.
            scheduleCalculation();
        } catch (Exception e) {
            Logger.logError(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the one pending selection caused by calculateTime forcing hours, without
        // calculating again.
        if (ignoreSelection) {
            ignoreSelection = false;
            return;
        }
        calculateTime();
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
