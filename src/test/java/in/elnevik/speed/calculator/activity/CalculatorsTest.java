/*
 * Runs each calculator through the Screens helpers as a user would. Each test opens a drawer
 * position, chooses spinner positions, types values and waits for the delayed result. The tests
 * cover the computed value, the saving and restoring of a Speed session across launches, and the
 * rule that a knots result moves the time spinner on its own. Robolectric gives each test fresh
 * preferences, so the stored state comes only from earlier steps of the same test.
 */
package in.elnevik.speed.calculator.activity;

import static in.elnevik.speed.calculator.activity.Screens.*;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import in.elnevik.speed.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    @Test
    public void speedFromDistanceAndTimeIsStoredAndShownAgain() throws Exception {
        SDTActivity activity = open(0);
        choose(activity, R.id.spDistanceUnit, 9);
        // Clearing the hour field shows how an empty input is treated: after the calculation it
        // reads "0", as checked below.
        type(activity, R.id.etTime_Hour, "");
        type(activity, R.id.etDistanceValue, "10");
        type(activity, R.id.etTime_Minute, "30");
        // 10 distance units in 30 minutes is 10 / 0.5 h = 20.00 per hour.
        await(activity, R.id.tvResult, "20.00");
        assertEquals("0", text(activity, R.id.etTime_Hour));

        // A new activity instance sees only what the first one stored in preferences. The result,
        // both inputs and the unit position all have to come back from there.
        SDTActivity reopened = launch();
        assertEquals("20.00", text(reopened, R.id.tvResult));
        assertEquals("10", text(reopened, R.id.etDistanceValue));
        assertEquals("30", text(reopened, R.id.etTime_Minute));
        assertEquals(9, ((Spinner) reopened.findViewById(R.id.spDistanceUnit)).getSelectedItemPosition());
    }

    @Test
    public void distanceFromSpeedAndTime() throws Exception {
        SDTActivity activity = open(1);
        choose(activity, R.id.spResult_DistanceUnit, 9);
        type(activity, R.id.etSpeedValue, "60");
        type(activity, R.id.etTime_Hour, "1");
        type(activity, R.id.etTime_Minute, "30");
        // 60 per hour for 1 h 30 min gives 60 × 1.5 = 90.00.
        await(activity, R.id.tvResult, "90.00");
    }

    @Test
    public void emptySpeedCountsAsZeroInDistance() throws Exception {
        SDTActivity activity = open(1);
        type(activity, R.id.etSpeedValue, "");
        type(activity, R.id.etTime_Hour, "1");
        // The wait is on the speed field rather than the result. The empty field is rewritten to
        // "0" by the delayed calculation, and then 0 × 1 h gives 0.00.
        await(activity, R.id.etSpeedValue, "0");
        assertEquals("0.00", text(activity, R.id.tvResult));
    }

    @Test
    public void timeFromDistanceAndSpeed() throws Exception {
        SDTActivity activity = open(2);
        type(activity, R.id.etDistanceValue, "100");
        type(activity, R.id.etSpeedValue, "50");
        // 100 / 50 = 2 hours, shown in the hours, minutes, seconds and milliseconds form.
        await(activity, R.id.tvResult, "2h 0m 0s 0ms");
    }

    @Test
    public void paceFromDistanceAndTime() throws Exception {
        SDTActivity activity = open(3);
        choose(activity, R.id.spResult_TimeUnit, 2);
        choose(activity, R.id.spDistanceUnit, 9);
        type(activity, R.id.etDistanceValue, "10");
        type(activity, R.id.etTime_Minute, "50");
        // 50 minutes over 10 distance units gives 50 / 10 = 5.00.
        await(activity, R.id.tvResult, "5.00");
    }

    @Test
    public void delayedPaceCalculationForcesHoursForKnots() throws Exception {
        SDTActivity activity = open(3);
        choose(activity, R.id.spResult_TimeUnit, 2);
        // a device reports a spinner pick only at its next layout, so the delayed calculation can
        // be the first to see knots with minutes
        ((Spinner) activity.findViewById(R.id.spResult_DistanceUnit)).setOnItemSelectedListener(null);
        choose(activity, R.id.spResult_DistanceUnit, 11);
        type(activity, R.id.etDistanceValue, "10");
        type(activity, R.id.etTime_Minute, "50");
        // Typing alone must trigger the check, because the listener that would have reacted to the
        // spinner was removed above.
        await(activity, R.id.tvResult, "0.10");
        // The delayed calculation itself moved the time spinner from position 2 to position 3, and
        // it also showed the knots note as a toast.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spResult_TimeUnit)).getSelectedItemPosition());
        assertEquals("Note: Knots = Nautical Miles per Hour", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knotsForceHours() {
        SDTActivity activity = open(0);
        choose(activity, R.id.spResult_TimeUnit, 2);
        choose(activity, R.id.spResult_DistanceUnit, 11);
        // With the listener still attached, the pick alone moves the time spinner to position 3,
        // before any value is typed.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spResult_TimeUnit)).getSelectedItemPosition());
    }
}
