/*
 * Loads and shows the signed-in user's purchase list. onCreate styles the toolbar, prepares the
 * views, then sends one authenticated GET through Volley. Each response is decrypted with
 * DecryptJson and parsed as an object holding "success" and "data". When "success" is "true",
 * readPurchasesArray turns the "data" array into ItemList entries for a FinanceAdapter. The
 * layout_null view is the placeholder for the empty and error cases, and the avi spinner runs
 * until a response or error arrives.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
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
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.FinanceAdapter;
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

public class FinanceActivity extends AppCompatActivity {

    /**
     * Only readPurchasesArray adds to this list and nothing clears it. loadPurchases runs once
     * from onCreate, so the list holds a single response.
     */
    private List<ItemList> itemsPurchases;
    private AVLoadingIndicatorView avi;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // set toolbar gradient drawable
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        AppHeader.getInstance().showHeader(this, R.string.title_page_finance, getSupportActionBar());
        // new array list
        itemsPurchases = new ArrayList<>();
        // initViews must run before loadPurchases, because loadPurchases calls avi.show() at once
        // and its callbacks use recycler.
        initViews();
        loadPurchases();
    }

    // init views
    private void initViews() {
        avi = findViewById(R.id.avi);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(true);
        // The placeholder starts hidden. It is shown later for an empty list, a JSON failure or
        // any Volley error.
        findViewById(R.id.layout_null).setVisibility(View.GONE);
    }

    // load purchases
    private void loadPurchases() {
        avi.show();
        // check url
        Log.e("URL", "https://quizapp.example/api/v4/purchases");
        try {
            StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/purchases", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // decrypt
                    String decryptedResult = new DecryptJson().decrypt(response);
                    Log.e("loadPurchases", "AA" + decryptedResult);
                    avi.hide();
                    try {
                        // create object from json result
                        JSONObject object = new JSONObject(decryptedResult);
                        // check success val
                        String success = object.getString("success");
                        // The flag is compared as text, so a JSON boolean true matches "true"
                        // because getString converts it to text. Any other value takes neither
                        // branch, which leaves the spinner hidden and nothing shown.
                        if (success.equals("false")) {
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("data"));
                        } else if (success.equals("true")) {
                            // execute read method
                            readPurchasesArray(object.getString("data"));
                        }
                    } catch (JSONException e) {
                        // This runs for decrypted text that is not JSON or lacks "success" or
                        // "data". The user sees the placeholder and a retry snackbar.
                        e.printStackTrace();
                        findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Error: ", "Error: " + error.getMessage());
                    // check type of errors
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    } else if (error instanceof AuthFailureError) {
                        Log.e("Error", "Mina-AuthFailureError:" + error);
                        // An auth failure signs the user out. The condition below then skips the
                        // retry snackbar for this case only.
                        UnknownUser.getInstance().signOut(FinanceActivity.this);
                    } else if (error instanceof ServerError) {
                        Log.e("Error", "ServerError:" + error);
                        recycler.setVisibility(View.GONE);
                        findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                    } else if (error instanceof NetworkError) {
                        Log.e("Error", "NetworkError:" + error);
                    } else if (error instanceof ParseError) {
                        Log.e("Error", "ParseError:" + error);
                    }
                    Log.e("Error", "errorMEssage: " + error);
                    avi.hide();
                    // The placeholder is shown for every error type, whichever branch matched
                    // above.
                    findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                    if (!(error instanceof AuthFailureError))
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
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
            // The request waits 30000 ms and makes 0 retries, so a timeout ends in onErrorResponse
            // after one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add request to queue
            G.getInstance().addToRequestQueue(request, "postRequest");
        } catch (Exception e) {
            Log.e("Mina", "yes" + e);
        }


    }

    // read purchases array
    private void readPurchasesArray(String data) {
        Log.e("data", "" + data);
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // create object from data
                int purchaseId = object.optInt("purchase_id");
                String title = object.optString("title");
                String type = object.optString("type");
                String referenceId = object.optString("refrence_id");
                String result = object.optString("result");
                int price = object.optInt("price");
                String date = object.optString("created_at");
                Log.e("date", "" + date);
                // The constructor takes date before result, which differs from the order the
                // fields are read. Keep this argument order when editing.
                itemsPurchases.add(new ItemList(purchaseId, title, type, referenceId, date, result, price));
            }
            // An empty array hides the list and shows the placeholder. The adapter is still set
            // below with the empty list.
            if (itemsPurchases.size() == 0) {
                recycler.setVisibility(View.GONE);
                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
            } else {
                recycler.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_null).setVisibility(View.GONE);
            }
            recycler.setAdapter(new FinanceAdapter(this, itemsPurchases));
        } catch (JSONException e) {
            e.printStackTrace();
            findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
