/*
 * Runs the app from its launcher intent under Robolectric and follows the chain of activities each
 * screen starts, printing every screen it reaches. launch starts the server once and runs the
 * chain. When the email property is set, it runs the chain a second time, so that pass starts from
 * whatever the first pass saved. run builds each activity from the intent the previous one
 * started. On LoginActivity it fills and submits the form, then polls the main looper for the next
 * started activity. The chain ends when no activity starts within the polling budget.
 */
package com.privevex.total.safetychecklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.privevex.total.safetychecklist.ui.activity.LoginActivity;
import com.privevex.total.safetychecklist.ui.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.privevex.safetychecklist.R;

/**
 * Starts the app as a phone's launcher would, under Robolectric, against the stand-in server, and
 * prints each screen it reaches. With -Demail=... -Dpassword=... it logs in on the login screen,
 * then launches again, so that the splash refreshes the saved user. No assertions: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        run();
        if (System.getProperty("email") != null) {
            System.out.println("--- launching again with the saved user");
            run();
        }
    }

    private void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        while (intent != null) {
            // The next screen class is resolved from the component the previous screen put in its
            // intent; asSubclass throws if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so anything a screen
            // starts on its own during that setup is already queued when polling begins.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
            if (activity instanceof LoginActivity && System.getProperty("email") != null) {
                ((EditText) activity.findViewById(R.id.login_email)).setText(System.getProperty("email"));
                ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.login_btn).performClick();
            }
            intent = null;
            // Polls at most 100 times, up to 10 s of looper time and about 5 s of wall time. The
            // real sleep lets background threads post their results to the main looper. The outer
            // loop stops once a pass ends with intent still null.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                // getNextStartedActivity removes the intent from the shadow's queue, so each
                // started screen is followed only once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }
}
