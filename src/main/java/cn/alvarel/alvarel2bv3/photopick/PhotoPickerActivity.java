/*
 * Shows device pictures in a three-column grid and keeps the chosen paths in selected, which the
 * done button returns. photos is both the adapter's data and the list togglePhoto reads, so
 * loadPhotos fills it in place and then notifies the adapter. bindItem checks selected to show
 * each tick. Loading waits for READ_EXTERNAL_STORAGE: it runs at once if that permission is
 * granted, otherwise after the grant callback.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures; the user picks up to extra "MAX_COUNT" (default 9) and 完成 returns RESULT_OK
 * with their paths under "SELECTED_PHOTOS".
 */
public class PhotoPickerActivity extends BaseActivity {

    private final List<String> photos = new ArrayList<>();
    /**
     * An ArrayList because putStringArrayListExtra requires one; it keeps paths in the order they
     * were picked.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private NormalAdapter adapter;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever is selected at that moment, possibly an empty list.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", selected));
                finish();
            }
        });
        adapter = new NormalAdapter(photos, R.layout.item_photo_picker) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                String path = photos.get(position);
                SimpleDraweeView photo = holder.getView(R.id.sdv_photo);
                photo.setImageURI(Uri.fromFile(new File(path)));
                // Ticks follow selected by path, so togglePhoto only needs to refresh the one
                // changed cell.
                holder.getView(R.id.tv_check).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                togglePhoto(position);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            // Uses request code 1; onRequestPermissionsResult ignores the code and loads on a
            // first-entry grant, while a denial leaves the grid empty.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Runs even when the cursor is null, so the grid simply stays empty.
        adapter.notifyDataSetChanged();
    }

    private void togglePhoto(int position) {
        String path = photos.get(position);
        // A tap on a chosen path deselects it; a new path is added only while the count is below
        // maxCount.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            // With maxCount 9 and nine chosen, tapping a new picture shows "最多选择9张" and returns
            // before any refresh or label change.
            Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyItemChanged(position);
        // Removing one of nine picks with maxCount 9 sets the label to "完成(8/9)"; until the first
        // change the button keeps its layout text.
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }
}
