/*
 * Shows one exercise's detail and lets the user view, edit and resubmit their answer pictures.
 * newInstance packs the ids into arguments, which onAttach reads back; lazyLoad then runs
 * loadData, whose success callback stores detailResponse, posts event 118 and calls showDetail.
 * showDetail binds the header, settings summary, targets, statistics grid and resources through
 * bindData, then builds the editable answer grid from the pictures list. Editing adds the shared
 * addPlaceholder tile, the photo picker result is inserted before it, and save runs submitAnswer,
 * which uploads local pictures through Utils.uploadFiles before commitAnswer posts the
 * comma-joined keys. Both listeners are called during binding, so they must be set before the load
 * finishes.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianxiDetailAnswerAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiFileAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiGrideAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiPictrueAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.PictrueModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequests;
import cn.alvarel.alvarel2bv3.utils.LogUtil;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DialogBuilder;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_lianxi_detail)
public class LianxiDetailFragment extends BaseLazyFragment {

    /**
     * Receives the targets built in bindData; it is called without a null check whenever the
     * response lists at least one grade, so it must be set first.
     */
    private ObjectSelectListener objectSelectListener;
    /**
     * Receives the whole response when allow_edit is 1; it is also called without a null check.
     */
    private ResponseListener responseListener;
    /**
     * Shows the pictures list as the answer grid and carries the editable flag that the click
     * handlers toggle.
     */
    private LianxiDetailAnswerAdapter answerAdapter;
    private LianxiPictrueAdapter pictureAdapter;
    private LianxiFileAdapter fileAdapter;
    /**
     * Rebuilt by each submitAnswer call and read afterwards by joinUploadedUrls, so the committed
     * keys always come from the latest submit.
     */
    private List<QiNiuFileModel> uploadFiles;
    private LianxiGrideAdapter gridAdapter;
    @ViewById(R.id.lianxi_detail_root_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.fragment_list)
    RecyclerView recyclerView;
    @ViewById(R.id.ll_view)
    LinearLayout llView;
    @ViewById(R.id.ll_answer_view)
    LinearLayout llAnswerView;
    @ViewById(R.id.lianxi_detail_icon)
    SimpleDraweeView icon;
    @ViewById(R.id.lianxi_detail_own_name)
    TextView ownName;
    @ViewById(R.id.lianxi_detail_create_time)
    TextView createTime;
    @ViewById(R.id.lianxi_detail_body_content)
    TextView bodyContent;
    @ViewById(R.id.lianxi_detail_body_escope_time_range_tv)
    TextView escopeTimeRange;
    @ViewById(R.id.lianxi_detail_desc)
    TextView desc;
    @ViewById(R.id.lianxi_detail_public_object)
    TextView publicObject;
    /**
     * Resource files, with any resource pictures placed in a header grid above them.
     */
    @ViewById(R.id.rv_list)
    RecyclerView rvList;
    /**
     * Per-class statistics table, shown only when status is not 1 and groupId is not "106".
     */
    @ViewById(R.id.rv_list_grid)
    RecyclerView rvListGrid;
    /**
     * This button and addAnswerView swap visibility: the button shows outside edit mode, and the
     * cancel/save row shows inside it.
     */
    @ViewById(R.id.itv_change_answer)
    IconTextView changeAnswerView;
    @ViewById(R.id.ll_add_answer)
    LinearLayout addAnswerView;
    @ViewById(R.id.btn_cancel)
    Button btnCancel;
    @ViewById(R.id.btn_save)
    Button btnSave;
    private RecyclerView secondRecyclerView;

    private View headerView;
    private String groupId;
    private String exerciseId;
    private int status;
    private Context context;
    private LianxiDetailResponse detailResponse;
    private int needCorrect = -1;
    /**
     * Answer entries for the grid. Server answers are built as (url, 2) and picked photos as
     * (path, 2, 0); previewPictures and submitAnswer treat getType 0 as a local file.
     */
    private List<PictrueModel> pictures = new ArrayList<>();
    /**
     * The add tile, built with item type 1, which submitAnswer skips. The same instance is reused
     * so contains and remove can find it in the list.
     */
    private PictrueModel addPlaceholder = new PictrueModel("", 1);

    /**
     * Must be called before the detail finishes loading.
     */
    public void setObjectSelectListener(ObjectSelectListener listener){
        this.objectSelectListener = listener;
    }
    public void setResponseListener(ResponseListener listener){
        this.responseListener = listener;
    }

    public static LianxiDetailFragment newInstance(String exerciseId, String groupId, int status, int needCorrect) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putInt("status", status);
        args.putInt("need_correct",needCorrect);
        args.putString("group_id", groupId);
        LianxiDetailFragment fragment = new LianxiDetailFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments back. This needs getArguments to be non-null, so the fragment has to be
     * built through newInstance. The activity is kept as context for the picker intent and for
     * inflating the picture header.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        needCorrect = getArguments().getInt("need_correct");
        exerciseId = getArguments().getString("exercise_id");
        status = getArguments().getInt("status");
        groupId = getArguments().getString("group_id");
        context = activity;
    }

    @Override
    protected void lazyLoad() {
        loadData();
    }

    /**
     * Fetches the exercise with exercise_id and group_id. The view stays in LOADING until one of
     * the three callbacks changes it.
     */
    @Override
    public void loadData() {
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder builder = ApiRequests.get(getActivity(), "28/", "exercise/info");
        builder.with(this).tag(this).addHeader("k12av", "1.1").addParams("exercise_id", "" + exerciseId).addParams("group_id", groupId).build();
        builder.execute(new NormalCallBack<BaseModel<LianxiDetailResponse>>() {
            @Override
            public void onSuccess(BaseModel<LianxiDetailResponse> data) {
                onDetailLoaded(data);
            }

            // Returns to CONTENT so the spinner stops even though nothing was bound.
            @Override
            public void onFail(ws_ret result) {
                showMessage(recyclerView, result.getMsg());
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            // The response is stored before showDetail runs, because bindData and the setup
            // methods read the detailResponse field rather than a parameter. Event 118 carries
            // have_stem to subscribers elsewhere.
            public void onDetailLoaded(BaseModel<LianxiDetailResponse> data) {
                detailResponse = data.getData();
                Bundle bundle = new Bundle();
                bundle.putInt("have_stem",detailResponse.getHave_stem());
                EventBus.getDefault().post(new EventMessage(118,bundle));
                showDetail();
            }

            // The server reported no such exercise, so the empty state is shown with a message.
            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                showMessage(recyclerView, "此练习不存在或已被删除");
            }
        });
    }

    /**
     * Switches to CONTENT, binds the text sections, then builds the answer grid. Every server
     * answer URL is appended to pictures before the adapter is created.
     */
    private void showDetail() {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        bindData();
        // Three answer pictures per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
        recyclerView.addItemDecoration(itemDecoration);
        for(String pic:detailResponse.getAnswer()){
            pictures.add(new PictrueModel(pic,2));
        }
        answerAdapter = new LianxiDetailAnswerAdapter(pictures,getActivity());
        recyclerView.setAdapter(answerAdapter);

        answerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode the add tile, when present, is the last entry and is left out of
                // what the pager shows.
                previewPictures(position,answerAdapter.isEditable()&&adapter.getData().contains(addPlaceholder)?adapter.getData().subList(0,adapter.getData().size()-1):adapter.getData());
            }
        });

        // The add tile's button opens the picker. A picture's delete button removes that entry.
        answerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_jiaxiao_publish_img_add:
                        pickPhotos();
                        break;

                    case R.id.item_jiaxiao_publish_img_delete:
                        answerAdapter.remove(position);
                        // After a delete leaves 8 entries with no add tile, the tile is appended
                        // at the end. Example: 9 pictures with no tile become 8 after a delete,
                        // and the tile is added as the 9th entry. If the tile was already present
                        // (8 pictures plus the tile), 7 pictures plus the tile remain and nothing
                        // is added. Because the loop re-checks contains, it adds at most once.
                        if(answerAdapter.getData().size()==8){
                            for (int i = 0; i < answerAdapter.getData().size(); i++) {
                                if (!answerAdapter.getData().contains(addPlaceholder)) {
                                    answerAdapter.addData(answerAdapter.getData().size(), addPlaceholder);
                                }
                            }
                        }
                        break;
                }
            }
        });

        if(detailResponse.getAllow_edit()==0){  //不可编辑 修改答案按钮不显示
            changeAnswerView.setVisibility(View.INVISIBLE);
            addAnswerView.setVisibility(View.GONE);
        }else if(detailResponse.getAllow_edit()==1){
            changeAnswerView.setVisibility(View.VISIBLE);
            responseListener.onResponse(detailResponse);
        }
        // Enters edit mode. The add tile is appended only when there are fewer than 9 pictures, so
        // a grid of 9 shows no tile.
        changeAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerAdapter.setEditable(true);
                if (pictures.size() < 9) {
                    pictures.add(addPlaceholder);
                }
                answerAdapter.notifyDataSetChanged();
                changeAnswerView.setVisibility(View.INVISIBLE);
                addAnswerView.setVisibility(View.VISIBLE);
            }
        });
        // Leaves edit mode and takes the add tile back out of pictures before refreshing.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerAdapter.setEditable(false);
                changeAnswerView.setVisibility(View.VISIBLE);
                addAnswerView.setVisibility(View.GONE);
                if (answerAdapter.getData().contains(addPlaceholder)) {
                    pictures.remove(addPlaceholder);
                }
                answerAdapter.notifyDataSetChanged();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });
    }

    /**
     * Opens the pager on resource pictures, whose URLs are passed unchanged. The cast means the
     * list passed in must be Serializable at runtime.
     */
    private void openPhotoPreview(List<String> images, int index) {

        PhotoPagerActivity_.intent(LianxiDetailFragment.this)
                .extra("files", (Serializable) images)
                .extra("position", index)
                .start();
    }

    private void previewPictures(int index,List<PictrueModel> images){
        ArrayList<String> urls = new ArrayList<>();
        for(int i=0;i<images.size();i++){
            if(images.get(i).getType()==0){
                urls.add("file://"+images.get(i).getUrl());
            }else{
                urls.add(images.get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intent(LianxiDetailFragment.this)
                .extra("files", urls)
                .extra("position", index)
                .start();
    }

    /**
     * Limits the picker so that the grid holds at most 9 pictures. When tapped, the add tile is
     * part of the data, so +1 discounts it. Example: 3 pictures plus the tile give a size of 4, so
     * 9 - 4 + 1 = 6 may be picked. Request code 1 is the one onActivityResult checks.
     */
    private void pickPhotos() {
        if(answerAdapter.getData()!=null&&answerAdapter.getData().size()>0){
            PhotoPickerActivity_.intent(context)
                    .extra("MAX_COUNT", 9 - answerAdapter.getData().size() + 1)
                    .startForResult(1);
        }else{
            PhotoPickerActivity_.intent(context)
                    .extra("MAX_COUNT", 9)
                    .startForResult(1);
        }
    }

    /**
     * Fills the header text, settings summary and targets, then the resources. It returns before
     * touching any view when no response is loaded.
     */
    public void bindData() {

        StringBuilder if_showContent = new StringBuilder();
        StringBuilder objectResults = new StringBuilder();
        if (detailResponse == null) {
            return;
        }
        Utils.showAvatar(getActivity(), detailResponse.getTeacher_name(), detailResponse.getSex() + "", icon, detailResponse.getAvatar());
        ownName.setText(detailResponse.getTeacher_name());
        createTime.setText(Utils.formatDate(detailResponse.getCreated()));
        bodyContent.setText(detailResponse.getContent());
        escopeTimeRange.setText(Utils.formatTimeRange(detailResponse.getStart_time(),detailResponse.getEnd_time()));
        //处理展示信息
        if (detailResponse.getExist_late() == 1) {
            if_showContent.append("允许迟交");
            if_showContent.append(",");
        } else {
            if_showContent.append("不允许迟交");
            if_showContent.append(",");
        }

        if (detailResponse.getNeed_correct() == 0) {
            if_showContent.append("仅老师批阅一次");
            if_showContent.append(",");
        } else if (detailResponse.getNeed_correct() == 1) {
            if_showContent.append("需要学生订正");
            if_showContent.append(",");
        } else if (detailResponse.getNeed_correct() == 2) {
            if_showContent.append("需要学生自批");
            if_showContent.append(",");
        }
        switch (detailResponse.getPush_time()) {
            case 0:
                if_showContent.append("立即推送");
                if_showContent.append(",");
                break;
            case 1:
                if_showContent.append("作答前1小时推送");
                if_showContent.append(",");
                break;
            case 2:
                if_showContent.append("作答前2小时推送");
                if_showContent.append(",");
                break;
            case 3:
                if_showContent.append("作答前12小时推送");
                if_showContent.append(",");
                break;
            case 4:
                if_showContent.append("作答前24小时推送");
                if_showContent.append(",");
                break;
        }
        if (detailResponse.getIf_show() == 0) {
            if_showContent.append("作答前内容全部显示");
            if_showContent.append(",");
        } else {
            if_showContent.append("只显示练习说明和作答时间");
            if_showContent.append(",");
        }
        desc.setText(if_showContent.substring(0,if_showContent.length()-1));
        //指定对象

        if (detailResponse.getObject().getList().size() > 0) {
            List<ObjectListModel> objectSelected = new ArrayList<>();
            for (LianxiDetailResponse.ObjectBean.ListBean object : detailResponse.getObject().getList()) {
                String gradeName = object.getGrade_name();

                if(object.getClass_list()!=null&&object.getClass_list().size()>0){
                    for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean c_object : object.getClass_list()) {
                        String className = gradeName + c_object.getClass_name();
                        if(c_object.getGroup_list()!=null&&c_object.getGroup_list().size()>0){
                            for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean group : c_object.getGroup_list()) {
                                objectResults.append(className + group.getClass_group_name());
                                objectResults.append("、");
                                objectSelected.add(new ObjectListModel(exerciseId, c_object.getClass_id(), group.getClass_group_id(), -1, className + group.getClass_group_name()));
                            }
                        }else{
                            objectResults.append(className);
                            objectResults.append("、");
                            objectSelected.add(new ObjectListModel(exerciseId, c_object.getClass_id(), -1, -1, className));
                        }
                    }
                }
            }
            // Group "106" hides the answer area, the statistics grid and the target text together.
            if(groupId.equals("106")){
                rvListGrid.setVisibility(View.GONE);
                llAnswerView.setVisibility(View.GONE);
                publicObject.setVisibility(View.GONE);
            }else{
                llAnswerView.setVisibility(View.VISIBLE);
                // Status 1 shows the target names with the trailing 、 cut off, or nothing when no
                // class is listed. Any other status shows the statistics grid instead.
                if(status==1){
                    rvListGrid.setVisibility(View.GONE);
                    publicObject.setText(objectResults.substring(0,Math.max(0,objectResults.length()-1)));
                }else{
                    rvListGrid.setVisibility(View.VISIBLE);
                    publicObject.setVisibility(View.GONE);
                    setupStatisticsGrid();
                }
            }
            // Not called at all when the response has no grades.
            objectSelectListener.onObjectsSelected(objectSelected);
        }
        //资源列表
        setupResourceList();
    }

    /**
     * Builds a header row followed by one row for each group, or for each class that has no
     * groups. After the name, the columns take counts from details indices 2 and 0, and for
     * need_correct 1 also from 3 and 1. Details must therefore have at least 3 entries, or 4 for
     * need_correct 1. Unlike bindData, these loops don't null-check class_list or group_list. Any
     * other need_correct value leaves data empty.
     */
    private void setupStatisticsGrid() {

        List<List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean>> data = new ArrayList<>();
        switch (detailResponse.getNeed_correct()) {
            case 0:  //老师批阅一次 3）练习实际完成：班级（未提交，已提交）     4）练习实际完成：班（组）级（未提交，已提交）
                List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> title1 = new ArrayList<>();
                title1.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("班级"));
                title1.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("未提交"));
                title1.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("已提交"));
                data.add(title1);
                for (LianxiDetailResponse.ObjectBean.ListBean grade : detailResponse.getObject().getList()) {
                    String gradeName = grade.getGrade_name();
                    for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean clazz : grade.getClass_list()) {
                        String className = gradeName + clazz.getClass_name();
                        if (clazz.getGroup_list().size() > 0) {
                            for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean group : clazz.getGroup_list()) {
                                String groupName = className + group.getClass_group_name();
                                List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> secondGroup = new ArrayList<>();
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(groupName));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(2).getCount()));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(0).getCount()));
                                data.add(secondGroup);
                            }
                        } else {
                            List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> secondClass = new ArrayList<>();
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(className));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(2).getCount()));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(0).getCount()));
                            data.add(secondClass);
                        }
                    }

                }
                break;
            case 1:// 1）练习实际完成：班级（未提交，已提交，未订正，已订正）  2）练习实际完成：班（组）级（未提交，已提交，未订正，已订正）
                List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> title2 = new ArrayList<>();
                title2.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("班级"));
                title2.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("未提交"));
                title2.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("已提交"));
                title2.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("未订正"));
                title2.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("已订正"));
                data.add(title2);
                for (LianxiDetailResponse.ObjectBean.ListBean grade : detailResponse.getObject().getList()) {
                    String gradeName = grade.getGrade_name();
                    for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean clazz : grade.getClass_list()) {
                        String className = gradeName + clazz.getClass_name();
                        if (clazz.getGroup_list().size() > 0) {
                            for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean group : clazz.getGroup_list()) {
                                String groupName = className + group.getClass_group_name();
                                List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> secondGroup = new ArrayList<>();
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(groupName));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(2).getCount()));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(0).getCount()));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(3).getCount()));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(1).getCount()));
                                data.add(secondGroup);

                            }
                        } else {
                            List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> secondClass = new ArrayList<>();
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(className));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(2).getCount()));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(0).getCount()));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(3).getCount()));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(1).getCount()));
                            data.add(secondClass);
                        }
                    }

                }
                break;
            case 2:  //需要学生自己批改 2）练习实际完成：班（组）级（未提交，未自批）
                List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> title3 = new ArrayList<>();
                title3.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("班级"));
                title3.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("未提交"));
                title3.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean("未自批"));
                data.add(title3);
                for (LianxiDetailResponse.ObjectBean.ListBean grade : detailResponse.getObject().getList()) {
                    String gradeName = grade.getGrade_name();
                    for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean clazz : grade.getClass_list()) {
                        String className = gradeName + clazz.getClass_name();
                        if (clazz.getGroup_list().size() > 0) {
                            for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean group : clazz.getGroup_list()) {
                                List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> secondGroup = new ArrayList<>();
                                String groupName = className + group.getClass_group_name();
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(groupName));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(2).getCount()));
                                secondGroup.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(group.getDetails().get(0).getCount()));
                                data.add(secondGroup);
                            }
                        } else {
                            List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean> secondClass = new ArrayList<>();
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(className));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(2).getCount()));
                            secondClass.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean(clazz.getDetails().get(0).getCount()));
                            data.add(secondClass);
                        }
                    }
                }
                break;
            default:

                break;
        }
        // The adapter receives the same need_correct that chose the column layout above.
        gridAdapter = new LianxiGrideAdapter(data,detailResponse.getNeed_correct());
        rvListGrid.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvListGrid.setHasFixedSize(true);
        rvListGrid.setAdapter(gridAdapter);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(2);
        rvListGrid.addItemDecoration(itemDecoration);
    }

    //从资源列表中过滤出所有的图片和非图片
    private void setupResourceList(){
        // Each resource whose file_type equals "picture" goes to the header grid by file key, and
        // everything else goes to the file list. file_type must be non-null for equals.
        List<String> pictures = new ArrayList<>();
        List<LianxiDetailResponse.ResourceBean> files = new ArrayList<>();
        if(detailResponse.getResource()!=null){
            for(LianxiDetailResponse.ResourceBean resource:detailResponse.getResource()){
                if(resource.getFile_type().equals("picture")){
                    pictures.add(resource.getFile_key());
                }else{
                    files.add(resource);
                }
            }
        }
        // The list is shown whenever any resource exists. A response with only pictures therefore
        // shows the header grid with no file rows under it.
        if(detailResponse.getResource()!=null&&detailResponse.getResource().size()!=0){
            rvList.setVisibility(View.VISIBLE);
            fileAdapter = new LianxiFileAdapter(files);
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    LianxiDetailResponse.ResourceBean resourceBean = files.get(position);
                    String url = resourceBean.getFile_key();
                    String fileType = resourceBean.getFile_type();
                    // A known type adds an extension to the title passed to openFile: pdf gives
                    // .pdf, ppt gives .ppt and word gives .doc. Other types keep the bare title.
                    if ("pdf".equals(fileType)) {
                        showOpenFileDialog(resourceBean.getTitle() + ".pdf", String.valueOf(resourceBean.getSha1()), url);
                    } else if ("ppt".equals(fileType)) {
                        showOpenFileDialog(resourceBean.getTitle() + ".ppt", String.valueOf(resourceBean.getSha1()), url);
                    } else if ("word".equals(fileType)) {
                        showOpenFileDialog(resourceBean.getTitle() + ".doc", String.valueOf(resourceBean.getSha1()), url);
                    } else {
                        showOpenFileDialog(resourceBean.getTitle(), String.valueOf(resourceBean.getSha1()), url);
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            layoutManager.setAutoMeasureEnabled(true);
            rvList.setLayoutManager(layoutManager);
            rvList.setHasFixedSize(true);
            rvList.setAdapter(fileAdapter);
            // The picture grid is attached as a header only when there is at least one picture.
            if(pictures.size()>0){
                headerView = View.inflate(context,R.layout.item_second_lianxi_detail,null);
                setupPictureGrid(headerView,pictures);
                fileAdapter.addHeaderView(headerView);
            }
        }else{
            rvList.setVisibility(View.GONE);
        }

    }

    //图片先放到header里面
    private void setupPictureGrid(View header,List<String> pictures){
        // Three pictures per row. A tap opens the pager on this grid's data at the tapped index.
        secondRecyclerView = header.findViewById(R.id.item_second_lianxi_detail_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        secondRecyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
        secondRecyclerView.addItemDecoration(itemDecoration);
        pictureAdapter = new LianxiPictrueAdapter(pictures,getActivity());
        secondRecyclerView.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPreview(adapter.getData(),position);
            }
        });
    }

    /**
     * Asks for confirmation first. Only the positive button calls Utils.openFile with the title,
     * URL and sha1, and cancel does nothing.
     */
    private void showOpenFileDialog(final String title, String sha1, final String url) {
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setMessage("确定打开" + title + "?").setNegativeButton("取消").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.openFile(getActivity(), url, title, sha1);
            }
        }).create();
        builder.show();
    }

    /**
     * Turns the answer grid into upload entries and skips the add tile (item type 1). Local
     * pictures need uploading; server pictures are marked as already done and keep their URL.
     */
    private void submitAnswer(){
        uploadFiles = new ArrayList<>();
        if(answerAdapter.getData()!=null&&answerAdapter.getData().size()!=0){
            for(PictrueModel model:answerAdapter.getData()){
                if(model.getItemType()==1){
                    continue;

                }else if(model.getType()==0){  //local pictures
                    QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
                    qiNiuFileModel.setFrom(0);
                    qiNiuFileModel.setType(Utils.TYPE.IMG);
                    qiNiuFileModel.setPath(model.getUrl());
                    qiNiuFileModel.setHasConnected(false);
                    qiNiuFileModel.setIsuploaded(false);
                    qiNiuFileModel.setSuccessed(false);
                    // The storage key is generated before upload and stored as the URL, so
                    // joinUploadedUrls can send it once the upload succeeds.
                    qiNiuFileModel.setUrl(Utils.createFileKey(getActivity(), Utils.TYPE.IMG));
                    qiNiuFileModel.setFileHZ("jpg");
                    uploadFiles.add(qiNiuFileModel);
                }else{  //server picture
                    QiNiuFileModel uploadedModel = new QiNiuFileModel();
                    uploadedModel.setFrom(1);
                    uploadedModel.setType(Utils.TYPE.IMG);
                    uploadedModel.setSuccessed(true);
                    uploadedModel.setHasConnected(true);
                    uploadedModel.setIsuploaded(true);
                    uploadedModel.setUrl(model.getUrl());
                    uploadedModel.setFileHZ("jpg");
                    uploadFiles.add(uploadedModel);
                }
            }
        }else{
            showMessage(recyclerView,"答案不能为空");
        }
        // With no entries, the commit goes straight to the server without an answer_pic parameter.
        if(uploadFiles==null||uploadFiles.size()==0){
            commitAnswer();
        }else{
            // Clears the uploaded flag on every entry not yet successful, so the uploader handles
            // exactly the local pictures.
            for(int i=0;i<uploadFiles.size();i++){
                if(!uploadFiles.get(i).isSuccessed()){
                    uploadFiles.get(i).setIsuploaded(false);
                }
            }
            showLoading();
            // The commit runs only if every file reports uploaded. Otherwise loading is hidden and
            // the user is asked to retry. commitAnswer shows its own loading text.
            Utils.uploadFiles(uploadFiles, null, new Utils.UploadCallback() {
                @Override
                public void onUploadFinished(List<QiNiuFileModel> datas) {
                    if (Utils.isAllUploaded(datas)) {
                        LogUtil.log("start commit 2 own server");
                        commitAnswer();
                    } else {
                        hideLoading();
                        showMessage(recyclerView, "部分文件上传失败，请重试");
                    }
                }
            });
        }

    }

    /**
     * Posts the answer keys for exercise_id. answer_pic is added only when the joined string is
     * non-empty. onAfter hides the loading for both success and failure.
     */
    private void commitAnswer(){
        showLoading("提交中...");
        OkHttpRequest.Builder builder = ApiRequests.post(getActivity(), "28/", "exercise/edit_answer");
        if(!TextUtils.isEmpty(joinUploadedUrls())){
            builder.addParams("answer_pic",joinUploadedUrls());
        }
        builder.addHeader("k12av", "1.1").addParams("exercise_id", String.valueOf(exerciseId)).with(this).build();
        builder.execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onSuccess(ws_ret data) {
                onCommitSuccess(data);
            }

            @Override
            public void onFail(ws_ret result) {
                showMessage(recyclerView,result.getMsg());
            }
            public void onCommitSuccess(ws_ret data){
                showMessage(recyclerView,"上传成功");
                // Leaves edit mode just as cancel does.
                answerAdapter.setEditable(false);
                changeAnswerView.setVisibility(View.VISIBLE);
                addAnswerView.setVisibility(View.GONE);
                // After a save the grid leaves edit mode, so the add tile, always the last entry,
                // is removed when present. With 9 pictures there is none.
                if(answerAdapter.getData().contains(addPlaceholder)){
                    answerAdapter.remove(answerAdapter.getData().size()-1);
                }
                answerAdapter.notifyDataSetChanged();//作批量处理
            }
        });
    }

    /**
     * Joins every upload entry's URL with commas: server URLs unchanged and local pictures under
     * their generated keys. Example: keys a and b give "a,b". Returns null when uploadFiles is
     * empty.
     */
    private String joinUploadedUrls(){
        if(uploadFiles==null||uploadFiles.size()==0){
            return null;
        }else{
            StringBuffer stringBuffer = new StringBuffer();
            for(int i=0;i<uploadFiles.size();i++){
                stringBuffer.append(uploadFiles.get(i).getUrl());
                stringBuffer.append(",");
            }
            return stringBuffer.substring(0,stringBuffer.length()-1);//去掉最后一个','
        }
    }

    /**
     * Handles picker request 1. Each photo is inserted at size − 1, before the last entry, which
     * in edit mode is the add tile. Example: 3 pictures plus the tile, with 6 picked, give 10
     * entries. The size check then removes the last entry, the tile, leaving 9 pictures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                for(int i=0;i<photos.size();i++){
                    answerAdapter.addData(answerAdapter.getData().size()-1,new PictrueModel(photos.get(i),2,0));
                }
                if (answerAdapter.getData().size() > 9) {
                    answerAdapter.remove(answerAdapter.getData().size() - 1);
                }

            }
        }

    }

    /**
     * Implemented by the host to receive the targets from bindData.
     */
    public interface ObjectSelectListener{
        void onObjectsSelected(List<ObjectListModel> objects);
    }

    /**
     * Implemented by the host to receive the response when editing is allowed.
     */
    public interface ResponseListener{
        void onResponse(LianxiDetailResponse response);
    }

    /**
     * Nothing to stop when the fragment becomes invisible or pauses.
     */
    @Override
    protected void onLazyInvisible() {

    }

    @Override
    protected void onLazyPause() {

    }
}
