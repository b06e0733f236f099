/*
 * Walks the app's launch path under Robolectric. launchAndGrant builds GrantPerm and answers its
 * two system requests as a user who grants everything: first the overlay settings screen, then the
 * delayed runtime permission request. The first test relies on GrantPerm then writing the news log
 * and starting Home. The second feeds the connectivity shadow a device with no mobile network and
 * a disconnected Wi-Fi, and reads the toast that Network shows.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The launcher asks for its permissions, stores the news ids and opens Home. */
public class AppStartTest extends ShopTestBase {

    /** Launches GrantPerm and answers the system dialogs as a user who grants everything. */
    static Activity launchAndGrant(ShopTestBase t) throws Exception {
        // setup() runs create, start and resume, so by the time it returns GrantPerm has already
        // started the overlay settings screen for a result.
        Activity grant = Robolectric.buildActivity(GrantPerm.class).setup().get();
        // the overlay settings screen: the user allows it and comes back
        Intent overlay = shadowOf(grant).getNextStartedActivityForResult().intent;
        // The same start also sits in the plain started-activity queue; draining it here lets
        // later peeks see only what GrantPerm starts after the permissions.
        shadowOf(grant).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Set before the result is delivered, so a canDrawOverlays check made while handling it
        // reads as allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(grant).receiveResult(overlay, Activity.RESULT_OK, null);
        // the runtime permission dialog after 500 ms
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        String[] asked = shadowOf(grant).getLastRequestedPermission().requestedPermissions;
        shadowOf(grant).getNextStartedActivity();
        // Granting in the application shadow makes later permission checks pass, but the callback
        // still has to be delivered by hand below.
        shadowOf(t.app()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Reuses the recorded request code so the activity's handler recognises the answer as its
        // own request.
        grant.onRequestPermissionsResult(shadowOf(grant).getLastRequestedPermission().requestCode, asked, granted);
        return grant;
    }

    @Test
    public void launcherStoresNewsIdsAndOpensHome() throws Exception {
        final Activity grant = launchAndGrant(this);
        // The news log is only read once the next screen has been started, so the launcher has
        // finished with it.
        waitFor(() -> shadowOf(grant).peekNextStartedActivity() != null);

        JSONObject news = new JSONObject(Utilities.getGeneralLog(grant, "news"));
        // The ids keep their stored order, and none is marked read yet.
        assertEquals("[\"9\",\"8\",\"7\"]", news.getJSONArray("list").toString());
        assertEquals(0, news.getJSONArray("read").length());
        Home home = follow(grant, Home.class);
        assertTrue(home != null);
    }

    @Test
    public void aDeviceWithoutMobileRadioAndWifiOffHasNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Network needs its context before checkNetworkStatus, which reports through a toast; the
        // expected text keeps its trailing space.
        Network.setContext(app());
        Network.checkNetworkStatus();
        assertEquals("No Network ", ShadowToast.getTextOfLatestToast());
    }
}
