/*
 * Base activity that turns network location fixes into calls to the abstract onLocationChanged.
 * The location manager is fetched in onCreate, so subclasses may call startLocation only after
 * super.onCreate. Subclasses decide when updates begin, while onPause always stops them. Start and
 * stop act only when coarse location permission is already granted; no permission is requested
 * here.
 */
package com.pelrolor.ui.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

/**
 *
 * Base activity receiving network location updates while the coarse location permission is granted.
 */
public abstract class LocationActivity extends AppCompatActivity {

    protected LocationManager locationManager;

    /**
     * Forwards each fix to the activity's onLocationChanged after logging it; status and provider
     * changes are ignored.
     */
    protected LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.e("TEST", "location " + location);
            LocationActivity.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    protected void startLocation() {
        if(locationListener != null) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Asks for a minimum interval of 10000 ms and a minimum distance of 500 metres
                // between updates.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 500, locationListener);
            }
        }
    }

    protected void stopLocation() {
        if(locationListener != null) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a pause, updates resume only if the subclass calls startLocation again.
        stopLocation();
    }

    protected abstract void onLocationChanged(Location location);


}
