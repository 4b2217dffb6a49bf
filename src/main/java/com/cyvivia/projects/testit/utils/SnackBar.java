/*
 * Shows a long-duration Snackbar with a custom look: right-aligned text spanning the bar, a
 * resource text color, a gradient background from CustomGradientDrawable, and placement at the top
 * of the parent instead of the bottom. getInstance hands out one shared object.
 */
package com.cyvivia.projects.testit.utils;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.cyvivia.projects.testit.R;

public class SnackBar {
    private static SnackBar instance;

    /**
     * Creates the instance on first use and returns it afterwards; the state log marks whether it
     * was new or reused.
     */
    public static SnackBar getInstance() {
        if (instance == null) {
            Log.e("state", "new");
            instance = new SnackBar();
        } else {
            Log.e("state", "duplicate");
        }
        return instance;
    }

    public void showSnackBar(View view, String message) {
        Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackBar.getView();
        TextView textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.RIGHT);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(ContextCompat.getColor(G.context, R.color.textLightPrimary));
        // The cast needs the bar's parent to be a CoordinatorLayout, which Snackbar.make picks
        // when it finds one above the given view; Gravity.TOP then moves the bar to the top edge.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackBarView.setLayoutParams(params);
        snackBarView.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(G.context, R.color.colorPrimaryDark), ContextCompat.getColor(G.context, R.color.colorAccent)));
        snackBar.show();
    }
}
