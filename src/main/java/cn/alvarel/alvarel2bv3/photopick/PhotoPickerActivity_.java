/*
 * Static factories return an IntentBuilder_ aimed at PhotoPickerActivity_, from a Context or a
 * support Fragment, so launches reach this subclass.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class PhotoPickerActivity_ extends PhotoPickerActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context, PhotoPickerActivity_.class);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment, PhotoPickerActivity_.class);
    }
}
