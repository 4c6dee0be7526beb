/*
 * Plays the video file at the path in the url extra in a VideoView with the standard media
 * controller, starting as soon as the screen is created.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

/**
 * Plays the local micro-lesson file of extra "url".
 */
public class WeiKePlayLocalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weike_play_local);
        VideoView videoView = findViewById(R.id.video_view);
        // The controller shows play, pause and seek controls when the video is tapped.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        videoView.start();
    }
}
