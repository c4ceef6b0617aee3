/*
 * Shows the questions of one checklist, lets the user answer them one at a time in another screen,
 * and posts the collected answers, notes, photos and position to the server. Startup runs
 * initView, initData and initEvent in that order. initData checks location permission and
 * settings, reads the audit id, label and guide JSON from the launching intent, then fetches the
 * questions. Tapping a row opens the answer screen, and its result replaces that row's
 * QuestionData in mQuestionsList, which both the adapter and submitResponse read. Location comes
 * from the shared MyLocationListener singleton, which is started here once permission and settings
 * allow it and stopped in onDestroy.
 */
package com.privevex.total.safetychecklist.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privevex.total.safetychecklist.constant.DataConstant;
import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.location.MyLocationListener;
import com.privevex.total.safetychecklist.network.RequestHelper;
import com.privevex.total.safetychecklist.ui.adapter.QuestionListAdapter;
import com.privevex.total.safetychecklist.util.DialogUtil;
import com.privevex.total.safetychecklist.util.FileUtil;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.NetworkUtil;
import com.privevex.total.safetychecklist.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.privevex.safetychecklist.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListActivity extends AppCompatActivity {

    private static final String TAG = "QuestionListActivity";

    // overall information
    private UserData mUserData;
    /**
     * Checklist id from the intent extra AuditItemId, 0 when absent; sent as idChecklist both when
     * loading and when submitting.
     */
    private int mAuditId;
    private String mAuditLabel;
    /**
     * Passed through unchanged as the guide_entite parameter of the submit request; the empty
     * string when the extra is missing.
     */
    private String mGuideEntiteJson;

    // view
    private View mProgressView;
    private ListView mQuestionsListView;
    private Button mQuestionSubmitBtn;
    private RelativeLayout mQuestionsContainer;


    /**
     * Filled once by the list request and then updated in place by onActivityResult; the adapter
     * wraps this same list, so notifyDataSetChanged shows the edits.
     */
    private List<QuestionData> mQuestionsList;
    private QuestionListAdapter mQuestionsListAdapter;
    // ids of answered questions
    private Set<Integer> mAnsweredQuestionIds = new HashSet<>();

    /**
     * ACTIVITY LIFECYCLE
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);

        // initView must run first: initData ends in loadListQuestion, whose showProgress uses the
        // views found there, and initEvent attaches listeners to those same views.
        initView();
        initData();
        initEvent();
    }

    /**
     * INIT ACTIVITY DATA
     */

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.questions_progress);
        mQuestionsListView = findViewById(R.id.questions_list_view);
        mQuestionSubmitBtn = findViewById(R.id.questions_submit_btn);
        mQuestionsContainer = findViewById(R.id.questions_container);

    }


    private void initData() {
        // Without location permission, either explain it with a dialog or ask for fine and coarse
        // location under request code 142, which onRequestPermissionsResult handles. With
        // permission, start listening only if the device location setting is on; otherwise offer
        // the settings screen.
        if (!MyLocationListener.getInstance(this).isLocationPermissionsGranted()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {

                DialogUtil.showSimpleDialog(this, R.string.app_name, R.string.location_permission, null, null, R.string.global_positive, 0, true);
            } else {
                // No rationale to show: request the location permissions directly
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        IntentUtil.REQUEST_CODE_PERMISSIONS_LOCATION);
            }
        } else {
            if (!MyLocationListener.getInstance(this).isLocationSettingsEnabled()) {
                redirectToSystemLocationServiceDialog();
            } else {
                MyLocationListener.getInstance(this).startLocationListener();
            }
        }

        mUserData = new UserData(this);
        // Extras are read with defaults: id 0, an empty label and an empty guide JSON when a key
        // is missing.
        mAuditId = getIntent().getExtras().getInt("AuditItemId", 0);
        mAuditLabel = getIntent().getExtras().getString("AuditItemLabel", "");
        setTitle(mAuditLabel);
        mGuideEntiteJson = getIntent().getExtras().getString("GuideEntiteJson", "");

        // The question list is requested whichever location branch ran above; the position is only
        // read later, at submit time.
        loadListQuestion();
    }

    private void loadListQuestion() {
        // Hides the list and shows the spinner until one of the two callbacks calls
        // showProgress(false).
        showProgress(true);

        RequestParams params = new RequestParams();
        params.put("idChecklist", mAuditId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://service.example/api/listeQuestion", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // If decoding fails, response stays empty, new JSONObject("") throws
                // JSONException, and the catch below treats it like a network failure.
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Hide Progress
                showProgress(false);

                JSONObject json;
                try {
                    json = new JSONObject(response);
                    // The adapter is built only for a successful result whose data array is
                    // non-null and parses to a non-null list. A refused request offers quit or
                    // retry, as a failure does.
                    if (RequestHelper.isResultRequestSuccess(json)) {

                        JSONArray dataArray = RequestHelper.getResultDataArrayRequest(json);
                        if (dataArray != null) {
                            mQuestionsList = QuestionData.parseListQuestion(dataArray);
                            if (mQuestionsList != null) {
                                initQuestionListView();
                            }
                        }

                    } else {
                        RequestHelper.getResultDataRequest(json);
                        checkDataConnectivityOnHttpFailure();
                    }
                } catch (JSONException e) {
                    // Malformed JSON gets the same quit-or-retry handling as an HTTP failure.
                    checkDataConnectivityOnHttpFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "ListQuestionsRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());
                showProgress(false);
                checkDataConnectivityOnHttpFailure();
            }
        });
    }

    /**
     * Hands two listeners to NetworkUtil. The first sets result 132 and closes this screen; the
     * second repeats loadListQuestion, which shows the spinner again.
     */
    private void checkDataConnectivityOnHttpFailure() {
        NetworkUtil.checkDataConnectivityOnHttpFailure(QuestionListActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Exit Current Activity
                        setResult(IntentUtil.RESULT_CODE_FORMULAIRE_QUESTION);
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Retry loading questions
                        loadListQuestion();
                    }
                }
        );
    }

    private void initQuestionListView() {
        // The adapter holds mQuestionsList itself, so later set calls on that list appear after
        // notifyDataSetChanged.
        mQuestionsListAdapter = new QuestionListAdapter(this, mQuestionsList);
        mQuestionsListView.setAdapter(mQuestionsListAdapter);
    }

    private void initEvent() {
        // Opens the answer screen for the tapped row. onActivityResult later writes the returned
        // question back at the index in ResponseQuestionPosition, so that value must match this
        // row's list position.
        mQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // goto Response Choice Screen
                IntentUtil.goToResponseChoiceActivity(QuestionListActivity.this, position, mQuestionsList.get(position), mAuditLabel);
            }
        });

        mQuestionSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResponse();
            }
        });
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
        // The up arrow finishes without setting a result, unlike the quit buttons elsewhere, which
        // set 132.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * SUBMIT RESPONSES
     */

    private void submitResponse() {
        // Stops before building any request when there is no data connection, showing a dialog
        // with only a positive button.
        if (!NetworkUtil.isDataConnectionAvailable(this)) {
            DialogUtil.showSimpleDialog(QuestionListActivity.this, R.string.app_name, R.string.no_network_connection, null, null, R.string.global_positive, 0, true);
            return;
        }

        // Show Progress
        showProgress(true);

        RequestParams params = new RequestParams();
        params.put("user_id", mUserData.getUserId());
        params.put("guide_entite", mGuideEntiteJson);

        // Without a known position, latitude and longitude are both sent as 0. The key is spelled
        // lattitude in both branches.
        Location location = MyLocationListener.getInstance(QuestionListActivity.this).getCurrentBestLocation();
        if (location != null) {
            params.put("lattitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
        } else {
            params.put("lattitude", 0);
            params.put("longitude", 0);
        }
        params.put("idChecklist", mAuditId);

        List<String> listQuestionId = new ArrayList<>();
        List<String> listQuestionResponse = new ArrayList<>();
        JSONObject listQuestionNote = new JSONObject();
        List<File> listQuestionPhotos = new ArrayList<>();
        // Builds two index-aligned lists, adding an id only together with its answer. For example,
        // question 7 with choice 2, question 9 of type 5 with text "ok" and question 12 with
        // choice -1 give ids [7, 9] and responses ["2", "ok"]; question 12 is left out.
        for (QuestionData question : mQuestionsList) {

            // type 5: free text response
            if (question.getQuestionType() == DataConstant.QUESTION_REPONSE_LIBRE) {
                if (!StringUtil.isEmpty(question.getResponseValueLibre())) {
                    listQuestionId.add(String.valueOf(question.getQuestionId()));
                    listQuestionResponse.add(question.getResponseValueLibre());
                }
            } else {
                // -1 means no choice was made; onActivityResult uses the same test.
                if (question.getResponseValue() != -1) {
                    listQuestionId.add(String.valueOf(question.getQuestionId()));
                    listQuestionResponse.add(String.valueOf(question.getResponseValue()));
                }
            }

            // Notes go into one JSON object keyed by the question id as a string, e.g.
            // {"7":"leak"}, whether or not the question was answered.
            if (!StringUtil.isEmpty(question.getResponseNote())) {
                try {
                    listQuestionNote.put(String.valueOf(question.getQuestionId()), question.getResponseNote());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The stored photo path only decides whether to look for a photo. The file actually
            // sent is the one FileUtil.getCameraFile returns for the question id, and a missing
            // file is only logged.
            if (!StringUtil.isEmpty(question.getResponsePhotoPath())) {
                File photo = FileUtil.getCameraFile(question.getQuestionId());
                if (photo != null) {
                    listQuestionPhotos.add(photo);
                } else {
                    Log.d(TAG, "--- Photo File NOT exist for question id = " + question.getQuestionId());
                }
            }
        }

        // Both lists become single strings through StringUtil.arrayToCommaString, so an id and its
        // response share the same position.
        params.put("question", StringUtil.arrayToCommaString(listQuestionId));
        params.put("reponse", StringUtil.arrayToCommaString(listQuestionResponse));
        params.put("note", listQuestionNote.toString());

        try {
            // The array is sized to the list, so toArray fills it directly, and an empty list
            // gives an empty photos[] array. If a file cannot be found, the exception is printed
            // and the request is still sent.
            File[] photos = new File[listQuestionPhotos.size()];
            params.put("photos[]",
                    listQuestionPhotos.toArray(photos));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service.example/api/submitReponse", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Hide Progress
                showProgress(false);

                JSONObject json;
                try {
                    json = new JSONObject(response);
                    // When the server reports a non-success result, the spinner is already hidden
                    // and nothing else happens.
                    if (RequestHelper.isResultRequestSuccess(json)) {
                        // Each value falls back to the one already stored, so a missing key keeps
                        // it. With 40 points stored and no point key, 40 is written back.
                        int userPoint = json.optInt("point", mUserData.getUserPoint());
                        boolean canSeeGift = json.optBoolean("can_see_gift", mUserData.isUserCanSeeGift());
                        String nextGiftName = json.optString("next_gift_name", mUserData.getUserNextGiftName());
                        int nextGiftPoint = json.optInt("next_gift_point", mUserData.getUserNextGiftPoint());

                        // These values are saved through UserData before the success dialog
                        // appears.
                        mUserData.setUserPoint(userPoint, QuestionListActivity.this);
                        mUserData.setUserCanSeeGift(canSeeGift, QuestionListActivity.this);
                        mUserData.setUserNextGiftName(nextGiftName, QuestionListActivity.this);
                        mUserData.setUserNextGiftPoint(nextGiftPoint, QuestionListActivity.this);

                        // finish with success result
                        try {
                            // Only the dialog's button ends the screen, with result 132, so the
                            // user sees the confirmation first.
                            DialogUtil.showSimpleDialog(QuestionListActivity.this, R.string.app_name,
                                    R.string.submit_questions_success, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(IntentUtil.RESULT_CODE_FORMULAIRE_QUESTION);
                                            finish();
                                        }
                                    }, null, R.string.global_positive, 0, false);
                        } catch (Exception ce) {
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply offers quit (result 132) or retry. Retry rebuilds every
                    // parameter from the current question list and position.
                    DialogUtil.showSimpleDialog(QuestionListActivity.this, R.string.app_name,
                            R.string.http_failure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(IntentUtil.RESULT_CODE_FORMULAIRE_QUESTION);
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Retry submitting questions
                                    submitResponse();
                                }
                            }, R.string.btn_quitter, R.string.btn_reessayer, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "SubmitResponseRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());
                showProgress(false);
                // Offers the same quit-or-retry pair as the list request, except that retry
                // resubmits instead of reloading.
                NetworkUtil.checkDataConnectivityOnHttpFailure(QuestionListActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(IntentUtil.RESULT_CODE_FORMULAIRE_QUESTION);
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Retry submitting questions
                                submitResponse();
                            }
                        }
                );
            }
        });
    }

    /**
     * On API 13 and later, fades the list container and the spinner in opposite directions over
     * the system's short animation time. Older versions just swap visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again in onAnimationEnd, so each view ends in the
            // state that show asks for once the fade is over.
            mQuestionsContainer.setVisibility(show ? View.GONE : View.VISIBLE);
            mQuestionsContainer.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mQuestionsContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mQuestionsContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * ACTIVITY RESULTS
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentUtil.REQUEST_CODE_RESPONSE_QUESTION:
                // Request code 111 with result 112 carries the edited question: its list position
                // plus a bundle holding the parcelable. A screen recreated meanwhile has no list
                // yet, and reloads it unanswered.
                if (resultCode == IntentUtil.RESULT_CODE_RESPONSE_QUESTION && data != null && mQuestionsList != null) {
                    int questionPosition = data.getIntExtra("ResponseQuestionPosition", 0);
                    Bundle extras = data.getBundleExtra("BundleResponseQuestion");
                    QuestionData questionData = extras.getParcelable("ResponseQuestion");
                    // Replaces the row instead of changing it, since the returned QuestionData is
                    // a separate object read from the parcel.
                    mQuestionsList.set(questionPosition, questionData);
                    mQuestionsListAdapter.notifyDataSetChanged();

                    // A question counts as answered with a choice other than -1 or with non-empty
                    // free text. The set never shrinks, so this code only ever makes the submit
                    // button visible, never hides it again.
                    if (questionData.getResponseValue() != -1 || !StringUtil.isEmpty(questionData.getResponseValueLibre()) ) {
                        mAnsweredQuestionIds.add(questionData.getQuestionId());
                    }

                    if (mAnsweredQuestionIds.size() > 0) {
                        mQuestionSubmitBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Handles the return from the system location settings opened by
            // redirectToSystemLocationServiceDialog. If the user left location off, nothing
            // further is asked.
            case IntentUtil.REQUEST_CODE_SETTINGS_LOCATION:

                /**
                 * start the location listener only when
                 * location permissions and services are enabled
                 */

                if (MyLocationListener.getInstance(QuestionListActivity.this).isLocationSettingsAndPermissionEnabled()) {
                    MyLocationListener.getInstance(QuestionListActivity.this).startLocationListener();
                }
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes everything in the attachments folder and stops the shared location listener when
        // the screen is destroyed, whether or not answers were submitted.
        FileUtil.deleteAllFile(new File(FileUtil.getAttachmentsHideFolderPath()));
        MyLocationListener.getInstance(this).stopLocationListener();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case IntentUtil.REQUEST_CODE_PERMISSIONS_LOCATION:
                // Only the first result is checked, which is fine location because it comes first
                // in the requested array. On denial, nothing more is requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!MyLocationListener.getInstance(QuestionListActivity.this).isLocationSettingsEnabled()) {

                        redirectToSystemLocationServiceDialog();
                    } else {
                        // Request location updates:

                        MyLocationListener.getInstance(QuestionListActivity.this).startLocationListener();
                    }
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * The positive button opens the system location settings with request code 143, which
     * onActivityResult handles; the negative button only logs.
     */
    public void redirectToSystemLocationServiceDialog() {
        String title = getResources().getString(R.string.location_settings_disabled_title);
        String message = getResources().getString(R.string.location_settings_disabled_message);
        try {
            DialogUtil.showSimpleDialog(QuestionListActivity.this, title, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, " System Location Service Dialog : Ok button is pressed ");
                            // Redirect to System Location Service
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, IntentUtil.REQUEST_CODE_SETTINGS_LOCATION);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, " System Location Service Dialog : Cancel button is pressed ");
                        }
                    },
                    R.string.location_settings_btn_label, R.string.global_negative, true);
        } catch (Exception e) {
        }

    }

}
