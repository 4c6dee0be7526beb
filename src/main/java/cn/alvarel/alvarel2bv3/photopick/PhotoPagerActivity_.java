/*
 * Static factories return an IntentBuilder_ aimed at PhotoPagerActivity_, from either a Context or
 * a support Fragment, so launches target this subclass.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class PhotoPagerActivity_ extends PhotoPagerActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context, PhotoPagerActivity_.class);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment, PhotoPagerActivity_.class);
    }
}
