// Stand-in for the Maps v1 add-on (served nowhere; a renderer is not rebuilt): keeps its centre,
// zoom and overlays, draws the overlays on a plain background, places children at their points and
// hands a tap to the overlays. No tiles: the projection is a flat 256-pixel world at zoom 0.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() / pixelsPerMicrodegree());
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() / pixelsPerMicrodegree());
	}

	private double pixelsPerMicrodegree() {
		return 256 * Math.pow(2, zoom) / 360E6;
	}

	Point toPixels(GeoPoint p) {
		double scale = pixelsPerMicrodegree();
		return new Point(
				getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * scale),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * scale));
	}

	private GeoPoint fromPixels(float x, float y) {
		double scale = pixelsPerMicrodegree();
		return new GeoPoint(
				center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale),
				center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finished touch is handled, as a tap given to the overlays from the top one down;
		// the real view also pans and zooms on drag and pinch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			Point p = new Point(w / 2, h);
			if (child.getLayoutParams() instanceof LayoutParams)
				p = toPixels(((LayoutParams) child.getLayoutParams()).point);
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	/** Places a child bottom-centred at a point of the map. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = 81;
		public int mode = MODE_MAP;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			// The alignment argument is ignored in this stub, so every child is placed
			// bottom-centred, unlike the real class, which keeps the alignment and places by it.
			super(width, height);
			this.point = point;
		}
	}
}
