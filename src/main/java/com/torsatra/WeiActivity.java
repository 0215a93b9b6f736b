/*
 * Base class for the chat screens. While a screen is started, it receives broadcasts with action
 * Const.service_action and passes each one to serviceExec, which subclasses can override. The
 * default recounts unread private messages from the local database and updates the bottom badge.
 */
package com.torsatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.ChatModel;

import java.util.ArrayList;

/**
 * 微聊页面基类：页面显示期间接收后台服务每次轮询后发出的广播，交给serviceExec处理。
 */
public class WeiActivity extends BaseActivity {

	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			serviceExec(context, intent);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop pairs the two calls, so broadcasts
		// are handled only while the screen is visible and the receiver is not left registered.
		registerReceiver(serviceReceiver, new IntentFilter(Const.service_action));
	}

	@Override
	protected void onStop() {
		unregisterReceiver(serviceReceiver);
		super.onStop();
	}

	/**
	 * 服务轮询后：按本地未读消息刷新私聊角标
	 */
	protected void serviceExec(Context context, Intent intent) {
		// Takes the latest message of each conversation, then adds up each conversation partner's
		// count from queryTalkNum into the shared static total. Rows with an empty uid are
		// skipped.
		ArrayList<ChatModel> list = DBAdapter.createDBAdapter(mContext).queryTalkLast(PreferencesUtil.getUid(mContext));
		if (list != null) {
			// The total is reset only when the query returned a list, so a null result keeps the
			// previous count on the badge.
			Const.wei_siliao_new_num = 0;
			for (int i = 0; i < list.size(); i++) {
				String cuid = list.get(i).getUid();
				if (cuid != null && !"".equals(cuid)) {
					Const.wei_siliao_new_num += DBAdapter.createDBAdapter(mContext).queryTalkNum(cuid, 0,
							PreferencesUtil.getUid(mContext));
				}
			}
		}
		// A positive total shows as the badge text, for example 3 shows "3". Zero hides the badge.
		if (Const.wei_siliao_new_num > 0) {
			botton1_new.setVisibility(View.VISIBLE);
			botton1_new.setText(Const.wei_siliao_new_num + "");
		} else {
			botton1_new.setVisibility(View.GONE);
		}
	}
}
