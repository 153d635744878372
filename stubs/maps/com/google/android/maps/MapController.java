// Stand-in for the Maps v1 add-on (served nowhere): moves a MapView, without animation.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.requestLayout();
		mapView.invalidate();
		return zoomLevel;
	}
}
