package com.torsatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.torsatra.R;
import com.torsatra.data.Const;
import com.torsatra.model.ChatModel;
import com.torsatra.util.MD5Util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The friend list, A-Z by the first letter of each nickname, with a letter header over the first
 * friend of each letter. Row i is map.get(mNicks[i]); the constructor sorts the caller's mNicks
 * array in place, so the caller's own index into that array stays the row's friend. For SideBar
 * the sections are the letter characters themselves ('A'..'Z', '#' for anything else).
 */
public class WeiFriendAdapter extends BaseAdapter implements SectionIndexer {

	private HashMap<String, ChatModel> map;
	private String[] mNicks;
	private LayoutInflater inflater;

	public WeiFriendAdapter(Context context, HashMap<String, ChatModel> map, String[] mNicks) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.map = map;
		this.mNicks = mNicks;
		// The caller's own array is sorted, not a copy.
		Arrays.sort(this.mNicks, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				char l = getAlpha(lhs);
				char r = getAlpha(rhs);
				// Different letters go in letter order with '#' last; for example, "bob" comes
				// after "Anna".
				if (l != r) {
					// '#' after the letters
					return l == '#' ? 1 : (r == '#' ? -1 : l - r);
				}
				// Same letter: plain string order. String.valueOf turns a null nickname into
				// "null", so it compares without throwing.
				return String.valueOf(lhs).compareTo(String.valueOf(rhs));
			}
		});
	}

	@Override
	public int getCount() {
		return mNicks == null ? 0 : mNicks.length;
	}

	@Override
	public Object getItem(int position) {
		return map.get(mNicks[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_iv);
			holder.nick = (TextView) convertView
					.findViewById(R.id.contactitem_nick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Nicknames are the map keys, so each one has to be present in the map.
		ChatModel model = map.get(mNicks[position]);
		char alpha = getAlpha(mNicks[position]);
		// The header shows only over the first friend of a letter.
		if (position == 0 || getAlpha(mNicks[position - 1]) != alpha) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(String.valueOf(alpha));
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.nick.setText(model.getUname());

		// The MD5 of the avatar url is the cache file name; 100 keeps the shorter side at least
		// 100 pixels.
		Bitmap bitmap = ImageManager.instantiate(Const.localDataPath).getBitmap(
				model.getAvatar(), MD5Util.md5To32(model.getAvatar()), 100);
		// A background is set in both branches, so a recycled row never keeps another friend's
		// avatar.
		if (bitmap == null) {
			holder.avatar.setBackgroundResource(R.drawable.default_avatar);
		} else {
			holder.avatar.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		return convertView;
	}

	/**
	 * @param section
	 *            a letter character, as SideBar passes it
	 * @return the first row of that letter, -1 when there is none
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// section is compared with a char, so SideBar has to pass the letter's character code.
			if (getAlpha(mNicks[i]) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the letter's character code itself.
		return getAlpha(mNicks[position]);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * GB2312 codes (row*100+column) where the first-level Chinese characters of each initial begin.
	 */
	private static final int[] SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * The index letter of a nickname: its first Latin letter upper-cased, or the pinyin initial
	 * of its first Chinese character, else '#'.
	 */
	private static char getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return '#';
		}
		// Leading spaces are ignored; a lower-case Latin letter counts as its upper-case form.
		char c = Character.toUpperCase(str.trim().charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		try {
			// A character GB2312 cannot encode does not give two bytes and ends as '#'.
			byte[] bs = String.valueOf(c).getBytes("GB2312");
			if (bs.length == 2) {
				// Bytes 0xB0 and 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, the first entry
				// of SEC_POS.
				int code = ((bs[0] & 0xff) - 160) * 100 + ((bs[1] & 0xff) - 160);
				// SEC_POS has one more entry than FIRST_LETTER; its last entry is only an upper
				// bound, so codes below 1601 or from 5590 up give '#'. FIRST_LETTER has no I, U or
				// V.
				for (int i = 0; i < FIRST_LETTER.length; i++) {
					if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
						return FIRST_LETTER[i];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return '#';
	}

	private ViewHolder holder;

	private class ViewHolder {
		TextView catalog;
		ImageView avatar;
		TextView nick;
	}
}
