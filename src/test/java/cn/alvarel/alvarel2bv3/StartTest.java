/*
 * Launches LianxiClassListActivity with an ACTION_MAIN intent for class 71, group 102 and grade 7.
 * It waits until the list has at least one laid-out row, prints all visible text of the window,
 * and checks that the title and the counts line are shown.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static cn.alvarel.alvarel2bv3.ServerRule.await;
import static cn.alvarel.alvarel2bv3.ServerRule.texts;
import static org.junit.Assert.assertTrue;

/** The start: the launcher opens the exercise list loaded from the API stand-in and prints it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void starts() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("state", 0).putExtra("type", 10)
                .putExtra("id", "71").putExtra("course_id", "1")
                .putExtra("group_id", "102").putExtra("grade_id", "7").putExtra("title", "七年级1班 练习");
        ActivityController<LianxiClassListActivity> controller =
                Robolectric.buildActivity(LianxiClassListActivity.class, intent).setup().visible();
        final RecyclerView list = controller.get().findViewById(R.id.lianxi_index_rv);
        // The adapter check comes first, so getChildCount is only trusted once data has been
        // bound.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Walking the decor view, not only the list, takes in the title bar and the counts line
        // outside the RecyclerView.
        String screen = texts(controller.get().getWindow().getDecorView());
        System.out.println("---- screen ----\n" + screen + "----------------");
        assertTrue(screen.contains("七年级1班 练习"));
        // Passing the screen text as the message prints everything that was shown if the counts
        // line differs.
        assertTrue(screen, screen.contains("进行中 4 · 未开始 1"));
    }
}
