/*
 * Shows a list dialog of questions, one row per child with its number and the plain text of its
 * stem, looked up in details by uuid. Data goes in through newInstance as fragment arguments and
 * is read back in onCreateDialog, so it survives the fragment being recreated. A tap starts
 * WeiKeStemActivity_ with that question's uuid, number and stem plus the course, class and grade
 * ids, then dismisses.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the questions by number and stem; choosing one opens the micro-lesson stem screen for it.
 */
public class SelectSubjectDialog extends DialogFragment {

    public static SelectSubjectDialog newInstance(List<ChildEntity> children,
            Map<String, DaoxueDetailDetailsModel.ListEntity> details, String courseId, String groupId,
            String gradeId, String classId) {
        Bundle args = new Bundle();
        // Copied into ArrayList and HashMap because Bundle.putSerializable needs serializable
        // containers; the elements must be serializable too for the arguments to be saved.
        args.putSerializable("children", new ArrayList<>(children));
        args.putSerializable("details", new HashMap<>(details));
        args.putString("course_id", courseId);
        args.putString("grade_id", gradeId);
        args.putString("class_id", classId);
        SelectSubjectDialog dialog = new SelectSubjectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments rather than fields so the dialog rebuilds the same way after a
        // configuration change.
        final List<ChildEntity> children = (List<ChildEntity>) getArguments().getSerializable("children");
        Map<String, DaoxueDetailDetailsModel.ListEntity> details =
                (Map<String, DaoxueDetailDetailsModel.ListEntity>) getArguments().getSerializable("details");
        // stems keeps the raw titles, which may hold HTML, while items holds the display text;
        // both follow the children's index order.
        final String[] stems = new String[children.size()];
        CharSequence[] items = new CharSequence[children.size()];
        for (int i = 0; i < children.size(); i++) {
            // A child whose uuid has no entry in details gets an empty stem and shows only its
            // number.
            DaoxueDetailDetailsModel.ListEntity detail = details.get(children.get(i).getUuid());
            stems[i] = detail == null ? "" : detail.getTitle();
            // Html.fromHtml drops tags for the label: number "3" and stem "<p>Which is least</p>"
            // give "3  Which is least".
            items[i] = children.get(i).getNumber() + "  " + Html.fromHtml(stems[i]).toString().trim();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择题目")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and rows were built in children order, so the
                        // same index picks the child and its raw stem.
                        openStem(children.get(which), stems[which]);
                    }
                })
                .create();
    }

    private void openStem(ChildEntity child, String stem) {
        Bundle args = getArguments();
        Intent intent = new Intent(getActivity(), WeiKeStemActivity_.class);
        // The raw stem, HTML included, is passed as the title.
        intent.putExtra("title", stem);
        intent.putExtra("uuid", child.getUuid());
        intent.putExtra("number", child.getNumber());
        intent.putExtra("course_id", args.getString("course_id"));
        intent.putExtra("class_id", args.getString("class_id"));
        intent.putExtra("grade_id", args.getString("grade_id"));
        // from_type is the fixed value 1 for every launch from this dialog.
        intent.putExtra("from_type", 1);
        startActivity(intent);
        // Dismissed only after the activity start has been requested.
        dismiss();
    }
}
