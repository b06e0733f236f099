/*
 * Static helpers that ask ConnectivityManager about wifi and mobile networks, either toasting the
 * result or returning it as a boolean. All of them share one static Context, which setContext must
 * store before any other method runs; otherwise they throw NullPointerException.
 */
package ekim.cart.gamecardsvn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class Network {

    private static final String LOG_TAG = "CheckNetworkStatus";
    /**
     * Holds the context most recently passed to setContext; each call replaces the one before.
     */
    private static Context context;

    public static void setContext(Context mContext) {
        context = mContext;
    }

    /**
     * Toasts the first available transport, checking wifi before mobile. A null NetworkInfo for a
     * type counts as unavailable.
     */
    public static void checkNetworkStatus() {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final android.net.NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wifi is checked first, so a device with both networks reports only "Wifi".
        if (wifi != null && wifi.isAvailable()) {
            Toast.makeText(context, "Wifi", Toast.LENGTH_LONG).show();
        } else if (mobile != null && mobile.isAvailable()) {
            Toast.makeText(context, "Mobile 3G ", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "No Network ", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Available means the network type can be used, not that it is connected. isDataAvailable
     * checks for a connection instead.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isAvailable()) || (wifi != null && wifi.isAvailable());
    }

    /**
     * True only when mobile or wifi reports a current connection.
     */
    public static boolean isDataAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((mobile)!=null&&(mobile.isConnected()))||((wifi!=null)&&(wifi.isConnected()));
    }

    /**
     * Walks every network the manager knows and returns true at the first one in CONNECTED state,
     * logging the outcome. A null manager or a null array counts as offline.
     */
    public static boolean _isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            if (networks != null) {
                for (int i = 0; i < networks.length; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.v(LOG_TAG, "Now you are connected to Internet!");
                        return true;
                    }
                }


            }
        }
        Log.v(LOG_TAG, "You are not connected to Internet!");
        return false;
    }


}
