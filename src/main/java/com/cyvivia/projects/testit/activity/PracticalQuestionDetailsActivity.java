/*
 * Shows one practical question's media. It reads the question id and title from the launching
 * intent, then fetches the question from the server with an authorized GET. It decrypts and parses
 * the reply and fills three lists of images, videos and audios. Each list and its header start
 * hidden and are shown only when the parsed list is non-empty. Audio entries feed both their list
 * adapter and an embedded JcPlayer playlist, and this activity listens to that player to show or
 * hide it. Leaving through the back button or the toolbar back view kills the player.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.PracticalAudioAdapter;
import com.cyvivia.projects.testit.adapter.PracticalImagesAdapter;
import com.cyvivia.projects.testit.adapter.PracticalVideoAdapter;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.PlayAudio;
import com.cyvivia.projects.testit.utils.PracticalChildItems;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PracticalQuestionDetailsActivity extends AppCompatActivity implements OnInvalidPathListener, JcPlayerManagerListener {

    /**
     * Filled by readArray from the parsed reply; their sizes decide which sections the response
     * handler makes visible.
     */
    private ArrayList<PracticalChildItems> imagesArray = new ArrayList<>();
    private ArrayList<PracticalChildItems> videosArray = new ArrayList<>();
    private ArrayList<PracticalChildItems> audiosArray = new ArrayList<>();
    private RecyclerView imagesList, videosList, audiosList;
    private int questionId;
    private String questionTitle;
    private AVLoadingIndicatorView avi;
    private TextView imageHeader, videoHeader, audioHeader;

    /**
     * Wait dialog created in progressDialog and dismissed by both the response and the error
     * handler; it stays null until the first request starts.
     */
    AlertDialog dialog;
    private JcPlayerView jcplayer;
    /**
     * Playlist handed to the player. Entries are appended in the same loop iteration as
     * audiosArray, so while it starts empty, index i in the audio list maps to the same clip here.
     */
    private ArrayList<JcAudio> jcAudios = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical_question_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Forces left-to-right layout for the whole window whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (getSupportActionBar() != null) {
            // The toolbar's own title is hidden because the title is shown in the name_page text
            // view instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Closes the screen and also kills the player, so playback is stopped when leaving this
        // way.
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
            jcplayer.kill();
        });

        initViews();

        goneAllViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras questionId stays 0, and a missing title extra falls back to the fixed
            // default text.
            questionId = extras.getInt("questionId", 0);
            questionTitle = extras.getString("questionTitle", "سوال عملی");
        }
        Log.e("questionId", "" + questionId);
        // Everything after the first dash is shown, so "A-B-C" displays "B-C", and a title with
        // no dash is shown whole.
        String[] parts = questionTitle.split("-", 2);
        TextView title = findViewById(R.id.name_page);

        // show the part after the dash when there is one
        title.setText(parts.length > 1 ? parts[1] : questionTitle);
        // The size is in scaled pixels, the TextView default unit.
        title.setTextSize(16);

        // The request starts only after the views are found and hidden, since its handlers change
        // their visibility and fill their adapters.
        loadPracticalDetails();
    }

    private void initViews() {

        jcplayer = findViewById(R.id.jcplayer);
        // The player stays invisible until an audio item is tapped or the player reports playing.
        jcplayer.setVisibility(View.INVISIBLE);

        avi = findViewById(R.id.avi);

        imagesList = findViewById(R.id.imageList);
        videosList = findViewById(R.id.videoList);
        audiosList = findViewById(R.id.audioList);

        imageHeader = findViewById(R.id.imageHeader);
        videoHeader = findViewById(R.id.videoHeader);
        audioHeader = findViewById(R.id.audioHeader);

    }

    /**
     * Hides every section so nothing empty shows while the request runs; the response handler
     * reveals only the non-empty ones.
     */
    private void goneAllViews() {
        imagesList.setVisibility(View.GONE);
        imageHeader.setVisibility(View.GONE);
        videosList.setVisibility(View.GONE);
        videoHeader.setVisibility(View.GONE);
        audiosList.setVisibility(View.GONE);
        audioHeader.setVisibility(View.GONE);
    }

    private void progressDialog() {

        // Builds a plain message dialog and keeps it in the dialog field so the request callbacks
        // can dismiss it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setMessage(R.string.please_wait);

        dialog = dialogBuilder.create();

        dialog.show();

    }

    private void loadPracticalDetails() {
        progressDialog();

        // The question id is the last path segment, so id 42 requests .../practical/42.
        String url = "https://api.example/api/v4/show/practical/" + questionId;
        Log.e("GET_SAMPLE_Practical", "https://api.example/api/v4/show/practical/" + questionId);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {

                    Log.e("PracticalAnswer", "AA" + response);

                    avi.hide();

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    try {
                        DecryptJson decryptJson = new DecryptJson();
                        // The body must be decrypted before it can be parsed. Only JSONException
                        // is caught, and it leaves all sections hidden and asks to try again.
                        String answer = decryptJson.decrypt(response);

                        Log.e("PracticalQuestion2", "AA" + answer);

                        JSONObject obj = new JSONObject(answer);
                        String success = obj.getString("success");   //success{true , false}

                        // A success value other than the exact texts true or false takes neither
                        // branch, and all sections stay hidden.
                        if (success.equals("false")) {
                            //show the message from data
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), obj.getString("data"));
                        } else if (success.equals("true")) {
                            //read the arrays from data
                            readArray(obj.getString("data"));
                        }

                        // After a false reply the lists are still empty, so no section is shown;
                        // each section appears only when readArray added at least one entry to it.
                        if (imagesArray.size() > 0) {
                            imagesList.setVisibility(View.VISIBLE);
                            imageHeader.setVisibility(View.VISIBLE);
                        }
                        if (videosArray.size() > 0) {
                            videosList.setVisibility(View.VISIBLE);
                            videoHeader.setVisibility(View.VISIBLE);
                        }

                        if (audiosArray.size() > 0) {
                            audiosList.setVisibility(View.VISIBLE);
                            audioHeader.setVisibility(View.VISIBLE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
                    }

                },
                error -> {
                    VolleyLog.d("Error: ", "Error: " + error.getMessage());
                    // Error types are told apart only for logging; every branch ends in the same
                    // hide, dismiss and snackbar steps below. Timeout and no-connection are
                    // checked first because in Volley NoConnectionError is a NetworkError and
                    // would otherwise land in that later branch.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                    } else if (error instanceof AuthFailureError) {
                        Log.e("Error", "Atefeh-AuthFailureError:" + error);
                    } else if (error instanceof ServerError) {
                        Log.e("Error", "ServerError:" + error);
                    } else if (error instanceof NetworkError) {
                        Log.e("Error", "NetworkError:" + error);
                    } else if (error instanceof ParseError) {
                        Log.e("Error", "ParseError:" + error);
                    }
                    Log.e("Error", "errorMEssage: " + error);
                    avi.hide();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends the stored user token as a bearer credential along with a JSON Accept
                // header.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }
        };

        // A 30 second timeout with zero retries means the request is sent once, and a slow server
        // ends in the error handler after 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue from G under the tag postRequest.
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    //data[images] , data[videos] , data[audios]
    public void readArray(String data) {

        // The three section lists are emptied before parsing so they hold only this reply's items.
        imagesArray.clear();
        videosArray.clear();
        audiosArray.clear();

        try {
            // If data is not a JSON object, the constructor throws and the catch below only prints
            // it, so every list stays empty.
            JSONObject object = new JSONObject(data);

            //**********************images**************************

            if (object.optJSONArray("images") != null && object.optJSONArray("images").length() > 0) {

                Log.e("answer_images", "" + object.optJSONArray("images"));

                JSONArray jsonArray = object.optJSONArray("images");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    // Entries that are not objects are skipped, and missing desc or path keys
                    // become empty strings through optString.
                    if (obj == null) continue;
                    imagesArray.add(new PracticalChildItems(obj.optString("desc"), obj.optString("path")));

                }
                Log.e("answer_images.size", "" + imagesArray.size());
                // Opening an image only hides the audio player.
                PracticalImagesAdapter adapter = new PracticalImagesAdapter(() -> {
                    jcplayer.setVisibility(View.INVISIBLE);
                }, PracticalQuestionDetailsActivity.this, imagesArray);
                imagesList.setAdapter(adapter);

            }

            //*************************videos*****************************

            if (object.optJSONArray("videos") != null && object.optJSONArray("videos").length() > 0) {

                Log.e("answer_videos", "" + object.optJSONArray("videos"));

                JSONArray jsonArray = object.optJSONArray("videos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj == null) continue;
                    videosArray.add(new PracticalChildItems(obj.optString("desc"), obj.optString("path")));

                }
                // Tapping a video hides the player and opens VideoActivity with the tapped
                // position and the item's details and source.
                PracticalVideoAdapter adapter = new PracticalVideoAdapter((item, position) -> {
                    jcplayer.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(PracticalQuestionDetailsActivity.this, VideoActivity.class).
                            putExtra("position", position).
                            putExtra("details", item.details).
                            putExtra("videoSrc", item.multimediaSrc)
                    );
                }, PracticalQuestionDetailsActivity.this, videosArray);
                videosList.setAdapter(adapter);

            }

            //**************************audios****************************

            if (object.optJSONArray("audios") != null && object.optJSONArray("audios").length() > 0) {

                Log.e("answer_audios", "" + object.optJSONArray("audios"));

                JSONArray jsonArray = object.optJSONArray("audios");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj == null) continue;
                    audiosArray.add(new PracticalChildItems(obj.optString("desc"), obj.optString("path")));
                    // The same entry goes into the player playlist, with desc as the title and
                    // path as the URL, so audiosArray and jcAudios grow in step.
                    jcAudios.add(JcAudio.createFromURL(obj.optString("desc"), obj.optString("path")));

                }

                // Registers this activity as the player's listener, which routes player events to
                // the callbacks below.
                jcplayer.initPlaylist(jcAudios, this);

                PracticalAudioAdapter adapter = new PracticalAudioAdapter(PracticalQuestionDetailsActivity.this, audiosArray, new PlayAudio() {
                    @Override
                    public void play(int i) {
                        jcplayer.setVisibility(View.VISIBLE);
                        // Shows the player and plays the clip at the tapped adapter position,
                        // relying on the two lists sharing indexes.
                        jcplayer.playAudio(jcAudios.get(i));
                    }
                });
                audiosList.setAdapter(adapter);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onPathError(JcAudio jcAudio) {
        // Called by the player when a clip's path cannot be used; it tells the user and hides the
        // player again.
        Toast.makeText(this, "audio is not exist", Toast.LENGTH_SHORT).show();
        jcplayer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPaused(JcStatus jcStatus) {

    }

    @Override
    public void onContinueAudio(JcStatus jcStatus) {

    }

    @Override
    public void onPlaying(JcStatus jcStatus) {
        // Shows the current audio's text form as a toast and makes sure the player is visible
        // while it plays.
        Toast.makeText(this, "" + jcplayer.getCurrentAudio(), Toast.LENGTH_SHORT).show();

        jcplayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeChanged(JcStatus jcStatus) {

    }

    @Override
    public void onStopped(JcStatus jcStatus) {

    }

    @Override
    public void onCompletedAudio() {

    }

    @Override
    public void onPreparedAudio(JcStatus jcStatus) {

        // Hides the player when the reported position is not below the playlist size; with three
        // clips, a position of 3 or more hides it.
        if (jcStatus.getCurrentPosition() >= jcAudios.size()) {
            Toast.makeText(this, "audio not Playing ", Toast.LENGTH_SHORT).show();
            jcplayer.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onJcpError(Throwable throwable) {
        // Any player error just hides the player, and nothing is shown to the user.
        jcplayer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The player is killed after the default back handling closes the screen.
        super.onBackPressed();
        jcplayer.kill();
    }

}
