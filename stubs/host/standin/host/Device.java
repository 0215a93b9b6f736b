package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Stands in for the phone that hosts the app under Robolectric: the launcher, the activity stack
 * and the system's starting of services. It starts what the app asks for, finishes what the app
 * finishes (handing a result back to the activity that asked for it), and reads the screen back
 * as a user sees it; it shakes, scrolls, gives the camera or album a picture, and shoots the
 * screen as a user does. It does the host's part and no more.
 */
public class Device {

	private static StandInServer server;

	/** The stand-in server started by server(), for what a user reads off it (the captcha picture). */
	public static StandInServer standIn() {
		server();
		return server;
	}

	/**
	 * The server the app talks to: the one torsatra.url names, else the stand-in, started once per
	 * JVM, with torsatra.url pointed at it.
	 */
	public static synchronized String server() {
		String url = System.getProperty("torsatra.url");
		if (url == null && server == null) {
			server = StandInServer.start(0);
		}
		if (server != null) {
			url = server.getUrl();
			System.setProperty("torsatra.url", url);
		}
		return url;
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	/** Each activity started for a result: the activity that asked and its request code. */
	private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();
	/** Results waiting for the activity that asked to come back on top: request code, result code, data. */
	private final Map<Activity, Object[]> results = new HashMap<Activity, Object[]>();
	/** What the app asked other apps to do (a browser, the camera, a share target). */
	public final List<Intent> others = new ArrayList<Intent>();
	/** Each of those asked for a result, with the activity that waits for it. */
	private final Map<Intent, Activity> askers = new HashMap<Intent, Activity>();

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as the launcher or a notification would. */
	public Activity launch(Intent intent) {
		start(intent);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<ServiceController<?>> services() {
		return services;
	}

	/** Runs the main looper and what the app started or finished, until nothing changes for quietMs. */
	public void settle(long quietMs) {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		while (System.currentTimeMillis() < end) {
			frame();
			if (step()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince >= quietMs) {
				return;
			}
			sleep(20);
		}
	}

	/** Settles until the condition holds or the time is up; returns whether it holds. */
	public boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			frame();
			step();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Runs what the main looper holds and one display frame (layout, animations). */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Closes what is left running, as the system does when the app's process ends. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i == stack.size() - 1) {
				stack.get(i).pause().stop();
			}
			stack.get(i).destroy();
		}
		stack.clear();
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		services.clear();
	}

	/** Runs the main looper for one frame and what the app started or finished meanwhile. */
	public void pass() {
		frame();
		step();
	}

	/** Presses back: a showing dialog takes it first (a cancelable one goes), else the top activity. */
	public void back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else if (top() != null) {
			top().onBackPressed();
		}
		settle(300);
	}

	private boolean step() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			startService(intent);
			changed = true;
		}
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			Activity caller = top();
			ShadowActivity.IntentForResult asked = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
			// An intent with no component counts as another app's here, where Android would match
			// it against this app's own activities first.
			if (intent.getComponent() != null
					&& app().getPackageName().equals(intent.getComponent().getPackageName())) {
				start(intent);
				if (asked != null && asked.requestCode >= 0) {
					callers.put(top(), new Object[] { caller, asked.requestCode });
				}
			} else {
				others.add(intent);
				if (asked != null && asked.requestCode >= 0) {
					askers.put(intent, caller);
				}
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				Object[] asked = callers.remove(c.get());
				if (asked != null) {
					results.put((Activity) asked[0], new Object[] { asked[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent() });
				}
				boolean wasTop = i == stack.size() - 1;
				if (wasTop) {
					c.pause();
				}
				c.stop().destroy();
				stack.remove(i);
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
					Object[] result = results.remove(below.get());
					if (result != null) {
						shadowOf(below.get()).callOnActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
					}
					below.resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	private void start(Intent intent) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isFinishing()) {
			below.pause();
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	private void startService(Intent intent) {
		for (ServiceController<?> s : services) {
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				// The start id is always 1 here, where Android gives each start request a new,
				// higher id.
				s.startCommand(0, 1);
				return;
			}
		}
		try {
			Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(android.app.Service.class);
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The root view of what the user sees on top: the showing dialog, else the top activity. */
	public View screen() {
		Dialog d = dialog();
		if (d != null) {
			return d.getWindow().getDecorView();
		}
		return top() == null ? null : top().getWindow().getDecorView();
	}

	/** The latest dialog that shows. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The text of the latest toast, whether it is a plain one or one with its own view. */
	public static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			TextView text = find(t.getView(), TextView.class); // a toast's view is never laid out on screen
			return text == null ? "" : text.getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, in order. */
	public static void texts(View v, List<String> out) {
		if (!onScreen(v)) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				out.add("[" + ((EditText) v).getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}

	/** What a user can act on: views with a click listener, list rows, and text fields. */
	public static void controls(View v, List<View> out) {
		if (!onScreen(v)) {
			return;
		}
		if (v.hasOnClickListeners() || v instanceof EditText || v instanceof SeekBar
				|| v.getParent() instanceof AbsListView) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				controls(g.getChildAt(i), out);
			}
		}
	}

	private static boolean onScreen(View v) {
		return v != null && v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect());
	}

	/** Swipes the first pager on the screen one page on, as a finger does. */
	public void swipe() {
		ViewPager pager = find(screen(), ViewPager.class);
		if (pager != null) {
			// The pager jumps a page with no drag or scroll animation, so there are none of the
			// dragging scroll states a finger gives on Android.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		settle(300);
	}

	/** Shakes the phone as a hand does: from rest, a jolt on every axis, and back to rest. */
	public void shake() {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float by : new float[] { 0, 12, 0 }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { by, by, 9.8f + by }).build());
		}
		settle(300);
	}

	/** Scrolls the first scrolling view on the screen (a list, or a scroll view) one screen on. */
	public void scroll() {
		View v = scrolling(screen());
		if (v instanceof AbsListView) {
			((AbsListView) v).scrollListBy(v.getHeight());
		} else if (v != null) {
			v.scrollBy(0, v.getHeight());
		}
		settle(300);
	}

	private static View scrolling(View v) {
		if (!onScreen(v)) {
			return null;
		}
		if (v instanceof AbsListView || v instanceof ScrollView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View s = scrolling(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the latest camera or album request with a picture, as the user taking or picking one
	 * does: the camera gives a small plain photo in "data", the album a plain picture behind a
	 * content uri. Returns whether there was such a request waiting.
	 */
	public boolean picture() {
		for (int i = others.size() - 1; i >= 0; i--) {
			Intent asked = others.get(i);
			boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction());
			if (!camera && !Intent.ACTION_PICK.equals(asked.getAction())) {
				continue;
			}
			Activity asker = askers.remove(asked);
			if (asker == null || asker.isDestroyed()) {
				return false;
			}
			Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			photo.eraseColor(camera ? 0xff3366cc : 0xff33aa55);
			Intent data = new Intent();
			if (camera) {
				data.putExtra("data", photo);
			} else {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, png);
				Uri uri = Uri.parse("content://media/external/images/media/" + i);
				shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
				data.setData(uri);
			}
			shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, data);
			settle(300);
			return true;
		}
		return false;
	}

	/** Writes what the screen shows, a showing dialog over the dimmed activity, as a PNG. */
	public void shot(File file) throws IOException {
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLACK);
		if (top() != null) {
			top().getWindow().getDecorView().draw(c);
		}
		Dialog d = dialog();
		if (d != null) {
			c.drawColor(0x99000000);
			View v = d.getWindow().getDecorView();
			int gravity = d.getWindow().getAttributes().gravity;
			Rect at = new Rect();
			Gravity.apply(gravity == 0 ? Gravity.CENTER : gravity, v.getWidth(), v.getHeight(),
					new Rect(0, 0, b.getWidth(), b.getHeight()), at);
			c.translate(at.left, at.top);
			v.draw(c);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps a control as a finger would: a list row through its list, anything else by a click. */
	public void tap(View v) {
		if (v.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
