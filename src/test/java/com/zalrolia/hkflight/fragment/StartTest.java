package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void opensArrivalsFilledFromServer() throws Exception {
        MainActivity activity = startMain(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(16, pager.getAdapter().getCount());
        ArrivalFragment page = currentPage(activity);
        waitUntil(() -> page.getListAdapter() != null);
        assertEquals(6, ((ListView) page.getView().findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
