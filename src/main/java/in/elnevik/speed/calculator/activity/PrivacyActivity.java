/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, loading it from the
 * local android_asset path rather than the network.
 */
package in.elnevik.speed.calculator.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import in.elnevik.speed.calculator.R;

public final class PrivacyActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_privacy);
		WebView webView = this.findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/sdt_privacy.html");
	}
}
