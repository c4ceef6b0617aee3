/*
 * Runs the main screen end to end against the server started in setUp. splash logs in from saved
 * preferences, main opens the MainActivity intent it started, and openPoints reaches the points
 * fragment through the options menu, so these helpers must run in that order. Preferences are
 * wiped before each test, so points and the next-gift value come only from the latest splash
 * refresh. GIFT_COSTS gives each gift row's expected cost by index, and assertPointsScreen checks
 * the screen against that list and the saved next-gift value.
 */
package com.privevex.total.safetychecklist;

import static com.privevex.total.safetychecklist.SessionTest.clickDialog;
import static com.privevex.total.safetychecklist.SessionTest.nextDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.ui.activity.*;
import com.privevex.total.safetychecklist.ui.fragment.MyPointsFragment;
import com.privevex.total.safetychecklist.ui.view.ItemCadeauList;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.PreferencesUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import mobi.privevex.safetychecklist.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Checklist grid, my points, gift order, after a login through the splash. */
@RunWith(RobolectricTestRunner.class)
public class MainPointsTest {
    /**
     * Account whose options menu offers the points screen; the second account, used at the end of
     * the grid test, has that item hidden.
     */
    static final String CAMILLE = "camille.martin@example.com", PWD = "Camille2024";
    /**
     * Gift costs in display order; the length is also the row count openPoints waits for, and
     * index i matches child i of gifts().
     */
    static final int[] GIFT_COSTS = {100, 250, 500, 1000};
    Context ctx;
    PreferencesUtil prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferencesUtil.getInstance(ctx);
        // Wiping preferences keeps saved credentials, points and next-gift value from carrying
        // over between tests.
        prefs.clearAll();
    }

    /** Saved login -> splash refresh; returns the MainActivity intent it starts. */
    Intent splash(String email, String pwd) throws Exception {
        // The splash logs in again from these two saved keys, so they must be stored before it is
        // built.
        prefs.putString("user_email", email);
        prefs.putString("user_pwd", pwd);
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash finishes once its refresh is done, so its started activity is read only after
        // that.
        TestSupport.waitFor(s::isFinishing);
        return shadowOf(s).getNextStartedActivity();
    }

    static MainActivity main(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    static View openPoints(MainActivity m) throws Exception {
        // Triggering the menu item only posts the fragment change; idling the main looper commits
        // it before the fragment is looked up.
        shadowOf(m).getOptionsMenu().performIdentifierAction(R.id.menu_mes_points, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View f = ((MyPointsFragment) m.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)).getView();
        // The gift list arrives asynchronously, so the view is returned only once all four rows
        // exist.
        TestSupport.waitFor(() -> gifts(f).getChildCount() == GIFT_COSTS.length);
        return f;
    }

    /** The HListView's ItemCadeauList views. */
    static ViewGroup gifts(View f) {
        // Child 0 of the horizontal list is the container whose own children are the gift rows.
        return (ViewGroup) ((ViewGroup) f.findViewById(R.id.cadeaux_list_view)).getChildAt(0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Points, missing points (from the saved next gift) and each gift's button follow {@code points}. */
    void assertPointsScreen(View f, int points) {
        assertEquals(String.valueOf(points), text(f, R.id.nombre_points_txt));
        // Missing points are clamped at zero: a next gift of 250 with 180 points shows 70, and
        // 1000000 points shows 0.
        int missing = Math.max(0, prefs.getInt("user_next_gift_point", 0) - points);
        assertEquals(String.valueOf(missing), text(f, R.id.nombre_points_manquants_txt));
        for (int i = 0; i < GIFT_COSTS.length; i++) {
            ItemCadeauList item = (ItemCadeauList) gifts(f).getChildAt(i);
            // Enabled and disabled buttons must be exact opposites: at 300 points, rows costing
            // 100 and 250 show the enabled one, and rows costing 500 and 1000 show the disabled
            // one.
            boolean affordable = points >= GIFT_COSTS[i];
            assertEquals(affordable, item.findViewById(R.id.cadeau_list_commander_enabled).isShown());
            assertEquals(!affordable, item.findViewById(R.id.cadeau_list_commander_disabled).isShown());
        }
    }

    /** Earns 50 points on the server (checklist 2 submitted directly, not through the app); returns the new total. */
    static int earnPoints() throws Exception {
        // Posts the answers as a form body straight to the server, not through the app, so the app
        // sees the new total only after the next splash refresh.
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/api/submitReponse").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("user_id=1&idChecklist=2&guide_entite=%7B%224%22%3A41%7D&lattitude=1&longitude=1"
                + "&question=201,202,203,204,205&reponse=1,1,3,5,ok").getBytes("UTF-8"));
        // The \A delimiter reads the whole reply as one token; its point field is the user's new
        // total.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("point");
    }

    @Test
    public void gridShowsChecklistsAndMenuFollowsGiftRight() throws Exception {
        MainActivity m = main(splash(CAMILLE, PWD));
        GridView grid = m.findViewById(R.id.audit_grid_view);
        String[] labels = {"Unité de transport", "Audit dépôt", "Sécurité chantier"};
        assertEquals(labels.length, grid.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(grid.getChildAt(i), R.id.audit_list_label));
            ImageView image = grid.getChildAt(i).findViewById(R.id.audit_list_image);
            TestSupport.waitFor(() -> image.getDrawable() != null); // loaded from the server
        }
        // Clicking the third cell must start the entity form with that cell's position, 2, as its
        // extra.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent form = shadowOf(m).getNextStartedActivity();
        assertEquals(FormulaireEntitesActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_POSITION, -1));

        assertTrue(shadowOf(m).getOptionsMenu().findItem(R.id.menu_mes_points).isVisible());
        assertNotNull(openPoints(m));
        assertFalse(grid.isShown());
        // After one back press from the doubled points screen, the fragment in the container must
        // still list all four gifts.
        openPoints(m); // "Mes points" again over the points screen, then back to the first one
        m.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View back = m.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
        assertEquals(GIFT_COSTS.length, gifts(back).getChildCount());

        // Clearing preferences drops the first account's saved login, so the next splash logs in
        // only as the second account.
        prefs.clearAll();
        m = main(splash("lucas.bernard@example.com", "Lucas2024"));
        assertFalse(shadowOf(m).getOptionsMenu().findItem(R.id.menu_mes_points).isVisible());
        assertEquals("Véhicule léger", text(((GridView) m.findViewById(R.id.audit_grid_view)).getChildAt(0), R.id.audit_list_label));
    }

    @Test
    public void pointsScreenListsGiftsAndOrderSpendsPoints() throws Exception {
        splash(CAMILLE, PWD);
        int p = new UserData(ctx).getUserPoint();
        // the order must flip its own gift's button (cost <= points < 2 * cost): earn points till so
        while (p < 100 || p >= 200 && p < 250) {
            // Each call adds 50: from 0 it loops to 100, and from 210 it stops at 260, where the
            // 250 gift would leave 10, below its cost.
            p = earnPoints();
        }
        MainActivity m = main(splash(CAMILLE, PWD));
        int before = new UserData(ctx).getUserPoint(), k = GIFT_COSTS.length - 1;
        // k ends at the dearest affordable gift: with 280 points it passes 1000 and 500 and stops
        // at 250, index 1. The earning loop guarantees at least 100, so k stays at 0 or above.
        while (GIFT_COSTS[k] > before) {
            k--;
        }
        View f = openPoints(m);
        assertEquals("Gourde isotherme", text(gifts(f).getChildAt(0), R.id.cadeau_list_label));
        assertPointsScreen(f, before);

        gifts(f).getChildAt(k).findViewById(R.id.cadeau_list_commander_enabled).performClick();
        assertEquals(ctx.getString(R.string.envoyer_commande_confirmation), nextDialog(null));
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.envoyer_commande_success), nextDialog(confirm));
        // With 280 points and the 250 gift, after is 30, and both the preferences and the
        // activity's user data must hold it.
        int after = before - GIFT_COSTS[k];
        assertEquals(after, prefs.getInt("user_point", -1));
        assertEquals(after, m.getCurrentUserData().getUserPoint());
        assertPointsScreen(f, after);
    }

    @Test
    public void pointsScreenLeftBeforeTheGiftListArrives() throws Exception {
        MainActivity m = main(splash(CAMILLE, PWD));
        shadowOf(m).getOptionsMenu().performIdentifierAction(R.id.menu_mes_points, 0);
        m.getSupportFragmentManager().executePendingTransactions(); // the gift list is asked for
        m.getSupportFragmentManager().popBackStackImmediate();
        // Fifty rounds of 20 ms advance both the main looper's clock and real time by one second,
        // so the reply is delivered after the fragment was popped.
        for (int i = 0; i < 50; i++) { // the reply reaches the fragment that was left
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The late reply must neither throw nor replace the grid, which must be visible again.
        assertTrue(m.findViewById(R.id.audit_grid_view).isShown());
    }

    @Test
    public void serverRefusesOrderBeyondItsPoints() throws Exception {
        Intent intent = splash(CAMILLE, PWD);
        prefs.putInt("user_point", 1000000); // stale local points, e.g. spent on another phone
        View f = openPoints(main(intent));
        assertPointsScreen(f, 1000000); // missing points clamped at 0
        // Row 3, the 1000 gift, is enabled because the screen compares against the inflated local
        // points.
        gifts(f).getChildAt(3).findViewById(R.id.cadeau_list_commander_enabled).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The server checks its own total and refuses, and its reply text becomes the dialog
        // message.
        assertTrue(nextDialog(confirm).startsWith("POINTS INSUFFISANTS"));
        // A refused order must leave both the saved points and the displayed count unchanged.
        assertEquals(1000000, prefs.getInt("user_point", -1));
        assertEquals("1000000", text(f, R.id.nombre_points_txt));
    }
}
