package com.torsatra.util;

import java.security.MessageDigest;

/**
 * MD5 digests as hex strings; used as cache names for downloaded images.
 */
public class MD5Util {

	/**
	 * The 32-character lower-case hex MD5 of the UTF-8 bytes. A null value (an avatar that was
	 * never set) gives "", which names no cached file.
	 */
	public static String md5To32(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bs = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bs.length; i++) {
				// The mask makes the byte unsigned: -1 becomes 255, which is "ff".
				int v = bs[i] & 0xff;
				// The zero pad keeps every byte at two characters (10 becomes "0a"); without it
				// the result is shorter than 32.
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure gives the same result as a null input.
			e.printStackTrace();
			return "";
		}
	}
}
