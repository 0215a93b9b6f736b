/*
 * Shows a grid of timu results for one ib_id, either for one stage or, when the kaoshi flag extra
 * is true, with a null stage argument, and counts correct, wrong and not-done rows. onCreate reads
 * the extras before initBottom and initData, because both branch on kaoshi_flag. Closing from the
 * grid or bottom bar returns a result code: 55 with a 1-based index when a cell is tapped, or 11,
 * 22, 33 or 44 from the bottom bar, which is hidden in kaoshi mode.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.torsatra.adapter.JinduAdapter;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.TimuModel;

import java.util.ArrayList;

public class JinduActivity extends BaseActivity {

    /**
     * Intent extra keys. JINDU_INDEX_DATA is put on the result; the others are read in onCreate.
     */
    public static final String KAOSHI_FLAG_DATA = "kaoshi_flag_data";
    public static final String IB_ID_DATA = "ib_id_data";
    public static final String STAGE_ID_DATA = "stage_id_data";
    public static final String JINDU_INDEX_DATA = "jindu_index_data";

    private String ib_id;
    private String stage_id;
    private boolean kaoshi_flag;
    private ArrayList<TimuModel> jinduList;
    /**
     * Tallies filled by initData. They start at 0, and initData runs once per creation.
     */
    private int successCount;
    private int errorCount;
    private int weizuoCount;
    private GridView jindu_gridview;
    private TextView success;
    private TextView error;
    private TextView weizuo;
    private JinduAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jindu_layout);
        stage_id = getIntent().getStringExtra(STAGE_ID_DATA);
        ib_id = getIntent().getStringExtra(IB_ID_DATA);
        // Defaults to false when the extra is missing, which gives the per-stage mode with the
        // bottom bar.
        kaoshi_flag = getIntent().getBooleanExtra(KAOSHI_FLAG_DATA, false);
        initTop();
        initBottom();
        initView();
        initData();
    }

    @Override
    protected void initTop() {
        super.initTop();
        top_right2.setVisibility(View.GONE);
        top2_view.setVisibility(View.VISIBLE);
        top2_text.setText("进度查询");
    }

    @Override
    protected void initBottom() {
        super.initBottom();
        if (kaoshi_flag) {
            View bottomView = findViewById(R.id.bottom_view);
            // In kaoshi mode the bar is hidden and none of the bottom listeners below are set.
            bottomView.setVisibility(View.GONE);
        } else {
            botton1_icon.setBackgroundResource(R.drawable.ic_operatebar_allredo);
            botton1_text.setText("全部重做");
            botton2_icon.setBackgroundResource(R.drawable.ic_operatebar_wrongredo);
            botton2_text.setText("错题重做");
            botton3.setVisibility(View.GONE);
            botton4_icon.setBackgroundResource(R.drawable.ic_operatebar_weizuo);
            botton4_text.setText("做未做题");
            botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
            botton5_text.setText("设置");
            botton1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each redo button sets the shared Const.timu_item_str_flag before finishing,
                    // pairing it with a result code: 12 with 11, 4 with 22 and 13 with 33. The
                    // settings button returns 44 without touching the flag.
                    Const.timu_item_str_flag = 12;
                    setResult(11);
                    finish();
                }
            });
            botton2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Const.timu_item_str_flag = 4;
                    setResult(22);
                    finish();
                }
            });
            botton4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Const.timu_item_str_flag = 13;
                    setResult(33);
                    finish();
                }
            });
            botton5.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(44);
                    finish();
                }
            });
        }
    }

    private void initView() {
        jindu_gridview = (GridView) findViewById(R.id.jindu_gridview);
        success = (TextView) findViewById(R.id.jindu_success);
        error = (TextView) findViewById(R.id.jindu_error);
        weizuo = (TextView) findViewById(R.id.jindu_weizuo);
        jindu_gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position is 0-based, so tapping the first cell returns 1.
                data.putExtra(JINDU_INDEX_DATA, position + 1);
                setResult(55, data);
                finish();
            }
        });
    }

    private void initData() {
        // The dialog is shown and dismissed around a query that runs synchronously within this
        // call.
        showProgressDialog(true);
        if (kaoshi_flag) {
            // Kaoshi mode passes null in place of stage_id.
            jinduList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id, PreferencesUtil.getUid(mContext));
        } else {
            jinduList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
        }
        dismissProgressDialog();
        // A null list leaves the grid without an adapter and the three texts as the layout sets
        // them.
        if (jinduList != null) {
            adapter = new JinduAdapter(mContext, jinduList);
            jindu_gridview.setAdapter(adapter);
            // 0 = not done, 1 = correct, 2 = wrong
            for (int i = 0; i < jinduList.size(); i++) {
                // Values other than 0, 1 and 2 fall through the switch uncounted, so the three
                // totals can add up to less than the list size.
                switch (jinduList.get(i).getIssuccess()) {
                    case 0:
                        weizuoCount++;
                        break;
                    case 1:
                        successCount++;
                        break;
                    case 2:
                        errorCount++;
                        break;
                }
            }
            success.setText(successCount + "题正确");
            error.setText(errorCount + "题错误");
            weizuo.setText(weizuoCount + "题未做");
        }
    }

}
