/*
 * Shows a Google MapView with a fixed camera and forwards each fragment lifecycle step to it. The
 * GoogleMap is fetched asynchronously from onResume through initMap. onMapReady stores it, and
 * configureMap sets the camera, the minimum zoom and the box that the camera target must stay
 * inside. The map field is null whenever no map is held, and this gates further requests.
 */
package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrolia.hkflight.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mopub.mobileads.MoPubView;

public class IndoorMapFragment extends Fragment implements OnMapReadyCallback {

	private MapView mapView;

	private GoogleMap map;
	
	private MoPubView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.indoor_map, container, false);

		// Maps services are initialised before the view's map is used, so factory classes such as
		// CameraUpdateFactory can be called later.
		MapsInitializer.initialize(getActivity());

		mapView = view.findViewById(R.id.map_view);
		// A map held from an earlier view belongs to that view's map view.
		map = null;
		
		adView = view.findViewById(R.id.adview);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// MapView must get onCreate with the saved state before its other lifecycle calls, such as
		// the onResume that follows.
		mapView.onCreate(savedInstanceState);
	}

	private void initMap() {
		// The map is requested only while none is held, so repeated resumes do not request it
		// again. onCreateView and onDestroy clear it.
		if (map == null) {
			mapView.getMapAsync(this);
		}
	}
	
	/**
	 * Called only from onMapReady, so map is set here.
	 */
	private void configureMap() {
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().e(false);
		map.getUiSettings().a(true);
		map.getUiSettings().b(false);
		map.getUiSettings().d(false);
        map.getUiSettings().c(false);
        map.a(true);
		
		// The camera starts at zoom 18 with a fixed bearing. The zoom floor of 16 and the bounds
		// keep the view from moving far from that spot.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(22.315010, 113.933860)).bearing(341.0F).zoom(18.0F).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		
		map.setMinZoomPreference(16.0F);
		
		LatLngBounds mapBounds = new LatLngBounds(new LatLng(22.306455, 113.917806), new LatLng(22.319656, 113.938964));
		map.setLatLngBoundsForCameraTarget(mapBounds);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// The ad view is released before the map view is destroyed.
		if (adView != null) adView.destroy();
		
		mapView.onDestroy();
		map = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		
		initMap();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		
		configureMap();
	}

}
