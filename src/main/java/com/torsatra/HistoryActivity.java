/*
 * Shows the user's records as three switchable views: a grid of tiku with per-tiku finish and
 * success fractions computed from guanka rows, a list of tiku scored from their timu rows, and a
 * bar chart of per-tiku success percentages. Each bottom-bar tap queries DBAdapter again, rebuilds
 * its view, highlights its own button and swaps which container is visible: historyView for the
 * grid and list, historyScrollView for the chart. The top-right buttons open other screens only
 * when a uid is stored.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.torsatra.adapter.HistoryKaoshiAdapter;
import com.torsatra.adapter.HistoryLianxiAdapter;
import com.torsatra.chart.BarChartView;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.GuankaModel;
import com.torsatra.model.TikuModel;
import com.torsatra.model.TimuModel;
import com.torsatra.util.ToolsUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryActivity extends BaseActivity {

    /**
     * Container for the grid or list layout; it is emptied and refilled on each switch and hidden
     * while the chart shows.
     */
    private LinearLayout historyView;
    /**
     * Wraps historyViewView so the fixed-size chart sits in a scrolling area; it is visible only
     * while the chart is shown.
     */
    private ScrollView historyScrollView;
    /**
     * Holds only the BarChartView built by initNenglitu.
     */
    private LinearLayout historyViewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        initTop();
        initBottom();
        historyView = (LinearLayout) findViewById(R.id.history_view);
        historyScrollView = (ScrollView) findViewById(R.id.history_view_scroll);
        historyViewView = (LinearLayout) findViewById(R.id.history_view_view);
        // The three containers must be found before this call, which writes into them, so the grid
        // is what the screen shows first.
        initLianxi();
    }

    @Override
    protected void onStart() {
        // referenceLoginUI runs on every start, including returns from the screens opened here,
        // and before the superclass onStart.
        referenceLoginUI();
        super.onStart();
    }

    @Override
    protected void initTop() {
        super.initTop();
        // Only top_right1 is made visible here; top_right2 keeps whatever visibility the
        // superclass gives it.
        top_right1.setVisibility(View.VISIBLE);
        top_right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A uid counts as logged in only if it is non-null and non-empty. Otherwise a
                // toast and the login alert are shown and nothing opens. The same check guards
                // top_right2.
                if (PreferencesUtil.getUid(mContext) != null && !"".equals(PreferencesUtil.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(HistoryActivity.this, RockActivity.class);
                    startActivity(intent);
                } else {
                    ToolsUtil.showToast(mContext, "登录后才能使用");
                    showAlertLogin();
                }
            }
        });
        top_right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PreferencesUtil.getUid(mContext) != null && !"".equals(PreferencesUtil.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(HistoryActivity.this, MainShareActivity.class);
                    startActivity(intent);
                } else {
                    ToolsUtil.showToast(mContext, "登录后才能使用");
                    showAlertLogin();
                }
            }
        });
        top2_view.setVisibility(View.VISIBLE);
        top2_text.setText("我的学习记录");
    }

    @Override
    protected void initBottom() {
        super.initBottom();
        // botton1 starts highlighted to match the grid that onCreate shows first.
        botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
        botton1_icon.setBackgroundResource(R.drawable.history_lianxi);
        botton1_text.setText("练习记录");
        botton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab tap gives its own button the highlight drawable and the other two the
                // plain bar drawable, then rebuilds its view from the database.
                botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
                botton2.setBackgroundResource(R.drawable.operatebar_bg);
                botton4.setBackgroundResource(R.drawable.operatebar_bg);
                initLianxi();
            }
        });
        botton2_icon.setBackgroundResource(R.drawable.history_kaoshi);
        botton2_text.setText("考试记录");
        botton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                botton1.setBackgroundResource(R.drawable.operatebar_bg);
                botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
                botton4.setBackgroundResource(R.drawable.operatebar_bg);
                initKaoshi();
            }
        });
        // botton3 is hidden, so only botton1, botton2 and botton4 take part in the highlight
        // switching.
        botton3.setVisibility(View.GONE);
        botton4_icon.setBackgroundResource(R.drawable.history_nenglitu);
        botton4_text.setText("能力图");
        botton4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                botton1.setBackgroundResource(R.drawable.operatebar_bg);
                botton2.setBackgroundResource(R.drawable.operatebar_bg);
                botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
                initNenglitu();
            }
        });
        botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
        botton5_text.setText("设置");
        botton5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the settings alert with a null argument and leaves the highlighted tab
                // unchanged.
                showAlertSetting(null);
            }
        });
    }

    /**
     * Builds the grid. For each tiku row it reads that tiku's guanka rows and stores two fractions
     * on the model before handing the list to HistoryLianxiAdapter. It uses the same tiku query,
     * (true, "0"), as initNenglitu.
     */
    private void initLianxi() {
        View view = getLayoutInflater().inflate(R.layout.history_lianxi_layout, null);
        GridView gridview = (GridView) view.findViewById(R.id.history_lianxi_gridview);
        ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext).queryTikuAll(true,
                PreferencesUtil.getRankData(mContext), "0", null, null, PreferencesUtil.getUid(mContext));
        // A null or empty list skips the loop and is passed to the adapter as it is.
        if (tikuList != null && tikuList.size() > 0) {
            for (int i = 0; i < tikuList.size(); i++) {
                TikuModel tiku = tikuList.get(i);
                double gfinish = 0;
                double gnum = 0;
                double cgl = 0;
                ArrayList<GuankaModel> guankaList = DBAdapter.createDBAdapter(mContext).queryGuankaAll(
                        tiku.getIb_id(), PreferencesUtil.getUid(mContext));
                if (guankaList != null && guankaList.size() > 0) {
                    // Example: two guanka, the first open with successnum 3 of q_num 4, the second
                    // closed with q_num 0. gfinish is 1 and gnum is 2, so finish is 0.5, and cgl
                    // is 0.75 divided by 2, which is 0.375.
                    gnum = guankaList.size();
                    for (int j = 0; j < guankaList.size(); j++) {
                        GuankaModel guanka = guankaList.get(j);
                        if (guanka.isIsopen() == 1) {
                            gfinish += 1;
                        }
                        // A guanka with q_num 0 adds nothing to cgl but still counts in the
                        // divisor. This lowers the mean and avoids a division by zero.
                        if (guanka.getQ_num() > 0) {
                            cgl += (double) guanka.getSuccessnum() / guanka.getQ_num();
                        }
                    }
                    // average success rate over all levels of this question bank
                    if (guankaList.size() > 0) {
                        cgl /= guankaList.size();
                    }
                }
                // With no guanka rows, finish is not set and keeps the model's own value, while
                // success is set to 0.
                if (gnum > 0) {
                    tikuList.get(i).setFinish(gfinish / gnum);
                }
                tikuList.get(i).setSuccess(cgl);
            }
        }
        HistoryLianxiAdapter adapter = new HistoryLianxiAdapter(mContext, tikuList);
        gridview.setAdapter(adapter);
        // Clearing first keeps repeated taps from stacking layouts.
        historyView.removeAllViews();
        historyView.addView(view);
        historyView.setVisibility(View.VISIBLE);
        // historyView and historyScrollView are shown one at a time.
        historyScrollView.setVisibility(View.GONE);
    }

    /**
     * Builds the list. For each tiku row from the (false, "2") query, it reads the tiku's timu
     * rows with a null stage argument and stores a done flag, a count of 1 and a whole-number
     * percent correct.
     */
    private void initKaoshi() {
        View view = getLayoutInflater().inflate(R.layout.history_kaoshi_layout, null);
        ListView listview = (ListView) view.findViewById(R.id.history_kaoshi_listview);
        ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext).queryTikuAll(false,
                PreferencesUtil.getRankData(mContext), "2", null, null, PreferencesUtil.getUid(mContext));
        if (tikuList != null && tikuList.size() > 0) {
            for (int i = 0; i < tikuList.size(); i++) {
                TikuModel tiku = tikuList.get(i);
                double gnum = 0;
                double success = 0;
                ArrayList<TimuModel> timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, tiku.getIb_id(),
                        PreferencesUtil.getUid(mContext));
                boolean finish = false;
                if (timuList != null && timuList.size() > 0) {
                    gnum = timuList.size();
                    for (int j = 0; j < timuList.size(); j++) {
                        TimuModel timu = timuList.get(j);
                        // An issuccess of 1 counts as correct, and either 1 or 2 marks the tiku as
                        // done. Any other value counts only toward gnum.
                        if (timu.getIssuccess() == 1) {
                            success += 1;
                            finish = true;
                        } else if (timu.getIssuccess() == 2) {
                            finish = true;
                        }
                    }
                }
                if (finish) {
                    tikuList.get(i).setFinish_k(1);
                } else {
                    tikuList.get(i).setFinish_k(0);
                }
                // num_k is always 1 here, whatever the number of timu rows.
                tikuList.get(i).setNum_k(1);
                if (gnum > 0) {
                    // The int cast truncates, so 2 correct of 3 gives 66.67 and stores 66. With no
                    // timu rows, success_k is not set.
                    double s = success / gnum * 100;
                    tikuList.get(i).setSuccess_k((int) s);
                }
            }
        }
        HistoryKaoshiAdapter adapter = new HistoryKaoshiAdapter(mContext, tikuList);
        listview.setAdapter(adapter);
        historyView.removeAllViews();
        historyView.addView(view);
        historyView.setVisibility(View.VISIBLE);
        historyScrollView.setVisibility(View.GONE);
    }

    /**
     * Builds the chart with one bar per tiku, labelled with its ib_title. Each bar's height is cgl
     * times 100, and cgl is averaged the same way as in initLianxi.
     */
    private void initNenglitu() {
        ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext).queryTikuAll(true,
                PreferencesUtil.getRankData(mContext), "0", null, null, PreferencesUtil.getUid(mContext));
        BarChartView bv = new BarChartView(mContext);
        // With no tiku rows, the chart is added with no labels or data.
        if (tikuList != null && tikuList.size() > 0) {
            String[] XForLine = new String[tikuList.size()];
            float[] data = new float[tikuList.size()];
            for (int i = 0; i < tikuList.size(); i++) {
                TikuModel tiku = tikuList.get(i);
                XForLine[i] = tiku.getIb_title();
                float gfinish = 0;
                float gnum = 0;
                float cgl = 0;
                ArrayList<GuankaModel> guankaList = DBAdapter.createDBAdapter(mContext).queryGuankaAll(
                        tiku.getIb_id(), PreferencesUtil.getUid(mContext));
                if (guankaList != null && guankaList.size() > 0) {
                    gnum = guankaList.size();
                    for (int j = 0; j < guankaList.size(); j++) {
                        GuankaModel guanka = guankaList.get(j);
                        if (guanka.isIsopen() == 1) {
                            gfinish += 1;
                        }
                        if (guanka.getQ_num() > 0) {
                            cgl += (double) guanka.getSuccessnum() / guanka.getQ_num();
                        }
                    }
                    if (guankaList.size() > 0) {
                        cgl /= guankaList.size();
                    }
                }
                // percentage rounded to two decimals
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // The percentage is rounded to two decimals and parsed back, written with a point
                // in every locale. For example, cgl 0.12345 gives "12.35" and then 12.35f.
                data[i] = Float.valueOf(df.format(cgl * 100));
            }
            bv.setText(XForLine);
            bv.addLine("", data);
        }
        historyViewView.removeAllViews();
        // LayoutParams sizes are in pixels, so the chart is 460 by 600 pixels whatever the screen
        // density.
        historyViewView.addView(bv, new ViewGroup.LayoutParams(460, 600));
        historyScrollView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.GONE);
    }
}
