/*
 * A gift list row that shows a remote image, the gift's label and its point cost. It also shows
 * either an enabled or a disabled order button, depending on whether the user's points cover that
 * cost. setCadeauListItem stores the gift, the user's points and an order callback, then redraws.
 * The click handler reads the stored gift and callback when the click happens, so the row reports
 * whichever gift was bound last.
 */
package com.privevex.total.safetychecklist.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevex.total.safetychecklist.data.CadeauData;
import com.squareup.picasso.Picasso;

import mobi.privevex.safetychecklist.R;

/**
 * 礼物的列表单独条目
 *
 */
public class ItemCadeauList extends LinearLayout {

    private final String TAG = "ItemCadeauxList";


    private CadeauData mCadeauData;
    /**
     * The user's point balance, compared against the gift's required points in initData.
     */
    private int mUserPoints;


    private ImageView mCadeauImage;
    private TextView mCadeauLabel;
    private TextView mCadeauPoints;
    private ImageView mCadeauCheck;
    private Button mCadeauCommanderEnabled;
    private Button mCadeauCommanderDisabled;

    private IOnClickOrderGiftListener mOnClickOrderGiftBtnListener;

    public ItemCadeauList(Context context) {
        this(context, null);
    }

    public ItemCadeauList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCadeauList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.cadeau_list_item_view, this);
        mCadeauImage = view.findViewById(R.id.cadeau_list_image);
        mCadeauLabel = view.findViewById(R.id.cadeau_list_label);
        mCadeauPoints = view.findViewById(R.id.cadeau_list_points);
        mCadeauCheck = view.findViewById(R.id.cadeau_list_check);
        mCadeauCommanderEnabled = view.findViewById(R.id.cadeau_list_commander_enabled);
        mCadeauCommanderDisabled = view.findViewById(R.id.cadeau_list_commander_disabled);
    }

    private void initData() {
        if (mCadeauData == null) {
            return;
        }
        // The image path is appended to a fixed base address, and fit() scales the image to the
        // ImageView.
        Picasso.with(getContext()).load("https://checklist.example" + mCadeauData.getGiftImagePath())
                .fit().into(mCadeauImage);

        mCadeauLabel.setText(mCadeauData.getGiftLabel());
        // Equal points count as enough: 80 points for an 80-point gift shows the enabled button,
        // while 50 for 80 shows the disabled one. Both branches show the same points text and hide
        // the check image. Only which of the two buttons is visible differs, so exactly one of
        // them is shown after a bind.
        if (mUserPoints >= mCadeauData.getGiftPoints()) {
            // 用户的积分大于等于礼物所需积分
            mCadeauPoints.setVisibility(VISIBLE);
            // The gift's required points are passed as the format argument of the string resource.
            mCadeauPoints.setText(getResources().getString(R.string.cadeau_point_requis, mCadeauData.getGiftPoints()));
            mCadeauCheck.setVisibility(GONE);
            mCadeauCommanderEnabled.setVisibility(VISIBLE);
            mCadeauCommanderDisabled.setVisibility(GONE);
        } else {
            // 用户的积分小于礼物所需积分
            mCadeauPoints.setVisibility(VISIBLE);
            mCadeauPoints.setText(getResources().getString(R.string.cadeau_point_requis, mCadeauData.getGiftPoints()));
            mCadeauCheck.setVisibility(GONE);
            mCadeauCommanderEnabled.setVisibility(GONE);
            mCadeauCommanderDisabled.setVisibility(VISIBLE);
        }
    }

    private void initEvent() {
        // Only the enabled button gets a listener, so the disabled button never reports an order.
        // The callback stays null until setCadeauListItem runs, so clicks before a bind do
        // nothing.
        mCadeauCommanderEnabled.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickOrderGiftBtnListener != null) {
                    mOnClickOrderGiftBtnListener.onClickOrderGift(mCadeauData.getGiftId());
                }
            }
        });
    }

    /**
     * All three fields are set before initData because it reads both the gift and the points. A
     * null gift leaves the views as the previous bind set them.
     */
    public void setCadeauListItem(CadeauData cadeauData, int userPoints, IOnClickOrderGiftListener listener) {
        mCadeauData = cadeauData;
        mUserPoints = userPoints;
        mOnClickOrderGiftBtnListener = listener;
        initData();
    }

    /**
     * 订单礼物回调
     */
    public interface IOnClickOrderGiftListener {
        /**
         * Receives the id of the gift bound to the row whose enabled order button was pressed.
         */
        void onClickOrderGift(int giftId);
    }
}
