package com.privevex.total.safetychecklist.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privevex.total.safetychecklist.network.RequestHelper;
import com.privevex.total.safetychecklist.util.DialogUtil;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.NetworkUtil;
import com.privevex.total.safetychecklist.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import mobi.privevex.safetychecklist.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ForgotPasswordActivity";

    // view
    private View mProgressView;
    private View mForgotPasswordFormView;
    private EditText mEmailView;
    private Button mSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.forgot_password_progress);
        mForgotPasswordFormView = findViewById(R.id.forgot_password_form);
        mEmailView = findViewById(R.id.forgot_password_email);
        mSendBtn = findViewById(R.id.forgot_password_send_btn);
    }

    private void initData() {
        setTitle(R.string.forgot_password_title);
    }

    private void initEvent() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptForgotPassword();
            }
        });
    }

    /**
     * ACTIONBAR
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_icon_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without a result
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FORGOT PASSWORD REQUEST
     */

    private void attemptForgotPassword() {
        mEmailView.setError(null);

        String email = mEmailView.getText().toString();

        if (!StringUtil.isEmailAddress(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            mEmailView.requestFocus();
            return;
        }

        if (!NetworkUtil.isDataConnectionAvailable(this)) {
            DialogUtil.showSimpleDialog(this, R.string.app_name, R.string.no_network_connection, null, null, R.string.global_positive, 0, true);
            return;
        }

        sendForgotPasswordRequest(email);
    }

    private void sendForgotPasswordRequest(final String email) {
        // Show Progress
        showProgress(true);

        RequestParams params = new RequestParams();
        params.put("email", email);

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i(TAG, "send ForgotPasswordRequest : URL = https://audit-server.example/api/forgot_password");
        client.post("https://audit-server.example/api/forgot_password", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "ForgotPasswordRequest => onSuccess : statusCode = " + statusCode);

                // Hide Progress
                showProgress(false);

                try {
                    JSONObject objResult = new JSONObject(response);
                    String message = RequestHelper.getResultDataMessageRequest(objResult);
                    if (RequestHelper.isResultRequestSuccess(objResult)) {
                        // Closing the dialog sends the e-mail back to the login screen
                        DialogUtil.showSimpleDialog(ForgotPasswordActivity.this, getString(R.string.app_name), message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.putExtra(IntentUtil.EXTRA_KEY_FORGOT_PASSWORD_EMAIL, email);
                                        setResult(IntentUtil.RESULT_CODE_FORGOT_PASSWORD, intent);
                                        finish();
                                    }
                                }, null, R.string.global_positive, 0, false);
                    } else {
                        DialogUtil.showSimpleDialog(ForgotPasswordActivity.this, getString(R.string.app_name), message,
                                null, null, R.string.global_positive, 0, true);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "ForgotPasswordRequest => JSONException : " + e.getMessage());
                    checkDataConnectivityOnHttpFailure(email);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "ForgotPasswordRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());
                showProgress(false);
                checkDataConnectivityOnHttpFailure(email);
            }
        });
    }

    /**
     * The first listener (cancel) does nothing; the second one sends the request again.
     */
    private void checkDataConnectivityOnHttpFailure(final String email) {
        NetworkUtil.checkDataConnectivityOnHttpFailure(ForgotPasswordActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Retry forgot password request
                        sendForgotPasswordRequest(email);
                    }
                }
        );
    }

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mForgotPasswordFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mForgotPasswordFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mForgotPasswordFormView.setVisibility(show ? View.GONE : View.VISIBLE);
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
            mForgotPasswordFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
