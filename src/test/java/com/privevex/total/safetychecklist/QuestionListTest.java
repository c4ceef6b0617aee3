/*
 * Drives QuestionListActivity against the server with a logged-in account. start opens a checklist
 * and waits for its questions, and answer fills one row through ResponseChoiceActivity, which Flow
 * opens and validates back into the list. The first test checks the rows, the answered marker, the
 * submit button and an answer delivered to a recreated list. The second answers a checklist,
 * submits it without and then with a network, and compares the points earned.
 */
package com.privevex.total.safetychecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.ui.activity.QuestionListActivity;
import com.privevex.total.safetychecklist.ui.activity.ResponseChoiceActivity;
import com.privevex.total.safetychecklist.ui.view.ItemQuestionList;
import com.privevex.total.safetychecklist.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import mobi.privevex.safetychecklist.R;

/** The question list of a checklist and the submission of its answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest {

    /** Starts the list as FormulaireEntitesActivity does, and waits for the server's reply. */
    private static QuestionListActivity start(int checklist, String guide) throws Exception {
        // The list reads id, label and guide JSON from these extras; the label becomes its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class)
                .putExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_ID, checklist)
                .putExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_LABEL, "Audit " + checklist)
                .putExtra(IntentUtil.EXTRA_KEY_GUIDE_ENTITE_JSON, guide);
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, intent).setup().get();
        // Either a loaded adapter or a dialog ends the wait, so a failed load returns a list with
        // no adapter and a dialog showing.
        TestSupport.waitFor(() -> adapter(list) != null || Flow.dialog() != null);
        return list;
    }

    private static ListAdapter adapter(QuestionListActivity list) {
        // Stays null until the questions arrive, which is what start waits on.
        return ((ListView) list.findViewById(R.id.questions_list_view)).getAdapter();
    }

    private static View submit(QuestionListActivity list) {
        return list.findViewById(R.id.questions_submit_btn);
    }

    /** Answers row pos in the answer screen: choice (-1: none), free text, note, photo. */
    private static void answer(QuestionListActivity list, int pos, int choice, String text, String note, boolean photo) {
        ResponseChoiceActivity r = Flow.open(list, pos);
        // Choice 1 picks oui, any value above 1 becomes the star rating, and -1 or 0 leaves the
        // answer empty, so only text, note or photo are set.
        if (choice == 1) r.findViewById(R.id.response_oui_radio).performClick();
        if (choice > 1) ((RatingBar) r.findViewById(R.id.response_rating_bar)).setRating(choice);
        if (text != null) ((EditText) r.findViewById(R.id.response_libre_edit)).setText(text);
        if (note != null) ((EditText) r.findViewById(R.id.response_note_edit)).setText(note);
        if (photo) {
            // Callers asking for a photo must grant the permissions first; the 40 × 30 bitmap
            // under data is fed back as the camera's result.
            r.findViewById(R.id.response_photo_camera_btn).performClick();
            shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        }
        Flow.validate(list, r);
    }

    @Test
    public void listsTheQuestionsAndTakesBackAnAnswer() throws Exception {
        Flow.login("camille.martin@example.com", "Camille2024");
        QuestionListActivity list = start(1, "{}");
        assertEquals("Audit 1", list.getTitle());
        ListView lv = list.findViewById(R.id.questions_list_view);
        ListAdapter rows = adapter(list);
        // Checklist 1 has six questions, ids 101 to 106 with the types below, and all start
        // unanswered.
        assertEquals(6, rows.getCount());
        int[] types = {1, 2, 3, 4, 1, 5};
        for (int i = 0; i < 6; i++) {
            QuestionData q = (QuestionData) rows.getItem(i);
            assertEquals(101 + i, q.getQuestionId());
            assertEquals(types[i], q.getQuestionType());
            View row = rows.getView(i, null, lv);
            assertTrue(row instanceof ItemQuestionList);
            assertEquals(q.getQuestionLabel(), ((TextView) row.findViewById(R.id.question_label)).getText().toString());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.question_answered_view).getVisibility());
        }
        // Submit stays hidden while no question is answered.
        assertEquals(View.GONE, submit(list).getVisibility());

        // Row 2 sends its position, the checklist label and question 103 itself to the answer
        // screen.
        ResponseChoiceActivity r = Flow.open(list, 2);
        assertEquals(2, r.getIntent().getIntExtra(IntentUtil.EXTRA_KEY_QUESTION_POSITION, -1));
        assertEquals("Audit 1", r.getIntent().getStringExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_LABEL));
        QuestionData sent = r.getIntent().getBundleExtra(IntentUtil.BUNDLE_EXTRA_KEY_QUESTION_DATA)
                .getParcelable(IntentUtil.EXTRA_KEY_QUESTION_DATA);
        assertEquals(103, sent.getQuestionId());
        ((RatingBar) r.findViewById(R.id.response_rating_bar)).setRating(4);
        Flow.validate(list, r);
        // The 4 stars come back as the row's response value and turn both the answered marker and
        // the submit button visible.
        assertEquals(4, ((QuestionData) rows.getItem(2)).getResponseValue());
        View row = rows.getView(2, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.question_answered_view).getVisibility());
        assertEquals(View.VISIBLE, submit(list).getVisibility());

        // recreated while the answer screen is open: the answer comes back before the list
        r = Flow.open(list, 0);
        r.findViewById(R.id.response_oui_radio).performClick();
        r.findViewById(R.id.response_validate_btn).performClick();
        // A fresh list from the same intent receives the answer before its questions load and must
        // still reach all six rows.
        QuestionListActivity again = Robolectric.buildActivity(QuestionListActivity.class, list.getIntent()).setup().get();
        shadowOf(again).callOnActivityResult(111, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        TestSupport.waitFor(() -> adapter(again) != null);
        assertEquals(6, adapter(again).getCount());
    }

    @Test
    public void submitsOnlyTheAnsweredQuestionsAndEarnsTheirPoints() throws Exception {
        Flow.login("lucas.bernard@example.com", "Lucas2024");
        // Points before submitting, so only this run's gain is compared.
        int before = Flow.points();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Mounted external storage with registered free space, so 403's photo can be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        // Checklist 4 (guide "10,3"): 401..405 of types 1..5.
        QuestionListActivity list = start(4, "{\"10\":\"591\",\"3\":\"531\"}");
        // Question 404 gets no answer, and 402 holds only a note, so three rows count as answered.
        answer(list, 0, 1, null, "Rétroviseur fêlé", false);  // 401: oui, with a note
        answer(list, 1, -1, null, "Pas vu", false);            // 402: a note only, not answered
        answer(list, 2, 5, null, null, true);                  // 403: 5 stars and a photo
        answer(list, 4, -1, "Pneus usés, à changer", null, false); // 405: free text

        ConnectivityManager cm = list.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the no-network attempt.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(list).performClick();
        assertEquals(list.getString(R.string.no_network_connection), Flow.dialog());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(cm).setActiveNetworkInfo(network);

        // With the network back, the success dialog appears once the server's reply arrives.
        submit(list).performClick();
        TestSupport.waitFor(() -> Flow.dialog() != null);
        // Sent are 401, 403 and 405: 3 × 10 = 30, plus 5 for 403's photo, 35 in all.
        assertEquals(list.getString(R.string.submit_questions_success), Flow.dialog());
        // server's rule: 10 per answer sent + 5 per photo; 402 sent as an answer would be refused
        assertEquals(3 * 10 + 5, Flow.points() - before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the list with the form result code for its caller.
        TestSupport.waitFor(list::isFinishing);
        assertEquals(IntentUtil.RESULT_CODE_FORMULAIRE_QUESTION, shadowOf(list).getResultCode());
    }
}
