package ekim.cart.gamecardsvn;

import android.content.Context;

/** SKELETON: to be written (issue 5). */
public class GpsTracker {
    public GpsTracker(Context context) {
    }

    public boolean canGetLocation() {
        return false;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}
