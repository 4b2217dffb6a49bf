package com.cyvivia.projects.testit.utils;

/**
 * Callback that plays the audio identified by id.
 */
public interface PlayAudio {
    void play(int id);
}
