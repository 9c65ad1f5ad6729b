/*
 * Static helpers the activity tests share to drive SDTActivity. Every step that can post work to
 * the main looper idles it afterwards, except typing. The calculators react to typing only after a
 * delay, so callers follow typing with await, which polls until the expected text appears.
 */
package in.elnevik.speed.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.elnevik.speed.calculator.R;

import org.robolectric.Robolectric;

/**
 * Drives the main screen as a user does: launch, pick from the drawer, type, choose units.
 */
final class Screens {

    static SDTActivity launch() {
        // setup runs the activity through create, start and resume. Idling then runs the fragment
        // commit and any posted work.
        SDTActivity activity = Robolectric.buildActivity(SDTActivity.class).setup().get();
        idle();
        return activity;
    }

    static SDTActivity open(int drawerPosition) {
        SDTActivity activity = launch();
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // A null row view is enough to fire the drawer's click listener at that position.
        drawer.performItemClick(null, drawerPosition, drawerPosition);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void choose(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling lets the spinner's selection report reach its listener before the next step.
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits out the calculators' 500 ms delay until the view shows the text, then checks it. */
    static void await(Activity activity, int id, String expected) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. If the text never matches, the final assert
        // reports the last value seen.
        for (int i = 0; i < 100 && !expected.equals(text(activity, id)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, text(activity, id));
    }
}
