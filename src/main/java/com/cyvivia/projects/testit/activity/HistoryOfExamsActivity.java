/*
 * Shows the signed-in user's past exam results as a vertical list fetched from the server.
 * onCreate styles the toolbar, calls initViews to create the empty list and the recycler, then
 * starts loadHistoryOfExams, which sends an authenticated GET through the shared queue in G. The
 * response body is decrypted with DecryptJson and parsed. When its success field is "true", the
 * data string goes to readHistoryArray, which turns each array element into an ItemList and
 * attaches a new HistoryOfExamAdapter. The loading indicator, the recycler and the layout_null
 * placeholder are toggled as the request starts, answers or fails.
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
import com.cyvivia.projects.testit.adapter.HistoryOfExamAdapter;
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

public class HistoryOfExamsActivity extends AppCompatActivity {
    /**
     * Created once in initViews and filled only by readHistoryArray, so it must exist before
     * loadHistoryOfExams runs. A second load would append to the same list.
     */
    private List<ItemList> itemExams;
    private HistoryOfExamAdapter adapter;
    private RecyclerView recycler;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histroy_of_exams);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar background is a gradient built from the two theme colours, with colorPrimary
        // as the first argument and colorPrimaryDark as the second.
        toolbar.setBackground(CustomGradientDrawable.getInstance()
                .createGradientDrawable(
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        ContextCompat.getColor(this, R.color.colorPrimaryDark)

                ));
        AppHeader.getInstance().showHeader(this, R.string.title_page_exams
                , getSupportActionBar());
        // initViews has to run first, because the request callbacks started by loadHistoryOfExams
        // use avi, recycler and itemExams.
        initViews();
        loadHistoryOfExams();
    }

    private void initViews() {
        avi = findViewById(R.id.avi);
        itemExams = new ArrayList<>();
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // measuring itself again on updates.
        recycler.setHasFixedSize(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its fonts apply to views inflated later. This
        // has to happen here, before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Hides both the list and the empty placeholder while the spinner runs. The callbacks below
     * then decide what to show.
     */
    private void loadHistoryOfExams() {
        avi.show();
        recycler.setVisibility(View.GONE);
        Log.e("GET_HISTORY_ALL_EXAM", "https://quizserver.example/api/v4/exams");
        findViewById(R.id.layout_null).setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://quizserver.example/api/v4/exams",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Both the recycler and the placeholder become visible at this point.
                        // readHistoryArray later chooses one of them, but only when the data
                        // parses as an array.
                        recycler.setVisibility(View.VISIBLE);
                        Log.e("questionChapter", "AA" + response);
                        findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                        avi.hide();
                        try {
                            // Decryption runs before JSON parsing. Output that isn't valid JSON
                            // lands in the JSONException branch and shows the try_it snackbar.
                            response = new DecryptJson().decrypt(response);
                            JSONObject jsonObject = new JSONObject(response);
                            // success is read as a string and compared literally. Any value other
                            // than "false" or "true" changes nothing beyond the visibility set
                            // above.
                            String success = jsonObject.getString("success");
                            // On "false", the data field is taken as a message text and shown as
                            // is.
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                                        jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                readHistoryArray(jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error: ", "Error: " + error.getMessage());
                        // Only AuthFailureError triggers an action, a sign-out through
                        // UnknownUser. Every other type is just logged.
                        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                            Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                        } else if (error instanceof AuthFailureError) {
                            Log.e("Error", "Nila-AuthFailureError:" + error);
                            UnknownUser.getInstance().signOut(HistoryOfExamsActivity.this);
                        } else if (error instanceof ServerError) {
                            Log.e("Error", "ServerError:" + error);
                        } else if (error instanceof NetworkError) {
                            Log.e("Error", "NetworkError:" + error);
                        } else if (error instanceof ParseError) {
                            Log.e("Error", "ParseError:" + error);
                        }
                        Log.e("Error", "errorMEssage: " + error);
                        avi.hide();
                        findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
                        // An auth failure gets no snackbar, because the user is signed out
                        // instead.
                        if (!(error instanceof AuthFailureError))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The token comes from shared preferences under user_token. If it is absent,
                // string concatenation produces "Bearer null".
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return headers;
            }
        };
        // The 30000 ms timeout with 0 retries means one attempt, which either answers or ends in
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(30000
                , 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    /**
     * Parses the data string as a JSON array. Fields are read with opt* methods, so a missing key
     * gives 0, NaN or "" rather than an exception. Example:
     * {"exam_id":7,"point":"12.5","countTrue":3} gives id 7, score 12.5f, 3 correct answers and 0
     * for the other counts.
     */
    private void readHistoryArray(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                Log.e("exam_id", "" + object.optString("exam_id"));
                Log.e("vocation_title", "" + object.optString("vocation_title"));
                Log.e("score", "" + object.optString("point"));
                Log.e("countQuestions", "" + object.optString("countQuestions"));
                Log.e("wrongAnswer", "" + object.optString("countFalse"));
                Log.e("noAnswer", "" + object.optString("countNull"));
                Log.e("correctAnswer", "" + object.optString("countTrue"));
                Log.e("time", "" + object.optString("time"));
                int id = object.optInt("exam_id");
                String title = object.optString("vocation_title");
                int questionCount = object.optInt("countQuestions");
                double score = object.optDouble("point");
                int wrongAnswer = object.optInt("countFalse");
                int noAnswer = object.optInt("countNull");
                int correctAnswer = object.optInt("countTrue");
                String time = object.optString("time");
                String date = object.optString("created_at");
                // The double score is narrowed to float for ItemList. The created_at value is
                // passed as the date.
                itemExams.add(new ItemList(id, title, date, questionCount, (float) score, time,
                        correctAnswer, wrongAnswer, noAnswer));
            }
            // Chooses between the list and the empty placeholder, overriding the state set in
            // onResponse.
            if (itemExams.size() == 0) {
                recycler.setVisibility(View.GONE);
                findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
            } else {
                recycler.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_null).setVisibility(View.GONE);
            }
            // Each call builds a new adapter over the full list instead of notifying an existing
            // one.
            adapter = new HistoryOfExamAdapter(this, itemExams);
            recycler.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
