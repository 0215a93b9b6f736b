package com.android.zcore.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Process-wide singleton that hands out images by cache name: from memory, else from the file of
 * that name under its directory, else downloaded into that file with ImageDownload first.
 */
public class ImageManager {
	/**
	 * The instance is created lazily and never replaced; clearMemory drops only its bitmaps.
	 */
	private static ImageManager mImageManager = null;
	private String mLocalPath;
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure, so a hit here can
	 * still come back empty.
	 */
	private HashMap<String, SoftReference<Bitmap>> mMemory = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Like ObjectManager: the path is only used on the first call.
	 */
	public static ImageManager instantiate(String pPath){
		if(mImageManager == null){
			mImageManager = new ImageManager();
			mImageManager.mLocalPath = pPath;
		}
		return mImageManager;
	}

	/**
	 * @param url
	 *            图片地址
	 * @param photoName
	 *            缓存名(本地文件名)
	 * @param size
	 *            the shorter side is scaled down by powers of two while it stays at least this
	 *            many pixels
	 * @return null when the image is neither cached nor downloadable
	 */
	public Bitmap getBitmap(String url, String photoName, float size){
		Bitmap bitmap = null;
		synchronized (mMemory) {
			SoftReference<Bitmap> ref = mMemory.get(photoName);
			if(ref != null){
				bitmap = ref.get();
			}
		}
		if(bitmap != null){
			return bitmap;
		}
		// Only the memory entry is checked above, so a cleared reference falls through to the file
		// of the same name.
		File f = new File(mLocalPath, photoName);
		if(!f.isFile()){
			if(!new ImageDownload(mLocalPath).downloadImage(url, photoName)){
				return null;
			}
		}
		// A freshly downloaded file is decoded from the same path, so the download has to write
		// exactly photoName under mLocalPath.
		bitmap = decodeFile(f, size);
		if(bitmap != null){
			synchronized (mMemory) {
				mMemory.put(photoName, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Same cost as getBitmap: it may download and decode, and the result is cached.
	 */
	public boolean hasBitmap(String url, String photoName, float size){
		return getBitmap(url, photoName, size) != null;
	}

	private Bitmap decodeFile(File f, float size){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		// With size 100 and a 450-pixel shorter side: 225 and 112 are at least 100, 56 is not, so
		// sample is 4. Size 0 or below keeps sample 1.
		while(size > 0 && side / (sample * 2) >= size){
			sample *= 2;
		}
		// Fresh options so the bounds-only flag is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), opts);
	}

	/**
	 * JPEG bytes of the bitmap, the quality lowered step by step until they are under 100 KB (or
	 * the lowest step is reached).
	 */
	public byte[] compressBitmapToBelow100b(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while(baos.size() > 100 * 1024 && quality > 10){
			quality -= 10;
			// Without the reset each pass would append to the previous bytes.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	public void clearMemory(){
		synchronized (mMemory) {
			mMemory.clear();
		}
	}
}
