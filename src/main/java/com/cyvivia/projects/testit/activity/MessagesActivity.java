/*
 * Lists messages stored in the local database. onCreate styles the toolbar and reads messages
 * through DatabaseHandler. If that first read throws, it calls createMessageTable and reads once
 * more, and an exception from the second read is not caught. readMessages attaches a
 * MessagesAdapter over the rows and shows the layout_null placeholder instead of the list when
 * there are none.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.MessagesAdapter;
import com.cyvivia.projects.testit.utils.AppHeader;
import com.cyvivia.projects.testit.utils.CustomGradientDrawable;
import com.cyvivia.projects.testit.utils.DatabaseHandler;
import com.cyvivia.projects.testit.utils.MessageItem;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessagesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackground(CustomGradientDrawable.getInstance()
                .createGradientDrawable(
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        ContextCompat.getColor(this, R.color.colorPrimaryDark)

                ));
        AppHeader.getInstance().showHeader(this, R.string.messages
                , getSupportActionBar());
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        try {
            readMessages(databaseHandler);
        } catch (Exception e) {
            // The table is created only after the first read fails, and the read is then repeated
            // with the same handler.
            databaseHandler.createMessageTable();
            readMessages(databaseHandler);
        }
    }

    private void readMessages(DatabaseHandler databaseHandler) {
        ArrayList<MessageItem> list = databaseHandler.readMessages();
        RecyclerView recycler = findViewById(R.id.list);
        recycler.setAdapter(new MessagesAdapter(list));
        // An empty result hides the list and shows the placeholder. Otherwise the list is shown
        // and the placeholder hidden.
        if (list.size() == 0) {
            recycler.setVisibility(View.GONE);
            findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
        } else {
            recycler.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_null).setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before any layout is inflated, so its fonts
        // apply to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
