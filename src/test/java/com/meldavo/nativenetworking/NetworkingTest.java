/*
 * Robolectric tests of the access-code sign-in and of fetching attendee sections against a local
 * HTTP server on port 8765. serve writes DATA to a temporary file with the Press section filled
 * in, and it starts NetworkingApiServer on its first call only. Later calls rewrite the file, and
 * the test that does so relies on the running server answering with the new content. Tests open
 * the attendee collection meglink, drive the sign-in form, and poll with await while idling the
 * main looper. They then check which fragment shows and which attendees UserDatabaseHelper stored.
 * The After hook stops any server and resets the events.
 */
package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.R;
import com.meldavo.TestEvents;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.list.AttendeeSectionContentRequest;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.stubserver.NetworkingApiServer;
import com.meldavo.user_database.UserDatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The access-code sign-in and the attendee sections, against the networking API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    static final String EVENTS = "[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\"}]";
    /**
     * Two attendees used by Speakers and, under new uuids, by Press.
     */
    static final String ATTENDEES = "\"attendees\":[{\"uuid\":\"a1\",\"first_name\":\"Ada\",\"last_name\":\"Lovelace\"},"
            + "{\"uuid\":\"a2\",\"first_name\":\"Alan\",\"last_name\":\"Turing\"}]";
    /**
     * WELCOME1 is a code that the sign-in test expects to be accepted as new, and USED123 one it
     * expects to be treated as already activated. %s is replaced by serve with the Press section's
     * attendees.
     */
    static final String DATA = "{\"access_codes\":[\"WELCOME1\"],\"activated_codes\":[\"USED123\"],\"sections\":["
            + "{\"label\":\"Speakers\"," + ATTENDEES + "},{\"label\":\"Press\",%s}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created at most once per test and reused, so each test binds the port only once.
     */
    private NetworkingApiServer server;
    private File data;

    @After
    public void reset() throws Exception {
        // server stays null in tests that never call serve.
        if (server != null) {
            server.stop();
        }
        TestEvents.reset();
    }

    /** Serves DATA with the Press section's attendees at server_url's port (8765). */
    private void serve(String pressAttendees) throws Exception {
        // The file is created once per test, and any later serve overwrites its content in place.
        if (data == null) {
            data = folder.newFile("networking-data.json");
        }
        // For example, passing "attendees":[] gives Press an empty attendee list.
        Files.write(data.toPath(), String.format(DATA, pressAttendees).getBytes("UTF-8"));
        if (server == null) {
            server = new NetworkingApiServer(data, 8765);
            server.start();
        }
    }

    /**
     * Polls up to 150 times, 20 ms apart, for about three seconds. The main looper is idled before
     * each sleep so that results posted from request threads are delivered, and the test fails if
     * the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Without a signed-in user, the attendee collection shows the access-code form.
     */
    private static MainActivity openAttendees() throws Exception {
        TestEvents.open(EVENTS, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentLauncher.handleMeglink(activity, null, "meglink://attendees/collection", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Sets the code and taps the authenticate button. The outcome arrives later and must be
     * awaited.
     */
    private static void submit(MainActivity activity, String code) {
        ((TextView) activity.findViewById(R.id.edt_txt_access_code)).setText(code);
        activity.findViewById(R.id.btn_authenticate).performClick();
    }

    /**
     * True once the sign-in form has been replaced by a page whose meglink ends with the networks
     * path and the given page, for example .../v1/networks/meldavo-demo/login. The cast relies on
     * every other fragment shown being a BaseFragment.
     */
    private static boolean shows(MainActivity activity, String page) {
        Fragment fragment = shown(activity);
        return !(fragment instanceof AccessCodeAuthenticationFragment)
                && ((BaseFragment) fragment).getFragmentMegLink().endsWith("/v1/networks/meldavo-demo/" + page);
    }

    /** FULL_NAMEs stored for the section, sorted and joined by ",". */
    private static String names(String label) {
        // ORDER BY FULL_NAME makes the joined text independent of insertion order, for example
        // "Ada Lovelace,Alan Turing". A section with no rows gives "".
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = UserDatabaseHelper.getInstance(null)
                .rawQuery("SELECT FULL_NAME FROM ATTENDEES WHERE LABEL='" + label + "' ORDER BY FULL_NAME")) {
            while (cursor.moveToNext()) {
                names.append(names.length() > 0 ? "," : "").append(cursor.getString(0));
            }
        }
        return names.toString();
    }

    @Test
    public void accessCodesReachTheirOutcomesThroughTheServer() throws Exception {
        serve("\"attendees\":[]");
        MainActivity activity = openAttendees();
        assertTrue(shown(activity) instanceof AccessCodeAuthenticationFragment);
        View validation = activity.findViewById(R.id.txt_validation_message);

        // An unknown code keeps the form and shows the validation text.
        submit(activity, "NOPE");
        await(() -> validation.getVisibility() == View.VISIBLE);
        assertEquals("Please enter a valid access code", ((TextView) validation).getText().toString());

        // An already activated code leads to the login page and a toast.
        submit(activity, "USED123");
        await(() -> shows(activity, "login"));
        assertEquals("This account is already activated. Please log in.", ShadowToast.getTextOfLatestToast());

        // Going back returns to the form so that another code can be tried.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof AccessCodeAuthenticationFragment);
        // The accepted code leads to signup and leaves the user logged in.
        submit(activity, "WELCOME1");
        await(() -> shows(activity, "signup"));
        assertTrue(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
    }

    @Test
    public void emptyCodeShowsTheValidationTextWithoutARequest() throws Exception {
        // No server runs: a request would fail and show the request-failed toast instead.
        MainActivity activity = openAttendees();
        View button = activity.findViewById(R.id.btn_authenticate);
        // Two spaces count as an empty code, and the button must already be disabled right after
        // the click, before any idling.
        submit(activity, "  ");
        assertFalse(button.isEnabled());

        View validation = activity.findViewById(R.id.txt_validation_message);
        await(() -> validation.getVisibility() == View.VISIBLE);
        assertEquals("Please enter a valid access code", ((TextView) validation).getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Signs in with an accepted code and opens the attendee list, which fetches the sections. */
    private MainActivity signInAndOpenAttendees() throws Exception {
        // Authorizes directly with the accepted code before the screen opens, so the attendee list
        // goes straight to fetching sections.
        NativeNetworkingManager.getInstance(RuntimeEnvironment.getApplication()).performAccessCodeAuthorization("WELCOME1");
        // Relies on getInstance(null) returning the manager created with the application on the
        // line above.
        await(() -> NativeNetworkingManager.getInstance(null).isUserLoggedIn());
        return openAttendees();
    }

    @Test
    public void fetchingASectionStoresItsAttendeesAndTheSameEtagLeavesThem() throws Exception {
        serve("\"attendees\":[]");
        signInAndOpenAttendees();
        UserDatabaseHelper db = UserDatabaseHelper.getInstance(null);
        // The ETag is stored last, once the section's attendees are written.
        await(() -> names("Speakers").equals("Ada Lovelace,Alan Turing")
                && db.getSection("Speakers").getAsString("ETAG") != null);

        // Changes one stored name locally. If the next fetch rewrote the rows, "Kept" would be
        // replaced.
        db.getAttendeeDatabase().execSQL("UPDATE ATTENDEES SET FULL_NAME='Kept' WHERE UUID='a1'");
        // Resending with the stored ETag still reaches the success listener, and the rows must be
        // left as they were.
        assertEquals("response", fetch("Speakers", db.getSection("Speakers").getAsString("ETAG")));
        // Sorted order puts "Alan Turing" before "Kept".
        assertEquals("Alan Turing,Kept", names("Speakers"));
    }

    /** Sends the section's request with the etag as If-None-Match; "response" or the error. */
    private static Object fetch(String label, String etag) throws Exception {
        // A one-slot array lets the lambdas record the outcome. The success listener stores the
        // marker string, the error listener stores the VolleyError itself, and await waits until
        // either has run.
        final Object[] outcome = new Object[1];
        VolleyNetworkQueue.getInstance(null).sendJSONRequest(AttendeeSectionContentRequest.newRequest(
                RuntimeEnvironment.getApplication(), label, etag,
                (Request<JSONObject> request, JSONObject json, Response<JSONObject> response) -> outcome[0] = "response",
                (Request request, VolleyError error) -> outcome[0] = error));
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void aConditionalFetchAnsweredWithoutAnEtagStoresTheAttendees() throws Exception {
        // A plain server on the same port answers every path with 200, one attendee under items
        // and no ETag header, whatever If-None-Match says.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        plain.createContext("/", exchange -> {
            byte[] body = ("{\"items\":[{\"uuid\":\"a1\",\"first_name\":\"Ada\",\"last_name\":\"Lovelace\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        try {
            TestEvents.open(EVENTS, 0);
            // Creates only the Speakers section row, with no ETag, and performs no sign-in.
            UserDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                    .insertAttendeeSections(new JSONArray("[{\"label\":\"Speakers\"}]"));
            // Sends a made-up old ETag. The answer carries no ETag, yet the attendee must still be
            // stored.
            assertEquals("response", fetch("Speakers", "\"old\""));
            assertEquals("Ada Lovelace", names("Speakers"));
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            plain.stop(0);
        }
    }

    @Test
    public void theSignInScreenOpenedAgainRedirectsToItsNewMeglink() throws Exception {
        // With no server and no sign-in, the attendee collection shows the form.
        MainActivity activity = openAttendees();
        activity.onBackPressed();
        // After leaving the first form, the collection is opened again with a section parameter,
        // and the new form must carry that meglink.
        FragmentLauncher.handleMeglink(activity, null, "meglink://attendees/collection?section=Press", 0, null);
        shown(activity);
        // The login link leads onwards, and the fragment it shows must hold the section meglink as
        // its redirect.
        activity.findViewById(R.id.btn_login_here).performClick();
        assertEquals("meglink://attendees/collection?section=Press",
                ((BaseFragment) shown(activity)).getRedirectMeglink());
    }

    @Test
    public void anEmptiedSectionDeletesItsAttendees() throws Exception {
        // Press gets the two attendees under uuids p1 and p2, so they don't overlap the Speakers
        // rows a1 and a2.
        serve(ATTENDEES.replace("a1", "p1").replace("a2", "p2"));
        MainActivity activity = signInAndOpenAttendees();
        await(() -> names("Press").equals("Ada Lovelace,Alan Turing"));

        // Rewrites the data with an empty Press, then reopens the collection to fetch again. Press
        // rows must go while Speakers keeps its own.
        serve("\"attendees\":[]");
        FragmentLauncher.handleMeglink(activity, null, "meglink://attendees/collection", 0, null);
        await(() -> names("Press").isEmpty());
        assertEquals("Ada Lovelace,Alan Turing", names("Speakers"));
    }
}
