/*
 * Downloads an image from a URL into a file under a local directory that is fixed at construction.
 * downloadImage turns away empty paths and then calls writeTimes. writeTimes opens a fresh stream
 * for each attempt and passes it to writeImage, which creates the directory and file, copies the
 * bytes and closes both streams.
 */
package com.android.zcore.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageDownload {
	private String mLocalPath;
	
	public ImageDownload(String pPath){
		mLocalPath = pPath;
	}
	
	/**
	 * Returns false for a null path, an empty path or the literal "null". It also returns false
	 * when every attempt fails or when an exception escapes the retries.
	 */
	public boolean downloadImage(String rPhotoPath,String photoName){
		boolean flag = false;
		if (rPhotoPath == null || "".equals(rPhotoPath)
				|| "null".equals(rPhotoPath)) {
			return flag;
		}
		try {
			flag = writeTimes(3, rPhotoPath,photoName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Tries up to count times and stops at the first successful write. If opening the URL throws,
	 * the loop ends and the exception propagates to downloadImage.
	 */
	private boolean writeTimes(int count, String rPhotoPath,String photoName) throws Exception {
		boolean flag = false;
		for (int i = 0; i < count; i++) {
			InputStream is = new URL(rPhotoPath).openStream();
			if (writeImage(is,photoName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 将输入流中的数据写入本地目录
	 * 
	 * @param is
	 *            写入流
	 * @param photoName
	 *            存储到手机上图片的名字
	 * @return true 表示保存成功，false表示保存失败
	 */
	private boolean writeImage(InputStream is, String photoName){
		FileOutputStream fos = null;
		File mFilePhoto = null;
		boolean flag = false;
		try {
			File fAlbum = new File(mLocalPath);
			if (!fAlbum.exists()) {
				boolean mkflag = fAlbum.mkdirs();
				if (!mkflag) {
					return flag;
				}
			}
			mFilePhoto = new File(fAlbum, photoName);
			if (!mFilePhoto.exists()) {
				mFilePhoto.createNewFile();
			}
			fos = new FileOutputStream(mFilePhoto);
			byte buf[] = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			// Set only after the whole stream has been copied. On an exception the partly written
			// file is deleted instead.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (mFilePhoto != null) {
				try {
					mFilePhoto.delete();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
}
