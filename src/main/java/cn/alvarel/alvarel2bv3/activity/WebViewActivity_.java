/*
 * Gives WebViewActivity_ static intent builders, started from a context or from a fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class WebViewActivity_ extends WebViewActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context, WebViewActivity_.class);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment, WebViewActivity_.class);
    }
}
