/*
 * Stand-in for JcPlayer's player view (com.example.jean.jcplayer), which no registry serves: the
 * members the app calls. It streams the chosen audio through android.media.MediaPlayer and reports
 * to the playlist's listener; it draws no controls of its own.
 */
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * playAudio releases any earlier MediaPlayer and streams only the audio it is given. The playlist
 * that initPlaylist stores is never read again, so nothing here moves on to a next item. kill()
 * reports onStopped only while a player exists.
 */
public class JcPlayerView extends LinearLayout {
    private final List<JcAudio> playlist = new ArrayList<>();
    private JcPlayerManagerListener listener;
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPlaylist(List<JcAudio> audios, JcPlayerManagerListener listener) {
        playlist.clear();
        playlist.addAll(audios);
        this.listener = listener;
    }

    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    public void playAudio(JcAudio audio) {
        release();
        currentAudio = audio;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (listener != null) listener.onPreparedAudio(status());
            mp.start();
            if (listener != null) listener.onPlaying(status());
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletedAudio();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onJcpError(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (listener != null) listener.onJcpError(e);
        }
    }

    /** Stops playback and forgets the listener. */
    public void kill() {
        if (mediaPlayer != null && listener != null) listener.onStopped(status());
        release();
        listener = null;
    }

    private JcStatus status() {
        return new JcStatus(mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition());
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
