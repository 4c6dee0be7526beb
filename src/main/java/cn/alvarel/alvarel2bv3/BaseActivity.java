package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public class BaseActivity extends AppCompatActivity {

    /**
     * Intent builder shared by the hand-written {@code _} activities: {@code X_.intent(context)} or
     * {@code X_.intent(fragment)}; a fragment receives the result itself.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context, Class<?> clazz) {
            super(context, clazz);
        }

        public IntentBuilder_(Fragment fragment, Class<?> clazz) {
            super(fragment.getActivity(), clazz);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
