/*
 * Builds two-color linear GradientDrawables through one lazily created shared instance, made on
 * the first getInstance call. Each createGradientDrawable call returns a new drawable shading from
 * color1 at bottom-left to color2 at top-right.
 */
package com.cyvivia.projects.testit.utils;

import android.graphics.drawable.GradientDrawable;

public class CustomGradientDrawable {

    public static CustomGradientDrawable instance;
    public static CustomGradientDrawable getInstance(){

        if (instance == null){
            instance = new CustomGradientDrawable();
        }
        return instance;
    }


    public GradientDrawable createGradientDrawable (int color1, int color2){

        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[]{color1, color2});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.BL_TR);

        return gd;
    }

}
