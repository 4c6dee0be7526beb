/*
 * Shows a pull-to-refresh, page-by-page list of exercises fetched from the "exercise/list" API,
 * filtered by values passed in through newInstance and read back in onActivityCreated. lazyLoad
 * builds the adapter, wires pull-down to requestList(2) and pull-up to requestList(3), then
 * schedules an auto refresh. requestList builds the query from the shared filter fields and the
 * lastId cursor, and its callback fills items and rebinds through setupAdapter. Each row holds a
 * nested three-column grid of detail counts, and tapping a row or any cell opens the exercise
 * detail activity. EventBus messages, received between onCreate and onDestroy, change the filters
 * and start a new refresh.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStateModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.ApiRequests;
import cn.alvarel.alvarel2bv3.utils.CacheHelper;
import cn.alvarel.alvarel2bv3.utils.LogUtil;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题状态列表页
 */
@EFragment(R.layout.fragment_lianxi_state_list)
public class LianxiStateListFragment extends BaseLazyFragment {
    /**
     * These views are injected by AndroidAnnotations in the generated LianxiStateListFragment_
     * subclass, so they are null until the view exists.
     */
    @ViewById(R.id.lianxi_index_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.lianxi_index_mv)
    MultiStateView stateView;

    @ViewById(R.id.lianxi_index_rv)
    RecyclerView recyclerView;

    /**
     * Gets two counts from every successful response and zeros on onNoData; every call checks it
     * for null, so it may stay unset.
     */
    public OnCountListener listener;

    private BaseAdapter adapter;
    private String classId;
    private String gradeId;
    private String groupId;
    /**
     * Paging cursor: 0 asks for the first page, a success stores the server's last_id for the next
     * load-more, and -1 (set by onNoData) makes onAfter turn load-more off.
     */
    private int lastId;
    private String courseId;
    /**
     * Type 10 sends classId as class_id; any other value sends it as grade_id (see requestList).
     * Event 116 can replace it.
     */
    private int type;
    /**
     * A value above 0 is sent as the status filter, and 0 sends none; it also decides whether
     * events 111 and 112 refresh.
     */
    private int state;
    /**
     * Backing list shared by the outer adapter and the nested grids. A first-page response clears
     * it and a load-more appends to it.
     */
    private List<LianxiStateModel.ListBean> items = new ArrayList<>();


    /**
     * Registers the receiver of the counts from each response.
     */
    public void setListener(OnCountListener listener) {
        this.listener = listener;
    }

    /**
     * 新建fragment实例
     *
     * @param id    班级id || 年级id
     * @return {@link LianxiStateListFragment_}
     */
    public static LianxiStateListFragment_ newInstance(int state, int type, String id, String
            courseId, String groupId, String gradeId) {

        // The keys here must match the ones read in onActivityCreated. "id" becomes classId and
        // holds a class or a grade id depending on type. Note that groupId comes before gradeId in
        // the parameters.
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putInt("type", type);
        bundle.putString("id", id);
        bundle.putString("course_id", courseId);
        bundle.putString("grade_id", gradeId);
        bundle.putString("group_id", groupId);
        LianxiStateListFragment_ fragment = new LianxiStateListFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this fragment from creation
        // until destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, so a fragment not built through newInstance has none and fails
        // on this line.
        groupId = getArguments().getString("group_id");
        classId = getArguments().getString("id");
        type = getArguments().getInt("type");
        courseId = getArguments().getString("course_id");
        gradeId = getArguments().getString("grade_id");
        state = getArguments().getInt("state");
        initRefreshLayout(refreshLayout, stateView);
        initStateView(refreshLayout, stateView);

        // Replaces the empty-state icon and text inside the MultiStateView layout for this list.
        IconTextView emptyIconTv = stateView.findViewById(R.id.empty_icon_text);
        emptyIconTv.setText(getString(R.string.icon_menu_new_exercise));

        TextView emptyTv = stateView.findViewById(R.id.empty_text);
        emptyTv.setText("暂无练习");

        // Starts in CONTENT so no empty or error page shows before the first response.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }


    @Override
    protected void lazyLoad() {
        // Pull-down passes 2, which restarts from the first page, and pull-up passes 3, which
        // appends the next page.
        setupAdapter();
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                requestList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                requestList(3);
            }
        });

        startRefresh();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Builds the outer adapter once and attaches it with a vertical LinearLayoutManager. Each
     * later call, made after every successful response, only notifies a data change, so it can be
     * called repeatedly.
     */
    private void setupAdapter() {
        if (this.adapter == null) {
            this.adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected int getItemType(int position) {
                    return R.layout.item_lianxi_state_index;
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView nameTv = holder.getView(R.id.item_lianxi_index_name);
                    TextView timeTv = holder.getView(R.id.item_lianxi_index_time);
                    SimpleDraweeView iconSdv = holder.getView(R.id.item_lianxi_index_icon);
                    RoundFillTextView stateRftv = holder.getView(R.id.item_lianxi_index_type);
                    TextView gradeTv = holder.getView(R.id.item_lianxi_index_body_text);
                    TextView gradeNameTv = holder.getView(R.id.item_lianxi_index_buttom_grades);
                    TextView timeRangeTv = holder.getView(R.id.item_lianxi_index_body_time_range);
                    RelativeLayout dateRl = holder.getView(R.id.item_lianxi_index_buttom_root_root);

                    LianxiStateModel.ListBean item = items.get(position);
                    // Status 3 hides the badge. The badge text and colour are still set, so
                    // reusing the row for another status only needs the visibility change.
                    if (item.getStatus() == 3) {
                        stateRftv.setVisibility(View.GONE);
                    } else {
                        stateRftv.setVisibility(View.VISIBLE);
                    }
                    stateRftv.setData(Utils.getStatusText(item.getStatus()), Utils.getStatusColor(item.getStatus()));

                    nameTv.setText(item.getTeacher_name());
                    timeTv.setText(Utils.formatTime(item.getCreated()));
                    Utils.showAvatar(getActivity(), item.getTeacher_name(), "" + item.getSex(), iconSdv, item.getAvatar());
                    gradeTv.setText(item.getContent());
                    // Rows on a page whose groupId is "106" hide the date row. The equals call
                    // needs groupId to be non-null.
                    if (groupId.equals("106")) {
                        dateRl.setVisibility(View.GONE);
                    } else {
                        dateRl.setVisibility(View.VISIBLE);
                    }
                    gradeNameTv.setText(item.getObject());
                    // start_time and end_time are strings. Long.parseLong throws
                    // NumberFormatException during binding if either one is not numeric.
                    timeRangeTv.setText(Utils.formatDate(Long.parseLong(item.getStart_time())) + " - "
                            + Utils.formatDate(Long.parseLong(item.getEnd_time())));
                    RecyclerView itemRv = holder.getView(R.id.item_lianxi_recycler);
                    // The visibility chosen just after this call overrides the one setupDetailList
                    // sets: status 1 hides the grid, and any other status shows it.
                    setupDetailList(itemRv, position, item.getStatus());
                    if(item.getStatus() == 1){
                        itemRv.setVisibility(View.GONE);
                    } else {
                        itemRv.setVisibility(View.VISIBLE);
                    }
                }
            };
            // A tap anywhere on a row opens the detail page for that row's position in items.
            this.adapter.setOnItemClickListener(new cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openExerciseDetail(position);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                    .VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            this.recyclerView.setAdapter(adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * 打开习题详情页
     */
    private void openExerciseDetail(int position) {
        // Decides which group_id the detail page gets. For an item whose group_id is "105", it
        // scans the cached user groups for the page's groupId and looks through that group's
        // detail entries for one whose grade_id equals gradeId. Unless such a match is found, any
        // page group other than "106" is sent as "102". For example, page group "105" with no
        // matching grade sends "102", while page group "106" is passed on unchanged.
        try {
            boolean isBanZhuRen = false;
            int type = this.type;
            String itemGroupId = items.get(position).getGroup_id() + "";
            String pageGroupId = groupId;
            if (itemGroupId.equals("105")) {

                // Assumes a UserInfo object is cached under "User_Info". Without one, the loop
                // cannot read its groups.
                UserInfo userInfoCache = (UserInfo) CacheHelper.readObject(getActivity(), "User_Info");
                for (int i = 0; i < userInfoCache.getDetails().getGroup().size(); i++) {
                    if (groupId.equals("" + userInfoCache.getDetails().getGroup().get(i).getGroup_id())) {

                        List list = (List) userInfoCache.getDetails().getGroup().get(i).getDetail();
                        // JSONArray wraps each list element, and the cast on the next lines needs
                        // every element to have become a JSONObject.
                        JSONArray ja = new JSONArray(list);
                        if (ja != null || ja.length() > 0) {
                            for (int j = 0; j < ja.length(); j++) {
                                // optInt returns 0 for a missing grade_id, so such an entry
                                // compares as "0".
                                String gradeIdStr = String.valueOf(((JSONObject) ja.get(j)).optInt("grade_id")
                                );
                                if (gradeId.equals(gradeIdStr)) {
                                    isBanZhuRen = true;
                                    // type is a local copy, so this value, or the 10 set below,
                                    // leaves the list's own type for later requestList calls.
                                    type = 11;
                                    break;
                                }
                            }
                        }
                    }

                }

            }
            if (!isBanZhuRen) {
                if (!groupId.equals("106")) {
                    pageGroupId = "102";
                    type = 10;
                }


            }
            // The title is taken from the host activity, so this fragment must sit inside a
            // LianxiClassListActivity or the cast fails.
            LianxiClassDetailActivity_.intent(LianxiStateListFragment.this).extra("exercise_id", "" +
                            items.get(position).getExercise_id())
                    .extra("class_id", classId).extra("state", items.get(position).getStatus())
                    .extra("title", ((LianxiClassListActivity) getActivity()).getPageTitle()).extra("course_id", courseId)
                    .extra("grade_id", gradeId).extra("need_correct",
                            items.get(position).getNeed_correct())
                    .extra("group_id", pageGroupId).start();
        } catch (JSONException e) {
            // Only the JSONException from reading the array is handled. The failure is logged and
            // no page opens.
            e.printStackTrace();
        }
    }

    /**
     * Called for each outer bind. It creates a fresh GridLayoutManager and adapter each time, and
     * both capture the row position as final.
     */
    private void setupDetailList(RecyclerView recyclerView, final int position, int
            exerciseState) {
        if (items.get(position).getDetails() == null || items.get(position).getDetails().size()
                == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        // For status 3, zero-count entries are removed from the model's own details list. They
        // stay removed on later binds until items are reloaded from the server.
        if (exerciseState == 3) {
            // 倒序删除，避免跳过相邻的空项
            for (int i = items.get(position).getDetails().size() - 1; i >= 0; i--) {
                if (items.get(position).getDetails().get(i).getCount() <= 0) {
                    items.get(position).getDetails().remove(i);
                }
            }
        }
        // Three cells per row, with auto-measure so the grid sizes itself inside the outer row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                // Reads the live details list, so the count already reflects any entries removed
                // above.
                return items.get(position).getDetails().size();
            }

            @Override
            protected int getItemType(int position) {
                return R.layout.item_lianxi_banji_list_state;
            }

            @Override
            protected void onBindItem(BaseViewHolder holder, int detailPosition) {
                TextView nameTv = holder.getView(R.id.item_lianxi_state_state);
                TextView countTv = holder.getView(R.id.item_lianxi_state_count);
                TextView middleTv = holder.getView(R.id.item_lianxi_state_state_ren);
                RelativeLayout bgRl = holder.getView(R.id.item_lianxi_state_state_root);
                String name = items.get(position).getDetails().get(detailPosition).getName();
                getResources().getColor(Utils.getStateBgColor(name));
                getResources().getColor(Utils.getStateMidColor(name));
                nameTv.setText(name);
                bgRl.setVisibility(View.VISIBLE);
                countTv.setText(items.get(position).getDetails().get(detailPosition).getCount
                        () + "");
            }
        };
        // A tap on any cell opens the same exercise as its row, and the cell index is not used.
        adapter.setOnItemClickListener(new cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int detailPosition) {
                openExerciseDetail(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Posts autoRefresh to run 500 ms later on the layout's queue, and re-enables load-more at
     * once, undoing the false that onNoData may have set.
     */
    private void startRefresh() {
        this.refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        this.refreshLayout.setLoadMore(true);
    }

    /**
     * 获取练习列表
     */
    public void requestList(final int loadType) {
        // loadType 3 is load-more (onRefreshLoadMore), and every other value starts again from the first
        // page. Resetting lastId to 0 here is what makes a refresh ask for the first page.
        if (loadType != 3) {
            lastId = 0;
        }

        // Every request sends course_id, last_id and the k12av header. Status, class and grade
        // params depend on the filter fields.
        OkHttpRequest.Builder builder = ApiRequests.get(getActivity(), "28/", "exercise/list");
        builder.with(this).addParams("course_id", courseId)
                .addParams("last_id", String.valueOf(lastId)).addHeader("k12av", "1.1");
        if (state > 0) {
            builder.addParams("status", String.valueOf(state));
        }

        // Example: group "105" with type 10 sends class_id=classId and grade_id=gradeId, and group
        // "105" with another type sends only grade_id=gradeId. Other groups send classId as
        // class_id when type is 10, otherwise as grade_id.
        if (groupId.equals("105")) {
            if (type == 10) {
                builder.addParams("class_id", classId);
            }
            builder.addParams("grade_id", gradeId);
        } else {
            builder.addParams(type == 10 ? "class_id" : "grade_id", classId);
        }
        builder.addParams("group_id", groupId);
        builder.execute(new NormalCallBack<BaseModel<LianxiStateModel>>() {

            @Override
            public void onSuccess(BaseModel<LianxiStateModel> model) {
                LogUtil.d(model.toString());
                if (listener != null) {
                    // The first argument comes from list_count index 1 and the second from index
                    // 0, so the response must carry at least two entries.
                    listener.onCount(model.getData().getList_count().get(1).getCount(), model
                            .getData().getList_count().get(0).getCount());
                }
                // A refresh replaces the list and leaves any empty or error page. A load-more
                // keeps what is shown and appends.
                if (loadType != 3) {
                    items.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                // Stored before the list check, so the next load-more continues from the server's
                // cursor.
                lastId = model.getData().getLast_id();
                if (model.getData() == null ||model.getData().getList() == null || model.getData().getList().size
                        () == 0) {
                    // An empty page only shows a message. On a refresh the old items were already
                    // cleared, so the list becomes empty while the view stays in CONTENT.
                    showMessage(recyclerView, "暂无数据");
                } else {
                    items.addAll(model.getData().getList());
                }
                // Rebinds the outer list, which rebuilds the nested grids for visible rows.
                setupAdapter();
            }

            @Override
            public void onFail(ws_ret error) {
                // A failed refresh clears the list and shows the error page. A failed load-more
                // keeps the rows and only shows the server's message.
                if (loadType != 3) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showMessage(recyclerView, error.getMsg());
                }
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                super.onNoData(wsRet);
                if (listener != null) {
                    listener.onCount(0, 0);
                }
                // Marks the end of the data, so onAfter keeps load-more disabled until
                // startRefresh turns it back on.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (loadType != 3) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAfter() {
                // Stops whichever animation this request started (load-more for 3, refresh
                // otherwise), then enables load-more only while lastId is not -1.
                super.onAfter();
                if (loadType == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }

            }
        });
    }

    /**
     * Delivered on the main thread, so the cases can touch the views. 110 always refreshes, 111
     * and 112 refresh only when state is 0 or 1, 114 switches the course, and 116 switches the
     * type and the id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        switch (message.getType()) {
            case 110:
                startRefresh();
                break;
            case 111:
            case 112:
                if (1 == state || state == 0) {
                    startRefresh();
                }
                break;
            case 114:
                courseId = message.getBundle().getString("course_id");
                startRefresh();
                break;
            case 116:
                // Example: type 10 takes the model's class_id as classId, and any other type takes
                // its grade_id, matching how requestList sends classId.
                type = message.getBundle().getInt("type");
                ObjectListModel objectListModels = (ObjectListModel) message.getBundle().getSerializable
                        ("object_models");
                classId = (type == 10 ? objectListModels.getClass_id() : objectListModels.getGrade_id()) + "";
                startRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 计数回调接口
     */
    public interface OnCountListener {
        /**
         * Receives list_count index 1 as the first value and index 0 as the second, or zeros when
         * there is no data.
         */
        void onCount(int firstCount, int secondCount);
    }
}
