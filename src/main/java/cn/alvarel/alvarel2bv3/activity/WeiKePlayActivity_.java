/*
 * Gives WeiKePlayActivity_ static intent builders, started from a context or from a fragment that
 * then receives the result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class WeiKePlayActivity_ extends WeiKePlayActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context, WeiKePlayActivity_.class);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment, WeiKePlayActivity_.class);
    }
}
