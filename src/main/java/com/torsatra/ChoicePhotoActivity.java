/*
 * Lets the user take a photo or pick one from the gallery, and hands it back to the caller as a
 * Bitmap extra named "data". Each button starts another activity with its own request code.
 * onActivityResult takes the camera's thumbnail or decodes the picked image at reduced size, then
 * sets RESULT_OK and finishes. A cancelled or empty result leaves this screen open.
 */
package com.torsatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.InputStream;

/**
 * 选择图片：拍照或从相册选取，图片以Bitmap放在"data"中返回给调用者。
 */
public class ChoicePhotoActivity extends BaseActivity {

	/**
	 * The two request codes tell onActivityResult which button started the returning activity.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	//返回图片的最大边长，Intent里不能放太大的图
	private static final int MAX_SIZE = 320;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_photo_layout);
		findViewById(R.id.choice_photo_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		findViewById(R.id.choice_photo_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or a missing Intent returns early without setting a result, so the user can
		// choose again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		switch (requestCode) {
		case REQUEST_CAMERA:
			// 相机不指定输出文件时，在"data"中返回缩略图
			Bundle extras = data.getExtras();
			if (extras != null) {
				bitmap = extras.getParcelable("data");
			}
			break;
		case REQUEST_ALBUM:
			bitmap = decodeUri(data.getData());
			break;
		}
		// There is no bitmap when the camera sent no extras, the decode failed or the request code
		// was neither of ours; the caller then gets nothing and the screen stays.
		if (bitmap == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("data", bitmap);
		setResult(RESULT_OK, intent);
		finish();
	}

	private Bitmap decodeUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The first pass reads only the bounds and uses up the stream, so a fresh stream is
			// opened for the real decode.
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			int size = 1;
			// The sample size doubles until both sides divided by it are at most MAX_SIZE. For
			// 1280x960: 1 gives 1280, 2 gives 640, 4 gives 320 and 240, so size is 4 and the image
			// decodes at about 320x240.
			while (opts.outWidth / size > MAX_SIZE || opts.outHeight / size > MAX_SIZE) {
				size *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = size;
			is = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
