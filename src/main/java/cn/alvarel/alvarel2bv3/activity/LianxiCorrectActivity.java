package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

/**
 * Stand-in: correcting a student's answer lies outside these files. This screen opens with the extras the
 * marking page puts (student_id, student_name, exercise_id, class_id, state, type), shows them, and its button
 * finishes with result code 2 so the marking list reloads.
 */
public class LianxiCorrectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStandIn(this, "批阅", true);
    }

    /** Shows the plain stand-in screen: a title, every extra as "key: value", and optionally the result-2 button. */
    static void showStandIn(final Activity activity, String title, boolean withDone) {
        activity.setContentView(R.layout.activity_stand_in);
        ((TextView) activity.findViewById(R.id.tv_title)).setText(title);
        StringBuilder text = new StringBuilder();
        Bundle extras = activity.getIntent().getExtras();
        for (String key : extras.keySet()) {
            text.append(key).append(": ").append(extras.get(key)).append('\n');
        }
        ((TextView) activity.findViewById(R.id.tv_extras)).setText(text);
        if (withDone) {
            View done = activity.findViewById(R.id.btn_done);
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setResult(2);
                    activity.finish();
                }
            });
        }
    }
}
