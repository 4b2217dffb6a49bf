package com.cyvivia.projects.testit.utils;

/**
 * Callback that plays the audio at the given list position.
 */
public interface PlayAudio {
    void play(int position);
}
