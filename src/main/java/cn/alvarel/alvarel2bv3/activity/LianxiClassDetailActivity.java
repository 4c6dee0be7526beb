package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassPiYueFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiDetailFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiFenxiFragment;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the detail, marking and analysis pages of one exercise. The objects the detail page reports fill the
 * selector in the top bar; each choice is posted as event 115.
 */
public class LianxiClassDetailActivity extends BaseActivity implements LianxiDetailFragment.ObjectSelectListener,
        LianxiDetailFragment.ResponseListener, AdapterView.OnItemSelectedListener {

    private static final String[] TITLES = {"详情", "批阅", "分析"};

    private Spinner objectSpinner;
    private List<ObjectListModel> objects = new ArrayList<>();
    private String classId;
    /** 1 when the selector starts with a "请选择" entry (no object matches the opening class_id), else 0. */
    private int offset;
    private int postedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lianxi_class_detail);
        Intent intent = getIntent();
        final String exerciseId = intent.getStringExtra("exercise_id");
        final int state = intent.getIntExtra("state", 0);
        final int needCorrect = intent.getIntExtra("need_correct", 0);
        final String courseId = intent.getStringExtra("course_id");
        final String gradeId = intent.getStringExtra("grade_id");
        final String groupId = intent.getStringExtra("group_id");
        classId = intent.getStringExtra("class_id");
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        objectSpinner = findViewById(R.id.sp_object);
        objectSpinner.setOnItemSelectedListener(this);

        ViewPager pager = findViewById(R.id.view_pager);
        // All three pages exist from the start: the analysis page has to be registered when the detail page posts 118.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    LianxiDetailFragment fragment = LianxiDetailFragment.newInstance(exerciseId, groupId, state, needCorrect);
                    fragment.setObjectSelectListener(LianxiClassDetailActivity.this);
                    fragment.setResponseListener(LianxiClassDetailActivity.this);
                    return fragment;
                }
                if (position == 1) {
                    return LianxiClassPiYueFragment.newInstance(exerciseId, classId, 0, needCorrect, groupId, null);
                }
                return LianxiFenxiFragment.newInstance(exerciseId, gradeId, classId, null, courseId, groupId, state);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments recreated by the FragmentManager lose their listeners.
        if (fragment instanceof LianxiDetailFragment) {
            ((LianxiDetailFragment) fragment).setObjectSelectListener(this);
            ((LianxiDetailFragment) fragment).setResponseListener(this);
        }
    }

    @Override
    public void onObjectsSelected(List<ObjectListModel> list) {
        // The detail page reports its objects on every load; the selector is filled once and keeps its choice.
        if (objectSpinner.getAdapter() != null) {
            return;
        }
        objects = list;
        List<String> names = new ArrayList<>();
        int selected = -1;
        for (int i = 0; i < list.size(); i++) {
            names.add(list.get(i).getName());
            if (selected < 0 && String.valueOf(list.get(i).getClass_id()).equals(classId)) {
                selected = i;
            }
        }
        offset = selected < 0 ? 1 : 0;
        if (selected < 0) {
            names.add(0, "请选择");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        objectSpinner.setAdapter(adapter);
        objectSpinner.setSelection(selected + offset, false);
    }

    @Override
    public void onResponse(LianxiDetailResponse response) {
        // The detail page edits its answer itself; the host needs nothing from the response.
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == postedPosition) {
            return;
        }
        postedPosition = position;
        if (position < offset) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("object_model", objects.get(position - offset));
        EventBus.getDefault().post(new EventMessage(115, bundle));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests a fragment started itself carry its index in the high bits and were delivered by super.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
