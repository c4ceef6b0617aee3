/*
 * Robolectric tests for the splash screen's session refresh, the login form and the
 * forgot-password round trip, run against a local HTTPS server that setUp starts through
 * TestSupport before any activity is built. Preferences are wiped before each test so that a saved
 * login never carries over. Small helpers read the newest dialog's message, click its buttons and
 * idle the main looper, swap the active network, and pop the next launched activity. Replies from
 * the server arrive asynchronously, so the tests poll with TestSupport.waitFor instead of idling
 * once.
 */
package com.privevex.total.safetychecklist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.ui.activity.*;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.PreferencesUtil;
import java.time.Duration;
import mobi.privevex.safetychecklist.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Splash session refresh, log in, forgot password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Test account: the tests expect the server to accept it with "Camille2024" and to refuse it
     * with "Wrong2024".
     */
    static final String CAMILLE = "camille.martin@example.com";
    Context ctx;
    PreferencesUtil prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferencesUtil.getInstance(ctx);
        // Without this, a login saved by an earlier test would send the splash screen down the
        // refresh path instead of straight to LoginActivity.
        prefs.clearAll();
    }

    /** Message of the latest dialog, once one other than {@code before} shows. */
    static String nextDialog(Dialog before) throws Exception {
        // Compares by identity. Pass null when no dialog has shown yet, or the dialog already on
        // screen so that a new one is awaited. If none appears, waitFor fails after ten seconds.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work posted by the click, so that dismissal and any finish() show up before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setNetwork(Context ctx, NetworkInfo info) {
        // A null NetworkInfo makes getActiveNetworkInfo return null, which the app answers with
        // its no_network_connection dialog.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static String started(Activity a) {
        // getNextStartedActivity consumes the intent it returns, so each launch can be read only
        // once, and null means nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Stores credentials under the preference keys that the login tests read back as the saved
     * session.
     */
    void saveLogin(String pwd) {
        prefs.putString("user_email", CAMILLE);
        prefs.putString("user_pwd", pwd);
    }

    @Test
    public void splashWithoutLoginOpensLoginAfterThreeSeconds() {
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(started(s)); // setup() has played the 2.5 s fade-in already
        // Advances looper time by three seconds, which must pass before the splash screen launches
        // LoginActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), started(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void splashWithSavedLoginAndNoNetworkShowsDialogThatFinishes() throws Exception {
        saveLogin("Camille2024");
        setNetwork(ctx, null);
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // No request is sent while offline. The splash screen shows this dialog and stays open
        // until its button is clicked.
        assertEquals(ctx.getString(R.string.no_network_connection), nextDialog(null));
        assertFalse(s.isFinishing());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
        // Dismissing the offline dialog only closes the splash screen and starts no other
        // activity.
        assertNull(started(s));
    }

    @Test
    public void splashRefreshesGoodLoginAndLogsOutRefusedOne() throws Exception {
        saveLogin("Wrong2024");
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The refused refresh lands asynchronously. It opens LoginActivity and removes the saved
        // email.
        TestSupport.waitFor(s::isFinishing);
        assertEquals(LoginActivity.class.getName(), started(s));
        assertFalse(prefs.contains("user_email"));

        saveLogin("Camille2024");
        // An empty JSON list is stored under "checklist". After the refresh, the assertions below
        // expect three audit entries and the user's name.
        prefs.putString("checklist", "[]");
        s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.waitFor(s::isFinishing);
        assertEquals(MainActivity.class.getName(), started(s));
        // UserData is built fresh so that it reads what the activity wrote to preferences.
        UserData u = new UserData(ctx);
        assertEquals("Camille Martin", u.getUserName());
        assertEquals(3, u.getUserAuditDataList().size());
        assertEquals("Unité de transport", u.getUserAuditDataList().get(0).getAuditLabel());
    }

    @Test
    public void loginChecksFieldsThenAsksServer() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = a.findViewById(R.id.login_email), pwd = a.findViewById(R.id.login_password);
        // An address without a domain is rejected locally with the email error.
        email.setText("camille.martin@");
        pwd.setText("Camille2024");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(a.getString(R.string.error_invalid_email), email.getError());
        email.setText("écrire à " + CAMILLE); // an address inside a sentence
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(a.getString(R.string.error_invalid_email), email.getError());
        email.setText(CAMILLE);
        // With a valid address but the password "abc", the email error is cleared and only the
        // password error is set.
        pwd.setText("abc");
        a.findViewById(R.id.login_btn).performClick();
        assertNull(email.getError());
        assertEquals(a.getString(R.string.error_invalid_password), pwd.getError());
        // Flushes any posted work. No dialog and a hidden progress view show that validation
        // stopped before any request was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.findViewById(R.id.login_progress).isShown()); // no request sent

        NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(ctx, null);
        pwd.setText("Wrong2024");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(a.getString(R.string.no_network_connection), nextDialog(null));
        setNetwork(ctx, net);
        // Without this reference, nextDialog would return the offline dialog still on record
        // instead of waiting for the refusal.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("Adresse e-mail ou mot de passe incorrect.", nextDialog(before));
        // A refused login leaves the form open, starts nothing and saves no email.
        assertFalse(a.isFinishing());
        assertNull(started(a));
        assertFalse(prefs.contains("user_email"));

        pwd.setText("Camille2024");
        a.findViewById(R.id.login_btn).performClick();
        // A successful login finishes asynchronously, then MainActivity is started and the email
        // and name are saved.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals(CAMILLE, new UserData(ctx).getUserEmail());
        assertEquals("Camille Martin", new UserData(ctx).getUserName());
    }

    @Test
    public void forgotPasswordSendsTheEmailBackToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password_txt).performClick();
        // The link starts ForgotPasswordActivity for a result. Robolectric does not launch it, so
        // the captured intent is used below to build it.
        IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(IntentUtil.REQUEST_CODE_FORGOT_PASSWORD, req.requestCode);
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class, req.intent).setup().get();
        EditText email = f.findViewById(R.id.forgot_password_email);

        email.setText("nobody@example.com");
        f.findViewById(R.id.forgot_password_send_btn).performClick();
        // For an unknown address, the error dialog closes without finishing the activity.
        assertEquals("Aucun compte n'est associé à cette adresse e-mail.", nextDialog(null));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(f.isFinishing());

        Dialog before = ShadowDialog.getLatestDialog();
        email.setText(CAMILLE);
        f.findViewById(R.id.forgot_password_send_btn).performClick();
        // The success message contains the address. The activity finishes only once its button is
        // clicked.
        assertTrue(nextDialog(before).contains(CAMILLE));
        assertFalse(f.isFinishing());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.isFinishing());
        assertEquals(IntentUtil.RESULT_CODE_FORGOT_PASSWORD, shadowOf(f).getResultCode());
        Intent result = shadowOf(f).getResultIntent();
        assertEquals(CAMILLE, result.getStringExtra(IntentUtil.EXTRA_KEY_FORGOT_PASSWORD_EMAIL));

        // Delivers the result to the login screen, whose onActivityResult copies the returned
        // email into the login_email field.
        shadowOf(login).receiveResult(req.intent, IntentUtil.RESULT_CODE_FORGOT_PASSWORD, result);
        assertEquals(CAMILLE, ((EditText) login.findViewById(R.id.login_email)).getText().toString());
    }
}
