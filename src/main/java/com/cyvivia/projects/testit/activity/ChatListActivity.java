/*
 * Lists the user's support chats and offers a button to start a new one. onCreate hides the empty
 * layout and calls loadChats, which sends an authenticated GET. On a "true" response, the "chats"
 * text of the "data" object goes to readChatArray and its "admins" text is kept for the floating
 * button. Tapping the button opens ChatNewActivity with that admins value and finishes this
 * screen. On the error path only a server error shows the empty layout, and an authentication
 * failure calls UnknownUser's signOut.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.ChatListAdapter;
import com.cyvivia.projects.testit.utils.AppHeader;
import com.cyvivia.projects.testit.utils.CustomGradientDrawable;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.cyvivia.projects.testit.utils.UnknownUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatListActivity extends AppCompatActivity {
    private AVLoadingIndicatorView avi;
    private RecyclerView recycler;
    /**
     * Created with the activity, so readChatArray can clear it even on the first response.
     */
    private List<ItemList> itemsChats = new ArrayList<>();
    /**
     * Null until a successful response sets it, and "" when that response has no "admins" key.
     */
    private String admins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set gradient background on the toolbar
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));

        AppHeader.getInstance().showHeader(this, R.string.support, getSupportActionBar());

        FloatingActionButton fab = findViewById(R.id.fab);

        // A tap before the load finishes passes a null "admins" extra.
        fab.setOnClickListener(view -> {
            startActivity(new Intent(ChatListActivity.this, ChatNewActivity.class).putExtra("admins", admins));
            // Because this screen finishes, leaving the new-chat screen does not return here; the
            // list is rebuilt only when this activity is launched again.
            finish();
        });

        initViews();
        // Hidden until the response or error handling decides; only readChatArray or a server
        // error shows it again.
        findViewById(R.id.layout_null).setVisibility(View.GONE);
        loadChats();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews() {
        avi = findViewById(R.id.avi);

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(true);
    }

    private void loadChats() {
        avi.show();
        Log.e("URL", "https://quizapp.example/api/v4/chats");
        // Covers only building and queueing the request; the callbacks run later and their
        // exceptions are not caught here.
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/chats",
                    response -> {
                        String jsonStr = new DecryptJson().decrypt(response);
                        Log.e("loadChats", "AA" + jsonStr);
                        // The spinner is hidden after decryption but before parsing, so a parse
                        // failure still stops it.
                        avi.hide();
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(jsonStr);
                            String success = jsonObj.getString("success");
                            if (success.equals("false"))
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObj.getString("data"));
                            else if (success.equals("true")) {
                                JSONObject object = jsonObj.getJSONObject("data");
                                // readChatArray catches its own JSON errors, so admins on the next
                                // line is still assigned when the chat list fails to parse.
                                readChatArray(object.optString("chats"));
                                admins = object.optString("admins");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error: ", "Error: " + error.getMessage());
                            // Timeout, network and parse errors only log, so the empty layout
                            // stays hidden as onCreate left it.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError)
                                Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                            else if (error instanceof AuthFailureError) {
                                Log.e("Error", "Lena-AuthFailureError:" + error);
                                UnknownUser.getInstance().signOut(ChatListActivity.this);
                            } else if (error instanceof ServerError) {
                                Log.e("Error", "ServerError:" + error);
                                // Only a server error replaces the list with the empty layout.
                                recycler.setVisibility(View.GONE);
                                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                            } else if (error instanceof NetworkError)
                                Log.e("Error", "NetworkError:" + error);
                            else if (error instanceof ParseError)
                                Log.e("Error", "ParseError:" + error);

                            Log.e("Error", "errorMEssage: " + error);
                            avi.hide();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // The same header scheme as the other screens, where a missing token is sent
                    // as the text "Bearer null".
                    headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                    return headers;
                }
            };
            // A 30 s timeout with zero retries, so one slow or failed attempt goes straight to the
            // error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            G.getInstance().addToRequestQueue(stringRequest, "postRequest");
        } catch (Exception e) {
            Log.e("Lena", "yes" + e);
        }
    }

    private void readChatArray(String result) {
        itemsChats.clear();
        try {
            // optString("chats") gives "" when the key is missing, and new JSONArray("") throws,
            // so the catch leaves the list and the empty layout as they were.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Every field is optional: a missing id or state becomes 0 and missing text
                // becomes "".
                int id = object.optInt("id");
                String title = object.optString("title");
                int state = object.optInt("state");
                String stateText = object.optString("stateText");
                String createdAt = object.optString("created_at");
                itemsChats.add(new ItemList(id, title, state, stateText, createdAt));
            }
            // For example, three chats show the list and hide the empty layout, while "[]" does
            // the reverse; the adapter is set in both cases.
            if (itemsChats.size() == 0) {
                recycler.setVisibility(View.GONE);
                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
            } else {
                recycler.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_null).setVisibility(View.GONE);
            }
            recycler.setAdapter(new ChatListAdapter(this, itemsChats));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
