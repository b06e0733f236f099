/*
 * Turns a pushed message into a system notification and reports whether the app is in the
 * foreground. showNotificationMessage drops empty messages and, on Android 8 and later, creates
 * the notification channel. It then builds a notification that opens the given intent and posts it
 * under one of two fixed ids, depending on whether an image could be downloaded. The raw
 * "notification" resource is used in three places: the channel sound, the builder sound and the
 * ringtone that playNotificationSound plays. Timestamps are parsed with one fixed pattern and fall
 * back to the current time.
 */
package ekim.cart.gamecardsvn;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows push messages: the app's state (in front or not), the notification sound (raw/notification)
 * and the system notification, plain or with a big picture, that opens the given intent when tapped.
 */
public class NotificationUtils {
    /**
     * These ids are fixed, so each new text notification replaces the previous text one and each
     * picture notification replaces the previous picture one, instead of stacking.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /** True unless one of the app's packages runs in a foreground process. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that case counts as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only if it is in the foreground and lists this package. pkgList is
            // checked for null before the loop.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void playNotificationSound() {
        // Any failure while resolving or playing the sound is printed and ignored, so a missing
        // sound never reaches the caller. A null Ringtone plays nothing.
        try {
            Ringtone r = RingtoneManager.getRingtone(mContext, soundUri());
            if (r != null) {
                r.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /** With an image address the notification shows the picture; if it cannot be loaded, the text. */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // A null or empty message posts nothing, even when a title or image is given.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 (O). On older versions only the builder's own setSound
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    mContext.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(soundUri(), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }
        // Request code 0 with FLAG_CANCEL_CURRENT means each call cancels the previous pending
        // intent of this kind. The new one then carries the current intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notifications_black)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(soundUri())
                .setWhen(getTimeMilliSec(timeStamp));

        // The download runs on the calling thread. On the main thread, Android's default policy
        // makes it fail, so getBitmapFromURL returns null and the text form is shown.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(message).bigPicture(bitmap));
            manager.notify(NOTIFICATION_ID_BIG_IMAGE, builder.build());
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private Uri soundUri() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
    }

    /** Downloads the image; null if it cannot be loaded. */
    private static Bitmap getBitmapFromURL(String strURL) {
        // Any failure is caught and gives null: a malformed address, a network error, or a non-2xx
        // reply that makes getInputStream throw. decodeStream also returns null for data that is
        // not an image.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The time of "yyyy-MM-dd HH:mm:ss", or now if it does not parse. */
    private static long getTimeMilliSec(String timeStamp) {
        try {
            // A null or differently formatted timestamp makes parse throw, and the notification
            // then shows the current time. The pattern is read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
