package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUiWidgetsTest {

	private static final String PUT = "function put(k, v) { Packages.com.peldelia.emp.client.core.Probe.put(k, String(v)); }";

	/** Starts the program and builds a page with the script. */
	private static StartUpActivity page(String js) throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, PUT + "Emp.page = new Emp.Page({});" + js);
		return page;
	}

	@Test
	public void button() throws Exception {
		StartUpActivity page = page("var b = Emp.page.add(Emp.widget('NativeButton', {modelId:'b', value:'OK', events:['onClick']}));"
				+ "Emp.on('bonClick', function() { put('clicked', b.fire('getValue')); });"
				+ "Emp.page.render(); b.fire('setText', 'Go');");
		View b = Pages.view(page, "b");
		System.out.println(Pages.tree(page.getLl_main()));
		b.performClick();
		assertEquals("Go", Pages.probe("clicked"));
	}

	@Test
	public void panel() throws Exception {
		StartUpActivity page = page("var p = Emp.page.add(Emp.widget('NativePanel', {modelId:'p', layout:'HBox', width:'200', height:'100', events:['onClick']}));"
				+ "p.add(Emp.widget('NativeLabel', {modelId:'l1', value:'a'}));"
				+ "p.add(Emp.widget('NativeLabel', {modelId:'l2', value:'b', position:'relative', left:'30', top:'40'}));"
				+ "Emp.page.render(); p.fire('moveTo', JSON.stringify({x:10, y:20, during:0}));");
		System.out.println(Pages.tree(page.getLl_main()));
		final View p = Pages.view(page, "p");
		final android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888));
		Pages.waitFor(() -> { page.getWindow().getDecorView().draw(c); return ((ViewGroup.MarginLayoutParams) p.getLayoutParams()).topMargin > 0; }, 2000);
		System.out.println("margins " + ((ViewGroup.MarginLayoutParams) p.getLayoutParams()).leftMargin + "," + ((ViewGroup.MarginLayoutParams) p.getLayoutParams()).topMargin + " dp10=" + Tools.dip2px(page, "10") + " " + p.getClass() + " w=" + p.getWidth());
		View l2 = Pages.view(page, "l2");
		System.out.println("l2 " + l2.getLeft() + "," + l2.getTop() + " " + l2.getLayoutParams());
	}
}
