/*
 * Starts WeiSHService whenever a broadcast arrives. It does not check the intent's action, so any
 * broadcast routed here starts the service.
 */
package com.torsatra.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent service = new Intent(context, WeiSHService.class);
		context.startService(service);
		Log.i("TAG", "开机BootBroadcastReceiver启动");
	}
}
