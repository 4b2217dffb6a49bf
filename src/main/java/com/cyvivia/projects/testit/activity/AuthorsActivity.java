/*
 * Downloads the author list and shows it in a RecyclerView, falling back to an empty-state layout.
 * onCreate sets up the toolbar and list, then loadAuthors sends an authenticated GET. The body is
 * passed through DecryptJson and, when "success" is "true", its "data" text goes to
 * readAuthorsArray, which fills itemsAuthors and binds an AuthorsAdapter. An authentication
 * failure calls UnknownUser's signOut; other failures only log, hide the spinner and show the
 * empty layout.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.AuthorsAdapter;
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

public class AuthorsActivity extends AppCompatActivity {
    private AVLoadingIndicatorView avi;
    /**
     * Never cleared, so each readAuthorsArray call appends to earlier entries; loadAuthors runs
     * once per onCreate.
     */
    private List<ItemList> itemsAuthors;
    private RecyclerView recycler;
    /**
     * Rebuilt on every successful read rather than notified of changes.
     */
    private AuthorsAdapter adapterAuthors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authors);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set gradient background on the toolbar
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));

        AppHeader.getInstance().showHeader(this, R.string.title_page_authors, getSupportActionBar());

        itemsAuthors = new ArrayList<>();

        avi = findViewById(R.id.avi);

        recycler = findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(true);

        loadAuthors();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void loadAuthors() {
        avi.show();
        Log.e("URL", "https://quizapp.example/api/v4/authors");
        // Hidden while loading; the response and error handlers show it and readAuthorsArray hides
        // it again when authors arrive, so a "false", unparsable or failed response leaves the
        // empty layout visible.
        findViewById(R.id.layout_null).setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/authors", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                Log.e("loadAuthors", "AA" + response);
                avi.hide();
                // Decryption runs outside the try, so only JSON parsing failures are caught below.
                String jsonStr = new DecryptJson().decrypt(response);

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(jsonStr);
                    String success = jsonObj.getString("success");
                    if (success.equals("false"))
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObj.getString("data"));
                    else if (success.equals("true")) {
                        readAuthorsArray(jsonObj.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                //This indicates that the reuest has either time out or there is no connection
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    //Error indicating that there was an Authentication Failure while performing the request
                    Log.e("Error", "Lena-AuthFailureError:" + error);
                    // Only this branch signs the user out; timeouts, server and parse errors fall
                    // through to the common handling below.
                    UnknownUser.getInstance().signOut(AuthorsActivity.this);
                } else if (error instanceof ServerError) {
                    //Indicates that there was an internal server error
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    //Indicates that there was network error while performing the request
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    //Indicates that the server response could not be parsed
                    Log.e("Error", "ParseError:" + error);
                }

                Log.e("Error", "errorMEssage: " + error);
                avi.hide();
                // Every error, of whatever kind, ends with the spinner hidden and the empty layout
                // shown, and the list itself is not touched.
                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // Without a stored token SharedPreferences gives null, so the header value becomes
                // "Bearer null".
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return headers;
            }
        };
        // A 30 s timeout with no retries, so each failure reaches the error listener after a
        // single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    private void readAuthorsArray(String jsonStr) {
        Log.e("data", "" + jsonStr);
        try {
            // "data" arrives as text from getString, so it may be a JSON array or a string
            // containing one.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // name, image and desc are all required; the first entry lacking one throws,
                // leaving the entries read so far in itemsAuthors and no adapter set.
                String name = object.getString("name");
                String image = object.getString("image");
                String info = object.getString("desc");
                // Every author item gets id 1, and the description is passed before the image, in
                // the order this ItemList constructor takes them.
                itemsAuthors.add(new ItemList(1, name, info, image));
            }
            Log.e("itemsAuthors", "A" + itemsAuthors.size());
            // For example, "data" of "[]" gives size 0, so the list is hidden and the empty layout
            // shown, while one author gives the opposite.
            if (itemsAuthors.size() == 0) {
                recycler.setVisibility(View.GONE);
                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
            } else {
                recycler.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_null).setVisibility(View.GONE);
            }
            recycler.setItemAnimator(new DefaultItemAnimator());
            adapterAuthors = new AuthorsAdapter(this, itemsAuthors);
            recycler.setAdapter(adapterAuthors);
        } catch (JSONException e) {
            // A malformed array is only printed, and the empty layout stays as the response
            // handler left it.
            e.printStackTrace();
        }
    }
}
