package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;

import cn.alvarel.alvarel2bv3.BaseActivity;

/**
 * Stand-in: playing a micro-lesson online lies outside these files. This screen opens with the extra
 * weike_id and shows it.
 */
public class WeiKePlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStandIn("微课播放", false);
    }
}
