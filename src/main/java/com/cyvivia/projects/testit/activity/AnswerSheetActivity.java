/*
 * Fetches one exam's graded answer sheet and lists each question with its answers. onCreate builds
 * the views, reads the exam id from the "ExamId" extra and starts loadAnswerSheet, which sends an
 * authenticated GET through the shared queue in G. The response body is passed through
 * DecryptJson, parsed, and on success handed to getQuestionArray, which calls getAnswers for every
 * question and binds the result to a SampleQuestionAdapter. getAnswers hands back its list through
 * the itemAnswer field, so it must run just before each question item is built.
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
import com.cyvivia.projects.testit.adapter.SampleQuestionAdapter;
import com.cyvivia.projects.testit.utils.AppHeader;
import com.cyvivia.projects.testit.utils.CustomGradientDrawable;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AnswerSheetActivity extends AppCompatActivity {
    /**
     * Defaults to 0 when the intent carries no extras or no "ExamId" int, and the request is then
     * sent for exam 0.
     */
    private int examId;
    private RecyclerView recycler;
    /**
     * Replaced with a fresh list on every getAnswers call, so each question item keeps its own
     * answers; its value only means something right after that call.
     */
    private List<ItemList> itemQuestion;
    private List<ItemList> itemAnswer;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set gradient background on the toolbar
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));

        AppHeader.getInstance().showHeader(this, R.string.title_page_answer_sheet, getSupportActionBar());

        initViews();

        // Get exam id
        Bundle b = getIntent().getExtras();
        if (b != null) {
            examId = b.getInt("ExamId");
        }

        loadAnswerSheet();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews() {
        avi = findViewById(R.id.avi);
        itemQuestion = new ArrayList<>();

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // itemQuestion is allocated here, so initViews must run before the first response reaches
        // getQuestionArray.
        recycler.setHasFixedSize(true);
    }

    private void loadAnswerSheet() {
        avi.show();
        // The list stays hidden behind the spinner until a response arrives; after a network error
        // it stays hidden and only the snackbar is shown.
        recycler.setVisibility(View.GONE);
        Log.e("GET_HISTORY_ALL_EXAM", "https://quizapp.example/api/v4/result/exam/" + examId);
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/result/exam/" + examId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                recycler.setVisibility(View.VISIBLE);
                Log.e("answerSheet", "AA" + response);
                avi.hide();
                JSONObject jsonObj = null;
                try {
                    DecryptJson decryptJson = new DecryptJson();
                    response = decryptJson.decrypt(response);
                    jsonObj = new JSONObject(response);
                    String success = jsonObj.getString("success");
                    // "success" is compared as a string, so any value other than "true" or "false"
                    // hides the spinner and shows nothing else.
                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObj.getString("data"));
                    } else if (success.equals("true")) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        // A "data" value that is not a JSON object throws here and lands in the
                        // catch below, which shows the generic retry message.
                        getQuestionArray(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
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
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // SharedPreferences returns null when no token is stored, and the concatenation
                // then sends the text "Bearer null".
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return headers;
            }
        };
        // A 30000 ms timeout with zero retries, so a slow server fails once after 30 seconds
        // instead of being tried again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void getQuestionArray(JSONObject object) {
        // Cleared so that a repeated call does not append to items from an earlier response.
        itemQuestion.clear();
        try {
            Log.e("question_questions2", "A" + object.getString("questions"));
            // getString returns a JSON array value as its text, so this reparse accepts
            // "questions" either as a real array or as a string holding one.
            JSONArray array = new JSONArray(object.getString("questions"));

            // The adapter is still set below with the empty list; this only adds the no-question
            // message.
            if (array.length() == 0)
                findViewById(R.id.txt_no_question).setVisibility(View.VISIBLE);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String titleQuestion = jsonObject.getString("question_title");
                String questionImage = jsonObject.optString("question_image");
                Log.e("titleQuestion", titleQuestion);
                Log.e("itemSampleQuestion", "A" + itemQuestion.size());
                // Must come before the add below, since the new item takes whatever list
                // getAnswers has just left in itemAnswer.
                getAnswers(jsonObject);
                // The question's position i serves as its id rather than any server id, and a
                // missing image becomes "" through optString.
                itemQuestion.add(new ItemList(i, titleQuestion, questionImage, itemAnswer, ""));
            }
            SampleQuestionAdapter adapter = new SampleQuestionAdapter(this, itemQuestion);
            recycler.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
        }
    }

    private void getAnswers(JSONObject object) throws JSONException {
        // A new list each time rather than clear(), because the previous question's item still
        // holds a reference to the last one.
        itemAnswer = new ArrayList<>();
        JSONArray array = new JSONArray(object.getString("answers"));
        Log.e("answerArray", array.length() + "");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            // id is required and read with getInt, while the text fields use optString, which
            // yields "" when a key is absent.
            int answerId = jsonObject.getInt("id");
            String titleAnswer = jsonObject.optString("title");
            String correctAnswer = jsonObject.optString("correct");
            String studentAnswer = jsonObject.optString("student_answer");
            String status = jsonObject.optString("status");
            // Like id, image is required; one answer without it throws and drops the whole sheet.
            String image = jsonObject.getString("image");
            Log.e("titleAnswer", i + " " + titleAnswer);
            Log.e("studentAnswer", i + " " + studentAnswer);
            Log.e("correctAnswer", i + " " + correctAnswer);
            Log.e("status", i + " " + status);
            itemAnswer.add(new ItemList(answerId, titleAnswer, correctAnswer, studentAnswer, status, image));
        }
    }
}
