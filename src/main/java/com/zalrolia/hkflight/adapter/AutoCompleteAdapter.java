/*
 * Supplies suggestions for the search field from FlightStore's saved queries. The adapter starts
 * with every saved query, and its Filter rebuilds the list on each change to the typed text,
 * keeping the queries that contain that text, ignoring case.
 */
package com.zalrolia.hkflight.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The saved search queries that hold the typed text, as suggestions for the search field. */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null input counts as empty, and every query contains the empty string, so a cleared
            // field lists them all; "CX " is matched as "cx".
            String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);
            List<String> found = new ArrayList<String>();
            // The store is read again on each filter pass, so queries saved after construction
            // appear here too.
            for (String query : FlightStore.getInstance(getContext()).getQueries()) {
                if (query.toLowerCase(Locale.ENGLISH).contains(typed)) {
                    found.add(query);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notification is switched off so that clear and addAll don't each trigger a redraw;
            // notifyDataSetChanged then reports once and turns notify-on-change back on.
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };

    public AutoCompleteAdapter(Context context, int layout) {
        super(context, layout, new ArrayList<String>(FlightStore.getInstance(context).getQueries()));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public String getSuggestion(int position) {
        return getItem(position);
    }
}
