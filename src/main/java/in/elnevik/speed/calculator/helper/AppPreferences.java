package in.elnevik.speed.calculator.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.calculation.CalcResult;

import java.util.UUID;

/**
 * App preferences backed by SharedPreferences
 */
public class AppPreferences {

    /**
     * A single shared instance; all state lives in SharedPreferences, not in fields.
     */
    private static final AppPreferences INSTANCE = new AppPreferences();

    private AppPreferences() {
    }

    private static Context appContext;

    /**
     * Get application specific instance of preferences manager
     * @param appContext the context to get the instance from
     * @return app preferences manager instance
     */
    public static AppPreferences getInstance(Context appContext) {
        // Each call replaces the static context with the application context, so no Activity is
        // held.
        AppPreferences.appContext = appContext.getApplicationContext();
        return INSTANCE;
    }

    /**
     * Prefs
     * @return SharedPreferences
     */
    protected SharedPreferences getPrefs() {
        // Uses the "SDT_Calculator" file, which is separate from the rater's "APP_RATER" file;
        // clearing here leaves the rater untouched.
        return appContext.getSharedPreferences("SDT_Calculator", Context.MODE_PRIVATE);
    }

    /**
     * Get android.content.SharedPreferences.Editor
     * @return SharedPreferences.Editor
     */
    protected SharedPreferences.Editor getEditor() {
        return appContext.getSharedPreferences("SDT_Calculator", Context.MODE_PRIVATE).edit();
    }

    /**
     * Get result cached.
     * @param key SharedPreferences key for the given mode
     * @return CalcResult object
     */
    private CalcResult readResult(String key) {
        // A missing or cleared key reads as an empty string, for which Gson returns null, so
        // callers get null rather than an object.
        String resultString = getPrefs().getString(key, "");
        Gson gson = new Gson();
        return gson.fromJson(resultString, CalcResult.class);
    }

    /**
     * Cache a result
     * @param key SharedPreferences key for the given mode
     * @param calculatedResult CalcResult object. The whole object is cached.
     */
    private void writeResult(String key, CalcResult calculatedResult) {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = new Gson();
        String resultString = gson.toJson(calculatedResult);
        editor.putString(key, resultString);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    /**
     * Speed result
     * @param calculatedResult
     */
    public void setSpeedResult(CalcResult calculatedResult) {
        writeResult("RESULT.SPEED", calculatedResult);
    }

    /**
     * Distance result
     * @param calculatedResult
     */
    public void setDistanceResult(CalcResult calculatedResult) {
        writeResult("RESULT.DISTANCE", calculatedResult);
    }

    /**
     * Time result
     * @param calculatedResult
     */
    public void setTimeResult(CalcResult calculatedResult) {
        writeResult("RESULT.TIME", calculatedResult);
    }

    /**
     * Pace result
     * @param calculatedResult
     */
    public void setPaceResult(CalcResult calculatedResult) {
        writeResult("RESULT.PACE", calculatedResult);
    }

    /**
     * Get cache speed result
     * @return CalcResult
     */
    public CalcResult getSpeedResult() {
        return readResult("RESULT.SPEED");
    }

    /**
     * Get cache distance result
     * @return CalcResult
     */
    public CalcResult getDistanceResult() {
        return readResult("RESULT.DISTANCE");
    }

    /**
     * Get cache time result
     * @return CalcResult
     */
    public CalcResult getTimeResult() {
        return readResult("RESULT.TIME");
    }

    /**
     * Get cache pace result
     * @return CalcResult
     */
    public CalcResult getPaceResult() {
        return readResult("RESULT.PACE");
    }

    /**
     * Clear cache speed result
     */
    public void clearSpeedResult() {
        SharedPreferences.Editor editor = getEditor();
        // Stores an empty string instead of removing the key; readResult turns it back into null.
        editor.putString("RESULT.SPEED", "");
        editor.commit();
    }

    /**
     * Clear cache distance result
     */
    public void clearDistanceResult() {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("RESULT.DISTANCE", "");
        editor.commit();
    }

    /**
     * Clear cache time result
     */
    public void clearTimeResult() {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("RESULT.TIME", "");
        editor.commit();
    }

    /**
     * Clear cache pace result
     */
    public void clearPaceResult() {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("RESULT.PACE", "");
        editor.commit();
    }

    /**
     * Clear all the cache
     */
    public void clearAll() {
        SharedPreferences.Editor editor = getEditor();
        // Removes every key in this file, including the UUID, the first-run flag, precision, theme
        // and last used mode.
        editor.clear();
        editor.commit();
    }


    /**
     * Set last used mode
     * @param modePosition
     */
    public void setLastUsedMode(int modePosition) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("LAST_USED_MODE", modePosition);
        editor.commit();
    }

    /**
     * UUID
     * @return app specific UUID
     */
    public String getUuid() {
        // A new UUID is generated and stored only when none is stored or the stored one is empty.
        // After that the same value is returned until the file is cleared.
        String storedUuid = getPrefs().getString("RandomUUID", null);
        if (storedUuid == null || storedUuid.length() < 1) {
            return createRandomUuid();
        } else {
            return storedUuid;
        }
    }

    /**
     * Check first run
     * @return true if this is the first run else false
     */
    public boolean checkFirstRun() {

        // Only the first call sees true. It wipes all stored values, including the UUID and cached
        // results, then stores false so later calls return false.
        boolean isFirstRun = getPrefs().getBoolean("IS_FIRST_RUN_V11", true);

        if (isFirstRun) {
            // wipe all stored values on first run

            SharedPreferences.Editor editor = getEditor();
            editor.clear();
            editor.putBoolean("IS_FIRST_RUN_V11", false);
            editor.commit();

            return true;
        }

        return false;
    }

    /**
     * Get number of precision
     * @return int
     */
    public int getPrecision() {
        // Defaults to 2 when never set.
        return getPrefs().getInt("precision", 2);
    }

    /**
     * Set precision
     * @param value
     */
    public void setPrecision(int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("precision", value);
        editor.commit();
    }

    /**
     * Set theme
     * @param getTheme
     */
    public void setThemePreference(int getTheme) {

        SharedPreferences.Editor editor = getEditor();
        editor.putInt("THEME_PREFERENCE", getTheme);
        editor.commit();
    }

    /**
     * Get theme
     * @return int
     */
    public int getThemePreference() {

        // Falls back to R.style.AppTheme when no theme has been stored.
        int theme = R.style.AppTheme;

        theme = getPrefs().getInt("THEME_PREFERENCE", theme);

        return theme;
    }

    /**
     * Get last used mode
     * @return int
     */
    public int getLastUsedMode() {
        // Defaults to position 0 when never set.
        return getPrefs().getInt("LAST_USED_MODE", 0);
    }

    /**
     * Set the ISAF flag
     * @param isAf
     */
    public void setIsAf(boolean isAf) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("ISAF", isAf);
        editor.commit();
    }

    /**
     * Get the ISAF flag
     * @return stored flag, false by default
     */
    public boolean getIsAf() {
        return getPrefs().getBoolean("ISAF", false);
    }


    private String createRandomUuid() {

        SharedPreferences.Editor editor = getEditor();

        String uuid = UUID.randomUUID().toString();
        editor.putString("RandomUUID", uuid);
        editor.commit();

        return uuid;
    }

}
