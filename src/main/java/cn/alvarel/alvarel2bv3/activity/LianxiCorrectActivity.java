package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;

import cn.alvarel.alvarel2bv3.BaseActivity;

/**
 * Stand-in: correcting a student's answer lies outside these files. This screen opens with the extras the
 * marking page puts (student_id, student_name, exercise_id, class_id, state, type), shows them, and its button
 * finishes with result code 2 so the marking list reloads.
 */
public class LianxiCorrectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStandIn("批阅", true);
    }
}
