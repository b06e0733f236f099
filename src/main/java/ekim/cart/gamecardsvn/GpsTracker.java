/*
 * Reads the last known fix once in the constructor and keeps it; the getters only read that stored
 * Location and never ask for updates.
 */
package ekim.cart.gamecardsvn;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's position as its LocationManager last knew it (the newer of the GPS and network
 * fixes), read once when made. Without the location permission, an enabled provider or a known
 * fix there is no location and canGetLocation is false.
 */
public class GpsTracker {
    private Location location;

    public GpsTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        // Fine or coarse permission is enough; with neither, the constructor returns before
        // touching the providers.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.isProviderEnabled(provider)) continue;
                Location fix = lm.getLastKnownLocation(provider);
                // Keeps the fix with the larger getTime, so a network fix newer than the GPS one
                // wins; a null fix from either provider is skipped.
                if (fix != null && (location == null || fix.getTime() > location.getTime()))
                    location = fix;
            }
        } catch (SecurityException e) {
            // A SecurityException from the manager drops any fix chosen so far.
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Gives 0 without a fix, the same as a real fix at 0; canGetLocation tells the two apart.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
