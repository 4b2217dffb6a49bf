/*
 * Shows one static text page chosen by the "type" extra of the launching intent. The values
 * "about" and "privacy", matched without regard to case, each set the body text and a matching
 * toolbar header. The extra is read once in onCreate, and the base context is wrapped with
 * Calligraphy before the layout is inflated.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.AppHeader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutActivity extends AppCompatActivity {
    /**
     * Stays null when the intent has no extras or no "type" string, and equalsIgnoreCase on the
     * literal then simply returns false.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get item type
        Bundle b = getIntent().getExtras();
        if (b != null)
            type = b.getString("type");

        TextView text = findViewById(R.id.text);
        // Any other type, or none, leaves both the text view and the header as the layout defines
        // them.
        if ("about".equalsIgnoreCase(type)) {
            text.setText(R.string.text_about);
            AppHeader.getInstance().showHeader(this, R.string.title_page_about, getSupportActionBar());
        } else if ("privacy".equalsIgnoreCase(type)) {
            text.setText(R.string.text_privacy);
            AppHeader.getInstance().showHeader(this, R.string.title_page_privacy, getSupportActionBar());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate inflates the layout, lets Calligraphy apply its font
        // handling to every view in this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
