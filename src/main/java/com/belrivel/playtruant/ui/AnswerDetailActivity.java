package com.belrivel.playtruant.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivel.playtruant.R;
import com.belrivel.playtruant.common.BaseActivity;

/**
 * The screen of one chapter, opened from a row of Level3classificationActivity with the extras
 * "zhangjieid" and "zhangjieTitle"; its title bar shows the chapter title.
 */
public class AnswerDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AnswerDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answerdetail);
        Log.d(TAG, "zhangjieid=" + getIntent().getStringExtra("zhangjieid"));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        TextView txt_title_name = (TextView) findViewById(R.id.txt_title_name);
        txt_title_name.setText(getIntent().getStringExtra("zhangjieTitle"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }
}
