package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;

import cn.alvarel.alvarel2bv3.BaseActivity;

/**
 * Stand-in: the overview (综合浏览) of a class's answers lies outside these files. This screen opens with the
 * extras the marking page puts (class_id, exercise_id, class_group_id) and shows them.
 */
public class ZongHeLiuLanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStandIn("综合浏览", false);
    }
}
