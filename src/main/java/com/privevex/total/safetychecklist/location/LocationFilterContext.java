package com.privevex.total.safetychecklist.location;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Static checks used by MyLocationListener to filter location fixes; every check returns true when
 * the reference is null, so the first fix always passes, and returns false when only the new
 * location is null.
 */
public class LocationFilterContext {
    private static final String TAG = "LocationFilterContext";

    public static final float DEFAULT_ACCURACY = 500f; // default accuracy value when null corresponding to old litigious position in meters

    static final float MIN_ACCURACY_ACCEPTED = 20f; //corresponds to an human velocity of 1m/s with an interval of 20s between two positions

    static final float SUPER_CRUISE_SPEED = 22.5f; // 81km/h

    static final float CAR_CRUISE_SPEED = 15f;     // 54km/h

    static final float CAR_SLOW_SPEED = 5f;        // 18km/h

    static final float FLIGHT_SPEED = 30f;         // 108km/h

    static final float MAX_SPEED = 277.77777f;     // 1000km/h

    static final float MAX_ACCELERATION = 1f;      // 1m/s^2

    static final float MAX_DECELERATION = -2f;     // -2m/s^2

    static final float HUMAN_FAST_SPEED = 2.5f;

    /**
     * Derived from DEFAULT_ACCURACY: 500 / 5 = 100 m.
     */
    static final float MIN_ACCURACY_FOR_OVERLAPPED_POSITION = DEFAULT_ACCURACY / 5f;

    static final float HIGH_ACCURACY_FILTER = DEFAULT_ACCURACY;

    static final float MIN_GPS_LOSS_DISTANCE = 300f;

    /**
     * Checks that the new location is strictly more recent than the reference
     * @param location the new location
     * @param reference the old location against which the time will be compared
     * @return true if there is no reference or the location is more recent, false otherwise
     */
    public static boolean isChronologicalConsistent(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isChronologicalConsistent=true (reference: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isChronologicalConsistent=false (location: null)");
            return false;
        }
        Log.d(TAG, "location time:" +location.getTime()+ ", reference time:"+reference.getTime());
        // Strictly greater, so a fix with the same timestamp as the reference is rejected as a
        // duplicate.
        if (location.getTime() > reference.getTime()) {
            Log.d(TAG, "isChronologicalConsistent=true");
            return true;
        } else {
            Log.d(TAG, "isChronologicalConsistent=false");
            return false;
        }
    }

    /**
     * Accepts only an accuracy strictly below 500 m; a fix with accuracy set to DEFAULT_ACCURACY
     * by the caller is therefore always rejected.
     */
    public static boolean isAccuratePosition(Location location) {
        if (location == null) {
            Log.d(TAG, "isAccuratePosition=false (location is null)");
            return false;
        }
        if (location.getAccuracy() < DEFAULT_ACCURACY) { // if accuracy is 500m or more then location can't be accepted
            Log.d(TAG, "isAccuratePosition=true (location accuracy: "+ location.getAccuracy() + "m)");
            return true;
        } else {
            Log.d(TAG, "isAccuratePosition=false (location accuracy: "+ location.getAccuracy() + "m)");
            return false;
        }
    }

    /**
     * True when the two accuracy circles are clearly apart, meaning the device has really moved
     * rather than jittered.
     */
    public static boolean isNonOverlappedPosition(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isNonOverlappedPosition=true (reference: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isNonOverlappedPosition=false (location: null)");
            return false;
        }
        // distance between the old and the new location
        final float distance = location.distanceTo(reference);
        Log.d(TAG, "distance(location,reference) = " +distance+ "m, location accuracy:" +location.getAccuracy()+ ", reference accuracy:" +reference.getAccuracy());
        // Example: accuracies of 20 m and 30 m give a threshold of (20 + 30) * 1.5 = 75 m, so the
        // distance must exceed 75 m.
        if (distance > (location.getAccuracy() + reference.getAccuracy()) * 1.5f) {
            Log.d(TAG, "isNonOverlappedPosition = true");
            return true;
        } else {
            Log.d(TAG, "isNonOverlappedPosition = false");
            return false;
        }
    }

    /**
     * Only network fixes get a velocity check; GPS and any other provider always pass.
     */
    public static boolean isAcceptableLocation(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isAcceptableLocation = true (reference: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isAcceptableLocation = false (location: null)");
            return false;
        }
        // if location provider is 'network', then velocity is checked in order to 'clean' noisy positions
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            Log.d(TAG, "isAcceptableLocation (network position: checking velocity)");
            return isAcceptableVelocity(location, reference);
        } else {
            Log.d(TAG, "isAcceptableLocation = true");
            return true;
        }
    }

    /**
     * Rejects a fix whose implied speed or acceleration is not physically plausible compared with
     * the reference.
     */
    public static boolean isAcceptableVelocity(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isAcceptableVelocity = true (reference: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isAcceptableVelocity = false (location: null)");
            return false;
        }
        final float speed = getSpeed(location, reference);
        // Checked before the time delta, so an absurd speed is rejected even when the timestamps
        // are out of order.
        if (speed > MAX_SPEED) { // max accepted speed is 1000km/h
            Log.d(TAG, "isAcceptableVelocity = false (speed: " +speed+ "m/s)");
            return false;
        }
        final float time = (location.getTime() - reference.getTime()) / 1000f; // time in seconds
        // Also guards the division below against a zero or negative delta.
        if (time <= 0) {
            return false; // chronologically inconsistent delta
        }
        boolean ret;
        // Compares against the reference's reported speed, which is 0 when the reference carries
        // no speed.
        final float velocityDiff = speed - reference.getSpeed();
        final float acceleration = velocityDiff / time;
        if (velocityDiff < 0) {
            // Example: dropping from 10 m/s to 0 over 4 s gives -2.5 m/s^2, below -2, so the fix
            // is rejected.
            ret = (acceleration >= MAX_DECELERATION);
        } else {
            // Example: rising from 0 to 15 m/s over 10 s gives 1.5 m/s^2, above 1, so the fix is
            // rejected.
            ret = (acceleration <= MAX_ACCELERATION);
        }
        Log.d(TAG, "isAcceptableVelocity=" + ret + " (acceleration: " + acceleration + "m/s^2)");
        return ret;
    }

    /**
     * Retrieve speed value in meter per second by checking 'hasSpeed' expose by GPS Provider
     * If GPS chip did not supply speed value, speed is calculate manually by dividing distance
     * between the 2 locations by delta time
     * @param location the new location
     * @param reference the old location with speed information
     * @return speed in meter per second
     */
    public static float getSpeed(Location location, Location reference) {
        if (location == null || reference == null) {
            return 0;
        }
        float speed = 0;
        if (location.hasSpeed()) { // speed information is directly get from gps
            speed = location.getSpeed();
            Log.d(TAG, "getSpeed=" + speed + "m/s (GPS data)");
        } else {
            final long timeGap = location.getTime() - reference.getTime();
            // Gaps under 1 s or moves under 5 m are treated as standing still, which avoids huge
            // speeds from tiny time deltas; a negative gap also lands here.
            if (timeGap < TimeUnit.SECONDS.toMillis(1) || location.distanceTo(reference) < 5f) {
                Log.d(TAG, "getSpeed=0m/s (locations are too close)");
                return 0; //no significant distance covered
            }

            final float dist = location.distanceTo(reference); // distance between the old and the new location
            final float time = (location.getTime() - reference.getTime()) / 1000f; // time in seconds
            if (time > 0) {
                // Example: 100 m covered in 10 s gives 10 m/s.
                speed = dist / time;
            }

            Log.d(TAG, "getSpeed=" + speed + "m/s (estimate)");
        }
        return speed;
    }

    /**
     * Checks that the new location is from a not worse provider and clearly more accurate than the reference
     * @param location the new location
     * @param reference the current best location
     * @return true if there is no reference or the location is significantly more accurate
     */
    public static boolean isSignificantlyMoreAccuratePosition(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isSignificantlyMoreAccuratePosition=true (reference position: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isSignificantlyMoreAccuratePosition=false (location: null)");
            return false;
        }
        if (!isNotWorseLocationProvider(location, reference)) {
            Log.d(TAG, "isSignificantlyMoreAccuratePosition=false (location provider: network)");
            return false;
        }
        // The new accuracy radius must be under two thirds of the reference one; example:
        // reference 30 m needs the new radius below 20 m.
        if (location.getAccuracy() * 1.5f < reference.getAccuracy()) {
            Log.d(TAG, "isSignificantlyMoreAccuratePosition=true (location accuracy:" +location.getAccuracy()+ ", reference accuracy:" +reference.getAccuracy()+")");
            return true;
        } else {
            Log.d(TAG, "isSignificantlyMoreAccuratePosition=false (location accuracy:" +location.getAccuracy()+ ", reference accuracy:" +reference.getAccuracy()+")");
            return false;
        }
    }

    /**
     * The threshold is strict: the new fix must be more than 20 s newer when the flag is set, and
     * more than 30 s newer otherwise.
     */
    public static boolean isMoreRecentPosition(Location location, Location reference, boolean onlyIfMobileInMotion) {
        if (reference == null) {
            Log.d(TAG, "isMoreRecentPosition=true (reference position: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isMoreRecentPosition=false (location: null)");
            return false;
        }
        // if device is moving, elapsed time threshold is short
        final float elapsedTime = location.getTime() - reference.getTime();
        Log.d(TAG, "location time: " + location.getTime() + ", reference time: " + reference.getTime() + ", delta time: " + elapsedTime);
        final long timeGapHighThreshold;
        if (onlyIfMobileInMotion) {
            timeGapHighThreshold = TimeUnit.SECONDS.toMillis(20);
        } else {
            timeGapHighThreshold = TimeUnit.SECONDS.toMillis(30);
        }
        if (elapsedTime > timeGapHighThreshold) {
            Log.d(TAG, "isMoreRecentPosition=true");
            return true;
        } else {
            Log.d(TAG, "isMoreRecentPosition=false");
            return false;
        }
    }

    public static boolean isNotSignificantlyWorsePosition(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isNotSignificantlyWorsePosition=true (reference position: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isNotSignificantlyWorsePosition=false (location: null)");
            return false;
        }
        if (!isNotWorseLocationProvider(location, reference)) {
            Log.d(TAG, "isNotSignificantlyWorsePosition=false (location provider: network)");
            return false;
        }
        Log.d(TAG, "location has speed:"+location.hasSpeed()+ ", location speed:" +location.getSpeed()+ ", reference has speed:"+reference.hasSpeed()+ ", reference speed: " +reference.getSpeed());
        // Rejects a fix that drops speed information the reference had; a location whose speed is
        // exactly 0 counts as having no speed here.
        if ((reference.hasSpeed() || reference.getSpeed() > 0f) && !(location.hasSpeed() && location.getSpeed() != 0f)) {
            Log.d(TAG, "isNotSignificantlyWorsePosition=false (loss of speed info)");
            return false; // loss of speed's information
        }
        // Worse accuracy is only refused when it is both more than 1.5 times the reference and
        // above 20 m; example: reference 10 m, new 18 m passes because 18 m is not above 20 m.
        if (location.getAccuracy() > reference.getAccuracy() * 1.5f && location.getAccuracy() > MIN_ACCURACY_ACCEPTED) { // spread is authorized but need to not exceed (at least temporary) @accepted accuracy value
            Log.d(TAG, "isNotSignificantlyWorsePosition=false (location accuracy: "+location.getAccuracy()+", reference accuracy: "+reference.getAccuracy()+")");
            return false;
        } else {
            Log.d(TAG, "isNotSignificantlyWorsePosition=true (location accuracy: "+location.getAccuracy()+", reference accuracy: "+reference.getAccuracy()+")");
            return true;
        }
    }

    /**
     * The provider of the new location is only considered worse when the new location
     * does not come from GPS while the reference does
     * @param location the new location
     * @param reference the current best location
     * @return false if a GPS reference would be replaced by a non GPS location, true otherwise
     */
    public static boolean isNotWorseLocationProvider(Location location, Location reference) {
        if (reference == null) {
            Log.d(TAG, "isNotWorseLocationProvider=true (reference position: null)");
            return true;
        }
        if (location == null) {
            Log.d(TAG, "isNotWorseLocationProvider=false (location: null)");
            return false;
        }
        boolean locationIsNotGps = !LocationManager.GPS_PROVIDER.equals(location.getProvider());
        boolean referenceIsNotGps = !LocationManager.GPS_PROVIDER.equals(reference.getProvider());
        // Only the pairing of a non-GPS new fix with a GPS reference is refused; network replacing
        // network is allowed.
        if (locationIsNotGps && !referenceIsNotGps) {
            Log.d(TAG, "isNotWorseLocationProvider=false (location provider: network)");
            return false;
        } else {
            return true;
        }
    }

}
