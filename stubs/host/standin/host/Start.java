package standin.host;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Stands in for the phone's launcher: starts the stand-in server, points torsatra.url at it and
 * launches LoadingActivity under Robolectric as a tap on the app's icon would, then prints each
 * screen reached with its visible text and what can be tapped. Lines on standard input act as a
 * user: a number taps that control, "t N text" types into field N, "s" swipes a
 * pager on, "b" presses back, "r" closes
 * the app and starts it again (a second run), "q" or the end of input quits.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {

		private final Device device = new Device();
		private List<View> controls = new ArrayList<View>();
		private String toast;

		@Test
		public void run() throws Exception {
			System.out.println("stand-in server: " + Device.server());
			launch();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			String line;
			while ((line = in.readLine()) != null && !"q".equals(line.trim())) {
				String[] w = line.trim().split(" ", 3);
				System.out.println("> " + line.trim());
				if ("b".equals(w[0])) {
					device.back();
				} else if ("s".equals(w[0])) {
					device.swipe();
				} else if ("r".equals(w[0])) {
					while (device.top() != null) {
						device.top().finish();
						device.settle(100);
					}
					launch();
					continue;
				} else if ("t".equals(w[0]) && w.length == 3) {
					((EditText) controls.get(Integer.parseInt(w[1]))).setText(w[2]);
				} else if (w[0].matches("\\d+") && Integer.parseInt(w[0]) < controls.size()) {
					device.tap(controls.get(Integer.parseInt(w[0])));
				} else {
					System.out.println("? a number, t N text, s, b, r or q");
					continue;
				}
				device.settle(1000);
				show();
			}
		}

		private void launch() {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(device.app(), "com.torsatra.LoadingActivity");
			device.launch(intent);
			device.settle(1500);
			show();
		}

		private void show() {
			View screen = device.screen();
			View window = device.top() == null ? null : device.top().getWindow().getDecorView();
			System.out.println("== " + (window == null ? "(app closed)" : device.top().getClass().getSimpleName()));
			String t = Device.lastToast();
			if (t != null && !t.equals(toast)) {
				System.out.println("toast: " + t);
			}
			toast = t;
			List<String> texts = new ArrayList<String>();
			Device.texts(window, texts);
			System.out.println(String.join(" | ", texts));
			if (screen != window) {
				texts.clear();
				Device.texts(screen, texts);
				System.out.println("dialog: " + String.join(" | ", texts));
			}
			controls = new ArrayList<View>();
			Device.controls(screen, controls);
			for (int i = 0; i < controls.size(); i++) {
				List<String> label = new ArrayList<String>();
				Device.texts(controls.get(i), label);
				if (label.isEmpty() && controls.get(i).getContentDescription() != null) {
					label.add(controls.get(i).getContentDescription().toString());
				}
				String name = "";
				try {
					name = controls.get(i).getId() > 0 ? controls.get(i).getResources().getResourceEntryName(controls.get(i).getId()) : "";
				} catch (Exception e) {
					// a view without a named id
				}
				System.out.println("  [" + i + "] " + name + " " + String.join(" ", label));
			}
		}
	}
}
