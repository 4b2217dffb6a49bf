/*
 * Holds one lazily created shared instance and logs whether getInstance built it or reused it.
 * Each setValues call overwrites the stored activity and the icon and title ids, and the static
 * instance keeps that activity referenced.
 */
package com.cyvivia.projects.testit.utils;

import android.app.Activity;
import android.util.Log;

public class EmptyView {

    private static EmptyView instance;
    private Activity activity;
    private int resTitle;
    private int resIcon;

    public static EmptyView getInstance() {

        if (instance == null) {
            Log.e("state", "new");
            instance = new EmptyView();
        } else {
            Log.e("state", "duplicate");
        }

        return instance;
    }


    public void setValues(Activity activity, int res_icon, int res_title){

        this.activity = activity;
        this.resIcon = res_icon;
        this.resTitle = res_title;
    }
}
