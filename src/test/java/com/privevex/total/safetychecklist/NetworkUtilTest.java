/*
 * Checks NetworkUtil against networks set on the ConnectivityManager shadow. One test covers which
 * active network counts as a data connection. The other covers which dialog and buttons appear
 * after an HTTP failure, and which listener each button runs. A LoginActivity built with each test
 * instance serves as context and dialog host.
 */
package com.privevex.total.safetychecklist;

import static android.content.DialogInterface.*;
import static android.net.NetworkInfo.DetailedState.*;
import android.net.NetworkInfo.State;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.privevex.total.safetychecklist.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Network state as the app reads it, and the dialog it shows when a request fails. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private final Activity activity = Robolectric.buildActivity(
            com.privevex.total.safetychecklist.ui.activity.LoginActivity.class).setup().get();

    private void network(NetworkInfo info) {
        // Replaces the active network the app reads; null means no active network at all.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static NetworkInfo info(NetworkInfo.DetailedState d, boolean available, State s) {
        // Every network built here is Wi-Fi; only detailed state, availability and coarse state
        // vary.
        return ShadowNetworkInfo.newInstance(d, ConnectivityManager.TYPE_WIFI, 0, available, s);
    }

    @Test
    public void dataConnectionNeedsAnAvailableConnectedOrConnectingNetwork() {
        network(info(CONNECTED, true, State.CONNECTED));
        assertTrue(NetworkUtil.isDataConnectionAvailable(activity));
        network(info(CONNECTING, true, State.CONNECTING));
        assertTrue(NetworkUtil.isDataConnectionAvailable(activity));
        // Availability is checked apart from state: a connected but unavailable network still
        // fails.
        network(info(CONNECTED, false, State.CONNECTED));
        assertFalse(NetworkUtil.isDataConnectionAvailable(activity));
        network(info(DISCONNECTED, true, State.DISCONNECTED));
        assertFalse(NetworkUtil.isDataConnectionAvailable(activity));
        network(null);
        assertFalse(NetworkUtil.isDataConnectionAvailable(activity));
    }

    private AlertDialog failure(List<String> clicks) {
        // The first listener records first and the second records retry, so the list shows which
        // button ran which listener.
        NetworkUtil.checkDataConnectivityOnHttpFailure(activity, (d, w) -> clicks.add("first"), (d, w) -> clicks.add("retry"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(AlertDialog dialog) {
        // Renders a dialog as message [positive] [negative], leaving the second brackets empty
        // when the negative button is hidden.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText() + " [" + dialog.getButton(BUTTON_POSITIVE).getText()
                + "] [" + (dialog.getButton(BUTTON_NEGATIVE).isShown() ? dialog.getButton(BUTTON_NEGATIVE).getText() : "") + "]";
    }

    @Test
    public void httpFailureOffersRetryOnlyWithANetwork() {
        List<String> clicks = new ArrayList<>();
        network(null);
        AlertDialog dialog = failure(clicks);
        assertEquals(activity.getString(mobi.privevex.safetychecklist.R.string.no_network_connection) + " [OK] []", text(dialog));
        // OK on the no-network dialog runs neither listener, which the final list confirms by
        // holding only two entries.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        network(info(CONNECTED, true, State.CONNECTED));
        dialog = failure(clicks);
        assertEquals("La communication avec le serveur a échoué. [Annuler] [Réessayer]", text(dialog));
        // Réessayer is the negative button and runs the second listener; the next dialog's
        // positive Annuler runs the first, giving [retry, first].
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        failure(clicks).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[retry, first]", clicks.toString());
    }
}
