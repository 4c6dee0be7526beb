/*
 * Gives LianxiStudentAnsDetailActivity_ static intent builders, started from a context or from a
 * fragment that then receives the result code.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class LianxiStudentAnsDetailActivity_ extends LianxiStudentAnsDetailActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context, LianxiStudentAnsDetailActivity_.class);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment, LianxiStudentAnsDetailActivity_.class);
    }
}
