/*
 * Runs the sign-in screen, which swaps between four cards: login, register, SMS code and forgot
 * password. The state field records which card is showing, and onBackPressed uses it to step back
 * one card. Every server call is a Volley StringRequest with a 30 s timeout and no retry. Each
 * response is read as JSON whose "success" string chooses between showing "data" as an error and
 * going on. Registration runs in order: pick a province, then a city loaded for it, then register,
 * which stores a token and shows the code card with a two-minute timer, then verification, which
 * opens GroupsActivity. Login and register are sent only once uniqueId and pushToken are both
 * non-empty.
 */
package com.cyvivia.projects.testit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.InfoAdapter;
import com.cyvivia.projects.testit.utils.DatabaseHandler;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.Keyboard;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds all form state in fields shared by the click handlers and the Volley callbacks. The
 * callbacks run on the main thread, so they can touch views directly.
 */
public class AuthorizeActivity extends AppCompatActivity {

    /**
     * Input fields for the four cards. They are bound once in initViews, and every handler reads
     * them from there.
     */
    private EditText edtLoginMobile, edtLoginPass, edtForgotMobile, edtRegisterName, edtRegisterMobile, edtRegisterEmail, edtRegisterPass, smsCode;
    /**
     * Set on each register tap: "man" when rb_male is checked, otherwise "woman". If neither
     * button is checked, the value is "woman".
     */
    String gender = "";
    AVLoadingIndicatorView avi;
    private ImageView hidePass;
    /**
     * False while the register password is masked. The eye icon's click handler flips it after it
     * has switched the input type.
     */
    private boolean isShow;
    private TextView txtRegisterProvince, txtRegisterCity, txtTimer;
    private RadioButton rb_male, rb_female;
    ListView listProvince, listCity;
    InfoAdapter adapterProvince, adapterCity;
    /**
     * These lists are cleared and refilled by readProvinceArray and readCityArray. The city list
     * is also what the city field checks for emptiness before it opens its dialog.
     */
    List<ItemList> itemsProvince, itemsCity;
    /**
     * One editor from G.sharedPreferences, created in initViews. Login, register, verification and
     * the push token callback all write through it.
     */
    SharedPreferences.Editor editor;
    /**
     * Takes the values "", "login", "register", "code" and "forgot". Both "" and "login" make back
     * finish the activity.
     */
    String state = "";
    /**
     * Built once in initViews and started by codeVisible. Verification success cancels it.
     */
    private CounterClass counterDown;
    /**
     * Assigned in getUserDataLogin and read by a delayed Runnable 2500 ms later, so it must be a
     * field rather than a local.
     */
    Intent intent;
    /**
     * Both start empty. The login and register handlers refuse to send while either is empty, and
     * setUniqueId and getFirebaseId fill them.
     */
    String uniqueId = "", pushToken = "";
    /**
     * Zero means nothing has been picked. Register checks both, and picking a new province resets
     * cityId to 0.
     */
    int provinceId = 0, cityId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Hides the status bar, which together with the hidden action bar lets the cards fill the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before any listener is set up: hidePass, the radio buttons and the editor used
        // by getFirebaseId are all null until it binds them.
        initViews();
        // Asynchronous. A tap that comes before the token arrives finds pushToken empty and only
        // asks for it again.
        getFirebaseId();
        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first that fails shows its message and stops. Only
                // the length is tested, so "0912" (4 characters) fails while any 11 characters
                // pass.
                if (edtLoginMobile.getText().toString().length() < 11) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_mobile));
                } else if (edtLoginPass.getText().toString().length() < 8) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_pass_character));
                } else if (uniqueId.isEmpty()){
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content),getString(R.string.try_it));
                    setUniqueId();
                } else if (pushToken.equals("")) {
                    getFirebaseId();
                } else {
                    login();
                }
            }
        });
        // Fills uniqueId at startup, so the submit handlers usually find it already set.
        setUniqueId();
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerVisible();
            }
        });
        findViewById(R.id.btnRRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before validation, so the gender in the logs below matches what register()
                // would send.
                gender = rb_male.isChecked() ? "man" : "woman";
                // Email is the only field that is not checked, so an empty email is sent as "".
                if (edtRegisterName.getText().toString().length() == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_name));
                } else if (edtRegisterMobile.getText().toString().length() < 11) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_mobile));
                } else if (edtRegisterPass.getText().toString().length() < 8) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_pass_character));
                } else if (provinceId == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_province));
                } else if (cityId == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_city));
                } else if (uniqueId.isEmpty()){
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content),getString(R.string.try_it));
                    setUniqueId();
                } else if (pushToken.equals("")) {
                    getFirebaseId();
                } else {
                    register();
                }
                // These logs run after every branch, whether or not register() was called.
                Log.e("edtRegisterName", "" + edtRegisterName.getText().toString());
                Log.e("edtRegisterGender", "" + gender);
                Log.e("edtRegisterMobile", "" + edtRegisterMobile.getText().toString());
                Log.e("edtRegisterEmail", "" + edtRegisterEmail.getText().toString());
                Log.e("edtRegisterProvince", "" + provinceId);
                Log.e("edtRegisterCity", "" + cityId);
            }
        });
        // Toggles only the register password field. The login password field keeps its own input
        // type.
        hidePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("isShow", "" + isShow);
                if (!isShow) {
                    // Plain TYPE_CLASS_TEXT drops the password variation, so the characters become
                    // visible.
                    edtRegisterPass.setInputType(InputType.TYPE_CLASS_TEXT);
                    hidePass.setImageResource(R.mipmap.ic_eye_hide);
                } else {
                    // Adding TYPE_TEXT_VARIATION_PASSWORD masks the text again.
                    edtRegisterPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hidePass.setImageResource(R.mipmap.ic_eye);
                }
                isShow = !isShow;
            }
        });
        findViewById(R.id.txtForgetPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotVisible();
            }
        });
        findViewById(R.id.btnForgotSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });
        // Each tap fetches the province list again. The dialog opens only after the response has
        // been parsed.
        findViewById(R.id.txtRegisterProvince).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProvince();
            }
        });
        findViewById(R.id.txtRegisterCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemsCity stays empty until a province has been picked and loadCity's response
                // has been parsed, so a tap before that only shows a message.
                if (itemsCity.size() == 0) {
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), "\u0627\u0628\u062a\u062f\u0627 \u0627\u0633\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
                } else {
                    dialogList("Cities");
                }
            }
        });
    }

    /**
     * On API 26 and above it uses Settings.Secure.ANDROID_ID, and below that Build.SERIAL.
     * Whatever comes back is what the submit handlers test for emptiness.
     */
    private void setUniqueId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }else {
            uniqueId = Build.SERIAL;
        }
        Log.e("",""+uniqueId);
    }

    /**
     * Binds the views and sets the starting layout, in which only the login card is visible and
     * the loader is hidden.
     */
    private void initViews() {
        itemsProvince = new ArrayList<>();
        itemsCity = new ArrayList<>();
        avi = findViewById(R.id.avi);
        avi.setVisibility(View.GONE);
        editor = G.sharedPreferences.edit();
        rb_male = findViewById(R.id.rb_male);
        rb_female = findViewById(R.id.rb_female);
        txtTimer = findViewById(R.id.txtTimer);
        findViewById(R.id.cardLogin).setVisibility(View.VISIBLE);
        findViewById(R.id.cardRegister).setVisibility(View.GONE);
        findViewById(R.id.cardSms).setVisibility(View.GONE);
        findViewById(R.id.cardForgot).setVisibility(View.GONE);
        // 2 * 60 * 1000 = 120000 ms, with a tick every 1000 ms, so the label counts down from two
        // minutes one second at a time.
        counterDown = new CounterClass(txtTimer, (2 * 60 * 1000), 1000);
        edtLoginMobile = findViewById(R.id.edtLoginMobile);
        edtLoginPass = findViewById(R.id.edtLoginPass);
        edtRegisterName = findViewById(R.id.edtRegisterName);
        edtRegisterMobile = findViewById(R.id.edtRegisterMobile);
        edtRegisterEmail = findViewById(R.id.edtRegisterEmail);
        edtRegisterPass = findViewById(R.id.edtRegisterPass);
        hidePass = findViewById(R.id.hidePass);
        txtRegisterProvince = findViewById(R.id.txtRegisterProvince);
        txtRegisterCity = findViewById(R.id.txtRegisterCity);
        edtForgotMobile = findViewById(R.id.edtForgotMobile);
        smsCode = findViewById(R.id.smsCode);
        new DatabaseHandler(this).createMessageTable();
    }

    /**
     * Shows the forgot card and sets the state that back uses to return to login.
     */
    private void forgotVisible() {
        state = "forgot";
        YoYo.with(Techniques.SlideOutLeft)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardLogin));
        YoYo.with(Techniques.SlideInRight)
                .delay(200)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardForgot));
        // The forgot card becomes visible at 200 ms, as its 200 ms delayed slide-in starts. The
        // login card is hidden 50 ms later, partway through its 300 ms slide-out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardForgot).setVisibility(View.VISIBLE);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardLogin).setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Moves from register to the SMS code card and starts the countdown that guards resending.
     */
    private void codeVisible() {
        state = "code";
        smsCode.requestFocus();
        YoYo.with(Techniques.SlideOutLeft)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardRegister));
        // Hidden so the register button cannot be used while a code is pending. loginVisible shows
        // it again.
        findViewById(R.id.btnRegister).setVisibility(View.GONE);
        YoYo.with(Techniques.SlideInRight)
                .delay(200)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardSms));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardSms).setVisibility(View.VISIBLE);
                // Starts together with the card becoming visible, 200 ms in, so the first tick
                // lands on a card the user can see.
                counterDown.start();
                txtTimer.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Reached from the login card and from the code card when back is pressed.
     */
    private void registerVisible() {
        state = "register";
        // Hidden at once, because coming back from the code card would otherwise leave it showing
        // under the register card.
        findViewById(R.id.cardSms).setVisibility(View.GONE);
        YoYo.with(Techniques.SlideOutLeft).duration(300).repeat(0).playOn(findViewById(R.id.cardLogin));
        findViewById(R.id.btnRegister).setVisibility(View.GONE);
        YoYo.with(Techniques.SlideInRight).delay(200).duration(300).repeat(0).playOn(findViewById(R.id.cardRegister));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardRegister).setVisibility(View.VISIBLE);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardLogin).setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Runs when back is pressed on the register card. The slide and timings match forgotVisible,
     * with the cards the other way round.
     */
    private void loginVisible() {
        state = "login";
        YoYo.with(Techniques.SlideOutLeft)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardRegister));
        // Shows both buttons; the register and code steps hide btnRegister.
        findViewById(R.id.btnLogin).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInRight)
                .delay(200)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardLogin));
        // Same timing as the other transitions: the incoming card is shown at 200 ms and the
        // outgoing one is hidden at 250 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardLogin).setVisibility(View.VISIBLE);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardRegister).setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Switches to the login card like loginVisible, but from the forgot card, and leaves the
     * buttons as they are.
     */
    private void loginVisibleFromForgot() {
        state = "login";
        YoYo.with(Techniques.SlideOutLeft)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardForgot));
        YoYo.with(Techniques.SlideInRight)
                .delay(200)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.cardLogin));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardLogin).setVisibility(View.VISIBLE);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.cardForgot).setVisibility(View.GONE);
            }
        }, 250);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, which applies its font settings to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Each state steps back one card. "login" and the initial "" fall through to finish().
        if (state.equals("register")) {
            loginVisible();
        } else if (state.equals("code")) {
            registerVisible();
        } else if (state.equals("forgot")) {
            loginVisibleFromForgot();
        } else {
            finish();
        }
    }

    /**
     * Posts mobile, password, unique_id and push_token as a JSON body. The login button stays
     * disabled until one of the two listeners runs.
     */
    private void login() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", edtLoginMobile.getText().toString());
            jsonObject.put("password", edtLoginPass.getText().toString());
            jsonObject.put("unique_id", uniqueId);
            jsonObject.put("push_token", pushToken);
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = jsonObject.toString();
        avi.setVisibility(View.VISIBLE);
        findViewById(R.id.btnLogin).setEnabled(false);
        Log.e("URL", "https://quizhub.example/api/v4/login");

        // getBody below supplies the JSON bytes, and getParams returns an empty map, so no form
        // fields are added.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://quizhub.example/api/v4/login", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("login", "AA" + response);
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnLogin).setEnabled(true);
                // The body is decrypted before parsing. The same decrypted text is passed on to
                // getUserDataLogin, which parses it again.
                String data = new DecryptJson().decrypt(response);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString turns a JSON boolean into text, so both true and "true" compare
                    // equal to "true". Any other value shows nothing.
                    String success = jsonObject.getString("success");

                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                    } else if (success.equals("true")) {
                        getUserDataLogin(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // Most branches only log. AuthFailureError also hides the keyboard and shows the
                // wrong-credentials message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nora-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(AuthorizeActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_pass));
                    avi.setVisibility(View.GONE);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                // Runs for every error type, so the loader is hidden and the button enabled again
                // whatever went wrong.
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnLogin).setEnabled(true);
                Log.e("Error", "errorMEssage: " + error);

            }
        }) {

            @Override
            public byte[] getBody() {
                try {
                    // Sent as UTF-8 to match the charset named in getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            // When the server sent a body, the error is replaced with one whose message is that
            // body's text, so the logs show the server's own reply.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                    Log.e("volleyError", "" + volleyError);
                }
                return volleyError;

            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // 30000 ms timeout and 0 retries: each tap makes a single attempt that lasts at most 30 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request in this activity uses the tag "postRequest", including the GETs.
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");

    }

    /**
     * Sends the mobile number only in the query string. The response is parsed as plain JSON,
     * without the decryption that login uses.
     */
    private void forgetPassword() {
        avi.setVisibility(View.VISIBLE);
        findViewById(R.id.btnForgotSend).setEnabled(false);
        // Uri.encode escapes the typed text, so "0912 345" becomes "0912%20345" in the URL.
        Log.e("URL", "https://quizhub.example/api/v4/forgotpassword?username=" + Uri.encode(edtForgotMobile.getText().toString()));

        // No getBody override, and getParams is empty, so the POST has no body despite the JSON
        // content type.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://quizhub.example/api/v4/forgotpassword?username=" + Uri.encode(edtForgotMobile.getText().toString()), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("forgetPassword", "AA" + response);
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnForgotSend).setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                    } else if (success.equals("true")) {
                        Log.e("", "" + jsonObject.getString("data"));
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("message"));
                        // The forgot card is hidden at once, and then the transition slides the
                        // login card in and sets state back to "login".
                        findViewById(R.id.cardForgot).setVisibility(View.GONE);
                        loginVisibleFromForgot();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nora-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(AuthorizeActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_pass));
                    avi.setVisibility(View.GONE);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnForgotSend).setEnabled(true);
                Log.e("Error", "errorMEssage: " + error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");

    }

    /**
     * The "data" field holds a JSON object as a string, so it is parsed a second time to reach
     * token and status.
     */
    private void getUserDataLogin(String response) {
        try {
            JSONObject object = new JSONObject(response);
            Log.e("object", "A: " + object);
            JSONObject jsonObject = new JSONObject(object.getString("data"));
            // Stores the token, the purchase status and the mobile number used for this login, for
            // later screens to read.
            editor.putString("user_token", jsonObject.getString("token"));
            editor.putString("status_purchase", jsonObject.getString("status"));
            editor.putString("user_phone", edtLoginMobile.getText().toString());
            editor.apply();

            // Both status values choose GroupsActivity.
            if (jsonObject.getString("status").equals("okPurchases")) {
                intent = new Intent(this, GroupsActivity.class);
            }
            if (jsonObject.getString("status").equals("notPurchases")) {
                intent = new Intent(this, GroupsActivity.class);
            }
            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.success_login));
            // The 2500 ms delay leaves the success snackbar on screen before the next activity
            // starts. This activity is not finished here, unlike after verification.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 2500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getFirebaseId() {
        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops. Only success is handled, and on failure pushToken stays empty.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                Log.e("tokenId", "" + token);
                pushToken = token;
                // Also stored under "push_token", so code outside this activity can read the
                // token.
                editor.putString("push_token", pushToken);
                editor.commit();
                editor.apply();
            }
        });
    }

    /**
     * Builds the registration body from the form and the two ids. The ids go as strings, so
     * provinceId 12 is sent as "12".
     */
    private void register() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", edtRegisterName.getText().toString());
            jsonObject.put("mobile", edtRegisterMobile.getText().toString());
            jsonObject.put("password", edtRegisterPass.getText().toString());
            jsonObject.put("email", edtRegisterEmail.getText().toString());
            jsonObject.put("gender", gender);
            jsonObject.put("province_id", "" + provinceId);
            jsonObject.put("city_id", "" + cityId);
            jsonObject.put("unique_id", uniqueId);
            jsonObject.put("push_token", pushToken);
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = jsonObject.toString();
        avi.setVisibility(View.VISIBLE);
        // Disabled until a listener re-enables it, which stops a second tap from sending a
        // duplicate registration.
        findViewById(R.id.btnRRegister).setEnabled(false);
        Log.e("Register", "https://quizhub.example/api/v4/register");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://quizhub.example/api/v4/register", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("register", "AA" + response);
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnRRegister).setEnabled(true);
                // Decrypted like login. The verification response, by contrast, is parsed raw.
                String data = new DecryptJson().decrypt(response);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("success").equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jsonObject.getString("data"));
                    } else if (jsonObject.getString("success").equals("true")) {
                        // Registration returns the token directly in data. It is stored under
                        // user_token so that later requests, such as the verification, can send it
                        // as a bearer token.
                        editor.putString("user_token", jsonObject.getString("data"));
                        editor.apply();
                        // Moves to the code card. The token stored just above is what
                        // sendVerificationCode sends as its bearer.
                        codeVisible();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nora-AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnRRegister).setEnabled(true);
                Log.e("Error", "errorMEssage: " + error);

            }
        }) {

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                                requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                        Log.e("volleyError", "" + volleyError);
                    }
                    return volleyError;

                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            G.getInstance().addToRequestQueue(stringRequest, "postRequest");

        }

        /**
         * Builds a new dialog on each call from a layout that holds both lists. The title decides
         * which list gets an adapter, and the other stays empty.
         */
        public void dialogList (final String title){
            Log.e("dialog", "true");
            final Dialog dialog = new Dialog(AuthorizeActivity.this, R.style.AlertDialogTheme);
            View mView = G.layoutInflater.inflate(R.layout.dialog_list, null);
            dialog.setContentView(mView);
            listProvince = mView.findViewById(R.id.listProvince);
            listCity = mView.findViewById(R.id.listCity);

            // "Provinces" comes from readProvinceArray and "Cities" from the city field's click
            // handler.
            if (title.equals("Provinces")) {
                listProvince.setAdapter(adapterProvince);
            }
            if (title.equals("Cities")) {
                listCity.setAdapter(adapterCity);
            }

            // Both listeners are attached every time, but a list without an adapter has no rows to
            // click.
            listProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each row carries a hidden id TextView. Picking a row whose id reads "7" sets
                    // provinceId to 7, clears the city and loads the cities for 7.
                    TextView item_info_title = view.findViewById(R.id.item_info_title);
                    TextView item_info_id = view.findViewById(R.id.item_info_id);
                    txtRegisterProvince.setText(item_info_title.getText().toString());
                    // Assign province id to variable.
                    provinceId = Integer.parseInt(item_info_id.getText().toString());
                    // A city picked for another province no longer holds.
                    cityId = 0;
                    txtRegisterCity.setText("");
                    // Loads in the background. The city dialog is not opened here, and the user
                    // taps the city field once the list has arrived.
                    loadCity(provinceId);
                    dialog.dismiss();
                }
            });
            listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView item_info_title = view.findViewById(R.id.item_info_title);
                    TextView item_info_id = view.findViewById(R.id.item_info_id);
                    // Integer.parseInt needs the id text to be a plain decimal number.
                    txtRegisterCity.setText(item_info_title.getText().toString());
                    // Assign city id to variable.
                    cityId = Integer.parseInt(item_info_id.getText().toString());
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    /**
     * GETs the province list and decrypts it. On success the "data" string goes to
     * readProvinceArray, which opens the picker.
     */
    private void loadProvince() {
        avi.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://quizhub.example/api/v4/register", response -> {
            Log.e("Province", "AA" + response);
            avi.setVisibility(View.GONE);
            String data = new DecryptJson().decrypt(response);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String success = jsonObject.getString("success");
                if (success.equals("false")) {
                    SnackBar.getInstance().showSnackBar(
                            findViewById(R.id.content), jsonObject.getString("data"));
                } else if (success.equals("true")) {
                    readProvinceArray(jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nora-AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                avi.setVisibility(View.GONE);
                Log.e("Error", "errorMEssage: " + error);
            }
        }) {
        };

        // Same single 30 s attempt as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Expects "data" to be an object mapping id strings to names. {"1":"A","2":"B"} becomes
     * ItemList(1,"A") and ItemList(2,"B"), in the order the key iterator returns them.
     */
    private void readProvinceArray(String response) {
        itemsProvince.clear();
        try {
            Log.e("array", "data" + response);
            JSONObject jsonObj = new JSONObject(response);
            Iterator<String> iterator = jsonObj.keys();
            Log.e("keys", "A" + iterator.toString());
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.e("key", "A" + key);
                String value = jsonObj.getString(key);
                Log.e("id_", key);
                Log.e("value", value);
                // Keys must be decimal integers. Integer.parseInt throws NumberFormatException for
                // anything else, and the JSONException catch does not cover it.
                itemsProvince.add(new ItemList(Integer.parseInt(key), value));
                // Rebuilt on each pass, so after the loop the adapter wraps the full list. An
                // empty object leaves whatever adapter was set before.
                adapterProvince = new InfoAdapter(AuthorizeActivity.this, itemsProvince);
            }
            // Opens the picker even when the object was empty.
            dialogList("Provinces");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the city map the same way as readProvinceArray, but does not open a dialog.
     */
    private void readCityArray(String response) {
        itemsCity.clear();
        try {
            Log.e("array", "data" + response);
            JSONObject jsonObj = new JSONObject(response);
            Iterator<String> iterator = jsonObj.keys();
            Log.e("keys", "A" + iterator.toString());
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.e("key", "A" + key);
                String value = jsonObj.getString(key);
                Log.e("id_", key);
                Log.e("value", value);
                itemsCity.add(new ItemList(Integer.parseInt(key), value));
                adapterCity = new InfoAdapter(AuthorizeActivity.this, itemsCity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs the cities for one province by putting the id in the path, so id 7 requests
     * .../cities/7.
     */
    private void loadCity(int id) {
        avi.setVisibility(View.VISIBLE);
        Log.e("URL", "https://quizhub.example/api/v4/cities/");
        Log.e("id", "id" + id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://quizhub.example/api/v4/cities/" + id, response -> {
            Log.e("groups", "AA" + response);
            avi.setVisibility(View.GONE);
            // Decrypted and checked for "success" just as the province list is.
            String data = new DecryptJson().decrypt(response);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String success = jsonObject.getString("success");
                if (success.equals("false")) {
                    SnackBar.getInstance().showSnackBar(
                            findViewById(R.id.content), jsonObject.getString("data"));
                } else if (success.equals("true")) {
                    readCityArray(jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nora-AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);
                avi.setVisibility(View.GONE);

            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // Reads the stored token, which a province picked before registering doesn't
                // have yet. If none is stored, the default of null turns the header into "Bearer null".
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return headers;
            }

        };

        // Same single 30 s attempt, under the shared tag.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Posts {"sms_verification": code}. The bearer token is the one that register() stored.
     */
    private void sendVerificationCode() {
        avi.setVisibility(View.VISIBLE);
        findViewById(R.id.btnVerify).setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try {
            // Whatever is in the field is sent as typed. The code has no local length or digit
            // check.
            jsonObject.put("sms_verification", smsCode.getText().toString());
        } catch (JSONException e) {
            System.out.println("error: " + e);
        }
        final String requestBody = jsonObject.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://quizhub.example/api/v4/verification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("sendVerificationCode", "A" + response);
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnVerify).setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content),
                                jsonObject.getString("data"));
                        // Marks the field as well as showing the server's text, and the focus lets
                        // the user retype at once.
                        smsCode.setError(getString(R.string.error_sms_code));
                        smsCode.requestFocus();
                    } else if (success.equals("true")) {
                        // Saves the mobile from the register form, since that is the number the
                        // code was sent to.
                        editor.putString("user_phone", edtRegisterMobile.getText().toString());
                        editor.apply();
                        // Cancelled before leaving, so onTick and onFinish stop updating txtTimer.
                        counterDown.cancel();
                        startActivity(new Intent(AuthorizeActivity.this, GroupsActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Nora-AuthFailureError:" + error);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                avi.setVisibility(View.GONE);
                findViewById(R.id.btnVerify).setEnabled(true);
                Log.e("Error", "errorMEssage: " + error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // Falls back to "" when no token is stored, which gives the header "Bearer ".
                headers.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", ""));
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Shows the time left on a TextView and keeps that view disabled while counting. When it
     * finishes, the view becomes clickable and leads back to the register card.
     */
    private class CounterClass extends CountDownTimer {

        /**
         * The TextView that the countdown writes to, set once in the constructor.
         */
        TextView timer;

        private CounterClass(TextView timerView, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.timer = timerView;
        }

        @Override
        public void onFinish() {
            // The message shown once time runs out. From then on the view is enabled and
            // clickable.
            timer.setText("\u0628\u0631\u0631\u0633\u06cc \u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644");
            timer.setEnabled(true);
            // Set only when the countdown ends, and it stays attached to txtTimer afterwards.
            timer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.SlideOutRight).
                            duration(300).
                            repeat(0).
                            playOn(findViewById(R.id.cardSms));
                    // Hides the timer before the register card slides in, so it does not show on
                    // top of the form.
                    findViewById(R.id.txtTimer).setVisibility(View.GONE);
                    YoYo.with(Techniques.SlideInLeft)
                            .delay(200)
                            .duration(300)
                            .repeat(0)
                            .playOn(findViewById(R.id.cardRegister));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.cardRegister).setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            });
        }

        @Override
        public void onTick(long millisecondsUntilDone) {
            // Minutes are taken modulo the hour and seconds modulo the minute. For 95500 ms:
            // toMinutes is 1 and toHours is 0, giving 1; toSeconds is 95, less 60, giving 35, so
            // the label reads "01:35".
            String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisecondsUntilDone) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisecondsUntilDone)),
                    TimeUnit.MILLISECONDS.toSeconds(millisecondsUntilDone) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecondsUntilDone)));
            System.out.println(hms);
            Log.e("hms", "" + hms);
            timer.setText(hms);
            // Reset on every tick, so the label cannot be tapped until onFinish enables it.
            timer.setEnabled(false);
        }

    }
}
