package com.torsatra;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.TimuModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Device;

/** What the tests share: the stand-in server, the phone around the app, and a user's actions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final Device device = new Device();
	protected String url;

	@Before
	public void startServer() {
		// Set anew for every test.
		url = Device.server();
	}

	@After
	public void closeApp() {
		device.close();
	}

	/** Taps the app's icon and waits until the splash screen has moved on. */
	protected Activity startApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(device.app(), "com.torsatra.LoadingActivity");
		device.launch(intent);
		// The splash may hand over to any of these; which one depends on the preferences set
		// before launch.
		waitTop(MainActivity.class, GuideViewActivity.class, ChooseActivity.class);
		return device.top();
	}

	/** A returning user who picked level rank and is remembered as name/password (or a guest). */
	protected Activity startHome(String rank, String name, String pwd) {
		// These must be written before startApp, while the splash has not yet read them.
		PreferencesUtil.setInstall(device.app());
		PreferencesUtil.setRankFlag(device.app(), true);
		PreferencesUtil.setRankData(device.app(), rank);
		if (name != null) {
			PreferencesUtil.setLoginN(device.app(), name);
			PreferencesUtil.setLoginP(device.app(), pwd);
		}
		Activity a = startApp();
		closeDialog();
		return a;
	}

	/** Waits until one of these screens is on top, and fails when none comes. */
	@SafeVarargs
	protected final Activity waitTop(final Class<? extends Activity>... screens) {
		boolean came = device.waitFor(() -> {
			for (Class<? extends Activity> c : screens) {
				if (c.isInstance(device.top())) {
					return true;
				}
			}
			return false;
		}, 10000);
		assertTrue("on top: " + device.top(), came);
		// Gives the new screen's start-up work time to run before the test acts on it.
		device.settle(200);
		return device.top();
	}

	/** Closes the dialog the app shows (such as the update prompt) as its second button does. */
	protected void closeDialog() {
		// Waits first, so a dialog that opens a little late is still caught; only the latest
		// dialog is looked at.
		device.settle(300);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().dismiss();
			device.settle(100);
		}
	}

	/** A view of what the user sees on top (a dialog first). */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		View v = device.screen().findViewById(id);
		return (T) v;
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void tap(int id) {
		device.tap(view(id));
		device.settle(300);
	}

	/** Taps what the user sees labelled with this text. */
	protected void tap(String label) {
		List<View> controls = new ArrayList<View>();
		Device.controls(device.screen(), controls);
		for (View c : controls) {
			List<String> texts = new ArrayList<String>();
			Device.texts(c, texts);
			// Texts match by substring, and the first control in order wins: "护友" also matches a
			// control labelled "护友圈" if that one comes first.
			if (String.join(" ", texts).contains(label)) {
				device.tap(c);
				device.settle(300);
				return;
			}
		}
		throw new AssertionError("nothing on screen says " + label);
	}

	protected void type(int id, String s) {
		((TextView) view(id)).setText(s);
	}

	/** Waits for a toast with this text. */
	protected void waitToast(final String s) {
		// Only the latest toast is seen, so one replaced by a later toast before the check is
		// missed.
		assertTrue("toast " + s + ", last: " + Device.lastToast(),
				device.waitFor(() -> Device.lastToast() != null && Device.lastToast().contains(s), 10000));
	}

	/** The question pager of the screen on top. */
	protected ViewPager pager() {
		return Device.find(device.top().getWindow().getDecorView(), ViewPager.class);
	}

	/** The question on this page of the pager on top, from the screen's own list (page 0 is the intro). */
	@SuppressWarnings("unchecked")
	protected TimuModel question(int page) throws Exception {
		Field list = device.top().getClass().getDeclaredField("timuList");
		list.setAccessible(true);
		// Page 0 is the intro, so page n is list index n-1.
		return ((List<TimuModel>) list.get(device.top())).get(page - 1);
	}

	/** Turns to this page of the question pager and taps the right option of its question, or a wrong one. */
	protected void answer(int page, boolean right) throws Exception {
		// A wrong answer is the next option, and % 5 wraps it: result "E" with right false gives
		// 4+1 = 5, which picks A.
		int option = "ABCDE".indexOf(question(page).getResult()) + (right ? 0 : 1);
		// Without animation, so the page is current at once.
		pager().setCurrentItem(page, false);
		device.settle(50);
		View q = ((TimuPageAdapter) pager().getAdapter()).views.get(page);
		int[] options = { R.id.timu_view_a, R.id.timu_view_b, R.id.timu_view_c, R.id.timu_view_d, R.id.timu_view_e };
		device.tap(q.findViewById(options[option % 5]));
		device.settle(50);
	}

	/** An account made on the stand-in, as the register dialog makes one (see AccountTest). */
	protected static void account(String name, String pwd) throws Exception {
		String sesid = post("nurse", "logon").getString("sesid");
		request("/public/captcha.php", "sesid", sesid).close();
		JSONObject r = post("nurse", "reg", "email", name, "uname", name, "pwd", pwd, "repwd", pwd,
				"authcode", Device.standIn().captchaCode(sesid), "sesid", sesid);
		assertTrue(r.toString(), "0".equals(r.getString("errcode")));
	}

	/** Logs a user in on the stand-in directly (the other side of a chat) at this place: the answer, with uid and sesid. */
	protected static JSONObject login(String name, String pwd, double lng, double lat) throws Exception {
		String sesid = post("nurse", "logon").getString("sesid");
		return post("nurse", "login", "email", name, "pwd", pwd, "sesid", sesid, "lng", "" + lng, "lat", "" + lat);
	}

	/** The sesid of a user logged in on the stand-in directly. */
	protected static String sesid(String name, String pwd) throws Exception {
		return login(name, pwd, 116.4, 39.9).getString("sesid");
	}

	protected static JSONObject post(String mod, String act, String... fields) throws Exception {
		InputStream in = request("/index.php?app=api&mod=" + mod + "&act=" + act, fields);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}

	private static InputStream request(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come in name/value pairs, and only values are URL-encoded; an odd count throws on
		// the missing value.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		// HttpURLConnection throws here on an error status, so a failing call fails the test.
		return c.getInputStream();
	}
}
