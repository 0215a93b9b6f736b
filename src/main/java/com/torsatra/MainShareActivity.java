/*
 * Screen for posting a text with an optional photo. The camera button starts ChoicePhotoActivity
 * for result 111, and the returned "data" bitmap is stored in the bitmap field and shown as a
 * preview. Send rejects empty text, then a worker task compresses the photo, if there is one, and
 * uploads both through NetUtil.doshare. On success the text, preview and bitmap are cleared.
 * onDestroy recycles the bitmap while holding the same lock that the worker holds during
 * compression.
 */
package com.torsatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.zcore.cache.ImageManager;
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.bean.BaseModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

public class MainShareActivity extends BaseActivity {

	private EditText content;
	private ImageView image;
	private Button send;
	private Bitmap bitmap; // 分享图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_share);
		this.initTop();
		this.initView();
	}

	@Override
	protected void initTop() {
		super.initTop();
		this.top_right2.setImageResource(R.drawable.ic_topoperatebar_camera);
		this.top_right2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainShareActivity.this,
						ChoicePhotoActivity.class);
				// The request code 111 must match the case in onActivityResult, or the picked
				// photo is ignored.
				startActivityForResult(intent, 111);
			}

		});
		this.top2_view.setVisibility(View.VISIBLE);
		this.top2_text.setText("分享");
	}

	private void initView() {
		this.image = (ImageView) this.findViewById(R.id.share_image);
		this.content = (EditText) this.findViewById(R.id.share_content);
		this.send = (Button) this.findViewById(R.id.share_send);
		this.send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field gives "" here, which shows the prompt instead of sending.
				String c = String.valueOf(MainShareActivity.this.content
						.getText());
				if (c == null || "".equals(c)) {
					ToolsUtil.showToast(mContext, "请填写我的心情");
				} else {
					sendIdea(c);
				}
			}

		});
	}

	/**
	 * The text is captured when send is tapped; later edits do not change what gets uploaded.
	 */
	private void sendIdea(final String c) {
		this.showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				byte[] photo;
				// The bitmap field is read on the worker thread; a photo chosen after tapping send
				// may or may not be included. onDestroy recycles it under the same lock, so never
				// while it is compressed.
				synchronized (MainShareActivity.this) {
					if (MainShareActivity.this.bitmap == null) {
						photo = null;
					} else {
						photo = ImageManager
								.instantiate(Const.localDataPath)
								.compressBitmapToBelow100b(
										MainShareActivity.this.bitmap);
					}
				}
				final String json = NetUtil.doshare(mContext, c,
						PreferencesUtil.getSesid(mContext), photo);
				final BaseModel model = ParserJson.baseParser(json);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						// Unlike the date fetch in MainActivity, errcode "2" here only shows a
						// toast and does not open the login screen.
						if (model == null || "1".equals(model.getErrcode())) {
							ToolsUtil.showError1Toast(mContext, (model != null ? model.getErrinfo() : null));
							return;
						} else if ("2".equals(model.getErrcode())) {
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
						} else {
							// Clears the form so that a second tap cannot post the same text and
							// photo again.
							MainShareActivity.this.content.setText("");
							MainShareActivity.this.image.setImageDrawable(null);
							MainShareActivity.this.bitmap = null;
							ToolsUtil.showToast(mContext, "分享成功");
						}
					}

				});
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// A missing result Intent or extras bundle changes nothing, so any earlier
					// photo stays selected.
					bitmap = extras.getParcelable("data");
					MainShareActivity.this.image
							.setImageBitmap(MainShareActivity.this.bitmap);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			synchronized (this) {
				if (this.bitmap != null) {
					this.bitmap.recycle();
					this.bitmap = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The bitmap is released before the base class tears down, because nothing can display it
		// after that.
		super.onDestroy();
	}
}
