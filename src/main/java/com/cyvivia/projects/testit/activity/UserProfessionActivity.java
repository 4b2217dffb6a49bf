/*
 * Loads the vocations for the current token with one authorised GET, runs the reply through
 * DecryptJson and shows each entry as a card in a two-column grid. onCreate builds the toolbar,
 * hides the empty notice and calls loadUserProfessions. That method's success listener passes the
 * reply's "data" array to readUserProfessionArray, which builds the adapter and chooses between
 * the grid and the empty notice. A Volley AuthFailureError hands the user to UnknownUser's
 * sign-out.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.UserProfessionAdapter;
import com.cyvivia.projects.testit.utils.AppHeader;
import com.cyvivia.projects.testit.utils.CustomGradientDrawable;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.cyvivia.projects.testit.utils.UnknownUser;
import com.cyvivia.projects.testit.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * "My vocations": the vocations the user can use, from user/vocations; a card opens its page.
 */
public class UserProfessionActivity extends AppCompatActivity {

    /**
     * Spinner shown when the request is queued and hidden first thing in both the success and the
     * error listener, so it never stays up after a reply.
     */
    private AVLoadingIndicatorView avi;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profession);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // set toolbar gradient drawable
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        AppHeader.getInstance().showHeader(this, R.string.user_profession, getSupportActionBar());
        avi = findViewById(R.id.avi);
        recycler = findViewById(R.id.recycler);
        // Two columns of cards; the adapter fills them from the ItemList entries.
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        // Hidden until a reply decides, so the empty notice does not flash while the list is
        // loading.
        findViewById(R.id.layout_null).setVisibility(View.GONE);
        loadUserProfessions();
    }

    private void loadUserProfessions() {
        avi.show();
        Log.e("URL", Const.GET_USER_PROFESSION);
        StringRequest request = new StringRequest(Request.Method.GET, Const.GET_USER_PROFESSION, response -> {
            avi.hide();
            // The body is decrypted before it is parsed; only the decrypted text is treated as
            // JSON.
            String decryptedResult = new DecryptJson().decrypt(response);
            Log.e("loadUserProfessions", "AA" + decryptedResult);
            try {
                JSONObject object = new JSONObject(decryptedResult);
                // "success" is compared as text. Only "false" and "true" act; any other value
                // leaves the screen unchanged. A missing key throws JSONException, which is caught
                // below.
                String success = object.getString("success");
                if (success.equals("false")) {
                    // On refusal, "data" holds the message to show instead of an array.
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("data"));
                } else if (success.equals("true")) {
                    readUserProfessionArray(object.getString("data"));
                }
            } catch (JSONException e) {
                // A malformed reply is only logged. The spinner is already hidden and the grid
                // keeps whatever it showed before.
                e.printStackTrace();
            }
        }, error -> {
            avi.hide();
            Log.e("Error", "errorMEssage: " + error);
            // Volley reports 401 and 403 answers as AuthFailureError. Only that case signs out;
            // other errors such as timeouts are just logged.
            if (error instanceof AuthFailureError) {
                UnknownUser.getInstance().signOut(UserProfessionActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // set token
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }
        };
        // A 30000 ms timeout with 0 retries, so the GET is sent once and fails after 30 s without
        // an answer.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void readUserProfessionArray(String data) throws JSONException {
        List<ItemList> itemsProfession = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // The card's question count is the sum of both kinds. For example, countTheoretical 7
            // and countPractical 3 give 10.
            int questionNumber = object.getInt("countTheoretical") + object.getInt("countPractical");
            // Each card carries id, title, image, chapter count and the summed question count, in
            // the order the adapter's ItemList constructor takes them.
            itemsProfession.add(new ItemList(object.getInt("id"), object.getString("title"), object.getString("image"), object.getInt("count_chapters"), questionNumber));
        }
        // For an empty array, the grid is hidden and the notice shown. The adapter is still set,
        // so the grid holds an empty list rather than a stale one.
        recycler.setVisibility(itemsProfession.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_null).setVisibility(itemsProfession.isEmpty() ? View.VISIBLE : View.GONE);
        recycler.setAdapter(new UserProfessionAdapter(this, itemsProfession));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
