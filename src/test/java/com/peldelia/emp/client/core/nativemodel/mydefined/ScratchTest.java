package com.peldelia.emp.client.core.nativemodel.mydefined;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.GridView;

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
	public void tab() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var vp = Emp.widget('NativeViewPager', {modelId:'tvp', pages:[Emp.widget('NativeLabel', {modelId:'a', value:'A'}), Emp.widget('NativeLabel', {modelId:'b', value:'B'})]});"
				+ "var t = Emp.page.add(Emp.widget('NativeTab', {modelId:'tab', tabItems:[{text:'one'},{text:'two', tipText:'1'}], tabPage: vp}));"
				+ "Emp.on('tabonChange', function(a,b){ " + P + "('change', (Packages.com.peldelia.emp.client.core.Probe.get('change') || '') + a + '>' + b + ';'); });"
				+ "Emp.page.render();");
		Pages.waitFor(() -> false, 300);
		System.out.println(Pages.tree(page.getLl_main()));
		System.out.println("change=" + Probe.get("change"));
		Probe.clear();
		GridView g = (GridView) ((ViewGroup) Pages.view(page, "tab")).getChildAt(1);
		g.performItemClick(g.getChildAt(1), 1, 1);
		Pages.waitFor(() -> false, 300);
		System.out.println("change=" + Probe.get("change"));
		Pages.eval(page, "t.fire('setTipText', JSON.stringify({tipText:'9', tabIndex:'1'}));");
		System.out.println(Pages.tree(page.getLl_main()));
	}

	@Test
	public void side() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var s = Emp.page.add(Emp.widget('NativeSideMenu', {modelId:'sm', pages:[Emp.widget('NativeLabel', {modelId:'main', value:'main'})], leftArr:[Emp.widget('NativeLabel', {modelId:'menu', value:'menu'})]}));"
				+ "Emp.on('smSideMenuDidShowLeftDiv', function(){ " + P + "('show', 'left'); });"
				+ "Emp.on('smSideMenuDidHideLeftDiv', function(){ " + P + "('hide', 'left'); });"
				+ "Emp.page.render(); s.fire('showLeftDiv');");
		Pages.waitFor(() -> Probe.get("show") != null, 2000);
		System.out.println(Pages.tree(page.getLl_main()));
		System.out.println("show=" + Probe.get("show"));
		Pages.eval(page, "s.fire('hideLeftDiv');");
		Pages.waitFor(() -> Probe.get("hide") != null, 2000);
		System.out.println("hide=" + Probe.get("hide"));
	}

	@Test
	public void tabhost() throws Exception {
		ShadowLog.stream = System.out;
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var t = Emp.page.add(Emp.widget('NativeTabHost', {modelId:'th', tabItems:[{text:'one', pageUrl:'/index.html'},{text:'two', pageUrl:'/index.html'}]}));"
				+ "Emp.page.render();");
		Pages.waitFor(() -> false, 300);
		System.out.println(Pages.tree(page.getLl_main()));
	}
}
