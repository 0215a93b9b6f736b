/*
 * Runs in the background and, once created, listens for the system minute tick; on each qualifying
 * minute it polls the server from a data task. Each poll first fetches the count of friend
 * greetings and, if positive, posts a notification that opens RockMoActivity. It then fetches chat
 * entries using the newest locally stored lid, saves them through DBAdapter and posts a
 * notification showing the last sender and text. After the chat step ends, whether it returns
 * early or throws, the service broadcasts Const.service_action.
 */
package com.torsatra.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.R;
import com.torsatra.RockMoActivity;
import com.torsatra.WeiSiliaoActivity;
import com.torsatra.bean.ChatlogModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.ChatModel;
import com.torsatra.util.HttpUtil;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;
import java.util.Date;

public class WeiSHService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		// Returns null, so the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {

		Log.i("TAG", "WeiSHService启动");
		
		// ACTION_TIME_TICK is delivered only to receivers registered in code, once a minute. It is
		// registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(Intent.ACTION_TIME_TICK);
    	mDingshiBr = new DingshiBr();
    	registerReceiver(mDingshiBr, intentFilter);
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// Must pair with the registration in onCreate; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mDingshiBr);
		super.onDestroy();
	}
	
	private DingshiBr mDingshiBr;
    public class DingshiBr extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().toString().equals(Intent.ACTION_TIME_TICK)) {
				Date date = new Date();
				int mm = date.getMinutes();
				// With service_time 1, every tick qualifies; with 5, only minutes 0, 5, …, 55 do.
				if(mm % Const.service_time == 0) {
					exec(context, date);
				}
			}
		}
		
		private void exec(final Context context, Date date) {
			
			// Connectivity is checked before queuing. When offline, this tick is skipped with no
			// retry until the next qualifying minute.
			final boolean net = HttpUtil.checkNet(context);
			Log.i("TAG", "WeiSHService:" + ToolsUtil.format.format(date) + ", net:" + net);
			if(net) {
				// The network calls run inside ITask.execute, handed to the data task manager,
				// rather than in onReceive itself.
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
	
					@Override
					public void execute() {
						
						String uid = PreferencesUtil.getUid(context);
						// "".endsWith(uid) is true only when uid is empty, so this check acts like
						// equals. These early returns sit outside the try/finally, so a missing
						// uid or session sends no broadcast.
						if(uid == null || "".endsWith(uid)) {
							return ;
						}
						
						String sesid = PreferencesUtil.getSesid(context);
						if(sesid == null || "".equals(sesid)) {
							return ;
						}
						
						try {
							// The per-user value from getInvitenum is sent as lid to the
							// invite-count request, and this method does not update it.
							String lid = PreferencesUtil.getInvitenum(context, uid);
							String result = NetUtil.invitenum(context, lid, sesid);
							int invitenum = ParserJson.invitenumParser(context, result);
							// Zero or negative counts post nothing. This notification uses the
							// same id as the chat notification below, so whichever is posted later
							// replaces the other.
							if(invitenum > 0) {
								NotificationManager nM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						        Notification n = new Notification(R.drawable.ic_launcher, "护考微聊好友通知", System.currentTimeMillis());
						        n.flags = Notification.FLAG_AUTO_CANCEL;
						        Intent i = new Intent(context, RockMoActivity.class);
						        i.putExtra("yz_data", true);
						        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, i, 0x08000000);
						        String msg = "与我打招呼的朋友" + invitenum + "人";
						        n.setLatestEventInfo(context, "护考微聊好友通知", msg, contentIntent);
						        nM.notify(R.string.app_name, n);
							}
						} catch(Exception e) {
							// A failure in the invite step is only logged, so the chat step still
							// runs.
							e.printStackTrace();
						}
						try {
							// Null or empty is replaced by "0" before the request.
							String lid = DBAdapter.createDBAdapter(context).queryTalkLastLid(null, PreferencesUtil.getUid(context));
							if(lid == null || "".equals(lid))
								lid = "0";
							String result = NetUtil.chatlog(context, lid, sesid, "1");
							ChatlogModel cM = ParserJson.chatlogParser(result);
							// A null parse result or error code 1 or 2 ends the step with no
							// insert and no notification, though the finally block still
							// broadcasts.
							if(cM == null || Const.error_code_error1.equals(cM.getErrcode()) || Const.error_code_error2.equals(cM.getErrcode())) {
								return ;
							}
							
							ArrayList<ChatModel> chatList = cM.getData();
							String title = "", tick = "";
							// Entries are inserted in list order with the three int flags set to 0
							// and the current uid. Afterwards, title and tick hold the last
							// entry's sender name and text.
							for(int i = 0; i < chatList.size(); ++i) {
								ChatModel m = chatList.get(i);
								DBAdapter.createDBAdapter(context).addTalk(m.getUid(), m.getLid(), m.getUname(), m.getText(), m.getAvatar(), 
										m.getSign(), m.getTime(), 0, 0, 0, PreferencesUtil.getUid(context));
								title = m.getUname();
								tick = m.getText();
							}
							
					        // Posted only when new messages came.
					        if(chatList.size() == 0) {
					        	return ;
					        }
					        NotificationManager nM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					        Notification n = new Notification(R.drawable.ic_launcher, "护考微聊新消息", System.currentTimeMillis());
					        n.flags = Notification.FLAG_AUTO_CANCEL;
					        Intent i = new Intent(context, WeiSiliaoActivity.class);
					        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, i, 0x08000000);
					        // A null name or text is replaced by a single space.
					        n.setLatestEventInfo(context, title==null?" ":title, tick==null?" ":tick, contentIntent);
					        nM.notify(R.string.app_name, n);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Because this sits in finally, it fires however the chat step ended.
							// Its own exceptions are caught, so the task does not throw.
							try {
								Intent i = new Intent();
								i.setAction(Const.service_action);
								context.sendBroadcast(i);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
	
					@Override
					public void onTaskNumChanged(int taskNum) {
						
					}
				});
			}
		}
	}   
}
