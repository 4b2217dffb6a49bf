/*
 * Shows a contact form that posts the user's message to the support endpoint, together with four
 * tappable rows that open external pages through ACTION_VIEW intents. A text watcher enables the
 * send button and swaps its background once the message reaches 10 characters, and the click
 * listener checks the same limit again. sendMessage posts the text as JSON with the stored bearer
 * token, decrypts the reply with DecryptJson, shows its message and closes the screen 2.5 seconds
 * after a success.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
import com.cyvivia.projects.testit.utils.AppHeader;
import com.cyvivia.projects.testit.utils.CustomGradientDrawable;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactActivity extends AppCompatActivity {

    /**
     * Kept as fields because the text watcher and the request callbacks reach them after onCreate
     * returns.
     */
    private TextView btnSend;
    private EditText edtUserMessage;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        AppHeader.getInstance().showHeader(ContactActivity.this, R.string.title_page_contact, getSupportActionBar());

        edtUserMessage = findViewById(R.id.edtUserMessage);
        avi = findViewById(R.id.avi);
        // Hidden at start and shown only while a request is in flight.
        avi.hide();

        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(v -> {
            // Checks the 10-character minimum again, because the watcher only runs after an edit
            // and the button keeps its layout state until then. For example, 9 characters does
            // nothing and 10 sends.
            if (edtUserMessage.length() >= 10) {
                sendMessage();
            }
        });

        edtUserMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Below 10 characters the button is greyed and disabled, and
                // at 10 or more it gets the accent background and is enabled. length counts every
                // character, spaces included.
                if (edtUserMessage.length() < 10) {
                    btnSend.setBackgroundResource(R.drawable.button_deactiveate);
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setBackgroundResource(R.drawable.button_solid_accent);
                    btnSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.layout_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row passes a URI to whichever app handles ACTION_VIEW. startActivity throws
                // ActivityNotFoundException when no installed app can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://quizapp.example")));
            }
        });

        findViewById(R.id.layout_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://telegram.me/app_support_example")));
            }
        });

        findViewById(R.id.layout_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://wa.me/980000000000")));
            }
        });

        findViewById(R.id.layout_insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/app_page_example/")));
            }
        });
    }

    /**
     * Sends the message as {"body": text} in a POST, shows the indicator while waiting, then shows
     * the server's message on the same success or failure paths as the chat screen.
     */
    private void sendMessage() {
        String url = "https://quizapp.example/api/v4/contact";
        JSONObject object = new JSONObject();
        try {
            object.put("body", edtUserMessage.getText().toString());
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = object.toString();

        avi.show();
        Log.e("URL", "" + url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread, so the views and the Handler below can
                // be used directly.
                Log.e("contactResponse", "" + response);

                avi.hide();


                try {
                    // Parsing the fetched Json String to JSON Object
                    String dec = new DecryptJson().decrypt(response);
                    JSONObject jObj = new JSONObject(dec);
                    // Parsing the json object

                    String status = jObj.getString("success");

                    if (status.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("message"));
                    } else if (status.equals("true")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("message"));

                        // The 2500 ms delay lets the snackbar be read before the activity closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2500);
                    }

                } catch (JSONException e) {
                    // A reply that fails to parse, or lacks success or message, is only printed
                    // and no message is shown.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged; the indicator goes away and the user is asked to try again.
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // The error kind only changes the log line. Every failure hides the indicator and
                // shows the retry message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Dev-AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);
                avi.hide();
                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


            @Override
            public byte[] getBody() {
                try {
                    // requestBody comes from JSONObject.toString and is not null here. UTF-8 is a
                    // standard charset on Java platforms, so the catch branch guards only the
                    // checked exception of getBytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };


        // 30-second timeout with zero retries, so a message is never posted twice by Volley
        // itself.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add a request to your RequestQueue.
        G.getInstance().addToRequestQueue(strReq, "postRequest");
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
