/*
 * Gives GenericActivity the same location handling as LocationActivity, without the logging. The
 * anonymous listener hands each network fix to the abstract onLocationChanged. startLocation
 * registers that listener, and stopLocation, also run from onPause, removes it. locationManager is
 * set only in onCreate, so both methods need super.onCreate to have run. Without granted coarse
 * location permission, both calls quietly do nothing.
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

/**
 * {@link GenericActivity} receiving network location updates while the coarse location permission is granted.
 */
public abstract class LocationGenericActivity extends GenericActivity {


    protected LocationManager locationManager;

    protected LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationGenericActivity.this.onLocationChanged(location);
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
                // Minimum 10000 ms and 500 metres between updates from the network provider.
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
        // Runs on every pause, so a subclass that wants updates again must call startLocation, for
        // example when resuming.
        stopLocation();
    }

    protected abstract void onLocationChanged(Location location);


}
