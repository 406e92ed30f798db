/*
 * Base for flight list screens: it keeps the selected day and the search state, and reloads loader
 * 0 with a Bundle holding "date" and, while a search is active, "query". The date reaches the
 * loader through changeDate, from the picker. The query reaches it through searchFlights, from the
 * search action view. The search text and the searching flag are mirrored in the HKFlightApp
 * application object, so a rebuilt options menu can restore the search view. beginLoading and
 * onFlightsLoaded switch between the progress view and one of the two empty-state views.
 */
package com.zalrolia.hkflight.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrolia.hkflight.HKFlightApp;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.AutoCompleteAdapter;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.ArrayAdapterSearchView;
import com.zalrolia.util.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class FlightBaseFragment extends BaseFragment implements
		DatePickerDialog.OnDateSetListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		MenuItem.OnActionExpandListener {

	/**
	 * Day being shown, in dateFormat form. It starts as today in UTC+8 and is the value sent as
	 * "date" in every loader Bundle.
	 */
	protected String selectedDate;

	protected SimpleDateFormat dateFormat;

	protected SimpleDateFormat weekdayDateFormat;

	protected SimpleDateFormat lastUpdateFormat;

	protected Bundle savedArgs;
	
	/**
	 * Set true when a user refresh or search starts a load, and cleared again in onFlightsLoaded.
	 */
	protected boolean refreshing = false;
	
	/**
	 * Read only by showLastUpdate, which shows nothing while this is null.
	 */
	protected Date lastUpdated;
	
	private View progressHolder;
	private View noResultHolder;
	private View noDataHolder;

	private ArrayAdapterSearchView searchView;
	
	private AutoCompleteAdapter suggestionAdapter;
	
	protected String searchQuery;

	/**
	 * True from searchFlights until onClose, or until a menu rebuild finds the application no
	 * longer searching. It decides whether reloads carry the query and which empty view shows.
	 */
	protected boolean searchActive = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Month and day have no leading zeros, so this form matches the string onDateSet builds by
		// hand and the keys offered in showDatePicker.
		dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		weekdayDateFormat = new SimpleDateFormat("yyyy-M-d (EEEE)",
				getResources().getConfiguration().locale);
		weekdayDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		lastUpdateFormat = new SimpleDateFormat("d/M HH:mm", Locale.ENGLISH);
		lastUpdateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		Date now = new Date();
		selectedDate = dateFormat.format(now);
		
		suggestionAdapter = new AutoCompleteAdapter(getActivity(), R.layout.autocomplete_list_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flight, container, false);

		TextView dateText = view.findViewById(R.id.date);
		dateText.setText(selectedDate);

		progressHolder = view.findViewById(R.id.progressBarHolder);
		noResultHolder = view.findViewById(R.id.noResultHolder);
		noDataHolder = view.findViewById(R.id.noDataHolder);

		view.findViewById(R.id.date_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showDatePicker();
					}

				});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = new Bundle();
		args.putString("date", selectedDate);
		// initLoader reattaches to loader 0 if it already exists, so a recreated view does not
		// force a fresh load.
		getLoaderManager().initLoader(0, args, this);
		
		showLastUpdate();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    addMenuItems(menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Builds the search and refresh items. It runs on every menu creation, so it also brings this
	 * fragment's search state in line with the application's.
	 */
	protected void addMenuItems(Menu menu) {
	    MenuItem searchItem = menu.add(0, 1001, 0, R.string.tab_search).setIcon(R.drawable.ic_menu_search);
	    searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    searchItem.setActionView(new ArrayAdapterSearchView(getActivity()));
        searchItem.setOnActionExpandListener(this);
	    searchView = (ArrayAdapterSearchView) searchItem.getActionView();
	    searchView.setQueryHint(getString(R.string.search_hint));
	    searchView.setOnQueryTextListener(this);
	    searchView.setOnCloseListener(this);
	    searchView.setSubmitButtonEnabled(true);
	    
	    searchView.getSearchAutoComplete().setAdapter(suggestionAdapter);
	    searchView.getSearchAutoComplete().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.mid_font_size));
	    
	    // Tapping the text field reopens the suggestion list even when the text has not changed.
	    searchView.getSearchAutoComplete().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.getSearchAutoComplete().showDropDown();
			}
	    });
	    
	    searchView.getSearchAutoComplete().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Picking a suggestion submits it at once, which leads through onQueryTextSubmit
				// to searchFlights.
				searchView.setQuery(suggestionAdapter.getSuggestion(position).toString(), true);
			}
	    });
	    
	    // A search that ended while the menu was gone leaves searchActive set here, so the list is
	    // reloaded without a query and stops showing filtered results.
	    if (searchActive && !((HKFlightApp) getActivity().getApplication()).isSearching()) {
	    	Bundle args = new Bundle();
	    	args.putString("date", selectedDate);
           	getLoaderManager().restartLoader(0, args, this);
           	searchActive = false;
	    }
	    
	    // A query kept in the application reopens the search view with that text. The search
	    // reruns only when the application still counts as searching and the text differs from
	    // this fragment's last query, so a rebuilt menu does not start a duplicate load.
	    String queryInApp = ((HKFlightApp) getActivity().getApplication()).getSearchQuery();
	    if (queryInApp != null) {
	    	searchItem.expandActionView();
			searchView.setIconified(false);
			searchView.setQuery(queryInApp, false);
			if (((HKFlightApp) getActivity().getApplication()).isSearching() && !queryInApp.equals(searchQuery)) {
				searchFlights(queryInApp);
			}
			searchView.clearFocus();
	    }
	    
	    MenuItem menuItem = menu.add(0, 1002, 1, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case 1002: {
	        	refreshing = true;
	        	Bundle args = new Bundle();
	    		args.putString("date", selectedDate);
	    		
	    		// The query is added only when it is not blank, so a blank search refreshes the
	    		// plain date list.
	    		if (searchActive && !searchQuery.trim().equals("")) {
	    			args.putString("query", searchQuery);
	    		}
	    		
	    		getLoaderManager().restartLoader(0, args, this);
	        }
	    }
	    // The refresh case does not return on its own; it falls through to the superclass result.
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Blank text is not stored, so erasing the field leaves the last query in the application;
		// only onClose clears it. Returning false lets the search view handle the change itself.
		if (newText != null && !newText.trim().equals("")) {
			((HKFlightApp) getActivity().getApplication()).setSearchQuery(newText);
		}
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		searchFlights(query);
		// Returning true marks the submit as handled here.
		return true;
	}    

	@Override
	public boolean onClose() {
		((HKFlightApp) getActivity().getApplication()).setSearching(false);
		((HKFlightApp) getActivity().getApplication()).setSearchQuery(null);
		// The unfiltered list is reloaded only if a search had been applied. Returning false keeps
		// the search view's default close behaviour.
		if (searchActive) {
        	Bundle args = new Bundle();
    		args.putString("date", selectedDate);
           	getLoaderManager().restartLoader(0, args, this);
           	searchActive = false;
        }
		return false;
	}
	
	protected void beginLoading() {
		showLoading();
	}
    
    /**
     * A null list means the load failed, and the toast tells whether the network is down or no
     * data came back. An empty list shows the no-result view during a search and the no-data view
     * otherwise; showLoading had hidden both.
     */
    protected void onFlightsLoaded(List<Flight> flights) {
    	hideLoading();
    	
    	refreshing = false;
    	showLastUpdate();
    	
		if (flights == null) { 
			if (!NetworkUtils.isNetworkAvailable(getActivity()))
				Toast.makeText(getActivity(), getString(R.string.require_internet), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getActivity(), getString(R.string.nodata), Toast.LENGTH_SHORT).show();
		} else if (flights.size() == 0) {
			if (searchActive)
				noResultHolder.setVisibility(View.VISIBLE);
			else
				noDataHolder.setVisibility(View.VISIBLE);
		} else {
			registerForContextMenu(getListView());
		}
    }

	@Override
	public void onLoaderReset(Loader<List<Flight>> loader) {
		hideLoading();
	}
	
	/**
	 * Scans in list order for the first flight whose time is now or later. If no flight is in the
	 * future, or the list is empty, j stays 0. Example: flights at 09:00, 11:00 and 13:00 with the
	 * time now 10:30 give 1.
	 */
	public int findNextFlightIndex(List<Flight> flights) {
		int i = 0, j = 0;

		for (Flight flight : flights) {
			Date flightDate = flight.getDateTime();
			Date nowDate = new Date();

			if (flightDate.getTime() >= nowDate.getTime()) {
				j = i;
				break;
			}

			i++;
		}

		return j;
	}

	/**
	 * The searching flag is set even for a blank query. Only a non-blank query starts a load, is
	 * saved to the store and is sent as an analytics event with the query as its label.
	 */
	public void searchFlights(String query) {
		((HKFlightApp) getActivity().getApplication()).setSearching(true);
		searchActive = true;
		searchQuery = query;
		if (!query.trim().equals("")) {
			refreshing = true;
			Bundle args = new Bundle();
			args.putString("date", selectedDate);
			args.putString("query", query);
			getLoaderManager().restartLoader(0, args, this);
			FlightStore.getInstance(getActivity()).saveQuery(query);
			((HKFlightApp) getActivity().getApplication()).getTracker().send(
			        new HitBuilders.EventBuilder()
			        .setCategory("UI_ACTION")
			        .setAction("SEARCH")
			        .setLabel(query)
			        .build());
		}
	}

	/**
	 * Returns true when the date differs, or when the query differs in either direction, including
	 * appearing or disappearing; two absent queries count as equal. Both Bundles must hold a
	 * "date", since a missing one throws NullPointerException. Example: {date d} against {date d,
	 * query "CX"} returns true through the last branch.
	 */
	protected boolean argsChanged(Bundle oldArgs, Bundle args) {
		if (!oldArgs.getString("date").equals(args.getString("date"))) {
			return true;
		} else if (oldArgs.getString("query") != null && args.getString("query") != null && !oldArgs.getString("query").equals(args.getString("query"))) {
			return true;
		} else if (oldArgs.getString("query") != null && !oldArgs.getString("query").equals(args.getString("query"))) {
			return true;
		} else if (args.getString("query") != null && !args.getString("query").equals(oldArgs.getString("query"))) {
			return true;
		}
		return false;
	}

	protected void showDatePicker() {
		// Non-pro builds offer a choice from two days before to two days after today
		if (!"com.zalrolia.hkflight".contains("pro")) {
			// Offers five days, from two days before today to two days after, in UTC+8. labels
			// and dates hold each day's label and key at the same index.
			Calendar cal = Calendar.getInstance(TimeZone
					.getTimeZone("GMT+08:00"));

			final List<CharSequence> labels = new ArrayList<CharSequence>();
			final List<String> dates = new ArrayList<String>();

			cal.add(Calendar.DAY_OF_MONTH, -2);
			labels.add(weekdayDateFormat.format(cal.getTime()));
			dates.add(dateFormat.format(cal.getTime()));

			cal.add(Calendar.DAY_OF_MONTH, 1);
			labels.add(weekdayDateFormat.format(cal.getTime()));
			dates.add(dateFormat.format(cal.getTime()));

			cal.add(Calendar.DAY_OF_MONTH, 1);
			labels.add(weekdayDateFormat.format(cal.getTime()));
			dates.add(dateFormat.format(cal.getTime()));

			cal.add(Calendar.DAY_OF_MONTH, 1);
			labels.add(weekdayDateFormat.format(cal.getTime()));
			dates.add(dateFormat.format(cal.getTime()));

			cal.add(Calendar.DAY_OF_MONTH, 1);
			labels.add(weekdayDateFormat.format(cal.getTime()));
			dates.add(dateFormat.format(cal.getTime()));

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.select_date));
			// indexOf gives -1 when the selected day is not among the five offered, so no entry is
			// checked.
			builder.setSingleChoiceItems(
					labels.toArray(new CharSequence[0]),
					dates.indexOf(selectedDate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							// labels and dates share indexes, so the tapped label maps to its date
							// key.
							changeDate(dates.get(item));
							dialog.dismiss();
						}
					});
			builder.show();
		} else {
			// The full calendar picker reports back through onDateSet.
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
			dialogFragment.setDateSetListener(this);

			dialogFragment.show(ft, "datedialog");
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, so month 0 becomes 1 here. This gives the same
		// unpadded form as dateFormat.
		String selectedDate = year + "-" + (month + 1) + "-" + day;
		changeDate(selectedDate);
	}

	public void changeDate(String date) {
		// Without a view there is no date label to update, so the change is dropped and no load
		// starts.
		if (getView() != null) {
			selectedDate = date;

			TextView dateText = getView().findViewById(R.id.date);
			dateText.setText(date);

			Bundle args = new Bundle();
			args.putString("date", date);
			// An active search is kept across the date change.
			if (searchActive) {
				args.putString("query", searchQuery);
			}
			getLoaderManager().restartLoader(0, args, this);
		}
	}
	
	private void showLastUpdate() {
		if (getView() == null || lastUpdated == null)
			return;
		
		String timeStr = lastUpdateFormat.format(lastUpdated);

		TextView lastupdate = getView().findViewById(
				R.id.lastupdate);
		lastupdate.setText(getString(R.string.last_update) + " " + timeStr
				+ " HKT");
	}
	
	/**
	 * Both empty-state views are hidden at the start of a load so a message from the previous
	 * result does not stay on screen.
	 */
	protected void showLoading() {
		progressHolder.setVisibility(View.VISIBLE);
		noResultHolder.setVisibility(View.GONE);
		noDataHolder.setVisibility(View.GONE);
	}
    
    /**
     * Leaves the empty-state views as they are; onFlightsLoaded decides which one to show.
     */
    protected void hideLoading() {
    	progressHolder.setVisibility(View.GONE);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Collapsing the search item clears the search the same way as closing it. Returning true
		// lets the collapse go ahead.
		onClose();
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the item expand.
		return true;
	}
	
}
