package com.torsatra.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.torsatra.LoadingActivity;
import com.torsatra.R;

/**
 * The launcher's desktop shortcut to the app.
 */
public class ShortCut {

	/**
	 * Asks the launcher's favourites for a shortcut titled app_name; false when it has none or the
	 * launcher cannot be asked.
	 */
	public static boolean hasShortcut(Context context) {
		boolean has = false;
		Cursor c = null;
		try {
			// Only a launcher that publishes this favourites provider answers; otherwise query
			// throws or returns null, and has stays false.
			Uri uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
			c = context.getContentResolver().query(uri, new String[] { "title" },
					"title=?", new String[] { context.getString(R.string.app_name) }, null);
			if (c != null && c.getCount() > 0) {
				has = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return has;
	}

	/**
	 * Asks the launcher to put a shortcut named app_name with the app icon on the desktop; it
	 * opens LoadingActivity.
	 */
	public static void addShortcut(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);

		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, LoadingActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		// A broadcast gives no answer, so nothing here confirms that a shortcut was made;
		// hasShortcut is the way to look.
		context.sendBroadcast(shortcut);
	}
}
