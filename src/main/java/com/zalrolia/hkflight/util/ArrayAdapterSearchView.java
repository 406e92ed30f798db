package com.zalrolia.hkflight.util;

import android.content.Context;
import android.support.v7.widget.SearchView;

/** A search view that hands out its text field, so that it can be given an adapter. */
public class ArrayAdapterSearchView extends SearchView {

    public ArrayAdapterSearchView(Context context) {
        super(context);
    }

    public SearchAutoComplete getSearchAutoComplete() {
        return findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }
}
