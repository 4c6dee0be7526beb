package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;

import cn.alvarel.alvarel2bv3.BaseActivity;

/**
 * Stand-in: recording without the pen device is not rebuilt. This screen shows the stem capture given under
 * "bleCoreVedioRecordBg" and the other extras as text.
 */
public class BLERecordWithoutPenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStandIn("录制微课", false);
    }
}
