package com.cyvivia.projects.testit.utils;

/**
 * Callback that plays an item's media, with its list position passed alongside.
 */
public interface PlayVideo {
    void play(PracticalChildItems item, int position);
}
