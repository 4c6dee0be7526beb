/*
 * Robolectric tests of the exercise analysis page inside LianxiClassDetailActivity_, with a
 * ServerRule set up per test. They drive the page through clicks and watch the last URL the
 * WebView was asked to load, since every page action shows up as a javascript: call or an asset
 * page. Covered are filling the page, the analysis and chart buttons, the top-error filter for
 * class and grade views, listing, deleting, playing and adding micro-lessons, EventBus
 * unregistering on destroy, and the controls that state 1 hides.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayLocalActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.fragment.LianxiFenxiFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static cn.alvarel.alvarel2bv3.ServerRule.await;
import static cn.alvarel.alvarel2bv3.ServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * A fresh ServerRule per test; its base() plus "files/" is the file address the fill call is
     * expected to pass.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Finds the analysis fragment among the activity's fragments and fails the test when none is
     * attached.
     */
    private static LianxiFenxiFragment analysis(LianxiClassDetailActivity_ activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LianxiFenxiFragment) {
                return (LianxiFenxiFragment) fragment;
            }
        }
        throw new AssertionError("no analysis page");
    }

    /**
     * Robolectric's WebView runs no script, so the shadow's last loaded URL is how these tests see
     * which javascript: call or page the code issued.
     */
    private static String lastUrl(WebView webView) {
        return ((ShadowWebView) shadowOf(webView)).getLastLoadedUrl();
    }

    /**
     * Depth-first search for the first TextView whose text starts with the prefix; used to reach
     * popup rows, which have no ids.
     */
    private static View child(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = child(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fillsFiltersAndOpensTheChart() throws Exception {
        LianxiClassDetailActivity_ activity = ExerciseDetailTest.open("101", 3, 1);
        WebView webView = activity.findViewById(R.id.web_view);
        // Waits until the page has been filled with question data, which arrives asynchronously.
        await(() -> lastUrl(webView).startsWith("javascript:fill([{"));
        // Lets further pending work finish so the URL checked is the final fill call.
        ServerRule.settle(300);
        String fill = lastUrl(webView);
        // The fill call must carry question q3a and end with the file address followed by 0, 1 and
        // 3.
        assertTrue(fill, fill.contains("\"uuid\":\"q3a\"") && fill.endsWith(",'" + server.base() + "files/',0,1,3)"));

        // Each analysis button is seen only as the javascript: call it injects into the page.
        activity.findViewById(R.id.tv_jiexie).performClick();
        assertEquals("javascript:parseAll(1)", lastUrl(webView));
        activity.findViewById(R.id.tv_error_student).performClick();
        assertEquals("javascript:paraseErrorStudent(1)", lastUrl(webView));

        activity.findViewById(R.id.tv_check).performClick();
        // The chart opens WebViewActivity_ with a url ending in exercise id 101 and class group id
        // 711.
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), chart.getComponent().getClassName());
        assertTrue(chart.getStringExtra("url").endsWith("exercise_id=101&class_group_id=711"));

        // Opens the filter popup and picks the top-error row by its text.
        activity.findViewById(R.id.itv_filter_all).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        child(popup.getContentView(), "高错误率题目").performClick();
        // Choosing top error first loads the top_error.html asset page.
        await(() -> lastUrl(webView).equals("file:///android_asset/top_error.html"));
        // The page never finishes loading under Robolectric, so onPageFinished is called by hand;
        // only then does the page get its fillClass data.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/top_error.html");
        assertTrue(lastUrl(webView), lastUrl(webView).startsWith("javascript:fillClass([{\"uuid\":"));
        // In the top-error view the analysis button row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fenxi_btn_layout).getVisibility());
    }

    @Test
    public void listsPlaysAndDeletesMicroLessonsAndAddsOne() throws Exception {
        LianxiClassDetailActivity_ activity = ExerciseDetailTest.open("101", 3, 1);
        WebView webView = activity.findViewById(R.id.web_view);
        await(() -> lastUrl(webView).startsWith("javascript:fill("));
        // Asks the fragment directly to show micro-lessons for question q1.
        analysis(activity).weikePlay("q1");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rlvWeikeList) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView lessons = dialog.findViewById(R.id.rlvWeikeList);
        // Waits for both lessons to be bound, then deletes the first and confirms in the follow-up
        // dialog.
        await(() -> lessons.getChildCount() == 2);
        lessons.getChildAt(0).findViewById(R.id.tvWeikeItemDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the delete request time to complete before the list is asked for again.
        ServerRule.settle(300);

        // Asking again must open a new dialog rather than reuse the first.
        analysis(activity).weikePlay("q1");
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.rlvWeikeList) != null);
        Dialog single = ShadowDialog.getLatestDialog();
        // The remaining lesson's row text starts with its teacher name, creation date and play
        // count.
        assertTrue(texts(single.getWindow().getDecorView()).startsWith("李老师 2024-03-03 5次播放"));
        // Playing that lesson starts WeiKePlayLocalActivity_ with a url ending in /weike/w2.mp4.
        single.findViewById(R.id.ll_weike_play).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiKePlayLocalActivity_.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("/weike/w2.mp4"));

        // The add button shows a question picker; row 0 must start WeiKeStemActivity_ for q1 with
        // its stem text as title.
        activity.findViewById(R.id.tv_add_wike).performClick();
        ServerRule.settle(100);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick on the list view fires the dialog's item listener for row 0.
        choose.getListView().performItemClick(null, 0, 0);
        Intent stem = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiKeStemActivity_.class.getName(), stem.getComponent().getClassName());
        assertEquals("q1", stem.getStringExtra("uuid"));
        assertTrue(stem.getStringExtra("title").contains("最小的是"));
    }

    @Test
    public void aClosedPageStopsListening() {
        ActivityController<LianxiClassDetailActivity_> screen = Robolectric.buildActivity(
                LianxiClassDetailActivity_.class, ExerciseDetailTest.intent("101", 3, 1)).setup();
        LianxiFenxiFragment page = analysis(screen.get());
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    /**
     * Builds the extras directly with need_correct 1 and group_id 105, the case these tests call
     * the grade view.
     */
    private static LianxiClassDetailActivity_ openGradeView(String exerciseId, int state) {
        Intent intent = new Intent().putExtra("exercise_id", exerciseId).putExtra("class_id", "7")
                .putExtra("state", state).putExtra("title", "t").putExtra("course_id", "1").putExtra("grade_id", "7")
                .putExtra("need_correct", 1).putExtra("group_id", "105");
        return Robolectric.buildActivity(LianxiClassDetailActivity_.class, intent).setup().get();
    }

    @Test
    public void gradeViewOrdersTopErrorsByAccuracy() throws Exception {
        LianxiClassDetailActivity_ activity = openGradeView("101", 3);
        WebView webView = activity.findViewById(R.id.web_view);
        await(() -> lastUrl(webView).startsWith("javascript:fill("));
        // In this view the fill call ends with 1, 1, 3 instead of 0, 1, 3.
        assertTrue(lastUrl(webView).endsWith(",1,1,3)"));
        activity.findViewById(R.id.itv_filter_all).performClick();
        child(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "高错误率题目").performClick();
        // Finishing the top-error asset page by hand makes it receive fillGrade data.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl(webView));
        String grade = lastUrl(webView);
        assertTrue(grade, grade.startsWith("javascript:fillGrade([{"));
        // Splitting on "accuracy": leaves the JSON before the first entry in parts[0], so values
        // start at parts[1]; more than three parts means at least three entries.
        String[] parts = grade.split("\"accuracy\":");
        assertTrue(grade, parts.length > 3);
        for (int i = 2; i < parts.length; i++) {
            // Reads each value's leading digits, split off at the first non-digit, and requires
            // non-decreasing order: 20 then 45 passes, 45 then 20 fails.
            assertTrue(grade, Integer.parseInt(parts[i - 1].split("\\D")[0]) <= Integer.parseInt(parts[i].split("\\D")[0]));
        }
    }

    @Test
    public void statusOneHidesTheFilterChartAndErrorStudents() throws Exception {
        // Exercise 109 opened with state 1.
        LianxiClassDetailActivity_ activity = openGradeView("109", 1);
        await(() -> lastUrl(activity.findViewById(R.id.web_view)).startsWith("javascript:fill("));
        // With state 1 the filter, chart and error-student controls are all gone.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_filter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_error_student).getVisibility());
    }
}
