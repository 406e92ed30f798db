package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrolia.hkflight.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.b;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mopub.mobileads.MoPubView;

public class IndoorMapFragment extends Fragment implements e {

	private MapView mapView;

	private c map;
	
	private MoPubView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.indoor_map, container, false);

		d.a(getActivity());

		mapView = (MapView) view.findViewById(R.id.map_view);
		// A map held from an earlier view belongs to that view's map view.
		map = null;
		
		adView = (MoPubView) view.findViewById(R.id.adview);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map view receives the saved state here. onPause, onResume, onLowMemory, onDestroy
		// and onSaveInstanceState each forward to it as well.
		mapView.a(savedInstanceState);
	}

	private void initMap() {
		// The map is requested only while none is held, so repeated resumes do not request it
		// again. onCreateView and onDestroy clear it.
		if (map == null) {
			mapView.a(this);
		}
	}
	
	private void configureMap() {
		map.a(1);
		map.b().e(false);
		map.b().a(true);
		map.b().b(false);
		map.b().d(false);
        map.b().c(false);
        map.a(true);
		
		CameraPosition cameraPosition = new CameraPosition.a().a(new LatLng(22.315010, 113.933860)).c(341.0F).a(18.0F).a();
		map.a(b.a(cameraPosition));
		
		map.a(16.0F);
		
		// First corner is south-west, second is north-east, as the LatLngBounds constructor
		// requires.
		LatLngBounds mapBounds = new LatLngBounds(new LatLng(22.306455, 113.917806), new LatLng(22.319656, 113.938964));
		map.a(mapBounds);
	}

	@Override
	public void onPause() {
		mapView.b();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mapView.b(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.d();
	}

	@Override
	public void onDestroy() {
		// The ad view is null if the layout has no adview.
		if (adView != null) adView.destroy();
		
		mapView.c();
		map = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.a();
		
		initMap();
	}

	@Override
	public void a(c googleMap) {
		map = googleMap;
		
		// configureMap runs only here, once the map instance has been delivered.
		configureMap();
	}

}
