package ekim.cart.gamecardsvn;

import android.content.Context;
import android.content.Intent;

/** SKELETON: to be written (issue 7). */
public class NotificationUtils {
    public NotificationUtils(Context context) {
    }

    public static boolean isAppIsInBackground(Context context) {
        return false;
    }

    public void playNotificationSound() {
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
    }
}
