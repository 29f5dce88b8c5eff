/*
 * Renders script-built pages that use the custom widgets, then checks how each widget lays out its
 * data and which events it sends back to the script. The checks go through the view tree,
 * Robolectric shadows and Probe values. render starts the program, puts a fresh Emp.Page and the
 * LOG helper before the test's script, renders it and waits for layout. listView, touch, iconOf
 * and focused pick parts out of widget view trees. Handlers registered with Emp.on under modelId
 * plus event name write results through Probe.put, which the tests read back with Pages.probe or
 * Probe.get. Widgets inside rows are looked up by tag plus row index, as in phone0 or name10.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.core.nativeui.CameraManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The widgets of nativemodel.mydefined (lists, grid, tabs, pager, side menu, camera), each driven from a page script. */
@RunWith(RobolectricTestRunner.class)
public class MyDefinedWidgetsTest {

	/**
	 * Script path of Probe.put, used by handlers in the page script to hand values to the test.
	 */
	private static final String P = "Packages.com.peldelia.emp.client.core.Probe.put";
	/** Appends to the page variable log and reports it as 'log'. */
	private static final String LOG = "var log = ''; function note(s) { log += s + ';'; " + P + "('log', log); }";
	/** A row template: a panel with a label bound to the row field name. */
	private static final String ROW = "var row = Emp.widget('NativePanel', {modelId: 'row', layout: 'HBox'});"
			+ "row.add(Emp.widget('NativeLabel', {modelId: 'nm', tag: 'name'}));";

	/** Starts the program and renders a new page built by js. */
	private static StartUpActivity render(String js) throws Exception {
		// Each call starts the program anew, so no widgets or handlers carry over from an earlier
		// render.
		StartUpActivity page = Pages.start();
		// LOG comes before js so note and log exist for the handlers js defines, and render comes
		// last so every widget js added is drawn.
		Pages.eval(page, "Emp.page = new Emp.Page({});" + LOG + js + "Emp.page.render();");
		// Waiting for layout first lets callers read child views and row counts straight away.
		laidOut(page);
		return page;
	}

	/** Lets the window lay out what the page changed. */
	private static void laidOut(final BaseActivity page) throws Exception {
		// Polls up to 2000 ms until the decor view has no pending layout request.
		Pages.waitFor(() -> !page.getWindow().getDecorView().isLayoutRequested(), 2000);
	}

	private static ListView listView(BaseActivity page, String id) {
		// The list widget's root holds the ListView as the first child of its second child; this
		// follows the widget's own view structure.
		return (ListView) ((ViewGroup) ((ViewGroup) Pages.view(page, id)).getChildAt(1)).getChildAt(0);
	}

	private static void touch(View v, int action, float y) {
		// Down time, event time and meta state are 0 and x is fixed at 10, so only the action and
		// y vary between calls.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
		// Sent straight to onTouchEvent, so the list handles it without parent dispatch or
		// interception.
		v.onTouchEvent(e);
		// Returns the event to the pool once the view has handled it.
		e.recycle();
	}

	@Test
	public void aListBuildsRowsFromItsTemplateAndReportsTheTappedRow() throws Exception {
		StartUpActivity page = render(ROW + "var l = Emp.page.add(Emp.widget('NativeListView', {modelId: 'l', height: '300',"
				+ " template: {row: row}, items: [{name: 'Ann'}]}));"
				+ "Emp.on('lonItemClick', function(i, kind, item) { " + P + "('click', i + kind + item.name); });");
		// appendItems adds Bob after Ann, and reLoad redraws the list with both rows.
		Pages.eval(page, "l.fire('appendItems', JSON.stringify({position: 'bottom', items: [{name: 'Bob'}]})); l.fire('reLoad');");
		final ListView lv = listView(page, "l");
		assertTrue(Pages.waitFor(() -> lv.getChildCount() == 2, 2000));
		assertTrue(Pages.tree(lv.getChildAt(1)).contains("\"Bob\""));
		// Clicks position 1 with id 1, the row showing Bob.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// Index 1, kind LISTVIEWROW and item name Bob, joined by the handler.
		assertEquals("1LISTVIEWROWBob", Pages.probe("click"));
	}

	@Test
	public void rowWidgetsAreBoundByTagAndAnsweredUnderTagPlusRow() throws Exception {
		// row 0 has fewer fields than the template has tags (bound tag by tag), row 1 more (bound field by field)
		StartUpActivity page = render("var row = Emp.widget('NativePanel', {modelId: 'row', layout: 'HBox'});"
				+ "row.add(Emp.widget('NativeLabel', {modelId: 'nm', tag: 'name'}));"
				+ "row.add(Emp.widget('NativeLabel', {modelId: 'copy', adapterTag: 'name'}));"
				+ "row.add(Emp.widget('NativeLabel', {modelId: 'ph', tag: 'phone'}));"
				+ "row.add(Emp.widget('NativeLabel', {modelId: 'nt', tag: 'note'}));"
				+ "var l = Emp.page.add(Emp.widget('NativeListView', {modelId: 'l', height: '300', onClickTags: ['phone'], template: {row: row},"
				+ " items: [{name: 'Ann', phone: '1'}, {name: 'Bob', phone: '2', note: 'n', dept: 'x', template: 'row'}]}));"
				+ "Emp.on('lonItemClick', function(i, key, item, list) { " + P + "('click', i + key + item.name + list); });");
		final ListView lv = listView(page, "l");
		assertTrue(Pages.waitFor(() -> lv.getChildCount() == 2, 2000));
		// Row 0's phone field '1' lands in the label tagged phone, which is registered as phone0.
		assertEquals("1", ((TextView) Pages.view(page, "phone0")).getText().toString());
		// the adapterTag label shows the same field
		assertEquals(3, Pages.tree(lv.getChildAt(0)).split("\"Ann\"").length);
		// fireModelMethod with getValue reads the label registered as name1, the name label of row
		// 1, which holds Bob.
		Pages.eval(page, P + "('name1', empBridge.fireModelMethod('name1', JSON.stringify({method: 'getValue'})));");
		assertEquals("Bob", Pages.probe("name1"));
		// phone is listed in onClickTags, so tapping that label fires lonItemClick with the tag as
		// key.
		Pages.view(page, "phone1").performClick();
		// Row 1, key phone, item name Bob and list id l, joined by the handler.
		assertEquals("1phoneBobl", Pages.probe("click"));
	}

	@Test
	public void pullingAListDownAndUpAsksThePageForMore() throws Exception {
		// Thirty rows in a 200 px list leave room to scroll; both pulls are enabled with end
		// distances of 20.
		StartUpActivity page = render(ROW + "var items = []; for (var i = 0; i < 30; i++) items.push({name: 'n' + i});"
				+ "var l = Emp.page.add(Emp.widget('NativeListView', {modelId: 'l', width: '-1', height: '200', template: {row: row}, items: items,"
				+ " enablePullDown: 'true', enablePullUp: 'true', pullDownEndDistance: '20', pullUpEndDistance: '20'}));"
				+ "Emp.on('lonStartScrollDown', function() { note('start down'); });"
				+ "Emp.on('lonEndScrollDown', function(d) { note('end down'); });"
				+ "Emp.on('lonStartScrollUp', function(d) { note('start up'); });"
				+ "Emp.on('lonEndScrollUp', function(d) { note('end up'); });"
				+ "Emp.on('lonLoadMore', function(how) { note(how); });");
		ListView lv = listView(page, "l");
		// At the top of the list, a drag from y 100 to y 200 moves down 100, past the end distance
		// of 20.
		touch(lv, MotionEvent.ACTION_DOWN, 100);
		touch(lv, MotionEvent.ACTION_MOVE, 200);
		touch(lv, MotionEvent.ACTION_UP, 200);
		// Start, end and then lonLoadMore with pullDown are expected in that order.
		assertEquals("start down;end down;pullDown;", Pages.probe("log"));

		// Selecting row 29, the last, puts the list at its end so a pull up can happen; clearing
		// log only resets the script variable.
		Pages.eval(page, "l.fire('setSelection', '29'); log = '';");
		laidOut(page);
		// A drag from y 300 to y 200 moves up 100.
		touch(lv, MotionEvent.ACTION_DOWN, 300);
		touch(lv, MotionEvent.ACTION_MOVE, 200);
		touch(lv, MotionEvent.ACTION_UP, 200);
		assertEquals("start up;end up;pullUp;", Pages.probe("log"));
	}

	@Test
	public void aSideBarListIsSortedByPinyinLetterWithOneHeaderALetter() throws Exception {
		// The extra label, tagged sortTextDiv, shows each row's header letter.
		StartUpActivity page = render(ROW + "row.add(Emp.widget('NativeLabel', {modelId: 'hd', tag: 'sortTextDiv'}));"
				+ "var l = Emp.page.add(Emp.widget('NativeListView', {modelId: 'l', height: '600', enableSideBar: 'true', template: {row: row},"
				+ " items: [{name: '张三'}, {name: 'Bob'}, {name: '李四'}, {name: '阿明'}, {name: '123'}, {name: 'Ann'}]}));");
		// getItems returns the items after sorting, each carrying the _sortLetter it was given.
		Pages.eval(page, "var rows = JSON.parse(l.fire('getItems')), s = '';"
				+ "for (var i = 0; i < rows.length; i++) s += rows[i]._sortLetter + rows[i].name + ' ';"
				+ P + "('sorted', s);");
		// Letters appear in alphabetical order, and the name that starts with a digit is filed
		// under '#' at the end.
		assertEquals("A阿明 AAnn BBob L李四 Z张三 #123 ", Pages.probe("sorted"));
		final ListView lv = listView(page, "l");
		// All six items become rows.
		assertTrue(Pages.waitFor(() -> lv.getChildCount() == 6, 2000));
		String headers = "";
		for (int i = 0; i < 6; i++) {
			// Header labels are registered as sortTextDiv0 to sortTextDiv5, one for each row.
			headers += ((TextView) Pages.view(page, "sortTextDiv" + i)).getText() + "|";
		}
		// Only the first row of each letter shows it, so the second A row is empty.
		assertEquals("A||B|L|Z|#|", headers);
	}

	@Test
	public void anExpandListShowsGroupsAndReportsTheTappedChild() throws Exception {
		StartUpActivity page = render("var g = Emp.widget('NativePanel', {modelId: 'g'});"
				+ "g.add(Emp.widget('NativeLabel', {modelId: 'gt', tag: 'title'}));"
				+ "g.add(Emp.widget('NativeLabel', {modelId: 'gc', adapterTag: 'title'}));"
				+ "var c = Emp.widget('NativePanel', {modelId: 'c'}); c.add(Emp.widget('NativeLabel', {modelId: 'ct', tag: 'name'}));"
				+ "var l = Emp.page.add(Emp.widget('NativeExpandListView', {modelId: 'el', height: '300', onClickTags: ['name'], template: {g: g, c: c},"
				+ " items: [{title: 'G1', template: 'g', subList: [{name: 'a', template: 'c'}, {name: 'b', template: 'c'}]}]}));"
				+ "Emp.on('elonGroupItemClick', function(i, kind, group) { " + P + "('group', i + group.title); });"
				+ "Emp.on('elonChildItemClick', function(g, c, key, item) { " + P + "('child', g + '' + c + key + item.name); });");
		// Expanding group 0 reports a group click with index 0 and title G1.
		Pages.eval(page, "l.fire('setExpandGroup', '0');");
		assertEquals("0G1", Pages.probe("group"));
		// Child labels exist only after the group is expanded, so the test waits up to 2000 ms for
		// name10.
		assertTrue(Pages.waitFor(() -> page.getObjects().containsKey("name10"), 2000));
		Pages.view(page, "name10").performClick();
		// Group 0, child 1, key name and item b, joined by the handler.
		assertEquals("01nameb", Pages.probe("child"));
		// the group row keeps the widget its template binds by adapterTag
		assertEquals(2, ((ViewGroup) Pages.view(page, "title0").getParent()).getChildCount());
		// getItems keeps the nested subList, so child b can be read back from group 0.
		Pages.eval(page, P + "('items', JSON.parse(String(l.fire('getItems')))[0].subList[1].name);");
		assertEquals("b", Pages.probe("items"));
	}

	@Test
	public void aNineGridPagesItsItemsAndReportsTheTappedOne() throws Exception {
		StartUpActivity page = render("var items = []; for (var i = 0; i < 11; i++) items.push({label: 'L' + i, tag: 't' + i});"
				+ "items[1].badgeText = '3';"
				+ "var g = Emp.page.add(Emp.widget('NativeNineGrid', {modelId: 'ng', pageSize: '9', column: '3', textColor: '#000000', items: items}));"
				+ "Emp.on('ngonItemClick', function(i, tag, item) { " + P + "('click', i + tag + item.label); });");
		// The widget's first child holds one GridView for each page of items.
		ViewGroup pages = (ViewGroup) ((ViewGroup) Pages.view(page, "ng")).getChildAt(0);
		// Eleven items at pageSize 9 give two pages, with nine items and then two.
		assertEquals(2, pages.getChildCount());
		assertTrue(Pages.tree(pages.getChildAt(0)).contains("BadgeView \"3\""));
		GridView second = (GridView) pages.getChildAt(1);
		// Position 1 on the second page is item 10 (9 + 1), with tag t10 and label L10.
		second.performItemClick(second.getChildAt(1), 1, 1);
		assertEquals("10t10L10", Pages.probe("click"));

		Pages.eval(page, "g.fire('setItems', JSON.stringify([{label: 'x', tag: 'tx'}]));"
				+ "Emp.on('ngonItemLongClick', function(i, tag) { " + P + "('long', i + tag); });");
		// setItems rebuilds the pages, and a single item needs only one.
		assertEquals(1, pages.getChildCount());
		GridView rebuilt = (GridView) pages.getChildAt(0);
		// The listener is called directly for position 0 with a null view.
		rebuilt.getOnItemLongClickListener().onItemLongClick(rebuilt, null, 0, 0);
		assertEquals("0tx", Pages.probe("long"));
	}

	@Test
	public void aTabHostHostsEachTabPageInAGroupActivity() throws Exception {
		// selectTabId '1' opens the second tab first.
		StartUpActivity page = render("var th = Emp.page.add(Emp.widget('NativeTabHost', {modelId: 'th', selectTabId: '1',"
				+ " tabItems: [{text: 'one', pageUrl: '/a.html'}, {text: 'two', pageUrl: '/b.html'}]}));");
		ViewGroup root = (ViewGroup) Pages.view(page, "th");
		TabHost host = (TabHost) root.getChildAt(0);
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(GroupActivity1.class.getName(), tab.getComponent().getClassName());
		// The second tab's content intent carries its pageUrl and a jsonData of "{}".
		assertEquals("/b.html", tab.getStringExtra("url"));
		assertEquals("{}", tab.getStringExtra("jsonData"));
		// the host's activity manager runs the group activities of the tabs, and a group activity runs the tab's page
		assertSame(page.getMactivityGroup(), ReflectionHelpers.getField(host, "mLocalActivityManager"));
		// Writes the script the tab page loads, which registers a 1onLoad handler that records
		// 'b'.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__b.js",
				("Emp.on('1onLoad', function() { " + P + "('tabPage', 'b'); });").getBytes("UTF-8"));
		// setup creates, starts and resumes the group activity, so the tab page script runs.
		Robolectric.buildActivity(GroupActivity1.class, tab).setup();
		assertEquals("b", Pages.probe("tabPage"));

		GridView bar = (GridView) root.getChildAt(1);
		// Tapping the first tab-bar item switches the host to tab 0.
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		assertEquals("/a.html", tab.getStringExtra("url"));
		// The first tab's intent has no jsonData extra at all.
		assertNull(tab.getStringExtra("jsonData"));
	}

	@Test
	public void aTabSwitchesItsPagesAndReportsEachChangeOnce() throws Exception {
		StartUpActivity page = render("var vp = Emp.widget('NativeViewPager', {modelId: 'tvp', height: '200',"
				+ " pages: [Emp.widget('NativeLabel', {modelId: 'a', value: 'A'}), Emp.widget('NativeLabel', {modelId: 'b', value: 'B'})]});"
				+ "var t = Emp.page.add(Emp.widget('NativeTab', {modelId: 'tab', tabPage: vp, tabItems: ["
				+ " {text: 'one', icon: '/images/icon.png', selectIcon: '/images/splash.png'},"
				+ " {text: 'two', icon: '/images/icon.png', selectIcon: '/images/splash.png'}]}));"
				+ "Emp.on('tabonChange', function(from, to) { note(from + '>' + to); });");
		GridView bar = (GridView) ((ViewGroup) Pages.view(page, "tab")).getChildAt(1);
		// Going to tab 1 and back to tab 0 must log each change once.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertEquals("0>1;1>0;", Pages.probe("log"));
		// Tab 1 is chosen again so the icons can be checked with tab 0 left and tab 1 selected.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		// the tab left shows its own icon again, the chosen one its selected icon
		assertSame(ImageUtil.getIImageCache().getBitmapFromLocal("/images/icon.png", page, true), iconOf(bar, 0));
		assertSame(ImageUtil.getIImageCache().getBitmapFromLocal("/images/splash.png", page, true), iconOf(bar, 1));

		// setTipText puts the text '9' on tab index 1, shown in an EditText in that tab's cell.
		Pages.eval(page, "t.fire('setTipText', JSON.stringify({tipText: '9', tabIndex: '1'}));");
		assertTrue(Pages.tree(bar.getChildAt(1)).contains("EditText \"9\""));
	}

	private static Object iconOf(GridView bar, int tab) {
		// A tab cell shows its icon as the background of its first child.
		return ((BitmapDrawable) ((ViewGroup) bar.getChildAt(tab)).getChildAt(0).getBackground()).getBitmap();
	}

	@Test
	public void aPagerLoadsAScriptPageWhenShownAndMovesItsDots() throws Exception {
		// Three pages, with the middle one given by slidePageUrl so it is loaded only when shown;
		// enableLoop wraps past the last page.
		StartUpActivity page = render("var vp = Emp.page.add(Emp.widget('NativeViewPager', {modelId: 'vp', height: '300', enableLoop: 'true',"
				+ " pages: [Emp.widget('NativeLabel', {modelId: 'p0', value: 'one'}), {slidePageUrl: '/slide.html'}, Emp.widget('NativeLabel', {modelId: 'p2', value: 'three'})]}));"
				+ "Emp.on('vponChange', function(from, to) { note(from + '>' + to); });"
				+ "Emp.on('vponLoadPage', function(i, file) { note('load ' + i + file);"
				+ " vp.fire('loadFile', JSON.stringify({url: file})); vp.fire('addPage', JSON.stringify({index: i, page: Emp.page})); });");
		// Script for /slide.html: it adds label s1 and renders.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__slide.js",
				"Emp.page.add(Emp.widget('NativeLabel', {modelId: 's1', value: 'slide'})); Emp.page.render();".getBytes("UTF-8"));
		Pages.eval(page, "vp.fire('setSelectedIndex', '1');");
		assertTrue(Pages.waitFor(() -> page.getObjects().containsKey("s1"), 2000));
		// The load request is logged before the change from page 0 to page 1, and it reports index
		// 0.
		assertEquals("load 0/slide.html;0>1;", Pages.probe("log"));
		assertTrue(Pages.view(page, "s1").isShown());
		// The dot indicators sit in the first child of the widget's second child.
		ViewGroup dots = (ViewGroup) ((ViewGroup) ((ViewGroup) Pages.view(page, "vp")).getChildAt(1)).getChildAt(0);
		// The dot of the shown page has the page_focused drawable.
		assertEquals(focused(page), shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// looping: the page after the last is the first
		Pages.eval(page, "vp.fire('setSelectedIndex', '3');");
		assertEquals(focused(page), shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	private static int focused(BaseActivity page) {
		return ResourceUtil.getDrawableId(page, "page_focused");
	}

	@Test
	public void aSideMenuOpensItsLeftPageAndTellsThePage() throws Exception {
		// an empty percentage keeps the default menu width
		StartUpActivity page = render("var s = Emp.page.add(Emp.widget('NativeSideMenu', {modelId: 'sm', percentage: '',"
				+ " pages: [Emp.widget('NativeLabel', {modelId: 'main', value: 'main'})],"
				+ " leftArr: [Emp.widget('NativeLabel', {modelId: 'menu', value: 'menu'})]}));"
				+ "Emp.on('smSideMenuDidShowLeftDiv', function() { note('shown'); });"
				+ "Emp.on('smSideMenuDidHideLeftDiv', function() { note('hidden'); });");
		// Show and hide are reported only after they finish, so the log is polled for up to 2000
		// ms instead of read once.
		Pages.eval(page, "s.fire('showLeftDiv');");
		assertTrue(Pages.waitFor(() -> "shown;".equals(Probe.get("log")), 2000));
		assertTrue(Pages.view(page, "menu").isShown());
		Pages.eval(page, "s.fire('hideLeftDiv');");
		assertTrue(Pages.waitFor(() -> "shown;hidden;".equals(Probe.get("log")), 2000));
	}

	@Test
	public void aCameraPreviewsTakesAPictureAndZoomsByFractions() throws Exception {
		StartUpActivity page = render("var cam = Emp.page.add(Emp.widget('NativeCamera', {modelId: 'cam', width: '200', height: '200'}));"
				+ "Emp.on('camtakePicture', function(path) { " + P + "('picture', path); });");
		// the system creates the preview surface
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) Pages.view(page, "cam")).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 200, 200);
		}
		// The Camera that CameraManager opened, taken from its private field.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Parameters p = camera.getParameters();
		// Zoom support and a max zoom of 100 are set before zoomIn reads the parameters.
		p.set("zoom-supported", "true");
		p.set("max-zoom", "100");
		camera.setParameters(p);

		Pages.eval(page, "cam.fire('zoomIn', '1.5');");
		// With max-zoom 100, a factor of 1.5 is expected to give zoom index 15.
		assertEquals(15, camera.getParameters().getZoom());

		Pages.eval(page, "cam.fire('takePicture', '');");
		// The picture is taken only once the autofocus callback reports success.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		String path = Pages.probe("picture");
		assertTrue(path, path.matches("sd://DCIM/EMP/IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(new File(ResourceManager.getResourcePathFormRes(path)).exists());
		Pages.eval(page, "cam.fire('close', '');");
		assertTrue(shadowOf(camera).isReleased());
	}
}
