package com.zalrolia.hkflight;

import android.content.Intent;

/** The history of a flight, from its extras "flight", "date" and "type". */
public class HistoryActivity extends WebActivity {

    @Override
    protected String getPage() {
        Intent intent = getIntent();
        return "history.php?flight=" + encode(intent.getStringExtra("flight"))
                + "&date=" + encode(intent.getStringExtra("date"))
                + "&type=" + encode(intent.getStringExtra("type"));
    }
}
