package in.elnevik.speed.calculator.helper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.activity.FeedbackActivity;

/**
 * Basic app rater
 */
public class AppRater {

    // How many days from the first launch before the user is prompted to rate the app
    private final static int DAY_UNTIL_PROMPT = 3;

    // How many times the app should be launched before asking for a rating
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    /**
     * Called once per launch. Counts launches in its own "APP_RATER" file and shows the dialog
     * only when both the launch and day thresholds are met and "DONT_SHOW_AGAIN" is unset.
     */
    public static void onAppLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("APP_RATER", 0);

        if (prefs.getBoolean("DONT_SHOW_AGAIN", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // increment launch count
        int launchCount = prefs.getInt("LAUNCH_COUNT", 0) + 1;
        editor.putInt("LAUNCH_COUNT", launchCount);

        // get date of first launch
        long firstLaunchDate = prefs.getLong("FIRST_LAUNCH", 0);

        // A stored value of 0 means no first launch has been recorded yet, so the current time
        // starts the waiting period.
        if(firstLaunchDate == 0){
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong("FIRST_LAUNCH", firstLaunchDate);
        }

        // The same editor is handed to the dialog, which applies its own later changes through it.
        editor.apply();

        // Wait at least n days up/before rating
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            // The product is computed in int: 3 days is 259,200,000 ms. It stays correct only
            // while DAY_UNTIL_PROMPT is at most 24, because 25 days exceeds Integer.MAX_VALUE.
            if (System.currentTimeMillis() >= firstLaunchDate + (DAY_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, prefs, editor);
            }
        }
    }

    /**
     * Shows user a dialog to ask for a rating.
     * @param context Context
     * @param prefs SharedPreferences
     * @param editor SharedPreferences edit
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_rate_my_app);

        Button bYes = dialog.findViewById(R.id.bYes);
        Button bNo = dialog.findViewById(R.id.bNo);
        Button bAskLater = dialog.findViewById(R.id.bAskLater);
        Button bDontAsk = dialog.findViewById(R.id.bDontAsk);

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bYes:
                        editor.putBoolean("DONT_SHOW_AGAIN", true);
                        String appPackageName = context.getPackageName();
                        try {
                            // The market scheme opens the Play Store app. If no app handles it,
                            // ActivityNotFoundException falls back to the web page.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                    case R.id.bNo:
                        // back off by reducing the launch count by 13
                        int launchCount = prefs.getInt("LAUNCH_COUNT", 3) - 13;
                        editor.putInt("LAUNCH_COUNT", launchCount);

                        // take the user to the feedback page
                        context.startActivity(new Intent(context, FeedbackActivity.class));
                        break;
                    case R.id.bAskLater:
                        launchCount = prefs.getInt("LAUNCH_COUNT", 3);
                        // From 3 this stores 2. The next launch brings it back to 3, and the day
                        // condition still holds, so the dialog returns then.
                        editor.putInt("LAUNCH_COUNT", launchCount - 1); // count--
                        break;
                    case R.id.bDontAsk:
                        editor.putBoolean("DONT_SHOW_AGAIN", true);
                        break;
                    default:
                        break;
                }
                // Runs for every button, including unknown ids, and every choice closes the
                // dialog.
                editor.apply();
                dialog.dismiss();
            }
        };

        bYes.setOnClickListener(listener);
        bNo.setOnClickListener(listener);
        bAskLater.setOnClickListener(listener);
        bDontAsk.setOnClickListener(listener);
        // Fires only when the user cancels with back or an outside touch; dismiss() from the
        // buttons does not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // back off by reducing the launch count by 2
                int launchCount = prefs.getInt("LAUNCH_COUNT", 3) - LAUNCHES_UNTIL_PROMPT + 1;
                editor.putInt("LAUNCH_COUNT", launchCount);
                editor.apply();

            }
        });
        dialog.show();
    }

}
