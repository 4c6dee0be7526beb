/*
 * Tests LianxiClassListActivity's exercise list: paging on scroll, pull-to-refresh, opening a
 * tapped exercise, filtering by state, EventBus events that change the course or target, the group
 * passed on depending on the signed-in teacher, and the error view after a failed load. start
 * builds the intent from state, type, id, group and grade. drag fakes a pull with down, move and
 * up touch events. count treats a missing adapter as zero.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.SignIn;

import static cn.alvarel.alvarel2bv3.ServerRule.await;
import static cn.alvarel.alvarel2bv3.ServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseListTest {

    @Rule
    public ServerRule server = new ServerRule();

    private LianxiClassListActivity start(int state, int type, String id, String groupId, String gradeId) {
        Intent intent = new Intent().putExtra("state", state).putExtra("type", type).putExtra("id", id)
                .putExtra("course_id", "1").putExtra("group_id", groupId).putExtra("grade_id", gradeId)
                .putExtra("title", "练习列表");
        return Robolectric.buildActivity(LianxiClassListActivity.class, intent).setup().visible().get();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * All three events share one down time. The move and up events follow 50 and 60 ms later at a
     * fixed x of 100, so a call from 10 to 400 pulls down by 390 px.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pagesRefreshesAndOpensTheTappedExercise() throws Exception {
        LianxiClassListActivity activity = start(0, 10, "71", "102", "7");
        RecyclerView list = activity.findViewById(R.id.lianxi_index_rv);
        // The first page holds 5 exercises.
        await(() -> count(list) == 5);
        assertTrue(texts(list).contains("第二章 整式 预习"));

        list.scrollBy(0, 100000);
        // Scrolling to the end loads a second page of 2. A further scroll leaves 7, so there is no
        // third page.
        await(() -> count(list) == 7);
        list.scrollBy(0, 100000);
        await(() -> count(list) == 7);

        list.scrollToPosition(0);
        // The pull only refreshes when the list can scroll no further up, so the test waits for
        // that after jumping to the top.
        await(() -> !list.canScrollVertically(-1));
        drag(activity.findViewById(R.id.lianxi_index_refresh), 10, 400);
        // A refresh drops the loaded second page and returns to the first 5.
        await(() -> count(list) == 5);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LianxiClassDetailActivity_.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        // Item 1 is exercise "107" in state 2. Class, group and title come from the list's own
        // intent, and need_correct comes from the item.
        assertEquals("107", extras.getString("exercise_id"));
        assertEquals("71", extras.getString("class_id"));
        assertEquals(2, extras.getInt("state"));
        assertEquals("练习列表", extras.getString("title"));
        assertEquals("102", extras.getString("group_id"));
        assertEquals(1, extras.getInt("need_correct"));
    }

    @Test
    public void filtersByStatusShowsEmptyAndReloadsOnEvents() throws Exception {
        // State 3 leaves 2 exercises, and neither shows the "进行中" label.
        LianxiClassListActivity activity = start(3, 10, "71", "102", "7");
        RecyclerView list = activity.findViewById(R.id.lianxi_index_rv);
        await(() -> count(list) == 2);
        assertFalse(texts(list).contains("进行中"));

        Bundle course = new Bundle();
        course.putString("course_id", "2");
        // Event type 114 with course "2" reloads into the empty state, and the counts line drops
        // to zeros.
        EventBus.getDefault().post(new EventMessage(114, course));
        MultiStateView stateView = activity.findViewById(R.id.lianxi_index_mv);
        await(() -> stateView.getViewState() == MultiStateView.ViewState.EMPTY);
        assertTrue(texts(stateView).contains("暂无练习"));
        assertEquals("进行中 0 · 未开始 0", texts(activity.findViewById(R.id.tv_count)).trim());

        Bundle target = new Bundle();
        target.putInt("type", 10);
        target.putSerializable("object_models", new ObjectListModel("", 72, -1, -1, "七年级2班"));
        course.putString("course_id", "1");
        EventBus.getDefault().post(new EventMessage(114, course));
        // Course "1" is posted first, then type 116 with an ObjectListModel for class 72. The list
        // reloads into content with two exercises of that class.
        EventBus.getDefault().post(new EventMessage(116, target));
        await(() -> stateView.getViewState() == MultiStateView.ViewState.CONTENT && count(list) == 2);
        assertTrue(texts(list).contains("有理数的加法"));
    }

    @Test
    public void headTeacherKeepsGroup105WhenTheGradeIsHers() throws Exception {
        LianxiClassListActivity activity = start(0, 11, "7", "105", "7");
        RecyclerView list = activity.findViewById(R.id.lianxi_index_rv);
        await(() -> count(list) == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With teacher 1 signed in, the tap passes on group "105" from the intent.
        assertEquals("105", shadowOf(activity).getNextStartedActivity().getStringExtra("group_id"));

        SignIn.signIn(RuntimeEnvironment.getApplication(), server.base(), 2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The same tap after teacher 2 signs in passes "102" instead.
        assertEquals("102", shadowOf(activity).getNextStartedActivity().getStringExtra("group_id"));
    }

    @Test
    public void aTapKeepsTheGradeThatLaterPagesAskFor() throws Exception {
        LianxiClassListActivity activity = start(0, 11, "7", "102", "7");
        RecyclerView list = activity.findViewById(R.id.lianxi_index_rv);
        await(() -> count(list) == 5);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.scrollBy(0, 100000);
        // The second page for grade 7 adds 3 items to the first 5. Clicking an item first must not
        // change which grade that page asks for.
        await(() -> count(list) == 8);
    }

    @Test
    public void aFailedRefreshShowsTheErrorStateWhoseTapRetries() throws Exception {
        LianxiClassListActivity activity = start(0, 10, "71", "102", "7");
        RecyclerView list = activity.findViewById(R.id.lianxi_index_rv);
        MultiStateView stateView = activity.findViewById(R.id.lianxi_index_mv);
        await(() -> count(list) == 5);
        // Stopping the server through the rule makes the next refresh fail. The failure both shows
        // ERROR and empties the adapter.
        server.after();
        drag(activity.findViewById(R.id.lianxi_index_refresh), 10, 400);
        await(() -> stateView.getViewState() == MultiStateView.ViewState.ERROR);
        assertEquals(0, count(list));

        // Restarts the server with fresh data and signs teacher 1 in again, so the tap on the
        // error view can load the first page.
        server.before();
        stateView.getErrorView().performClick();
        await(() -> stateView.getViewState() == MultiStateView.ViewState.CONTENT && count(list) == 5);
    }
}
