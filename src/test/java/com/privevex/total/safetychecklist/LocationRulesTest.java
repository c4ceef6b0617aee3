/*
 * Checks the static fix predicates of LocationFilterContext one by one, then feeds a sequence of
 * fixes to the MyLocationListener singleton to see which one it keeps. fix places every location
 * on one meridian, so the distance between two fixes is simply the difference of their metres
 * north. Times are offsets from T in milliseconds.
 */
package com.privevex.total.safetychecklist;

import static com.privevex.total.safetychecklist.location.LocationFilterContext.*;
import static org.junit.Assert.*;

import android.location.Location;

import com.privevex.total.safetychecklist.location.MyLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fix filters of LocationFilterContext and how MyLocationListener keeps the best fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
    private static final String GPS = "gps", NET = "network";
    private static final long T = 1_700_000_000_000L;

    /** A fix at time t, the given metres north of a fixed point, with the given accuracy. */
    private static Location fix(String provider, long t, double north, float acc) {
        Location l = new Location(provider);
        l.setTime(t);
        // One degree of latitude is about 111160 m, so north / 111160 degrees puts the fix that
        // many metres north; 100 m adds about 0.0009 degrees.
        l.setLatitude(48 + north / 111160.0);
        l.setLongitude(2);
        l.setAccuracy(acc);
        return l;
    }

    @Test
    public void everyCheckPassesWithoutReferenceAndFailsWithoutLocation() {
        Location a = fix(GPS, T, 0, 10);
        // With no reference, every check accepts the candidate.
        assertTrue(isChronologicalConsistent(a, null) && isNonOverlappedPosition(a, null)
                && isAcceptableLocation(a, null) && isAcceptableVelocity(a, null)
                && isSignificantlyMoreAccuratePosition(a, null) && isMoreRecentPosition(a, null, true)
                && isNotSignificantlyWorsePosition(a, null) && isNotWorseLocationProvider(a, null));
        // With no candidate, every check refuses, including the accuracy check that takes no
        // reference.
        assertFalse(isChronologicalConsistent(null, a) || isNonOverlappedPosition(null, a)
                || isAcceptableLocation(null, a) || isAcceptableVelocity(null, a)
                || isSignificantlyMoreAccuratePosition(null, a) || isMoreRecentPosition(null, a, true)
                || isNotSignificantlyWorsePosition(null, a) || isNotWorseLocationProvider(null, a)
                || isAccuratePosition(null));
    }

    @Test
    public void chronologyAccuracyAndOverlap() {
        Location ref = fix(GPS, T, 0, 30);
        // The time must be strictly later than the reference; an equal time fails, like an earlier
        // one.
        assertFalse(isChronologicalConsistent(fix(GPS, T, 0, 5), ref));
        assertFalse(isChronologicalConsistent(fix(GPS, T - 1, 0, 5), ref));
        assertTrue(isChronologicalConsistent(fix(GPS, T + 1, 0, 5), ref));
        // Accuracy must stay below 500 m: 499.9 passes and 500 fails.
        assertTrue(isAccuratePosition(fix(GPS, T, 0, 499.9f)));
        assertFalse(isAccuratePosition(fix(GPS, T, 0, 500)));
        // circles of 20 m and 30 m: apart only beyond (20 + 30) * 1.5 = 75 m
        assertFalse(isNonOverlappedPosition(fix(GPS, T, 60, 20), ref));
        // Fixes 60 m apart overlap; fixes 90 m apart lie beyond 75 m.
        assertTrue(isNonOverlappedPosition(fix(GPS, T, 90, 20), ref));
    }

    @Test
    public void speedAndVelocityAreCheckedForNetworkFixesOnly() {
        Location ref = fix(GPS, T, 0, 10);
        // 100 m in 10 s gives 10 m/s.
        assertEquals(10f, getSpeed(fix(NET, T + 10000, 100, 10), ref), 0.1f);
        // A 500 ms interval gives speed 0, as does a shift of only 4 m over 10 s.
        assertEquals(0f, getSpeed(fix(NET, T + 500, 100, 10), ref), 0f);
        assertEquals(0f, getSpeed(fix(NET, T + 10000, 4, 10), ref), 0f);
        // 0 -> 15 m/s in 10 s is 1.5 m/s^2: too much for a network fix, not checked for others
        assertFalse(isAcceptableLocation(fix(NET, T + 10000, 150, 10), ref));
        assertTrue(isAcceptableLocation(fix(GPS, T + 10000, 150, 10), ref));
        assertTrue(isAcceptableLocation(fix("passive", T + 10000, 150, 10), ref));
        // 80 m in 10 s is 8 m/s, or 0.8 m/s^2 from rest, which is accepted.
        assertTrue(isAcceptableLocation(fix(NET, T + 10000, 80, 10), ref));
        // A network fix at the same time as the reference is refused.
        assertFalse(isAcceptableLocation(fix(NET, T, 0, 10), ref));
        ref.setSpeed(10); // stopping from 10 m/s: -2.5 m/s^2 in 4 s is refused, -1 in 10 s is fine
        assertFalse(isAcceptableVelocity(fix(NET, T + 4000, 0, 10), ref));
        assertTrue(isAcceptableVelocity(fix(NET, T + 10000, 0, 10), ref));
        Location fast = fix(NET, T + 10000, 0, 10);
        fast.setSpeed(280); // over 1000 km/h even with no acceleration
        ref.setSpeed(279.5f);
        // 280 m/s is 1008 km/h.
        assertFalse(isAcceptableVelocity(fast, ref));
        fast.setSpeed(270);
        ref.setSpeed(269.5f);
        // 270 m/s is 972 km/h, under the limit, with the same 0.5 m/s change.
        assertTrue(isAcceptableVelocity(fast, ref));
    }

    @Test
    public void accuracyRecencyAndProviderComparisons() {
        Location gps30 = fix(GPS, T, 0, 30), gps10 = fix(GPS, T, 0, 10);
        // Against 30 m, an accuracy of 19 m counts as significantly better and 20 m does not.
        assertTrue(isSignificantlyMoreAccuratePosition(fix(GPS, T, 0, 19), gps30));
        assertFalse(isSignificantlyMoreAccuratePosition(fix(GPS, T, 0, 20), gps30));
        // Network against GPS is never significantly more accurate, yet network against network
        // is.
        assertFalse(isSignificantlyMoreAccuratePosition(fix(NET, T, 0, 5), gps30));
        assertTrue(isSignificantlyMoreAccuratePosition(fix(NET, T, 0, 5), fix(NET, T, 0, 30)));
        assertTrue(isNotWorseLocationProvider(fix(GPS, T, 0, 5), fix(NET, T, 0, 5)));
        // With the flag true, a fix must be more than 20 s newer; with it false, more than 30 s.
        assertFalse(isMoreRecentPosition(fix(GPS, T + 20000, 0, 5), gps30, true));
        assertTrue(isMoreRecentPosition(fix(GPS, T + 20001, 0, 5), gps30, true));
        assertFalse(isMoreRecentPosition(fix(GPS, T + 30000, 0, 5), gps30, false));
        assertTrue(isMoreRecentPosition(fix(GPS, T + 30001, 0, 5), gps30, false));
        // worse accuracy is refused only above both 1.5 x the reference and 20 m
        assertTrue(isNotSignificantlyWorsePosition(fix(GPS, T, 0, 18), gps10));
        // 18 m against 10 m stays under 20 m; 25 m is above both 15 m and 20 m; 44 m against 30 m
        // stays under 45 m.
        assertFalse(isNotSignificantlyWorsePosition(fix(GPS, T, 0, 25), gps10));
        assertTrue(isNotSignificantlyWorsePosition(fix(GPS, T, 0, 44), gps30));
        // A network fix is refused against a GPS reference even at better accuracy.
        assertFalse(isNotSignificantlyWorsePosition(fix(NET, T, 0, 5), gps10));
        gps10.setSpeed(3);
        // A stationary candidate is refused against a reference moving at 3 m/s, while one moving
        // at 2 m/s passes.
        assertFalse(isNotSignificantlyWorsePosition(fix(GPS, T, 0, 5), gps10));
        Location moving = fix(GPS, T, 0, 5);
        moving.setSpeed(2);
        assertTrue(isNotSignificantlyWorsePosition(moving, gps10));
    }

    @Test
    public void listenerKeepsTheBestFix() {
        // The listener is a shared singleton, so it is stopped first to clear any fix kept from
        // earlier.
        MyLocationListener l = MyLocationListener.getInstance(RuntimeEnvironment.getApplication());
        l.stopLocationListener();
        Location first = fix(GPS, T, 0, 30);
        l.onLocationChanged(first);
        // With no fix kept, the first one is taken.
        assertSame(first, l.getCurrentBestLocation());
        l.onLocationChanged(fix(GPS, T, 0, 5));            // same time
        l.onLocationChanged(fix(GPS, T - 1000, 500, 5));   // older
        Location noAccuracy = fix(GPS, T + 1000, 500, 0.5f);
        l.onLocationChanged(noAccuracy);
        // An accuracy of 0.5 m is rewritten to 500 m, and the fix is not kept.
        assertEquals(500f, noAccuracy.getAccuracy(), 0f);
        l.onLocationChanged(fix(GPS, T + 5000, 10, 25));   // overlapping, hardly better, too soon
        assertSame(first, l.getCurrentBestLocation());
        Location better = fix(GPS, T + 5000, 0, 10);
        l.onLocationChanged(better);
        assertSame(better, l.getCurrentBestLocation());
        l.onLocationChanged(fix(NET, T + 40000, 0, 3));    // network never replaces gps in place
        assertSame(better, l.getCurrentBestLocation());
        Location later = fix(GPS, T + 30000, 5, 12);       // 25 s later and not worse
        l.onLocationChanged(later);
        assertSame(later, l.getCurrentBestLocation());
        Location far = fix(GPS, T + 31000, 1000, 50);      // moved away: taken though less accurate
        l.onLocationChanged(far);
        assertSame(far, l.getCurrentBestLocation());
        l.onLocationChanged(fix(NET, T + 32000, 50000, 50)); // 49 km in 1 s
        assertSame(far, l.getCurrentBestLocation());
        l.stopLocationListener();
        // Stopping clears the kept fix.
        assertNull(l.getCurrentBestLocation());
    }
}
