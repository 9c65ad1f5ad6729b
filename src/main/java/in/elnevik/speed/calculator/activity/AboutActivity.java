/*
 * Shows a themed list of ten icon rows and maps the tapped row's position to an action. The
 * actions are rating the app in a store, opening the feedback or privacy screens, opening help
 * pages in a browser, composing an email, visiting a website or sharing a download link. onCreate
 * builds the IconItem list in a fixed order, and the click listener switches on the row position,
 * so the two must stay in step. The feedback and privacy paths finish this screen after starting
 * theirs.
 */
package in.elnevik.speed.calculator.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.adapter.IconItem;
import in.elnevik.speed.calculator.adapter.IconItemAdapter;
import in.elnevik.speed.calculator.adapter.ItemList;
import in.elnevik.speed.calculator.helper.AppPreferences;

import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity
{
	/**
	 * Reads the help page address from string resources for rows 3 to 6 and opens it with
	 * ACTION_VIEW. Its only caller is the listener's cases 3 to 6, so one of the four branches
	 * always sets the address.
	 */
	private void openHelp(int position)
	{
		String uri = null;
		switch (position) {
			case 3: uri = getResources().getString(R.string.help_speed); break;
			case 4: uri = getResources().getString(R.string.help_distance); break;
			case 5: uri = getResources().getString(R.string.help_time); break;
			case 6: uri = getResources().getString(R.string.help_pace); break;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(uri));
		startActivity(i);
	}

	/**
	 * Tries the market: scheme first, which a store app handles. If no activity can take it,
	 * ActivityNotFoundException is caught and the same details page opens over https instead.
	 */
	private void openRateApp()
	{
		String appName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
		}
	}

	/**
	 * Replaces this screen with the feedback form; because of finish, Back from there goes to
	 * whatever was below About.
	 */
	private void openFeedback()
	{
		startActivity(new Intent(this, FeedbackActivity.class));
		finish();
	}

	private void openPrivacy()
	{
		startActivity(new Intent(this, PrivacyActivity.class));
		finish();
	}

	/**
	 * Builds a prefilled email body: blank lines at the top for the user's text, a divider, then
	 * the app version, SDK level and device maker and model.
	 */
	private void sendEmail()
	{
		StringBuilder sb = new StringBuilder("");

		// Add extra information blank lines for email body
		sb.append("\n\n\n");
		sb.append("\n--------------------");

		// Add useful tech information
		try {
			PackageInfo p = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = p.versionName;
			int versionCode = p.versionCode;
			sb.append("\nApp Version: ").append(version).append(" (").append(versionCode).append(")");
		} catch (Exception ignored) {}
		sb.append("\nAndroid SDK: ").append(android.os.Build.VERSION.SDK_INT)
				.append("\nDevice: ").append(android.os.Build.MANUFACTURER).append(" / ").append(android.os.Build.MODEL);

		// ACTION_SENDTO with a mailto URI offers only mail apps. The address is also put in
		// EXTRA_EMAIL for apps that read it from there.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@developer.example", null));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@developer.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SDT Calculator 3 Feedback");
		emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

	private void openWebsite()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse("http://developer.example"));
		startActivity(browserIntent);
	}

	private void shareApp()
	{
		// The shared text builds the store link from getPackageName, so it follows the installed
		// package id.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		i.putExtra(
				Intent.EXTRA_SUBJECT,
				"Get Speed Distance Time Calculator"
		);
		i.putExtra(
				Intent.EXTRA_TEXT,
				"Calculate & convert Speed, Distance and Time across units, download" +
						"\nhttps://play.google.com/store/apps/details?id=" + getPackageName()
		);
		startActivity(Intent.createChooser(i, "Share Download Link"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the views would
		// inflate with the manifest theme instead of the saved preference.
		setTheme(AppPreferences.getInstance(this).getThemePreference());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("About SDT Calculator");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		ItemList itemList = new ItemList();
		itemList.add(R.drawable.icon_rate, "Rate this App", "Leave us your rating and review on the Google Play Store");

		// Each row is added at an explicit index that matches the switch in onItemClick below;
		// adding or reordering rows means changing both.
		final ArrayList<IconItem> items = new ArrayList<>(10);
		items.add(0, new IconItem(R.drawable.icon_rate, "Rate the App", "Leave us a rating on the Google Play Store."));
		items.add(1, new IconItem(R.drawable.icon_feedback, "Feedback / Comments", "Got any suggestions or bugs to report?\nDrop in your message here."));
		items.add(2, new IconItem(R.drawable.icon_privacy, "PrivacyActivity and TOS", "The PrivacyActivity Policy and Terms of Service for this application."));
		items.add(3, new IconItem(R.drawable.icon_speed_color, "How to calculate Speed?", "Instructions on how to calculate Speed with this app. (Opens in browser)"));
		items.add(4, new IconItem(R.drawable.icon_distance_color, "How to calculate Distance?", "Instructions on how to calculate Distance with this app. (Opens in browser)"));
		items.add(5, new IconItem(R.drawable.icon_time_color, "How to calculate Time?", "Instructions on how to calculate Time with this app. (Opens in browser)"));
		items.add(6, new IconItem(R.drawable.icon_pace_color, "How to calculate Pace?", "Instructions on how to calculate Pace with this app. (Opens in browser)"));
		items.add(7, new IconItem(R.drawable.icon_email, "Email Us", "Talk to us at: help@developer.example"));
		items.add(8, new IconItem(R.drawable.icon_visit_dev, "Visit our site", "http://developer.example"));
		items.add(9, new IconItem(R.drawable.icon_share, "Share the app", "Send a link to your friends to download this app from the Play Store."));

		ListView listView = findViewById(R.id.listView);
		IconItemAdapter adapter = new IconItemAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0: openRateApp(); break;
					case 1: openFeedback(); break;
					case 2: openPrivacy(); break;
					case 3:
					case 4:
					case 5:
					case 6:
						openHelp(position); break;
					case 7: sendEmail(); break;
					case 8: openWebsite(); break;
					case 9: shareApp(); break;
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow arrives as android.R.id.home, and finishing returns to the
		// previous screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
