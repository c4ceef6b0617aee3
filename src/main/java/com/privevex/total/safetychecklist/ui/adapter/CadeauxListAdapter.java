/*
 * Lists CadeauData gifts through ItemCadeauList rows, handing each row its item, the user's
 * current points and one order-button listener shared by all rows. updateUserPoint stores a new
 * points value and triggers a redraw, so visible rows are bound again with the new balance.
 */
package com.privevex.total.safetychecklist.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privevex.total.safetychecklist.data.CadeauData;
import com.privevex.total.safetychecklist.ui.view.ItemCadeauList;

import java.util.List;

public class CadeauxListAdapter extends BaseAdapter {
    private final String TAG = "CadeauxListAdapter";

    /**
     * One listener instance, supplied by the owner of the list, is passed to every row.
     */
    private ItemCadeauList.IOnClickOrderGiftListener mOnClickOrderGiftBtnListener;


    private List<CadeauData> mCadeauxListItems;
    private Context mContext;
    private int mUserPoints;

    public CadeauxListAdapter(Context context, List<CadeauData> cadeauxListItems, int userPoints, ItemCadeauList.IOnClickOrderGiftListener onClickOrderGiftBtnListener){
        this.mContext = context;
        this.mCadeauxListItems = cadeauxListItems;
        this.mUserPoints = userPoints;
        this.mOnClickOrderGiftBtnListener = onClickOrderGiftBtnListener;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for visible rows, and that call is
     * where the new points reach each row.
     */
    public void updateUserPoint(int userPoint){
        this.mUserPoints = userPoint;
        this.notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if(mCadeauxListItems != null){
            return mCadeauxListItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(mCadeauxListItems != null){
            return mCadeauxListItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCadeauList ret;
        if (convertView != null) {
            // The cast holds because this adapter only creates ItemCadeauList rows.
            ret = (ItemCadeauList) convertView;
        }
        else{
            ret = new ItemCadeauList(mContext);
        }
        // Points and listener are passed on every bind, since a recycled row may have been bound
        // with an older points value.
        ret.setCadeauListItem(mCadeauxListItems.get(position), mUserPoints, mOnClickOrderGiftBtnListener);

        return ret;
    }
}
