/*
 * Shows a swipeable guide of three pages, each an image with a caption taken from the parallel
 * arrays imgs and texts. The adapter builds each page on demand and adds it to the pager. Only the
 * last page reacts to a tap, which opens ChooseActivity and closes the guide.
 */
package com.torsatra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 引导页：第一次进入时显示，最后一页点击后进入选择专业页。
 */
public class GuideViewActivity extends BaseActivity {

	/**
	 * imgs and texts are read with the same page index, and getCount uses only imgs.length, so
	 * texts needs at least as many entries.
	 */
	private int[] imgs = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private String[] texts = { "海量题库，分科练习，逐关闯关", "模拟考试，历年真题，错题回顾", "护考微聊，考情速递\n点击进入" };

	private ViewPager guidePage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		guidePage = (ViewPager) findViewById(R.id.guide_page);
		guidePage.setAdapter(new GuideAdapter());
		guidePage.setCurrentItem(0);
	}

	private void toChoose() {
		Intent intent = new Intent();
		intent.setClass(GuideViewActivity.this, ChooseActivity.class);
		startActivity(intent);
		// finish() takes the guide out of the back stack, so Back from ChooseActivity does not
		// return here.
		finish();
	}

	class GuideAdapter extends PagerAdapter {

		private LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is inflated anew, added to the container below and removed again in
			// destroyItem. The returned view is the key that isViewFromObject compares against.
			View v = inflater.inflate(R.layout.guide_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.guide_img);
			TextView text = (TextView) v.findViewById(R.id.guide_text);
			img.setImageResource(imgs[position]);
			text.setText(texts[position]);
			// 最后一页点击进入
			if (position == imgs.length - 1) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toChoose();
					}
				});
			}
			((ViewPager) container).addView(v);
			return v;
		}
	}
}
