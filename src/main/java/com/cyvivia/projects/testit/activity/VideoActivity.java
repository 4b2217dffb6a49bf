/*
 * Reads "details" and "videoSrc" from the launching intent's extras, shows the text and plays that
 * address in a VideoView. Playback is requested at once and again once the player is prepared. At
 * that point a MediaController is attached and shown, so the controls appear only over media that
 * is ready.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivia.projects.testit.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Plays one video of a practical question ("videoSrc") under its description ("details"), with
 * the controls attached once the media is prepared, as ShowVideoFragment does.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.details)).setText(b.getString("details"));
        final VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(b.getString("videoSrc")));
        videoView.requestFocus();
        videoView.start();
        // Runs when VideoView has prepared the media. Starting again here covers a start() that
        // came before preparation, and the controller is tied to a prepared player.
        videoView.setOnPreparedListener(mp -> {
            mp.start();
            MediaController mediaController = new MediaController(VideoActivity.this);
            videoView.setMediaController(mediaController);
            mediaController.show();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
