/*
 * Robolectric tests that open a page and make it call a WeChat bridge through
 * empBridge.fireBridgeMethod. WeChat's answer is then delivered by starting WXEntryActivity with
 * the extras the WeChat SDK uses. Probe records what the page's event handlers received, and the
 * tests read it back.
 */
package com.meltadex.SalesForcesPhone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** WeChat share, pay and sign-in from a page: the bridges send to WeChat, whose answer comes back through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * The script path of Probe.put, through which page JavaScript stores values that the test
	 * reads back with Pages.probe.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	private static BaseActivity page() throws Exception {
		StartUpActivity start = Pages.start();
		// Writes a script that only renders, opens /wx.html with goTo, and returns the activity
		// that Pages.next gives for it.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__wx.js", "Emp.page.render();".getBytes("UTF-8"));
		Pages.eval(start, "empBridge.goTo(JSON.stringify({url: '/wx.html'}));");
		return Pages.next(start);
	}

	/** WeChat's answer to a command, as it starts the app's WXEntryActivity (WeChat itself is not installed here). */
	private static WXEntryActivity weChatAnswers(BaseActivity page, int command, int errCode, String code) {
		// In the WeChat SDK, command 1 is sign-in, 2 a message send and 5 a payment. errCode -2 is
		// a user cancel and -4 a denied sign-in. errstr is "err" plus the code, so the message can
		// be traced to the page.
		Intent answer = new Intent(page, WXEntryActivity.class).putExtra("_wxapi_command_type", command)
				.putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_baseresp_errstr", "err" + errCode)
				.putExtra("_wxapi_sendauth_resp_token", code);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
	}

	/**
	 * Native graphics let the share's bitmap work run on real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareReportsWeChatsAnswerToThePage() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('onWebchatResponse', function(code, msg) { " + PROBE + "('shared', code + '|' + msg); });"
				// a news share without a picture of its own takes the app's picture; share answers nothing unless it fails
				+ PROBE + "('sent', String(empBridge.fireBridgeMethod('shareBridge', JSON.stringify({method: 'share', value: {type: 2,"
				+ " content: '新品上市', title: '新品', url: 'https://m.example/new', image: '', scene: 'session'}}))));");
		// String(null) is "null", so this shows that the share call returned nothing.
		assertEquals("null", Pages.probe("sent"));
		WXEntryActivity screen = weChatAnswers(page, 2, -2, null);
		// The page's handler joins code and message with a bar, so a cancelled share reads
		// -2|err-2.
		assertEquals("-2|err-2", Pages.probe("shared"));
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		// After passing the answer on, the entry activity finishes itself.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void payReportsAFailedPaymentToThePage() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('onWebPayResponseSuccess', function(code) { " + PROBE + "('paid', 'ok'); });"
				+ "Emp.on('onWebPayResponsefailure', function(code, msg) { " + PROBE + "('unpaid', code + '|' + msg); });"
				+ "empBridge.fireBridgeMethod('wxPayshareBridge', JSON.stringify({method: 'pay', value: {appId: 'wx0000000000000000',"
				+ " partnerId: '1', prepayId: 'p1', packageValue: 'Sign=WXPay', nonceStr: 'n', timeStamp: '1', sign: 's'}}));");
		weChatAnswers(page, 5, -2, null);
		assertEquals("-2|err-2", Pages.probe("unpaid"));
		// Probe.get is read directly, because the success handler must not have run at all.
		assertEquals(null, com.peldelia.emp.client.core.Probe.get("paid"));
	}

	@Test
	public void signInWithoutWeChatIsRefused() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('onWebPayResponsefailure', function(msg) { " + PROBE + "('denied', msg); });"
				+ PROBE + "('installed', empBridge.fireBridgeMethod('wxOAuthBridge', JSON.stringify({method: 'isWeixinAvilible'})));"
				+ "empBridge.fireBridgeMethod('wxOAuthBridge', JSON.stringify({method: 'oauth'}));");
		// The returned text also serves as the failure message of assertTrue.
		assertTrue(Pages.probe("installed"), Pages.probe("installed").contains("没有安装微信"));
		weChatAnswers(page, 1, -4, null);
		// The failed sign-in is reported through the same failure event the payment uses, with a
		// single message argument.
		assertEquals("用户取消授权", Pages.probe("denied"));
	}
}
