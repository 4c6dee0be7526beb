/*
 * Shows a question stem in a WebView, lets the seek bar rescale it, then saves the rendered page
 * as a JPEG and opens a recording screen with that image and the extras this screen received.
 * Extras are read first. initViews then registers for EventBus, styles the top bar and configures
 * the WebView. loadContent splits on the title extra: a value ending in ".json" is fetched inside
 * an inline page, and anything else is parsed as HTML on a background task, its images resized,
 * and wrapped in a page that typesets math with MathJax once loaded. fontSize, zoomScale and the
 * static drawableCache are shared between the seek bar callback, the HTML task and the page
 * builder.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.StorageHelper;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@EActivity
public class WeiKeStemActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = WeiKeStemActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to pick out the storage permission answer.
     */
    private static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE = 200;

    @ViewById(R.id.all_topbar)
    RelativeLayout topbarLayout;
    @ViewById(R.id.topbar_center_title)
    TextView topbarTitle;
    @ViewById(R.id.topbar_left_icon)
    IconTextView topbarLeftIcon;
    @ViewById(R.id.topbar_right_icon)
    IconTextView topbarRightIcon;
    @ViewById(R.id.mStemWebView)
    WebView stemWebView;
    @ViewById(R.id.mSeekBar)
    SeekBar seekBar;
    @ViewById(R.id.bottomView)
    RelativeLayout bottomView;

    /**
     * Holds either a URL ending in ".json" or HTML markup, as loadContent decides; it is also
     * forwarded to the next screen.
     */
    private String title;
    /**
     * Picks the next screen in saveScreenshotAndNext: 2 opens BLECoreVideoRecordActivity, and any
     * other value (0 when the extra is absent) opens BLERecordWithoutPenActivity.
     */
    private int fromType;
    private String exerciseId;
    private String number;
    private String classId;
    private String courseId;
    private String knowledge;
    private String knowledgePoint;
    private String grade;
    private String subject;
    private String uuid;
    private String gradeId;
    /**
     * Written into the page CSS only when buildHtml runs, so a change made after a page is built
     * shows up only in later builds.
     */
    private int fontSize = 16; // 默认字体大小
    /**
     * Set to seek bar progress / 16. It drives both the CSS body zoom and the image sizes computed
     * by scaleImages.
     */
    private double zoomScale = 1d; // 默认缩放比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw must run before any WebView exists, so it has to come before
        // setContentView inflates mStemWebView.
        enableWebViewDraw();
        setContentView(R.layout.activity_weike_stem);
        // The answer is only logged; if it is denied, saving the screenshot can fail and show the
        // failure toast.
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // Runtime permissions apply only above LOLLIPOP_MR1, that is on API 23 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                //请求外部存储权限用于适配android6.0的权限管理机制
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private void enableWebViewDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许绘制整个页面，便于截取完整的WebView内容
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @AfterViews
    void initViews() {
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setupTopBar();
        setupWebView();
    }

    @SuppressWarnings("deprecation")
    private void setupWebView() {
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is attached first, so if this changes the progress onProgressChanged runs.
        // Progress 16 gives fontSize 17 and zoomScale 1.0, and injects the zoom script before any
        // content has loaded.
        seekBar.setProgress(fontSize);
        stemWebView.getSettings().setSupportZoom(true);
        stemWebView.getSettings().setJavaScriptEnabled(true); // 启用javascript
        stemWebView.setDrawingCacheEnabled(true);
        stemWebView.setWebViewClient(new StemWebViewClient());
        loadContent();
    }

    /**
     * Wraps the body in a "details" div so onPageFinished can typeset it. The style rule gives
     * every element the current fontSize in px and caps images at the page width. The relative js/
     * script paths resolve only against the asset base URL passed in onHtmlReady.
     */
    private String buildHtml(String body) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%;}p{word-wrap: break-word;}table { width: 100%; border-collapse: collapse; border-spacing: 0;}* {font-size:" + fontSize + "px;}</style><script type=\"text/javascript\" src=\"js/jquery.min.js\"></script><script type=\"text/javascript\" src=\"js/jquery.mathjax.js\"></script></head>";
        return "<html>" + head + "<body><div class=\"details\">" + body + "</div></body></html>";
    }

    /**
     * Builds a page whose script sends an async GET to the url. On status 200 or 304 it writes the
     * response text into the element with id "aaa" as raw HTML. The url is escaped because it is
     * spliced into a double-quoted JavaScript literal.
     */
    private String buildJsonPage(String url) {
        return "<html>\n" +
                "<script>\n" +
                "\tfunction a(html){\n" +
                "\t\t// var tmp = document.getElementById(\"aaa\");\n" +
                "\t\t// alert(tmp.innerHTML);\n" +
                "\t\t// tmp.innerHTML = \"<p>大傻逼</p>\"\n" +
                "\t\tdocument.getElementById(\"aaa\").innerHTML = html\n" +
                "\t}\n" +
                "\tvar Ajax={\n" +
                "     get: function (url,fn){\n" +
                "          var obj=new XMLHttpRequest();  // XMLHttpRequest对象用于在后台与服务器交换数据          \n" +
                "          obj.open('GET',url,true);\n" +
                "          obj.onreadystatechange=function(){\n" +
                "              if (obj.readyState == 4 && (obj.status == 200 || obj.status == 304)) { // readyState==4说明请求已完成\n" +
                "                  fn.call(this, obj.responseText);  //从服务器获得数据\n" +
                "              }\n" +
                "          };\n" +
                "         obj.send(null);\n" +
                "     },\n" +
                "     post: function (url, data, fn) {\n" +
                "         var obj = new XMLHttpRequest();\n" +
                "         obj.open(\"POST\", url, true);\n" +
                "         obj.setRequestHeader(\"Content-type\", \"application/x-www-form-urlencoded\"); // 发送信息至服务器时内容编码类型\n" +
                "         obj.onreadystatechange = function () {\n" +
                "             if (obj.readyState == 4 && (obj.status == 200 || obj.status == 304)) {  // 304未修改\n" +
                "                 fn.call(this, obj.responseText);\n" +
                "             }\n" +
                "         };\n" +
                "         obj.send(data);\n" +
                "     }\n" +
                "}\n" +
                "</script>\n" +
                "<body>\n" +
                "<div id=\"aaa\"></div>\n" +
                "</body>\n" +
                "<script>\n" +
                "\tAjax.get(\"" + escapeJsString(url) + "\",a);\n" +
                "</script>\n" +
                "</html>";
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                // A Java char is 16 bits, so four lowercase hex digits always cover it.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private class StemWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading it here keeps every link navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Runs after every finished page, calling the jQuery MathJax plugin on the .details
            // container from buildHtml.
            webView.loadUrl("javascript:$.mathJax.typeset($(\".details\"))");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Static, so it outlives this activity and is shared by every instance. Keys come from
     * Utils.hashKey(src), and this class never removes entries. Only the intrinsic sizes of the
     * stored drawables are read.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<>();

    /**
     * Sets width and height on each img to the size times the factor. The size comes from the
     * img's own attributes, or from the decoded image when either attribute is empty. Results are
     * floored at 30 by 20. For example, width 100, height 50 and times 1.5 give "150.0" and
     * "75.0", while a 10x10 image at 1.0 becomes "30.0" and "20.0". It runs on the HtmlLoadTask
     * background thread, so downloads block that thread, not the UI.
     */
    private void scaleImages(Elements elements, double times) {
        for (Element imgElement : elements) {
            String widthAttr = imgElement.attr("width");
            String heightAttr = imgElement.attr("height");
            double width, height;
            if (TextUtils.isEmpty(widthAttr) || TextUtils.isEmpty(heightAttr)) { // 图片宽高没有写
                // 获取图片链接地址
                String url = imgElement.attr("src");
                // 作为缓存key
                String cacheKey = Utils.hashKey(url);
                Drawable drawable = drawableCache.get(cacheKey);
                int[] widthHeight = null;
                if (drawable != null) {
                    widthHeight = new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
                } else {
                    // Data URIs are decoded in place; other src values are fetched over the
                    // network.
                    if (url.startsWith("data:")) {
                        widthHeight = decodeBase64Image(url, cacheKey);
                    } else {
                        widthHeight = downloadImage(url, cacheKey);
                    }
                }
                // A size of 0 marks a failed decode or download, and the minimums below then
                // apply.
                width = widthHeight[0] == 0 ? 0 : widthHeight[0] * times;
                height = widthHeight[1] == 0 ? 0 : widthHeight[1] * times;
            } else {
                // A non-integer attribute such as "100px" throws NumberFormatException here, and
                // processHtml catches it, so later images keep their original sizes.
                width = Integer.parseInt(widthAttr) * times;
                height = Integer.parseInt(heightAttr) * times;
            }

            if (width <= 30) width = 30;
            if (height <= 20) height = 20;

            // Concatenating with a double writes values such as "30.0".
            imgElement.attr("width", "" + width);
            imgElement.attr("height", "" + height);
            Log.i("img_width_height", " " + width + "  " + height);
        }
    }

    private int[] decodeBase64Image(String url, String cacheKey) {
        try {
            // Decodes everything after the first comma, i.e. the base64 payload. With no comma,
            // indexOf gives -1, so the whole string is decoded.
            byte[] bytes = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawableCache.put(cacheKey, drawable);
            return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    private int[] downloadImage(String url, String cacheKey) {
        try {
            URL urlObject = new URL(url);
            // openStream blocks on the network; any exception in this block yields {0, 0}.
            InputStream in = urlObject.openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Drawable drawable = new BitmapDrawable(bitmap);
            drawableCache.put(cacheKey, drawable);
            return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    /**
     * params[0] must be the HTML String. doInBackground parses and scales off the UI thread, and
     * onPostExecute loads the result on the UI thread.
     */
    class HtmlLoadTask extends AsyncTask<Object, String, String> {
        @Override
        protected String doInBackground(Object... params) {
            return processHtml(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onHtmlReady(s);
        }

        protected String processHtml(Object... params) {
            Document doc = org.jsoup.Jsoup.parse((String) params[0]);
            Elements imgElements = doc.select("img");
            try {
                // zoomScale is read at run time, so the image sizes follow the seek bar position
                // at that moment.
                scaleImages(imgElements, zoomScale);
                return doc.body().toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Either path returns the body markup, so images handled before an exception keep
                // their new sizes.
                return doc.body().toString();
            }
        }

        protected void onHtmlReady(String html) {
            stemWebView.loadDataWithBaseURL("file:///android_asset/", buildHtml(html), "text/html", "utf-8", null);
        }
    }


    private void loadContent() {
        // Needs the "title" extra; a null title throws NullPointerException here.
        if (title.endsWith(".json")) {
            String page = buildJsonPage(title);
            // The fetch page needs no asset scripts, so it is loaded with a null base URL.
            stemWebView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        } else {
            new HtmlLoadTask().execute(title);
        }
    }

    /**
     * Runs before the views are bound, so fields are filled before loadContent reads title.
     * getExtras() must not be null, because from_type, uuid and grade_id are read through it.
     */
    @AfterExtras
    void readIntentExtras() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        number = getIntent().getStringExtra("number");
        classId = getIntent().getStringExtra("class_id");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("course_id");
        knowledge = getIntent().getStringExtra("knowledge");
        knowledgePoint = getIntent().getStringExtra("knowledge_point");
        grade = getIntent().getStringExtra("grade");
        subject = getIntent().getStringExtra("subject");
        fromType = getIntent().getExtras().getInt("from_type");
        uuid = getIntent().getExtras().getString("uuid");
        gradeId = getIntent().getExtras().getString("grade_id");
    }

    private void setupTopBar() {
        topbarTitle.setText("添加题干");
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.black));
        topbarLeftIcon.setText(R.string.cancel);
        topbarLeftIcon.setTextSize(16);
        topbarRightIcon.setVisibility(View.VISIBLE);
        topbarRightIcon.setText("下一步");
        topbarRightIcon.setTextSize(16);
        topbarRightIcon.setTextColor(Color.parseColor("#FF3B30"));
    }

    @Click({R.id.topbar_left_icon, R.id.topbar_right_icon})
    void onTopbarClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_icon:
                finish();
                break;
            case R.id.topbar_right_icon:
                saveScreenshotAndNext();
                break;
            default:
                break;
        }
    }

    /**
     * The bitmap is the view width by the content height (in CSS pixels) times the current scale,
     * rounded. For example, contentHeight 800 at scale 2.0 gives 1600 rows. It can draw beyond the
     * visible area only because enableSlowWholeDocumentDraw ran in onCreate.
     */
    private Bitmap captureWebView() {
        Bitmap screenShot;
        float scale = stemWebView.getScale();
        int width = stemWebView.getWidth();
        int height = (int) (stemWebView.getContentHeight() * scale + 0.5);
        if (height == 0) { // 页面内容尚未加载，无可截取的内容
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so 1080 x 1600 needs about 6.9 MB.
        screenShot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenShot);
        stemWebView.draw(c);
        return screenShot;
    }

    /**
     * Writes the capture as a JPEG at quality 70 to StorageHelper's directory. The file is named
     * "webview_capture" followed directly by the yyyyMMdd_HHmmss timestamp and ".jpg". The bitmap
     * is recycled in finally whether or not the write succeeded. If there is nothing to capture,
     * it returns with no feedback.
     */
    private void saveScreenshotAndNext() {
        String tempCameraFilePath = "";
        boolean saved = false;
        Bitmap bitmap = captureWebView();
        if (bitmap == null) {
            return;
        }

        FileOutputStream out = null;
        try {
            // 获得系统当前时间，并以该时间作为文件名
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());

            final String PHOTO_CACHE_FOLDER_NAME = "/webview_capture";
            // PHOTO_CACHE_FOLDER_NAME has no trailing slash, so it becomes a file-name prefix in
            // getDirPath(), not a subfolder.
            tempCameraFilePath = StorageHelper.getInstance().getDirPath() + PHOTO_CACHE_FOLDER_NAME + currentDateandTime + ".jpg";
            out = new FileOutputStream(tempCameraFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out); // 压缩并保存为jpg
            out.close();
            saved = true;
        } catch (Exception e) {
            Toast.makeText(this, "图片保存失败，请重试！", Toast.LENGTH_LONG).show();
            Log.d(TAG, e.getMessage());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 跳转到录屏界面
            Intent intent;
            // fromType 2 picks the core video recording screen; every other value picks the screen
            // without the pen.
            if (fromType == 2) {
                intent = new Intent(this, BLECoreVideoRecordActivity.class);
            } else {
                intent = new Intent(this, BLERecordWithoutPenActivity.class);
            }
            // The saved path travels under "bleCoreVedioRecordBg" along with every extra this
            // screen received.
            intent.putExtra("bleCoreVedioRecordBg", tempCameraFilePath);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("number", number);
            intent.putExtra("class_id", classId);
            intent.putExtra("title", title);
            intent.putExtra("course_id", courseId);
            intent.putExtra("knowledge", knowledge);
            intent.putExtra("knowledge_point", knowledgePoint);
            intent.putExtra("grade", grade);
            intent.putExtra("subject", subject);
            intent.putExtra("uuid", uuid);
            intent.putExtra("grade_id", gradeId);
            if (saved) { // 截图未保存时不跳转
                startActivity(intent);
            }
        }
    }

    /**
     * Maps progress to fontSize = progress + 1 and zoomScale = progress / 16. For example, 8 gives
     * 0.5 and 32 gives 2.0, and 0 is raised to 0.2. The zoom applies to the loaded body at once
     * through JavaScript. Programmatic changes count too, since fromUser is not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, progress + "");
        fontSize = progress + 1;

        zoomScale = progress / 16d;
        if (zoomScale == 0) {
            zoomScale = 0.2;
        }
        stemWebView.loadUrl("javascript:document.body.style.zoom=" + zoomScale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults array, as when the dialog is cancelled, counts as not granted.
            boolean writeStoragePermissionsGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, " " + writeStoragePermissionsGranted);
        }
    }

    /**
     * Delivered on the main thread, so finish() can be called directly; other event types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // 收到该事件码时关闭页面
        if (message.getType() == 100000) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the EventBus registration from
        // initViews is dropped afterwards.
        stemWebView.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
