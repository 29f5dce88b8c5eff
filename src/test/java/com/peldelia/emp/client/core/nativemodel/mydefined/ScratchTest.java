package com.peldelia.emp.client.core.nativemodel.mydefined;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	private static final String P = "Packages.com.peldelia.emp.client.core.Probe.put";

	@Test
	public void camera() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var c = Emp.page.add(Emp.widget('NativeCamera', {modelId:'cam', width:'200', height:'200'}));"
				+ "Emp.on('camtakePicture', function(p){ " + P + "('pic', p); });"
				+ "Emp.page.render();");
		SurfaceView v = (SurfaceView) Pages.view(page, "cam");
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) { cb.surfaceCreated(h); cb.surfaceChanged(h, 0, 200, 200); }
		Object mgr = com.peldelia.emp.client.core.nativeui.CameraManager.get();
		java.lang.reflect.Field f = mgr.getClass().getDeclaredField("camera"); f.setAccessible(true);
		android.hardware.Camera cam = (android.hardware.Camera) f.get(mgr);
		System.out.println("cam=" + cam + " previewing=" + shadowOf(cam).isPreviewing());
		Pages.eval(page, "c.fire('takePicture', '');");
		System.out.println("af=" + shadowOf(cam).hasRequestedAutoFocus());
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		System.out.println("pic=" + Pages.probe("pic"));
	}

	@Test
	public void video() throws Exception {
		ShadowLog.stream = System.out;
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var v = Emp.page.add(Emp.widget('NativeVideo', {modelId:'vid', height:'200', url:'http://127.0.0.1:1/a.mp4', events:['onClick']}));"
				+ "Emp.on('vidonClick', function(){ " + P + "('click', 'y'); });"
				+ "Emp.page.render(); v.fire('start');");
		System.out.println(Pages.tree(page.getLl_main()));
		android.widget.VideoView vv = (android.widget.VideoView) ((ViewGroup) Pages.view(page, "vid")).getChildAt(0);
		System.out.println("state=" + shadowOf(vv).getCurrentVideoState() + " uri=" + shadowOf(vv).getVideoURIString() + " path=" + shadowOf(vv).getVideoPath());
		Pages.view(page, "vid").performClick();
		System.out.println("click=" + Pages.probe("click"));
	}

	@Test
	public void map() throws Exception {
		ShadowLog.stream = System.out;
		com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var m = Emp.page.add(Emp.widget('NativeMap', {modelId:'map', height:'300', center:'121.5,31.2', zoom:'12'}));"
				+ "try { Emp.page.render(); } catch (e) { " + P + "('err', String(e)); }");
		Pages.waitFor(() -> false, 3000); Thread.sleep(2000);
		System.out.println("err=" + Probe.get("err"));
		System.out.println(Pages.tree(page.getLl_main()));
		Pages.eval(page, P + "('z', m.fire('getZoom'));");
		System.out.println("zoom=" + Probe.get("z"));
	}
}
