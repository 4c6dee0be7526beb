/*
 * Subclass that wires up the annotated members of WeiKeStemActivity. During onCreate it installs
 * its own view notifier and reads the intent extras before the parent's onCreate runs. When the
 * parent then calls setContentView, the notifier looks up the views, attaches click listeners to
 * both top-bar icons and calls initViews. FragmentBuilder_ builds an Intent for this class and
 * starts it from a fragment or a context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeiKeStemActivity_
    extends WeiKeStemActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per activity instance; the setContentView overrides fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only for init_ and the parent onCreate, so the
        // listener registered in init_ attaches to this instance's notifier. The previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so readIntentExtras has filled title before the parent's
        // setContentView leads to loadContent.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, which runs onViewChanged, so views are bound and
        // initViews runs once per call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WeiKeStemActivity_.FragmentBuilder_ builder(Fragment fragment) {
        return new WeiKeStemActivity_.FragmentBuilder_(fragment);
    }

    /**
     * Binds the fields and attaches click listeners only to icons that were found, then calls
     * initViews, which needs the bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        topbarLayout = hasViews.internalFindViewById(R.id.all_topbar);
        topbarTitle = hasViews.internalFindViewById(R.id.topbar_center_title);
        topbarLeftIcon = hasViews.internalFindViewById(R.id.topbar_left_icon);
        topbarRightIcon = hasViews.internalFindViewById(R.id.topbar_right_icon);
        stemWebView = hasViews.internalFindViewById(R.id.mStemWebView);
        seekBar = hasViews.internalFindViewById(R.id.mSeekBar);
        bottomView = hasViews.internalFindViewById(R.id.bottomView);
        if (topbarLeftIcon!= null) {
            topbarLeftIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTopbarClick(view);
                }

            }
            );
        }
        if (topbarRightIcon!= null) {
            topbarRightIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTopbarClick(view);
                }

            }
            );
        }
        initViews();
    }

    private void injectExtras_() {
        // The returned Bundle is discarded; readIntentExtras reads from getIntent() on its own.
        getIntent().getExtras();
        readIntentExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent reloads the extra fields, but the content already in the WebView is
        // not reloaded.
        injectExtras_();
    }

    /**
     * startForResult tries a support fragment, then the platform fragment, then an Activity
     * context. Any other context gets a plain startActivity with no request code.
     */
    public static class FragmentBuilder_
        extends ActivityIntentBuilder<WeiKeStemActivity_.FragmentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public FragmentBuilder_(Fragment fragment) {
            // The host Activity of the fragment serves as the context that builds the Intent.
            super(fragment.getActivity(), WeiKeStemActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so callers can run follow-up steps after the launch.
            return new PostActivityStarter(context);
        }

    }

}
