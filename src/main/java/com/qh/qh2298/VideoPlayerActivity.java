/*
 * Plays one video described by intent extras and reports the view to the server. onCreate reads
 * id, title, url and image, sets up the player with its thumbnail loaded by Glide, and starts
 * playback. It then calls addViewCount. Back presses and pausing are handled through the Jzvd
 * static methods.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyJzvdStd;

import org.json.JSONObject;

public class VideoPlayerActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vide_player);

        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String imgUrl = intent.getStringExtra("image");

        MyJzvdStd jzvdStd = findViewById(R.id.videoplayer);
        jzvdStd.setUp(url, "");
        Glide.with(this).load(imgUrl).into(jzvdStd.thumbImageView);
        jzvdStd.startVideo();

        ((ImageView) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tvTitle)).setText(title);

        addViewCount(id);
    }

    /**
     * Sends an empty JSON body to the visit endpoint for this id. Both callbacks ignore the
     * outcome, so a failed count goes unnoticed.
     */
    private void addViewCount(String id) {
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int type, int status, String msg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonDoc) {

            }
        });

        handlerThread.requestWithType(false, "/api/live/visitvideo/" + id, 2, "{}");
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the press, for example by leaving full screen, the activity
        // stays open.
        if (Jzvd.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player so that playback stops once the screen is paused.
        Jzvd.releaseAllVideos();
    }
}
