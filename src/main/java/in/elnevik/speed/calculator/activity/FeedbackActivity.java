/*
 * Collects a name, email and message, then POSTs them with app and device details as a URL-encoded
 * form to a receiver URL taken from string resources. submitFeedback checks the message,
 * sendFeedback runs the request on a new thread, and encodeForm builds the body. The worker
 * records the outcome in sendOk, then posts a Toast to the UI thread and closes the screen only on
 * success. Sending is triggered from a menu item inflated in onCreateOptionsMenu.
 */
package in.elnevik.speed.calculator.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.calculation.FormField;
import in.elnevik.speed.calculator.helper.AppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class FeedbackActivity extends AppCompatActivity
{
	/**
	 * Bound in onCreate and read by submitFeedback when the send menu item is chosen.
	 */
	private EditText nameField;
	private EditText emailField;
	private EditText messageField;

	/**
	 * Joins the fields as name=value pairs separated by &, with each side URL-encoded as UTF-8.
	 * For example, name "a b" with value "x&y" becomes a+b=x%26y, and an empty list gives an empty
	 * string.
	 */
	private String encodeForm(ArrayList<FormField> fields) throws UnsupportedEncodingException
	{
		boolean first = true;
		StringBuilder sb = new StringBuilder();

		for (FormField field : fields)
		{
			if (first)
				first = false;
			else
				sb.append("&");

			sb.append(URLEncoder.encode(field.getName(), "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * The worker thread writes this and reads it inside the runOnUiThread callback it posts; each
	 * send first resets it to true.
	 */
	boolean sendOk = true;

	private void sendFeedback(final String name, final String email, final String message)
	{
		final String installId = AppPreferences.getInstance(this).getUuid();

		final Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				sendOk = true;
				HttpURLConnection con = null;
				URL url;
				try {
					String receiverUrl = getResources().getString(R.string.feedback_receiver_url);
					url = new URL(receiverUrl);
					con = (HttpURLConnection) url.openConnection();
					// Timeouts are in milliseconds: up to 15 s to connect and 10 s between reads.
					// Going past either throws, which counts as a failure.
					con.setReadTimeout(10000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					/* HTTP Request */
					ArrayList<FormField> params = new ArrayList<>();
					// Fields are sent in this order; empty strings still go out as empty values,
					// for example user_locale_ctry=.
					params.add(new FormField("app_id", "2"));
					params.add(new FormField("app_version_code", "16"));
					params.add(new FormField("app_version", "3.1.16"));
					params.add(new FormField("app_referrer", "SDT3_FEEDBACK"));
					params.add(new FormField("install_id", installId));

					params.add(new FormField("phone_manufacturer", Build.MANUFACTURER));
					params.add(new FormField("phone_model", Build.MODEL));
					params.add(new FormField("phone_product", Build.PRODUCT));
					params.add(new FormField("android_sdk_version", "" + Build.VERSION.SDK_INT));
					params.add(new FormField("android_version", Build.VERSION.RELEASE));
					params.add(new FormField("user_language", Locale.getDefault().getDisplayLanguage()));
					params.add(new FormField("user_locale_ctry", ""));
					params.add(new FormField("user_sim_country", ""));

					params.add(new FormField("user_name", name));
					params.add(new FormField("user_email", email));
					params.add(new FormField("user_feedback_type", "DEFAULT"));
					params.add(new FormField("user_subject", "SDT Feedback"));
					params.add(new FormField("user_message", message));

					// Getting the output stream connects and sends the request. The writer is
					// flushed and closed before the response is read so the whole form goes out.
					OutputStream os = con.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(encodeForm(params));
					writer.flush();
					writer.close();
					os.close();

					/* Read Response */
					Reader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					// Reads the reply one character at a time until read returns -1, only to log
					// it; the text does not affect sendOk.
					StringBuilder sb = new StringBuilder();
					for (int c; (c = in.read()) >= 0;)
						sb.append((char) c);
					String response = sb.toString();
					Log.d("SDT.Feedback", "SVR_RESPONSE: " + response);

					con.connect();
				} catch (Exception e) {
					// Any exception counts as a failure, including an HTTP error status that makes
					// getInputStream throw.
					sendOk = false;
				} finally {
					if (con != null)
						con.disconnect();
				}
				// The outcome is known only now, so it is shown from here, on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On success the screen closes; on failure it stays open with the text
						// kept, so the user can retry.
						if (sendOk) {
							Toast.makeText(FeedbackActivity.this, "Thank you for the feedback!", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(FeedbackActivity.this, "Failed to send feedback, please try again later :(", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		};

		// The request runs off the main thread, where Android forbids network access.
		new Thread(r).start();
	}

	private void submitFeedback()
	{
		String name = nameField.getText().toString();
		String email = emailField.getText().toString();
		String message = messageField.getText().toString();

		// Messages under 10 characters are refused before any request is made. Name and email are
		// not checked and may be empty.
		if (message.length() < 10) {
			messageField.requestFocus();
			Toast.makeText(this, "Your message is way too short!", Toast.LENGTH_SHORT).show();
		} else {
			sendFeedback(name, email, message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppPreferences.getInstance(this).getThemePreference());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Feedback");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		nameField = findViewById(R.id.etName);
		emailField = findViewById(R.id.etEmail);
		messageField = findViewById(R.id.etMessage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Home closes the screen and the send item starts submitFeedback; any other id returns
		// false.
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();
				return true;
			case R.id.acSendFeedback:
				submitFeedback();
				return true;
			default:
				return false;
		}
	}
}
