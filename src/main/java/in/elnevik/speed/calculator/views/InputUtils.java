/*
 * Helpers for an Activity's input fields: hide the soft keyboard, and write numbers or strings
 * into a TextView. Number values are formatted first, then every write goes through
 * setTextOnUiThread, which can skip a field the user has focused and otherwise posts the change to
 * the UI thread, wrapping setText in the listener's before and after callbacks.
 */
package in.elnevik.speed.calculator.views;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import in.elnevik.speed.calculator.logging.Logger;

import java.text.DecimalFormat;

public class InputUtils {

    /**
     * The "#" pattern has no fraction digits, so a value such as 42.0 prints as "42".
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("#");

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            // When nothing has focus, the exception this raises is caught and logged instead of
            // thrown.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger.logError("HideKeyboard", e);
        }
    }

    public static void setNumberText(Activity activity, TextUpdateListener textUpdateListener, TextView view, double value) {
        // By default a focused field is left untouched.
        setNumberText(activity, textUpdateListener, view, value, true);
    }

    public static void setNumberText(Activity activity, TextUpdateListener textUpdateListener, TextView view, double value, boolean shouldSkipIfUserIsFocused) {
        String text;

        long roundedValue = Math.round(value);
        // For example, 3.0 rounds to 3 and compares equal, so it is an integer; 3.5 rounds to 4
        // and is not.
        boolean isInteger = (value == roundedValue);

        // whole numbers are shown without a decimal part
        if (isInteger) {
            text = integerFormat.format(value);
        } else {
            // A value that is not whole uses Java's default double text, so 2.5 becomes "2.5".
            text = "" + value;
        }

        setTextOnUiThread(activity, textUpdateListener, view, text, shouldSkipIfUserIsFocused);
    }

    public static void setText(Activity activity, TextUpdateListener textUpdateListener, TextView view, String text) {
        setTextOnUiThread(activity, textUpdateListener, view, text, true);
    }

    public static void setTextOnUiThread(Activity activity, final TextUpdateListener textUpdateListener, final TextView view, final String text, boolean shouldSkipIfUserIsFocused) {
        // don't overwrite a field the user is currently editing
        if (shouldSkipIfUserIsFocused && view.hasFocus()) {
            return;
        }

        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textUpdateListener.onBeforeUpdate();
                    view.setText(text);
                    textUpdateListener.onAfterUpdate();
                }
            });
        }catch (Exception ex){
            // Any failure while posting is dropped without logging.
            return;
        }
    }

    public interface TextUpdateListener {

        void onBeforeUpdate();

        void onAfterUpdate();

    }
}
