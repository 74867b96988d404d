/*
 * Drives the login screens against the replacement server, following intents, toasts and server
 * state. Tests open activities with Robolectric, type into fields and tap views by id. They then
 * wait for started intents or toasts while real requests run. Server state is set up and read
 * under the store's lock, since the server thread reads it at the same time.
 */
package com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.AppTestBase;
import com.main.Main_DataModel;
import com.renmetix.Setting;
import com.task.data.MyTimer;
import com.util.HelpTools;
import com.valvatec.GuideActivity;
import com.valvatec.StartActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Launcher, guide, number, register, login, reset, SMS code, log out; and their rules. */
public class LoginTest extends AppTestBase {

	/**
	 * Both the countdown field on LoginPutInfo and MyTimer.isRuning are static, so they are reset
	 * by reflection; otherwise a countdown from one test could leave the code button disabled in
	 * the next.
	 */
	@Before
	public void freshCountdown() throws Exception {
		Field timer = LoginPutInfo.class.getDeclaredField("myTimer");
		timer.setAccessible(true);
		timer.set(null, null);
		MyTimer.isRuning = false;
	}

	@Test
	public void launchGuideOnceThenNumberOrHome() {
		// A first launch opens the guide; open builds whichever activity the intent names.
		GuideActivity g = open(next(start()));
		ViewGroup root = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		ViewPager pager = (ViewPager) root.getChildAt(0);
		ViewGroup dots = (ViewGroup) root.getChildAt(1);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The current page's dot is disabled and the others are enabled, so moving to the last
		// page enables dot 0 and disables dot 2.
		assertFalse(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());
		endGuide(g);
		// Ending the guide records in first_pref that it was seen, so the next launch goes
		// straight to number entry.
		assertFalse(g.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		assertTrue(g.isFinishing());
		assertEquals(LoginPutNumber.class.getName(), name(next(g)));
		assertEquals(LoginPutNumber.class.getName(), name(next(start())));
		// With a saved login number the launcher skips to the home screen.
		HelpTools.insertXml(HelpTools.LoginNumber, "13710000011");
		assertEquals(Main_DataModel.class.getName(), name(next(start())));
	}

	@Test
	public void numberOpensRegisterOrLoginByRetCode() {
		LoginPutNumber n = Robolectric.buildActivity(LoginPutNumber.class).setup().get();
		type(n, R.id.edit_phone, "13710000021");
		tap(n, R.id.bt_confirm);
		// The server has no account for this number, so register opens with type 1; after account
		// adds one, the same tap opens login with type 2.
		Intent reg = waitNext(n);
		assertEquals(1, reg.getIntExtra("LoginType", 0));
		assertEquals("用户注册", reg.getStringExtra("title"));
		assertEquals("13710000021", reg.getStringExtra("phoneNumber"));
		account("13710000022");
		type(n, R.id.edit_phone, "13710000022");
		tap(n, R.id.bt_confirm);
		Intent login = waitNext(n);
		assertEquals(2, login.getIntExtra("LoginType", 0));
		assertEquals("用户登录", login.getStringExtra("title"));
	}

	@Test
	public void freshInstallGuideNumberRegisterHome() {
		String number = "13710000031";
		GuideActivity g = open(next(start()));
		endGuide(g);
		LoginPutNumber n = open(next(g));
		type(n, R.id.edit_phone, number);
		tap(n, R.id.bt_confirm);
		LoginPutInfo r = open(waitNext(n));
		assertEquals("用户注册", r.text_center.getText().toString());
		// The register screen requests a code on its own, without a tap; the toast confirms that
		// the server sent it, and the button shows the 120-second countdown.
		waitFor(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码已发送至：" + number, text(r, R.id.text_topNotice));
		assertEquals("120秒", text(r, R.id.bt_code));
		// The code is taken from the server; on this screen the field with id edit_phone holds the
		// code, not a phone number.
		type(r, R.id.edit_phone, server.lastCode(number));
		type(r, R.id.edit_pwd, "abc123");
		tap(r, R.id.bt_confirm);
		Intent home = waitNext(r);
		assertEquals(Main_DataModel.class.getName(), name(home));
		assertEquals(number, HelpTools.getXml(HelpTools.LoginNumber));
		// Reaching home finishes both earlier screens, and the password the server stored is the
		// one typed.
		assertTrue(n.isFinishing() && r.isFinishing());
		assertEquals("abc123", server.store().accounts.get(number).password);
		assertFalse(open(home).isFinishing());
	}

	@Test
	public void loginWrongThenRightPassword() {
		String number = "13710000041";
		account(number);
		LoginPutNumber n = Robolectric.buildActivity(LoginPutNumber.class).setup().get();
		type(n, R.id.edit_phone, number);
		tap(n, R.id.bt_confirm);
		LoginPutInfo l = open(waitNext(n));
		assertEquals(number, text(l, R.id.edit_phone));
		type(l, R.id.edit_pwd, "654321");
		tap(l, R.id.bt_confirm);
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password starts nothing and saves no login number.
		assertNull(next(l));
		assertNull(HelpTools.getXml(HelpTools.LoginNumber));
		type(l, R.id.edit_pwd, "123456");
		tap(l, R.id.bt_confirm);
		assertEquals(Main_DataModel.class.getName(), name(waitNext(l)));
		assertEquals(number, HelpTools.getXml(HelpTools.LoginNumber));
		// A successful login creates a database named after the number.
		assertTrue(l.getDatabasePath(number).exists());
		assertTrue(n.isFinishing() && l.isFinishing());
		assertTrue(server.store().accounts.get(number).online);
	}

	@Test
	public void resetPasswordThenLogin() {
		String number = "13710000051";
		account(number);
		LoginPutInfo l = open(info(2, number));
		// Forgot password opens the reset screen, which requests a code without a tap; hence the
		// wait before reading it from the server.
		tap(l, R.id.text_forgetPwd);
		LoginPutInfo r = open(next(l));
		assertEquals("密码找回", r.text_center.getText().toString());
		assertEquals("重置密码并登陆", text(r, R.id.bt_confirm));
		waitFor(() -> server.lastCode(number) != null);
		type(r, R.id.edit_phone, server.lastCode(number));
		type(r, R.id.edit_pwd, "newpass1");
		tap(r, R.id.bt_confirm);
		assertEquals(Main_DataModel.class.getName(), name(waitNext(r)));
		assertEquals("newpass1", server.store().accounts.get(number).password);
		assertEquals(number, HelpTools.getXml(HelpTools.LoginNumber));
		assertTrue(l.isFinishing() && r.isFinishing());
	}

	@Test
	public void smsCodeFillsField() {
		LoginPutInfo r = open(info(1, "13710000061"));
		// A message with a ten-digit phone number and no six-digit code leaves the field empty,
		// while the one with a six-digit code fills it. idle runs the receiver's work on the main
		// looper.
		RuntimeEnvironment.getApplication().sendBroadcast(sms("请拨4008001234咨询"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(r, R.id.edit_phone));
		RuntimeEnvironment.getApplication().sendBroadcast(sms("您的验证码为987654，10分钟内有效。"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("987654", text(r, R.id.edit_phone));
	}

	@Test
	public void logoutClearsBoundNumbers() {
		String number = "13710000071";
		// loggedIn stores the account on the server with this watch bound and saves the number
		// locally; the keys below imitate a user with a device selected.
		loggedIn(number, "3520010001");
		synchronized (server.store()) {
			server.store().accounts.get(number).online = true;
		}
		HelpTools.insertXml(HelpTools.IsHasDevice, "2");
		HelpTools.insertXml(HelpTools.CurrentWatchId, "3520010001");
		HelpTools.insertXml(HelpTools.CurrentPhoneNumber, "13912340001");
		HelpTools.insertXml(HelpTools.AllWatchList, "{\"relateRes\":[{\"resId\":\"3520010001\"}]}");
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		tap(s, R.id.bt_exit);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出当前账号吗？", ((TextView) d.findViewById(R.id.text_notice)).getText().toString());
		// tbt_right cancels, so the dialog closes and the keys stay; tbt_left, tapped later,
		// confirms the logout.
		d.findViewById(R.id.tbt_right).performClick();
		assertFalse(d.isShowing());
		assertEquals("13912340001", HelpTools.getXml(HelpTools.CurrentPhoneNumber));
		tap(s, R.id.bt_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_left).performClick();
		assertEquals(LoginPutNumber.class.getName(), name(next(s)));
		assertTrue(s.isFinishing());
		// Logout clears every listed key, and the account is marked offline on the server only
		// after a request, hence the wait.
		for (String key : new String[] { HelpTools.LoginNumber, HelpTools.CurrentWatchId,
				HelpTools.CurrentPhoneNumber, HelpTools.AllWatchList, HelpTools.IsHasDevice })
			assertNull(key, HelpTools.getXml(key));
		waitFor(() -> {
			synchronized (server.store()) {
				return !server.store().accounts.get(number).online;
			}
		});
	}

	@Test
	public void numberChecks() {
		LoginPutNumber n = Robolectric.buildActivity(LoginPutNumber.class).setup().get();
		// An empty field, 10 digits, a second digit below 3 and a letter are each refused with a
		// toast before any request.
		tap(n, R.id.bt_confirm);
		assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());
		for (String bad : new String[] { "1371000001", "12710000011", "1371000001a" }) {
			type(n, R.id.edit_phone, bad);
			tap(n, R.id.bt_confirm);
			assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		}
		LoginPutInfo l = open(info(2, "13710000081"));
		type(l, R.id.edit_phone, "12710000081");
		type(l, R.id.edit_pwd, "123456");
		tap(l, R.id.bt_confirm);
		// LoginPutInfo shows its own message for the same check, ending in an ASCII exclamation
		// mark.
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		tap(l, R.id.text_forgetPwd);
		assertEquals("请填入正确的手机号码找回密码!", ShadowToast.getTextOfLatestToast());
		// settle gives any stray request time to answer; after it, neither screen may have started
		// anything.
		settle();
		assertNull(next(n));
		assertNull(next(l));
	}

	@Test
	public void passwordMustBe6To20() {
		String number = "13710000091";
		account(number);
		LoginPutInfo l = open(info(2, number));
		LoginPutInfo reset = open(info(3, number));
		waitFor(() -> server.lastCode(number) != null);
		LoginPutInfo reg = open(info(1, "13710000092"));
		for (LoginPutInfo a : new LoginPutInfo[] { l, reset, reg }) {
			// Five and twenty-one characters are the lengths just outside the 6 to 20 range.
			for (String pwd : new String[] { "12345", "123456789012345678901" }) {
				// Register and reset need a six-character code first, so the check reached is the
				// password one.
				if (a != l)
					type(a, R.id.edit_phone, "123456");
				type(a, R.id.edit_pwd, pwd);
				tap(a, R.id.bt_confirm);
				assertEquals("密码应为6-20位字符!", ShadowToast.getTextOfLatestToast());
			}
		}
		settle();
		// No request went out: the account stays offline and the second number is not registered.
		assertFalse(server.store().accounts.get(number).online);
		assertFalse(server.store().accounts.containsKey("13710000092"));
	}

	@Test
	public void codeMustBe6Characters() {
		String number = "13710000101";
		LoginPutInfo r = open(info(1, number));
		// Wait for the automatic code request so a late answer cannot replace the toasts checked
		// below.
		waitFor(() -> server.lastCode(number) != null);
		settle();
		type(r, R.id.edit_pwd, "123456");
		for (String code : new String[] { "", "12345", "1234567" }) {
			type(r, R.id.edit_phone, code);
			tap(r, R.id.bt_confirm);
			assertEquals("验证码应为6位数!", ShadowToast.getTextOfLatestToast());
		}
		// Picks six digits that surely differ from the real code, to get the wrong-code answer.
		type(r, R.id.edit_phone, "000000".equals(server.lastCode(number)) ? "111111" : "000000");
		tap(r, R.id.bt_confirm);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.store().accounts.containsKey(number));
		assertNull(next(r));
	}

	@Test
	public void countdownResumesAfterReopening() {
		String number = "13710000111";
		// The controller is kept so the screen can be paused, stopped and destroyed in the middle
		// of the countdown.
		ActivityController<LoginPutInfo> first = Robolectric.buildActivity(LoginPutInfo.class, info(1, number)).setup();
		Button code = (Button) first.get().findViewById(R.id.bt_code);
		waitFor(() -> !code.isEnabled());
		// One second of looper time makes the countdown tick from 120 to 119.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119秒", code.getText().toString());
		Store.Code sent = server.store().codes.get(number);
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The saved request time is moved to 90 seconds ago, so the reopened screen resumes with
		// 120 - 90 = 30 left, or 29 if a second passes in between.
		HelpTools.insertXml(HelpTools.LastRequestCodeTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 90000)));
		LoginPutInfo again = open(info(1, number));
		Button code2 = (Button) again.findViewById(R.id.bt_code);
		assertFalse(code2.isEnabled());
		int left = Integer.parseInt(code2.getText().toString().replace("秒", ""));
		assertTrue(left == 30 || left == 29);
		assertEquals("验证码已经发送至" + number, text(again, R.id.text_topNotice));
		settle();
		// The same stored Code object shows that reopening sent no new code.
		assertSame(sent, server.store().codes.get(number));
		// After 32 more seconds the countdown is over and the button is offered again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		assertTrue(code2.isEnabled());
		assertEquals("重新获取", code2.getText().toString());
	}

	private static StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Taps the button on the guide's last page. */
	private static void endGuide(GuideActivity g) {
		// The guide's layout root holds the pager first and the dots second.
		ViewGroup root = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		ViewPager pager = (ViewPager) root.getChildAt(0);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			// Of the pages among the pager's children, only the last one has a second child, the
			// button.
			if (page.getChildCount() == 2) {
				page.getChildAt(1).performClick();
				return;
			}
		}
		throw new AssertionError("no button on the last page");
	}

	private static Intent info(int type, String number) {
		return new Intent(RuntimeEnvironment.getApplication(), LoginPutInfo.class)
				.putExtra("LoginType", type).putExtra("phoneNumber", number);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			// Loads the class named in the intent, so a test follows whatever screen the app
			// chose.
			return Robolectric.buildActivity((Class<T>) Class.forName(name(intent)), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent waitNext(Activity a) {
		// peek leaves the intent in place, so next can still take it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Adds an account with password 123456 under the store's lock, since the server thread reads
	 * the store concurrently.
	 */
	private static void account(String number) {
		synchronized (server.store()) {
			Store.Account a = new Store.Account();
			a.loginName = number;
			a.password = "123456";
			server.store().accounts.put(number, a);
		}
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An incoming SMS as the radio delivers it: one GSM deliver PDU, UCS-2 text. */
	private static Intent sms(String body) {
		// The body's byte length goes into the last header byte, so a body must stay under 256
		// bytes, i.e. at most 127 two-byte characters.
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] head = { 0x00, 0x04, 0x0B, (byte) 0x91, 0x31, 0x17, 0x00, 0x00, 0x00, (byte) 0xF0, 0x00, 0x08,
				0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00, (byte) ud.length };
		pdu.write(head, 0, head.length);
		pdu.write(ud, 0, ud.length);
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new byte[][] { pdu.toByteArray() }).putExtra("format", "3gpp");
	}
}
