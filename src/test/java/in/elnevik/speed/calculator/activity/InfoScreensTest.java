/*
 * Covers the screens reached from the About list. Each About row is clicked on a fresh activity,
 * and the intent it starts is checked. The Feedback screen is driven through a failed send, a
 * rejected short message and a successful post to a local HttpServer bound at the app's own
 * receiver URL. The test decodes the posted form fields and compares them. The Privacy screen is
 * checked to load the bundled asset page.
 */
package in.elnevik.speed.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import in.elnevik.speed.calculator.R;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * A new AboutActivity for every click keeps getNextStartedActivity tied to this one row.
     * performItemClick needs a row view, so one is built through the adapter.
     */
    private static Intent clickAboutRow(int position) {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void eachAboutRowDoesItsAction() {
        // Row order is fixed: 0 opens the store details, 1 Feedback, 2 Privacy, 3 to 6 the help
        // pages in drawer order, 7 email, 8 the website and 9 sharing.
        assertEquals("market://details?id=in.elnevik.speed.calculator", clickAboutRow(0).getDataString());
        assertEquals(FeedbackActivity.class.getName(), clickAboutRow(1).getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(), clickAboutRow(2).getComponent().getClassName());
        String[] help = {"speed", "distance", "time", "pace"};
        for (int i = 0; i < help.length; i++) {
            Intent intent = clickAboutRow(3 + i);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://developer.example/help/" + help[i], intent.getDataString());
        }
        // Rows 7 and 9 start a chooser, so the real intent is taken from its EXTRA_INTENT.
        Intent email = clickAboutRow(7).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromParts("mailto", "feedback@developer.example", null), email.getData());
        assertEquals("http://developer.example", clickAboutRow(8).getDataString());
        Intent share = clickAboutRow(9).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Calculate & convert Speed"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=in.elnevik.speed.calculator"));
    }

    /** The send thread's outcome is shown as a toast on the UI thread. */
    private static void awaitToast(String expected) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. Each round idles the main looper so that a
        // toast posted by the send thread is actually shown.
        for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackPostsTheFormOnlyWhenTheMessageIsLongEnough() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.etName)).setText("Ann Lee");
        ((EditText) feedback.findViewById(R.id.etEmail)).setText("ann@example.org");
        ((EditText) feedback.findViewById(R.id.etMessage)).setText("Pace & speed work well");
        // no receiver is listening yet
        shadowOf(feedback).clickMenuItem(R.id.acSendFeedback);
        // Nothing is listening on the receiver's port yet, so this send fails and the screen stays
        // open.
        awaitToast("Failed to send feedback, please try again later :(");
        assertFalse(feedback.isFinishing());

        // The server takes its port and path from the app's own receiver URL string, so the app
        // posts to it unchanged; only the host is fixed to localhost.
        Uri receiver = Uri.parse(feedback.getString(R.string.feedback_receiver_url));
        // The handler runs on the server's own thread, so request bodies reach the test through
        // this blocking queue.
        BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", receiver.getPort()), 0);
        server.createContext(receiver.getPath(), exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length 2 matches the two bytes of "OK" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        server.start();
        try {
            ((EditText) feedback.findViewById(R.id.etMessage)).setText("Too short");
            shadowOf(feedback).clickMenuItem(R.id.acSendFeedback);
            // A short message is rejected before any sending, so the toast is checked at once.
            // Waiting 500 ms with no post confirms that nothing went out.
            assertEquals("Your message is way too short!", ShadowToast.getTextOfLatestToast());
            assertFalse(feedback.isFinishing());
            assertNull(posts.poll(500, TimeUnit.MILLISECONDS));

            ((EditText) feedback.findViewById(R.id.etMessage)).setText("Pace & speed work well");
            shadowOf(feedback).clickMenuItem(R.id.acSendFeedback);
            awaitToast("Thank you for the feedback!");
            // Only a successful send closes the screen.
            assertTrue(feedback.isFinishing());
            Map<String, String> fields = new HashMap<>();
            // The body is split on "&" and then on the first "=" only. Each value is URL-decoded,
            // so the "&" inside the message must arrive encoded to survive the split.
            for (String pair : posts.poll(10, TimeUnit.SECONDS).split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            assertEquals("Ann Lee", fields.get("user_name"));
            assertEquals("ann@example.org", fields.get("user_email"));
            assertEquals("Pace & speed work well", fields.get("user_message"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void privacyShowsTheBundledPage() throws Exception {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView webView = (WebView) privacy.findViewById(R.id.webView);
        assertEquals("file:///android_asset/sdt_privacy.html", shadowOf(webView).getLastLoadedUrl());
        // The page is also opened through AssetManager, so the test checks the bundled file's
        // content and not only the loaded URL.
        try (InputStream page = privacy.getAssets().open("sdt_privacy.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("on your device"));
        }
    }
}
