/*
 * Renders one multiple-choice question with options A to E and handles taps on them, in two modes:
 * practice, where a pick reveals the answer at once, and exam (isKaoshi), where a pick is only
 * marked and can be changed. refreshData fills the views from a TimuModel and attaches click
 * listeners. Each listener routes through a per-option method that compares the pick with the
 * model's result, records the answer code ("1" to "5") and the issuccess flag (1 right, 2 wrong)
 * in the model or the host activity's list, and writes them to the database when updateDB is set.
 * The host activity is then notified.
 */
package com.torsatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatra.KaoshiInfoActivity;
import com.torsatra.R;
import com.torsatra.TimuActivity;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.TimuModel;

/**
 * Inflates R.layout.timu_item into itself, so every findViewById below searches this view's own
 * children.
 */
public class TimuUI extends LinearLayout {
	/**
	 * tigan holds the optional theme text above the question, title holds the numbered question,
	 * choose holds the user's pick, result holds the correct answer and jiexi holds the
	 * explanation.
	 */
	private TextView tigan, title, text_a, text_b, text_c, text_d, text_e, 
	choose, result, jiexi;
	/**
	 * Each radio_x is the selection mark for option x, and each img_x is the right or wrong icon
	 * shown beside it.
	 */
	private ImageView radio_a, img_a, radio_b, img_b, radio_c, img_c, 
	radio_d, img_d, radio_e, img_e;
	/**
	 * The view_x rows are the tap targets for the options. They are the only views that get click
	 * listeners for answering.
	 */
	private View view_a, view_b, view_c, view_d, view_e;
	
	/**
	 * These are the base sizes for font level 2, in the scaled units that
	 * TextView.setTextSize(float) uses. Field initializers run after super() and before the
	 * constructor body, so initView always starts from 18/16/14.
	 */
	private int titleSize = 18, textSize = 16, jiexiSize = 14;
	private Context mContext;
	
	/**
	 * Resolves img tags in the title's HTML. The src must be a decimal resource id, because only
	 * R.drawable.ic_flag is ever put there.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            // Html needs explicit bounds. A drawable without them has an empty rect and would not
            // appear in the text.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d; 
        }
    };
	
	/**
	 * Both constructors store the context before initView, because initView casts it to Activity
	 * to get a layout inflater. The context must therefore be an Activity.
	 */
	public TimuUI(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public TimuUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	/**
	 * Looks up every child view once and then applies the saved font level. All later methods
	 * assume these fields are non-null.
	 */
	private void initView(){
		((Activity)mContext).getLayoutInflater().inflate(R.layout.timu_item, 
				this);
		
		tigan = (TextView)findViewById(R.id.timu_tigan);
		title = (TextView)findViewById(R.id.timu_title);
		
		view_a = findViewById(R.id.timu_view_a);
		view_b = findViewById(R.id.timu_view_b);
		view_c = findViewById(R.id.timu_view_c);
		view_d = findViewById(R.id.timu_view_d);
		view_e = findViewById(R.id.timu_view_e);
		
		text_a = (TextView)findViewById(R.id.timu_text_a);
		text_b = (TextView)findViewById(R.id.timu_text_b);
		text_c = (TextView)findViewById(R.id.timu_text_c);
		text_d = (TextView)findViewById(R.id.timu_text_d);
		text_e = (TextView)findViewById(R.id.timu_text_e);
		
		radio_a = (ImageView)findViewById(R.id.timu_radio_a);
		radio_b = (ImageView)findViewById(R.id.timu_radio_b);
		radio_c = (ImageView)findViewById(R.id.timu_radio_c);
		radio_d = (ImageView)findViewById(R.id.timu_radio_d);
		radio_e = (ImageView)findViewById(R.id.timu_radio_e);
		
		img_a = (ImageView)findViewById(R.id.timu_img_a);
		img_b = (ImageView)findViewById(R.id.timu_img_b);
		img_c = (ImageView)findViewById(R.id.timu_img_c);
		img_d = (ImageView)findViewById(R.id.timu_img_d);
		img_e = (ImageView)findViewById(R.id.timu_img_e);
		
		choose = (TextView)findViewById(R.id.timu_choose);
		result = (TextView)findViewById(R.id.timu_result);
		jiexi = (TextView)findViewById(R.id.timu_jiexi);
		
		// The saved level is taken relative to 2, and each step changes all three sizes by 4. For
		// example, level 4 runs sizeToMax twice, giving title 26, text 24 and explanation 22.
		// Level 0 runs sizeToMin twice, giving 10, 8 and 6.
		int ziti = PreferencesUtil.getZitiData(mContext);
		if (ziti > 2) {
			int index = ziti - 2;
			for (int i = 0; i < index; i++) {
				sizeToMax();
			}
		} else if (ziti < 2) {
			int index = 2 - ziti;
			for (int i = 0; i < index; i++) {
				sizeToMin();
			}
		}
		
		// This call is needed for level 2, where neither loop runs and the XML sizes would
		// otherwise remain.
		refreshSize();
	}
	
	/**
	 * Public so the host can enlarge text later. Each call adds 4 to all three sizes and reapplies
	 * them at once. There is no upper limit.
	 */
	public void sizeToMax() {
		titleSize = titleSize + 4;
		textSize = textSize + 4;
		jiexiSize = jiexiSize + 4;
		refreshSize();
	}
	
	/**
	 * Subtracts 4 from each size with no lower limit. Three steps below level 2 already bring
	 * jiexiSize to 2.
	 */
	public void sizeToMin() {
		titleSize = titleSize - 4;
		textSize = textSize - 4;
		jiexiSize = jiexiSize - 4;
		refreshSize();
	}
	
	/**
	 * The question, theme and all five option texts use titleSize, the choice and answer lines use
	 * textSize, and only the explanation uses jiexiSize.
	 */
	private void refreshSize() {
		tigan.setTextSize(titleSize);
		title.setTextSize(titleSize);
		
		text_a.setTextSize(titleSize);
		text_b.setTextSize(titleSize);
		text_c.setTextSize(titleSize);
		text_d.setTextSize(titleSize);
		text_e.setTextSize(titleSize);
		
		choose.setTextSize(textSize);
		
		result.setTextSize(textSize);
		
		jiexi.setTextSize(jiexiSize);
	}
	
	/**
	 * Shared between refreshData and the tigan click listener, so that each tap on the theme flips
	 * between one line and full text.
	 */
	private boolean singleLine = false;
	/**
	 * index is shown before the question text. Its part before the first "/" is read as a 1-based
	 * position in the host's list, so "3/20" maps to list element 2. Which branch runs depends on
	 * showAnswer, then on issuccess (0 means unanswered), then on isKaoshi.
	 */
	public void refreshData(final String index, final TimuModel model, final 
			String ib_id, final String stage_id, final String uid, final boolean 
			showAnswer, final boolean updateDB, final boolean isKaoshi) {
		// A null or empty theme leaves tigan exactly as it was, including its visibility and any
		// earlier listener.
		if (model.getEqt_theme() != null && !"".equals(model.getEqt_theme())) {
			tigan.setText(model.getEqt_theme());
			tigan.setVisibility(View.VISIBLE);
			
			// isShowTiGan sets only the starting state. After that the listener toggles it freely.
			if (model.isShowTiGan()) {
				tigan.setSingleLine(false);
				singleLine = false;
			} else {
				tigan.setSingleLine(true);
				singleLine = true;
			}
			
			tigan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleLine) {
						tigan.setSingleLine(false);
						singleLine = false;
					} else {
						tigan.setSingleLine(true);
						singleLine = true;
					}
				}
			});
		}
		
		// For example, index "3/20" and question "Q" produce the HTML "3/20Q". Flagged questions
		// also get a flag image appended through imageGetter.
		String text = index + model.getEq_question();
		if (model.getIszhongdian() == 1) {
			text += "  <img src='" + R.drawable.ic_flag + "'/>";
		}
		title.setText(Html.fromHtml(text, imageGetter, null));
        
		// Options are always labelled A to E in this order, matching answer codes "1" to "5".
		text_a.setText("A. " + model.getA());
		text_b.setText("B. " + model.getB());
		text_c.setText("C. " + model.getC());
		text_d.setText("D. " + model.getD());
		text_e.setText("E. " + model.getE());
		
		// In review mode the correct answer is shown at once and, outside exam mode, taps are
		// disabled.
		if (showAnswer) {
			refreshDefaultData(model, isKaoshi);
		} else {
			// Unanswered question: every option gets a listener. Nothing is highlighted
			// beforehand, because this method does not reset earlier colours or marks.
			if (model.getIssuccess() == 0) {
				view_a.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						aListener(index, model, ib_id, stage_id, uid, showAnswer, 
								updateDB, isKaoshi);
						
						// After the answer is recorded, the host checks progress. TimuActivity
						// runs checkGuanka and KaoshiInfoActivity runs checkJiaojuan. Any other
						// host gets no notification.
						if (mContext instanceof TimuActivity) {
							((TimuActivity)mContext).checkGuanka();
						}
						if (mContext instanceof KaoshiInfoActivity) {
							((KaoshiInfoActivity)mContext).checkJiaojuan();
						}
					}
				});
				
				view_b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bListener(index, model, ib_id, stage_id, uid, showAnswer, 
								updateDB, isKaoshi);
						
						if (mContext instanceof TimuActivity) {
							((TimuActivity)mContext).checkGuanka();
						}
						if (mContext instanceof KaoshiInfoActivity) {
							((KaoshiInfoActivity)mContext).checkJiaojuan();
						}
					}
				});
				
				view_c.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cListener(index, model, ib_id, stage_id, uid, showAnswer, 
								updateDB, isKaoshi);
						
						if (mContext instanceof TimuActivity) {
							((TimuActivity)mContext).checkGuanka();
						}
						if (mContext instanceof KaoshiInfoActivity) {
							((KaoshiInfoActivity)mContext).checkJiaojuan();
						}
					}
				});
				
				view_d.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dListener(index, model, ib_id, stage_id, uid, showAnswer, 
								updateDB, isKaoshi);
						
						if (mContext instanceof TimuActivity) {
							((TimuActivity)mContext).checkGuanka();
						}
						if (mContext instanceof KaoshiInfoActivity) {
							((KaoshiInfoActivity)mContext).checkJiaojuan();
						}
					}
				});
				
				view_e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						eListener(index, model, ib_id, stage_id, uid, showAnswer, 
								updateDB, isKaoshi);
						
						if (mContext instanceof TimuActivity) {
							((TimuActivity)mContext).checkGuanka();
						}
						if (mContext instanceof KaoshiInfoActivity) {
							((KaoshiInfoActivity)mContext).checkJiaojuan();
						}
					}
				});
				
			} else {
				// In exam mode an answered question shows only the earlier pick, with the neutral
				// exam mark, and keeps its listeners so the pick can still be changed.
				if (isKaoshi) {
					if ("1".equals(model.getHuida())) {
						radio_a.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
					} else if ("2".equals(model.getHuida())) {
						radio_b.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
					} else if ("3".equals(model.getHuida())) {
						radio_c.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
					} else if ("4".equals(model.getHuida())) {
						radio_d.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
					} else if ("5".equals(model.getHuida())) {
						radio_e.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
					}
					
					// These listeners match the unanswered case, so a changed pick goes through
					// the same recording and notification path.
					view_a.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							aListener(index, model, ib_id, stage_id, uid, showAnswer, 
									updateDB, isKaoshi);
							
							if (mContext instanceof TimuActivity) {
								((TimuActivity)mContext).checkGuanka();
							}
							if (mContext instanceof KaoshiInfoActivity) {
								((KaoshiInfoActivity)mContext).checkJiaojuan();
							}
						}
					});
					
					view_b.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							bListener(index, model, ib_id, stage_id, uid, showAnswer, 
									updateDB, isKaoshi);
							
							if (mContext instanceof TimuActivity) {
								((TimuActivity)mContext).checkGuanka();
							}
							if (mContext instanceof KaoshiInfoActivity) {
								((KaoshiInfoActivity)mContext).checkJiaojuan();
							}
						}
					});
					
					view_c.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cListener(index, model, ib_id, stage_id, uid, showAnswer, 
									updateDB, isKaoshi);
							
							if (mContext instanceof TimuActivity) {
								((TimuActivity)mContext).checkGuanka();
							}
							if (mContext instanceof KaoshiInfoActivity) {
								((KaoshiInfoActivity)mContext).checkJiaojuan();
							}
						}
					});
					
					view_d.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dListener(index, model, ib_id, stage_id, uid, showAnswer, 
									updateDB, isKaoshi);
							
							if (mContext instanceof TimuActivity) {
								((TimuActivity)mContext).checkGuanka();
							}
							if (mContext instanceof KaoshiInfoActivity) {
								((KaoshiInfoActivity)mContext).checkJiaojuan();
							}
						}
					});
					
					view_e.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							eListener(index, model, ib_id, stage_id, uid, showAnswer, 
									updateDB, isKaoshi);
							
							if (mContext instanceof TimuActivity) {
								((TimuActivity)mContext).checkGuanka();
							}
							if (mContext instanceof KaoshiInfoActivity) {
								((KaoshiInfoActivity)mContext).checkJiaojuan();
							}
						}
					});
					
				} else {
					// In practice mode an answered question is redrawn as a review: the correct
					// option is highlighted and taps are removed, and only then is a wrong pick
					// overlaid in error colours.
					refreshDefaultData(model, isKaoshi);
					
					// When issuccess is 1, the pick is the correct option, which
					// refreshDefaultData has already styled as right. So only wrong picks need
					// extra styling.
					if ("1".equals(model.getHuida())) {
						if (model.getIssuccess() != 1) {
							setAError();
						}
					} else if ("2".equals(model.getHuida())) {
						if (model.getIssuccess() != 1) {
							setBError();
						}
					} else if ("3".equals(model.getHuida())) {
						if (model.getIssuccess() != 1) {
							setCError();
						}
					} else if ("4".equals(model.getHuida())) {
						if (model.getIssuccess() != 1) {
							setDError();
						}
					} else if ("5".equals(model.getHuida())) {
						if (model.getIssuccess() != 1) {
							setEError();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The result may be stored as "1" to "5", "A" to "E" or "a" to "e". Each maps to the same
	 * option. Any other value leaves the answer line empty, and no option is highlighted.
	 */
	private void refreshDefaultData(TimuModel model, boolean isKaoshi) {
		String result_str = "";
		if ("1".equals(model.getResult()) || "A".equals(model.getResult()) || 
				"a".equals(model.getResult())) {
			// Each branch also calls the matching setXSuccess, which writes a "right" text into
			// choose. Callers that overlay an error afterwards replace that text with the user's
			// pick.
			result_str = "正确答案: A";
			setASuccess();
		} else if ("2".equals(model.getResult()) || "B".equals(model.getResult()) ||
				"b".equals(model.getResult())) {
			result_str = "正确答案: B";
			setBSuccess();
		} else if ("3".equals(model.getResult()) || "C".equals(model.getResult()) || 
				"c".equals(model.getResult())) {
			result_str = "正确答案: C";
			setCSuccess();
		} else if ("4".equals(model.getResult()) || "D".equals(model.getResult()) || 
				"d".equals(model.getResult())) {
			result_str = "正确答案: D";
			setDSuccess();
		} else if ("5".equals(model.getResult()) || "E".equals(model.getResult()) || 
				"e".equals(model.getResult())) {
			result_str = "正确答案: E";
			setESuccess();
		}
		// The explanation is always set, even when the result is unrecognised. A null explanation
		// appears as the text "null" through string concatenation.
		result.setText(result_str);
		jiexi.setText("解析: " + model.getExplain());
		
		// This runs last, so once the answer is revealed in practice mode no further taps are
		// handled.
		cancelListener(isKaoshi);
	}
	
	/**
	 * In exam mode this does nothing, so picks stay changeable until the host ends the exam.
	 */
	private void cancelListener(boolean isKaoshi) {
		if (!isKaoshi) {
			view_a.setOnClickListener(null);
			view_b.setOnClickListener(null);
			view_c.setOnClickListener(null);
			view_d.setOnClickListener(null);
			view_e.setOnClickListener(null);
		}
	}
	
	/**
	 * Puts all five options back to neutral radio, title colour and no status icon. Exam picks
	 * call it first so that only the latest choice stays marked.
	 */
	private void initTimu() {
		radio_a.setBackgroundResource(R.drawable.uikit_radio_default);
		radio_b.setBackgroundResource(R.drawable.uikit_radio_default);
		radio_c.setBackgroundResource(R.drawable.uikit_radio_default);
		radio_d.setBackgroundResource(R.drawable.uikit_radio_default);
		radio_e.setBackgroundResource(R.drawable.uikit_radio_default);
		
		text_a.setTextColor(getResources().getColor(R.color.timu_title));
		text_b.setTextColor(getResources().getColor(R.color.timu_title));
		text_c.setTextColor(getResources().getColor(R.color.timu_title));
		text_d.setTextColor(getResources().getColor(R.color.timu_title));
		text_e.setTextColor(getResources().getColor(R.color.timu_title));
		
		img_a.setBackgroundDrawable(null);
		img_b.setBackgroundDrawable(null);
		img_c.setBackgroundDrawable(null);
		img_d.setBackgroundDrawable(null);
		img_e.setBackgroundDrawable(null);
	}
	
	/**
	 * Handles a tap on A. In practice mode, refreshDefaultData runs first to highlight the correct
	 * option and drop the listeners. The A styling set afterwards then wins on row A and in the
	 * choose text.
	 */
	private void aListener(String index, TimuModel model, String ib_id, String 
			stage_id, String uid, boolean showAnswer, boolean updateDB, boolean isKaoshi) {
		if (isKaoshi) {
			initTimu();
		}
		if (!isKaoshi) {
			refreshDefaultData(model, isKaoshi);
		}
		// This is where the user's pick of A is compared with the correct answer. The result codes
		// accepted here are the same ones refreshDefaultData uses.
		if ("1".equals(model.getResult()) || "A".equals(model.getResult()) || 
				"a".equals(model.getResult())) {
			// The in-memory list is updated here under TimuActivity, and through the model itself
			// in exam mode below. A malformed index or an out-of-range position is logged and
			// skipped, and the display and database update still go ahead.
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("1");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setASuccess();
			} else {
				// In exam mode correctness is not shown. The model itself stores the pick, so
				// redrawing this question later can restore the mark.
				radio_a.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("1"); model.setIssuccess(1);
				cancelListener(isKaoshi);
			}
			
			// issuccess, the answer code, the question id and the bank, stage and user ids are
			// passed to the database on every tap. A changed exam pick therefore replaces the
			// stored answer.
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						1, "1", model.getEq_id(), ib_id, stage_id, uid);
			}
		} else {
			// The wrong pick is stored with the same answer code "1" but with issuccess 2, both in
			// the host list and in the database.
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("1");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				// This is called after refreshDefaultData, so row A shows the error styling while
				// the correct option keeps its success styling.
				setAError();
			} else {
				radio_a.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("1"); model.setIssuccess(2);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						2, "1", model.getEq_id(), ib_id, stage_id, uid);
			}
		}
	}
	
	/**
	 * Same flow as aListener, for option B. It matches "2", "B" or "b" and records answer code
	 * "2".
	 */
	private void bListener(String index, TimuModel model, String ib_id, String 
			stage_id, String uid, boolean showAnswer, boolean updateDB, boolean isKaoshi) {
		if (isKaoshi) {
			initTimu();
		}
		if (!isKaoshi) {
			refreshDefaultData(model, isKaoshi);
		}
		if ("2".equals(model.getResult()) || "B".equals(model.getResult()) ||
				"b".equals(model.getResult())) {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("2");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// In practice mode, success repeats the styling refreshDefaultData applied, so the
			// choose line names B as right.
			if (!isKaoshi) {
				setBSuccess();
			} else {
				radio_b.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("2"); model.setIssuccess(1);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						1, "2", model.getEq_id(), ib_id, stage_id, uid);
			}
		} else {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("2");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setBError();
			} else {
				radio_b.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("2"); model.setIssuccess(2);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						2, "2", model.getEq_id(), ib_id, stage_id, uid);
			}
		}
	}
	
	/**
	 * Same flow as aListener, for option C. It matches "3", "C" or "c" and records answer code
	 * "3".
	 */
	private void cListener(String index, TimuModel model, String ib_id, String 
			stage_id, String uid, boolean showAnswer, boolean updateDB, boolean isKaoshi) {
		if (isKaoshi) {
			initTimu();
		}
		if (!isKaoshi) {
			refreshDefaultData(model, isKaoshi);
		}
		if ("3".equals(model.getResult()) || "C".equals(model.getResult()) ||
				"c".equals(model.getResult())) {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("3");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setCSuccess();
			} else {
				radio_c.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("3"); model.setIssuccess(1);
				cancelListener(isKaoshi);
			}
			
			// The first argument is 1 for a correct pick and 2 for a wrong one, as in the other
			// option handlers.
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						1, "3", model.getEq_id(), ib_id, stage_id, uid);
			}
		} else {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("3");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setCError();
			} else {
				radio_c.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("3"); model.setIssuccess(2);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						2, "3", model.getEq_id(), ib_id, stage_id, uid);
			}
		}
	}
	
	/**
	 * Same flow as aListener, for option D. It matches "4", "D" or "d" and records answer code
	 * "4".
	 */
	private void dListener(String index, TimuModel model, String ib_id, String 
			stage_id, String uid, boolean showAnswer, boolean updateDB, boolean isKaoshi) {
		if (isKaoshi) {
			initTimu();
		}
		if (!isKaoshi) {
			refreshDefaultData(model, isKaoshi);
		}
		if ("4".equals(model.getResult()) || "D".equals(model.getResult()) ||
				"d".equals(model.getResult())) {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("4");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setDSuccess();
			} else {
				// The exam mark replaces any marks that initTimu has not already cleared. The
				// model keeps answer "4" and the outcome for later redraws.
				radio_d.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("4"); model.setIssuccess(1);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						1, "4", model.getEq_id(), ib_id, stage_id, uid);
			}
		} else {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("4");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setDError();
			} else {
				radio_d.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("4"); model.setIssuccess(2);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						2, "4", model.getEq_id(), ib_id, stage_id, uid);
			}
		}
	}
	
	/**
	 * Same flow as aListener, for option E. It matches "5", "E" or "e" and records answer code
	 * "5".
	 */
	private void eListener(String index, TimuModel model, String ib_id, String 
			stage_id, String uid, boolean showAnswer, boolean updateDB, boolean isKaoshi) {
		if (isKaoshi) {
			initTimu();
		}
		if (!isKaoshi) {
			refreshDefaultData(model, isKaoshi);
		}
		if ("5".equals(model.getResult()) || "E".equals(model.getResult()) ||
				"e".equals(model.getResult())) {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("5");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setESuccess();
			} else {
				radio_e.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("5"); model.setIssuccess(1);
				cancelListener(isKaoshi);
			}
			
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						1, "5", model.getEq_id(), ib_id, stage_id, uid);
			}
		} else {
			try {
				if (mContext instanceof TimuActivity) {
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setHuida("5");
					((TimuActivity)mContext).timuList.get(Integer.valueOf
							(index.substring(0, index.indexOf("/"))) - 
							1).setIssuccess(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!isKaoshi) {
				setEError();
			} else {
				radio_e.setBackgroundResource(R.drawable.uikit_radio_kaoshi);
				model.setHuida("5"); model.setIssuccess(2);
				cancelListener(isKaoshi);
			}
			
			// Runs independently of the UI branch above. With updateDB false the pick lives only
			// in memory.
			if (updateDB) {
				DBAdapter.createDBAdapter(mContext).updateTimuIssuccessHuida(
						2, "5", model.getEq_id(), ib_id, stage_id, uid);
			}
		}
	}
	
	/**
	 * Each success helper colours its option text, shows the tick icon and radio, and overwrites
	 * the shared choose line. When several helpers run, the last call decides that line.
	 */
	private void setASuccess(){
		text_a.setTextColor(getResources().getColor(R.color.timu_success));
		img_a.setBackgroundResource(R.drawable.ic_uikit_right);
		radio_a.setBackgroundResource(R.drawable.uikit_radio_right);
		choose.setText("您的选择: A (答对了)");
	}
	private void setBSuccess(){
		text_b.setTextColor(getResources().getColor(R.color.timu_success));
		img_b.setBackgroundResource(R.drawable.ic_uikit_right);
		radio_b.setBackgroundResource(R.drawable.uikit_radio_right);
		choose.setText("您的选择: B (答对了)");
	}
	private void setCSuccess(){
		text_c.setTextColor(getResources().getColor(R.color.timu_success));
		img_c.setBackgroundResource(R.drawable.ic_uikit_right);
		radio_c.setBackgroundResource(R.drawable.uikit_radio_right);
		choose.setText("您的选择: C (答对了)");
	}
	private void setDSuccess(){
		text_d.setTextColor(getResources().getColor(R.color.timu_success));
		img_d.setBackgroundResource(R.drawable.ic_uikit_right);
		radio_d.setBackgroundResource(R.drawable.uikit_radio_right);
		choose.setText("您的选择: D (答对了)");
	}
	private void setESuccess(){
		text_e.setTextColor(getResources().getColor(R.color.timu_success));
		img_e.setBackgroundResource(R.drawable.ic_uikit_right);
		radio_e.setBackgroundResource(R.drawable.uikit_radio_right);
		choose.setText("您的选择: E (答对了)");
	}
	
	/**
	 * Each error helper applies the wrong colour, cross icon and radio to its own option only. It
	 * leaves the other rows untouched, so the correct option's highlight remains visible.
	 */
	private void setAError(){
		text_a.setTextColor(getResources().getColor(R.color.timu_error));
		img_a.setBackgroundResource(R.drawable.ic_uikit_wrong);
		radio_a.setBackgroundResource(R.drawable.uikit_radio_wrong);
		choose.setText("您的选择: A (答错了)");
	}
	private void setBError(){
		text_b.setTextColor(getResources().getColor(R.color.timu_error));
		img_b.setBackgroundResource(R.drawable.ic_uikit_wrong);
		radio_b.setBackgroundResource(R.drawable.uikit_radio_wrong);
		choose.setText("您的选择: B (答错了)");
	}
	private void setCError(){
		text_c.setTextColor(getResources().getColor(R.color.timu_error));
		img_c.setBackgroundResource(R.drawable.ic_uikit_wrong);
		radio_c.setBackgroundResource(R.drawable.uikit_radio_wrong);
		choose.setText("您的选择: C (答错了)");
	}
	private void setDError(){
		text_d.setTextColor(getResources().getColor(R.color.timu_error));
		img_d.setBackgroundResource(R.drawable.ic_uikit_wrong);
		radio_d.setBackgroundResource(R.drawable.uikit_radio_wrong);
		choose.setText("您的选择: D (答错了)");
	}
	private void setEError(){
		text_e.setTextColor(getResources().getColor(R.color.timu_error));
		img_e.setBackgroundResource(R.drawable.ic_uikit_wrong);
		radio_e.setBackgroundResource(R.drawable.uikit_radio_wrong);
		choose.setText("您的选择: E (答错了)");
	}
}
