package com.torsatra.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness: the system's brightness mode and the brightness of one activity's window.
 */
public class ScreeUtil {

	/**
	 * Writes the system brightness mode (0 = manual, 1 = automatic). Without the WRITE_SETTINGS
	 * grant the system refuses; the mode then stays as it was.
	 */
	public static void setScreenMode(Context context, int mode) {
		try {
			// Only a SecurityException is caught; any other failure still reaches the caller.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the brightness of the activity's window, 0-255.
	 */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Scales 0-255 to 0-1, so 128 gives about 0.50. Values are not clamped, and a negative one
		// means no override of the system brightness.
		lp.screenBrightness = brightness / 255.0f;
		// The change takes effect only when the attributes are set back on the window.
		activity.getWindow().setAttributes(lp);
	}
}
