/*
 * Renders small pages of NativeLabel, NativePanel and NativeButton widgets through Pages.page,
 * then checks what reaches the Android views and what the page script hears back. Gestures are fed
 * in as synthetic MotionEvents, and the main looper is advanced with Robolectric so that timed
 * events such as a long press can fire. A shadowed ConnectivityManager and a broadcast stand in
 * for a network change. Layout and text sizes are compared against the Tools conversions through
 * the dp and sp helpers. Scripts report through log and put, and the tests read those values back
 * with Pages.probe or Probe.get.
 */
package com.peldelia.emp.client.core.nativemodel;

import static com.peldelia.emp.client.core.Pages.frames;
import static com.peldelia.emp.client.core.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.uitl.Tools;

import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What every widget shares (BaseWidgetModel, other/MyGestureListener): common events, and the rules a page's
 * sizes, CSS and containers follow.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWidgetModelTest {

	/**
	 * Converts a dp string with Tools.dip2px, so the expected pixel sizes follow the test device's
	 * density.
	 */
	private static int dp(Context c, String dp) {
		return Tools.dip2px(c, dp);
	}

	/** A finger put down at (x, y0), moved to y1 and x1 over 40 ms and lifted. */
	private static void swipe(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			// Step i covers i quarters of the distance, so for y0 = 180 and y1 = 20 the moves land
			// at y 140, 100, 60 and 20, ten milliseconds apart.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void swipesAndHoldReachThePage() throws Exception {
		// The label is 300 by 300, so the 160-unit swipes below start and end inside it. Each
		// event the page should hear is listed in events, and its handler name is the modelId
		// followed by the event.
		StartUpActivity page = page("Emp.page.add(Emp.widget('NativeLabel', {modelId:'l', value:'drag me', width:'300', height:'300',"
				+ " events:['onSwipeUp', 'onSwipeDown', 'onSwipeLeft', 'onClickHold']}));"
				+ "Emp.on('lonSwipeUp', function() { log('g', 'up'); });"
				+ "Emp.on('lonSwipeDown', function() { log('g', 'down'); });"
				+ "Emp.on('lonSwipeLeft', function() { log('g', 'left'); });"
				+ "Emp.on('lonClickHold', function() { log('g', 'hold'); });"
				+ "Emp.page.render();");
		View l = Pages.view(page, "l");
		// An upward swipe from y 180 to 20, then a downward one, then a leftward one from x 180 to
		// 20; each should log once, in that order.
		swipe(l, 100, 180, 100, 20);
		swipe(l, 100, 20, 100, 180);
		swipe(l, 180, 100, 20, 100);
		long t = SystemClock.uptimeMillis();
		// A down with no matching up: idling the main looper for one second lets the long-press
		// delay pass, so onClickHold fires.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// log appends each entry followed by a semicolon, as the expected string shows.
		assertEquals("up;down;left;hold;", Pages.probe("g"));
	}

	@Test
	public void animationReportsItsStartAndEnd() throws Exception {
		StartUpActivity page = page("var l = Emp.page.add(Emp.widget('NativeLabel', {modelId:'l', value:'fade'}));"
				+ "Emp.on('lonAnimationStart', function(id) { log('a', 'start ' + id); });"
				+ "Emp.on('lonAnimationEnd', function(id) { log('a', 'end ' + id); });"
				+ "Emp.page.render();"
				+ "l.fire('setAnimal', JSON.stringify([{content:{modelId:'l', animalType:'alpha', fromAlpha:0, toAlpha:1, duration:100}}]));");
		// The animation runs over frames, so frames keeps running the page until both start and
		// end have been logged for l, and reports whether that happened.
		assertTrue(frames(page, () -> "start l;end l;".equals(Probe.get("a"))));
	}

	@Test
	public void networkChangeReachesThePage() throws Exception {
		StartUpActivity page = page("Emp.page.add(Emp.widget('NativeLabel', {modelId:'l', value:'net', events:['onNetStateChanged']}));"
				+ "Emp.on('lonNetStateChanged', function(type) { put('net', type); });"
				+ "Emp.page.render();");
		ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow makes wifi the active network, and the connectivity broadcast then makes the
		// label report the type as "wifi".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("wifi", Pages.probe("net"));
	}

	@Test
	public void attrAdapterSetsWhatAValueNames() throws Exception {
		// setValue '1' picks the '1' entry of attrAdapter, giving red text, and getValue returns
		// the value just set.
		StartUpActivity page = page("var l = Emp.page.add(Emp.widget('NativeLabel', {modelId:'l', value:'0',"
				+ " attrAdapter:{'1':{color:'#FF0000'}, other:{color:'#0000FF', width:'x'}}}));"
				+ "Emp.page.render(); l.fire('setValue', '1'); put('one', l.fire('getValue'));");
		TextView l = (TextView) Pages.view(page, "l");
		assertEquals("1", Pages.probe("one"));
		// 0xFFFF0000 is '#FF0000' with full alpha added, which is how getCurrentTextColor returns
		// it.
		assertEquals(0xFFFF0000, l.getCurrentTextColor());
		// a value without its own entry takes "other"; width and height take the value itself
		Pages.eval(page, "l.fire('setValue', '40');");
		assertEquals(0xFF0000FF, l.getCurrentTextColor());
		// With value '40', the 'x' width in the other entry resolves to 40 dp.
		assertEquals(dp(page, "40"), l.getLayoutParams().width);
	}

	@Test
	public void displayAndVisibilityHideAndAreReportedBack() throws Exception {
		StartUpActivity page = page("var a = Emp.page.add(Emp.widget('NativeLabel', {modelId:'a', value:'a', display:'none'}));"
				+ "var b = Emp.page.add(Emp.widget('NativeLabel', {modelId:'b', value:'b'}));"
				+ "Emp.page.render(); b.fire('setVisibility', 'hidden'); put('display', a.fire('getDisplay'));");
		// display 'none' becomes GONE, which takes no space, while visibility 'hidden' becomes
		// INVISIBLE, which keeps its space. getDisplay returns the page's value 'none'.
		assertEquals(View.GONE, Pages.view(page, "a").getVisibility());
		assertEquals(View.INVISIBLE, Pages.view(page, "b").getVisibility());
		assertEquals("none", Pages.probe("display"));
	}

	@Test
	public void sizesAreDpOrPercentAndFillTheBoxAxis() throws Exception {
		StartUpActivity page = page("var h = Emp.page.add(Emp.widget('NativePanel', {modelId:'h', layout:'HBox', width:'300', height:'100'}));"
				+ "h.add(Emp.widget('NativeLabel', {modelId:'a', value:'a', width:'100%', marginLeft:'10', paddingTop:'5'}));"
				+ "h.add(Emp.widget('NativeLabel', {modelId:'b', value:'b', width:'50', height:'100%'}));"
				+ "var v = Emp.page.add(Emp.widget('NativePanel', {modelId:'v', layout:'VBox', width:'300', height:'300'}));"
				+ "v.add(Emp.widget('NativeLabel', {modelId:'c', value:'c', height:'100%'}));"
				+ "v.add(Emp.widget('NativeLabel', {modelId:'d', value:'d', weight:'2'}));"
				+ "var e = v.add(Emp.widget('NativeLabel', {modelId:'e', value:'e', position:'relative', height:'100%', marginTop:'10'}));"
				+ "Emp.page.render(); put('mt', e.fire('getMarginTop'));");
		LinearLayout.LayoutParams a = (LinearLayout.LayoutParams) Pages.view(page, "a").getLayoutParams();
		LinearLayout.LayoutParams b = (LinearLayout.LayoutParams) Pages.view(page, "b").getLayoutParams();
		// In the HBox the width runs along the axis: '100%' becomes MATCH_PARENT with weight 1, so
		// a fills what b's fixed 50 dp leaves. b's '100%' height runs across the axis, so it gets
		// MATCH_PARENT but keeps weight 0.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.width);
		assertEquals(1f, a.weight, 0f);
		assertEquals(dp(page, "10"), a.leftMargin);
		assertEquals(dp(page, "5"), Pages.view(page, "a").getPaddingTop());
		assertEquals(dp(page, "50"), b.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, b.height);
		assertEquals(0f, b.weight, 0f);
		// In the VBox the axis is height: c's '100%' gives weight 1, and d's explicit weight is 2.
		assertEquals(1f, ((LinearLayout.LayoutParams) Pages.view(page, "c").getLayoutParams()).weight, 0f);
		assertEquals(2f, ((LinearLayout.LayoutParams) Pages.view(page, "d").getLayoutParams()).weight, 0f);
		// a relative child sits in the absolute layout: it takes no weight and no margin
		AbsoluteLayout.LayoutParams e = (AbsoluteLayout.LayoutParams) Pages.view(page, "e").getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, e.height);
		// getMarginTop reports "0" for the relative child, even though its props gave marginTop
		// '10'.
		assertEquals("0", Pages.probe("mt"));
	}

	@Test
	public void ownPropertiesWinOverClassTypeAndWildcardCss() throws Exception {
		StartUpActivity page = page("Emp.page.add(Emp.widget('NativeLabel', {modelId:'plain', value:'p'}));"
				+ "Emp.page.add(Emp.widget('NativeLabel', {modelId:'title', value:'t', 'class':'title'}));"
				+ "Emp.page.add(Emp.widget('NativeLabel', {modelId:'own', value:'o', 'class':'title', fontSize:'12', color:'#FF0000'}));"
				+ "Emp.page.render();");
		TextView plain = (TextView) Pages.view(page, "plain");
		TextView title = (TextView) Pages.view(page, "title");
		TextView own = (TextView) Pages.view(page, "own");
		// plain has no class, so its 0xFF333333 color and 16 sp size come from the shared styles.
		// The title class gives blue and 22 sp, and own's fontSize and color override its class.
		assertEquals(0xFF333333, plain.getCurrentTextColor());
		assertEquals(sp(page, 16), plain.getTextSize(), 0.01f);
		assertEquals(0xFF1E88E5, title.getCurrentTextColor());
		assertEquals(sp(page, 22), title.getTextSize(), 0.01f);
		assertEquals(0xFFFF0000, own.getCurrentTextColor());
		assertEquals(sp(page, 12), own.getTextSize(), 0.01f);
	}

	private static float sp(Context c, int size) {
		// Follows the same two steps as the widget text: Tools.adapterSP scales the size, then
		// TypedValue turns sp into pixels with the page's display metrics.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Tools.adapterSP(size), c.getResources().getDisplayMetrics());
	}

	@Test
	public void pressedImageSetByThePageShowsWhenPressed() throws Exception {
		StartUpActivity page = page("var b = Emp.page.add(Emp.widget('NativeButton', {modelId:'b', value:'OK', width:'80', height:'40'}));"
				+ "Emp.page.render(); b.fire('setNormalBackgroundImage', '/images/icon.png');"
				+ "b.fire('setPressBackgroundImage', '/images/splash.png'); b.fire('setBackground');");
		View b = Pages.view(page, "b");
		// getCurrent returns the drawable for the view's present state. The normal image is 48 px
		// wide and the pressed one is 36 px, so the width shows which image is in use.
		assertEquals(48, ((BitmapDrawable) b.getBackground().getCurrent()).getBitmap().getWidth());
		// setPressed changes the view's drawable state, so getCurrent now returns the pressed
		// image.
		b.setPressed(true);
		assertEquals(36, ((BitmapDrawable) b.getBackground().getCurrent()).getBitmap().getWidth());
	}
}
