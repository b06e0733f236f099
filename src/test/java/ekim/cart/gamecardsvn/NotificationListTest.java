/*
 * Tests NotificationList for one device id. The screen fetches that device's notifications, and
 * the bin button deletes the ticked ones and reopens the list. Opening an unread notification
 * shows NotificationDetail and sets its status to 1 on the server. The server keeps each device's
 * notifications as an array under the device id, so the tests read and change that array directly.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The device's notifications, deleting the ticked ones, and the detail marking one viewed. */
public class NotificationListTest extends ShopTestBase {
    /**
     * The Android id that the server's seeded notifications are stored under.
     */
    static final String DEVICE = "3f6a9c2b7d1e4f50";

    @Before
    public void device() {
        // Sets the device id before each test so the screen asks for DEVICE's notifications; the
        // network state permission is granted as well.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The list of the screen in front once it shows n rows. */
    private ListView rows(int n) throws Exception {
        // Reads through Define.CURACT because deleting replaces the screen with a new one; the old
        // activity would show stale rows.
        waitFor(() -> ((ListView) Define.CURACT.findViewById(R.id.lvNotification)).getChildCount() == n);
        return (ListView) Define.CURACT.findViewById(R.id.lvNotification);
    }

    private static String title(ListView lv, int i) {
        return ((TextView) lv.getChildAt(i).findViewById(R.id.no_title)).getText().toString();
    }

    @Test
    public void deleteTickedThenOpenUnreadMarksItViewed() throws Exception {
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        // The four seeded notifications are listed.
        ListView lv = rows(4);
        assertEquals("Welcome to Game Cards VN", title(lv, 0));

        // nothing ticked: no request
        screen.findViewById(R.id.btnBin).performClick();
        assertEquals(app().getString(R.string.select_alest_one_item), ShadowToast.getTextOfLatestToast());
        // The bin with nothing ticked only shows a toast; no service is started.
        assertNull(shadowOf(app()).peekNextStartedService());

        ((CheckBox) lv.getChildAt(0).findViewById(R.id.chkitm)).performClick();
        ((CheckBox) lv.getChildAt(1).findViewById(R.id.chkitm)).performClick();
        // Deletes the first two rows; the screen then hands over to a new list.
        screen.findViewById(R.id.btnBin).performClick();
        waitFor(() -> Define.CURACT != screen);
        // Only the two unticked notifications remain.
        lv = rows(2);
        assertEquals("Your order GC5001 is paid", title(lv, 0));
        assertEquals("Holiday opening hours", title(lv, 1));

        // 304 is unread: opening it marks it viewed
        lv.getChildAt(1).performClick();
        // follow takes the detail activity that the row click started.
        NotificationDetail detail = follow(Define.CURACT, NotificationDetail.class);
        assertEquals("Holiday opening hours", ((TextView) detail.findViewById(R.id.notification_subject)).getText().toString());
        JSONArray stored = server.data.getJSONObject("notifications").getJSONArray(DEVICE);
        // Status 1 marks notification 304 viewed; the update reaches the server after the screen
        // opens, so the test waits for it.
        waitFor(() -> stored.getJSONObject(1).getInt("status") == 1);
        assertEquals(304, stored.getJSONObject(1).getInt("id"));
    }

    @Test
    public void ticksStayWithTheirNotificationsInAListLongerThanTheScreen() throws Exception {
        JSONArray mine = server.data.getJSONObject("notifications").getJSONArray(DEVICE);
        // Adds 20 read notifications, ids 305 to 324, making 24 in all.
        for (int id = 305; id < 325; id++) {
            mine.put(new JSONObject().put("id", id).put("title", "Offer " + id).put("content", "<p>Offer</p>")
                    .put("send_date", "2026-12-11 08:00").put("status", 1));
        }
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        ListView lv = screen.findViewById(R.id.lvNotification);
        waitFor(() -> lv.getChildCount() > 0);
        // Fewer than 24 rows fit on screen, so scrolling recycles row views.
        assertTrue(lv.getChildCount() < 24);

        // untick and tick the first row while most rows are off screen
        CheckBox first = lv.getChildAt(0).findViewById(R.id.chkitm);
        // Three clicks (tick, untick, tick) leave the first row ticked.
        first.performClick();
        first.performClick();
        first.performClick();
        // scrolled down and back to the middle, the recycled rows are not ticked
        for (int row : new int[]{23, 10}) {
            // Scrolling to row 23 and then to row 10 moves the ticked first row off screen; idling
            // the main looper lets the list lay out each time.
            lv.setSelection(row);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A recycled row must not keep the tick of the notification it showed before.
        for (int i = 0; i < lv.getChildCount(); i++) {
            assertFalse(((CheckBox) lv.getChildAt(i).findViewById(R.id.chkitm)).isChecked());
        }
        screen.findViewById(R.id.btnBin).performClick();
        waitFor(() -> Define.CURACT != screen);
        // Only the ticked first notification is deleted: 24 become 23, and 302 is now first.
        assertEquals(23, mine.length());
        assertEquals(302, mine.getJSONObject(0).getInt("id"));

        // select all takes the rows off screen too
        NotificationList again = Robolectric.buildActivity(NotificationList.class).setup().get();
        waitFor(() -> ((ListView) again.findViewById(R.id.lvNotification)).getChildCount() > 0);
        // Select all ticks every notification, including rows never laid out.
        again.findViewById(R.id.chkAll).performClick();
        again.findViewById(R.id.btnBin).performClick();
        waitFor(() -> Define.CURACT != again);
        // All 23 remaining notifications are deleted.
        assertEquals(0, mine.length());
    }

    @Test
    public void anotherDeviceHasNoneAndSeesTheWarning() throws Exception {
        // An id with no stored notifications.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0000aaaa1111bbbb");
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        // The not-found view appears only when the empty reply arrives, so the test waits for it
        // to exist.
        waitFor(() -> screen.findViewById(R.id.item_not_found) != null);
        assertEquals(app().getString(R.string.notification_not_found),
                ((TextView) screen.findViewById(R.id.item_not_found)).getText().toString());
        // The delete bar is hidden when there is nothing to delete.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.deleteBar).getVisibility());
    }
}
