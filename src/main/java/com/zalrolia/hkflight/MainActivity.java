/*
 * Builds the main screen as a ViewPager of sixteen fragments, each paired by position with a
 * string id in TITLES, and opens it on the page saved in the prefs file. During creation it also
 * restarts FlightMonitoringService when the prefs say it was on and it is not running. The options
 * menu adds a settings entry that opens SettingActivity.
 */
package com.zalrolia.hkflight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrolia.hkflight.adapter.PageAdapter;
import com.zalrolia.hkflight.fragment.ArrivalFragment;
import com.zalrolia.hkflight.fragment.BusFragment;
import com.zalrolia.hkflight.fragment.CarParkFragment;
import com.zalrolia.hkflight.fragment.CargoArrivalFragment;
import com.zalrolia.hkflight.fragment.CargoDepartureFragment;
import com.zalrolia.hkflight.fragment.DepartureFragment;
import com.zalrolia.hkflight.fragment.FloorMapFragment;
import com.zalrolia.hkflight.fragment.IndoorMapFragment;
import com.zalrolia.hkflight.fragment.MTRFragment;
import com.zalrolia.hkflight.fragment.TraditionalWatchFragment;
import com.zalrolia.hkflight.fragment.TrafficCamFragment;
import com.zalrolia.hkflight.fragment.WatchFragment;
import com.zalrolia.hkflight.fragment.WeatherFragment;
import com.zalrolia.hkflight.service.FlightMonitoringService;
import com.zalrolia.hkflight.util.FlightUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * The order must match the fragments passed to PageAdapter in onCreate, because PageAdapter
     * reads titles[position] for each page: index 0 is arrivals and index 15 is the indoor map.
     */
    private static final int[] TITLES = {R.string.arrival, R.string.departure, R.string.cargo_arrival,
            R.string.cargo_departure, R.string.watch_list, R.string.bus_from, R.string.bus_to, R.string.car_park,
            R.string.mtr, R.string.traffic_cam, R.string.metar, R.string.atis, R.string.taf, R.string.forecast,
            R.string.floor_map, R.string.indoor_map};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is the same prefs file that WebActivity and FlightAdapter read; here it supplies
        // the watch list style, the default page and the service flag.
        SharedPreferences prefs = getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);

        ViewPager pager = findViewById(R.id.pager);
        // tradWatchList picks the fragment for index 4. Bus and weather pages reuse one class each
        // and differ only by arguments: BusFragment gets the string "from" or "to", and
        // WeatherFragment gets a string resource id as an int.
        pager.setAdapter(new PageAdapter(this, getSupportFragmentManager(), TITLES,
                new ArrivalFragment(), new DepartureFragment(), new CargoArrivalFragment(), new CargoDepartureFragment(),
                prefs.getBoolean("tradWatchList", false) ? new TraditionalWatchFragment() : new WatchFragment(),
                withArgs(new BusFragment(), "type", "from"), withArgs(new BusFragment(), "type", "to"),
                new CarParkFragment(), new MTRFragment(), new TrafficCamFragment(),
                withArgs(new WeatherFragment(), "type", R.string.metar), withArgs(new WeatherFragment(), "type", R.string.atis),
                withArgs(new WeatherFragment(), "type", R.string.taf), withArgs(new WeatherFragment(), "type", R.string.forecast),
                new FloorMapFragment(), new IndoorMapFragment()));
        // default_page is stored as a string, so "3" opens cargo departures. Text that is not a
        // number makes parseInt throw, and ViewPager clamps a number outside 0 to 15 to the
        // nearest page.
        pager.setCurrentItem(Integer.parseInt(prefs.getString("default_page", "0")));

        // The service was left running when the app was last used: start it again.
        if (prefs.getBoolean("service", false) && !FlightUtils.isServiceRunning(this)) {
            Intent serviceIntent = new Intent(this, FlightMonitoringService.class);
            // From API 26 (O) on, a service is started with startForegroundService, because plain
            // background starts are restricted there; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(serviceIntent);
            } else {
                getApplicationContext().startService(serviceIntent);
            }
        }
    }

    /**
     * Integer values go in through putInt and anything else is cast to String, so a value of
     * another type throws ClassCastException. For example, withArgs(f, "type", R.string.taf)
     * stores an int.
     */
    private static Fragment withArgs(Fragment fragment, String key, Object value) {
        Bundle args = new Bundle();
        if (value instanceof Integer) {
            args.putInt(key, (Integer) value);
        } else {
            args.putString(key, (String) value);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings string id doubles as the item id, which is the id onOptionsItemSelected
        // matches; 100 sets the item's order.
        menu.add(Menu.NONE, R.string.settings, 100, R.string.settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the settings click as handled; any other id goes to the superclass.
        if (item.getItemId() == R.string.settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
