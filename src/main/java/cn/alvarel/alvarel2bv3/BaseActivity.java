/*
 * Holds two helpers shared by the screens: showStandIn builds a screen from the launching intent's
 * extras, and IntentBuilder_ is what each `_` activity's static intent methods return. When a
 * builder was made from a fragment, startForResult starts the activity through that fragment, so
 * the fragment rather than its activity receives the result.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shows a plain stand-in screen: a title, every extra as "key: value", the picture named by the extra
     * "bleCoreVedioRecordBg" if any, and optionally a button that finishes with result code 2.
     */
    protected void showStandIn(String title, boolean withDone) {
        setContentView(R.layout.activity_stand_in);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        // Each value is appended through its string form, so a null extra shows as "null" and an
        // array shows its object form.
        for (String key : extras.keySet()) {
            text.append(key).append(": ").append(extras.get(key)).append('\n');
        }
        ((TextView) findViewById(R.id.tv_extras)).setText(text);
        String capture = extras.getString("bleCoreVedioRecordBg");
        if (capture != null) {
            ImageView image = findViewById(R.id.iv_capture);
            image.setVisibility(View.VISIBLE);
            // decodeFile reads the path as a local file; if it cannot be decoded it yields null,
            // and the image view stays visible but empty.
            image.setImageBitmap(BitmapFactory.decodeFile(capture));
        }
        if (withDone) {
            View done = findViewById(R.id.btn_done);
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(2);
                    finish();
                }
            });
        }
    }

    /**
     * Intent builder shared by the hand-written {@code _} activities: {@code X_.intent(context)} or
     * {@code X_.intent(fragment)}; a fragment receives the result itself.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when it is not null, startForResult routes the
         * start and its result through this fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context, Class<?> clazz) {
            super(context, clazz);
        }

        public IntentBuilder_(Fragment fragment, Class<?> clazz) {
            // The fragment's activity becomes the builder's context, so the fragment has to be
            // attached when the builder is made.
            super(fragment.getActivity(), clazz);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: the fragment, whose own onActivityResult gets the result; an
            // Activity context; otherwise a plain start, where the request code is dropped and no
            // result comes back.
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
