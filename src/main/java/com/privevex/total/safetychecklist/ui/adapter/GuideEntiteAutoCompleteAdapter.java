/*
 * Backs an autocomplete field with EntiteData entries, matched and shown by their libelle. Three
 * lists are kept: a full copy taken at construction, the list currently shown, and the latest
 * suggestion list built by the filter. performFiltering builds suggestions from the full copy,
 * then publishResults rewrites the shown list and notifies the view. getCount and getItem read the
 * shown list rather than ArrayAdapter's own storage, so only the filter changes what the dropdown
 * sees.
 */
package com.privevex.total.safetychecklist.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.privevex.total.safetychecklist.data.EntiteData;

import java.util.ArrayList;
import java.util.List;

import mobi.privevex.safetychecklist.R;

public class GuideEntiteAutoCompleteAdapter extends ArrayAdapter<EntiteData> {

    private final int mLayoutResourceId;
    private final Context mContext;
    /**
     * Never changed after the constructor; every filter pass searches this copy.
     */
    private final List<EntiteData> mEntiteDatas_All;
    private List<EntiteData> mEntiteDatas_Suggestion;
    /**
     * The reference is final but its contents are replaced by each publishResults call.
     */
    private final List<EntiteData> mEntiteDatas;

    public GuideEntiteAutoCompleteAdapter(Context context, int layoutResourceId, List<EntiteData> entiteDatas) {
        super(context, layoutResourceId, entiteDatas);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        mEntiteDatas = new ArrayList<>(entiteDatas);
        mEntiteDatas_All = new ArrayList<>(entiteDatas);
        mEntiteDatas_Suggestion = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Counts the shown list, so the dropdown size follows the last filter result.
        return mEntiteDatas.size();
    }

    @Override
    public EntiteData getItem(int position) {
        return mEntiteDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mLayoutResourceId, null);
        }
        // The inflated layout must contain this TextView id, or tv is null and setText throws.
        TextView tv = view.findViewById(R.id.guide_entite_autotext);
        tv.setText(getItem(position).getEntiteLibelle());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // When a suggestion is chosen, the field text becomes its libelle.
                return ((EntiteData) resultValue).getEntiteLibelle();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                // A null constraint leaves count 0 and values null, which publishResults treats as
                // a request to show every entry.
                if (constraint != null) {
                    // A new list each pass: the previous one may still be read by publishResults.
                    mEntiteDatas_Suggestion = new ArrayList<>();
                    for (EntiteData entite : mEntiteDatas_All) {
                        // The match is a case-insensitive substring test: typing "gar" matches
                        // "Gare" because both sides are lowered first.
                        if (entite.getEntiteLibelle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            mEntiteDatas_Suggestion.add(entite);
                        }
                    }
                    oReturn.values = mEntiteDatas_Suggestion;
                    oReturn.count = mEntiteDatas_Suggestion.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mEntiteDatas.clear();
                // A non-null constraint with no matches leaves the shown list empty; only a null
                // constraint restores the full list.
                if (results != null && results.count > 0) {
                    List<?> result = (List<?>) results.values;
                    for (Object object : result) {
                        if (object instanceof EntiteData) {
                            mEntiteDatas.add((EntiteData) object);
                        }
                    }
                } else if (constraint == null) {
                    mEntiteDatas.addAll(mEntiteDatas_All);
                }
                notifyDataSetChanged();
            }
        };
    }

}
