/*
 * Lets the user answer one question of the list: the answer control of the question's type, a
 * note and a photo taken with the camera or picked in the gallery. Startup runs initView, initData
 * and initEvent in that order. initData reads the row position, the title and the QuestionData
 * from the launching intent, shows only the control of the question's type and fills in an earlier
 * answer. The choice controls (radio buttons, stars, scale) write into mQuestionData as soon as the
 * user touches them, so an untouched control leaves the answer at -1; the free text and the note
 * are read when the validate button is pressed. Only that button sends the question back, with
 * result 112; leaving any other way returns no result and the list keeps its old answer.
 */
package com.privevex.total.safetychecklist.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privevex.total.safetychecklist.constant.DataConstant;
import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.util.FileUtil;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.privevex.safetychecklist.R;

public class ResponseChoiceActivity extends AppCompatActivity {

    private static final String TAG = "ResponseChoiceActivity";

    /**
     * Position of the question in the caller's list, sent back unchanged so that
     * QuestionListActivity replaces the right row.
     */
    private int mQuestionPosition;
    /**
     * The question read from the intent; it is a copy, so edits only reach the list through the
     * validate button.
     */
    private QuestionData mQuestionData;
    /**
     * Photo action waiting for the permissions: REQUEST_CODE_PICK_PHOTO_CAMERA or
     * REQUEST_CODE_PICK_PHOTO_GALLERY.
     */
    private int mPhotoRequestCode;

    // view
    private TextView mQuestionLabelTxt;
    private RadioGroup mResponseRadioGroup;
    private RadioButton mResponseNaRadio;
    private RatingBar mResponseRatingBar;
    private LinearLayout mResponseProgressContainer;
    private SeekBar mResponseSeekBar;
    private TextView mResponseProgressValueTxt;
    private EditText mResponseLibreEdit;
    private EditText mResponseNoteEdit;
    private Button mPhotoCameraBtn;
    private Button mPhotoGalleryBtn;
    private ImageView mResponsePhotoImage;
    private Button mValidateBtn;

    /**
     * ACTIVITY LIFECYCLE
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_choice);

        // initData fills the views found by initView, and initEvent attaches the listeners only
        // after the earlier answer is shown, so showing it does not count as a new answer.
        initView();
        initData();
        initEvent();
    }

    /**
     * INIT ACTIVITY DATA
     */

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mQuestionLabelTxt = findViewById(R.id.response_question_label);
        mResponseRadioGroup = findViewById(R.id.response_radio_group);
        mResponseNaRadio = findViewById(R.id.response_na_radio);
        mResponseRatingBar = findViewById(R.id.response_rating_bar);
        mResponseProgressContainer = findViewById(R.id.response_progress_container);
        mResponseSeekBar = findViewById(R.id.response_seek_bar);
        mResponseProgressValueTxt = findViewById(R.id.response_progress_value_txt);
        mResponseLibreEdit = findViewById(R.id.response_libre_edit);
        mResponseNoteEdit = findViewById(R.id.response_note_edit);
        mPhotoCameraBtn = findViewById(R.id.response_photo_camera_btn);
        mPhotoGalleryBtn = findViewById(R.id.response_photo_gallery_btn);
        mResponsePhotoImage = findViewById(R.id.response_photo_image);
        mValidateBtn = findViewById(R.id.response_validate_btn);
    }

    private void initData() {
        mQuestionPosition = getIntent().getIntExtra(IntentUtil.EXTRA_KEY_QUESTION_POSITION, 0);
        setTitle(getIntent().getStringExtra(IntentUtil.EXTRA_KEY_AUDIT_ITEM_LABEL));

        // The question travels inside a nested bundle (see IntentUtil.goToResponseChoiceActivity)
        Bundle bundle = getIntent().getBundleExtra(IntentUtil.BUNDLE_EXTRA_KEY_QUESTION_DATA);
        mQuestionData = bundle.getParcelable(IntentUtil.EXTRA_KEY_QUESTION_DATA);
        Log.d(TAG, "initData : position = " + mQuestionPosition + " - " + mQuestionData);

        mQuestionLabelTxt.setText(mQuestionData.getQuestionLabel());

        // Every answer control is GONE in the layout: only the one of the question's type is
        // shown, with the earlier answer when there is one (-1 means no answer yet).
        int responseValue = mQuestionData.getResponseValue();
        switch (mQuestionData.getQuestionType()) {
            case DataConstant.QUESTION_OUI_NON:
            case DataConstant.QUESTION_OUI_NON_NA:
                mResponseRadioGroup.setVisibility(View.VISIBLE);
                // N.A. is offered only for the Oui/Non/NA type
                if (mQuestionData.getQuestionType() == DataConstant.QUESTION_OUI_NON_NA) {
                    mResponseNaRadio.setVisibility(View.VISIBLE);
                }
                if (responseValue == DataConstant.REPONSE_OUI) {
                    mResponseRadioGroup.check(R.id.response_oui_radio);
                } else if (responseValue == DataConstant.REPONSE_NON) {
                    mResponseRadioGroup.check(R.id.response_non_radio);
                } else if (responseValue == DataConstant.REPONSE_NA) {
                    mResponseRadioGroup.check(R.id.response_na_radio);
                }
                break;
            case DataConstant.QUESTION_ETOILES:
                mResponseRatingBar.setVisibility(View.VISIBLE);
                if (responseValue != -1) {
                    mResponseRatingBar.setRating(responseValue);
                }
                break;
            case DataConstant.QUESTION_BARRE_PROGRESSION:
                mResponseProgressContainer.setVisibility(View.VISIBLE);
                // The bar goes from 0 to 9 for the values 1 to 10; the value text stays empty
                // until there is an answer.
                if (responseValue != -1) {
                    mResponseSeekBar.setProgress(responseValue - 1);
                    mResponseProgressValueTxt.setText(getString(R.string.response_progress_value, responseValue));
                }
                break;
            case DataConstant.QUESTION_REPONSE_LIBRE:
                mResponseLibreEdit.setVisibility(View.VISIBLE);
                mResponseLibreEdit.setText(mQuestionData.getResponseValueLibre());
                break;
        }

        mResponseNoteEdit.setText(mQuestionData.getResponseNote());

        if (!StringUtil.isEmpty(mQuestionData.getResponsePhotoPath())) {
            showPhoto(BitmapFactory.decodeFile(mQuestionData.getResponsePhotoPath()));
        }
    }

    private void initEvent() {
        mResponseRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.response_oui_radio) {
                    mQuestionData.setResponseValue(DataConstant.REPONSE_OUI);
                } else if (checkedId == R.id.response_non_radio) {
                    mQuestionData.setResponseValue(DataConstant.REPONSE_NON);
                } else if (checkedId == R.id.response_na_radio) {
                    mQuestionData.setResponseValue(DataConstant.REPONSE_NA);
                }
            }
        });

        // stepSize 1 in the layout, so the rating is a whole number of stars
        mResponseRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mQuestionData.setResponseValue((int) rating);
            }
        });

        mResponseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressResponse(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch answers too, so that 1 can be chosen without moving the thumb
                setProgressResponse(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mPhotoCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(IntentUtil.REQUEST_CODE_PICK_PHOTO_CAMERA);
            }
        });

        mPhotoGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(IntentUtil.REQUEST_CODE_PICK_PHOTO_GALLERY);
            }
        });

        mValidateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateResponse();
            }
        });
    }

    /**
     * Scale value is the bar progress plus one (1 to 10)
     */
    private void setProgressResponse(int progress) {
        mQuestionData.setResponseValue(progress + 1);
        mResponseProgressValueTxt.setText(getString(R.string.response_progress_value, progress + 1));
    }

    /**
     * Sends the edited question back to QuestionListActivity.onActivityResult and closes the
     * screen.
     */
    private void validateResponse() {
        if (mQuestionData.getQuestionType() == DataConstant.QUESTION_REPONSE_LIBRE) {
            mQuestionData.setResponseValueLibre(mResponseLibreEdit.getText().toString());
        }
        mQuestionData.setResponseNote(mResponseNoteEdit.getText().toString());
        Log.d(TAG, "validateResponse : " + mQuestionData);

        Intent intent = new Intent();
        intent.putExtra(IntentUtil.EXTRA_KEY_RESPONSE_QUESTION_POSITION, mQuestionPosition);
        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentUtil.EXTRA_KEY_RESPONSE_QUESTION, mQuestionData);
        intent.putExtra(IntentUtil.BUNDLE_EXTRA_KEY_RESPONSE_QUESTION, bundle);
        setResult(IntentUtil.RESULT_CODE_RESPONSE_QUESTION, intent);
        finish();
    }

    /**
     * PHOTO
     */

    /**
     * Remembers the action asked for, then starts it at once when the camera and storage
     * permissions are granted, or after onRequestPermissionsResult otherwise.
     */
    private void pickPhoto(int requestCode) {
        mPhotoRequestCode = requestCode;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startPhotoActivity();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    IntentUtil.REQUEST_CODE_PERMISSIONS_STORAGE_AND_CAMERA);
        }
    }

    private void startPhotoActivity() {
        if (mPhotoRequestCode == IntentUtil.REQUEST_CODE_PICK_PHOTO_CAMERA) {
            // The camera app returns a thumbnail in the "data" extra
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), IntentUtil.REQUEST_CODE_PICK_PHOTO_CAMERA);
        } else {
            // setDataAndType, since setType alone would clear the gallery uri
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, IntentUtil.REQUEST_CODE_PICK_PHOTO_GALLERY);
        }
    }

    /**
     * Saves the photo in the question's file, whose path marks the question as having a photo;
     * QuestionListActivity.submitResponse sends that same file (FileUtil.getCameraFile).
     */
    private void savePhoto(Bitmap bitmap) {
        // prepareCameraFile returns null when the file exists already: it is then overwritten
        File file = FileUtil.prepareCameraFile(mQuestionData.getQuestionId());
        if (file == null) {
            file = FileUtil.getCameraFile(mQuestionData.getQuestionId());
        }
        // Still null without usable external storage: the photo is only shown
        if (file != null) {
            FileUtil.saveBitmap(bitmap, file);
            mQuestionData.setResponsePhotoPath(file.getAbsolutePath());
            Log.d(TAG, "savePhoto : photo saved in " + file.getAbsolutePath());
        }
        showPhoto(bitmap);
    }

    private void showPhoto(Bitmap bitmap) {
        mResponsePhotoImage.setImageBitmap(bitmap);
        mResponsePhotoImage.setVisibility(View.VISIBLE);
    }

    /**
     * ACTIONBAR
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_icon_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without a result, like the back key: the answer is dropped.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ACTIVITY RESULTS
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery leaves the photo as it was
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case IntentUtil.REQUEST_CODE_PICK_PHOTO_CAMERA:
                savePhoto((Bitmap) data.getExtras().get("data"));
                break;
            case IntentUtil.REQUEST_CODE_PICK_PHOTO_GALLERY:
                Uri uri = data.getData();
                try {
                    savePhoto(BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)));
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Gallery photo not found : " + e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case IntentUtil.REQUEST_CODE_PERMISSIONS_STORAGE_AND_CAMERA:
                // Goes on with the photo action only when every permission is granted; on a
                // refusal nothing happens and the buttons ask again.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    startPhotoActivity();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }
}
