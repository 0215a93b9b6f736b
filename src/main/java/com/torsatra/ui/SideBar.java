package com.torsatra.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index beside the friend list: touching a letter shows it in the overlay text view and
 * scrolls the list to the first row of that letter (the list's adapter is a SectionIndexer).
 */
public class SideBar extends View {

	/**
	 * 27 slots, A to Z then '#'. Both the touch and the draw maths divide the view height by this
	 * length.
	 */
	private char[] l = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };
	private ListView list;
	private TextView mDialogText;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView _list) {
		list = _list;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result of super is ignored. Returning true always keeps MOVE and UP events coming to
		// this view.
		super.onTouchEvent(event);
		// Height 540 gives 20 px per slot; y 105 gives 105*27/540 = 5.25, which becomes index 5,
		// 'F'. Touches outside the view are clamped to the ends.
		int idx = (int) (event.getY() * l.length / getHeight());
		if (idx >= l.length) {
			idx = l.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// setTextView and setListView must be called before the first touch, or this throws.
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(l[idx]));
			// The adapter is read at each touch: the activity sets and replaces it after this
			// bar is set up.
			ListAdapter adapter = list.getAdapter();
			if (adapter instanceof SectionIndexer) {
				// The char is passed as its int value. The result -1 means no row starts with that
				// letter, and the list stays put.
				int position = ((SectionIndexer) adapter).getPositionForSection(l[idx]);
				if (position != -1) {
					list.setSelection(position);
				}
			}
		} else {
			// UP, CANCEL and any other action hide the overlay.
			mDialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getHeight() / (float) l.length;
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// 80% of a slot, capped at 14dp. A 20 px slot at density 2 gives min(16, 28) = 16 px.
		paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		float x = getWidth() / 2f;
		for (int i = 0; i < l.length; i++) {
			// Slot i spans i*h to (i+1)*h; the baseline sits at (i + 0.8)*h.
			canvas.drawText(String.valueOf(l[i]), x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
		super.onDraw(canvas);
	}
}
