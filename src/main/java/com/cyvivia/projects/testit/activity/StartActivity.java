/*
 * Shows a single start button; tapping it records that onboarding is done, opens sign-in and
 * closes this screen. The attached context routes text through Calligraphy's font handling.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.G;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Onboarding, shown by IntroActivity while "PassHelp" is false; passing it stores "PassHelp" and
 * opens sign-in, so later launches skip it.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnStart).setOnClickListener(v -> {
            // apply() writes in the background. The flag is already in memory when sign-in opens,
            // so any later read sees true.
            G.sharedPreferences.edit().putBoolean("PassHelp", true).apply();
            startActivity(new Intent(StartActivity.this, AuthorizeActivity.class));
            // The screen is finished so that Back from sign-in does not return to onboarding.
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
