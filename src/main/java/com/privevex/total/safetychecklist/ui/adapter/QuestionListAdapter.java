/*
 * Feeds a list with QuestionData items, each drawn by an ItemQuestionList view that is reused when
 * the list passes one back. The list is kept by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.privevex.total.safetychecklist.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.ui.view.ItemQuestionList;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
    private final String TAG = "QuestionListAdapter";

    private Context mContext;

    private List<QuestionData> mQuestionListItems;

    public QuestionListAdapter(Context context, List<QuestionData> questionListItems){
        this.mContext = context;
        this.mQuestionListItems = questionListItems;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so nothing is drawn instead of failing.
        if(mQuestionListItems != null){
            return mQuestionListItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(mQuestionListItems != null){
            return mQuestionListItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemQuestionList ret;
        if (convertView != null) {
            // The cast holds because this adapter only creates ItemQuestionList views.
            ret = (ItemQuestionList) convertView;
        }
        else{
            ret = new ItemQuestionList(mContext);
        }
        // Every call rebinds the item, since a recycled view still holds the question it showed
        // before.
        ret.setQuestionListItem(mQuestionListItems.get(position));

        return ret;
    }
}
