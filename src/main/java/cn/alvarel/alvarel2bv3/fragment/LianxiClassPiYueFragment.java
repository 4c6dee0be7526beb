/*
 * Shows, for one exercise, the list of students in the selected class or class group with their
 * marking state, under a header row that can switch class and shows a tip that can be dismissed.
 * Arguments from newInstance are read in onActivityCreated. The lazy load calls loadData, whose
 * response goes to setupMainAdapter. Binding the header row calls loadClassList, whose result
 * builds the class grid, and picking a class there sets classId and reloads. classId, classGroupId
 * and power are shared state changed by the class grid, EventBus messages and loadPower, and each
 * reload reads them at call time.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiCorrectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiStudentAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.ZongHeLiuLanActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiClassModel;
import cn.alvarel.alvarel2bv3.response.LianxiPiyueModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.PowerModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.ApiRequests;
import cn.alvarel.alvarel2bv3.utils.CacheHelper;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_lianxi_class_piyue)
public class LianxiClassPiYueFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Created on the first non-empty response and reused after that; it reads piyueModel on every
     * call, so later loads only replace piyueModel and notify it.
     */
    private BaseAdapter mainAdapter;
    private BaseAdapter classAdapter;
    /**
     * Latest marking-details payload, replaced on each successful load even when the payload is
     * null.
     */
    private LianxiPiyueModel piyueModel;
    /**
     * This and the next few view fields come from the header row and are assigned in bindHead;
     * they stay null until position 0 has been bound.
     */
    private RelativeLayout other_class;
    private IconTextView indicatorIcon;
    private RecyclerView classGridView;
    private RelativeLayout tip;
    private TextView tipTextView;
    private TextView find;
    private String exerciseId;
    /**
     * An empty or null value means unset; loadData needs at least one of classId and classGroupId.
     */
    private String classId;
    private String classGroupId;
    private String groupId;
    /**
     * Starts from the arguments and is overwritten by loadPower; a value of 1 is required before a
     * student row opens either activity.
     */
    private int power;
    /**
     * Passed to Utils for the row status text and colour, and to the detail activity; with a value
     * of 2, status-1 rows take the detail branch.
     */
    private int needCorrect;
    private LianxiClassModel classModel;
    private ObjectListModel objectModel;
    /**
     * Cache key for the header tip; a missing entry reads as true, so the tip shows until it is
     * dismissed.
     */
    private final String hintKey = "LianxiHint";

    @ViewById(R.id.lianxi_class_piyue_root)
    MultiStateView stateView;

    @ViewById(R.id.empty_text)
    TextView emptyTextView;

    @ViewById(R.id.lianxi_class_piyue_rv)
    RecyclerView recyclerView;

    /**
     * Returns the LianxiClassPiYueFragment_ subclass with all six values in the argument Bundle;
     * onActivityCreated reads them back under the same keys, so renaming a key here means renaming
     * it there too.
     */
    public static LianxiClassPiYueFragment_ newInstance(String exerciseId, String classId, int power, int needCorrect, String groupId, String classGroupId) {
        Bundle bundle = new Bundle();
        bundle.putString("exercise_id", exerciseId);
        bundle.putString("class_id", classId);
        bundle.putInt("power", power);
        bundle.putInt("need_correct", needCorrect);
        bundle.putString("group_id", groupId);
        bundle.putString("class_group_id", classGroupId);
        LianxiClassPiYueFragment_ fragment = new LianxiClassPiYueFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so receiverEventBus gets messages for the
        // fragment's whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs, the id fields are null and power and needCorrect are zero.
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        power = getArguments().getInt("power");
        needCorrect = getArguments().getInt("need_correct");
        groupId = getArguments().getString("group_id");
        classGroupId = getArguments().getString("class_group_id");

        emptyTextView.setText("暂无数据");
        // groupId must be non-null here. For "105" the passed class and class group are dropped,
        // so loadData shows the select-a-class prompt until an id arrives from the class grid or
        // an EventBus message.
        if(groupId.equals("105")){
            classId = null;
            classGroupId = null;
        }
    }

    @Override
    protected void onLazyStop() {

    }

    @Override
    protected void lazyLoad() {
        loadData();
    }

    @Override
    protected void onLazyDestroy() {

    }

    @Override
    public void loadData() {
        super.loadData();
        // TextUtils.isEmpty treats null and "" alike, so classId "" with classGroupId null takes
        // this branch and no request is sent.
        if(TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)){
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            showMessage(recyclerView, "请选择班级后查看学生完成情况");
            emptyTextView.setText("请选择班级后查看学生完成情况");
            return;
        } else {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
        }
        // Sends exercise_id plus at most one of the two class parameters.
        OkHttpRequest.Builder builder = ApiRequests.get(getActivity(), "28/","exercise/class_marking_details");
        // a class group takes precedence over a single class
        if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", classGroupId);
        }else if(!TextUtils.isEmpty(classId)){
            builder.addParams("class_id", classId);
        }
        // The order of addParams does not matter; which class parameter is sent was decided just
        // above.
        builder.addHeader("k12av", "1.1")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiPiyueModel>>() {
                             @Override
                             public void onSuccess(BaseModel<LianxiPiyueModel> response) {
                                 handleData(response);
                             }

                             @Override
                             public void onAfter() {
                                 super.onAfter();
                                 // Returns the view to content after the callback ends, so the
                                 // loading state set in loadData does not stay on screen.
                                 stateView.setViewState(MultiStateView.ViewState.CONTENT);
                             }

                             @Override
                             public void onFail(ws_ret result) {
                                 showMessage(recyclerView, result.getMsg());
                             }

                             // Stores the data even if it is null; setupMainAdapter then decides
                             // whether to build the adapter, notify it, or do nothing.
                             public void handleData(BaseModel<LianxiPiyueModel> response) {
                                 piyueModel = response.getData();
                                 setupMainAdapter();
                             }

                             @Override
                             public void onNoData(ws_ret result) {
                                 super.onNoData(result);
                                 showMessage(recyclerView, result.getMsg());
                                 stateView.setViewState(MultiStateView.ViewState.EMPTY);
                                 // groupId "105" gets the select-a-class prompt, and every other
                                 // group gets the generic no-data text.
                                 if(groupId.equals("105")){
                                     emptyTextView.setText("请选择班级后查看学生完成情况");
                                 }else{
                                     emptyTextView.setText("暂无数据");
                                 }
                             }
                         }
                );
    }

    /**
     * 班级
     */
    public void loadClassList() {
        // Fetches the classes available for this exercise. It is called from bindHead, so each
        // rebind of the header row sends the request again.
        ApiRequests.get(getActivity(),"28/","exercise/my_marking_class")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiClassModel> response) {
                        handleClassList(response);
                    }

                    @Override
                    public void onFail(ws_ret result) {

                    }

                    public void handleClassList(BaseModel<LianxiClassModel> response) {
                        classModel = response.getData();
                        // getClass_list() must be non-null. With more than one class, other_class
                        // is shown and the grid is built; with one or none, the header stays
                        // unchanged.
                        if (1 < classModel.getClass_list().size()) {
                            other_class.setVisibility(View.VISIBLE);
                            setupClassGrid();
                        }
                    }

                });
    }

    /**
     * Rows are laid out with the header at adapter position 0 and student i at position i + 1.
     */
    private void setupMainAdapter() {
        // A null or empty list creates no adapter; an existing one is told, so it shows the header
        // alone.
        if (null == piyueModel || null == piyueModel.getList() || 0 == piyueModel.getList().size()) {
            if (null != mainAdapter) {
                mainAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The layout manager, adapter and click listener are attached only here, on first
        // creation; later calls only notify.
        if (null == mainAdapter) {
            mainAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    if (0 == position) {
                        bindHead(holder);
                    } else {
                        bindItem(holder, position - 1);
                    }
                }

                @Override
                public int getItemCount() {
                    // With a null list the count is 1, so only the header is bound; 4 students
                    // give 5 rows.
                    return (null == piyueModel || null == piyueModel.getList() ? 0 : piyueModel.getList().size()) + 1;
                }

                @Override
                protected int getItemType(int position) {
                    if (0 == position) {
                        return R.layout.head_lianxi_class_piyue;
                    }
                    return R.layout.item_lianxi_class_piyue;
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(mainAdapter);
            mainAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the header does nothing; any other position p maps to list index p -
                    // 1.
                    if (0 == position) {
                        return;
                    }
                    // Rows with status 3 ignore taps.
                    int status = piyueModel.getList().get(position - 1).getStatus();
                    if(3 == status){
                        return;
                    }
                    // already corrected students open the answer details, the others open correction
                    if ( 5 == status || 4 == status||((1 == status) && (2 == needCorrect))) {
                        if(!groupId.equals("102")){
                            return;
                        }
                        if(1 != power){
                            return;
                        }
                        // Request code 1 is what onActivityResult checks before reloading.
                        LianxiStudentAnsDetailActivity_.intent(getActivity())
                                .extra("student_id", piyueModel.getList().get(position - 1).getStudent_id())
                                .extra("student_name", piyueModel.getList().get(position - 1).getStudent_name())
                                .extra("exercise_id", exerciseId)
                                .extra("class_id", classId)
                                .extra("state",piyueModel.getList().get(position - 1).getStatus())
                                .extra("power",power)
                                .extra("need_correct",needCorrect)
                                .startForResult(1);
                    } else {
                        // The correction branch shows a message when power is not 1, unlike the
                        // detail branch, which returns silently.
                        if(power != 1){
                            showMessage(recyclerView, "抱歉,你没有批阅权限");
                            return;
                        }
                        LianxiCorrectActivity_.intent(getActivity())
                                .extra("student_id", piyueModel.getList().get(position - 1).getStudent_id())
                                .extra("student_name", piyueModel.getList().get(position - 1).getStudent_name())
                                .extra("exercise_id", exerciseId)
                                .extra("class_id", classId)
                                .extra("state",piyueModel.getList().get(position - 1).getStatus())
                                .extra("type",0)
                                .startForResult(1);
                    }

                }
            });
        } else {
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position here is already the list index, shifted by one in onBindItem.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        TextView xuehao = holder.getView(R.id.item_lianxi_class_piyue_xuehao);
        TextView name = holder.getView(R.id.item_lianxi_class_piyue_name);
        RecyclerView error = holder.getView(R.id.item_lianxi_class_piyue_rv);
        RoundFillTextView state = holder.getView(R.id.item_lianxi_class_piyue_state);
        TextView late = holder.getView(R.id.item_lianxi_class_piyue_late);

        LianxiPiyueModel.ListEntity entity = piyueModel.getList().get(position);
        // A late value of 1 shows the marker; INVISIBLE rather than GONE keeps the row layout the
        // same for every student.
        if (1 == entity.getLate()) {late.setVisibility(View.VISIBLE);}else {late.setVisibility(View.INVISIBLE);}
        xuehao.setText(entity.getSequence_no() + "");
        name.setText(entity.getStudent_name());
        // Status 5 hides the badge. Any other status takes its text and colour from Utils, using
        // needCorrect, groupId and power.
        if (5 == entity.getStatus()) {
            state.setVisibility(View.INVISIBLE);
        } else {
            state.setVisibility(View.VISIBLE);
            // When the text equals "去批阅", the two-argument setData is used; any other text uses
            // the overload that takes 80 first.
            if("去批阅".equals(Utils.getStatusText(entity.getStatus(),needCorrect,groupId,power))){
                state.setData(Utils.getStatusText(entity.getStatus(),needCorrect,groupId,power),Utils.getStatusColor(entity.getStatus(),needCorrect,groupId,power));
            }else{
                state.setData(80,Utils.getStatusText(entity.getStatus(),needCorrect,groupId,power),Utils.getStatusColor(entity.getStatus(),needCorrect,groupId,power));
            }
        }
        // A null or empty error list hides the nested grid, so recycled rows do not show another
        // student's errors.
        if ((piyueModel.getList().get(position).getError() == null) || (piyueModel.getList().get(position).getError().size() == 0)) {
            error.setVisibility(View.GONE);
        } else {
            error.setVisibility(View.VISIBLE);
            setupErrorGrid(error, piyueModel.getList().get(position).getError());
        }

    }

    /**
     * Builds a new 6-column manager and adapter on every bind, because the row view is recycled
     * across students. Example: 8 errors give a row of 6 and a row of 2. Auto-measure lets the
     * nested grid size to its content inside the row.
     */
    private void setupErrorGrid(RecyclerView error, final List<LianxiPiyueModel.ListEntity.ErrorEntity> errors) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        gridLayoutManager.setAutoMeasureEnabled(true);
        error.setLayoutManager(gridLayoutManager);
        error.setAdapter(new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView bg = holder.getView(R.id.item_lianxi_class_pigai_item_tv);
                Drawable img;
                // Colours 1, 2 and 3 pick distinct drawables; any other value falls back to the
                // same drawable as 1.
                switch (errors.get(position).getColor()) {
                    case 1:
                        img = getResources().getDrawable( R.drawable.lianxi_cuowu);
                        break;
                    case 2:
                        img = getResources().getDrawable( R.drawable.lianxi_bancuowu);
                        break;
                    case 3:
                        img = getResources().getDrawable( R.drawable.lianxi_dingzhengdui);
                        break;
                    default:
                        img = getResources().getDrawable( R.drawable.lianxi_cuowu);
                        break;
                }
                // The number is concatenated with "" so that setText gets a String.
                bg.setText(errors.get(position).getNumber() + "");
                bg.setBackground(img);
            }

            @Override
            public int getItemCount() {
                return errors.size();
            }

            @Override
            protected int getItemType(int position) {
                return R.layout.item_lianxi_pigai_item;
            }
        });
    }

    /**
     * Runs on every bind of position 0. It reassigns the header fields to the current views,
     * reattaches the listeners and calls loadClassList again.
     */
    private void bindHead(BaseViewHolder holder) {
        other_class = holder.getView(R.id.head_lianxi_class_piyue_other_class);
        other_class.setOnClickListener(this);
        indicatorIcon = holder.getView(R.id.head_lianxi_class_piyue_indicator);
        classGridView = holder.getView(R.id.head_lianxi_class_piyue_rv);

        find = holder.getView(R.id.tv_find);
        find.setOnClickListener(this);
        loadClassList();

        // Only the close control is wired when the tip is shown; the tip keeps the visibility set
        // in its layout.
        boolean show = CacheHelper.getBoolean(getActivity(), hintKey, true);
        tip = holder.getView(R.id.lianxi_class_piyue_zhidaole);
        if (show) {
            tipTextView = holder.getView(R.id.lianxi_class_piyue_top_zhengzhidaole);
            tipTextView.setClickable(true);
            tipTextView.setOnClickListener(this);
        } else {
            tip.setVisibility(View.GONE);
        }
    }

    /**
     * Needs classGridView, which bindHead assigns before loadClassList can succeed.
     */
    private void setupClassGrid() {
        if (null == classModel || null == classModel.getClass_list() || 0 == classModel.getClass_list().size()) {
            return;
        }
        if (null == classAdapter) {

            classAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    ((TextView) holder.getView(R.id.item_grid_name)).setText(classModel.getGrade_name() + classModel.getClass_list().get(position).getClass_name());
                }

                @Override
                public int getItemCount() {
                    return classModel.getClass_list().size();
                }

                @Override
                protected int getItemType(int position) {
                    return R.layout.item_teach_menu_child_grid;
                }
            };
            // The divider decoration is added only inside this creation branch; adding it on every
            // call would stack the dividers.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setAutoMeasureEnabled(true);
            classGridView.setLayoutManager(gridLayoutManager);
            classGridView.setAdapter(classAdapter);
            classGridView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
            classAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    // The chosen class replaces any class group, which would win in loadData's
                    // precedence.
                    classGroupId = "";
                    // The numeric class id is turned into a string, and loadData then sends it as
                    // class_id.
                    classId = String.valueOf(classModel.getClass_list().get(position).getClass_id());
                    loadData();
                }
            });
        } else {
            classAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_lianxi_class_piyue_other_class:
                toggleClassGrid();
                break;
            case R.id.lianxi_class_piyue_top_zhengzhidaole:
                tip.setVisibility(View.GONE);
                saveHintDismissed();
                break;
            case R.id.tv_find:
                // Passes the current selection as it stands; either id may be empty or null.
                ZongHeLiuLanActivity_.intent(getActivity()).extra("class_id",classId).extra("exercise_id",exerciseId).extra("class_group_id",classGroupId).start();
                break;
        }
    }

    private void saveHintDismissed() {
        // Once false is stored, bindHead hides the tip on every later bind.
        CacheHelper.putBoolean(getActivity(), hintKey, false);
    }

    private void toggleClassGrid() {
        // The first tap shows the grid if the layout starts it as GONE; the indicator icon text
        // follows the visibility.
        if (classGridView.getVisibility() == View.GONE) {
            classGridView.setVisibility(View.VISIBLE);
            indicatorIcon.setText(getResources().getString(R.string.icon_indicator_down));
        } else {
            classGridView.setVisibility(View.GONE);
            indicatorIcon.setText(getResources().getString(R.string.icon_indicator_right));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 reloads; any other result leaves the list as it is.
        if (1 == requestCode && 2 == resultCode) {
            loadData();
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which this handler needs because it changes
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage msg){
       int type = msg.getType();
        // Both ids are cleared first, and a value of -1 in the model counts as absent. The class
        // group wins when both are present: class_group_id 7 with class_id 3 gives classGroupId
        // "7", classId "" and one loadData call.
        if(type==115){
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) msg.getBundle().getSerializable("object_model");
            if(objectModel.getClass_group_id()!=-1){
                classGroupId = objectModel.getClass_group_id()+"";
                loadData();
            }else if(objectModel.getClass_id()!=-1){
                classId = objectModel.getClass_id()+"";
                loadData();
            }
            // When both are -1, no load is sent and the empty state is shown; loadPower still runs
            // below.
            if(TextUtils.isEmpty(classId)&&TextUtils.isEmpty(classGroupId)){
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
            loadPower();
        }

        // Only records the new class group, with no reload; the next loadData or loadPower call
        // uses it. The bundle string must be non-null.
        if(type==119){
            if(!msg.getBundle().getString("class_group_id").equals(classGroupId)){
                classGroupId = msg.getBundle().getString("class_group_id");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike loadData, this checks class_id first and only falls back to class_group_id when
     * classId is empty.
     */
    private void loadPower(){
        OkHttpRequest.Builder request = ApiRequests.get(getActivity(),"28/","exercise/power");
        if(!TextUtils.isEmpty(classId)){
            request.addParams("class_id",classId+"");
        }else if(!(TextUtils.isEmpty(classGroupId))){
            request.addParams("class_group_id",classGroupId+"");
        }
        request.with(this).addHeader("k12av", "1.1")
                .addParams("exercise_id",exerciseId+"")
                .build()
                .execute(new NormalCallBack<BaseModel<PowerModel>>() {
                             @Override
                             public void onSuccess(BaseModel<PowerModel> response) {
                                 handlePower(response);

                             }

                             @Override
                             public void onAfter() {
                                 super.onAfter();
                                 // Rebinds after the power lookup so that status text and tap
                                 // rules use the new power value.
                                 onLazyRefresh();
                                 setupMainAdapter();
                             }

                             @Override
                             public void onFail(ws_ret result) {

                             }

                             private void handlePower(BaseModel<PowerModel> response){
                                 // A null response or payload keeps the previous power.
                                 if(response!=null&&response.getData()!=null){
                                     power = response.getData().getPower();
                                 }
                             }
                         }
                );
    }
}
