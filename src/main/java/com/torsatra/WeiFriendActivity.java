/*
 * Lists the current user's chat friends in a ListView with a side index bar, whose letter popup is
 * a TextView added straight to the window. initData first shows friends cached in the local
 * database, then fetches the list from the network, writes each friend to the database, and
 * re-reads it to rebuild the list. After that refresh, loadImg queues one image task per friend,
 * and each task redraws the list when its avatar bitmap is available. The map field and the mNicks
 * array are rebuilt together: row i of the list belongs to the friend stored under key mNicks[i].
 * Bottom tabs switch to the other chat screens by starting them and finishing this one. onDestroy
 * removes the popup that findView added.
 */
package com.torsatra;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.WeiFriendAdapter;
import com.torsatra.bean.ChatfrdModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.ChatModel;
import com.torsatra.model.UserModel;
import com.torsatra.ui.SideBar;
import com.torsatra.util.MD5Util;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 护士微聊 好友
 */
public class WeiFriendActivity extends WeiActivity {
	private ListView lvContact;
	private SideBar indexBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private View empty;
	
	private WeiFriendAdapter adapter;
	/**
	 * Friends keyed by the strings copied into mNicks; it is replaced, not merged, on each load,
	 * and it is read by the click handler and loadImg.
	 */
	public HashMap<String,ChatModel> map;
	/**
	 * Filled in HashMap iteration order when the adapter is built, so mNicks[position] is the key
	 * for list row position. It must be rebuilt whenever map is replaced, or clicks would look up
	 * the wrong friend.
	 */
	private String mNicks[];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wei_friend_layout);
	
		initTop();
		initBottom();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		findView();
		initData();
	}

	private void findView(){
		lvContact = (ListView) findViewById(R.id.lvContact);
		empty = findViewById(R.id.empty);
		ImageView imgview = (ImageView) empty.findViewById(R.id.empty_im_img);
		// The cast requires the layout's empty-state image to be an AnimationDrawable; it keeps
		// animating while the list has no rows.
		AnimationDrawable img = (AnimationDrawable) imgview.getDrawable();
		img.start();
		lvContact.setEmptyView(empty);
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent();
				intent.setClass(WeiFriendActivity.this,WeiTalkActivity.class);
				intent.putExtra("wei_yaoyao_data", false);
				// Copies the tapped friend's fields into a UserModel and passes it as
				// "wei_user_data", with "wei_yaoyao_data" set to false.
				ChatModel chat = map.get(mNicks[position]);	
				UserModel user = new UserModel();
				user.setUid(chat.getUid());
				user.setAvatar(chat.getAvatar());
				user.setUname(chat.getUname());
				user.setSex(chat.getSex());
				user.setHosp(chat.getHosp());
				user.setSign(chat.getSign());
				intent.putExtra("wei_user_data", user);
				startActivity(intent);				
			}
		});

		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		// Inflated with no parent because it is attached to the window manager, not to this
		// layout, and then handed to the SideBar to show the current index letter.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The not-touchable and not-focusable flags let touches pass through the popup to the list
		// beneath, and TRANSLUCENT keeps its background see-through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}
	@Override
	protected void serviceExec(Context context, Intent intent) {
		// Only logs; this screen takes no action on the service broadcast.
		Log.i("TAG","--------WeiSiliaoActivity serviceExec");
	}
	
	/**
	 * 初始化Top
	 */
	protected void initTop(){
		super.initTop();
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeiFriendActivity.this, MainActivity.class);
				startActivity(intent);
				ToolsUtil.clearActivity();
			}
		}); 
		top_right1.setVisibility(View.VISIBLE);
		       
        top_right1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))){
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(WeiFriendActivity.this, RockActivity.class);
					startActivity(intent);
				}			
			}
		});
		top_right2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))){
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(WeiFriendActivity.this, MainShareActivity.class);
					startActivity(intent);
				}			
			}
		});
		
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("护士微聊");
	}
	
	/**
	 * 初始化底部工具栏按钮和监听
	 */
	protected void initBottom(){
		super.initBottom();
		botton1_icon.setBackgroundResource(R.drawable.ic_wei_siliao);
		botton1_text.setText("私聊");
		botton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each navigating tab highlights itself, starts its screen, and finishes this one,
				// so the chat screens replace each other instead of stacking.
				botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiFriendActivity.this, WeiSiliaoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// The unread badge is read once from Const.wei_siliao_new_num and shown only when the
		// count is positive; nothing in this class updates it later.
		if(Const.wei_siliao_new_num > 0){
			botton1_new.setVisibility(View.VISIBLE);
			botton1_new.setText(Const.wei_siliao_new_num+"");		
		}else{
			botton1_new.setVisibility(View.GONE);
		}
		
		// This screen is the "护友" tab, so it starts highlighted and its click only re-highlights
		// without navigating.
		botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
		botton2_icon.setBackgroundResource(R.drawable.ic_wei_huyou);
		botton2_text.setText("护友");
		botton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);									
			}
		});
		
		botton3_icon.setBackgroundResource(R.drawable.ic_wei_huyouquan);
		botton3_text.setText("护友圈");
		botton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiFriendActivity.this, WeiQuanActivity.class);
				startActivity(intent);
				finish();		
			}
		});
		
		botton4_icon.setBackgroundResource(R.drawable.ic_wei_wo);
		botton4_text.setText("我");
		botton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				Intent intent = new Intent();
				intent.setClass(WeiFriendActivity.this, WeiMyHomeActivity.class);
				startActivity(intent);
				finish();	
			}
		});
		
		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");		
		botton5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No adapter is passed to the settings dialog here.
				showAlertSetting(null);	
			}
		});			
	}
	
	private void initData(){
		// Dismissed by the cache-pass runnable even when the cache is empty, so the network
		// refresh below runs with no dialog showing.
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {		
			@Override
			public void onTaskNumChanged(int num) {

			}
			
			@Override
			public void execute() {
				// First pass shows the friends cached in the local database at once, before the
				// network refresh below; both passes run on the same worker thread, and the map
				// field is only set on the UI thread.
				final HashMap<String,ChatModel> cached = DBAdapter.createDBAdapter(mContext).queryFriendAll(PreferencesUtil.getUid(mContext));								
				runOnUiThread(new Runnable() {
						@Override

						public void run() {
							dismissProgressDialog();
							map = cached;
							if(map != null && map.size() >0){
								mNicks = new String[map.size()];
								int i=0;
								for (Map.Entry<String, ChatModel> entry : map.entrySet()) {
								    mNicks[i] = entry.getKey();
								    i++;
								}
								adapter = new WeiFriendAdapter(mContext, map,mNicks);
								lvContact.setAdapter(adapter);
								
							}
						}
					});
				
				String response = NetUtil.chatfrd(mContext,
						PreferencesUtil.getSesid(mContext));
				ChatfrdModel model = ParserJson.chatfrdParser(response);
				// Errcodes "1" and "2" and a null model all skip the refresh without a message,
				// leaving the cached list on screen.
				if (model != null && !"1".equals(model.getErrcode()) && !"2".equals(model.getErrcode())) {
					ArrayList<ChatModel> temp = model.getData();
					for(int i=0,len=temp.size();i<len;i++){
						ChatModel frd = temp.get(i);
						// Each returned friend is stored under the current uid, and the list is
						// then rebuilt from a fresh database read, not from temp.
						DBAdapter.createDBAdapter(mContext).addFriend(frd.getUid(), frd.getUname(), frd.getAvatar(), frd.getEmail(), frd.getSign(), frd.getSex(), frd.getHosp(), PreferencesUtil.getUid(mContext));
					}
					// Read into a copy here; the UI runnable sets the map field from it.
					final HashMap<String,ChatModel> fresh = DBAdapter.createDBAdapter(mContext).queryFriendAll(PreferencesUtil.getUid(mContext));								
					// An empty or null read leaves the cached list and its adapter in place.
					if(fresh != null && fresh.size() >0){
						runOnUiThread(new Runnable() {
							@Override

							public void run() {								
								map = fresh;
								mNicks = new String[map.size()];
								int i=0;
								for (Map.Entry<String, ChatModel> entry : map.entrySet()) {
								    mNicks[i] = entry.getKey();
								    i++;
								}
								adapter = new WeiFriendAdapter(mContext, map,mNicks);
								lvContact.setAdapter(adapter);
								// Avatars are loaded only after the network refresh, not after the
								// cache pass.
								loadImg();		
								
							}
						});
					}
				}  			
			}
		});     
	}
	/**
	 * 加载图片
	 */
	private void loadImg(){
		// Queues one image task per entry; each task captures its own final entry.
		Iterator<Entry<String, ChatModel>> temp = map.entrySet().iterator();
		while(temp.hasNext()){
			final Entry<String, ChatModel> entry = temp.next();			
			ITask task = new ITask() {		
				@Override
				public void onTaskNumChanged(int num) {
	
				}
				
				@Override
				public void execute() {							
					try{
						// When ImageManager reports a bitmap for the avatar URL, stored under its
						// MD5 key, the whole list redraws. A list with 30 found avatars therefore
						// redraws up to 30 times. Exceptions are swallowed, so a failed avatar
						// leaves its row as it was.
						boolean bool = ImageManager.instantiate(Const.localDataPath).hasBitmap(entry.getValue().getAvatar(), MD5Util.md5To32(entry.getValue().getAvatar()), 100f);
						if(bool){
							runOnUiThread(new Runnable() {							
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});	
						}						
					} catch (Exception e){
				
					}
				}
			};
			TaskManagerFactory.createImageTaskManager().addTask(task);
		}
	}
	
    @Override
	protected void onDestroy() {
		// Removed before super.onDestroy because the popup was added to the window manager in
		// findView, not to the activity's layout.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}
}
