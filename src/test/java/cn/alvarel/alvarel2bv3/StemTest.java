/*
 * Opens WeiKeStemActivity_ with the stem passed in the title extra, either as HTML or as the URL
 * of a JSON file. It checks the page handed to the WebView, zooming by SeekBar, and the right
 * top-bar icon, which saves the page as an image and starts BLERecordWithoutPenActivity. Through
 * @Config, ShadowPageWebView serves every WebView in this class. Layout therefore gives the
 * WebView a real frame, and tests can set its content height.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import cn.alvarel.alvarel2bv3.activity.BLERecordWithoutPenActivity;
import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static cn.alvarel.alvarel2bv3.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StemTest.ShadowPageWebView.class)
public class StemTest {

    /** Robolectric's WebView keeps no frame and lays out no page; this one does, 200 px high at scale 1. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        @RealObject
        private WebView real;
        /**
         * Package-visible so a test can set 0 to model a page with no height; it starts at 200.
         */
        int contentHeight = 200;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Writing View's private frame fields directly makes getWidth and getHeight report the
            // layout size. Returning true reports the frame as changed.
            ReflectionHelpers.setField(View.class, real, "mLeft", left);
            ReflectionHelpers.setField(View.class, real, "mTop", top);
            ReflectionHelpers.setField(View.class, real, "mRight", right);
            ReflectionHelpers.setField(View.class, real, "mBottom", bottom);
            return true;
        }

        @Implementation
        protected int getContentHeight() {
            return contentHeight;
        }

        @Implementation
        protected float getScale() {
            // With scale 1 the page's pixel height equals contentHeight.
            return 1f;
        }
    }

    @Rule
    public ServerRule server = new ServerRule();

    private WeiKeStemActivity_ open(String title) {
        Intent intent = new Intent().putExtra("title", title).putExtra("exercise_id", "101").putExtra("number", "1")
                .putExtra("class_id", "71").putExtra("course_id", "1").putExtra("from_type", 1)
                .putExtra("uuid", "q1").putExtra("grade_id", "7");
        return Robolectric.buildActivity(WeiKeStemActivity_.class, intent).setup().visible().get();
    }

    @Test
    public void sizesTheStemZoomsAndHandsTheCaptureOn() throws Exception {
        String files = server.base() + "files/img/";
        // Three images: a server image sized 60 by 40, an inline data image with no size, and a
        // server image with no size.
        WeiKeStemActivity_ activity = open("<p>题干<img src=\"" + files + "stem1.png\" width=\"60\" height=\"40\">"
                + "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\">"
                + "<img src=\"" + files + "res1.png\"></p>");
        WebView webView = activity.findViewById(R.id.mStemWebView);
        ShadowWebView shadow = shadowOf(webView);
        await(() -> shadow.getLastLoadDataWithBaseURL() != null);
        String html = shadow.getLastLoadDataWithBaseURL().data;
        // The android_asset base lets relative script paths such as js/jquery.mathjax.js load from
        // the app's assets.
        assertEquals("file:///android_asset/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        // The sized image keeps its size, written as floats.
        assertTrue(html, html.contains("stem1.png\" width=\"60.0\" height=\"40.0\""));
        // The data image is given 30.0 by 20.0 although it had none.
        assertTrue(html, html.contains("base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\" width=\"30.0\" height=\"20.0\""));
        // The unsized server image only has to get some decimal width and height.
        assertTrue(html, html.matches("(?s).*res1.png\" width=\"\\d+\\.\\d+\" height=\"\\d+\\.\\d+\".*"));
        assertTrue(html.contains("js/jquery.mathjax.js") && html.contains("<div class=\"details\">"));

        ((SeekBar) activity.findViewById(R.id.mSeekBar)).setProgress(32);
        // Progress 32 becomes a zoom of 2.0, applied through a javascript: URL.
        assertEquals("javascript:document.body.style.zoom=2.0", shadow.getLastLoadedUrl());

        // The page needs a 320 by 400 frame before it can be captured.
        webView.layout(0, 0, 320, 400);
        activity.findViewById(R.id.topbar_right_icon).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(BLERecordWithoutPenActivity.class.getName(), record.getComponent().getClassName());
        // The extra names the saved capture, which must hold bytes.
        assertTrue(new File(record.getStringExtra("bleCoreVedioRecordBg")).length() > 0);
        assertEquals("q1", record.getStringExtra("uuid"));
        assertEquals("7", record.getStringExtra("grade_id"));

        // Event type 100000 makes the screen finish.
        EventBus.getDefault().post(new EventMessage(100000, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aJsonStemLoadsItsPageAndCancelCloses() {
        WeiKeStemActivity_ activity = open(server.base() + "files/stem.json");
        ShadowWebView.LoadDataWithBaseURL page = ((ShadowWebView) shadowOf((WebView) activity.findViewById(R.id.mStemWebView)))
                .getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Ajax.get(\"" + server.base().replace("/", "/") + "files/stem.json\",a);"));
        // The left icon closes without starting anything.
        activity.findViewById(R.id.topbar_left_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextOpensNothingBeforeThePageHasHeightOrWhenTheCaptureIsNotSaved() throws Exception {
        WeiKeStemActivity_ activity = open("<p>题干</p>");
        WebView webView = activity.findViewById(R.id.mStemWebView);
        webView.layout(0, 0, 320, 400);
        // Clears earlier starts, so the null checks below see only what the icon's clicks start.
        shadowOf(activity).clearNextStartedActivities();
        ((ShadowPageWebView) Shadow.extract(webView)).contentHeight = 0;
        activity.findViewById(R.id.topbar_right_icon).performClick();
        // With zero content height, a click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((ShadowPageWebView) Shadow.extract(webView)).contentHeight = 200;
        File dir = activity.getExternalFilesDir(null);
        // Turning the external files dir into a plain file makes saving the capture fail, which
        // shows the toast and starts nothing.
        assertTrue(dir.delete() && dir.createNewFile());
        activity.findViewById(R.id.topbar_right_icon).performClick();
        assertTrue(ShadowToast.showedToast("图片保存失败，请重试！"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
