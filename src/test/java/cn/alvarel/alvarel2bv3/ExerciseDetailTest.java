/*
 * Opens LianxiClassDetailActivity_ and checks the exercise page: answer images, the description,
 * the class table, resource files, editing and uploading answers, an unknown exercise, and answers
 * that arrive after a screen closed. intent and open are package-visible so ClassMarkingTest
 * builds the same screen. count treats a missing adapter as zero, so awaits can poll before a list
 * is set up.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static cn.alvarel.alvarel2bv3.ServerRule.await;
import static cn.alvarel.alvarel2bv3.ServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseDetailTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Class "71", course "1", grade "7" and group "102" are fixed. Only the exercise id, state and
     * need_correct vary between callers.
     */
    static Intent intent(String exerciseId, int state, int needCorrect) {
        return new Intent().putExtra("exercise_id", exerciseId).putExtra("class_id", "71")
                .putExtra("state", state).putExtra("title", "练习详情").putExtra("course_id", "1")
                .putExtra("grade_id", "7").putExtra("need_correct", needCorrect).putExtra("group_id", "102");
    }

    static LianxiClassDetailActivity_ open(String exerciseId, int state, int needCorrect) {
        return Robolectric.buildActivity(LianxiClassDetailActivity_.class, intent(exerciseId, state, needCorrect)).setup().visible().get();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void showsTheExerciseAndSavesAnEditedAnswer() throws Exception {
        LianxiClassDetailActivity_ activity = open("101", 3, 1);
        RecyclerView answers = activity.findViewById(R.id.fragment_list);
        // The stored exercise has two answer images.
        await(() -> count(answers) == 2);
        assertEquals("允许迟交,需要学生订正,立即推送,作答前内容全部显示",
                ((TextView) activity.findViewById(R.id.lianxi_detail_desc)).getText().toString());
        String table = texts(activity.findViewById(R.id.rv_list_grid));
        // The grid reads row by row, so its text starts with the five headings and then the first
        // class name.
        assertTrue(table, table.startsWith("班级\n未提交\n已提交\n未订正\n已订正\n七年级1班A组\n"));
        assertEquals(2, count(activity.findViewById(R.id.rv_list)));

        // The photo pager is opened at the tapped image's position, here 1.
        answers.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity_.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", -1));

        activity.findViewById(R.id.itv_change_answer).performClick();
        // The third item is the add tile, and its holder must be laid out before it can be
        // clicked.
        await(() -> count(answers) == 3 && answers.findViewHolderForAdapterPosition(2) != null);
        answers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_jiaxiao_publish_img_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is allowed 7 more photos.
        assertEquals(7, picker.getIntExtra("MAX_COUNT", 0));
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<String> picked = new ArrayList<>();
        // The same non-empty file is picked six times; its three bytes only make the file
        // non-empty.
        for (int i = 0; i < 6; i++) {
            picked.add(photo.getPath());
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        // 2 stored images, plus 6 picked, plus the add tile gives 9.
        assertEquals(9, count(answers));

        activity.findViewById(R.id.btn_save).performClick();
        await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After saving the add tile is gone, leaving 2 + 6 = 8.
        assertEquals(8, count(answers));
        String info = new OkHttpClient().newCall(new Request.Builder()
                .url(server.base() + "28/exercise/info?exercise_id=101&group_id=102").build()).execute().body().string();
        // The server now lists the two original answers followed by six uploaded jpg paths under
        // files/img/ in an eight-digit folder.
        assertTrue(info, info.matches(".*\"answer\":\\[\"[^\"]*answer1.png\",\"[^\"]*answer2.png\"(,\"[^\"]*files/img/\\d{8}/[-0-9a-f]+\\.jpg\"){6}\\].*"));
    }

    @Test
    public void opensAResourceFileAfterAsking() throws Exception {
        LianxiClassDetailActivity_ activity = open("101", 3, 1);
        RecyclerView files = activity.findViewById(R.id.rv_list);
        await(() -> count(files) == 2 && files.findViewHolderForAdapterPosition(1) != null);
        // Tapping the second file asks first, and only the dialog's positive button goes on.
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The viewer is started through the application context, so the application's shadow is
        // polled instead of the activity's.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void saysWhenTheExerciseIsGone() throws Exception {
        open("999", 3, 1);
        // The server has no exercise "999".
        await(() -> ShadowToast.showedToast("此练习不存在或已被删除"));
    }

    @Test
    public void answersArrivingAfterTheScreenClosedAreDropped() throws Exception {
        // The first screen is destroyed right after setup while its requests for exercise 101 are
        // still out.
        Robolectric.buildActivity(LianxiClassDetailActivity_.class, intent("101", 3, 1)).setup().destroy();
        LianxiClassDetailActivity_ activity = open("102", 3, 0);
        await(() -> count(activity.findViewById(R.id.rv_list_grid)) == 2);
        // Lets the first screen's late answers arrive while the second screen is alive. The test
        // passes if nothing throws.
        ServerRule.settle(300);
    }
}
