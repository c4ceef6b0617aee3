/*
 * Shows the user's reward points, the points still missing before the next gift and a circular
 * percentage gauge, then loads a horizontal list of gifts from a rewards API and lets the user
 * order one. onCreateView finds the views, then initData reads the user data from the hosting
 * MainActivity, fills the counters and calls loadListGifts, which fetches the list unless one is
 * already held. A tap on a gift row comes back through onClickOrderGift, which asks for
 * confirmation before sendRequestGift sends the order. After a successful order, the returned
 * point totals are stored on the user data and initData runs again, so initView must have run
 * before either.
 */
package com.privevex.total.safetychecklist.ui.fragment;

import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.privevex.total.safetychecklist.data.CadeauData;
import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.network.RequestHelper;
import com.privevex.total.safetychecklist.ui.activity.MainActivity;
import com.privevex.total.safetychecklist.ui.adapter.CadeauxListAdapter;
import com.privevex.total.safetychecklist.ui.view.ItemCadeauList;
import com.privevex.total.safetychecklist.util.DialogUtil;
import com.privevex.total.safetychecklist.util.NetworkUtil;
import com.privevex.total.safetychecklist.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.widget.HListView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import mobi.privevex.safetychecklist.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gift row's order callback: the adapter is given this fragment as its listener, so
 * each row's order tap reaches onClickOrderGift.
 */
public class MyPointsFragment extends Fragment implements ItemCadeauList.IOnClickOrderGiftListener {

    /**
     * Tag for every log line written here.
     */
    private final String TAG = "MyPointsFragment";

    /**
     * Bundle key under which newInstance stores the title and onCreate reads it back.
     */
    private static final String FRAGMENT_TITLE = "fragment_title";

    /**
     * Both endpoints are called with GET, so their parameters travel in the query string.
     */
    private static final String LIST_GIFTS_REQUEST_URL = "https://rewards-api.example/api/gift";
    private static final String SEND_GIFT_REQUEST_URL = "https://rewards-api.example/api/send_request_gift";

    private String mFragmentTitle;

    /***********************************************  variables ***********************************/
    private UserData mUserData;

    private View mProgressView;
    private TextView mNombrePointsTxt;
    private TextView mNombrePointsManquantsTxt;
    private CircleProgressView mPointsCircleProgress;

    private List<CadeauData> mUserCadeauDataList;
    private HListView mCadeauxHListView;

    private CadeauxListAdapter mCadeauxListAdapter;
    /***********************************************  variables ***********************************/

    public MyPointsFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the title in the fragment arguments rather than a field, so onCreate can read it again
     * when the system re-creates the fragment through the empty constructor.
     */
    public static MyPointsFragment newInstance(String fragmentTitle) {
        MyPointsFragment myPointsFragment = new MyPointsFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_TITLE, fragmentTitle);
        myPointsFragment.setArguments(args);

        return myPointsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, as after the bare constructor, the title stays null and the activity
        // title is left unchanged.
        if (getArguments() != null) {
            mFragmentTitle = getArguments().getString(FRAGMENT_TITLE);
            getActivity().setTitle(mFragmentTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_my_points, container, false);

        // Must run first: initData writes into the text views and the gauge that initView looks
        // up.
        initView(rootView);
        initData();
        initEvent();

        return rootView;
    }

    /**
     * Only logs before and after the base call; no state is refreshed on resume.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume 1");
        super.onResume();
        Log.e(TAG, "onResume 2");
    }

    private void initView(View rootView) {
        mProgressView = rootView.findViewById(R.id.gifts_progress);

        mNombrePointsTxt = rootView.findViewById(R.id.nombre_points_txt);
        mNombrePointsManquantsTxt = rootView.findViewById(R.id.nombre_points_manquants_txt);
        mPointsCircleProgress = rootView.findViewById(R.id.circle_progress_points);

        mCadeauxHListView = rootView.findViewById(R.id.cadeaux_list_view);
    }

    private void initData() {
        // Requires the host to be MainActivity; any other host makes this cast throw
        // ClassCastException.
        mUserData = ((MainActivity) getActivity()).getCurrentUserData();

        mNombrePointsTxt.setText(String.valueOf(mUserData.getUserPoint()));

        // Missing points never go below zero: with 30 points and a next gift at 100 the text is
        // 70, but with 120 points against 100 it stays 0.
        int nombrePointsManquantes = 0;
        if(mUserData.getUserNextGiftPoint() > mUserData.getUserPoint()){
            nombrePointsManquantes = mUserData.getUserNextGiftPoint() - mUserData.getUserPoint();
        }
        mNombrePointsManquantsTxt.setText(String.valueOf(nombrePointsManquantes));

        // The division below is on ints and only the result becomes a float, so it truncates: 2
        // points of 3 gives 200 / 3 = 66, shown as 66.0. A next-gift value of zero or less leaves
        // the gauge at 0 and avoids a division by zero.
        float percentPoints = 0.00f;
        if(mUserData.getUserNextGiftPoint() > 0)
            percentPoints = (100 * mUserData.getUserPoint()) / mUserData.getUserNextGiftPoint();
        mPointsCircleProgress.setValue(percentPoints);

        Log.i(TAG, "mUserData.getUserNextGiftPoint = " + mUserData.getUserNextGiftPoint() + " - mUserData.getUserPoint = " + mUserData.getUserPoint()
                + " - missingPoints = " + nombrePointsManquantes + " - percentPoints = " + percentPoints);

        loadListGifts();

    }

    private void loadListGifts() {
        // Once a non-empty gift list has been loaded, later calls only push the new point total
        // into the existing adapter and skip the network call. This path runs when initData is
        // called again after a successful gift order, so an order does not refetch the catalogue.
        // The adapter exists whenever the list is non-empty, because the list is only stored right
        // before initCadeauListView builds it. A list view created again, as when the fragment
        // comes back from the back stack, is given that adapter.
        if((mUserCadeauDataList != null) && (mUserCadeauDataList.size() > 0)){
            if (mCadeauxHListView.getAdapter() != mCadeauxListAdapter)
                mCadeauxHListView.setAdapter(mCadeauxListAdapter);
            mCadeauxListAdapter.updateUserPoint(mUserData.getUserPoint());
            return;
        }

        // Hides the list and shows the spinner; both callbacks below turn it back off.
        showProgress(true);
        // The country id and user id go as query parameters on the GET request.
        RequestParams requestParams = new RequestParams();
        requestParams.put("pays", mUserData.getUserPaysId());
        requestParams.put("user_id", mUserData.getUserId());

        // A fresh client is made for each call; nothing keeps it once the handler has run.
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i(TAG, "send ListGiftsRequest : URL = " + LIST_GIFTS_REQUEST_URL + " - requestParams = " + requestParams.toString());
        client.get(LIST_GIFTS_REQUEST_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
                // A reply that comes once the fragment has been left has no screen to show on.
                if (!isAdded())
                    return;
                // Stays empty if decoding fails, which makes the JSONArray constructor below throw
                // and leads into the connectivity check.
                String responseBody = "";
                try {
                    responseBody = new String(responseByte, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "ListGiftsRequest => onSuccess : statusCode = " + statusCode + " - responseBody " + responseBody);

                // Hidden before parsing, so the spinner stops even when the body turns out not to
                // be valid JSON.
                showProgress(false);

                try {
                    JSONArray resultJSONArray = new JSONArray(responseBody);

                    // The parsed list becomes the cache that the early-return branch of
                    // loadListGifts checks. If the parser returns null, no adapter is built, and
                    // the next call fetches again.
                    mUserCadeauDataList = CadeauData.parseListGifts(resultJSONArray);

                    if(mUserCadeauDataList != null){
                        initCadeauListView();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "ListGiftsRequest => JSONException : " + e.getMessage());
                    // An unreadable reply is treated like a failed request, so the user gets the
                    // same connectivity dialog and retry path.
                    checkDataConnectivityOnHttpFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseByte, Throwable error) {
                // A reply that comes once the fragment has been left has no screen to show on.
                if (!isAdded())
                    return;
                Log.i(TAG, "ListGiftsRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());
                showProgress(false);
                checkDataConnectivityOnHttpFailure();
            }
        });

    }

    private void initCadeauListView() {
        // The adapter gets the list, the current point total and this fragment as its order
        // listener; loadListGifts later only calls updateUserPoint on it rather than building a
        // new one.
        mCadeauxListAdapter = new CadeauxListAdapter(getContext(), mUserCadeauDataList, mUserData.getUserPoint(), this);
        mCadeauxHListView.setAdapter(mCadeauxListAdapter);
    }

    /**
     * The second listener calls loadListGifts again, which shows the spinner and repeats the
     * request. The first listener does nothing.
     */
    private void checkDataConnectivityOnHttpFailure() {
        NetworkUtil.checkDataConnectivityOnHttpFailure(getContext(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadListGifts();
                    }
                });
    }

    /**
     * Shows the progress UI and hides the gifts list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Fade length comes from the platform's short animation time, so both views fade at
            // the same speed.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set both before the fade and in onAnimationEnd. Because setListener
            // replaces any listener from an earlier call, the end callback always applies the most
            // recently requested state, even when one show call interrupts another.
            mCadeauxHListView.setVisibility(show ? View.GONE : View.VISIBLE);
            mCadeauxHListView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    mCadeauxHListView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The spinner mirrors the list: exactly one of the two is visible once the fades
            // finish.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // On older platforms the swap happens at once, without animation.
            mCadeauxHListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void initEvent() {

    }


    /********************************************** interface ************************************/

    @Override
    public void onClickOrderGift(final int giftId) {
        // Only the first button's listener sends the order. The second button has no listener, so
        // declining sends nothing.
        DialogUtil.showSimpleDialog(getContext(),
                R.string.app_name,
                R.string.envoyer_commande_confirmation,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequestGift(giftId);
                    }
                },
                null,
                R.string.btn_oui,
                R.string.btn_non,
                true);
    }
    /********************************************** interface ************************************/

    private void sendRequestGift(final int giftId) {
        // The list is hidden while the order is pending, which keeps a second gift from being
        // tapped during the request.
        showProgress(true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", mUserData.getUserId());
        // Only the user id and the chosen gift id are sent; the point total is not sent and is
        // recalculated from the reply.
        requestParams.put("gift_id", giftId);

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i(TAG, "send SendGiftRequest : SEND_GIFT_REQUEST_URL = " + SEND_GIFT_REQUEST_URL + " - requestParams = " + requestParams.toString());
        client.get(SEND_GIFT_REQUEST_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
                // A reply that comes once the fragment has been left has no screen to show on.
                if (!isAdded())
                    return;
                String responseBody = "";
                try {
                    responseBody = new String(responseByte, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "SendGiftRequest => onSuccess : statusCode = " + statusCode + " - responseBody " + responseBody);

                showProgress(false);

                try {
                    JSONObject resultJSONObject = new JSONObject(responseBody);

                    // A reply counts as a successful order only when the success flag is set and a
                    // data object is present. Both other branches show the server's message in
                    // upper case, or nothing if that message is empty.
                    if (RequestHelper.isResultRequestSuccess(resultJSONObject)) {
                        JSONObject requestContentJSONObject = RequestHelper.getResultDataRequest(resultJSONObject);
                        if (requestContentJSONObject != null) {
                            DialogUtil.showSimpleDialog(getContext(),
                                    R.string.app_name,
                                    R.string.envoyer_commande_success,
                                    null,
                                    null,
                                    R.string.global_positive,
                                    0,
                                    true);

                            // Each opt call falls back to the current value, so a reply without
                            // next_gift_point, for example, keeps the old target while the other
                            // two fields still update.
                            int userPoint = requestContentJSONObject.optInt("point", mUserData.getUserPoint());
                            String userNextGiftName = requestContentJSONObject.optString("next_gift_name", mUserData.getUserNextGiftName());
                            int userNextGiftPoint = requestContentJSONObject.optInt("next_gift_point", mUserData.getUserNextGiftPoint());

                            // Each setter is handed the activity along with the new value.
                            mUserData.setUserPoint(userPoint, getActivity());
                            mUserData.setUserNextGiftName(userNextGiftName, getActivity());
                            mUserData.setUserNextGiftPoint(userNextGiftPoint, getActivity());

                            ((MainActivity)getActivity()).refreshUserData();

                            // Recomputes the counters and gauge from the updated data. The gift
                            // list is already loaded, so loadListGifts only passes the new point
                            // total to the adapter and does not fetch the list again.
                            initData();

                        } else {

                            // Reached when the success flag is set but no data object was
                            // returned.
                            String responseErrorMessage = RequestHelper.getResultDataMessageRequest(resultJSONObject);
                            if (!StringUtil.isEmpty(responseErrorMessage)) {
                                DialogUtil.showSimpleDialog(getContext(),
                                        getString(R.string.app_name),
                                        responseErrorMessage.toUpperCase(),
                                        null,
                                        null,
                                        R.string.global_positive,
                                        0,
                                        true);
                            }
                        }
                    }
                    else {

                        String responseErrorMessage = RequestHelper.getResultDataMessageRequest(resultJSONObject);
                        if (!StringUtil.isEmpty(responseErrorMessage)) {
                            DialogUtil.showSimpleDialog(getContext(),
                                    getString(R.string.app_name),
                                    responseErrorMessage.toUpperCase(),
                                    null,
                                    null,
                                    R.string.global_positive,
                                    0,
                                    true);
                        }
                    }
                } catch (JSONException e) {
                    // Unlike the gift list request, a bad order reply is only logged: no dialog
                    // and no retry are offered.
                    Log.e(TAG, "SendGiftRequest => JSONException : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseByte, Throwable error) {
                // A reply that comes once the fragment has been left has no screen to show on.
                if (!isAdded())
                    return;
                Log.i(TAG, "SendGiftRequest => onFailure : statusCode = " + statusCode + " - error = " + error.getMessage());

                showProgress(false);

                // The retry listener resends the same gift id directly, without asking for
                // confirmation again.
                NetworkUtil.checkDataConnectivityOnHttpFailure(getContext(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendRequestGift(giftId);
                            }
                        });

            }
        });

    }

}
