/*
 * Base class of the Robolectric tests. Before each test a new ShopServer starts and Define.SERVER
 * takes the address it returns; after the test the server stops. The helpers do what Android would
 * do by itself. runStartedServices drains the queue of started services on the test thread.
 * waitFor repeats that, together with idling the main looper, until a condition holds. follow
 * turns the last started intent into a resumed activity, and shownPage reads back the text a
 * WebView was given. signInSeededUser writes token.txt directly, so a test can start signed in
 * without going through the sign-in screen.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Runs each test against a fresh shop server stand-in on loopback, with Define.SERVER pointed at it,
 * and does the host's part: started services run as Android runs them, the main looper turns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * A fresh server for every test, so data a test changes on it never reaches the next test.
     */
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer();
        // Define.SERVER and CACHEDATA are static and outlive a test in the same JVM. The address
        // is set again and the cache emptied, so no reply cached against the previous server is
        // reused.
        Define.SERVER = server.start();
        Define.CACHEDATA.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in the seeded user (stubs/data/accounts.json) the way Signin leaves it: token.txt holds
     * the server's token and the user's fields.
     */
    protected void signInSeededUser() throws Exception {
        // Takes the first user of the server's data, whose token the server will accept.
        org.json.JSONObject u = server.data.getJSONArray("users").getJSONObject(0);
        org.json.JSONObject t = new org.json.JSONObject();
        t.put("token", u.getString("token"));
        // getString throws a JSONException if the seeded user lacks any of these fields, which
        // fails the test at setup.
        for (String k : new String[]{"firstname", "lastname", "email", "mobile", "balance", "ip", "cc", "class", "spent"}) {
            t.put(k, u.getString(k));
        }
        new DocFile("token.txt", Utilities.getExternalPath(app()) + "/" + Define.CACHE_LOG_FOLDER, "both", app()).writeFile(t.toString(), 0);
    }

    /** Runs every service the app has started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent as it is read. A service started while another
        // is handled is picked up in the same loop, and the loop ends only when the queue is
        // empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // Every started service is built as an IntentService, and handleIntent runs its work
            // on the calling thread before the loop goes on.
            Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
        }
    }

    /** Turns the main looper and runs started services until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Services run before the looper turns, so results that services post back to the main
            // thread are delivered before the condition is checked.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The pause between rounds gives threads outside the main looper time to make
            // progress.
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }

    /**
     * The page a WebView shows. loadData's text is read as a data: URL, where '#' ends it and
     * '%' starts an escape; loadDataWithBaseURL's text is shown as it is.
     */
    protected static String shownPage(WebView w) {
        // Text given through loadDataWithBaseURL is taken as it is and wins when both calls were
        // made.
        if (shadowOf(w).getLastLoadDataWithBaseURL() != null) return shadowOf(w).getLastLoadDataWithBaseURL().data;
        // Text given through loadData is cut at the first '#' and then unescaped, as a data: URL
        // would be, so "a%20b#c" reads "a b".
        return Uri.decode(shadowOf(w).getLastLoadData().data.split("#")[0]);
    }

    /** The activity that `from` started last, created and resumed as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent, so each started activity can be followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
