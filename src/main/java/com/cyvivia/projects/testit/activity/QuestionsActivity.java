/*
 * Runs the screen for one profession, picked by the professionId intent extra, with three tabs:
 * theoretical sample questions by chapter, practical sample questions, and the user's exam
 * history. onCreate opens the theoretical tab. Its response fills the header fields that the other
 * actions read: chapterCount gates new exams, countExamStudent gates history, and time and
 * questionCount are passed to the exam screen. Each load sends an authorized Volley request and
 * passes the body through DecryptJson before reading its success flag. Starting an exam goes
 * createExam, then NewTestActivity, or on a 402 code to a buy dialog, then buyExam, then a
 * browser.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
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
import com.bumptech.glide.Glide;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.HistoryOfExamAdapter;
import com.cyvivia.projects.testit.adapter.PracticalQuestionAdapter;
import com.cyvivia.projects.testit.adapter.SampleQuestionAdapter;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.PracticalParentItems;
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
 * Serves as the click listener for the three tab views; onClick tells them apart by view id, while
 * the new-test views and the back button get their own anonymous listeners.
 */
public class QuestionsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parallel arrays indexed by chapter position and rebuilt by getChapters. Only textSeasons is
     * added to the layout; titleSeasons just holds each chapter's title for season_title.
     */
    private TextView[] textSeasons;
    private TextView[] titleSeasons;
    /**
     * Theoretical question rows given to SampleQuestionAdapter. getQuestionArray clears and
     * refills it for both the vocation response and a chapter response.
     */
    private List<ItemList> itemSampleQuestion = new ArrayList<>();
    private List<PracticalParentItems> itemSamplePracticalQuestion = new ArrayList<>();
    /**
     * Scratch slot written by getAnswers and read straight away by getQuestionArray for the
     * question it is building, so the two calls must stay in that order.
     */
    private List<ItemList> arrayAnswer;
    private RecyclerView recyclerTheoretical, recyclerPractical, recyclerHistory;
    AlertDialog dialog;
    /**
     * Stays 0 when the intent has no extras. Bundle.getInt also returns 0 when the key is missing,
     * so the requests then use id 0.
     */
    private int professionId = 0;
    private ImageView pic;
    /**
     * Exam time from time_exam. It is put into the start-exam prompt and passed as the Time extra,
     * and stays 0 until the theoretical response arrives.
     */
    private int time = 0;
    private AVLoadingIndicatorView avi;
    private LinearLayout layoutSeason, tests, sampleTheoreticalQuestion, newTest, samplePracticalQuestion;
    private TextView title, group, seasonNumber, theoreticalQuestion, standard_code, season_title,
            questionPracticalNumberHeader, sample_theoretical_question_text, sample_practical_question_text, txt_history_exam;
    ImageView bottom_history_exam, bottom_theoretical_exam, bottom_practical_exam;
    private HorizontalScrollView scroll_season;
    private String image;
    /**
     * All three stay 0 until getProfessionData runs. A 0 chapterCount blocks new exams and a 0
     * countExamStudent blocks the history request.
     */
    int questionCount = 0, countExamStudent = 0, chapterCount = 0;
    /**
     * Set only by buyExam from the purchase response and appended to the payment URL it opens.
     */
    String purchaseToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Hides any existing action bar, then installs the layout's toolbar as the support action
        // bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            professionId = extras.getInt("professionId");
        }
        // initViews must run before the listeners below are attached, since it assigns the view
        // fields they use.
        initViews();
        sampleTheoreticalQuestion.setOnClickListener(this);
        samplePracticalQuestion.setOnClickListener(this);
        newTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chapterCount is still 0 until the theoretical response has been handled, so a
                // tap before that, or for a profession with no chapters, only shows a snackbar.
                if (chapterCount == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.test_not_possible));
                } else {
                    // The prompt text has the time field inserted as the minute count; confirming
                    // in the dialog calls createExam.
                    dialogStartQuestion("درخواست آزمون جدید برای شما ثبت شد هنرجوی عزیز شما " + time + " دقیقه فرصت دارید به سوالات پاسخ دهید.آیا مایل به شروع آزمون هستید؟");
                }
            }
        });
        findViewById(R.id.new_test_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate and prompt as the new_test view, so both views start an exam the same
                // way.
                if (chapterCount == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.test_not_possible));
                } else {
                    dialogStartQuestion("درخواست آزمون جدید برای شما ثبت شد.هنرجوی عزیز شما " + time + " دقیقه فرصت دارید به سوالات پاسخ دهید.آیا مایل به شروع آزمون هستید؟");
                }
            }
        });
        tests.setOnClickListener(this);
        // Opening on the theoretical tab is what loads the profession data, so chapterCount, time
        // and countExamStudent are filled without a user tap.
        getSampleTheoreticalQuestion();
    }

    @Override
    public void onClick(View v) {
        Log.e("view.getId()", v.getId() + "");
        // Each tap reloads from the server: the two sample tabs always send a request, and the
        // history tab sends one only when countExamStudent is not 0. Ids not listed here do
        // nothing.
        switch (v.getId()) {
            case R.id.sample_practical_question:
                getSamplePracticalQuestion();
                break;
            case R.id.sample_theoritical_question:
                getSampleTheoreticalQuestion();
                break;
            case R.id.tests:
                getHistoryOfTest();
                break;
        }
    }

    /**
     * Each call builds and shows a new dialog and stores it in the dialog field. Response handlers
     * dismiss whatever the field holds when they run.
     */
    private void progressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.please_wait);
        dialog = builder.create();
        dialog.show();
    }

    private void initViews() {
        //initViews ToolBar
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avi = findViewById(R.id.avi);
        layoutSeason = findViewById(R.id.layout_season);
        scroll_season = findViewById(R.id.scroll_season);
        samplePracticalQuestion = findViewById(R.id.sample_practical_question);
        sampleTheoreticalQuestion = findViewById(R.id.sample_theoritical_question);
        newTest = findViewById(R.id.new_test);
        questionPracticalNumberHeader = findViewById(R.id.question_practical_header);
        sample_theoretical_question_text = findViewById(R.id.sample_theoritical_question_text);
        sample_practical_question_text = findViewById(R.id.sample_practical_question_text);
        txt_history_exam = findViewById(R.id.txt_history_exam);
        tests = findViewById(R.id.tests);

        title = findViewById(R.id.title);
        group = findViewById(R.id.group);
        seasonNumber = findViewById(R.id.season_number);
        standard_code = findViewById(R.id.standard_code);
        theoreticalQuestion = findViewById(R.id.question_theoretical);
        pic = findViewById(R.id.pic);
        season_title = findViewById(R.id.season_title);

        bottom_history_exam = findViewById(R.id.bottom_history_exam);
        bottom_theoretical_exam = findViewById(R.id.bottom_theoritical_exam);
        bottom_practical_exam = findViewById(R.id.bottom_practical_exam);
        //initiate recyclerViews
        recyclerTheoretical = findViewById(R.id.recycler_theoretical_question);
        recyclerTheoretical.setLayoutManager(new LinearLayoutManager(this));
        // All three lists use vertical LinearLayoutManagers, and their adapters are replaced, not
        // updated, whenever new data arrives.
        recyclerTheoretical.setHasFixedSize(true);

        recyclerPractical = findViewById(R.id.recycler_practical_question);
        recyclerPractical.setLayoutManager(new LinearLayoutManager(this));
        recyclerPractical.setHasFixedSize(true);

        recyclerHistory = findViewById(R.id.recycler_history);
        recyclerHistory.setLayoutManager(new LinearLayoutManager(this));
        recyclerHistory.setHasFixedSize(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows the start-exam confirmation in the dialog_start_test layout. OK dismisses it and calls
     * createExam; the cancel image only dismisses it.
     */
    private void dialogStartQuestion(final String message) {
        Log.e("messageStartQuestion", "" + message);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuestionsActivity.this);
        // Inflates through G.layoutInflater, not this activity's inflater, and passes a null
        // parent.
        LayoutInflater inflater = G.layoutInflater;
        View dialogLayout = inflater.inflate(R.layout.dialog_start_test, null);
        alertDialog.setView(dialogLayout);
        TextView title_dialog = dialogLayout.findViewById(R.id.title_dialog);
        TextView message_dialog = dialogLayout.findViewById(R.id.message_dialog);
        TextView button_ok_dialog = dialogLayout.findViewById(R.id.button_ok_dialog);
        ImageView button_cancel_dialog = dialogLayout.findViewById(R.id.button_cancel_dialog);
        final AlertDialog alert = alertDialog.create();
        alert.show();
        // The font is set in code on the title, message and OK views after the dialog is shown.
        title_dialog.setTypeface(ResourcesCompat.getFont(this, R.font.sans_medium));
        message_dialog.setTypeface(ResourcesCompat.getFont(this, R.font.sans_medium));
        button_ok_dialog.setTypeface(ResourcesCompat.getFont(this, R.font.sans_medium));
        message_dialog.setText(message);
        button_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                createExam();
            }
        });
        button_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        // After show, the window is widened to the full parent width, with its height set by its
        // content.
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Makes the theoretical panel the only visible panel. The active tab gets its stroke icon,
     * 13sp text and the primary color, while the other two get 10sp and the secondary color.
     */
    private void getSampleTheoreticalQuestion() {
        findViewById(R.id.layout_theoritical_question).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_practical_question).setVisibility(View.GONE);
        findViewById(R.id.layout_history_question).setVisibility(View.GONE);
        bottom_theoretical_exam.setImageResource(R.mipmap.bottom_exam_stroke);
        bottom_practical_exam.setImageResource(R.mipmap.ic_practical);
        bottom_history_exam.setImageResource(R.mipmap.bottom_history_exam);
        sample_theoretical_question_text.setTextSize(13);
        sample_practical_question_text.setTextSize(10);
        txt_history_exam.setTextSize(10);
        sample_theoretical_question_text.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightPrimary));
        txt_history_exam.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightSecondary));
        sample_practical_question_text.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightSecondary));
        // The data is fetched again each time this tab is opened.
        loadSampleTheoreticalQuestion();
    }

    /**
     * Same tab switching as the theoretical tab but with the practical panel selected, then the
     * practical list is fetched.
     */
    private void getSamplePracticalQuestion() {
        findViewById(R.id.layout_theoritical_question).setVisibility(View.GONE);
        findViewById(R.id.layout_practical_question).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_history_question).setVisibility(View.GONE);
        bottom_history_exam.setImageResource(R.mipmap.bottom_history_exam);
        bottom_practical_exam.setImageResource(R.mipmap.ic_practical_stroke);
        bottom_theoretical_exam.setImageResource(R.mipmap.bottom_exam);
        sample_theoretical_question_text.setTextSize(10);
        sample_practical_question_text.setTextSize(13);
        txt_history_exam.setTextSize(10);
        sample_theoretical_question_text.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightSecondary));
        sample_practical_question_text.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightPrimary));
        txt_history_exam.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightSecondary));
        loadSamplePracticalQuestion();
    }

    /**
     * Switches to the history panel in the same way. The panel is shown even when there is nothing
     * to load.
     */
    private void getHistoryOfTest() {
        findViewById(R.id.layout_theoritical_question).setVisibility(View.GONE);
        findViewById(R.id.layout_practical_question).setVisibility(View.GONE);
        findViewById(R.id.layout_history_question).setVisibility(View.VISIBLE);
        bottom_theoretical_exam.setImageResource(R.mipmap.bottom_exam);
        bottom_practical_exam.setImageResource(R.mipmap.ic_practical);
        bottom_history_exam.setImageResource(R.mipmap.bottom_history_exam_stroke);
        sample_theoretical_question_text.setTextSize(10);
        sample_practical_question_text.setTextSize(10);
        txt_history_exam.setTextSize(13);
        sample_theoretical_question_text.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightSecondary));
        sample_practical_question_text.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightSecondary));
        txt_history_exam.setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.textLightPrimary));
        // countExamStudent comes from the last profession data. With 0, no request is sent and the
        // history list keeps whatever adapter it had.
        if (countExamStudent == 0) {
            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.no_history_exam));
        } else {
            loadHistoryOfTest();
        }
    }

    // this vocation's finished exams, from the user's exam list
    private void loadHistoryOfTest() {
        // Uses only the avi indicator, not the progress dialog, and the error path only logs, so a
        // failed load shows no message to the user.
        avi.show();
        StringRequest request = new StringRequest(Request.Method.GET, Const.GET_HISTORY_ALL_EXAM, response -> {
            avi.hide();
            try {
                // The body is decrypted first; malformed JSON or a missing success key throws
                // JSONException, which is printed and leaves the list unchanged.
                JSONObject jsonObject = new JSONObject(new DecryptJson().decrypt(response));
                // success is compared as a string, so any value other than "true" or "false" does
                // nothing.
                if (jsonObject.getString("success").equals("false")) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                } else if (jsonObject.getString("success").equals("true")) {
                    List<ItemList> itemExams = new ArrayList<>();
                    JSONArray array = new JSONArray(jsonObject.getString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // optInt gives 0 when vocation_id is missing. For example, with
                        // professionId 7, an entry with vocation_id 7 is kept and one without the
                        // key is dropped.
                        if (object.optInt("vocation_id") == professionId)
                            itemExams.add(new ItemList(object.optInt("exam_id"), object.optString("vocation_title"), object.optString("created_at"),
                                    object.optInt("countQuestions"), (float) object.optDouble("point"), object.optString("time"),
                                    object.optInt("countTrue"), object.optInt("countFalse"), object.optInt("countNull")));
                    }
                    // The adapter is set even when no entry matched, which clears the history
                    // list.
                    recyclerHistory.setAdapter(new HistoryOfExamAdapter(this, itemExams));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Failures are only logged here, unlike the other loaders, which show a try_it
            // snackbar.
            avi.hide();
            Log.e("Error", "errorMEssage: " + error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }
        };
        // 30-second timeout with zero retries, so a slow response fails once and goes straight to
        // the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void loadSampleTheoreticalQuestion() {
        progressDialog();
        // The empty-list message and chapter title are hidden while loading; season_title is shown
        // again only after a successful parse.
        findViewById(R.id.txt_no_question).setVisibility(View.GONE);
        season_title.setVisibility(View.GONE);
        Log.e("TheoreticalQuestion", "https://quizhub.example/api/v4/theoretical/vocation/" + professionId);
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizhub.example/api/v4/theoretical/vocation/" + professionId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("groups", "AA" + response);
                        avi.hide();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            // Decryption runs before JSON parsing; a parse failure skips both the
                            // list update and the season_title reveal.
                            String data = new DecryptJson().decrypt(response);
                            JSONObject jsonObject = new JSONObject(data);
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                // data is parsed again as an object holding vocation, chapters,
                                // questions and bought.
                                readTheoreticalQuestionArray(jsonObject.getString("data"));
                                season_title.setVisibility(View.VISIBLE);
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
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                    //Error indicating that there was an Authentication Failure while performing the request
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                    //Indicates that the server responded with an error response
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                    //Indicates that there was network error while performing the request
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                    // Indicates that the server response could not be parsed
                }
                Log.e("Error", "errorMEssage: " + error);
                avi.hide();
                if (dialog != null) {
                    dialog.dismiss();
                }
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {

            // Not marked @Override, but this still replaces Volley's hook. When a response body
            // exists, the error becomes a plain VolleyError carrying that body, so none of the
            // subclass branches above match it.
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                    Log.e("volleyError", volleyError + "");
                }
                return volleyError;
            }

            // Same Accept and Bearer headers as the other requests.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }


        };
        // One attempt with a 30-second timeout; the progress dialog stays up until a listener
        // dismisses it.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void readTheoreticalQuestionArray(String data) {
        // A new list is made here, and getQuestionArray then clears and refills that same field.
        itemSampleQuestion = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(data);
            Log.e("question_chapters", object.optString("chapters"));
            Log.e("question_questions", object.optString("questions"));
            Log.e("question_vocation", object.optString("vocation"));
            JSONObject vocation = object.optJSONObject("vocation");
            String isBought = object.optString("bought");
            Log.e("isBought", "A" + isBought);
            // When bought is exactly "false", SampleQuestionActivity is opened for this profession
            // and this activity finishes. finish does not return, so parsing below still runs.
            if (isBought.equals("false")) {
                startActivity(new Intent(this, SampleQuestionActivity.class).putExtra("professionId", professionId));
                finish();
            }
            // The header must be filled first, because it sets chapterCount, time, questionCount
            // and countExamStudent, which the new-exam and history actions read.
            getProfessionData(vocation);
            // Chapters are read with getString, so a missing chapters key throws and skips the
            // question list below.
            getChapters(object.getString("chapters"));
            // The initial question list comes from this same response, not from a chapter request.
            getQuestionArray(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the theoretical load, this does not hide txt_no_question first;
     * readPracticalQuestionArray sets it from the result.
     */
    private void loadSamplePracticalQuestion() {
        progressDialog();
        Log.e("GET_SAMPLE_Practical", "https://quizhub.example/api/v4/practical/vocation/" + professionId);
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizhub.example/api/v4/practical/vocation/" + professionId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("PracticalQuestion1", "AA" + response);
                        avi.hide();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            String data = new DecryptJson().decrypt(response);
                            Log.e("PracticalQuestion2", "AA" + data);
                            JSONObject jsonObject = new JSONObject(data);
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                // On success, data is expected to be a JSON array of practical
                                // items.
                                readPracticalQuestionArray(jsonObject.getString("data"));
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
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                    //Error indicating that there was an Authentication Failure while performing the request
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                    //Indicates that the server responded with an error response
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                    //Indicates that there was network error while performing the request
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                    // Indicates that the server response could not be parsed
                }
                Log.e("Error", "errorMEssage: " + error);
                avi.hide();
                if (dialog != null) {
                    dialog.dismiss();
                }
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;

            }

            // Same error rewrite as the theoretical load: a response body turns the error into a
            // plain VolleyError holding that text.
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                    Log.e("volleyError", volleyError + "");
                }
                return volleyError;
            }
        };
        // One attempt with a 30-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void readPracticalQuestionArray(String data) {
        // The shared list is cleared in place before parsing.
        itemSamplePracticalQuestion.clear();
        try {
            JSONArray jsonArray1 = new JSONArray(data);
            Log.e("array1", "" + jsonArray1);
            // An empty array only shows the message; the adapter is not replaced.
            if (jsonArray1.length() == 0) {
                findViewById(R.id.txt_no_question).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.txt_no_question).setVisibility(View.GONE);
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                    int practicalId = jsonObject2.getInt("id");
                    // id, title, manner and text are required, and a missing one throws and aborts
                    // the whole list. designer is optional and becomes an empty string.
                    String title = jsonObject2.getString("title");
                    String manner = jsonObject2.getString("manner");
                    String text = jsonObject2.getString("text");
                    String designer = jsonObject2.optString("designer");
                    // Titles are numbered from 1 by position; the third item with title T is shown
                    // as 3- T.
                    itemSamplePracticalQuestion.add(new PracticalParentItems(practicalId, (i + 1) + "- " + title, text, designer, manner));
                }
                // The adapter is set once, after all items are added.
                recyclerPractical.setAdapter(new PracticalQuestionAdapter(QuestionsActivity.this, itemSamplePracticalQuestion));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only opt getters, so missing keys give empty strings or 0 and no exception. For
     * example, a missing count_chapters sets chapterCount to 0 and blocks new exams.
     */
    private void getProfessionData(JSONObject profession) throws JSONException {
        title.setText(profession.optString("title"));
        group.setText(profession.optString("category"));
        countExamStudent = profession.optInt("countExamStudent");
        time = profession.optInt("time_exam");
        questionCount = profession.optInt("questions_exam");
        Log.e("time_questionCount", time + "-" + questionCount);
        // Each label is reset to its fixed prefix before the value is appended, so a reload
        // replaces the value instead of adding to it.
        seasonNumber.setText("تعداد فصل: ");
        standard_code.setText("کد استاندارد: ");
        theoreticalQuestion.setText("تعداد سوالات نظری: ");
        questionPracticalNumberHeader.setText("تعداد سوالات عملی: ");
        txt_history_exam.setText("آزمون ها (");
        questionPracticalNumberHeader.append(profession.optString("countPractical"));
        theoreticalQuestion.append(profession.optString("countTheoretical"));
        standard_code.append(profession.optString("code"));
        chapterCount = profession.optInt("count_chapters");
        seasonNumber.append(profession.optString("count_chapters"));
        // With countExamStudent 3, the history tab label ends with (3).
        txt_history_exam.append(countExamStudent + ")");
        // The image URL is kept for the Pic extra of the exam screen and loaded into the header
        // with Glide.
        image = profession.optString("image");
        Glide.with(QuestionsActivity.this)
                .load(image)
                .into(pic);
    }

    /**
     * Rebuilds the chapter chip row from the chapters array. The first chip starts selected, and
     * tapping a chip loads that chapter's questions.
     */
    private void getChapters(String chapters) {
        try {
            JSONArray arrayChapters = new JSONArray(chapters);
            Log.e("", "");
            // Both arrays are sized to the chapter count; with an empty array, the row is simply
            // cleared.
            textSeasons = new TextView[arrayChapters.length()];
            titleSeasons = new TextView[arrayChapters.length()];
            // Old chips are removed so a reload does not duplicate them.
            layoutSeason.removeAllViews();
            for (int i = 0; i < arrayChapters.length(); i++) {
                JSONObject jsonObject = arrayChapters.getJSONObject(i);
                // id is required per chapter and is the value sent to loadQuestionsChapter, while
                // the chip text uses the position: the third chapter is labelled with 3 whatever
                // its id.
                final int id = jsonObject.getInt("id");
                String title = jsonObject.optString("title");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(16, 12, 16, 12);
                Log.e("textSeasons", " فصل " + id);
                // Copied into a final local so the click listener can index the arrays for this
                // chip.
                final int finalI = i;
                textSeasons[i] = new TextView(this);
                titleSeasons[i] = new TextView(this);
                textSeasons[i].setPadding(36, 12, 36, 12);
                textSeasons[i].setLayoutParams(params);
                textSeasons[i].setText(" فصل " + (i + 1));
                titleSeasons[i].setText(title);
                textSeasons[i].setTextColor(ContextCompat.getColor(QuestionsActivity.this, R.color.colorAccent));
                textSeasons[i].setTypeface(ResourcesCompat.getFont(QuestionsActivity.this, R.font.sans_medium));
                textSeasons[i].setTextSize(getResources().getDimension(R.dimen._4sdp));
                textSeasons[i].setBackgroundResource(R.drawable.button_accent_strok);
                textSeasons[i].setGravity(Gravity.CENTER);
                // These run on every pass, but always target index 0, so chip 0 ends up filled and
                // season_title shows the first chapter's title.
                textSeasons[0].setBackgroundResource(R.drawable.button_accent_fill);
                textSeasons[0].setTextColor(ContextCompat.getColor(G.context, R.color.textLightPrimary));
                season_title.setText(titleSeasons[0].getText().toString());
                textSeasons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("finalI", "" + id);
                        // All chips are reset to the outlined style before the tapped one is
                        // filled, so only one chip looks selected.
                        for (int i = 0; i < arrayChapters.length(); i++) {
                            textSeasons[i].setBackgroundResource(R.drawable.button_accent_strok);
                            textSeasons[i].setTextColor(ContextCompat.getColor(G.context, R.color.colorAccent));
                        }
                        season_title.setText(titleSeasons[finalI].getText().toString());
                        textSeasons[finalI].setBackgroundResource(R.drawable.button_accent_fill);
                        textSeasons[finalI].setTextColor(ContextCompat.getColor(G.context, R.color.textLightPrimary));
                        // The list is replaced by the tapped chapter's questions from the server.
                        loadQuestionsChapter(id);
                    }
                });
                Log.e("itemsQuestions", "" + textSeasons.length);
                layoutSeason.addView(textSeasons[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asks the scroll view to move to the chip row's right edge.
        scroll_season.scrollTo(layoutSeason.getRight(), layoutSeason.getTop());
    }

    /**
     * Builds the theoretical list from the questions array; it serves both the vocation response
     * and a chapter response.
     */
    private void getQuestionArray(JSONObject object) {
        itemSampleQuestion.clear();
        try {
            Log.e("question_questions2", "A" + object.getString("questions"));
            JSONArray jsonArray1 = new JSONArray(object.getString("questions"));
            // With no questions, an adapter over the cleared list is set so that old rows
            // disappear.
            if (jsonArray1.length() == 0) {
                findViewById(R.id.txt_no_question).setVisibility(View.VISIBLE);
                recyclerTheoretical.setAdapter(new SampleQuestionAdapter(QuestionsActivity.this, itemSampleQuestion));
            } else {
                findViewById(R.id.txt_no_question).setVisibility(View.GONE);
            }
            // A bad entry throws and ends the loop, keeping the rows already added and shown by
            // the adapter set on the previous pass.
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                String designerName = "";
                int questionId = jsonObject2.getInt("id");
                String titleQuestion = jsonObject2.getString("title");
                String questionImage = jsonObject2.getString("image");
                JSONObject designer = jsonObject2.optJSONObject("designer");
                // designer is optional; when it is absent, designerName stays an empty string.
                if (jsonObject2.optJSONObject("designer") != null) {
                    designerName = designer.optString("name");
                }
                Log.e("titleQuestion", titleQuestion);
                Log.e("itemSampleQuestion", "A" + itemSampleQuestion.size());
                // Fills arrayAnswer for this question, and the ItemList on the next line takes
                // that list.
                getAnswers(jsonObject2);
                itemSampleQuestion.add(new ItemList(questionId, (i + 1) + "- " + titleQuestion, questionImage, arrayAnswer, designerName));
                // A new adapter is set on each pass; only the one from the last pass stays.
                recyclerTheoretical.setAdapter(new SampleQuestionAdapter(QuestionsActivity.this, itemSampleQuestion));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the answers array of one question into a new list, so each question keeps its own
     * list.
     */
    private void getAnswers(JSONObject object) throws JSONException {
        arrayAnswer = new ArrayList<>();
        arrayAnswer.clear();
        // id, title, correct and image are required for each answer; a missing key throws to
        // getQuestionArray and stops the list there.
        JSONArray answerArray = new JSONArray(object.getString("answers"));
        Log.e("answerArray", "" + answerArray.length());
        for (int j = 0; j < answerArray.length(); j++) {
            JSONObject jsonObject3 = answerArray.getJSONObject(j);
            int answerId = jsonObject3.getInt("id");
            String titleAnswer = jsonObject3.getString("title");
            String correctAnswer = jsonObject3.getString("correct");
            String imageAnswer = jsonObject3.getString("image");
            Log.e("imageAnswer", "" + imageAnswer);
            Log.e("titleAnswer", "" + titleAnswer);
            // correct is kept as the server's string, and the two middle fields are empty strings.
            arrayAnswer.add(new ItemList(answerId, titleAnswer, correctAnswer, "", "", imageAnswer));
        }
    }

    /**
     * Fetches one chapter's questions by chapter id and hands them to getQuestionArray.
     */
    private void loadQuestionsChapter(final int id) {
        avi.show();
        // The list is hidden while loading and shown again on both the success and the error path.
        recyclerTheoretical.setVisibility(View.GONE);
        Log.e("GET_SAMPLE_THEORETICAL", "https://quizhub.example/api/v4/vocation/chapter/" + id);
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizhub.example/api/v4/vocation/chapter/" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        recyclerTheoretical.setVisibility(View.VISIBLE);
                        Log.e("questionChapter", "AA" + response);
                        avi.hide();
                        try {
                            String data = new DecryptJson().decrypt(response);
                            JSONObject jsonObject = new JSONObject(data);
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                            } else if (success.equals("true")) {
                                // data is read as an object that has a questions array, the same
                                // shape getQuestionArray reads from the vocation response.
                                getQuestionArray(jsonObject.getJSONObject("data"));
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
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                    // This request has no parseNetworkError override, so an AuthFailureError
                    // arrives as that type and signs the user out.
                    UnknownUser.getInstance().signOut(QuestionsActivity.this);
                    //Error indicating that there was an Authentication Failure while performing the request
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                    //Indicates that the server responded with an error response
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                    //Indicates that there was network error while performing the request
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                    // Indicates that the server response could not be parsed
                }
                Log.e("Error", "errorMEssage: " + error);
                recyclerTheoretical.setVisibility(View.VISIBLE);
                avi.hide();
                // The try_it snackbar is shown for every failure except an auth failure, which has
                // already signed the user out.
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }


        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    /**
     * Asks the server to create an exam for this profession and, on success, opens NewTestActivity
     * with the returned exam.
     */
    private void createExam() {
        progressDialog();
        // The list stays hidden until a listener runs; both paths show it again.
        recyclerTheoretical.setVisibility(View.GONE);
        Log.e("createExam", "https://quizhub.example/api/v4/create/exam/" + professionId);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://quizhub.example/api/v4/create/exam/" + professionId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        recyclerTheoretical.setVisibility(View.VISIBLE);
                        Log.e("responseCreateExam", ":" + response);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            DecryptJson decryptJson = new DecryptJson();
                            String data = decryptJson.decrypt(response);
                            JSONObject object = new JSONObject(data);
                            String success = object.getString("success");
                            if (success.equals("false")) {
                                // On failure, code 402 opens the purchase dialog and 406 shows the
                                // server message. Any other code shows nothing.
                                if (object.optString("code").equals("402")) {
                                    // The int at data.data is read with optInt, so it is 0 when
                                    // absent, and passed to dialogNonFree.
                                    int phone = object.getJSONObject("data").optInt("data");
                                    dialogNonFree(object.getString("message"), phone);
                                } else if (object.optString("code").equals("406")) {
                                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("message"));
                                }
                            } else if (success.equals("true")) {
                                // data must hold a questions value, read as a string, and an exam
                                // object with exam_id; a missing key throws, and no screen is
                                // opened.
                                JSONObject data2 = object.getJSONObject("data");
                                String questions = data2.getString("questions");
                                JSONObject examObject = data2.getJSONObject("exam");
                                int examId = examObject.getInt("exam_id");
                                // Title and StandardCode are copied from the TextViews, so
                                // StandardCode includes the label prefix set in getProfessionData.
                                // QuestionCount and Time come from the same profession data.
                                startActivity(new Intent(QuestionsActivity.this, NewTestActivity.class).
                                        putExtra("ExamId", examId).
                                        putExtra("Title", title.getText().toString()).
                                        putExtra("Pic", image).
                                        putExtra("StandardCode", standard_code.getText().toString()).
                                        putExtra("Questions", questions).
                                        putExtra("QuestionCount", questionCount).
                                        putExtra("Time", time));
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
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                    // As in loadQuestionsChapter, an auth failure signs the user out and, below,
                    // shows no snackbar.
                    UnknownUser.getInstance().signOut(QuestionsActivity.this);
                    //Error indicating that there was an Authentication Failure while performing the request
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                    //Indicates that the server responded with an error response
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                    //Indicates that there was network error while performing the request
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                    // Indicates that the server response could not be parsed
                }
                Log.e("Error", "errorMEssage: " + error);
                recyclerTheoretical.setVisibility(View.VISIBLE);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }


        };
        // One attempt with a 30-second timeout, so the POST is not resent after a timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }

    /**
     * Shows the server message in the dialog_warning layout, with the icon tinted in the accent
     * color.
     */
    private void dialogNonFree(final String message, final int phone) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuestionsActivity.this);
        LayoutInflater inflater = G.layoutInflater;
        View dialogLayout = inflater.inflate(R.layout.dialog_warning, null);
        alertDialog.setView(dialogLayout);
        ImageView icon = dialogLayout.findViewById(R.id.icon);
        TextView message_dialog = dialogLayout.findViewById(R.id.message_dialog);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        message_dialog.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.sans_medium));
        message_dialog.setText(message);
        AlertDialog dialog = alertDialog.create();
        dialog.setIcon(R.drawable.ic_close);
        // The neutral button dismisses the dialog and calls buyExam.
        alertDialog.setNeutralButton("خرید آزمون", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                buyExam();
            }
        });
        alertDialog.show();
    }

    /**
     * Requests a purchase for this profession and opens the returned payment page in an external
     * viewer.
     */
    private void buyExam() {
        progressDialog();
        Log.e("URL", "https://quizhub.example/api/v4/buy/vocation/" + professionId);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://quizhub.example/api/v4/buy/vocation/" + professionId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("buyProfession", "AA" + response);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            DecryptJson decryptJson = new DecryptJson();
                            String data = decryptJson.decrypt(response);
                            JSONObject object = new JSONObject(data);
                            String success = object.getString("success");
                            if (success.equals("false")) {
                                // On failure, data is shown as the snackbar text, so it must be a
                                // string.
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("data"));
                            } else if (success.equals("true")) {
                                Log.e("data", "" + object.getString("data"));
                                JSONObject data2 = object.getJSONObject("data");
                                // data is an object with token and url. The token is kept in
                                // purchaseToken and appended to the URL.
                                purchaseToken = data2.getString("token");
                                String URL = data2.getString("url");
                                // With url U and token T, the page opened is U/T, handled by
                                // whatever app takes an ACTION_VIEW intent for it.
                                startActivity(new Intent(Intent.ACTION_VIEW).
                                        setData(Uri.parse(URL + "/" + purchaseToken)));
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
                    Log.e("Error", "Nadia-AuthFailureError:" + error);
                    //Error indicating that there was an Authentication Failure while performing the request
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                    //Indicates that the server responded with an error response
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                    //Indicates that there was network error while performing the request
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                    // Indicates that the server response could not be parsed
                }
                Log.e("Error", "errorMEssage: " + error);
                if (dialog != null) {
                    dialog.dismiss();
                }
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }

            // With an empty map, Volley's default body encoding sends no request body.
            protected Map<String, String> getParams() {
                Map<String, String> Params = new HashMap<>();
                return Params;
            }

            // Declares a JSON content type for the POST.
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // One attempt with a 30-second timeout, and a backoff multiplier of 1.0.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }
}
