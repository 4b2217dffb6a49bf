/*
 * Signs the user out from a given activity. It shows a message, blanks the stored token, name and
 * presenter flag, and then, after a two-second delay, opens AuthorizeActivity and finishes the
 * task's activities that share this one's affinity.
 */
package com.cyvivia.projects.testit.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.AuthorizeActivity;

public class UnknownUser {
    private static UnknownUser instance;

    public static UnknownUser getInstance() {
        if (instance == null) {
            Log.e("state", "new");
            instance = new UnknownUser();
        } else {
            Log.e("state", "duplicate");
        }
        return instance;
    }

    public void signOut(Activity activity) {
        SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), activity.getString(R.string.unique_run_app));
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putString("user_token", "");
        editor.putString("user_name", "");
        editor.putBoolean("presenter", false);
        editor.apply();

        // The 2000 ms delay keeps the activity, and so the snackbar, on screen before the switch;
        // the no-argument Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, AuthorizeActivity.class));
                activity.finishAffinity();
            }
        }, 2000);

    }
}
