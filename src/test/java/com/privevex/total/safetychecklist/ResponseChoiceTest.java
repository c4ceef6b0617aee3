/*
 * Tests ResponseChoiceActivity one question at a time. start builds the intent through
 * IntentUtil.goToResponseChoiceActivity from a throwaway activity, and validate presses the
 * validate button and unpacks the question from the result. The first test walks all five question
 * types: which control each shows, the value each answer returns, and that a returned answer shows
 * again when reopened. The second follows the camera button through the permission request to the
 * saved photo file.
 */
package com.privevex.total.safetychecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privevex.total.safetychecklist.constant.DataConstant;
import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.ui.activity.ResponseChoiceActivity;
import com.privevex.total.safetychecklist.util.FileUtil;
import com.privevex.total.safetychecklist.util.IntentUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import mobi.privevex.safetychecklist.R;

/** Answering one question. */
@RunWith(RobolectricTestRunner.class)
public class ResponseChoiceTest {
    /**
     * Expected control per question type, indexed by type - 1; types 1 and 2 share the radio
     * group.
     */
    private static final int[] CONTROL = {R.id.response_radio_group, R.id.response_radio_group,
            R.id.response_rating_bar, R.id.response_progress_container, R.id.response_libre_edit};

    /** Starts the answer screen as IntentUtil.goToResponseChoiceActivity does, at row position. */
    private static ResponseChoiceActivity start(QuestionData question, int position) {
        // A plain activity is only the launcher, so the started intent is exactly the one
        // IntentUtil builds.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.goToResponseChoiceActivity(list, position, question, "Audit");
        return Robolectric.buildActivity(ResponseChoiceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static QuestionData question(int type) {
        QuestionData q = new QuestionData();
        // Ids are 100 + type, so the camera test's type 1 question is 101, the id passed to
        // FileUtil.getCameraFile.
        q.setQuestionId(100 + type);
        q.setQuestionType(type);
        q.setQuestionLabel("Question " + type);
        return q;
    }

    /** The returned question, after checking result 112 and the position. */
    private static QuestionData validate(ResponseChoiceActivity a, int position) {
        a.findViewById(R.id.response_validate_btn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(IntentUtil.RESULT_CODE_RESPONSE_QUESTION, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The position sent in must come back unchanged under the response key.
        assertEquals(position, result.getIntExtra(IntentUtil.EXTRA_KEY_RESPONSE_QUESTION_POSITION, -1));
        return result.getBundleExtra(IntentUtil.BUNDLE_EXTRA_KEY_RESPONSE_QUESTION)
                .getParcelable(IntentUtil.EXTRA_KEY_RESPONSE_QUESTION);
    }

    @Test
    public void eachTypeAnswersWithItsControlAndShowsTheAnswerAgain() {
        // Per type: non, not applicable, the 4 stars, seek progress 6 stored as 7, and -1 for free
        // text, whose words are returned separately.
        int[] expected = {DataConstant.REPONSE_NON, DataConstant.REPONSE_NA, 4, 7, -1};
        for (int type = 1; type <= 5; type++) {
            ResponseChoiceActivity a = start(question(type), type);
            assertEquals("Question " + type, ((TextView) a.findViewById(R.id.response_question_label)).getText().toString());
            for (int t = 1; t <= 5; t++) {
                // Controls are compared by id, not index, so for type 1 the radio group listed for
                // type 2 must also be visible, and the rating bar must be gone.
                boolean own = CONTROL[t - 1] == CONTROL[type - 1];
                assertEquals("type " + type, own ? View.VISIBLE : View.GONE, a.findViewById(CONTROL[t - 1]).getVisibility());
            }
            // Types 1 and 2 share the group, but only type 2 shows the not-applicable option.
            assertEquals(type == 2 ? View.VISIBLE : View.GONE, a.findViewById(R.id.response_na_radio).getVisibility());
            switch (type) {
                case 1: a.findViewById(R.id.response_non_radio).performClick(); break;
                case 2: a.findViewById(R.id.response_na_radio).performClick(); break;
                case 3: ((RatingBar) a.findViewById(R.id.response_rating_bar)).setRating(4); break;
                case 4: ((SeekBar) a.findViewById(R.id.response_seek_bar)).setProgress(6); break;
                default: ((EditText) a.findViewById(R.id.response_libre_edit)).setText("Fuite, à surveiller");
            }
            ((EditText) a.findViewById(R.id.response_note_edit)).setText("note " + type);
            QuestionData answer = validate(a, type);
            assertEquals(100 + type, answer.getQuestionId());
            assertEquals(expected[type - 1], answer.getResponseValue());
            // Only the free-text type fills the text answer; the other types return null.
            assertEquals(type == 5 ? "Fuite, à surveiller" : null, answer.getResponseValueLibre());
            assertEquals("note " + type, answer.getResponseNote());

            // The same question comes back: its earlier answer shows.
            ResponseChoiceActivity again = start(answer, type);
            int[] checked = {R.id.response_non_radio, R.id.response_na_radio};
            switch (type) {
                case 1: case 2:
                    assertEquals(checked[type - 1], ((RadioGroup) again.findViewById(R.id.response_radio_group)).getCheckedRadioButtonId());
                    break;
                case 3: assertEquals(4f, ((RatingBar) again.findViewById(R.id.response_rating_bar)).getRating(), 0f); break;
                case 4:
                    assertEquals(6, ((SeekBar) again.findViewById(R.id.response_seek_bar)).getProgress());
                    // Progress 6 shows as 7 / 10, matching the stored value 7.
                    assertEquals("7 / 10", ((TextView) again.findViewById(R.id.response_progress_value_txt)).getText().toString());
                    break;
                default: assertEquals("Fuite, à surveiller", ((EditText) again.findViewById(R.id.response_libre_edit)).getText().toString());
            }
            assertEquals("note " + type, ((EditText) again.findViewById(R.id.response_note_edit)).getText().toString());
        }

        // Leaving without validating returns nothing.
        ResponseChoiceActivity a = start(question(1), 0);
        a.findViewById(R.id.response_oui_radio).performClick();
        // Back after choosing oui discards it: the result is cancelled and carries no intent.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void cameraPhotoIsSavedAsTheQuestionsFileAfterThePermissions() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with free space registered for the external directory, so the photo can
        // be written there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ResponseChoiceActivity a = start(question(1), 3);

        a.findViewById(R.id.response_photo_camera_btn).performClick();
        // Without granted permissions, the button requests camera and storage permissions instead
        // of starting the camera.
        assertEquals(IntentUtil.REQUEST_CODE_PERMISSIONS_STORAGE_AND_CAMERA, shadowOf(a).getLastRequestedPermission().requestCode);
        // what started is the permission screen, not the camera
        assertEquals(IntentUtil.REQUEST_CODE_PERMISSIONS_STORAGE_AND_CAMERA, shadowOf(a).getNextStartedActivityForResult().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the permissions are granted, the same button starts image capture with the camera
        // request code.
        a.findViewById(R.id.response_photo_camera_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(IntentUtil.REQUEST_CODE_PICK_PHOTO_CAMERA, camera.requestCode);

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The result carries the bitmap under the data extra, where ACTION_IMAGE_CAPTURE returns
        // its thumbnail when no output URI is given.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        File file = FileUtil.getCameraFile(101);
        // The bitmap is written to question 101's camera file, which must be non-empty, and the
        // preview image becomes visible.
        assertTrue(file.length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.response_photo_image).getVisibility());
        // The validated answer carries that file's absolute path.
        assertEquals(file.getAbsolutePath(), validate(a, 3).getResponsePhotoPath());
    }
}
