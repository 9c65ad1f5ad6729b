/*
 * Callback through which a host receives named events with a Bundle of parameters.
 */
package in.elnevik.speed.calculator.activity;

import android.os.Bundle;

interface AnalyticsListener {
    void trackEvent(String eventName, Bundle params);
}
