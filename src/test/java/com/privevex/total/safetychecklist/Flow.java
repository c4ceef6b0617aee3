package com.privevex.total.safetychecklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privevex.total.safetychecklist.ui.activity.LoginActivity;
import com.privevex.total.safetychecklist.ui.activity.QuestionListActivity;
import com.privevex.total.safetychecklist.ui.activity.ResponseChoiceActivity;
import com.privevex.total.safetychecklist.util.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.privevex.safetychecklist.R;

/** Shared steps of the checklist tests: entity form, question list, answers, submission. */
final class Flow {

    /** Clears the saved user and logs in through LoginActivity, which saves the user. */
    static void login(String email, String pwd) throws Exception {
        TestSupport.startServer();
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_email)).setText(email);
        ((EditText) a.findViewById(R.id.login_password)).setText(pwd);
        a.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(a).getNextStartedActivityForResult() != null);
        shadowOf(a).getNextStartedActivity(); // MainActivity, consumed from both lists
    }

    static int points() {
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getInt("user_point", -1);
    }

    /** Message of the showing dialog, or null when none shows. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null
                : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps row pos of the list: the answer screen it starts (request 111). */
    static ResponseChoiceActivity open(QuestionListActivity list, int pos) {
        ListView lv = list.findViewById(R.id.questions_list_view);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(111, shadowOf(list).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(ResponseChoiceActivity.class, started).setup().get();
    }

    /** Validates the answer screen and hands its result back to the list. */
    static void validate(QuestionListActivity list, ResponseChoiceActivity r) {
        r.findViewById(R.id.response_validate_btn).performClick();
        shadowOf(list).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
    }
}
