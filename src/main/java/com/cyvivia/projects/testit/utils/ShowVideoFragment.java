/*
 * Plays one item's media source in a VideoView inside a bottom sheet. The item comes through
 * setItem before showing, and onSaveInstanceState stores its two strings under details and
 * videoSrc so onCreate can rebuild it after recreation. onViewCreated parses the source as a URI
 * and starts playback; once the player is prepared, a MediaController is attached and shown.
 */
package com.cyvivia.projects.testit.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyvivia.projects.testit.R;

public class ShowVideoFragment extends BottomSheetDialogFragment {
    /**
     * Null until setItem or a restore in onCreate; onViewCreated and onSaveInstanceState both read
     * its fields.
     */
    private PracticalChildItems item;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            item = new PracticalChildItems(savedInstanceState.getString("details"), savedInstanceState.getString("videoSrc"));
        Log.e("item", "" + item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("details", item.details);
        outState.putString("videoSrc", item.multimediaSrc);
    }

    /**
     * Must be called before show(). The item lives in this field and in the saved state, so it
     * comes back after recreation.
     */
    public void setItem(PracticalChildItems item) {
        this.item = item;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_dialog_full_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uri.parse does not validate its input, so a bad source only shows up later, when the
        // VideoView fails to play it.
        Uri uri = Uri.parse(item.multimediaSrc);
        final VideoView videoView = view.findViewById(R.id.videoView);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        // The prepared callback runs once the media is ready. The controller created there uses
        // getActivity as its context, is anchored by setMediaController, and show() with no
        // argument hides it again after the default 3000 ms.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                MediaController mediaController = new MediaController(getActivity());
                videoView.setMediaController(mediaController);
                mediaController.setEnabled(true);
                Log.e("mc.isShown()", "" + mediaController.isShown());
                mediaController.show();
                Log.e("mc.isShowing()", "" + mediaController.isShowing());
            }
        });
    }
}
