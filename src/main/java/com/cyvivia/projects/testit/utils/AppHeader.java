package com.cyvivia.projects.testit.utils;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

/**
 * Shared helper that puts a page's title on the activity's action bar (its Toolbar).
 */
public class AppHeader {
    private static AppHeader instance;

    public static AppHeader getInstance() {
        if (instance == null) {
            Log.e("state", "new");
            instance = new AppHeader();
        } else {
            Log.e("state", "duplicate");
        }
        return instance;
    }

    public void showHeader(Activity activity, int title, ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setTitle(activity.getString(title));
        }
    }
}
