/*
 * Runs a timed multiple-choice exam screen. Question data arrives as JSON text in the launching
 * intent, is parsed into ItemList objects, and is shown one question per ViewPager page, with a
 * strip of numbered circles and a number grid for jumping between pages. Each checked radio button
 * appends its question id and answer id to two comma-terminated strings held by the activity. When
 * the user confirms ending, or the countdown reaches zero, those strings are posted as JSON with a
 * bearer token. The decrypted reply then fills a result dialog. getNewTest must build
 * textNumberArray before any page exists, because the page and answer listeners index it by
 * position.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.iwgang.countdownview.CountdownView;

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
import com.bumptech.glide.request.RequestOptions;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.cyvivia.projects.testit.utils.UnknownUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is also the countdown's end listener, so onEnd below is the automatic submission
 * path that runs when the timer reaches zero.
 */
public class NewTestActivity extends AppCompatActivity implements CountdownView.OnCountdownEndListener {

    private TextView txtQuestionNumber;
    private CountdownView mCountdownView;
    /**
     * questions holds the raw JSON text of the question array, exactly as it came in the intent
     * extras; getNewTest is what parses it.
     */
    private String title, standardCode, questions;

    /**
     * Holds one circle per question, indexed by page position, so index i always belongs to
     * ViewPager page i and is recoloured when that question gets an answer.
     */
    private TextView[] textNumberArray;

    /**
     * questionCount comes from the extras and, rather than the JSON array's length, decides how
     * many questions are read and how many number circles are drawn.
     */
    private int examId = 0, questionCount = 0;
    /**
     * The exam length in minutes; onCreate multiplies it up to milliseconds for the countdown.
     */
    int time;
    /**
     * Both strings grow in step, one comma-terminated id per checked answer, so the nth question
     * id pairs with the nth answer id; endExam strips the final comma before sending.
     */
    private String answeredQuestionIds = "", chosenAnswerIds = "";
    List<ItemList> itemsQuestions;
    /**
     * Reassigned by getAnswers for every question, so after parsing it holds only the last
     * question's answers.
     */
    List<ItemList> arrayAnswer = new ArrayList<>();
    private LinearLayout layoutNumber;
    private ArrayList<String> questionsId;
    private ArrayList<String> answersId;
    /**
     * The three number lists feed the three grid adapters built in onCreate; only the first is
     * attached to the grid.
     */
    private ArrayList<Integer> number1;
    private ArrayList<Integer> number2,number3;

    private GridView gridView;
    private ImageView arrow_prev, arrow_next;
    /**
     * Shared between progressDialog, which creates it, and both request callbacks, which dismiss
     * it.
     */
    AlertDialog dialog;

    private ViewPager viewPagerQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_test);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final ImageView pic=findViewById(R.id.pic);
        // Without extras every field keeps its default: examId and questionCount stay 0, and the
        // strings stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            examId = bundle.getInt("ExamId");
            title = bundle.getString("Title");
            standardCode = bundle.getString("StandardCode");
            // Appending an empty string turns a missing extra into the text "null"; that text
            // fails to parse as a JSONArray, so getNewTest's catch leaves the question list empty.
            questions = bundle.getString("Questions") + "";
            time = bundle.getInt("Time");
            questionCount = bundle.getInt("QuestionCount");
            String url=bundle.getString("Pic");
            // Glide loads the header picture into the view asynchronously.
            Glide.with(this).load(url).into(pic);
        }
        questionsId = new ArrayList<>();
        answersId = new ArrayList<>();

        Log.e("newTest_examId", ":" + examId);
        Log.e("newTest_time", ":" + time);
        Log.e("newTest_title", ":" + title);
        Log.e("newTest_standardCode", ":" + standardCode);
        Log.e("newTest_questionNumber", ":" + questionCount);

        TextView txtTitle, txtStandardCode;

        txtTitle = findViewById(R.id.title_new_test);
        txtStandardCode = findViewById(R.id.standard_code_new_test);
        txtQuestionNumber = findViewById(R.id.question_number_new_test);
        mCountdownView = findViewById(R.id.counter_down);

        mCountdownView.setOnCountdownEndListener(this);

        viewPagerQuestion = findViewById(R.id.viewPagerQuestion);
        // The adapter rebuilds a page from scratch whenever it is re-instantiated, with no radio
        // button checked. A limit of 40 pages on each side keeps pages alive, so a chosen answer
        // stays visible while the user moves around an exam of up to that span.
        viewPagerQuestion.setOffscreenPageLimit(40);

        txtTitle.setText(title);
        txtStandardCode.setText(standardCode);

        layoutNumber = findViewById(R.id.layout_number);

        // Converts minutes to milliseconds; for example, a time of 20 starts the timer at 20 × 60
        // × 1000 = 1,200,000 ms.
        mCountdownView.start(time * 60 * 1000);

        // Must run after layoutNumber and viewPagerQuestion are found, because it adds the number
        // circles to the first and sets the adapter on the second.
        getNewTest(questions);


        findViewById(R.id.layout_end_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the timer while the confirm dialog is open, so the countdown cannot end
                // underneath it; both dialog buttons either restart or stop it again.
                mCountdownView.pause();

                dialogConfirm();
            }
        });

        number1=new ArrayList<>();
        number2=new ArrayList<>();
        number3=new ArrayList<>();
        // Builds three runs of 16 numbers: number1 holds 1 to 16, number2 holds 17 to 32, and
        // number3 holds 25 to 40.
        for(int i=0;i<16;i++){
            Log.e("number1",(i+1)+"");
            Log.e("number2",(16+i+5)+"");
            number1.add(i+1);
            number2.add((16+i+1));
            number3.add((16+i+9));
        }

        gridView=findViewById(R.id.gridView);

        arrow_prev=findViewById(R.id.arrow_prev);
        arrow_next=findViewById(R.id.arrow_next);

        arrow_prev.setColorFilter(Color.RED);
        arrow_next.setColorFilter(Color.RED);

        ArrayAdapter adapter1 = new ArrayAdapter(NewTestActivity.this,
                R.layout.item_number, R.id.item_numbers, number1);
        ArrayAdapter adapter2 = new ArrayAdapter(NewTestActivity.this,
                R.layout.item_number, R.id.item_numbers, number2);
        ArrayAdapter adapter3 = new ArrayAdapter(NewTestActivity.this,
                R.layout.item_number, R.id.item_numbers, number3);

        Log.e("adapter1.getCount()",adapter1.getCount()+"");
        Log.e("adapter2.getCount()",adapter2.getCount()+"");
        Log.e("adapter3.getCount()",adapter2.getCount()+"");
        gridView.setAdapter(adapter1);
        // The grid position is zero-based while the labels start at 1, so tapping label 5
        // (position 4) opens page 4, the fifth question.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                Log.e("pos_1",position+"");
                viewPagerQuestion.setCurrentItem(position);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font setup to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shared by the end-test button and the back key, so both paths ask before submitting. The
     * dialog cannot be dismissed by touching outside it; one of its buttons must be pressed.
     */
    private void dialogConfirm() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.confirm_end_test);
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Declining restarts the countdown that the end-test tap paused, so the exam
                // continues.
                mCountdownView.restart();

                dialog.dismiss();
            }
        });
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // Submission needs at least one recorded answer. endExam trims the last character
                // of both strings, and an empty string would make that substring call fail, so an
                // empty attempt only shows a message and the timer restarts.
                if (answeredQuestionIds.length() > 0 && chosenAnswerIds.length() > 0) {
                    mCountdownView.stop();
                    endExam();
                } else {
                    mCountdownView.restart();
                    SnackBar.getInstance().showSnackBar(
                            findViewById(R.id.content),
                            "شما هنوز به سوالی پاسخ نداده اید!"
                    );
                }
            }
        });
        alert.show();
    }

    /**
     * Parses the question JSON into itemsQuestions, draws one tappable number circle per question,
     * and attaches the pager adapter together with a page listener that scrolls the number strip.
     * Each array element must have id, title, image and answers keys. A missing key or an index
     * beyond the array's length throws JSONException, which stops the loop and keeps the questions
     * already read.
     */
    private void getNewTest(String questions) {

        itemsQuestions = new ArrayList<>();

        Log.e("question_array ", "question" + questions);
        JSONArray array = null;
        try {
            array = new JSONArray(questions);

            txtQuestionNumber.setText("تعداد سوالات : " + questionCount);

            // Iterates up to questionCount, not array.length(). With a count of 10 and an array of
            // only 8, reading index 8 throws and leaves 8 questions parsed.
            for (int i = 0; i < questionCount; i++) {
                String title;
                String url;
                int id;

                JSONObject object = array.getJSONObject(i);

                id = object.getInt("id");
                title = object.getString("title");
                url = object.getString("image");

                Log.e("titleQuestion", title);
                Log.e("idQuestion", id + "");
                Log.e("image", "" + url);

                // getAnswers replaces the arrayAnswer field with a fresh list, so the list handed
                // to this question's ItemList is not shared with the next question.
                getAnswers(object);

                itemsQuestions.add(new ItemList(id, title, url, arrayAnswer, ""));

                Log.e("size_of_itemsQuestions", itemsQuestions.size() + "");
            }
            Log.e("size_of_arrayAnswer", arrayAnswer.size() + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The circles are built from questionCount even when parsing failed, so the strip can hold
        // more circles than there are pages.
        textNumberArray = new TextView[questionCount];

        for (int i = 0; i < questionCount; i++) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The margins are raw pixel values, 12 px on each side, not density-scaled units.
            params.setMargins(12, 0, 12, 0);

            // A final copy of the loop index is needed for the anonymous click listener to
            // capture; tapping circle i opens page i.
            final int finalI = i;
            textNumberArray[i] = new TextView(this);
            textNumberArray[i].setLayoutParams(params);
            textNumberArray[i].setText(String.valueOf(i + 1));
            textNumberArray[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            textNumberArray[i].setTypeface(ResourcesCompat.getFont(this, R.font.sans_light));
            textNumberArray[i].setTextSize(getResources().getDimension(R.dimen._4sdp));
            textNumberArray[i].setBackgroundResource(R.drawable.circle_primary_outline);
            textNumberArray[i].setGravity(Gravity.CENTER);
            textNumberArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPagerQuestion.setCurrentItem(finalI);
                }
            });
            layoutNumber.addView(textNumberArray[i]);

        }


        Log.e("ate_itemsQuestions", itemsQuestions.size() + "");
        Log.e("ate_arrayAnswer", arrayAnswer.size() + "");

        // The adapter reads each page's answers through its ItemList; the arrayAnswer argument is
        // just kept in the adapter's field.
        QuestionAdapter adapter = new QuestionAdapter(this, itemsQuestions, arrayAnswer);

        viewPagerQuestion.setAdapter(adapter);

        final HorizontalScrollView hsv = findViewById(R.id.scroll);

        viewPagerQuestion.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.e("position", "A" + position);
                // Scrolls the horizontal strip to the selected circle's own offset, so swiping
                // pages keeps the matching number in view. Position stays in range because pages
                // never outnumber circles.
                int x = textNumberArray[position].getLeft();
                int y = textNumberArray[position].getTop();

                hsv.scrollTo(x, y);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Reads the answers value with getString, which in org.json returns the text of a nested array
     * too, so this parses either a JSON-encoded string or an inline array. Each answer needs id,
     * title and image, or the exception reaches getNewTest's catch.
     */
    private void getAnswers(JSONObject object) throws JSONException {

        arrayAnswer = new ArrayList<>();

        JSONArray answerArray = new JSONArray(object.getString("answers"));

        Log.e("answerArray", answerArray.length() + "");

        for (int j = 0; j < answerArray.length(); j++) {

            String titleAnswer;
            int idAnswer;
            String imageAnswer;

            JSONObject objectAnswer = answerArray.getJSONObject(j);

            idAnswer = objectAnswer.getInt("id");
            titleAnswer = objectAnswer.getString("title");
            imageAnswer = objectAnswer.getString("image");

            Log.e("titleAnswer", titleAnswer + "");
            Log.e("imageAnswer_", imageAnswer + "");

            // The answer's image goes into the last constructor slot, while the question's image
            // in getNewTest goes into the third.
            arrayAnswer.add(new ItemList(idAnswer, titleAnswer, "", "", "",imageAnswer));
        }
    }

    /**
     * Shows a simple wait message and stores the dialog in the field, so whichever request
     * callback runs can dismiss it.
     */
    private void progressDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.please_wait);

        dialog = builder.create();

        dialog.show();
    }

    /**
     * Posts the collected answers and handles the reply. The caller must ensure both id strings
     * are non-empty, because each is cut to length minus one. For example, "12,15," becomes
     * "12,15" and "40,52," becomes "40,52", so the body is
     * {"questions":"12,15","answers":"40,52"}.
     */
    private void endExam() {

        JSONObject jsonObject = new JSONObject();

        Log.e("questions", ":" + answeredQuestionIds.substring(0, answeredQuestionIds.length() - 1));
        try {

            jsonObject.put("questions", answeredQuestionIds.substring(0, answeredQuestionIds.length() - 1));
            jsonObject.put("answers", chosenAnswerIds.substring(0, chosenAnswerIds.length() - 1));

        } catch (JSONException exception) {
            System.out.println("error: " + exception);
        }

        final String requestBody = jsonObject.toString();

        // The wait dialog opens before the request is queued, so it is already showing when either
        // callback runs.
        progressDialog();

        // The exam id taken from the intent extras becomes the final path segment of the endpoint.
        String urlEndPoint = "https://testapp.example/api/v4/end/exam/" + examId;

        Log.e("URL", "https://testapp.example/api/v4/end/exam/" + examId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlEndPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("endExam", "AA" + response);

                        if (dialog != null)
                            dialog.dismiss();

                        try {
                            DecryptJson decryption=new DecryptJson();
                            // The response body is passed through DecryptJson before it is parsed,
                            // and the decrypted text must be a JSON object with success and data
                            // keys.
                            String decrypt=decryption.decrypt(response);

                            JSONObject data=new JSONObject(decrypt);
                            // Compared as text: getString turns a JSON boolean into "true" or
                            // "false", so both a boolean and a quoted value match. Any other value
                            // shows nothing.
                            String success = data.getString("success");

                            int countQuestions;
                            double point;
                            int countFalse;
                            int countNull;
                            int countTrue;
                            int examId;
                            String titleVocation;
                            String time;

                            if (success.equals("false")) {
                                // On failure, data carries a message string that goes straight
                                // into the snackbar.
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), data.getString("data"));
                            } else if (success.equals("true")) {

                                Log.e("endExam", "" + data.getString("data"));
                                JSONObject dataTest = data.getJSONObject("data");

                                // The opt getters fall back to 0, an empty string, or NaN for
                                // point when a field is absent, so a partial result still opens
                                // the dialog.
                                examId = dataTest.optInt("exam_id");
                                titleVocation = dataTest.optString("vocation_title");
                                countQuestions = dataTest.optInt("countQuestions");
                                point = dataTest.optDouble("point");
                                countFalse = dataTest.optInt("countFalse");
                                countNull = dataTest.optInt("countNull");
                                countTrue = dataTest.optInt("countTrue");
                                time = dataTest.optString("time");

                               // The exam id from the server, not the activity field, goes to the
                               // dialog and from there to the answer sheet.
                               dialogEndTest(examId,titleVocation, countQuestions, time, (float) point, countTrue, countFalse, countNull);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());

                // In Volley, NoConnectionError is a subclass of NetworkError, so this earlier
                // branch claims it before the NetworkError branch below can.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    // request timed out or there is no network
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Tester-AuthFailureError:" + error);
                    // A rejected token signs the user out, and the retry snackbar below is then
                    // skipped for this case.
                    UnknownUser.getInstance().signOut(NewTestActivity.this);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);

                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);
                // The wait dialog is dismissed for every error type, after the type-specific
                // logging.
                if (dialog != null)
                    dialog.dismiss();
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read from shared preferences on each call; if it is missing, the
                // header carries "Bearer " followed by nothing.
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", ""));
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    // Sends the prebuilt JSON text as the raw UTF-8 body, matching the content
                    // type declared below.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map; with getBody overridden, form parameters would not be part
                // of the body anyway.
                return new HashMap<>();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 30,000 ms timeout with zero retries sends the POST only once; a slow server reaches
        // the error listener after 30 seconds without a second submission.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding this request to the request Queue
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }


    @Override
    public void onEnd(CountdownView cv) {
        if (answeredQuestionIds.length() > 0 && chosenAnswerIds.length() > 0) {
            endExam();
        } else {
            SnackBar.getInstance().showSnackBar(
                    findViewById(R.id.content),
                    "شما هنوز به سوالی پاسخ نداده اید!"
            );
        }
    }

    /**
     * Builds one page per parsed question. Each page shows the question text and optional picture,
     * a RadioGroup of answer texts, and a parallel column of answer pictures whose rows line up
     * with the buttons.
     */
    public class QuestionAdapter extends PagerAdapter {

        Context mContext;
        List<ItemList> question;
        List<ItemList> arrayAnswer;

        QuestionAdapter(Context context, List<ItemList> questions, List<ItemList> arrayAnswer_) {
            mContext = context;
            question = questions;
            arrayAnswer = arrayAnswer_;
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return question.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root's layout params, and the view is then
            // added to the pager by hand before it is returned.
            View view = inflater.inflate(R.layout.item_question, null);


            final ItemList item = question.get(position);
            List<ItemList> arrayAnswer = item.getArrayAnswer();

            TextView textQuestion = view.findViewById(R.id.item_question);
            ImageView questionImage = view.findViewById(R.id.item_pic);
            final RadioGroup itemAnswerTitle = view.findViewById(R.id.item_answer_title);
            final LinearLayout itemAnswerPic = view.findViewById(R.id.item_answer_pic);

            itemAnswerTitle.removeAllViews();
            itemAnswerPic.removeAllViews();

            // The page number is position plus one, so page 0 reads "1- " followed by the question
            // text.
            textQuestion.setText(String.valueOf(position + 1));
            textQuestion.append("- ");
            textQuestion.append(item.getQuestion());

            Log.e("item.TextQuestion", ":" + item.getQuestion());
            Log.e("item.IdQuestion", ":" + item.getId());
            Log.e("image_A", ":" + item.getDetails());

            // Matching the text "null" handles a JSON null, which org.json's getString turns into
            // that string. Either case hides the picture view entirely.
            if (item.getDetails() == null || (item.getDetails()).equalsIgnoreCase("null")) {
                questionImage.setVisibility(View.GONE);
            } else {
                questionImage.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .placeholder(R.mipmap.place_holder)
                                .error(R.mipmap.place_holder)
                        )
                        .load(item.getDetails())
                        .into(questionImage);
            }

            Log.e("arrayAnswer", ":" + arrayAnswer);

            // The picture column shows once any answer on this page has a picture.
            itemAnswerPic.setVisibility(View.GONE);
            // Each answer adds one radio button to the group and one image view to the picture
            // column, at the same index, which keeps the two columns row-aligned.
            for (int k = 0; k < arrayAnswer.size(); k++) {
                final ItemList itemAnswer = arrayAnswer.get(k);

                Log.e("itemAnswer.getTitle", ":" + itemAnswer.getTitleAnswer());
                Log.e("itemAnswer.getPic", ":" + itemAnswer.getPic());

                final ImageView itemImageAnswer = new ImageView(mContext);
                final RadioButton itemTextRadioButton = new RadioButton(mContext);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) mContext.getResources().getDimension(R.dimen._72sdp)
                );
                // Only a small bottom margin separates the stacked answer images, while each image
                // is one fixed dimension tall.
                params.setMargins(0,0,0, (int) mContext.getResources().getDimension(R.dimen._2sdp));
                itemImageAnswer.setLayoutParams(params);

                // An answer counts as having no picture when its value is null, the text "null",
                // or empty; the same three-way test is repeated twice further down.
                if (itemAnswer.getPic() == null || itemAnswer.getPic().equals("null") || itemAnswer.getPic().equals("")) {
                    itemImageAnswer.setVisibility(View.GONE);
                } else {
                    itemAnswerPic.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .applyDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.mipmap.place_holder)
                                    .error(R.mipmap.place_holder)
                            )
                            .load("http://testapp.example/"+itemAnswer.getPic().replace("http://testapp.example/", ""))
                            .into(itemImageAnswer);
                }

                // A button whose answer has a picture gets the image height, so its row lines up
                // with the image beside it; otherwise the button wraps its text.
                if (itemAnswer.getPic() == null || itemAnswer.getPic().equals("null") || itemAnswer.getPic().equals("")) {
                    itemTextRadioButton.setLayoutParams(new RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                } else {
                    itemTextRadioButton.setLayoutParams(new RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) mContext.getResources().getDimension(R.dimen._72sdp)
                    ));
                }

                itemTextRadioButton.setMinHeight(100);

                itemTextRadioButton.setText(itemAnswer.getTitleAnswer());
                itemTextRadioButton.setPadding(16, 0, 16, 0);
                itemTextRadioButton.setTextColor(ContextCompat.getColor(mContext, R.color.textDarkSecondary));
                itemTextRadioButton.setCompoundDrawablePadding(8);
                itemTextRadioButton.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_light));
                itemTextRadioButton.setTextSize(mContext.getResources().getDimension(R.dimen._4sdp));
                itemTextRadioButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // Removes the default radio circle and draws the selector drawable on the right
                // side instead, so the checked state shows beside right-aligned text.
                itemTextRadioButton.setButtonDrawable(0);
                itemTextRadioButton.setBackground(null);
                itemTextRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_radio_button, 0);

                // The listener fires on both check and uncheck, since the RadioGroup unchecks the
                // previous choice. The circle is filled either way, but ids are appended only when
                // this button becomes checked.
                itemTextRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The page position indexes the number strip, marking that question's
                        // circle as answered.
                        textNumberArray[position].setTextColor(Color.WHITE);
                        textNumberArray[position].setBackgroundResource(R.drawable.circle_primary);

                        if (itemTextRadioButton.isChecked()) {
                            // Each pair ends with a comma, which endExam trims off before sending.
                            answeredQuestionIds += item.getId() + ",";
                            chosenAnswerIds += itemAnswer.getId() + ",";
                        }
                        Log.e("questionId1", " : " + answeredQuestionIds);
                        Log.e("answerId1", " : " + chosenAnswerIds);

                    }
                });

                itemAnswerTitle.addView(itemTextRadioButton);
                itemAnswerPic.addView(itemImageAnswer);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Widths are set in raw screen pixels after the views are added.
                final int width = metrics.widthPixels;


                if (itemAnswer.getPic() == null || itemAnswer.getPic().equals("null") || itemAnswer.getPic().equals("")) {
                    // For example, on a 1080-pixel-wide screen a text-only answer gets 880 px and
                    // its image slot 0. With a picture, the image gets 1080 / 3.8 ≈ 284 px and the
                    // button 1080 / 1.2 = 900 px.
                    itemTextRadioButton.getLayoutParams().width = width - 200;
                    itemImageAnswer.getLayoutParams().width = 0;
                } else {
                    itemImageAnswer.getLayoutParams().width = (int) (width / 3.8);
                    itemTextRadioButton.getLayoutParams().width = (int) (width / 1.2);
                }
            }

            container.addView(view);
            return view;
        }

        /**
         * Removes the page's view, which is the same object instantiateItem returned.
         */
        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Works because instantiateItem returns the inflated view itself as the page's key
            // object.
            return view == object;
        }
    }

    /**
     * Shows the server's result in a dialog that cannot be dismissed by touching outside it. Both
     * of its actions stop the timer and finish this activity; the answer-sheet action also opens
     * AnswerSheetActivity with the exam id.
     */
    private void dialogEndTest(final int examId, String title_vocation, int countQuestions, String time, float point, int countTrue, int countFalse, int countNull) {

        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        // The layout is inflated through the shared inflater held by G, not this activity's own
        // inflater.
        View view= G.layoutInflater.inflate(R.layout.dialog_end_test,null);
        builder.setView(view);
        builder.setCancelable(false);


        TextView txtTitle = view.findViewById(R.id.title_dialog) ;
        TextView txtMessage = view.findViewById(R.id.message_dialog);
        ImageView btnCancel = view.findViewById(R.id.button_cancel_dialog);

        TextView tvTitle = view.findViewById(R.id.name_test);
        TextView tvTime = view.findViewById(R.id.time_profession);
        TextView tvCountQuestions = view.findViewById(R.id.question_number_test);
        TextView txtPoint = view.findViewById(R.id.score_test);
        TextView txtCountTrue = view.findViewById(R.id.correct_answer_test);
        TextView txtCountFalse = view.findViewById(R.id.wrong_answer_test);
        TextView txtCountNull = view.findViewById(R.id.no_answer_profession);
        TextView textViewAnswerSheet = view.findViewById(R.id.item_answer_sheet);

        final AlertDialog alert= builder.create();
        // The dialog is shown before its views are filled; the texts are set on the same inflated
        // view, so they still appear.
        alert.show();

        txtTitle.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        txtMessage.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        tvTitle.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        tvTime.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        tvCountQuestions.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        txtPoint.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        txtCountTrue.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        txtCountFalse.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        txtCountNull.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));
        textViewAnswerSheet.setTypeface(ResourcesCompat.getFont(NewTestActivity.this,R.font.sans_medium));


        tvTitle.setText("نام حرفه: " + title_vocation);
        tvTime.setText("زمان :" + time);
        tvCountQuestions.setText("تعداد سوالات آزمون: " + countQuestions);
        // A point value that was absent from the reply arrives as NaN and is shown that way.
        txtPoint.setText("نمره: " + point);
        txtCountTrue.setText("جواب های درست: " + countTrue);
        txtCountFalse.setText("جواب های غلط:\u200c " + countFalse);
        txtCountNull.setText("بدون جواب: " + countNull);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                mCountdownView.stop();

                NewTestActivity.this.finish();
            }
        });

        textViewAnswerSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                mCountdownView.stop();

                // The examId parameter shadows the activity field, so the answer sheet opens with
                // the id the server returned.
                startActivity(new Intent(NewTestActivity.this, AnswerSheetActivity.class)
                        .putExtra("ExamId", examId)
                );

                NewTestActivity.this.finish();
            }
        });

        // The window's size is set after show(); at that point the dialog window exists and can be
        // stretched to full width.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        dialogConfirm();
    }

}
