package com.cyvivia.projects.testit.utils;

/**
 * Callback that plays an item's media, with its id passed alongside.
 */
public interface PlayVideo {
    void play(PracticalChildItems item, int id);
}
