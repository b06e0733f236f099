package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A push message in front (local broadcast) or behind (system notification), and the new token. */
public class PushMessageTest extends ShopTestBase {

    /**
     * The '#' and '%' make this body a probe for how the detail screen hands text to its WebView.
     * Passed through loadData, '#' would cut the page short and '%' would start an escape, so the
     * detail check below fails unless the text arrives whole.
     */
    static final String BODY = "Zing cards 4% off, #1 deal";

    /**
     * Only the image varies between calls. An empty string gives the plain notification and a URL
     * gives the big-picture one, so one helper serves both tests.
     */
    private static RemoteMessage message(String image) {
        // data values are plain strings, as the push server sends them
        return new RemoteMessage.Builder("x").addData("title", "Sale").addData("body", BODY)
                .addData("is_background", "false").addData("image", image)
                .addData("timestamp", "2026-12-16 09:00:00").addData("payload", "{}").build();
    }

    /**
     * Replaces the process list with a single entry for this package at IMPORTANCE_CACHED, so a
     * check of the running processes finds the app not in front.
     */
    private void appInBackground() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app().getPackageName();
        p.pkgList = new String[]{app().getPackageName()};
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void inFrontTheMessageIsBroadcast() {
        // Collects every pushNotification broadcast; the list is final so the anonymous receiver
        // can add to it.
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("pushNotification"));
        // setupService creates the service before the call, so onMessageReceived runs on a service
        // that has been through onCreate.
        Robolectric.setupService(FirebaseMessagingServices.class).onMessageReceived(message(""));
        // LocalBroadcastManager.sendBroadcast delivers through a handler on the main looper, so
        // the receiver has not run until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // The push's "title" and "body" come out under the keys "subject" and "message".
        assertEquals("Sale", got.get(0).getStringExtra("subject"));
        assertEquals(BODY, got.get(0).getStringExtra("message"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted at all on the in-front path.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void inTheBackgroundANotificationOpensTheDetail() {
        appInBackground();
        FirebaseMessagingServices service = Robolectric.setupService(FirebaseMessagingServices.class);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // With an empty image the notification is posted under NOTIFICATION_ID.
        service.onMessageReceived(message(""));
        android.app.Notification n = shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals("Sale", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        // The content intent is a PendingIntent; its saved Intent is what a tap would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(BODY, open.getStringExtra("message"));
        // Starts the detail screen from that very intent, as a tap on the notification would.
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class, open).setup().get();
        assertEquals("Sale", ((android.widget.TextView) detail.findViewById(R.id.notification_subject)).getText().toString());
        // The message is shown in a WebView, so it is read back through shownPage; finding BODY
        // whole shows its '#' and '%' survived.
        assertTrue(shownPage(detail.findViewById(R.id.notification_message)).contains(BODY));

        // with an image: the picture is shown
        service.onMessageReceived(message(Define.SERVER + "/img/p1/64x64"));
        n = shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID_BIG_IMAGE);
        assertNotNull(n.extras.get(NotificationCompat.EXTRA_PICTURE));
    }

    @Test
    public void aNewTokenOpensTheMenusNotificationsRow() throws Exception {
        ListNews screen = Robolectric.buildActivity(ListNews.class).setup().get();
        // The side menu is filled only once the categories have loaded, so the row search must
        // wait for them.
        waitFor(() -> Utilities.getCategories(screen) != null);
        ListView menu = screen.findViewById(R.id.left_drawer);
        // Finds the row by its shown title, title_section6, rather than by a fixed position, so
        // changes to the menu's order do not break the test.
        int row = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (((NavigationDrawerItem) menu.getItemAtPosition(i)).getNavName().equals(screen.getString(R.string.title_section6))) row = i;
        }
        // Before any token exists the row shows the not_register_google_cloud toast and starts
        // nothing.
        menu.performItemClick(null, row, row);
        assertEquals(app().getString(R.string.not_register_google_cloud), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // After onNewToken the same click starts NotificationList, so the token alone decides what
        // the row does.
        Robolectric.setupService(FirebaseMessagingServices.class).onNewToken("token-1");
        menu.performItemClick(null, row, row);
        assertEquals(NotificationList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
