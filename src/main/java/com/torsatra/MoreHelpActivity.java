/*
 * Shows a fixed help text: onCreate sets the shared text layout, retitles the inherited title bar
 * through initTop, then initView fills the single TextView.
 */
package com.torsatra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MoreHelpActivity extends BaseActivity {
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_string);
		initTop();
		initView();
	}
	/**
	 * Uses the same title-bar setup as the other More screens: base setup first, then the second
	 * right-hand item is hidden and this screen's title is set.
	 */
	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("帮助");
	}
	private void initView(){
		textView=(TextView) findViewById(R.id.more_string_text);
		// Unlike the about screen, this text makes no version lookup; it is one concatenated
		// literal whose paragraphs are split by \r\n\r\n, so any edit must keep those separators
		// to keep the spacing.
		textView.setText("护考伴侣是专为护士从业人员职考备考而设计的，使您随时随地可利用闲暇或碎片时间"
		+"为考试而学习冲刺，我们还专门为您设计了一些人性化的小功能，让您与枯燥的考试学习说拜拜。\r\n\r\n"
		+"科目练习是与您职级相关的练习题。我们以蚂蚁搬家的形式，让您的学习变成分而治之，它以关卡的形式"
		+"出现，当每一关卡的正确率为60%，方可打开下一个关卡。\r\n\r\n"
		+"历年真题的题库，是往届考试的集锦，同样用过关方式提供给您练习。\r\n\r\n"
		+"模拟考试是一种快速备考的方式，同时可以使您进入模拟状态，在虚拟的考试环境中去检验"
		+"自己职考的学习成绩和考试通过的概率。\r\n\r\n"
		+"我的学习记录记载下了您在护考伴侣里获得成就的点点滴滴。\r\n\r\n"
		+"护考微生活学习也快乐，在这里您可以与同在为职考奋斗的人们分享你的成功与快乐，也可以发泄你的悲催与纠结，找到与你惺惺相惜的人，考试不再那么孤单。\r\n\r\n"
		+"考情速递向您及时提供护考有关的周边与资讯。\r\n\r\n"
		+"我的重点，是在做题时标注了的重点题。\r\n\r\n"
		+"错题回顾，系统会将您在练习时回答错误的题目单独记录，以便您重点复习。\r\n\r\n"
		+"错题重做，还为您提供了重做作错的题方便通道。\r\n\r\n"
		+"易错题，所有会员做错机率最高的前20道题，是考试的坑点哦，提醒您关注。\r\n\r\n"
		+"翻题左右滑屏就可以了，向左是上一题，向右是下一题。除非您清空做题记录，我们会随时为您保存您做题的状态，下一次回来依然可以回到上次退出时做题的状态。\r\n\r\n"
		+"在科目练习里您每做一道题就可以看到对错，还会告诉您详细的讲解说明，帮助您理解记忆。\r\n\r\n"
		+"模拟考试和历年真题只有交卷后才能看到批卷结果，但依然会把错题收录到错题库中，方便您重做错题。\r\n\r\n"
		+"摇一摇一直伴您在左右，随时可以呼它出来，摇出跟你同时在奋指做题的护友，聊聊做题的心得，聊聊职考的烦恼，或者聊聊值夜班的悲催……\r\n\r\n"
		+"做题的精彩，做题的无奈，护考的憧憬……护考生活的种种用“分享”抒发吧，我们为忠实为您记录下护考天使的心灵轨迹，当上主管护师时回顾一下也不错哦！\r\n\r\n");
	}

}
