/*
 * Single-method callback; show takes no arguments and returns nothing.
 */
package com.cyvivia.projects.testit.utils;

public interface ShowImage {
    void show();
}
