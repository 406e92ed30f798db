/*
 * Lists BusStop items in the shared list_row layout, with route, term and fare in col1 to col3.
 * onItemClicked takes a position and shows that stop's detail in a dialog.
 */
package com.zalrolia.hkflight.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.model.BusStop;

import java.util.List;

/** Bus routes in the columns of busheader: route, stop, fare. */
public class BusAdapter extends ArrayAdapter<BusStop> {

    public BusAdapter(Context context, List<BusStop> stops) {
        super(context, R.layout.list_row, stops);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; all three columns are set on every call,
        // so no text is left over from the row's previous stop.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        BusStop stop = getItem(position);
        ((TextView) row.findViewById(R.id.col1)).setText(stop.getRoute());
        ((TextView) row.findViewById(R.id.col2)).setText(stop.getTerm());
        ((TextView) row.findViewById(R.id.col3)).setText(stop.getFare());
        return row;
    }

    public void onItemClicked(int position) {
        BusStop stop = getItem(position);
        // The title joins route and term with a space, and the OK button has no listener, so it
        // only dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(stop.getRoute() + " " + stop.getTerm())
                .setMessage(stop.getDetail())
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
