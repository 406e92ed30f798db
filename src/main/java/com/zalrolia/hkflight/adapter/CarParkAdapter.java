/*
 * Lists CarPark items in list_row, with the name in col2, the vacancy in col3, and col1 hidden.
 */
package com.zalrolia.hkflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.model.CarPark;

import java.util.List;

/** Car parks in the columns of carparkheader: name, vacancy. */
public class CarParkAdapter extends ArrayAdapter<CarPark> {

    public CarParkAdapter(Context context, List<CarPark> carParks) {
        super(context, R.layout.list_row, carParks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        CarPark carPark = getItem(position);
        // col1 is hidden on every bind, recycled rows included, because a car park fills only two
        // columns.
        row.findViewById(R.id.col1).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.col2)).setText(carPark.getName());
        ((TextView) row.findViewById(R.id.col3)).setText(carPark.getVacancy());
        return row;
    }
}
