/*
 * Feeds a grid with AuditData items, each drawn by an ItemAuditList view that is reused when the
 * grid hands one back. The list is kept by reference, not copied, so edits to it show once
 * notifyDataSetChanged is called.
 */
package com.privevex.total.safetychecklist.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privevex.total.safetychecklist.data.AuditData;
import com.privevex.total.safetychecklist.ui.view.ItemAuditList;

import java.util.List;

public class AuditListGridAdapter extends BaseAdapter {
    private final String TAG = "AuditListGridAdapter";

    private Context mContext;

    private List<AuditData> mAuditListItems;

    public AuditListGridAdapter(Context context, List<AuditData> auditListItems){
        this.mContext = context;
        this.mAuditListItems = auditListItems;
    }


    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid shows nothing instead of failing.
        if(mAuditListItems != null){
            return mAuditListItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(mAuditListItems != null){
            return mAuditListItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemAuditList ret;
        // The cast holds because this adapter only ever creates ItemAuditList views.
        if (convertView != null) {
            ret = (ItemAuditList) convertView;
        }
        else{
            ret = new ItemAuditList(mContext);
        }
        // Rebinding on every call is needed because a recycled view still shows the item it held
        // before.
        ret.setAuditListItem(mAuditListItems.get(position));

        return ret;
    }
}
