/*
 * Checks the main screen's own behaviour: a drawer pick and its restoring on a new launch, the
 * four menu actions, and the rating dialog. The rating tests set the counters directly in the
 * APP_RATER shared preferences and then launch, to place the dialog on a chosen launch. They read
 * back what each dialog button stored there.
 */
package in.elnevik.speed.calculator.activity;

import static in.elnevik.speed.calculator.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.helper.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDTActivityTest {

    /**
     * 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms. Moving the first launch back by this much clears
     * the waiting period named in the rating test.
     */
    private static final long FOUR_DAYS = 4L * 24 * 60 * 60 * 1000;

    /** In the default units, so that Reset changes no spinner. */
    private static SDTActivity speedOf10MilesIn30Min() throws InterruptedException {
        // 10 miles in 30 minutes is 20 mph, and 20 × 1.609344 = 32.18688 km/h, shown as 32.19 at
        // the default precision.
        SDTActivity activity = open(0);
        type(activity, R.id.etDistanceValue, "10");
        type(activity, R.id.etTime_Minute, "30");
        await(activity, R.id.tvResult, "32.19");
        return activity;
    }

    private static SharedPreferences raterPrefs() {
        // Reads the rater's private preference file directly, so the tests can set and check its
        // keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_RATER", Context.MODE_PRIVATE);
    }

    @Test
    public void drawerPickShowsCalculatorAndNewLaunchOpensIt() {
        SDTActivity activity = open(2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeFragment);
        // The title comes from navItems at the same position as the fragment.
        assertEquals("Time", activity.getTitle().toString());

        // A fresh launch restores the mode stored by the drawer pick.
        SDTActivity relaunched = launch();
        assertTrue(relaunched.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeFragment);
    }

    @Test
    public void menuActions() throws Exception {
        SDTActivity activity = speedOf10MilesIn30Min();

        shadowOf(activity).clickMenuItem(R.id.acShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("32.19 km per h", share.getStringExtra(Intent.EXTRA_TEXT));

        // Robolectric reports every Spinner.setSelection at once, even an unchanged one, and so
        // would recalculate inside reset; a device reports only changes, and these units are unchanged.
        for (int id : new int[] {R.id.spResult_DistanceUnit, R.id.spResult_TimeUnit, R.id.spDistanceUnit}) {
            ((Spinner) activity.findViewById(id)).setOnItemSelectedListener(null);
        }
        shadowOf(activity).clickMenuItem(R.id.acReset);
        assertEquals("", text(activity, R.id.tvResult));
        // Reset clears the displayed result and also removes the stored speed result.
        assertNull(AppPreferences.getInstance(activity).getSpeedResult());

        shadowOf(activity).clickMenuItem(R.id.acPrecision);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking index 4 stores precision 4. Retyping the inputs then makes the delayed
        // calculation show 32.18688 as 32.1869.
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals(4, AppPreferences.getInstance(activity).getPrecision());
        type(activity, R.id.etDistanceValue, "10");
        type(activity, R.id.etTime_Minute, "30");
        await(activity, R.id.tvResult, "32.1869");

        shadowOf(activity).clickMenuItem(R.id.acAbout);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingDialogWaitsForThreeLaunchesAndThreeDays() {
        launch();
        launch();
        launch();
        // Three launches are not enough while the first launch is still recent.
        assertNull("three launches on the first day", ShadowDialog.getLatestDialog());

        // The count restarts at 0 with a first launch four days back. The dialog appears only on
        // the third launch after that.
        raterPrefs().edit().putInt("LAUNCH_COUNT", 0)
                .putLong("FIRST_LAUNCH", System.currentTimeMillis() - FOUR_DAYS).commit();
        launch();
        launch();
        assertNull("two launches after three days", ShadowDialog.getLatestDialog());
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the rating dialog on this launch, clicks the button, and returns the activity. */
    private static SDTActivity clickRating(int buttonId) {
        // With the count at 2, this launch is the third, so the dialog is shown on it.
        raterPrefs().edit().putInt("LAUNCH_COUNT", 2)
                .putLong("FIRST_LAUNCH", System.currentTimeMillis() - FOUR_DAYS).commit();
        SDTActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
        return activity;
    }

    @Test
    public void ratingButtonsStoreTheirEffect() {
        SDTActivity activity = clickRating(R.id.bAskLater);
        // Ask later leaves the stored count at 2 and does not set the never-again flag.
        assertEquals(2, raterPrefs().getInt("LAUNCH_COUNT", 0));
        assertFalse(raterPrefs().getBoolean("DONT_SHOW_AGAIN", false));

        activity = clickRating(R.id.bNo);
        // No stores 3 − 13 = −10, so counting restarts well below the threshold. It also opens the
        // Feedback screen.
        assertEquals(3 - 13, raterPrefs().getInt("LAUNCH_COUNT", 0));
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = clickRating(R.id.bYes);
        assertTrue(raterPrefs().getBoolean("DONT_SHOW_AGAIN", false));
        assertEquals("market://details?id=in.elnevik.speed.calculator",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Yes set DONT_SHOW_AGAIN, which would keep the next dialog from showing. Clearing the
        // file lets this last case show it again.
        raterPrefs().edit().clear().commit();
        clickRating(R.id.bDontAsk);
        assertTrue(raterPrefs().getBoolean("DONT_SHOW_AGAIN", false));
        // Resetting the shadow drops the earlier dialog, so a null result proves that this launch
        // showed none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
