/*
 * Builds a page with one NativeVideo, then drives it from script and reads the VideoView's
 * Robolectric shadow. The widget's view is a container whose first child is the VideoView, so the
 * shadow is taken from child 0. Each v.fire call is followed by a check of the shadow's current
 * state. A click on the container then checks that onClick reaches the page.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** NativeVideo: a player for a page's video, played, paused and stopped by the page script. */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest {

	/**
	 * The script path of Probe.put, spliced into the click handler so that the handler can record
	 * 'tapped'.
	 */
	private static final String P = "Packages.com.peldelia.emp.client.core.Probe.put";

	@Test
	public void aVideoLoadsItsUrlAndPlaysPausesAndStopsOnTheScriptsCall() throws Exception {
		StartUpActivity page = Pages.start();
		// Emp.page is replaced with a fresh Page before the widget is added, so the video is the
		// only widget rendered.
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var v = Emp.page.add(Emp.widget('NativeVideo', {modelId: 'vid', width: '-1', height: '200',"
				+ " url: 'http://127.0.0.1:9/film.mp4', events: ['onClick']}));"
				+ "Emp.on('vidonClick', function() { " + P + "('tapped', 'yes'); });"
				+ "Emp.page.render();");
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) Pages.view(page, "vid")).getChildAt(0));
		// The url from the page props is handed to the VideoView as its URI string.
		assertEquals("http://127.0.0.1:9/film.mp4", video.getVideoURIString());

		Pages.eval(page, "v.fire('start');");
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		Pages.eval(page, "v.fire('pause');");
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		Pages.eval(page, "v.fire('stop');");
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

		// The click goes to the container rather than the VideoView, and the vidonClick handler
		// records it.
		Pages.view(page, "vid").performClick();
		assertEquals("yes", Pages.probe("tapped"));
	}
}
