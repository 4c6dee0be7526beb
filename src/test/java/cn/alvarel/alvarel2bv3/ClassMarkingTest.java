/*
 * Drives the marking tab of LianxiClassDetailActivity_ under Robolectric against the local server
 * that ServerRule starts and signs teacher 1 into before each test. markingList moves the
 * ViewPager to page 1 and waits until the marking RecyclerView holds four laid-out children. tap
 * clicks the first child after the header whose text contains a name, and returns the Activity
 * that click started, or null when none was started. The tests vary the signed-in teacher, the
 * spinner choice, the class grid and the intent extras. One test also closes the screen from an
 * EventBus subscriber while requests are still unanswered.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiCorrectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiStudentAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.ZongHeLiuLanActivity_;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.utils.CacheHelper;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.SignIn;

import static cn.alvarel.alvarel2bv3.ServerRule.await;
import static cn.alvarel.alvarel2bv3.ServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1000dp-high qualifier gives the header and every row room to be laid out at once, which
 * markingList relies on when it counts child views rather than adapter items alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClassMarkingTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Child 0 of the list is a header holding tv_find and the head_ controls, so four children
     * means the header plus three student rows.
     */
    private static RecyclerView markingList(LianxiClassDetailActivity_ activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.lianxi_class_piyue_rv);
        // Lets the first answers arrive before polling, so the wait does not end on a list still
        // holding rows from an earlier load.
        ServerRule.settle(500);
        // The adapter count alone is not enough, because tap reads child views and these exist
        // only after layout.
        await(() -> list.isShown() && list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        return list;
    }

    private static Intent tap(LianxiClassDetailActivity_ activity, RecyclerView list, String name) throws Exception {
        // Starting at 1 skips the header, so text in the header never matches a name. Only the
        // first matching row is clicked.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                // Null when the click started nothing, for example when it only showed a toast,
                // which the no-power and spinner checks assert.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void listsTheChosenGroupAndRoutesATap() throws Exception {
        LianxiClassDetailActivity_ activity = ExerciseDetailTest.open("101", 3, 1);
        RecyclerView list = markingList(activity);
        String rows = texts(list);
        // texts() ends each visible TextView with a newline, so each expected string lists one
        // row's fields in layout order.
        assertTrue(rows, rows.contains("刘洋\n1\n3\n待订正\n迟交") && rows.contains("张伟\n2\n已批阅"));

        Intent correct = tap(activity, list, "刘洋");
        assertEquals(LianxiCorrectActivity_.class.getName(), correct.getComponent().getClassName());
        // The row's student id travels as an int extra, and 0 is the fallback if it is absent.
        assertEquals(1002, correct.getIntExtra("student_id", 0));
        assertEquals(LianxiStudentAnsDetailActivity_.class.getName(), tap(activity, list, "张伟").getComponent().getClassName());

        // Result code 2 with no data sends the tab back to LOADING, so markingList is called again
        // to wait for the reloaded rows.
        shadowOf(activity).receiveResult(correct, 2, null);
        MultiStateView stateView = activity.findViewById(R.id.lianxi_class_piyue_root);
        assertEquals(MultiStateView.ViewState.LOADING, stateView.getViewState());
        list = markingList(activity);

        list.getChildAt(0).findViewById(R.id.tv_find).performClick();
        Intent overview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZongHeLiuLanActivity_.class.getName(), overview.getComponent().getClassName());
        // The header link carries group "711", not the intent's group "102".
        assertEquals("711", overview.getStringExtra("class_group_id"));

        list.getChildAt(0).findViewById(R.id.lianxi_class_piyue_top_zhengzhidaole).performClick();
        // The default of true makes this check fail if the header control never wrote LianxiHint.
        assertFalse(CacheHelper.getBoolean(activity, "LianxiHint", true));

        ((Spinner) activity.findViewById(R.id.sp_object)).setSelection(1);
        // Spinner index 1 makes the tab fetch again, so the test waits for the new row instead of
        // reusing the old child views.
        ServerRule.settle(500);
        await(() -> texts(activity.findViewById(R.id.lianxi_class_piyue_rv)).contains("黄磊"));
        // A row in this selection starts no screen when tapped.
        assertNull(tap(activity, activity.findViewById(R.id.lianxi_class_piyue_rv), "黄磊"));
    }

    @Test
    public void aTeacherWithoutPowerMayNotMark() throws Exception {
        // Replaces teacher 1, whom the rule signed in, before the screen opens and asks for its
        // permissions.
        SignIn.signIn(RuntimeEnvironment.getApplication(), server.base(), 2);
        LianxiClassDetailActivity_ activity = ExerciseDetailTest.open("101", 3, 1);
        RecyclerView list = markingList(activity);
        assertNull(tap(activity, list, "刘洋"));
        assertTrue(ShadowToast.showedToast("抱歉,你没有批阅权限"));
    }

    @Test
    public void theClassGridChoosesAnotherClass() throws Exception {
        LianxiClassDetailActivity_ activity = ExerciseDetailTest.open("101", 3, 1);
        RecyclerView list = markingList(activity);
        // The class grid sits inside the list header and holds no rows until the other-class
        // control is clicked.
        RecyclerView classes = list.getChildAt(0).findViewById(R.id.head_lianxi_class_piyue_rv);
        list.getChildAt(0).findViewById(R.id.head_lianxi_class_piyue_other_class).performClick();
        await(() -> classes.isShown() && classes.getChildCount() == 2);
        // Index 1 is the second class of the two.
        assertEquals("七年级2班", ((TextView) classes.getChildAt(1).findViewById(R.id.item_grid_name)).getText().toString());

        classes.getChildAt(1).performClick();
        // Choosing that class reloads the same list with a student of that class.
        await(() -> texts(list).contains("周杰"));
    }

    @Test
    public void aHeadTeacherIsAskedToChooseAClass() throws Exception {
        // Class "7" and group "105" differ from ExerciseDetailTest.intent, and the marking tab
        // then shows its empty text instead of rows.
        Intent intent = new Intent().putExtra("exercise_id", "108").putExtra("class_id", "7").putExtra("state", 2)
                .putExtra("title", "练习详情").putExtra("course_id", "1").putExtra("grade_id", "7")
                .putExtra("need_correct", 1).putExtra("group_id", "105");
        LianxiClassDetailActivity_ activity = Robolectric.buildActivity(LianxiClassDetailActivity_.class, intent).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        TextView empty = activity.findViewById(R.id.lianxi_class_piyue_root).findViewById(R.id.empty_text);
        await(() -> empty.isShown() && "请选择班级后查看学生完成情况".equals(empty.getText().toString()));
    }

    /**
     * Set only by the closing test. The subscriber nulls it after destroying, so destroy runs once
     * and the test's await can see that it ran.
     */
    private ActivityController<LianxiClassDetailActivity_> closing;

    /** Runs after the marking page has taken the class (and sent its power request), and closes the screen. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void closeOnClassChosen(EventMessage message) {
        // The null check makes event type 115 a no-op in every other test and after the first
        // match.
        if (message.getType() == 115 && closing != null) {
            closing.destroy();
            closing = null;
        }
    }

    @Test
    public void thePowerAnswerAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<LianxiClassDetailActivity_> screen = Robolectric.buildActivity(LianxiClassDetailActivity_.class,
                ExerciseDetailTest.intent("101", 3, 1));
        // Assigned and registered before setup, because the awaited event is posted while the
        // screen is being set up.
        closing = screen;
        EventBus.getDefault().register(this);
        try {
            screen.setup();
            await(() -> closing == null);
            // Gives answers that were sent before destroy time to arrive. The test passes as long
            // as handling them throws nothing.
            ServerRule.settle(500);
        } finally {
            // Unregistering in finally keeps this instance from receiving events in later tests,
            // even when the await fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
