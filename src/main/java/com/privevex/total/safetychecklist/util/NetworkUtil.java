/*
 * Checks whether the device has a usable data connection and, after an HTTP failure, uses that
 * check to pick which error dialog to show.
 */
package com.privevex.total.safetychecklist.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import mobi.privevex.safetychecklist.R;

public class NetworkUtil {

    /**
     * Tag for log
     */
    private static final String TAG = "NetworkUtil";

    /**
     * Returns true only when the active network is both available and connected or connecting, so
     * a link that is still connecting already counts. No active network, or any exception such as
     * a failed service lookup, gives false.
     */
    public static boolean isDataConnectionAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork != null) {
                boolean isAvailable = activeNetwork.isAvailable();
                boolean isConnectedOrConnecting = activeNetwork.isConnectedOrConnecting();
                Log.d(TAG, "isDataConnectionAvailable : isAvailable = " + isAvailable + " - isConnectedOrConnecting = " + isConnectedOrConnecting);
                return isAvailable && isConnectedOrConnecting;
            } else {
                Log.d(TAG, "isDataConnectionAvailable : activeNetwork is null");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isDataConnectionAvailable : Exception = " + e.getMessage());
            return false;
        }
    }

    public static void checkDataConnectivityOnHttpFailure(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!NetworkUtil.isDataConnectionAvailable(context)) {
            // Offline case: only a positive button with no listener, so it just dismisses and
            // neither caller listener runs.
            DialogUtil.showSimpleDialog(context, R.string.app_name, R.string.no_network_connection, null, null,
                    R.string.global_positive, 0, true);
        } else {
            // positiveListener is attached to the button labelled R.string.global_negative and
            // negativeListener to the one labelled R.string.btn_reessayer.
            DialogUtil.showSimpleDialog(context, R.string.app_name, R.string.http_failure, positiveListener, negativeListener,
                    R.string.global_negative, R.string.btn_reessayer, true);
        }
    }

}
