/*
 * Shows a profession's sample questions and sells access to it. onCreate reads the professionId
 * extra and calls loadSampleQuestion, whose response goes through DecryptJson and is then routed
 * by its bought flag. "true" or "free" jumps straight to QuestionsActivity, while "false" fills
 * the header through getProfessionData and the list through getQuestionArray, which calls
 * getAnswers for each question. The purchase button calls buyProfession, which stores
 * purchaseToken and opens the returned shop URL in another app; on return, onRestart sees the
 * token and calls buyCallBack to check the result. The dialog field holds the latest wait dialog
 * so that responses and onBackPressed can dismiss it.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.SampleQuestionAdapter;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.cyvivia.projects.testit.utils.UnknownUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SampleQuestionActivity extends AppCompatActivity {

    private AVLoadingIndicatorView avi;
    /**
     * The four count and code views get a fixed label in getProfessionData and then have the
     * server value appended to it.
     */
    private TextView theoreticalQuestion, practicalQuestion, seasonNumber, standard_code,
            title, txtPurchase, group;
    private ImageView pic;
    private LinearLayout btnPurchase;
    private RecyclerView recycler;
    private SampleQuestionAdapter adapter;
    /**
     * Rebuilt as a new list on every readSampleQuestionArray call, so a reload after a purchase
     * check does not add the questions twice.
     */
    private List<ItemList> itemSampleQuestion;
    /**
     * Scratch field written by getAnswers and read right after it in getQuestionArray. Each call
     * allocates a new list, so every question's ItemList keeps its own answers.
     */
    private List<ItemList> arrayAnswer;
    /**
     * price stays 0 unless the server reports bought "false", and the purchase button ignores
     * clicks while it is 0. professionId is 0 when the intent has no extra.
     */
    private int price = 0, professionId = 0;
    private DecimalFormat formatter;
    /**
     * Holds the raw "bought" string from the server; only "false", "true" and "free" are acted on.
     */
    private String isBought = "";
    /**
     * Empty until buyProfession gets a token. A non-empty value makes onRestart call buyCallBack,
     * and nothing here resets it, so every later restart repeats that check.
     */
    String purchaseToken = "";
    /**
     * Overwritten by each progressDialog call, so only the most recent wait dialog can be
     * dismissed through it.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_question);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        initViews();
        // getInt returns 0 for a missing key, so the field keeps 0 when the extra is absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            professionId = bundle.getInt("professionId");
        }
        // Must come after initViews, because the response handlers use avi, recycler and the text
        // views.
        loadSampleQuestion();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        // Groups digits in threes; for example, 1500000 is shown as 1,500,000 under a locale that
        // uses commas.
        formatter = new DecimalFormat("###,###");
        avi = findViewById(R.id.avi);
        title = findViewById(R.id.title);
        txtPurchase = findViewById(R.id.txt_purchase);
        group = findViewById(R.id.group);
        seasonNumber = findViewById(R.id.season_number);
        standard_code = findViewById(R.id.standard_code);
        theoreticalQuestion = findViewById(R.id.question_theoretical);
        practicalQuestion = findViewById(R.id.question_practical);
        pic = findViewById(R.id.pic);
        btnPurchase = findViewById(R.id.btn_purchase);
        recycler = findViewById(R.id.question);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The list is only ever given a new adapter, never resized in place, which is what fixed
        // size allows.
        recycler.setHasFixedSize(true);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("price", "" + price);
                Log.e("buyProfession", "true");
                // The price stays 0 if the server sent no price or the profession is not for sale,
                // so the request is never sent in that case.
                if (price > 0)
                    buyProfession();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the payment page: ask for the result of the purchase just started.
        if (!purchaseToken.isEmpty())
            buyCallBack();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets views inflated by this activity get the library's font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows the inflated warning layout with an accent-tinted icon and a fixed font. It has one
     * neutral button that only dismisses it, and it is called when a not-yet-bought profession is
     * displayed.
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = G.layoutInflater.inflate(R.layout.dialog_warning, null);
        builder.setView(view);
        ImageView icon = view.findViewById(R.id.icon);
        TextView message_dialog = view.findViewById(R.id.message_dialog);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        message_dialog.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.sans_medium));
        AlertDialog dialog = builder.create();
        dialog.setIcon(R.drawable.ic_close);
        builder.setNeutralButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fetches the profession and its sample questions for professionId with a GET request. A
     * successful answer is handed to readSampleQuestionArray, and a failure shows a retry message.
     */
    private void loadSampleQuestion() {
        avi.show();
        Log.e("loadSampleQuestion", "https://quizapp.example/api/v4/theoretical/vocation/" + professionId);
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/theoretical/vocation/" + professionId,
                response -> {
                    Log.e("loadSampleQuestion", "AA" + response);
                    avi.hide();
                    try {
                        // The body is passed through DecryptJson.decrypt before JSON parsing; a
                        // parse failure lands in the catch below with the spinner already hidden.
                        String jsonString = new DecryptJson().decrypt(response);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String success = jsonObject.getString("success");
                        // success is compared as a string; any value other than "false" or "true"
                        // leaves the screen empty with no message.
                        if (success.equals("false"))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                        else if (success.equals("true")) {
                            readSampleQuestionArray(jsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            VolleyLog.d("Error: ", "Error: " + error.getMessage());
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
            } else if (error instanceof AuthFailureError) {
                Log.e("Error", "Mina-AuthFailureError:" + error);
                // An authentication failure signs the user out, and the check further down
                // suppresses the retry snackbar for this case only.
                UnknownUser.getInstance().signOut(this);
            } else if (error instanceof ServerError) {
                Log.e("Error", "ServerError:" + error);
            } else if (error instanceof NetworkError) {
                Log.e("Error", "NetworkError:" + error);
            } else if (error instanceof ParseError) {
                Log.e("Error", "ParseError:" + error);
            }
            Log.e("Error", "errorMEssage: " + error);
            avi.hide();
            if (!(error instanceof AuthFailureError))
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                // If no token is stored, string concatenation turns the null into the literal text
                // "Bearer null".
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));

                return headers;
            }


        };

        // 30 second timeout with zero retries, so each failure reaches the error listener once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void readSampleQuestionArray(String data) {
        itemSampleQuestion = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.e("bought", jsonObject.getString("bought"));
            JSONObject jsonObjectVocation = jsonObject.getJSONObject("vocation");
            isBought = jsonObject.getString("bought");
            // Values other than the three cases fall through silently and nothing is shown.
            switch (isBought) {
                case "false":
                    getProfessionData(jsonObjectVocation);
                    getQuestionArray(jsonObject);
                    break;
                case "true":
                case "free":
                    // professionId is forwarded so that QuestionsActivity opens the same
                    // profession; finish removes this page from the back stack.
                    startActivity(new Intent(this, QuestionsActivity.class).putExtra("professionId",professionId));
                    finish();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getQuestionArray(JSONObject response) {
        JSONArray array;
        try {
            Log.e("question_questions2", "A" + response.getString("questions"));
            array = new JSONArray(response.getString("questions"));
            // Only the empty-state text is shown; the loop below then does nothing.
            if (array.length() == 0) findViewById(R.id.txt_no_question).setVisibility(View.VISIBLE);
            int repeat = 0;
            while (repeat < array.length()) {
                JSONObject jsonObject = array.getJSONObject(repeat);
                String titleQuestion = jsonObject.getString("title");
                String picQuestion = jsonObject.getString("image");
                JSONObject jsonObject1 = jsonObject.getJSONObject("designer");
                String designer = jsonObject1.getString("name");
                Log.e("titleQuestion", "" + titleQuestion);
                Log.e("designer", "A" + designer);
                // Must run before the ItemList is built, because it replaces arrayAnswer with this
                // question's answers.
                getAnswers(jsonObject);
                // ++repeat both advances the loop and makes the numbering start at 1, so index 0
                // with title "Q" becomes "1- Q".
                itemSampleQuestion.add(new ItemList(1, ++repeat + "- " + titleQuestion, picQuestion, arrayAnswer, designer));
                // A new adapter is set on every pass, so the list is already visible for the
                // questions parsed so far if a later one throws.
                adapter = new SampleQuestionAdapter(this, itemSampleQuestion);
                recycler.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getProfessionData(JSONObject professionObject) {
        // optString yields an empty string for a missing key, so absent fields show blank rather
        // than throwing.
        title.setText("" + professionObject.optString("title"));
        group.setText(professionObject.optString("category"));
        // Each label is set first and the value appended below; for example, count_chapters 5
        // shows as the label followed by "5".
        seasonNumber.setText("تعداد فصل: ");
        standard_code.setText("کد استاندارد: ");
        theoreticalQuestion.setText("تعداد سوالات نظری: ");
        practicalQuestion.setText("تعداد سوالات عملی: ");

        practicalQuestion.append(professionObject.optString("countPractical"));
        theoreticalQuestion.append(professionObject.optString("countTheoretical"));
        standard_code.append(professionObject.optString("code"));
        seasonNumber.append(professionObject.optString("count_chapters"));
        // Glide loads the image asynchronously into pic; an empty URL simply leaves it unloaded.
        Glide.with(this).load(professionObject.optString("image")).into(pic);
        Log.e("price_", "" + professionObject.optInt("price"));

        Log.e("isBought", "A" + isBought);
        switch (isBought) {
            case "false":
                // optInt yields 0 when price is missing or not numeric, which disables the
                // purchase button.
                price = professionObject.optInt("price");
                // For example, 250000 becomes "250,000" followed by the rial suffix string.
                txtPurchase.setText(formatter.format(price));
                txtPurchase.append(getString(R.string.rial));
                dialog();
                break;
            // Both already-owned branches set price to 0 so that the purchase button stays inert,
            // and both offer a direct jump to the exam.
            case "true":
                txtPurchase.setText("شما این حرفه را خریده اید!");
                txtPurchase.setTextSize(14);
                boughtDialog("شما این حرفه را خریده اید!");
                price = 0;
                break;
            case "free":
                txtPurchase.setText("حرفه رایگان است");
                txtPurchase.setTextSize(15);
                boughtDialog("این حرفه برای شما رایگان درنظر گرفته شده است!");
                price = 0;
                break;
        }
    }

    private void getAnswers(JSONObject jsonObject) throws JSONException {
        arrayAnswer = new ArrayList<>();
        // answers is read as a string and re-parsed, so it must be valid JSON array text.
        JSONArray answerArray = new JSONArray(jsonObject.getString("answers"));
        Log.e("answerArray", "" + answerArray.length());
        for (int j = 0; j < answerArray.length(); j++) {
            JSONObject jsonObjectAnswer = answerArray.getJSONObject(j);
            int id = jsonObjectAnswer.getInt("id");
            String titleAnswer = jsonObjectAnswer.getString("title");
            String picAnswer = jsonObjectAnswer.getString("image");
            String correctAnswer = jsonObjectAnswer.getString("correct");

            // The correct flag is kept as the server's string, not a boolean, together with the
            // answer id, title and image.
            arrayAnswer.add(new ItemList(id, titleAnswer, correctAnswer, "", "", picAnswer));
        }

    }

    /**
     * Asks the server to start a purchase and opens the returned payment page in whatever app
     * handles the URL. The wait dialog is dismissed on every response and error.
     */
    private void buyProfession() {
        progressDialog();
        Log.e("URL", "https://quizapp.example/api/v4/buy/vocation/" + professionId);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://quizapp.example/api/v4/buy/vocation/" + professionId,
                response -> {
                    Log.e("buyProfession", "AA" + response);

                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        String data = response;
                        DecryptJson decryptJson = new DecryptJson();
                        String jsonString = decryptJson.decrypt(data);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String success = jsonObject.getString("success");
                        if (success.equals("false"))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                        else if (success.equals("true")) {
                            Log.e("data", "" + jsonObject.getString("data"));
                            JSONObject object = jsonObject.getJSONObject("data");
                            // The token is stored before leaving, so that onRestart can query it
                            // once the user comes back.
                            purchaseToken = object.getString("token");
                            String urlToShop = object.getString("url");
                            startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse(urlToShop + '/' + purchaseToken)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            VolleyLog.d("Error: ", "Error: " + error.getMessage());
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
            } else if (error instanceof AuthFailureError) {
                Log.e("Error", "Mina-AuthFailureError:" + error);
            } else if (error instanceof ServerError) {
                Log.e("Error", "ServerError:" + error);
            } else if (error instanceof NetworkError) {
                Log.e("Error", "NetworkError:" + error);
            } else if (error instanceof ParseError) {
                Log.e("Error", "ParseError:" + error);
            }
            Log.e("Error", "errorMEssage: " + error);
            if (dialog != null)
                dialog.dismiss();
            // Unlike loadSampleQuestion, every error type here, including auth failure, shows the
            // retry snackbar and nothing signs out.
            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // No form parameters are sent; the request body is therefore empty despite the
                // JSON content type.
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // With zero retries, a timed-out purchase request is never sent a second time by the
        // queue.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }

    /**
     * Queries the outcome of the purchase identified by purchaseToken. Depending on refrence_id,
     * it either reloads the page or offers where to go next through selectDialog.
     */
    private void buyCallBack() {
        progressDialog();
        Log.e("URL", "https://quizapp.example/api/v4/purchase" + purchaseToken);
        StringRequest postRequest = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/purchase/" + purchaseToken,
                response -> {
                    Log.e("buyCallBack", "AA" + response);
                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        String data = response;
                        // The response is parsed directly as JSON, without the DecryptJson step
                        // the other two requests use, and the failure text is read from "message"
                        // not "data".
                        JSONObject jsonObject = new JSONObject(data);
                        String success = jsonObject.getString("success");
                        if (success.equals("false"))
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("message"));
                        else if (success.equals("true")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("result"));
                            // When refrence_id contains "null" the purchase is treated as
                            // incomplete and the page reloads; a reload then redirects only if the
                            // server now reports the profession as bought or free.
                            if (object.getString("refrence_id").contains("null"))
                                loadSampleQuestion();
                            else selectDialog();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            VolleyLog.d("Error: ", "Error: " + error.getMessage());
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
            } else if (error instanceof AuthFailureError) {
                Log.e("Error", "Mina-AuthFailureError:" + error);
            } else if (error instanceof ServerError) {
                Log.e("Error", "ServerError:" + error);
            } else if (error instanceof NetworkError) {
                Log.e("Error", "NetworkError:" + error);
            } else if (error instanceof ParseError) {
                Log.e("Error", "ParseError:" + error);
            }
            Log.e("Error", "errorMEssage: " + error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }


    /**
     * Builds and shows a fresh wait dialog and stores it in the dialog field, replacing any
     * earlier reference.
     */
    private void progressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.please_wait);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown after a confirmed purchase. One button goes to UserProfessionActivity and the other to
     * QuestionsActivity for this profession; both finish this page.
     */
    private void selectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.success_purchase);
        builder.setPositiveButton(R.string.user_profession, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(SampleQuestionActivity.this, UserProfessionActivity.class));
                finish();
            }
        });
        builder.setNegativeButton(R.string.exam_this_profession, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(SampleQuestionActivity.this, QuestionsActivity.class).putExtra("professionId", professionId));
                finish();
            }
        });
        builder.show();
    }

    /**
     * Shows the given message with a single button that opens QuestionsActivity for this
     * profession and closes this page.
     */
    private void boughtDialog(String massage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(massage);
        builder.setNeutralButton(R.string.exam_this_profession, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(SampleQuestionActivity.this, QuestionsActivity.class).putExtra("professionId", professionId));
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Closes a still-showing wait dialog before the activity finishes, so it is not left
        // attached to a finishing activity.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onBackPressed();
    }

}
