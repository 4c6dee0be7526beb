package cn.alvarel.alvarel2bv3.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

/**
 * Stand-in: recording with the pen device is not rebuilt. This screen shows the stem capture given under
 * "bleCoreVedioRecordBg" and the other extras as text.
 */
public class BLECoreVideoRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LianxiCorrectActivity.showStandIn(this, "录制微课（手写笔）", false);
        ImageView capture = findViewById(R.id.iv_capture);
        capture.setVisibility(View.VISIBLE);
        capture.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("bleCoreVedioRecordBg")));
    }
}
