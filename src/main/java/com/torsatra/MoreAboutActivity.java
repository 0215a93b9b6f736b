/*
 * Shows a static "about" screen: onCreate sets the shared text layout, then adjusts the inherited
 * title bar and fills one TextView with the app name, its version and a fixed description.
 */
package com.torsatra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsatra.util.ToolsUtil;

public class MoreAboutActivity extends BaseActivity {
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_string);
		initTop();
		initView();
	}
	/**
	 * Runs the base title-bar setup first, then hides the second right-hand item, shows the second
	 * title area and sets this screen's title.
	 */
	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("关于");
	}
	private void initView(){
		textView=(TextView) findViewById(R.id.more_string_text);
		// The version comes from ToolsUtil.getVersionName each time the screen is created, and
		// paragraphs are separated by blank lines built from \r\n pairs.
		textView.setText(getString(R.string.app_name)
				+" : V"+ToolsUtil.getVersionName(mContext)+"\r\n\r\n"
		+getString(R.string.app_name)+"是专为护士从业人员职考备考而设计的，使您随时随地可利用闲暇或碎片时间"
		+"为考试而学习冲刺，我们还专门为您设计了一些人性化的小功能，让您与枯燥的考试学习说拜拜。\r\n\r\n"
		+"科目练习是与您职级相关的练习题。我们以蚂蚁搬家的形式，让您的学习变成分而治之，它以关卡的形式"
		+"出现，当每一关卡的正确率为60%，方可打开下一个关卡。\r\n\r\n"
		+"模拟考试和历年真题，是一种快速备考的方式，同时可以使您进入模拟状态，在虚拟的考试环境中去检验"
		+"自己职考的学习成绩和考试通过的概率。\r\n\r\n"
		+"我的学习记录记载下了您在护考伴侣里获得成就的点点滴滴。\r\n\r\n"
		+"护考微聊学习也快乐，在这里您可以与同在为职考奋斗的人们分享你的成功与快乐，也可以发泄你的悲催与纠结，找到与你惺惺相惜的人，考试不再那么孤单。\r\n\r\n"
		);
	}
}
