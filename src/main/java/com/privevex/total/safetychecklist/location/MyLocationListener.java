package com.privevex.total.safetychecklist.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.privevex.total.safetychecklist.util.StringUtil;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that listens to location updates and keeps the best fix accepted so far.
 */
public class MyLocationListener implements LocationListener {

    /**************************************************************************************
     *
     *                     Attributs
     *
     **************************************************************************************/

    private static final String TAG = "MyLocationListener";

    private Context mContext;

    private static MyLocationListener mInstance;

    private LocationManager mLocationManager;

    /** null until a first location is accepted */
    private Location mCurrentBestLocation = null;

    /** default frequency for gps listener in millisecond, check every 10s of new location point */
    private final int DEFAULT_FREQUENCY_VALUE = (int)TimeUnit.SECONDS.toMillis(10);

    /** frequency distance */
    private final float DEFAULT_DISTANCE_VALUE = 20.0f;

    /**************************************************************************************
     *
     *                     Constructors
     *
     **************************************************************************************/
    private MyLocationListener(Context context) {
        mContext = context;
    }

    /**
     * returns the singleton instance, creating it on first call
     * @param context context used to access location services and settings
     */
    public static MyLocationListener getInstance(Context context) { // thread safe
        if (mInstance == null) {
            synchronized(MyLocationListener.class) {
                if (mInstance == null) {
                    Log.i(TAG, "initialize MyLocationListener singleton");
                    mInstance = new MyLocationListener(context);
                }
            }
        }
        return mInstance;
    }

    /**************************************************************************************
     *
     *                Public interaction interface for clients
     *
     **************************************************************************************/
    public void stopLocationListener() {
        removeLocationProvider();
        mLocationManager = null;
        mCurrentBestLocation = null;
    }

    public void startLocationListener() {

        boolean locationSettingsAndPermissionEnabled = isLocationSettingsAndPermissionEnabled();
        Log.i(TAG, "isLocationSettingsAndPermissionEnabled = " + locationSettingsAndPermissionEnabled);
        // get permissions and location settings are enable to start listening position
        if (!locationSettingsAndPermissionEnabled) {
            return;
        }

        // A non-null manager marks the listener as started; stopLocationListener resets it to null
        // so that a later start can register again.
        if (mLocationManager != null) {
            Log.w(TAG, "location listener already started");
            return;
        }

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Runs after the manager is assigned; removeLocationProvider does nothing while the
        // manager is null.
        removeLocationProvider();

        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Log.i(TAG, " GPS Provider Enabled " + isGPSEnabled + " - Network Provider Enabled " + isNetworkEnabled);

        if (isGPSEnabled || isNetworkEnabled) {
            listenForLocationUpdates();
        } else {
            // Resets the manager so that a later start is not refused as already started.
            stopLocationListener();
        }
    }

    /**************************************************************************************
     *
     *                Private methods to manipulate locations points
     *
     **************************************************************************************/

    /**
     * stop listening by the location manager of new gps points
     */
    private void removeLocationProvider() {

        if (mLocationManager != null) {
            try {
                Log.i(TAG, "Remove location updates");
                // remove previous provider to avoid any location updates received in background
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.e(TAG, "Failed to remove location updates");
            }
        }
    }

    private void listenForLocationUpdates() {
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            // Registers for the best provider matching the criteria and also for GPS explicitly,
            // so the same fix stream can arrive from two providers; the filters in
            // onLocationChanged deal with the duplicates.
            mLocationManager.requestLocationUpdates(DEFAULT_FREQUENCY_VALUE, DEFAULT_DISTANCE_VALUE, criteria, this, null);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DEFAULT_FREQUENCY_VALUE, DEFAULT_DISTANCE_VALUE, this);
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to request GPS location updates (permission denied)");
            // Undoes the partial start so that the next start attempt runs again.
            stopLocationListener();
        }
    }

    /**
     * Filters the new location and processes it if it is chronologically consistent,
     * accurate and acceptable
     * @param location the new location
     */
    @Override
    public void onLocationChanged(Location location) {

        // Assumes the location passed in is never null.
        Log.i(TAG, "New location (provider: \'" + location.getProvider() + "\', accuracy: " +location.getAccuracy()+ "m)");

        boolean isChronologicalConsistent = LocationFilterContext.isChronologicalConsistent(location, mCurrentBestLocation);
        Log.d(TAG, "isChronologicalConsistent : " + isChronologicalConsistent);
        // Out-of-order or duplicate timestamps are dropped before any other check.
        if (!isChronologicalConsistent) {
            return;
            // discard it nothing to deal with such location
        }

        // An accuracy under 1 m, including a missing value of 0, is treated as unreliable and set
        // to 500 m, which isAccuratePosition then rejects.
        if(location.getAccuracy() < 1) {
            Log.d(TAG, "New location (default accuracy applied : 500m)");
            location.setAccuracy(LocationFilterContext.DEFAULT_ACCURACY);
        }

        // check accuracy of the new location
        boolean isAccuratePosition = LocationFilterContext.isAccuratePosition(location);
        // check acceptable location against the current best location
        boolean isAcceptablePosition = LocationFilterContext.isAcceptableLocation(location, mCurrentBestLocation);
        Log.i(TAG, "isAccuratePosition : " +isAccuratePosition);
        Log.i(TAG, "isAcceptablePosition : " +isAcceptablePosition);

        // checking new location information
        if (isAccuratePosition) {
            if (isAcceptablePosition) {
                processLocation(location);
            }
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @return true if position update should be stored as current best position
     *         false otherwise
     */
    public boolean processLocation(Location location) {

        boolean isNonOverlappedCriteria = LocationFilterContext.isNonOverlappedPosition(location, mCurrentBestLocation);
        Log.d(TAG, "isNonOverlappedPosition : " + isNonOverlappedCriteria);
        boolean isSignificantlyMoreAccurateCriteria = LocationFilterContext.isSignificantlyMoreAccuratePosition(location, mCurrentBestLocation);
        Log.d(TAG, "isSignificantlyMoreAccuratePosition : " + isSignificantlyMoreAccurateCriteria);
        // The true flag selects the shorter 20 s recency threshold.
        boolean isMoreRecentAndNotWorseCriteria = LocationFilterContext.isMoreRecentPosition(location, mCurrentBestLocation, true) && LocationFilterContext.isNotSignificantlyWorsePosition(location, mCurrentBestLocation);
        Log.d(TAG, "isMoreRecentAndNotWorseCriteria : " + isMoreRecentAndNotWorseCriteria);

        // Any one criterion is enough to replace the best location.
        if (isNonOverlappedCriteria || isSignificantlyMoreAccurateCriteria || isMoreRecentAndNotWorseCriteria) {
            Log.i(TAG, "accept position and update lastUpdate timestamp ");
            mCurrentBestLocation = location;
            return true;
        }

        return false;
    }

    /**************************************************************************************
     *
     *                     Getters/Setters
     *
     **************************************************************************************/
    /**
     * returns a reference on mCurrentBestLocation currently processed by GPS listener
     * @return the current best location, or null
     */
    public Location getCurrentBestLocation() {
        return mCurrentBestLocation;
    }

    /**************************************************************************************
     *
     *                  MyLocationListener Unused methods
     *
     **************************************************************************************/

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**************************************************************************************
     *
     *                     Permission and settings management
     *
     **************************************************************************************/

    /**
     * function which will check the Permission and settings.
     * @return true if permissions are granted and location settings are enabled
     */
    public boolean isLocationSettingsAndPermissionEnabled() {
        boolean isLocationPermissionGranted = isLocationPermissionsGranted();
        if (!isLocationPermissionGranted) {
            Log.d(TAG, "isLocationPermissionsGranted = " + isLocationPermissionGranted);
            return false;
        }

        boolean isLocationSettingsEnabled = isLocationSettingsEnabled();
        Log.d(TAG, "isLocationSettingsEnabled = " + isLocationSettingsEnabled);
        if (!isLocationSettingsEnabled) {
            return false;
        }

        return true;
    }

    /**
     * function which, depending on the different Android version, will return the Permission value.
     * @return true if Permission is provide, false otherwise
     */
    public boolean isLocationPermissionsGranted() {
        // we check if Permission are already granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean accessFineLocationPermissionGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean accessCoarseLocationPermissionGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Both fine and coarse location permissions are required; below Android M, permissions
            // granted at install time are assumed.
            if (!(accessFineLocationPermissionGranted && accessCoarseLocationPermissionGranted)) {
                Log.d(TAG, "Access fine or access coarse location permissions for marshmallow device are not granted" + " => accessFineLocationPermissionGranted = " + accessFineLocationPermissionGranted + " - accessCoarseLocationPermissionGranted = " + accessCoarseLocationPermissionGranted);
                return false;
            }
        }
        return true;
    }

    /**
     * function which will check if the settings is enable or not.
     * @return true if Settings is provide, false otherwise
     */
    public boolean isLocationSettingsEnabled() {
        // this take care of case where permission is already granted for marshmallow device. Then we only check the location settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the setting cannot be read, the mode stays OFF and location is reported as
            // disabled.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else {
            // Before KitKat, the location is treated as enabled when any provider appears in the
            // allowed list.
            String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return (!StringUtil.isEmpty(locationProviders));
        }
    }

}
