/*
 * Runs a NativeMap widget in the entry page with the map SDK's network turned off. Through the map
 * object read by reflection, it checks that the camera, markers and drawn lines follow the page's
 * calls. The page's handlers report the visible region and address failures into the Probe. A
 * location fix is then delivered straight to the listener the widget registered.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * NativeMap on AMap's 2D map. Tiles, the key check, geocoding, routes and location need AMap's servers, which are
 * not reached here (the SDK's network is switched off); the map object itself runs: camera, markers, lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeMapTest {

	/**
	 * The Probe method the scripts call directly, since the page is built with Pages.start and has
	 * no LIB put helper.
	 */
	private static final String P = "Packages.com.peldelia.emp.client.core.Probe.put";

	@Test
	public void aMapTakesItsCentreZoomMarkersAndLinesAndReportsTheVisibleRegion() throws Exception {
		// Switched off before the page starts, so the SDK sends no requests.
		MapsInitializer.setNetworkEnable(false);
		final StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var m = Emp.page.add(Emp.widget('NativeMap', {modelId: 'map', width: '-1', height: '300', center: '121.5,31.2', zoom: '12', showsUserLocation: 'true',"
				+ " polylineArray: [{lineWidth: '4', lineColor: '#ff0000', lineArray: [{longitude: '121.45', latitude: '31.2'}, {longitude: '121.55', latitude: '31.2'}]}]}));"
				+ "Emp.on('maponMapReginonChanged', function(nw, ne, sw, se) { " + P + "('region', nw + ' ' + se); });"
				+ "Emp.on('maponSetMarkWithAddressFailure', function(why) { " + P + "('noAddress', why); });"
				+ "Emp.page.render();");
		// Waits for layout so the map has a size before its camera and pixels are read; the wait's
		// result is not asserted.
		Pages.waitFor(() -> !page.getWindow().getDecorView().isLayoutRequested(), 2000);
		// The widget's aMap field holds the map the page draws into.
		AMap map = ReflectionHelpers.getField(page.getObjects().get("map"), "aMap");
		CameraPosition camera = map.getCameraPosition();
		assertEquals(12, camera.zoom, 0);
		assertEquals(31.2, camera.target.latitude, 1e-5);
		assertEquals(121.5, camera.target.longitude, 1e-5);
		// The polyline's colour is the pure red counted here, so more than 100 such pixels show it
		// was drawn across the map.
		assertTrue(redPixels(Pages.view(page, "map")) > 100);

		Pages.eval(page, "m.fire('setZoom', '14'); m.fire('setCenter', '120.1,30.2');"
				+ "m.fire('setMarker', JSON.stringify({pos: '120.1,30.2', title: 'shop', detailTitle: 'open'}));"
				+ "m.fire('setMarkers', JSON.stringify([{latitude: '30.201', longtitude: '120.101', width: 40, height: 20,"
				+ " content: 'x', contentFont: '12', contentColor: '#000000', icon: '/images/icon.png'}]));"
				+ P + "('zoom', m.fire('getZoom'));");
		assertEquals("14.0", Pages.probe("zoom"));
		assertEquals(30.2, map.getCameraPosition().target.latitude, 1e-5);
		// One marker comes from setMarker and one from setMarkers.
		assertEquals(2, map.getMapScreenMarkers().size());
		Marker shop = map.getMapScreenMarkers().get(0);
		assertEquals("shop", shop.getTitle());
		assertEquals("open", shop.getSnippet());
		// The region arrives as the nw and se corners, each as lon,lat, so the split gives nw lon,
		// nw lat, se lon and se lat. The new centre must fall between them.
		String[] region = Pages.probe("region").split("[ ,]");
		assertTrue(Double.parseDouble(region[0]) < 120.1 && 120.1 < Double.parseDouble(region[2]));
		assertTrue(Double.parseDouble(region[3]) < 30.2 && 30.2 < Double.parseDouble(region[1]));

		// An empty address fails and reports its reason to the page; clearMarkers then removes
		// both markers.
		Pages.eval(page, "m.fire('setMarkWithAddress', JSON.stringify({icon: '', pos: {address: '', city: 'x'}})); m.fire('clearMarkers');");
		assertEquals("传进来的地址不合法", Pages.probe("noAddress"));
		assertEquals(0, map.getMapScreenMarkers().size());

		// A fix from the location client (its service isn't here, so the test hands it on) shows on the map.
		final List<AMapLocationListener> listeners = ReflectionHelpers.getField(
				ReflectionHelpers.getField(ReflectionHelpers.getField(page.getObjects().get("map"), "locationClient"), "b"), "e");
		// The listener may be registered after render, so this waits until the list is filled.
		Pages.waitFor(() -> !listeners.isEmpty(), 5000);
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// Handing the fix to the first listener moves the map's my-location point to 121.5, 31.2.
		listeners.get(0).onLocationChanged(fix);
		assertEquals(121.5, map.getMyLocation().getLongitude(), 1e-6);
	}

	private static int redPixels(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int red = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == 0xFFFF0000) {
					red++;
				}
			}
		}
		return red;
	}
}
