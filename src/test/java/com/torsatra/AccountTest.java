/*
 * Drives the account screens through a Robolectric device and checks each result in two places:
 * the app's saved preferences and direct posts to the server behind Device.server(). A test first
 * makes its accounts on the server with account() and starts the app as a returning user through
 * startHome. It then taps and types as a user would and waits for the toast each outcome shows. An
 * empty uid() marks a user who was left logged out.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torsatra.data.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;

import standin.host.Device;

/** Logging in, registering, a forgotten password, the login at start, and the settings. */
public class AccountTest extends AppTest {

	/**
	 * Counts the names handed out in this JVM, so two names still differ when System.nanoTime
	 * returns the same value twice.
	 */
	private static int users;

	private static String newName() {
		// For example, a nanoTime of 5000 on the third call gives "nurse5000_3".
		return "nurse" + System.nanoTime() + "_" + (++users);
	}

	private String uid() {
		return PreferencesUtil.getUid(device.app());
	}

	/** Opens the login dialog from the home strip and sends name and password. */
	private void logIn(String name, String pwd) {
		tap(R.id.main_login);
		type(R.id.login_name, name);
		type(R.id.login_password, pwd);
		tap(R.id.alert_btn1);
	}

	@Test
	public void loggingInFromTheHomeStripGreetsTheUserAndSendsWhereThePhoneIs() throws Exception {
		String name = newName();
		account(name, "pw1");
		// The latitude changes from run to run between 20.00 and 29.99; a nanoTime ending in 537
		// gives 25.37. The second user later searches at exactly this point.
		double lat = 20 + (System.nanoTime() % 1000) / 100.0;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(100.5);
		// The app is expected to read this last known GPS fix when it logs in and to report it to
		// the server.
		shadowOf((LocationManager) device.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		startHome("1", null, null);

		logIn(name, "pw1");
		waitToast("登录成功");
		assertEquals("你好, " + name, text(R.id.main_login_view));
		assertEquals(name, PreferencesUtil.getLoginN(device.app()));
		// When chatfrd answers errcode "0" for the sesid the app saved, the session the app stored
		// is the one logged in on the server.
		assertEquals("0", post("friend", "chatfrd", "sesid", PreferencesUtil.getSesid(device.app())).getString("errcode"));

		account(name + "b", "pw");
		// The second account searches at the same coordinates, so the first user should come
		// first, at a distance of "0米".
		JSONObject near = post("extend", "myfindlist", "lng", "100.5", "lat", String.valueOf(lat),
				"sesid", sesid(name + "b", "pw")).getJSONArray("data").getJSONObject(0);
		assertEquals(name, near.getString("uname"));
		assertEquals("0米", near.getString("info"));
	}

	@Test
	public void loginNeedsBothFieldsAndAWrongPasswordGetsTheServersAnswer() throws Exception {
		String name = newName();
		account(name, "right");
		startHome("1", null, null);
		// The checks come in order: with both fields empty the toast asks for the user name, with
		// a name alone it asks for the password, and only a wrong password reaches the server.
		logIn("", "");
		waitToast("请输入用户名");
		type(R.id.login_name, name);
		tap(R.id.alert_btn1);
		waitToast("请输入密码");
		type(R.id.login_password, "wrong");
		tap(R.id.alert_btn1);
		waitToast("用户名或密码错误");
		assertEquals("", uid());
	}

	/** Opens the register dialog from the home strip and waits for the captcha picture. */
	private String openRegister() {
		tap(R.id.main_register);
		final ImageView image = view(R.id.register_code_image);
		// Waits up to 10 seconds for the picture, then reads its code from Device.standIn() under
		// the sesid the app saved, the session the picture was fetched for.
		assertTrue("captcha shown", device.waitFor(() -> image.getDrawable() != null, 10000));
		return Device.standIn().captchaCode(PreferencesUtil.getSesid(device.app()));
	}

	private void fillRegister(String name, String nick, String pwd, String pwd2, String code) {
		type(R.id.register_name, name);
		type(R.id.register_nick, nick);
		type(R.id.register_password, pwd);
		type(R.id.register_passwd_two, pwd2);
		type(R.id.register_code, code);
		tap(R.id.alert_btn2);
	}

	@Test
	public void registeringWithThePicturesCodeMakesTheAccountAndLogsIn() {
		String name = newName();
		startHome("1", null, null);
		String code = openRegister();
		assertNotNull(code);
		fillRegister(name, "小李", "pw", "pw", code.toLowerCase());
		waitToast("注册成功");
		assertEquals("你好, 小李", text(R.id.main_login_view));
		assertTrue(!uid().isEmpty());
		assertEquals("pw", PreferencesUtil.getLoginP(device.app()));
	}

	@Test
	public void registerChecksEveryFieldThePasswordsAndTheCode() throws Exception {
		String taken = newName();
		account(taken, "pw");
		startHome("1", null, null);
		String code = openRegister();
		fillRegister("", "n", "p", "p", code);
		waitToast("请输入用户名");
		fillRegister("u", "", "p", "p", code);
		waitToast("请输入昵称");
		fillRegister("u", "n", "", "p", code);
		waitToast("请输入密码");
		fillRegister("u", "n", "p", "", code);
		waitToast("请输入确认密码");
		fillRegister("u", "n", "p", "p", "");
		waitToast("请输入验证码");
		// Mismatched passwords come next. The wrong code is sent under a fresh name, so the code
		// is the only thing the server can refuse.
		fillRegister("u", "n", "p", "q", code);
		waitToast("密码和确认密码不一致");
		fillRegister(newName(), "n", "p", "p", code + "X");
		waitToast("验证码错误");

		// A newly fetched picture's code goes with the taken name, so only the name can be
		// refused.
		code = openRegister();
		fillRegister(taken, "n", "p", "p", code);
		waitToast("该用户名已被注册");
		assertEquals("", uid());
	}

	@Test
	public void aForgottenPasswordIsSentAndTheNewOneLogsIn() throws Exception {
		String name = newName();
		account(name, "old");
		startHome("1", null, null);
		tap(R.id.main_login);
		tap(R.id.login_forget);
		waitToast("请输入用户名");

		type(R.id.login_name, name);
		tap(R.id.login_forget);
		// Sending before a channel is picked is refused with a prompt to choose one.
		tap(R.id.alert_btn1);
		waitToast("请选择要发送的位置");
		tap(R.id.radio_email);
		ImageView email = view(R.id.radio_email);
		ImageView phone = view(R.id.radio_phone);
		assertEquals(R.drawable.uikit_radio_right, shadowOf(email.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.uikit_radio_default, shadowOf(phone.getBackground()).getCreatedFromResId());
		tap(R.id.alert_btn1);
		waitToast("新密码已发出");

		// Device.standIn().sentPassword returns the new password the server sent out, and that
		// password must log in.
		logIn(name, Device.standIn().sentPassword(name));
		waitToast("登录成功");
	}

	@Test
	public void aForgottenPasswordForAnUnknownUserGetsTheServersAnswer() {
		startHome("1", null, null);
		tap(R.id.main_login);
		type(R.id.login_name, newName());
		tap(R.id.login_forget);
		tap(R.id.radio_phone);
		tap(R.id.alert_btn1);
		waitToast("该用户不存在");
	}

	@Test
	public void aSavedAccountLogsInAgainAtStartAndAStaleOneStaysAGuest() throws Exception {
		String name = newName();
		account(name, "pw");
		// With a name and password saved, the app logs in by itself at start, and main_logon_view
		// is gone once it has.
		startHome("1", name, "pw");
		assertTrue(!uid().isEmpty());
		assertEquals("0", post("friend", "chatfrd", "sesid", PreferencesUtil.getSesid(device.app())).getString("errcode"));
		assertEquals(View.GONE, view(R.id.main_logon_view).getVisibility());

		// Finishing the screen and saving a wrong password makes the next start log in with stale
		// credentials. The app then shows the server's refusal, still reaches MainActivity and
		// keeps no uid.
		device.top().finish();
		device.settle(100);
		PreferencesUtil.setLoginP(device.app(), "stale");
		startApp();
		waitToast("用户名或密码错误");
		assertTrue(device.top() instanceof MainActivity);
		assertEquals("", uid());
	}

	@Test
	public void settingsKeepFontSizeAndBrightnessAndLightTheWindow() {
		Activity home = startHome("1", null, null);
		// botton4 opens the settings dialog, and alert_btn1 saves both bars.
		tap(R.id.botton4);
		((SeekBar) view(R.id.seekbar_zt)).setProgress(4);
		((SeekBar) view(R.id.seekbar_ld)).setProgress(0);
		tap(R.id.alert_btn1);
		assertEquals(4, PreferencesUtil.getZitiData(device.app()));
		assertEquals(0, PreferencesUtil.getLiangduData(device.app()));
		// A brightness bar at 0 still gives the window 50/255, about 0.196, rather than full
		// darkness.
		assertEquals(50 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001);

		// The saved level is applied again to the screen that botton5 opens.
		tap(R.id.botton5);
		assertEquals("a new screen opens as dim", 50 / 255f, device.top().getWindow().getAttributes().screenBrightness, 0.001);
	}
}
