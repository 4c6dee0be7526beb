/*
 * Gives LianxiCorrectActivity_ static intent builders, started from a context or from a fragment
 * that then receives the result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class LianxiCorrectActivity_ extends LianxiCorrectActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context, LianxiCorrectActivity_.class);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment, LianxiCorrectActivity_.class);
    }
}
