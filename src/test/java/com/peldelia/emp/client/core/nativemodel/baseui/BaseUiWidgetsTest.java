/*
 * Drives each base UI widget through a page script in the entry page's engine, then inspects the
 * native views it produced: layout params, scroll offsets, drawables, pixels, and the values the
 * page's handlers put into the Probe. Pages.page adds the LIB helpers so handlers can report with
 * put and log. Pages.probe waits for those keys, and frames advances the clock and draws for
 * animations. Sizes in scripts are in dp and go through Tools.dip2px before they are compared with
 * pixels. Touch and pinch events are built by hand with MotionEvent.obtain.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static com.peldelia.emp.client.core.Pages.frames;
import static com.peldelia.emp.client.core.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.seekbar.SeekBarView;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.uitl.Tools;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each widget a page declares: built from the page's JSON, set, called through fireModelMethod, and its
 * events sent back to the page's handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUiWidgetsTest {

	/**
	 * A single-pointer event at (x, y) with down time and event time both now and meta state 0.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** Two fingers on a line: the first at x 10, the second at x2. */
	private static MotionEvent fingers(int action, float x2) {
		// Pointer ids 0 and 1 mark the two fingers. Only x is set, so both lie on y = 0 and their
		// distance is x2 - 10.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 10;
		at[1].x = x2;
		// Pointer count 2. For ACTION_POINTER_DOWN, the action passed in carries the index of the
		// finger that went down.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Element 0 of the image matrix is its x scale, so a pinch that doubles the picture doubles
	 * this value.
	 */
	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[0];
	}

	/**
	 * Converts a dp string the way the widgets do, so expected pixels match whatever density the
	 * test runs at.
	 */
	private static int dp(StartUpActivity page, String dp) {
		return Tools.dip2px(page, dp);
	}

	@Test
	public void panelLaysOutBoxesAndAbsoluteChildrenAndMoves() throws Exception {
		// Label b is relative with left 30 and top 40, and moveTo with during 0 is fired right
		// after render.
		final StartUpActivity page = page("var p = Emp.page.add(Emp.widget('NativePanel', {modelId:'p', layout:'VBox', width:'200', height:'100'}));"
				+ "p.add(Emp.widget('NativeLabel', {modelId:'a', value:'a'}));"
				+ "p.add(Emp.widget('NativeLabel', {modelId:'b', value:'b', position:'relative', left:'30', top:'40'}));"
				+ "var h = Emp.page.add(Emp.widget('NativePanel', {modelId:'h', layout:'HBox'}));"
				+ "h.add(Emp.widget('NativeLabel', {modelId:'c', value:'c'}));"
				+ "Emp.page.render(); p.fire('moveTo', JSON.stringify({x:10, y:20, during:0}));");
		final View p = Pages.view(page, "p");
		// a relative child turns the panel into an absolute layout holding the box and the child at left/top
		assertTrue(p instanceof AbsoluteLayout);
		// Absolute children carry AbsoluteLayout params whose x and y are left and top converted
		// from dp.
		AbsoluteLayout.LayoutParams b = (AbsoluteLayout.LayoutParams) Pages.view(page, "b").getLayoutParams();
		assertEquals(dp(page, "30"), b.x);
		assertEquals(dp(page, "40"), b.y);
		// Label a sits in a vertical LinearLayout inside the absolute panel. Panel h has no
		// relative child, so it is itself the horizontal LinearLayout.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) Pages.view(page, "a").getParent()).getOrientation());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) Pages.view(page, "h")).getOrientation());
		// moveTo animates the panel's margins to x/y in dp
		assertTrue(frames(page, () -> ((ViewGroup.MarginLayoutParams) p.getLayoutParams()).topMargin == dp(page, "20")));
		assertEquals(dp(page, "10"), ((ViewGroup.MarginLayoutParams) p.getLayoutParams()).leftMargin);
	}

	@Test
	public void panelOverflowScrollsAndReportsTheEnd() throws Exception {
		// Three overflowing panels: y scrolls vertically, xy both ways and x horizontally. Each
		// holds a label larger than the panel, so there is room to scroll.
		final StartUpActivity page = page("var y = Emp.page.add(Emp.widget('NativePanel', {modelId:'y', layout:'VBox', overflow:'y', width:'100', height:'100'}));"
				+ "y.add(Emp.widget('NativeLabel', {modelId:'t', value:'t', height:'500'}));"
				+ "var xy = Emp.page.add(Emp.widget('NativePanel', {modelId:'xy', overflow:'xy', width:'100', height:'100'}));"
				+ "xy.add(Emp.widget('NativeLabel', {modelId:'u', value:'u', width:'500', height:'500'}));"
				+ "var x = Emp.page.add(Emp.widget('NativePanel', {modelId:'x', overflow:'x', width:'100', height:'50'}));"
				+ "x.add(Emp.widget('NativeLabel', {modelId:'v', value:'v', width:'500'}));"
				+ "Emp.on('yonScrollYEnd', function() { put('end', 'y'); });"
				+ "Emp.on('xonOpenRightDiv', function() { put('open', 'x'); });"
				+ "Emp.on('yafterRender', function(w, h) { put('size', w + 'x' + h); });"
				+ "Emp.page.render();");
		final ScrollView y = (ScrollView) Pages.view(page, "y");
		// The size put by yafterRender must equal the width and height the ScrollView was laid out
		// with.
		assertEquals(y.getWidth() + "x" + y.getHeight(), Pages.probe("size"));
		// once laid out, the page scrolls the panels
		Pages.eval(page, "y.fire('scrollToY', JSON.stringify({y:150, during:100}));"
				+ "xy.fire('scrollTo', JSON.stringify({x:60, y:70, during:100}));"
				+ "x.fire('scrollToX', JSON.stringify({x:50, during:100}));");
		final HVScrollView xy = (HVScrollView) Pages.view(page, "xy");
		// Waits until y reports reaching its scroll end, x reports onOpenRightDiv and xy reaches
		// 70 dp down. The other offsets are checked afterwards.
		assertTrue(frames(page, () -> Probe.get("end") != null && Probe.get("open") != null && xy.getScrollY() == dp(page, "70")));
		assertEquals(dp(page, "150"), y.getScrollY());
		assertEquals(dp(page, "60"), xy.getScrollX());
		assertEquals(dp(page, "50"), Pages.view(page, "x").getScrollX());
	}

	@Test
	public void labelTakesItsTextAndClassStyle() throws Exception {
		// The label starts with value a, class title and right alignment. setText then replaces
		// the text with b before getValue is read.
		StartUpActivity page = page("var l = Emp.page.add(Emp.widget('NativeLabel', {modelId:'l', value:'a', 'class':'title', hAlign:'right'}));"
				+ "Emp.page.render(); l.fire('setText', 'b'); put('v', l.fire('getValue'));");
		TextView l = (TextView) Pages.view(page, "l");
		assertEquals("b", Pages.probe("v"));
		// The text colour comes from the 'title' class style. The gravity combines hAlign right
		// with vertical centring.
		assertEquals(0xFF1E88E5, l.getCurrentTextColor());
		assertEquals(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL, l.getGravity());
	}

	@Test
	public void buttonClickReachesThePageAndShowsItsPressedImage() throws Exception {
		// Two background images, one for normal and one for pressed state, and an onClick
		// listener.
		StartUpActivity page = page("var b = Emp.page.add(Emp.widget('NativeButton', {modelId:'b', value:'OK', events:['onClick'],"
				+ " width:'80', height:'40', backgroundImage:'/images/icon.png', backgroundImagePress:'/images/splash.png'}));"
				+ "Emp.on('bonClick', function() { put('clicked', b.fire('getValue')); });"
				+ "Emp.page.render(); b.fire('setText', 'Go');");
		View b = Pages.view(page, "b");
		// The handler reads the value after setText, so "Go" rather than "OK" shows the text was
		// updated.
		b.performClick();
		assertEquals("Go", Pages.probe("clicked"));
		// Pressing switches the background's current drawable to the pressed image; the bitmap
		// size below identifies which image that is.
		b.setPressed(true);
		Bitmap pressed = ((BitmapDrawable) b.getBackground().getCurrent()).getBitmap();
		assertEquals(36, pressed.getWidth());
		assertEquals(64, pressed.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageLoadsLocalAssetAndHttpImages() throws Exception {
		// Reads the splash image from the assets, so the test server and the local file serve the
		// same bytes.
		byte[] splash = Files.readAllBytes(new File("src/main/assets/systemTemplate/apps/main/res/skins/default/images/splash.png").toPath());
		// Counts server hits, so the test can check that the HTTP image is fetched exactly once.
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 binds a free port, which is read back to build the image URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/s.png", ex -> {
			hits.incrementAndGet();
			ex.getResponseHeaders().add("Content-Type", "image/png");
			ex.sendResponseHeaders(200, splash.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(splash);
			}
		});
		server.start();
		try {
			StartUpActivity start = Pages.start();
			// Writes the splash into the app's files directory so its absolute path can be used as
			// a src.
			File local = new File(start.getFilesDir(), "local.png");
			Files.write(local.toPath(), splash);
			// LIB is prepended by hand because Pages.start is used instead of Pages.page, which
			// gives the files directory before the script runs.
			Pages.eval(start, Pages.LIB + "var i = Emp.page.add(Emp.widget('NativeImage', {modelId:'i', width:'100', height:'100', src:'/images/icon.png', circleClip:'true', events:['onClick']}));"
					+ "Emp.on('ionClick', function() { put('click', 'i'); });"
					+ "var f = Emp.page.add(Emp.widget('NativeImage', {modelId:'f', width:'100', height:'100', src:'" + local.getAbsolutePath() + "'}));"
					+ "Emp.page.render();");
			final ImageView i = (ImageView) Pages.view(start, "i");
			ImageView f = (ImageView) Pages.view(start, "f");
			// The bitmap sizes tell the sources apart: the icon asset for i and the splash file
			// for f.
			assertEquals(48, ((BitmapDrawable) i.getDrawable()).getBitmap().getWidth());
			assertEquals(64, ((BitmapDrawable) f.getDrawable()).getBitmap().getHeight());
			// circle clip: the corner of the drawn image stays empty, its centre does not
			Bitmap shot = Bitmap.createBitmap(i.getWidth(), i.getHeight(), Bitmap.Config.ARGB_8888);
			i.draw(new Canvas(shot));
			// Shifting the pixel right by 24 leaves only its alpha, and the corner must be fully
			// transparent.
			assertEquals(0, shot.getPixel(1, 1) >>> 24);
			assertTrue(shot.getPixel(i.getWidth() / 2, i.getHeight() / 2) >>> 24 > 0);
			i.performClick();
			assertEquals("i", Pages.probe("click"));

			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/s.png";
			// setSrc switches to the HTTP URL with fitCenter. getValue must return the new URL at
			// once, while the bitmap arrives later.
			Pages.eval(start, "i.fire('setSrc', JSON.stringify({src:'" + url + "', scaleType:'fitCenter'})); put('src', i.fire('getValue'));");
			assertEquals(url, Pages.probe("src"));
			assertEquals(ImageView.ScaleType.FIT_CENTER, i.getScaleType());
			// The splash is taller than it is wide, which tells it apart from the icon once the
			// download lands.
			assertTrue(frames(start, () -> i.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) i.getDrawable()).getBitmap().getHeight() > ((BitmapDrawable) i.getDrawable()).getBitmap().getWidth()));
			assertEquals(1, hits.get());
		} finally {
			// A stop delay of 0 closes the server at once, whether or not the assertions passed.
			server.stop(0);
		}
	}

	@Test
	public void aScalableImageZoomsOnlyFromFingersPlacedApart() throws Exception {
		StartUpActivity page = page("Emp.page.add(Emp.widget('NativeImage', {modelId:'i', width:'100', height:'100', src:'/images/icon.png', scalable:'true'}));"
				+ "Emp.page.render();");
		ImageView i = (ImageView) Pages.view(page, "i");
		// The pointer-down action for the second finger, with pointer index 1 packed in above
		// ACTION_POINTER_INDEX_SHIFT.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		float start = scale(i);
		// a second finger 5 pixels from the first starts no zoom, so spreading them scales nothing
		i.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		// Fingers at 10 and 15 are 5 pixels apart, so no zoom starts and the move to 100 leaves
		// the scale unchanged.
		i.dispatchTouchEvent(fingers(second, 15));
		i.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100));
		assertEquals(start, scale(i), 0.001f);
		// Lifting the finger ends this gesture before the next one begins.
		i.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 0));
		// fingers 40 pixels apart spread to 80 double the picture
		i.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		// The start distance is 50 - 10 = 40 and the moved distance is 90 - 10 = 80, a ratio of 2,
		// so the x scale doubles.
		i.dispatchTouchEvent(fingers(second, 50));
		i.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 90));
		assertEquals(2 * start, scale(i), 0.001f);
	}

	/** Whether any pixel of the view, 5 pixels in from its edges, is not the given colour. */
	private static boolean drawsOtherThan(View view, int color) {
		// Draws the view off-screen into a bitmap of its own size.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// The 5-pixel margin keeps the border stroke out of the scan.
		for (int x = 5; x < view.getWidth() - 5; x++) {
			for (int y = 5; y < view.getHeight() - 5; y++) {
				if (shot.getPixel(x, y) != color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void borderedInputAndImageShowTheirContentOverTheirBackground() throws Exception {
		// Both widgets share the same border and red background, so any non-red pixel inside means
		// content was drawn over it.
		StartUpActivity page = page("var b = {borderColor:'#00FF00', borderWidth:'2', backgroundColor:'#FF0000'};"
				+ "Emp.page.add(Emp.widget('NativeInputText', Object.assign({modelId:'t', width:'200', height:'60', value:'WWWW', color:'#000000'}, b)));"
				+ "Emp.page.add(Emp.widget('NativeImage', Object.assign({modelId:'i', width:'100', height:'100', src:'/images/icon.png'}, b)));"
				+ "Emp.page.render();");
		assertTrue(drawsOtherThan(Pages.view(page, "t"), 0xFFFF0000));
		assertTrue(drawsOtherThan(Pages.view(page, "i"), 0xFFFF0000));
	}

	@Test
	public void inputTextReportsChangeFocusAndKeys() throws Exception {
		// length 5 caps the text and widgetType textarea makes it multi-line; o exists only to
		// take the focus away.
		StartUpActivity page = page("var t = Emp.page.add(Emp.widget('NativeInputText', {modelId:'t', value:'ab', length:'5', widgetType:'textarea'}));"
				+ "var o = Emp.page.add(Emp.widget('NativeInputText', {modelId:'o'}));"
				+ "Emp.on('tonChange', function(a, b) { put('change', a + '>' + b); });"
				+ "Emp.on('tonFocus', function() { log('focus', 'focus'); });"
				+ "Emp.on('tonBlur', function() { log('focus', 'blur'); });"
				+ "Emp.on('tonKeyDown', function(k) { put('key', k); });"
				+ "Emp.page.render(); t.fire('setValue', 'abcdefg');");
		EditText t = (EditText) Pages.view(page, "t");
		// the length cuts the value, and the cursor goes to the end of what is shown
		assertEquals("ab>abcde", Pages.probe("change"));
		assertEquals(5, t.getSelectionEnd());
		// The maximum line count the textarea widget type sets.
		assertEquals(100, t.getMaxLines());
		t.requestFocus();
		Pages.view(page, "o").requestFocus();
		// Focusing t and then o fires focus and then blur, which log appends in order.
		assertEquals("focus;blur;", Pages.probe("focus"));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The Enter key reaches the page's onKeyDown handler as "return".
		assertEquals("return", Pages.probe("key"));
	}

	@Test
	public void encryptInputGivesItsValueAndReportsFocus() throws Exception {
		// maxLength 8 leaves room for the six digits set later; o only takes the focus.
		StartUpActivity page = page("var e = Emp.page.add(Emp.widget('NativeEncryptInputText', {modelId:'e', maxLength:'8'}));"
				+ "Emp.page.add(Emp.widget('NativeInputText', {modelId:'o'}));"
				+ "Emp.on('eonFocus', function() { log('focus', 'focus'); });"
				+ "Emp.on('eonBlur', function() { log('focus', 'blur'); });"
				+ "Emp.page.render();");
		EditText e = (EditText) Pages.view(page, "e");
		e.requestFocus();
		e.setText("1234");
		Pages.view(page, "o").requestFocus();
		assertEquals("focus;blur;", Pages.probe("focus"));
		e.setText("123456");
		// getEncryptValue with argument '1' must give back the digits typed, here 123456.
		Pages.eval(page, "put('ok', e.fire('getEncryptValue', '1'));");
		assertEquals("123456", Pages.probe("ok"));
	}

	@Test
	public void spinnerKeepsItsItemsAndReportsTheChoice() throws Exception {
		// Two items are given, addItem appends Three and removeItem drops value 1, leaving Two and
		// Three. setValue 2 selects Two.
		StartUpActivity page = page("var s = Emp.page.add(Emp.widget('NativeSpinner', {modelId:'s',"
				+ " items:[{value:'1', text:'One'}, {value:'2', text:'Two'}]}));"
				+ "Emp.on('sonChange', function(a, b) { log('change', a + '>' + b); });"
				+ "Emp.page.render(); s.fire('addItem', JSON.stringify({value:'3', text:'Three'})); s.fire('removeItem', '1');"
				+ "s.fire('setValue', '2');");
		Spinner s = (Spinner) Pages.view(page, "s");
		assertEquals(2, s.getAdapter().getCount());
		assertEquals("Three", s.getAdapter().getItem(1));
		// Selecting position 1 (Three) fires onChange from 2 to 3. The spinner's callback arrives
		// through the main looper, hence waitFor.
		s.setSelection(1);
		// endsWith is used because the earlier setValue may already have logged a change.
		assertTrue(Pages.waitFor(() -> String.valueOf(Probe.get("change")).endsWith("2>3;"), 5000));
		Pages.eval(page, "put('v', s.fire('getValue'));");
		assertEquals("3", Pages.probe("v"));
	}

	@Test
	public void dateOpensAPickerAndReportsTheNewDate() throws Exception {
		StartUpActivity page = page("var d = Emp.page.add(Emp.widget('NativeDate', {modelId:'d', value:'2020-01-15'}));"
				+ "Emp.on('donChange', function(a, b) { put('change', a + '>' + b); });"
				+ "Emp.page.render();");
		Pages.view(page, "d").performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(15, dialog.getDatePicker().getDayOfMonth());
		// DatePicker months count from 0, so month 1 is February, giving 2021-02-03.
		dialog.updateDate(2021, 1, 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2020-01-15>2021-02-03", Pages.probe("change"));
		assertEquals("2021-02-03", ((TextView) Pages.view(page, "d")).getText().toString());
	}

	@Test
	public void radioGroupReportsTheChoiceAndDropsItems() throws Exception {
		// Item b starts checked, and the VBox layout stacks the buttons vertically.
		StartUpActivity page = page("var r = Emp.page.add(Emp.widget('NativeRadioGroup', {modelId:'r', layout:'VBox',"
				+ " items:[{value:'a', text:'A'}, {value:'b', text:'B', checked:true}, {value:'c', text:'C'}]}));"
				+ "Emp.on('ronChange', function(a, b) { put('change', a + '>' + b); });"
				+ "Emp.page.render(); put('first', r.fire('getValue'));");
		RadioGroup r = (RadioGroup) Pages.view(page, "r");
		assertEquals("b", Pages.probe("first"));
		assertEquals(RadioGroup.VERTICAL, r.getOrientation());
		// Clears the probes so only the click's change is read.
		Probe.clear();
		// The radio buttons are tagged with their values, so findViewWithTag finds the one for a.
		r.findViewWithTag("a").performClick();
		assertEquals("b>a", Pages.probe("change"));
		// getProperty items serialises the remaining items, and B is still among them after c is
		// removed.
		Pages.eval(page, "r.fire('removeItem', 'c'); put('items', r.fire('getProperty', 'items'));");
		assertEquals(2, r.getChildCount());
		assertTrue(Pages.probe("items").contains("\"B\""));
		// a dropped value can come back
		Pages.eval(page, "r.fire('addItem', JSON.stringify({value:'c', text:'C'}));");
		assertEquals(3, r.getChildCount());
	}

	@Test
	public void checkBoxReportsItsState() throws Exception {
		StartUpActivity page = page("var c = Emp.page.add(Emp.widget('NativeCheckBox', {modelId:'c', text:'Agree'}));"
				+ "Emp.on('conChange', function(a, b) { put('change', a + '>' + b); });"
				+ "Emp.page.render();");
		TextView c = (TextView) Pages.view(page, "c");
		assertEquals("Agree", c.getText().toString());
		// A click toggles the box from unchecked to checked.
		c.performClick();
		assertEquals("false>true", Pages.probe("change"));
		Pages.eval(page, "put('v', c.fire('getValue'));");
		assertEquals("true", Pages.probe("v"));
	}

	@Test
	public void switchButtonReportsATap() throws Exception {
		StartUpActivity page = page("var s = Emp.page.add(Emp.widget('NativeSwitchButton', {modelId:'s', switchStatus:'true'}));"
				+ "Emp.on('sonChange', function(a, b) { put('change', a + '>' + b); });"
				+ "Emp.page.render();");
		View s = Pages.view(page, "s");
		// A tap: down and up only one pixel apart toggles the switch from true to false.
		s.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		s.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 10));
		assertEquals("true>false", Pages.probe("change"));
	}

	@Test
	public void seekBarReportsTheReleasedStep() throws Exception {
		// s has maximum 100 and step 50; m has maximum 200, starts at 150 and has step 50.
		StartUpActivity page = page("var s = Emp.page.add(Emp.widget('NativeSeekBar', {modelId:'s', width:'200', maxValue:'100', step:'50'}));"
				+ "Emp.page.add(Emp.widget('NativeSeekBar', {modelId:'m', width:'200', maxValue:'200', progress:'150', step:'50'}));"
				+ "Emp.on('sonChange', function(a, b) { put('change', a + '>' + b); });"
				+ "Emp.on('monChange', function(a, b) { put('fromMax', a + '>' + b); });"
				+ "Emp.page.render();");
		// a start value above the default maximum of 100 stays as given
		SeekBarView m = (SeekBarView) Pages.view(page, "m");
		// Releasing at the middle of m gives half of its maximum 200, which is 100, reported from
		// the start value 150.
		m.getThumbView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, m.getWidth() / 2f, 5));
		assertEquals("150>100", Pages.probe("fromMax"));
		SeekBarView s = (SeekBarView) Pages.view(page, "s");
		View thumb = s.getThumbView();
		// Half-way on s is 50 of 100, a multiple of the step 50.
		thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, s.getWidth() / 2f, 5));
		assertEquals("0>50", Pages.probe("change"));
		// a drag only moves the thumb; the value changes on release
		Probe.clear();
		// Down and up at three quarters is 75 of 100, which the bar reports as step 100 only on
		// release.
		thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, s.getWidth() * 3 / 4f, 5));
		thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, s.getWidth() * 3 / 4f, 5));
		assertEquals("50>100", Pages.probe("change"));
	}

	@Test
	public void progressTakesValueColourAndTicks() throws Exception {
		// start makes the bar advance on its own after setProgress.
		StartUpActivity page = page("var p = Emp.page.add(Emp.widget('NativeProgress', {modelId:'p', width:'200', barType:'progressBar'}));"
				+ "Emp.on('ponChange', function(a, b) { log('progress', a + '>' + b); });"
				+ "Emp.page.render(); p.fire('setProgress', '40'); p.fire('setColor', '#00FF00'); p.fire('start');");
		ProgressBar p = (ProgressBar) Pages.view(page, "p");
		assertEquals(40, p.getProgress());
		// The progress drawable is a ClipDrawable wrapping a ShapeDrawable, whose paint takes the
		// colour given by setColor.
		ShapeDrawable bar = (ShapeDrawable) ((ClipDrawable) p.getProgressDrawable()).getDrawable();
		assertEquals(0xFF00FF00, bar.getPaint().getColor());
		// After setProgress 40, start adds one tick of 5. waitFor stops as soon as exactly these
		// two changes are logged.
		assertTrue(Pages.waitFor(() -> String.valueOf(Probe.get("progress")).equals("0>40;40>45;"), 5000));
		Pages.eval(page, "p.fire('stop');");
		// stop resets the progress to 0, which is logged as a third change.
		assertEquals("0>40;40>45;45>0;", Probe.get("progress"));
	}
}
