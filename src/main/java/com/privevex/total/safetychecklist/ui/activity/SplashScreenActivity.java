/*
 * Shows a splash screen that fades in four images, then sends the user on according to the
 * credentials saved in preferences. If both the saved email and password are empty, the login
 * screen opens after a 3-second delay. Otherwise it checks connectivity and posts the saved
 * credentials to the login endpoint again. A success response carrying a data object builds
 * UserData and opens the main screen; any other outcome clears the preferences and opens login.
 * Every route except the no-network dialog finishes the activity right after starting the next
 * screen, so Back does not return here.
 */
package com.privevex.total.safetychecklist.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.network.RequestHelper;
import com.privevex.total.safetychecklist.util.DialogUtil;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.NetworkUtil;
import com.privevex.total.safetychecklist.util.PreferencesUtil;
import com.privevex.total.safetychecklist.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import mobi.privevex.safetychecklist.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";
    private AlphaAnimation alphaAnimation;
    private int nb_element;

    ImageView logo_total, logo_stopcard, logo_safety;
    ImageView image_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        setContentView(R.layout.activity_splash_screen);

        logo_total = findViewById(R.id.logo_total);
        logo_stopcard = findViewById(R.id.logo_stopcard);
        logo_safety = findViewById(R.id.logo_safety);
        image_text = findViewById(R.id.image_text);

        // All four images share this one animation, so they fade from fully transparent (0) to
        // opaque (1) together over 2500 ms.
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(2500);

        logo_total.startAnimation(alphaAnimation);
        logo_stopcard.startAnimation(alphaAnimation);
        logo_safety.startAnimation(alphaAnimation);
        image_text.startAnimation(alphaAnimation);

        // The empty-string defaults make a missing key read the same as an empty value for the
        // check below.
        String login = PreferencesUtil.getInstance(this).getString("user_email", "");
        String password = PreferencesUtil.getInstance(this).getString("user_pwd", "");

        // The login route is taken only when both values are empty; if either one is set, for
        // example an email with an empty password, the network refresh path runs instead.
        if(StringUtil.isEmpty(login) && StringUtil.isEmpty(password)){
            // go to LoginActivity delayed after 3 seconds
            Log.i(TAG, "user not logged : goToLoginActivity with delayed");
            // The 3000 ms delay outlasts the 2500 ms fade, so the images are fully shown before
            // the login screen opens.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    IntentUtil.goToLoginActivity(SplashScreenActivity.this);
                    SplashScreenActivity.this.finish();
                }
            }, 3000);
        }
        else{
            Log.i(TAG, "user logged : try to refresh data");
            // Without a connection, a dialog whose positive button finishes the activity is shown,
            // and the return keeps the request from being sent.
            if(!NetworkUtil.isDataConnectionAvailable(this)){
                DialogUtil.showSimpleDialog(this, R.string.app_name, R.string.no_network_connection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashScreenActivity.this.finish();
                    }
                }, null, R.string.global_positive, 0, false);
                return;
            }
            // if user is logged get at Login Request for refresh his userdata
            RequestParams params = new RequestParams();
            params.put("username", login);
            params.put("password", password);

            AsyncHttpClient client = new AsyncHttpClient();
            Log.i(TAG, "send LoginRequest : LOGIN_REQUEST_URL = https://audit-server.example/api/login");
            client.post("https://audit-server.example/api/login", params ,new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // If decoding fails, response stays "", so the JSONObject constructor throws
                    // JSONException and control falls through to the logout code below.
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "refresh LoginRequest => onSuccess : statusCode = " + statusCode);
                    try {
                        JSONObject objResult = new JSONObject(response);
                        // Main screen is opened only when the helper reports success and also
                        // returns a non-null data object.
                        if(RequestHelper.isResultRequestSuccess(objResult)){
                            JSONObject dataRequest = RequestHelper.getResultDataRequest(objResult);
                            if(dataRequest != null){
                                Log.i(TAG, "refreshed user data");
                                // The created UserData instance is not kept here; only the
                                // constructor call matters.
                                new UserData(SplashScreenActivity.this, login, password, dataRequest);
                                IntentUtil.goToMainActivity(SplashScreenActivity.this);
                                SplashScreenActivity.this.finish();
                                // Returning skips the logout code, which is reached on a
                                // non-success result, a null data object or a JSON parse error.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "refresh LoginRequest => JSONException : " + e.getMessage());
                    }
                    Log.i(TAG, "fail to refresh user data => logout");

                    // Same reset-and-login sequence as onFailure, so a bad response and a failed
                    // request end up on the same screen.
                    PreferencesUtil.getInstance(SplashScreenActivity.this).clearAll();
                    IntentUtil.goToLoginActivity(SplashScreenActivity.this);
                    SplashScreenActivity.this.finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Reached on a non-2xx response or a transport error; in both cases the stored
                    // preferences are cleared before returning to login.
                    Log.i(TAG, "refresh LoginRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());
                    PreferencesUtil.getInstance(SplashScreenActivity.this).clearAll();
                    IntentUtil.goToLoginActivity(SplashScreenActivity.this);
                    SplashScreenActivity.this.finish();
                }
            });
        }
    }
}
