/*
 * Application subclass that, once the process starts, publishes through static fields the
 * application context, a layout inflater and a private preferences file named TestIt, and sets the
 * default Calligraphy font. It also holds a lazily built Volley request queue. Requests are queued
 * with a tag, so they can later be cancelled together through cancelPendingRequests.
 */
package com.cyvivia.projects.testit.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.cyvivia.projects.testit.R;

import java.text.SimpleDateFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * context, sharedPreferences and layoutInflater are set in onCreate, so they are null until the
 * application has been created.
 */
public class G extends Application {
    public static SimpleDateFormat simpleDateFormat;

    public static Context context;
    public static SharedPreferences sharedPreferences;
    public static LayoutInflater layoutInflater;
    public static Activity currentActivity;
    private static G mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        // getInstance returns this stored reference, so it is null until this method has run.
        mInstance = this;
        super.onCreate();
        context = getApplicationContext();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        sharedPreferences = getSharedPreferences("TestIt", MODE_PRIVATE);

        // change global font for whole app.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("IRANSans_Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

    }

    public static synchronized G getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;

    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? VolleyLog.TAG : tag);
        getRequestQueue().add(req);
    }


    public void cancelPendingRequests(Object tag) {
        // If no request has ever been queued there is nothing to cancel, so no queue is created
        // here.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
