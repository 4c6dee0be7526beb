/*
 * Shows the URLs in the "files" extra as full-screen pages in a ViewPager, opening at the
 * "position" extra. Each page is a drawee view built on demand and removed when the pager discards
 * it. A page listener keeps the "n/total" label in step, and a tap on any picture finishes the
 * activity.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Full-screen pictures of extra "files" (URLs), starting at extra "position"; a tap closes.
 */
public class PhotoPagerActivity extends BaseActivity {

    private List<String> files;
    private TextView indexView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        // Callers must supply a List of strings under "files"; every page count and index label
        // reads it.
        files = (List<String>) getIntent().getSerializableExtra("files");
        indexView = findViewById(R.id.tv_index);
        ViewPager pager = findViewById(R.id.vp_photos);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView photo = new SimpleDraweeView(container.getContext());
                // FIT_CENTER scales each picture to fit whole inside the page while keeping its
                // aspect ratio.
                photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                photo.setImageURI(files.get(position));
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's offscreen window are removed here and rebuilt by
                // instantiateItem when revisited.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // The explicit call covers position 0: ViewPager fires onPageSelected only when the item
        // changes, so opening at the first page would otherwise leave the label unset.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Shows a 1-based counter; position 2 with five files reads "3/5".
        indexView.setText((position + 1) + "/" + files.size());
    }
}
