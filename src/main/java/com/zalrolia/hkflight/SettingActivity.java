/*
 * Shows the settings as five swipeable pages, reusing the main screen's layout and PageAdapter.
 * Each title id in the array labels the fragment at the same index, so the two lists must stay the
 * same length and order.
 */
package com.zalrolia.hkflight;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zalrolia.hkflight.adapter.PageAdapter;
import com.zalrolia.hkflight.fragment.AdvanceSettingFragment;
import com.zalrolia.hkflight.fragment.CopyOfSettingFragment;
import com.zalrolia.hkflight.fragment.NormalSettingFragment;
import com.zalrolia.hkflight.fragment.RadarSettingFragment;
import com.zalrolia.hkflight.fragment.WatchSettingFragment;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_main is used here only for its R.id.pager ViewPager.
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PageAdapter(this, getSupportFragmentManager(),
                new int[]{R.string.setting_normal, R.string.setting_advance, R.string.setting_watch,
                        R.string.setting_radar, R.string.setting_all},
                new NormalSettingFragment(), new AdvanceSettingFragment(), new WatchSettingFragment(),
                new RadarSettingFragment(), new CopyOfSettingFragment()));
    }
}
