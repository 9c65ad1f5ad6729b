/*
 * Builds the launcher activity Activity_Calculator and checks that it hands over to SDTActivity
 * and finishes itself. It then starts SDTActivity with that same intent and prints what a user
 * would see: the toolbar title, each drawer label and the views inside the calculator container.
 * Only the hand-over is asserted; the rest is printed for reading.
 */
package in.elnevik.speed.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.elnevik.speed.calculator.activity.SDTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does and prints the main screen.
 * Run alone with: mvn -B -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensMainScreen() {
        ActivityController<Activity_Calculator> launcher = Robolectric.buildActivity(Activity_Calculator.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The launcher itself shows nothing; it only starts the main screen, which is why it must
        // already be finishing.
        assertEquals(SDTActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        // Passing next gives the main screen the exact intent the launcher sent.
        SDTActivity main = Robolectric.buildActivity(SDTActivity.class, next).setup().get();
        // Idling runs the fragment transaction committed in onCreate, so the container has its
        // calculator before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getCount(); i++) {
            // getView with a null convertView inflates a fresh row, and the label is read from
            // that row's R.id.textView.
            System.out.println("Drawer: " + drawer.getAdapter().getView(i, null, drawer)
                    .<TextView>findViewById(R.id.textView).getText());
        }
        print(main.findViewById(R.id.container));
    }

    /**
     * Walks the view tree depth first. The order of the checks matters: EditText is a TextView, so
     * it is tested first. Spinner is a ViewGroup, so it is tested before the ViewGroup branch,
     * which would otherwise recurse into its children.
     */
    private static void print(View v) {
        if (v instanceof Spinner) {
            System.out.println("  [" + ((Spinner) v).getSelectedItem() + " v]");
        } else if (v instanceof EditText) {
            System.out.println("  [" + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView) {
            // Only the result view gets a label; other text views print their text as it stands.
            System.out.println((v.getId() == R.id.tvResult ? "  Result: " : "") + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
