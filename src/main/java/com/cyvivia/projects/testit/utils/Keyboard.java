/*
 * Lazily created single instance whose hide() closes the soft keyboard for whatever window the
 * activity has focused.
 */
package com.cyvivia.projects.testit.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared helper that hides the soft keyboard of an activity.
 */
public class Keyboard {
    private static Keyboard instance;

    public static Keyboard getInstance() {
        if (instance == null) {
            instance = new Keyboard();
        }
        return instance;
    }

    public void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no view token to use, so the decor view's window token is
        // passed instead and the keyboard still closes.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
