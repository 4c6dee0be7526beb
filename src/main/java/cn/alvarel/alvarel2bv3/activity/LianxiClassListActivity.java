/*
 * Shows the title extra and the exercise list fragment built from the launching extras (state,
 * type, id, course_id, group_id, grade_id), then shows the two counts that fragment reports back
 * through onCount. The listener is set in onAttachFragment, so the link holds both for the
 * fragment added here and for one the FragmentManager restores.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianxiStateListFragment;

/**
 * The start screen: the exercise list of one course and class (or grade), taken from the extras.
 */
public class LianxiClassListActivity extends BaseActivity implements LianxiStateListFragment.OnCountListener {

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lianxi_class_list);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // Only on a first start: after recreation the FragmentManager restores the fragment, and
        // adding another would put a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LianxiStateListFragment.newInstance(intent.getIntExtra("state", 0),
                            intent.getIntExtra("type", 0), intent.getStringExtra("id"),
                            intent.getStringExtra("course_id"), intent.getStringExtra("group_id"),
                            intent.getStringExtra("grade_id")))
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Also for a list fragment recreated by the FragmentManager.
        if (fragment instanceof LianxiStateListFragment) {
            ((LianxiStateListFragment) fragment).setListener(this);
        }
    }

    /**
     * The two counts fill the lianxi_count string's format arguments in the order given.
     */
    @Override
    public void onCount(int firstCount, int secondCount) {
        ((TextView) findViewById(R.id.tv_count)).setText(getString(R.string.lianxi_count, firstCount, secondCount));
    }

    /**
     * Returns the title extra kept from onCreate, or null if the launching intent had none.
     */
    public String getPageTitle() {
        return title;
    }
}
