/*
 * Shows an exam score built from three int extras (total questions, finished and correct) plus an
 * ib_id used to open the review screen. initData picks one of four grade images from the share of
 * correct answers and fills the text views. Back, top-left, botton2 and botton4 all return result
 * 33 and finish. botton3 instead starts the main screen.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatra.data.Const;
import com.torsatra.util.ToolsUtil;

public class KaoshiChengjiActivity extends BaseActivity {

    /**
     * IB_ID_DATA holds the same key string as the literal used in botton4's extra.
     */
    public static final String IB_ID_DATA = "ib_id_data";
    public static final String CHENGJI_FINISH = "chengji_finish";
    public static final String CHENGJI_SUCCESS = "chengji_success";
    public static final String CHENGJI_NUM = "chengji_num";

    private String ib_id;
    private int chengji_finish;
    private int chengji_success;
    private int chengji_num;

    private TextView finish;
    private TextView success;
    private TextView zql;
    private TextView num;
    private ImageView chengji;
    private ImageView chengji_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chengji_layout);
        // Missing int extras default to 0, and a chengji_num of 0 makes initData return early.
        chengji_num = getIntent().getIntExtra(CHENGJI_NUM, 0);
        chengji_finish = getIntent().getIntExtra(CHENGJI_FINISH, 0);
        chengji_success = getIntent().getIntExtra(CHENGJI_SUCCESS, 0);
        ib_id = getIntent().getStringExtra(IB_ID_DATA);
        initTop();
        initBottom();
        initView();
        initData();
    }

    @Override
    protected void initTop() {
        super.initTop();
        top_right2.setVisibility(View.GONE);
        top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(33);
                finish();
            }
        });
    }

    @Override
    protected void initBottom() {
        super.initBottom();
        // Only botton2, botton3 and botton4 stay visible, and botton3 keeps whatever icon and text
        // the superclass gives it.
        botton1.setVisibility(View.GONE);
        botton2_icon.setBackgroundResource(R.drawable.ic_operatebar_moretopics);
        botton2_text.setText("做更多的题");
        botton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(33);
                finish();
            }
        });
        botton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(KaoshiChengjiActivity.this, MainActivity.class);
                startActivity(intent);
                // ToolsUtil.clearActivity runs after the main screen is started. This path sets no
                // result.
                ToolsUtil.clearActivity();
            }
        });
        botton4_icon.setBackgroundResource(R.drawable.ic_operatebar_viewtopic_jg);
        botton4_text.setText("查看结果");
        botton4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the shared flag to 3 and passes daan_cuoti_data 12 to TimuHuiguActivity,
                // then returns 33 and finishes, so this screen is gone once the review closes.
                Const.timu_item_str_flag = 3;
                Intent intent = new Intent();
                intent.setClass(KaoshiChengjiActivity.this, TimuHuiguActivity.class);
                intent.putExtra("ib_id_data", ib_id);
                intent.putExtra("daan_cuoti_data", 12);
                startActivity(intent);
                setResult(33);
                finish();
            }
        });
        botton5.setVisibility(View.GONE);
    }

    private void initView() {
        chengji = (ImageView) findViewById(R.id.chengji);
        chengji_icon = (ImageView) findViewById(R.id.chengji_icon);
        finish = (TextView) findViewById(R.id.chengji_finish);
        success = (TextView) findViewById(R.id.chengji_success);
        zql = (TextView) findViewById(R.id.chengji_zql);
        num = (TextView) findViewById(R.id.chengji_num);
    }

    private void initData() {
        showProgressDialog(true);
        // With zero questions nothing is drawn or written, and the early return also avoids
        // dividing by zero below. The dialog is still dismissed.
        if (chengji_num == 0) {
            dismissProgressDialog();
            return;
        }
        // grade image depends on the share of correct answers
        double d = (double) chengji_success / (double) chengji_num;
        // Grade bands: exactly 1 gives image 4, 0.8 up to 1 gives image 3, 0.6 up to 0.8 gives
        // image 2, and anything else gives image 1. For example, 7 correct of 10 is 0.7 and gives
        // image 2, while 5 of 10 gives image 1.
        if (d == 1) {
            chengji.setBackgroundResource(R.drawable.chengji_4);
            chengji_icon.setBackgroundResource(R.drawable.chengji_icon_4);
        } else if (d >= 0.8 && d < 1) {
            chengji.setBackgroundResource(R.drawable.chengji_3);
            chengji_icon.setBackgroundResource(R.drawable.chengji_icon_3);
        } else if (d >= 0.6 && d < 0.8) {
            chengji.setBackgroundResource(R.drawable.chengji_2);
            chengji_icon.setBackgroundResource(R.drawable.chengji_icon_2);
        } else {
            chengji.setBackgroundResource(R.drawable.chengji_1);
            chengji_icon.setBackgroundResource(R.drawable.chengji_icon_1);
        }
        // finish and success show the raw counts, not shares.
        finish.setText(chengji_finish + "");
        success.setText(chengji_success + "");
        // The rate is truncated, not rounded, in whole numbers. For example, 2/3 shows "66%".
        zql.setText(chengji_success * 100 / chengji_num + "%");
        num.setText("总题数: " + chengji_num + "题");
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Back returns 33 like the other close buttons, instead of the default canceled result.
        setResult(33);
        finish();
    }

}
