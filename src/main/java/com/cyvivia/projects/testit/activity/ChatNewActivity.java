/*
 * Lets the user either start a new support conversation with one chosen admin or reply to an
 * existing one, and the intent extras read in onCreate decide which. The "admins" extra is a JSON
 * array that becomes radio buttons, and checking one sets receiveId. A positive "chatId" extra
 * switches type to answerChat, locks the title and calls loadChat to fill the list with earlier
 * messages. The send button checks the fields for the current type, then calls sendMessage or
 * answerMessage, and each posts a JSON body with the stored bearer token through the shared queue
 * in G. Both decrypt the reply with DecryptJson, show its message and close the screen 2.5 seconds
 * after a success.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.UserChatsAdapter;
import com.cyvivia.projects.testit.utils.AppHeader;
import com.cyvivia.projects.testit.utils.CustomGradientDrawable;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.Keyboard;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.cyvivia.projects.testit.utils.UnknownUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatNewActivity extends AppCompatActivity {

    private EditText title, desc;
    private ListView list;
    private RadioGroup radioGroup;
    private AVLoadingIndicatorView avi;
    /**
     * Ticket state copied from the "state" extra in answer mode. Only the value 2 is acted on: it
     * disables the title, the text and the send button. It stays 0 for a new chat.
     */
    private int state = 0;

    /**
     * Mode read by the send listener. It starts as "newChat" and becomes "answerChat" in onCreate
     * when a positive chatId arrives.
     */
    private String type = "newChat";
    /**
     * Id of the admin whose radio button was last checked, set by the listener built in
     * readAdminsArray and sent as receive_id. It stays 0 until a button is checked.
     */
    private int receiveId;
    /**
     * Conversation id taken from the extras, where 0 means a new chat. In answer mode it is
     * appended to the answer and show URLs.
     */
    private int chatId = 0;

    /**
     * Admins parsed from the extra, kept in the same order as the radio buttons so that the
     * captured index in each listener maps a button back to its admin.
     */
    private List<ItemList> itemsAdmins = new ArrayList<>();
    /**
     * Messages of the open conversation, filled by loadChat and handed to UserChatsAdapter.
     */
    ArrayList<ItemList> itemChats = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        AppHeader.getInstance().showHeader(ChatNewActivity.this, R.string.support, getSupportActionBar());

        list = findViewById(R.id.list);
        title = findViewById(R.id.edtTitle);
        desc = findViewById(R.id.edtDesc);
        ImageView send = findViewById(R.id.btnSend);
        avi = findViewById(R.id.avi);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // radioGroup is only assigned inside readAdminsArray. Without this extra it stays
            // null, and the send listener then skips the recipient check.
            if (extras.getString("admins") != null) {
                Log.e("admins", "" + extras.getString("admins"));
                readAdminsArray(extras.getString("admins"));
            }

            // Bundle.getInt returns 0 for a missing key, so only a positive id turns on answer
            // mode. That mode hides the contact part of the form, shows the message list, prefixes
            // the title with a fixed label and starts loading the history.
            if (extras.getInt("chatId") > 0) {
                type = "answerChat";
                chatId = extras.getInt("chatId");
                Log.e("chatId", "" + chatId);
                findViewById(R.id.contact).setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                title.setText("عنوان تیکت: " + extras.getString("title"));
                title.setEnabled(false);
                loadChat(chatId);

                // loadChat only queues its request and the reply comes later on the main thread,
                // so these fields are disabled before any history appears.
                state = extras.getInt("state");
                if (state == 2){
                    title.setEnabled(false);
                    desc.setEnabled(false);
                    send.setEnabled(false);
                }
            }
        }

        // One button serves both modes. type is settled by the end of onCreate and picks which
        // checks run and which request is sent.
        send.setOnClickListener(v -> {
            if (type.equals("newChat")) {
                // Checks run in order: recipient, then title, then text. Only the first missing
                // one is reported, and an unchecked group reports View.NO_ID.
                if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "مخاطب را انتخاب کنید");
                } else if (title.getText().length() == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "عنوان گفتگو را وارد کنید");
                } else if (desc.getText().length() == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "متن گفتگو را وارد کنید");
                } else {
                    sendMessage();
                }
            } else if (type.equals("answerChat")) {
                // Answer mode needs only text, because the title is locked and chatId identifies
                // the conversation.
                if (desc.getText().length() == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "متن گفتگو را وارد کنید");
                } else {
                    answerMessage();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds itemsAdmins and the radio group from a JSON array of objects with id and name.
     * optInt and optString give 0 and an empty name for missing fields instead of throwing. For
     * example, [{"id":3,"name":"A"},{"id":5,"name":"B"}] yields two buttons, and checking the
     * second sets receiveId to 5. A JSONException stops the loop, and the items and buttons added
     * before it remain.
     */
    private void readAdminsArray(String string) {

        // Both the list and the group are emptied first, so a repeat call replaces the buttons
        // instead of doubling them and the indices stay aligned.
        itemsAdmins.clear();

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.removeAllViews();

        JSONArray array;
        try {
            array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                itemsAdmins.add(new ItemList(item.optInt("id"), item.optString("name")));

                final RadioButton rb = new RadioButton(this);
                rb.setText(itemsAdmins.get(i).getTitle());
                // The platform radio circle and background are removed, and the selector drawable
                // is placed at the end side instead, so the checked look comes only from that
                // selector.
                rb.setButtonDrawable(null);
                rb.setBackground(null);
                rb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_radio_button, 0);
                rb.setTextColor(ContextCompat.getColor(this, R.color.textDarkPrimary));
                // setTextSize(float) is in sp, while the padding values below are raw pixels.
                rb.setTextSize(16);
                rb.setPadding(4, 12, 4, 12);
                rb.setCompoundDrawablePadding(8);
                rb.setTypeface(ResourcesCompat.getFont(this, R.font.ir_sans_medium));
                radioGroup.addView(rb);

                // Copied into a final local so each lambda captures its own index rather than the
                // changing loop variable.
                final int position = i;

                rb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Checking another button in a RadioGroup unchecks the previous one, and that
                    // also fires its listener with false. This test keeps receiveId on the newly
                    // checked admin.
                    if (buttonView.isChecked()) {
                        receiveId = itemsAdmins.get(position).getId();
                    }
                });
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the new-chat body from receiveId, title and text, hides the keyboard, shows the
     * indicator and queues a POST. The body string is fixed before the request is built, so edits
     * made after tapping send do not change what goes out.
     */
    private void sendMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("receive_id", receiveId);
            object.put("title", title.getText().toString());
            object.put("text", desc.getText().toString());
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = object.toString();

        Keyboard.getInstance().hide(ChatNewActivity.this);
        avi.setVisibility(View.VISIBLE);
        String url = "https://quizapp.example/api/v4/new/chat";
        Log.e("URL", "" + url);
        // Volley calls this on the main thread. The reply is decrypted before parsing, and
        // "success" is compared as a string, so a value other than "true" or "false" shows
        // nothing.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("SendNewChatResponse", "" + response);

            avi.setVisibility(View.GONE);

            try {
                String dec = new DecryptJson().decrypt(response);
                JSONObject jObj = new JSONObject(dec);
                String status = jObj.getString("success");
                if (status.equals("false")) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("message"));
                } else if (status.equals("true")) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("message"));
                    // The 2500 ms delay keeps the snackbar readable before the activity closes.
                    // The Handler uses the main looper because it is created on the main thread.
                    new Handler().postDelayed(this::finish, 2500);
                }
            } catch (JSONException e) {
                // A decrypted reply that is not JSON, or that lacks success or message, ends up
                // here and is only printed. The indicator was already hidden above.
                e.printStackTrace();
            }

        }, error -> {
            // Each error type is logged; the indicator goes away and the user is asked to try again.
            VolleyLog.d("Error: ", "Error: " + error.getMessage());
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
            } else if (error instanceof AuthFailureError) {
                Log.e("Error", "Dev-AuthFailureError:" + error);
            } else if (error instanceof ServerError) {
                Log.e("Error", "ServerError:" + error);
            } else if (error instanceof NetworkError) {
                Log.e("Error", "NetworkError:" + error);
            } else if (error instanceof ParseError) {
                Log.e("Dev", "ParseError:" + error);
            }
            Log.e("Error", "errorMEssage: " + error);
            avi.setVisibility(View.GONE);
            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
        }) {
            // Sends the body as raw UTF-8 JSON. Because getBody is overridden, Volley's default
            // form encoding of getParams is not used.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() {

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
        // 30-second timeout with zero retries, so one failed attempt goes straight to the error
        // listener and a POST is never resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add a request to your RequestQueue.
        G.getInstance().addToRequestQueue(strReq, "postRequest");
    }

    /**
     * Same flow as sendMessage, except that the body carries only text, the chat id goes in the
     * path and the keyboard is left open.
     */
    private void answerMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("text", desc.getText().toString());
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = object.toString();

        avi.setVisibility(View.VISIBLE);
        String url = "https://quizapp.example/api/v4/answer/chat/" + chatId;
        Log.e("URL", "" + url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("SendAnswerChatResponse", "" + response);

            avi.setVisibility(View.GONE);

            try {
                String dec = new DecryptJson().decrypt(response);
                JSONObject jObj = new JSONObject(dec);
                String status = jObj.getString("success");
                if (status.equals("false")) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("message"));
                } else if (status.equals("true")) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("message"));
                    new Handler().postDelayed(this::finish, 2500);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            // Same handling as in sendMessage: the error kind only changes the log line, and the
            // user always sees the retry message.
            VolleyLog.d("Error: ", "Error: " + error.getMessage());
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
            } else if (error instanceof AuthFailureError) {
                Log.e("Error", "Dev-AuthFailureError:" + error);
            } else if (error instanceof ServerError) {
                Log.e("Error", "ServerError:" + error);
            } else if (error instanceof NetworkError) {
                Log.e("Error", "NetworkError:" + error);
            } else if (error instanceof ParseError) {
                Log.e("Dev", "ParseError:" + error);
            }
            Log.e("Error", "errorMEssage: " + error);
            avi.setVisibility(View.GONE);
            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() {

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
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add a request to your RequestQueue.
        G.getInstance().addToRequestQueue(strReq, "postRequest");
    }

    /**
     * GETs the conversation and decrypts it. On success it turns each element of "data" into an
     * ItemList of user id, text, type and creation time, then gives the list to UserChatsAdapter.
     * When success is "false", the "data" field itself is shown as the message. The indicator is
     * driven with show and hide here rather than with visibility changes.
     */
    private void loadChat(int id) {

        avi.show();
        String url = "https://quizapp.example/api/v4/show/chat/" + id;
        Log.e("URL", "" + url);
        try {

            StringRequest strReq = new StringRequest(Request.Method.GET, url, response -> {
                String dec = new DecryptJson().decrypt(response);
                Log.e("loadChat", "AA" + dec);
                avi.hide();

                try {
                    JSONObject jObj = new JSONObject(dec);
                    String status = jObj.getString("success");
                    if (status.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jObj.getString("data"));
                    } else if (status.equals("true")) {

                        JSONObject obj;
                        JSONArray messagesArray = jObj.getJSONArray("data");

                        for (int i = 0; i < messagesArray.length(); i++) {
                            obj = messagesArray.getJSONObject(i);
                            itemChats.add(new ItemList(obj.optInt("user_id"), obj.optString("text"), obj.optString("type"), obj.optString("created_at")));
                        }

                        // The adapter is set once, after all messages are added, and replaces any
                        // adapter set before.
                        UserChatsAdapter adap = new UserChatsAdapter(this, itemChats);
                        list.setAdapter(adap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, error -> {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Dev-AuthFailureError:" + error);
                    // Unlike the two posting methods, this load treats an auth failure as a
                    // signed-out user and calls UnknownUser.signOut.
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
            }) {
                // There is no body override, so this GET sends only the Accept and bearer headers.
                @Override
                public Map<String, String> getHeaders() {

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //Add a request to your RequestQueue.
            G.getInstance().addToRequestQueue(strReq, "postRequest");
        } catch (Exception e) {
            // Catches anything thrown while building or queuing the request and only logs it.
            Log.e("Dev", "yes" + e);
        }
    }
}
