/*
 * Shows per-question analysis of an exercise in a WebView, which loads one of two bundled HTML
 * pages and fills them with JSON built from server responses. The scope ids (grade, class, class
 * group) come from the fragment arguments and later EventBus messages, and every request reads
 * them. loadAnalysis fetches statistics, flattens questions into child entries and chains into
 * loadQuestionDetails. fillQuestions then pushes the data into the page, but only once the page
 * has loaded and the stem flag has arrived. Page scripts call back through a JavaScript bridge to
 * list, play and delete micro lessons (weike) in dialogs.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayLocalActivity_;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailTopNetModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.WeiKeListModel;
import cn.alvarel.alvarel2bv3.response.WeiKeiDetailResponseModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.ApiRequests;
import cn.alvarel.alvarel2bv3.utils.LogUtil;
import cn.alvarel.alvarel2bv3.utils.CacheHelper;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SelectSubjectDialog;
import cn.alvarel.alvarel2bv3.widget.DialogBuilder;
import cn.alvarel.alvarel2bv3.widget.FilterPopup;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_lianxi_fenxi_layout)
public class LianxiFenxiFragment extends BaseLazyFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onActivityCreated, which reads
     * them; the two sides must use the same constants.
     */
    private static final String Param_Class_Group_Id = "class_group_id";
    private static final String Param_Exercise_Id = "exercise_id";
    private static final String Param_Group_Id = "group_id";
    private static final String Param_Grade_Id = "grade_id";
    private static final String Param_Class_Id = "class_id";
    private static final String Param_Course_Id = "course_id";
    private static final String Param_Status = "status";

    /**
     * Injected by the generated subclass once the layout is inflated; onDestroyView destroys it
     * and sets it to null, which fillQuestions checks.
     */
    @ViewById(R.id.web_view)
    WebView webView;
    @ViewById(R.id.itv_filter_all)
    IconTextView itvFilterAll;
    @ViewById(R.id.tv_check)
    TextView tvCheck;
    @ViewById(R.id.tv_add_wike)
    TextView tvAddWike;
    @ViewById(R.id.tv_error_student)
    TextView tvErrorStudent;
    @ViewById(R.id.tv_jiexie)
    TextView tvJiexie;
    @ViewById(R.id.rl_filter)
    RelativeLayout rlFilter;
    @ViewById(R.id.rl_check)
    RelativeLayout rlCheck;
    @ViewById(R.id.ll_fenxi_btn_layout)
    LinearLayout llFenxiBtnLayout;

    /**
     * Kept as a field so the positive-button listener built inside confirmDeleteWeike can reach
     * the dialog and dismiss it.
     */
    private DialogBuilder confirmDialog;
    /**
     * Replaced with a new Dialog on every showWeikeDialog call, so dismissWeikeDialog acts only on
     * the most recently built one.
     */
    private Dialog weikePopupDialog;//微课弹框

    /**
     * Packs every scope value into the arguments Bundle, so the fragment can read them back in
     * onActivityCreated. status goes in with putInt and is read back with getInt.
     */
    public static LianxiFenxiFragment_ newInstance(String exercise_id, String grade_id, String class_id, String class_group_id, String course_id, String group_id, int status) {
        Bundle args = new Bundle();
        args.putString(Param_Exercise_Id, exercise_id);
        args.putString(Param_Group_Id, group_id);
        args.putString(Param_Grade_Id, grade_id);
        args.putString(Param_Class_Id, class_id);
        args.putString(Param_Class_Group_Id, class_group_id);
        args.putString(Param_Course_Id, course_id);
        args.putInt(Param_Status, status);
        LianxiFenxiFragment_ fragment_ = new LianxiFenxiFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy bracket the fragment's whole life,
        // which lets receiverEventBus get scope and stem messages.
        EventBus.getDefault().register(this);
    }

    /**
     * The lazy-visibility hooks are left empty; all first loading happens in onActivityCreated
     * instead.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    /**
     * Scope ids for all requests. When classId and classGroupId are both empty, the screen is
     * treated as a grade-wide view by loadAnalysis, updateViewVisibility, the filter handler,
     * fillQuestions and fillTopError.
     */
    private String classGroupId, exerciseId, classId, gradeId, courseId, groupId;
    private String weikeUuid; //点击的微课id
    /**
     * Set from a type 115 event; its class_group_id and class_id values of -1 mean that level is
     * not selected.
     */
    private ObjectListModel objectModel; //选择的对象
    /**
     * Latest statistics response; fillQuestions later sends its question list to the page as
     * questionJson.
     */
    private LianxiDetailNetModel detailModel;
    /**
     * Comma-separated uuids of every list entry and its children, in walk order. For example,
     * entry A with children c1 and c2 gives "A,c1,c2" once the trailing comma is removed.
     */
    private String uuids = ""; //习题uuid
    /**
     * Question details keyed by uuid and filled by loadQuestionDetails. Entries are only put here,
     * so a later load overwrites matching uuids and keeps the rest.
     */
    private Map<String, DaoxueDetailDetailsModel.ListEntity> detailsMap = new HashMap<>();
    /**
     * Entries whose uuid appears in the first order list, sorted by ascending accuracy; serialized
     * to orderedChildrenJson for the grade-wide top-error page.
     */
    List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> orderedChildren = new ArrayList<>();
    /**
     * JSON strings handed straight into page scripts; fillQuestions does nothing until
     * questionJson and detailsJson are both non-empty.
     */
    private String questionJson, detailsJson, orderedChildrenJson, topJson;
    /**
     * Flattened question list: real children, plus leaf entries wrapped as a single child. It is
     * passed to SelectSubjectDialog, and loadQuestionDetails gives each item its title.
     */
    private List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> childList = new ArrayList<>();
    private LianxiDetailTopNetModel topModel;

    /**
     * -1 means no type 118 event has arrived yet, so fillQuestions returns early. Any value is
     * later passed to the page, and 0 also hides the analysis and add-weike buttons.
     */
    private int haveStem = -1;
    private int analysisExpanded = 0; //0：收起分析 1：展开分析
    private int errorStudentExpanded = 0; //0：收起错误学生 1：展开错误学生
    private int filterMode = 0; //显示过滤 0:全部 1:只看高错误率的题目
    /**
     * A value of 1 hides the error-student, check and filter rows in updateViewVisibility; the
     * value is also passed to the page's fill script.
     */
    private int status;
    /**
     * Both URLs are compared with webView.getUrl() and with the finished-page URL to tell which
     * page is showing and which fill routine applies.
     */
    private final String topErrorUrl = "file:///android_asset/top_error.html";
    private final String practiceDetailsUrl = "file:///android_asset/PracticeDetails.html";

    /**
     * Filled again on each successful loadWeike; showWeikeDialog and the list adapter read it by
     * position.
     */
    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>(); //微课列表

    /**
     * Runs after view injection, so initWebView can touch the WebView and buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        classGroupId = getArguments().getString(Param_Class_Group_Id);
        exerciseId = getArguments().getString(Param_Exercise_Id);
        classId = getArguments().getString(Param_Class_Id);
        gradeId = getArguments().getString(Param_Grade_Id);
        courseId = getArguments().getString(Param_Course_Id);
        groupId = getArguments().getString(Param_Group_Id);
        status = getArguments().getInt(Param_Status);

        // When groupId is "105", the class-level ids are dropped, so requests and UI fall back to
        // the grade-wide branch.
        if (groupId.equals("105")) {
            classId = null;
            classGroupId = null;
        }
        // The page starts loading before the data request. Data and page can finish in either
        // order, so loadQuestionDetails and onPageFinished both call fillQuestions; whichever runs
        // last fills the page.
        initWebView();
        loadAnalysis();
    }


    /**
     * One handler serves all five clickable views and branches on the view id.
     */
    @Click(value = {R.id.itv_filter_all, R.id.tv_add_wike, R.id.tv_check, R.id.tv_jiexie, R.id.tv_error_student})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.itv_filter_all:
                // Each popup callback returns early when the target page is already showing, which
                // avoids reloading it and its data.
                FilterPopup filterPopup = new FilterPopup(getActivity()) {
                    @Override
                    public void onSelectTopError() {
                        super.onSelectTopError();
                        if (webView.getUrl().equals(topErrorUrl)) return;
                        itvFilterAll.setText("高错误率题目\t" + getString(R.string.icon_indicator_down));
                        filterMode = 1;
                        // In grade view, the top-error page is loaded directly and fillTopError
                        // uses orderedChildrenJson. Otherwise loadErrorTop fetches class data
                        // first and loads the page on response.
                        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
                            webView.loadUrl(topErrorUrl);
                        } else {
                            loadErrorTop();
                        }
                    }

                    @Override
                    public void onSelectAll() {
                        super.onSelectAll();
                        if (webView.getUrl().equals(practiceDetailsUrl)) return;
                        itvFilterAll.setText("全部\t" + getString(R.string.icon_indicator_down));
                        filterMode = 0;
                        webView.loadUrl(practiceDetailsUrl);
                    }
                };
                // While the popup is open the label shows the up-arrow icon for the current mode.
                // The selection callbacks write the down-arrow label when the mode changes.
                filterPopup.show(rlFilter);
                if (filterMode == 0) {
                    itvFilterAll.setText("全部\t" + getString(R.string.icon_indicator_up));
                } else {
                    itvFilterAll.setText("高错误率题目\t" + getString(R.string.icon_indicator_up));
                }
                filterPopup.setSelection(filterMode);
                break;
            case R.id.tv_add_wike: //添加微课
                // Opens the same dialog as the page's addWeike bridge, with the flattened question
                // list and the details map.
                SelectSubjectDialog
                        .newInstance(childList, detailsMap, courseId, groupId, gradeId, classId)
                        .show(getChildFragmentManager(), "");
                break;
            case R.id.tv_check:
                // Only the most specific non-empty scope is appended, in the order class group,
                // class, grade. For example, an empty classGroupId with classId "12" adds
                // "&class_id=12".
                String url = "http://b.edu-platform.example/app/exercise/App_exercise_linechar/detail?exercise_id=" + exerciseId;
                if (!TextUtils.isEmpty(classGroupId)) {
                    url = url + "&class_group_id=" + classGroupId;
                } else if (!TextUtils.isEmpty(classId)) {
                    url = url + "&class_id=" + classId;
                } else if (!TextUtils.isEmpty(gradeId)) {
                    url = url + "&grade_id=" + gradeId;
                }
                WebViewActivity_.intent(getActivity()).extra("url", url).start();
                break;
            case R.id.tv_jiexie: //展开&收起
                // Toggles between 0 and 1, and the label then names the next action. The new value
                // is passed to the page's parseAll so the page matches the button.
                if (analysisExpanded == 1) {
                    analysisExpanded = 0;
                    tvJiexie.setText("展开分析");
                } else if (analysisExpanded == 0) {
                    analysisExpanded = 1;
                    tvJiexie.setText("收起分析");
                }
                webView.loadUrl("javascript:parseAll(" + analysisExpanded + ")");
                break;
            case R.id.tv_error_student: //展开&收起
                // Same 0/1 toggle as the analysis button, driving the page's paraseErrorStudent
                // script.
                if (errorStudentExpanded == 1) {
                    errorStudentExpanded = 0;
                    tvErrorStudent.setText("展开错误学生");
                } else if (errorStudentExpanded == 0) {
                    errorStudentExpanded = 1;
                    tvErrorStudent.setText("收起错误学生");
                }
                webView.loadUrl("javascript:paraseErrorStudent(" + errorStudentExpanded + ")");
                break;
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // The Chrome client is set alongside JavaScript support; page scripts run because
        // setJavaScriptEnabled is turned on below.
        webView.setWebChromeClient(new WebChromeClient());
        // WebPageClient routes link clicks and fills each page once it finishes loading.
        webView.setWebViewClient(new WebPageClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过js打开新窗口
        // LOAD_NO_CACHE makes the WebView skip its cache when loading pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存
        // Exposes this fragment to page scripts as AndroidWebView; only the @JavascriptInterface
        // methods, addWeike and weikePlay, are callable from the page.
        webView.addJavascriptInterface(this, "AndroidWebView");
        // The full-details page always loads first; filterMode starts at 0 to match.
        webView.loadUrl(practiceDetailsUrl);
        // Runs here and again after a scope change, because button visibility depends on scope,
        // stem flag and status.
        updateViewVisibility();
    }

    private void updateViewVisibility() {
        // Buttons are only hidden here, never shown again; a stem flag of 0 stays in effect.
        if (haveStem == 0) {
            tvJiexie.setVisibility(View.GONE);
            tvAddWike.setVisibility(View.GONE);
        }
        // The error-student button only makes sense for a class or class-group scope, so it is
        // hidden in grade view.
        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
            tvErrorStudent.setVisibility(View.GONE);
        } else {
            tvErrorStudent.setVisibility(View.VISIBLE);
        }
        // Runs after the scope check so that status 1 overrides it and keeps the error-student
        // button hidden, along with the check and filter rows.
        if (status == 1) {
            tvErrorStudent.setVisibility(View.GONE);
            rlCheck.setVisibility(View.GONE);
            rlFilter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and the reference cleared before the view goes away;
        // fillQuestions checks for null before using it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载习题分析
     */
    private void loadAnalysis() {
        // Statistics request; the scope parameters are added below before the shared ones.
        OkHttpRequest.Builder builder = ApiRequests.get(getActivity(), "28/", "exercise/question_statistics_v3_1");
        // Exactly one scope parameter is sent: grade_id in grade view, or else class_group_id in
        // preference to class_id.
        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
            builder.addParams("grade_id", gradeId);
        } else {
            if (!TextUtils.isEmpty(classGroupId)) {
                builder.addParams("class_group_id", classGroupId);
            } else if (!TextUtils.isEmpty(classId)) {
                builder.addParams("class_id", classId);
            }
        }
        // The tag is this fragment's string form plus "1", which gives this request a tag of its
        // own.
        builder
                .with(this)
                .tag(this + "1")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiDetailNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailNetModel> data) {
                        // Accumulators are reset so a reload after a scope change does not append
                        // to the previous results.
                        detailModel = data.getData();
                        uuids = "";
                        childList.clear();
                        orderedChildren.clear();
                        // Walks question groups, then their list entries; each entry's uuid is
                        // appended before those of its children.
                        for (int i = 0; i < detailModel.getQuestion().size(); i++) {
                            for (int j = 0; j < detailModel.getQuestion().get(i).getList().size(); j++) {
                                uuids += detailModel.getQuestion().get(i).getList().get(j).getUuid() + ",";
                                LianxiDetailNetModel.QuestionEntity.ListEntity listEntity = detailModel.getQuestion().get(i).getList().get(j);

                                // An entry with children contributes each child to childList and
                                // uuids. A child also goes to orderedChildren if its uuid is in
                                // the first order list, stopping at the first match.
                                if (listEntity.getChild().size() > 0) { //有子题
                                    for (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity childEntity : listEntity.getChild()) {
                                        childList.add(childEntity);
                                        uuids += childEntity.getUuid() + ",";
                                        //按顺序列表收集小题
                                        if (detailModel.getOrder() != null && detailModel.getOrder().size() > 0) {
                                            for (String orderId : detailModel.getOrder().get(0)) {
                                                if (childEntity.getUuid().equals(orderId)) {
                                                    orderedChildren.add(childEntity);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                } else {//没有子题
                                    // A leaf entry is wrapped as a child. The ordered copy is
                                    // built with the six-argument constructor, which also carries
                                    // details; the childList copy uses the five-argument one.
                                    if (detailModel.getOrder() != null && detailModel.getOrder().size() > 0) {
                                        for (String orderId : detailModel.getOrder().get(0)) {
                                            if (listEntity.getUuid().equals(orderId)) {
                                                orderedChildren.add(new LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity(listEntity.getNumber(), listEntity.getAccuracy(), listEntity.getWeike(), listEntity.getUuid(), listEntity.getMultiple(), listEntity.getDetails()));
                                                break;
                                            }
                                        }
                                    }
                                    childList.add(new LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity(listEntity.getNumber(), listEntity.getAccuracy(), listEntity.getWeike(), listEntity.getUuid(), listEntity.getMultiple()));
                                }
                            }
                        }

                        //根据正确率进行排序
                        Collections.sort(orderedChildren, new Comparator<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity>() {
                            @Override
                            public int compare(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity lhs, LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity rhs) {
                                return compareAccuracy(lhs, rhs);
                            }

                            // Parses both accuracy strings and subtracts them, which gives
                            // ascending order: accuracy "40" sorts before "85", so the questions
                            // most often answered wrong come first.
                            public int compareAccuracy(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity c1, LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity c2) {
                                return Integer.valueOf(c1.getAccuracy()) - Integer.valueOf(c2.getAccuracy());
                            }
                        });

                        // Drops the trailing comma left by the loop and trims, turning "A,c1,c2,"
                        // into "A,c1,c2".
                        uuids = uuids.substring(0, uuids.length() - 1).trim();
                        orderedChildrenJson = new GsonBuilder().create().toJson(orderedChildren);
                        // Details are requested only after uuids is complete, since that string is
                        // the request's only parameter.
                        loadQuestionDetails();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // Failures are reported as a message anchored on the check button view.
                        showMessage(tvCheck, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        super.onNoData(data);
                        showMessage(tvCheck, "分析暂无数据");
                    }
                });
    }

    /**
     * 加载习题详情
     */
    private void loadQuestionDetails() {
        // Fetches stems and details for every uuid gathered by loadAnalysis in a single request.
        ApiRequests.get(getActivity(), "13/", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuids)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> data) {
                        // Each detail is stored by uuid, and its title is copied onto the matching
                        // childList entry; the inner loop stops at the first uuid match.
                        for (DaoxueDetailDetailsModel.ListEntity listEntity : data.getData().getList()) {
                            detailsMap.put(listEntity.getUuid(), listEntity);
                            //获取小题的题干
                            for (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child : childList) {
                                if (child.getUuid().equals(listEntity.getUuid())) {
                                    child.setTitle(listEntity.getTitle());
                                    break;
                                }
                            }
                        }
                        // The map serializes as a JSON object keyed by uuid, which the page script
                        // receives as one argument.
                        detailsJson = new GsonBuilder().create().toJson(detailsMap);
                        questionJson = new GsonBuilder().create().toJson(detailModel.getQuestion());
                        LogUtil.log("question:" + questionJson);
                        // Tries to fill now; if the stem flag has not arrived, fillQuestions
                        // returns and a type 118 event or page finish fills later.
                        fillQuestions();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(tvCheck, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        super.onNoData(data);
                        showMessage(webView, data.getMsg());
                    }
                });
    }

    /**
     * Called by page script on the WebView's JavaScript thread, not the UI thread, so the dialog
     * is shown through runOnUiThread.
     */
    @JavascriptInterface
    public void addWeike() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectSubjectDialog
                        .newInstance(childList, detailsMap, courseId, groupId, gradeId, classId)
                        .show(getChildFragmentManager(), "");
            }
        });
    }

    @JavascriptInterface
    public void weikePlay(final String uuid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadWeike(uuid);
            }
        });
    }

    /**
     * 加载微课列表
     *
     * @param uuid 习题uuid
     */
    private void loadWeike(String uuid) {
        // The loading indicator shown here is hidden in onAfter.
        showLoading();
        ApiRequests.get(getActivity(), "28/", "weike_new/list_question")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<WeiKeListModel>>() {
                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(webView, "获取微课程失败");
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        showMessage(webView, "暂无微课程");
                    }

                    @Override
                    public void onSuccess(BaseModel<WeiKeListModel> data) {
                        // A null response or list is handled like an empty one, with the same "no
                        // lessons" message.
                        if (data == null || data.getData().getList() == null) {
                            showMessage(webView, "暂无微课程");
                            return;
                        }
                        // The list is replaced rather than appended, so the dialog shows only this
                        // question's lessons.
                        if (!weikeList.isEmpty()) {
                            weikeList.clear();
                        }
                        weikeList.addAll(data.getData().getList());
                        // The dialog opens only with at least one lesson, so showWeikeDialog is
                        // always reached with a non-empty list from here.
                        if (weikeList.isEmpty()) {
                            showMessage(webView, "暂无微课程");
                        } else {
                            showWeikeDialog();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }
                });
    }

    /**
     * Builds a fresh bottom dialog on each call. With one lesson it shows play and delete rows;
     * with more it shows a selectable list.
     */
    public void showWeikeDialog() {
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView rlvWeikeList = inflate.findViewById(R.id.rlvWeikeList);
        TextView tvWeikeTitle = inflate.findViewById(R.id.tvWeikeTitle);
        LinearLayout llWeikePlay = inflate.findViewById(R.id.ll_weike_play);
        LinearLayout llWeikeDelete = inflate.findViewById(R.id.ll_weike_delete);
        TextView tvWeikeCancel = inflate.findViewById(R.id.tvWeikeCancel);
        // The field is overwritten so later dismiss calls reach this dialog.
        weikePopupDialog = new Dialog(getActivity(), R.style.dialog);
        tvWeikeCancel.setClickable(true);
        weikePopupDialog.setContentView(inflate);
        weikePopupDialog.setCancelable(true);
        // Full width with content height, pinned to the bottom of the screen, making it look like
        // a bottom sheet.
        weikePopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weikePopupDialog.getWindow().setGravity(Gravity.BOTTOM);

        if (weikeList.size() == 1) { //只有一个微课
            // Only the part of the created value before its first space is shown, so a "day time"
            // value displays just the day.
            String[] split = weikeList.get(0).getCreated().split(" ");
            tvWeikeTitle.setText(weikeList.get(0).getTeacher_name() + " " + split[0] + " " + weikeList.get(0).getPlay_count() + "次播放");
            // The field is set before the listeners are attached, because the play handler and
            // confirmDeleteWeike both read weikeUuid.
            weikeUuid = weikeList.get(0).getUuid();
            rlvWeikeList.setVisibility(View.GONE);
            llWeikePlay.setVisibility(View.VISIBLE);
            llWeikePlay.setClickable(true);
            llWeikePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWeikeDialog();
                    // Source 0 plays in the app by id; any other source goes through openWeike,
                    // which fetches details to pick the player.
                    if (weikeList.get(0).getSource() == 0) {
                        WeiKePlayActivity_.intent(getActivity()).extra("weike_id", weikeUuid).start();
                    } else {
                        openWeike(weikeUuid);
                    }
                }
            });
            // Delete appears only when the lesson's power is 1; otherwise the row is hidden and
            // not clickable.
            if (weikeList.get(0).getPower() == 1) {
                llWeikeDelete.setVisibility(View.VISIBLE);
                llWeikeDelete.setClickable(true);
                llWeikeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissWeikeDialog();
                        confirmDeleteWeike();
                    }
                });
            } else {
                llWeikeDelete.setVisibility(View.GONE);
                llWeikeDelete.setClickable(false);
            }


        } else {
            // Multi-lesson mode: the single-lesson rows are hidden and their listeners cleared,
            // and each list row carries its own actions.
            tvWeikeTitle.setText("选择微课程");
            rlvWeikeList.setVisibility(View.VISIBLE);
            llWeikePlay.setVisibility(View.GONE);
            llWeikeDelete.setVisibility(View.GONE);
            llWeikePlay.setClickable(false);
            llWeikePlay.setOnClickListener(null);
            llWeikeDelete.setClickable(false);
            llWeikeDelete.setOnClickListener(null);

            setupWeikeList(rlvWeikeList);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The list gets a fixed height: 90dp for two lessons, 135dp for three or more, with
            // rows scrolling beyond that.
            if (weikeList.size() == 2) {
                params.height = Utils.dpToPx(getActivity(), 90);
            } else {
                params.height = Utils.dpToPx(getActivity(), 135);
            }
            rlvWeikeList.setLayoutParams(params);
        }


        // The cancel listener is attached after show; it only dismisses the dialog.
        weikePopupDialog.show();
        tvWeikeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWeikeDialog();
            }
        });
    }

    private void setupWeikeList(RecyclerView rlvWeikeList) {
        // Each row binds from weikeList at its position, so the list must not change while the
        // dialog is showing.
        rlvWeikeList.setAdapter(new NormalAdapter(weikeList, R.layout.item_dialog_weike) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvWeiKeItemTitle = holder.getView(R.id.tvWeiKeItemTitle);
                TextView tvWeikeItemDelete = holder.getView(R.id.tvWeikeItemDelete);
                final WeiKeListModel.ListBean bean = weikeList.get(position);
                if (bean != null) {
                    String[] split = bean.getCreated().split(" ");
                    tvWeiKeItemTitle.setText(bean.getTeacher_name() + " " + split[0] + " " + bean.getPlay_count() + "次播放");
                    // The delete icon is shown only with power 1. Its handler sets weikeUuid
                    // before confirming, since confirmDeleteWeike reads the field rather than
                    // taking a parameter.
                    if (bean.getPower() == 1) { //有删除权限

                        tvWeikeItemDelete.setVisibility(View.VISIBLE);
                        tvWeikeItemDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissWeikeDialog();
                                weikeUuid = bean.getUuid();
                                confirmDeleteWeike();
                            }
                        });
                    } else {
                        tvWeikeItemDelete.setVisibility(View.GONE);
                    }
                    // Tapping the title plays the lesson with the same source rule as single mode:
                    // source 0 in the app, anything else through openWeike.
                    tvWeiKeItemTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikeDialog();
                            weikeUuid = bean.getUuid();
                            if (bean.getSource() == 0) {
                                WeiKePlayActivity_.intent(getActivity()).extra("weike_id", weikeUuid).start();
                            } else {
                                openWeike(weikeUuid);
                            }
                        }
                    });
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        // Auto-measure is enabled while the list height is set by the layout params in
        // showWeikeDialog.
        linearLayoutManager.setAutoMeasureEnabled(true);
        rlvWeikeList.setLayoutManager(linearLayoutManager);
        rlvWeikeList.setHasFixedSize(true);
    }

    private void dismissWeikeDialog() {
        // The null and isShowing checks allow calls before any dialog exists or after it has
        // closed.
        if (weikePopupDialog != null && weikePopupDialog.isShowing()) {
            weikePopupDialog.dismiss();
        }
    }

    private void confirmDeleteWeike() {
        // The positive button deletes whatever weikeUuid holds at click time, so callers must set
        // the field before calling this.
        confirmDialog = DialogBuilder.with(getActivity())
                .setMessage("你确定要删除该微课程吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWeike(weikeUuid);
                        confirmDialog.getDialog().dismiss();
                    }
                })
                .setNegativeButton("取消")
                .create();
        confirmDialog.show();

    }

    /**
     * 打开微课
     */
    private void openWeike(String uuid) {
        // Opening goes through the details request, which decides between the in-app, local and
        // web players.
        fetchWeikeDetail(uuid);
    }

    /**
     * 删除微课
     *
     * @param uuid
     */
    private void deleteWeike(String uuid) {
        // The loading indicator is hidden in onAfter. Only failure produces a message, and success
        // leaves the screen as it is.
        showLoading("提交中...");
        ApiRequests.post(getActivity(), "28/", "weike_new/del")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(webView, error.getMsg());
                    }

                    @Override
                    public void onSuccess(ws_ret data) {
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }
                });
    }

    /**
     * Inner client that keeps bundled pages in place, sends other links to a separate activity,
     * and fills each page when it finishes.
     */
    private class WebPageClient extends WebViewClient {

        /**
         * Created once with the client in initWebView and reused, so repeated load errors show a
         * single dialog.
         */
        AlertDialog loadFailDialog = new AlertDialog.Builder(getActivity()).setTitle("加载失败").create();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Bundled asset URLs load in this WebView and any other URL opens WebViewActivity.
            // Returning true tells the WebView the app has handled the navigation.
            if (url != null && url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
            } else {
                WebViewActivity_.intent(getActivity()).extra("url", url).start();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The top-error page is filled and the analysis button bar hidden. The details page is
            // filled, with the same guards as fillQuestions, and the bar shown.
            if (url.equals(topErrorUrl)) {
                fillTopError();
                llFenxiBtnLayout.setVisibility(View.GONE);
            } else if (url.equals(practiceDetailsUrl)) {
                fillQuestions();
                llFenxiBtnLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Hides any loading indicator left by a request and shows the failure dialog only if
            // it is not already up.
            super.onReceivedError(view, request, error);
            hideLoading();
            if (!loadFailDialog.isShowing()) {
                loadFailDialog.show();
            }
        }
    }

    /**
     * 接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Type 115 changes the selected object (scope), 118 delivers the stem flag, and 119
        // changes only the class group; other types are ignored.
        int type = eventMessage.getType();
        if (type == 115) {
            // Both class ids are cleared first so only the levels set in the new object apply. For
            // example, class_group_id -1 with class_id 7 gives classGroupId "" and classId "7".
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) eventMessage.getBundle().getSerializable("object_model");
            // A scope change returns to the full-details page, since the top-error data belongs to
            // the old scope.
            if (webView.getUrl().equals(topErrorUrl)) { //切换对象时回到全部模式
                itvFilterAll.setText("全部\t" + getString(R.string.icon_indicator_down));
                filterMode = 0;
                webView.loadUrl(practiceDetailsUrl);
            }
            if (objectModel.getClass_group_id() != -1) {
                classGroupId = objectModel.getClass_group_id() + "";
            }
            if (objectModel.getClass_id() != -1) {
                classId = objectModel.getClass_id() + "";
            }
            // Reloads statistics for the new scope, then updates the buttons, because
            // error-student visibility depends on scope.
            loadAnalysis();

            updateViewVisibility();
        } else if (type == 118) {
            // Once the stem flag arrives, fillQuestions can run if the data is already loaded; a
            // value of 0 hides the analysis and add buttons.
            haveStem = eventMessage.getBundle().getInt("have_stem");
            fillQuestions();
            if (haveStem == 0) {
                tvJiexie.setVisibility(View.GONE);
                tvAddWike.setVisibility(View.GONE);
            }
        } else if (type == 119) {
            String classGroup = eventMessage.getBundle().getString("class_group_id");
            // Reloads only when the class group actually differs from the current one.
            if (!classGroup.equals(classGroupId)) {
                classGroupId = classGroup;
                loadAnalysis();
            }
        }
    }

    /**
     * 加载高错误率题目
     */
    private void loadErrorTop() {
        // Class-scope top-error request; both class_id and class_group_id are sent as they stand.
        ApiRequests.get(getActivity(), "28/", "exercise/error_top")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("class_id", classId)
                .addParams("class_group_id", classGroupId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiDetailTopNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailTopNetModel> data) {
                        // The page loads after topJson is set, so fillTopError, run from
                        // onPageFinished, finds the new data.
                        topModel = data.getData();
                        topJson = new GsonBuilder().create().toJson(topModel.getList());
                        webView.loadUrl(topErrorUrl);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(webView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        // With no data the page still loads, and topJson is emptied. loadUrl
                        // returns before the page finishes, so fillTopError reads the emptied
                        // value.
                        super.onNoData(data);
                        showMessage(webView, data.getMsg());
                        webView.loadUrl(topErrorUrl);
                        topJson = "";
                    }
                });
    }

    /**
     * 获取微课详情
     *
     * @param uuid
     */
    private void fetchWeikeDetail(final String uuid) {
        // Picks the player from the returned source: 0 plays in the app by id, 1 plays a local
        // file at the storage path joined with the local key, and any other value opens the file
        // URL in a web page.
        ApiRequests
                .get(getActivity(), "28/", "weike_new/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> data) {
                        if (data.getData().getSource() == 0) {
                            WeiKePlayActivity_.intent(getActivity()).extra("weike_id", uuid).start();
                        } else if (data.getData().getSource() == 1) {
                            String path = Utils.getStoragePath(getActivity());
                            String localPath = path + "/" + data.getData().getLocal_key();
                            WeiKePlayLocalActivity_.intent(getActivity()).extra("url", localPath).start();
                        } else {
                            WebViewActivity_.intent(getActivity()).extra("url", data.getData().getFile_url()).start();
                        }
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(webView, error.getMsg());
                    }
                });
    }

    /**
     * 填充习题
     */
    private void fillQuestions() {
        // Reads the cached login user, whose file value is passed to the page as a quoted string.
        User user = (User) CacheHelper.readObject(getActivity(), "Login_Info");
        boolean isGradeView = TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId);
        // Returns early until the stem flag, both JSON strings and a live WebView are all present;
        // several callers rely on this to make early calls harmless.
        if (haveStem == -1 || TextUtils.isEmpty(questionJson) || TextUtils.isEmpty(detailsJson) || webView == null) {
            return;
        }
        // Arguments in order: question list, details map, user file value, 1 for grade view or 0
        // for class view, stem flag, status. For a class view with haveStem 1 and status 0, the
        // last three are 0,1,0.
        webView.loadUrl("javascript:fill(" + questionJson + "," + detailsJson + ",'" + user.getFile() + "'," + (isGradeView ? 1 : 0) + "," + haveStem + "," + status + ")");

    }

    /**
     * 填充错误题目
     */
    private void fillTopError() {
        // Reads the cached login user so the page gets the file value before any list is filled.
        User user = (User) CacheHelper.readObject(getActivity(), "Login_Info");
        webView.loadUrl("javascript:fillDomain('" + user.getFile() + "')");
        // fillDomain goes first. Grade view then gets the accuracy-sorted orderedChildrenJson from
        // loadAnalysis, and class view gets topJson from loadErrorTop.
        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
            webView.loadUrl("javascript:fillGrade(" + orderedChildrenJson + "," + detailsJson + ")");
        } else {
            webView.loadUrl("javascript:fillClass(" + topJson + "," + detailsJson + ")");
        }
    }
}
