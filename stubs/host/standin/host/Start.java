package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the phone's launcher and its user: points the app at the server that torsatra.url
 * names (else starts the stand-in server) and launches LoadingActivity under Robolectric as a tap
 * on the app's icon would, then prints each screen reached with its visible text and what can be
 * tapped. Between lines of input the phone keeps running: the system's minute tick comes, and new
 * toasts, notifications, requests to other apps and changed screens are printed. Lines on
 * standard input act as a user (see USAGE); "q" or the end of input quits.
 */
public class Start {

	static final String USAGE = "? N taps control N, t N text types into field N (or sets seek bar N), n N opens notification N,"
			+ " s swipes, v scrolls, k shakes, p gives the camera or album a picture, b back, r restarts the app,"
			+ " boot restarts the phone, shot FILE writes the screen as a PNG, an empty line shows the screen, q quits";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {

		private final Device device = new Device();
		private List<View> controls = new ArrayList<View>();
		private Toast toast;
		/** The screen as last printed, clocks left out. */
		private String seen = "";
		/** Each notification raised, numbered from 1 in the order it came. */
		private final List<Notification> raised = new ArrayList<Notification>();
		/** How many requests to other apps have been printed. */
		private int told;
		private long minute = System.currentTimeMillis() / 60000;

		@Test
		public void run() throws Exception {
			System.out.println("server: " + Device.server());
			shadowOf((SensorManager) device.app().getSystemService(Context.SENSOR_SERVICE))
					.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			BlockingQueue<String> input = new LinkedBlockingQueue<String>();
			Thread reader = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						input.add(line);
					}
				} catch (IOException e) {
					// the end of input
				}
				input.add("q");
			});
			reader.setDaemon(true);
			reader.start();
			launch();
			show();
			long looked = 0;
			while (true) {
				String line = input.poll(20, TimeUnit.MILLISECONDS);
				if (line == null) {
					device.pass();
					tick();
					if (System.currentTimeMillis() - looked > 500) {
						looked = System.currentTimeMillis();
						news();
						if (!clocksOut(screen(new ArrayList<View>())).equals(seen)) {
							show();
						}
					}
					continue;
				}
				line = line.trim();
				if ("q".equals(line)) {
					break;
				}
				System.out.println("> " + line);
				if (!act(line)) {
					System.out.println(USAGE);
					continue;
				}
				device.settle(1000);
				show();
			}
		}

		/** Does what a line of input asks; false when the line asks for nothing that can be done. */
		private boolean act(String line) throws Exception {
			String[] w = line.split(" ", 3);
			int n = w.length > 1 && w[1].matches("\\d{1,9}") ? Integer.parseInt(w[1]) : -1;
			View field = "t".equals(w[0]) && w.length == 3 && n >= 0 && n < controls.size() ? controls.get(n) : null;
			if ("".equals(line)) {
				return true;
			} else if ("b".equals(line)) {
				device.back();
			} else if ("s".equals(line)) {
				device.swipe();
			} else if ("v".equals(line)) {
				device.scroll();
			} else if ("k".equals(line)) {
				device.shake();
			} else if ("p".equals(line)) {
				if (!device.picture()) {
					System.out.println("? no camera or album waits for a picture");
				}
			} else if ("r".equals(line)) {
				while (device.top() != null) {
					device.top().finish();
					device.settle(100);
				}
				launch();
			} else if ("boot".equals(line)) {
				device.close();
				// Sent only to the app's own package, where Android sends it to every app that
				// receives it.
				device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(device.app().getPackageName()));
			} else if ("n".equals(w[0]) && w.length == 2 && n >= 1 && n <= raised.size()) {
				open(raised.get(n - 1), n);
			} else if ("shot".equals(w[0]) && w.length > 1) {
				File file = new File(line.substring(5).trim());
				device.shot(file);
				System.out.println("shot: " + file.getAbsolutePath());
			} else if (field instanceof EditText) {
				((EditText) field).setText(w[2]);
			} else if (field instanceof SeekBar && w[2].matches("\\d{1,9}")) {
				((SeekBar) field).setProgress(Integer.parseInt(w[2]));
			} else if (line.matches("\\d{1,9}") && Integer.parseInt(line) < controls.size()) {
				device.tap(controls.get(Integer.parseInt(line)));
			} else {
				return false;
			}
			return true;
		}

		/** Sends ACTION_TIME_TICK at the start of each minute, as the system does. */
		private void tick() {
			long now = System.currentTimeMillis() / 60000;
			if (now != minute) {
				minute = now;
				device.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			}
		}

		/** Taps a notification in the status bar: its intent is sent, and an auto-cancel one goes. */
		private void open(Notification n, int number) throws Exception {
			NotificationManager nm = (NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE);
			for (StatusBarNotification s : nm.getActiveNotifications()) {
				if (s.getNotification() == n) {
					n.contentIntent.send();
					if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
						nm.cancel(s.getTag(), s.getId());
					}
					return;
				}
			}
			System.out.println("? notification " + number + " is no longer shown");
		}

		private void launch() {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(device.app(), "com.torsatra.LoadingActivity");
			device.launch(intent);
			device.settle(1500);
		}

		/** Prints what came since it last looked: a new toast, notifications, requests to other apps. */
		private void news() {
			Toast t = ShadowToast.getLatestToast();
			if (t != null && t != toast) {
				System.out.println("toast: " + Device.lastToast());
			}
			toast = t;
			NotificationManager nm = (NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE);
			for (StatusBarNotification s : nm.getActiveNotifications()) {
				Notification n = s.getNotification();
				if (!raised.contains(n)) {
					raised.add(n);
					System.out.println("notification " + raised.size() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
							+ " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "   (n " + raised.size() + " opens it)");
				}
			}
			for (; told < device.others.size(); told++) {
				Intent i = device.others.get(told);
				StringBuilder s = new StringBuilder("other app asked: " + i.getAction());
				if (i.getData() != null) {
					s.append(' ').append(i.getData());
				}
				if (i.getType() != null) {
					s.append(' ').append(i.getType());
				}
				Bundle extras = i.getExtras();
				for (String k : extras == null ? new ArrayList<String>() : extras.keySet()) {
					s.append(' ').append(k).append('=').append(extras.get(k));
				}
				System.out.println(s);
			}
		}

		private void show() {
			news();
			List<View> listed = new ArrayList<View>();
			String screen = screen(listed);
			System.out.println(screen);
			seen = clocksOut(screen);
			controls = listed;
		}

		/** A clock that ticks (such as an exam's time left) is no change worth printing. */
		private static String clocksOut(String screen) {
			return screen.replaceAll("\\d+:\\d\\d(:\\d\\d)?", "#");
		}

		/** The screen as the user sees it: its texts, a showing dialog, and its numbered controls. */
		private String screen(List<View> listed) {
			StringBuilder out = new StringBuilder();
			View screen = device.screen();
			View window = device.top() == null ? null : device.top().getWindow().getDecorView();
			out.append("== " + (window == null ? "(app closed)" : device.top().getClass().getSimpleName()));
			List<String> texts = new ArrayList<String>();
			Device.texts(window, texts);
			out.append('\n').append(String.join(" | ", texts));
			if (screen != window) {
				texts.clear();
				Device.texts(screen, texts);
				out.append("\ndialog: " + String.join(" | ", texts));
			}
			Device.controls(screen, listed);
			for (int i = 0; i < listed.size(); i++) {
				View c = listed.get(i);
				List<String> label = new ArrayList<String>();
				Device.texts(c, label);
				if (label.isEmpty() && c.getContentDescription() != null) {
					label.add(c.getContentDescription().toString());
				}
				if (c instanceof SeekBar) {
					label.add(((SeekBar) c).getProgress() + " of 0.." + ((SeekBar) c).getMax());
				}
				String name = "";
				try {
					name = c.getId() > 0 ? c.getResources().getResourceEntryName(c.getId()) : "";
				} catch (Exception e) {
					// a view without a named id
				}
				out.append("\n  [" + i + "] " + name + " " + String.join(" ", label));
			}
			return out.toString();
		}
	}
}
