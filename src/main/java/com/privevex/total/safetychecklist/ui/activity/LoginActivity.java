package com.privevex.total.safetychecklist.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privevex.total.safetychecklist.data.UserData;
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

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    // view
    private View mProgressView;
    private View mLoginFormView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private Button mLoginBtn;
    private TextView mForgotPasswordTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        setContentView(R.layout.activity_login);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);
        mEmailView = findViewById(R.id.login_email);
        mPasswordView = findViewById(R.id.login_password);
        mLoginBtn = findViewById(R.id.login_btn);
        mForgotPasswordTxt = findViewById(R.id.login_forgot_password_txt);
    }

    private void initData() {

    }

    private void initEvent() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        mForgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goToForgotPasswordActivity(LoginActivity.this);
            }
        });
    }

    /**
     * Checks the fields, then the data connection, before sending the login request.
     */
    private void attemptLogin() {
        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        if (!StringUtil.isEmailAddress(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            mEmailView.requestFocus();
            return;
        }
        if (!StringUtil.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            mPasswordView.requestFocus();
            return;
        }

        if (!NetworkUtil.isDataConnectionAvailable(this)) {
            DialogUtil.showSimpleDialog(this, R.string.app_name, R.string.no_network_connection, null, null, R.string.global_positive, 0, true);
            return;
        }

        sendLoginRequest(email, password);
    }

    private void sendLoginRequest(final String email, final String password) {
        // Show Progress
        showProgress(true);

        RequestParams params = new RequestParams();
        params.put("username", email);
        params.put("password", password);

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i(TAG, "send LoginRequest : LOGIN_REQUEST_URL = https://audit-server.example/api/login");
        client.post("https://audit-server.example/api/login", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "LoginRequest => onSuccess : statusCode = " + statusCode);

                // Hide Progress
                showProgress(false);

                try {
                    JSONObject objResult = new JSONObject(response);
                    if (RequestHelper.isResultRequestSuccess(objResult)) {
                        JSONObject dataRequest = RequestHelper.getResultDataRequest(objResult);
                        if (dataRequest != null) {
                            Log.i(TAG, "user logged");
                            new UserData(LoginActivity.this, email, password, dataRequest);
                            IntentUtil.goToMainActivity(LoginActivity.this);
                            LoginActivity.this.finish();
                            return;
                        }
                    }
                    // Refused login (or success without data): show the server's message
                    DialogUtil.showSimpleDialog(LoginActivity.this, getString(R.string.app_name),
                            RequestHelper.getResultDataMessageRequest(objResult), null, null, R.string.global_positive, 0, true);
                } catch (JSONException e) {
                    Log.e(TAG, "LoginRequest => JSONException : " + e.getMessage());
                    checkDataConnectivityOnHttpFailure(email, password);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "LoginRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());
                showProgress(false);
                checkDataConnectivityOnHttpFailure(email, password);
            }
        });
    }

    /**
     * The first listener (cancel) does nothing; the second one sends the login again.
     */
    private void checkDataConnectivityOnHttpFailure(final String email, final String password) {
        NetworkUtil.checkDataConnectivityOnHttpFailure(LoginActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Retry login
                        sendLoginRequest(email, password);
                    }
                }
        );
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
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
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * ACTIVITY RESULTS
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forgot password screen sends back the e-mail it was used with
        if (requestCode == IntentUtil.REQUEST_CODE_FORGOT_PASSWORD
                && resultCode == IntentUtil.RESULT_CODE_FORGOT_PASSWORD && data != null) {
            mEmailView.setText(data.getStringExtra(IntentUtil.EXTRA_KEY_FORGOT_PASSWORD_EMAIL));
        }
    }
}
