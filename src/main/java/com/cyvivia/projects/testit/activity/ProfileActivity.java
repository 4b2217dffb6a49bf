/*
 * Shows and edits the signed-in user's profile and, when opened with the "PresenterInfo" extra,
 * shows only the presenter's details. onCreate binds the views, wires the two password show/hide
 * toggles and the save button, then getProfile fetches the profile with Volley and fills the form
 * from the decrypted JSON through getUserInfo and getPresenterInfo. Saving runs correctInputs,
 * which sets the shared isCorrect flag, and only then does updateProfile post the name and
 * password as JSON. Both requests send a bearer token read from G.sharedPreferences under
 * "user_token", and the replies write user_name, user_phone and presenter back through the single
 * shared editor.
 */
package com.cyvivia.projects.testit.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvivia.projects.testit.utils.UnknownUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Loading indicator for both requests: getProfile uses show and hide, while updateProfile
     * toggles its visibility directly.
     */
    private AVLoadingIndicatorView avi;
    private EditText edtName;
    private EditText edtPass;
    private EditText edtConfirmPass;
    /**
     * Whether each password field is currently shown as plain text; both start false, so the first
     * tap on an eye icon reveals the text.
     */
    private boolean isShow, isShowConfirm;
    /**
     * Created in onCreate before getProfile is called, because the profile response callbacks
     * write user_name, user_phone and presenter through it.
     */
    private SharedPreferences.Editor editor;
    private ImageView hidePass, hideConfirmPass;
    /**
     * Result of the most recent correctInputs call, read by the save button's click handler
     * straight after that call.
     */
    boolean isCorrect;
    private TextView txtPresenterName, txtPresenterPhone, txtMobile;
    private TextView txtPresenterAddress, txtPresenterSkills;
    private LinearLayout layoutPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e("ProfileActivity", "false");
        toolbar.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        // Sets the profile title first; the PresenterInfo branch below replaces it with the
        // presenter title.
        AppHeader.getInstance().showHeader(this, R.string.title_page_profile, getSupportActionBar());
        editor = G.sharedPreferences.edit();
        // Must run before getProfile and before the listeners are attached, since all of them use
        // the view fields it assigns and would otherwise hit null.
        initViews();
        // Asynchronous; the form fields are filled later, when the response arrives.
        getProfile();
        // Default layout: profile form and save button visible, share-link button and presenter
        // block hidden. The extras check at the end of onCreate may override this.
        findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShareLink).setVisibility(View.GONE);
        layoutPresenter.setVisibility(View.GONE);
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // correctInputs reports only through the isCorrect field, so it has to run before
                // the flag is read.
                correctInputs();
                if (isCorrect) {
                    updateProfile();
                } else {
                    Log.e("isCorrect", "false");
                }
            }
        });

        // hide and show pass
        hidePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("isShow", "" + isShow);
                // While masked, setting TYPE_CLASS_TEXT alone drops the password variation and
                // shows the text; the else branch adds the variation back. The icon is swapped to
                // match, then the flag flips.
                if (!isShow) {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                    hidePass.setImageResource(R.mipmap.ic_eye_hide);
                } else {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hidePass.setImageResource(R.mipmap.ic_eye);
                }
                isShow = !isShow;

            }
        });
        hideConfirmPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("isShow", "" + isShow);
                // Same toggle as for the first password field, but tracked by its own flag so the
                // two fields switch independently.
                if (!isShowConfirm) {
                    edtConfirmPass.setInputType(InputType.TYPE_CLASS_TEXT);
                    hideConfirmPass.setImageResource(R.mipmap.ic_eye_hide);
                } else {
                    edtConfirmPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hideConfirmPass.setImageResource(R.mipmap.ic_eye);
                }
                isShowConfirm = !isShowConfirm;

            }
        });
        /*
        get bundle PresenterInfo
         */
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, the action bar is hidden; with extras whose PresenterInfo is
        // false or missing, the normal profile layout and action bar remain.
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // switches to the presenter view.
            if (bundle.getBoolean("PresenterInfo")) {
                layoutPresenter.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_profile).setVisibility(View.GONE);
                findViewById(R.id.btnRegister).setVisibility(View.GONE);
                findViewById(R.id.btnShareLink).setVisibility(View.GONE);
                AppHeader.getInstance().showHeader(this, R.string.presenter_info, getSupportActionBar());
            }

        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context through Calligraphy lets its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Checks, in order: an empty name fails with a field error; an empty password passes, so only
     * the name is updated; otherwise the password must equal the confirmation and be at least 8
     * characters. For example "abc12345"/"abc12345" passes, "abc1234"/"abc1234" fails with a
     * snackbar, and "abc12345"/"abc12346" puts an error on the confirm field.
     */
    private void correctInputs() {
        if (edtName.getText().toString().length() == 0) {
            edtName.setError(getString(R.string.error_name));
            isCorrect = false;
        } else if (edtPass.getText().toString().length() != 0) {
            if (edtPass.getText().toString().equals(edtConfirmPass.getText().toString())) {
                // The strings are already equal here, so both length checks test the same value.
                if (edtPass.getText().toString().length() >= 8 &&
                        edtConfirmPass.getText().toString().length() >= 8) {
                    isCorrect = true;
                } else {
                    isCorrect = false;
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_pass_character));
                }

            } else {
                edtConfirmPass.setError(getString(R.string.error_confirm));
                isCorrect = false;
            }
        } else {
            isCorrect = true;
        }
    }

    private void initViews() {
        avi = findViewById(R.id.avi);
        edtName = findViewById(R.id.edtName);
        txtMobile = findViewById(R.id.txtMobile);
        edtPass = findViewById(R.id.edtPass);
        edtConfirmPass = findViewById(R.id.edtConfirmPass);
        hidePass = findViewById(R.id.hidePass);
        hideConfirmPass = findViewById(R.id.hideConfirmPass);
        txtPresenterName = findViewById(R.id.txtPresenterName);
        txtPresenterAddress = findViewById(R.id.txtPresenterAddress);
        txtPresenterPhone = findViewById(R.id.txtPresenterPhone);
        txtPresenterSkills = findViewById(R.id.txtPresenterSkills);
        layoutPresenter = findViewById(R.id.layoutPresenter);
    }

    /*
get profile
 */
    private void getProfile() {
        // Hidden again in both the success and the error callback.
        avi.show();
        Log.e("URL", "https://quizapp.example/api/v4/profile");
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/profile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Profile", "AA" + response);
                        // The body is decrypted before parsing; if the result is not valid JSON,
                        // the JSONException is caught below and only printed, and the indicator is
                        // already hidden.
                        String decryptedResponse = new DecryptJson().decrypt(response);
                        avi.hide();
                        try {
                            JSONObject jobj = new JSONObject(decryptedResponse);
                            //success value
                            String success_value = jobj.getString("success");
                            /*
                            success false
                             */
                            if (success_value.equals("false")) {
                                //  get data
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jobj.getString("data"));
                            } else if (success_value.equals("true")) {
                                // On success "data" must be an object; if "user" is missing,
                                // getUserInfo throws and getPresenterInfo is skipped because both
                                // sit in the same try.
                                Log.e("data", "" + jobj.getString("data"));
                                JSONObject dataObject = jobj.getJSONObject("data");
                                getUserInfo(dataObject);
                                getPresenterInfo(dataObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //volley errors
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // Only AuthFailureError signs the user out through UnknownUser; every other error
                // type is just logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Dev-AuthFailureError:" + error);
                    UnknownUser.getInstance().signOut(ProfileActivity.this);
                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);
                avi.hide();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //***add headers***
                params.put("Accept", "application/json");
                // With no stored token, getString returns null and the header becomes the literal
                // "Bearer null".
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }
        };
        /*
      Set Volley RetryPolicy & add it into queue
         */
        // 30000 ms timeout and 0 retries, so one attempt only.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "postRequest", the same tag updateProfile uses.
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    /**
     * optString returns an empty string for a missing key, so an absent name or mobile is stored
     * and displayed as empty rather than throwing. Only a missing "user" object throws.
     */
    private void getUserInfo(JSONObject dataObject) throws JSONException {
        JSONObject userObj = dataObject.getJSONObject("user");
        Log.e("user", "" + userObj);
        String mobil = userObj.optString("mobile");
        String name = userObj.optString("name");
        // apply writes asynchronously; the stored user_name is then read elsewhere from
        // G.sharedPreferences.
        editor.putString("user_name", name);
        editor.apply();
        txtMobile.setText(G.sharedPreferences.getString("user_phone", ""));
        // The server's mobile replaces the stored value set on the line above, and the lines below
        // save it back as user_phone.
        txtMobile.setText(mobil);
        // Reads back from the TextView, so the saved value is exactly the mobile string from the
        // response.
        editor.putString("user_phone", txtMobile.getText().toString());
        editor.apply();
        // Fills the editable name field, so saving without edits sends the server's current name
        // back.
        edtName.setText(name);
    }

    /**
     * Decides whether a presenter exists and records the result as the boolean "presenter" in
     * preferences, then fills the presenter text views when one is present.
     */
    private void getPresenterInfo(JSONObject dataObject) {
        JSONArray presJSONArray = dataObject.optJSONArray("reagent");
        // An empty "reagent" array, or anything else that is not an object, means there is no
        // presenter and stores presenter=false. An object is read as the presenter.
        if (presJSONArray != null && presJSONArray.length() == 0 || dataObject.optJSONObject("reagent") == null) {
            layoutPresenter.setVisibility(View.GONE);
            editor.putBoolean("presenter", false);
            editor.apply();
        } else {
            // Non-null here, since the condition above sends a missing or non-object "reagent" to
            // the first branch.
            JSONObject presenterObj = dataObject.optJSONObject("reagent");
            String presenterName = presenterObj.optString("name");
            Log.e("reagent", "" + presenterObj);
            String presenterSkills = presenterObj.optString("activity");
            String presenterExp = presenterObj.optString("experience");
            String presenterCity = presenterObj.optString("province");
            String presenterAddress = presenterObj.optString("address");
            String presenterPhone = presenterObj.optString("mobile");
            // Replaces any "null" substring, so a name that is JSON null shows as " - ".
            txtPresenterName.setText(presenterName.replace("null", " - "));
            // Builds one line as " - skills - experience"; with both fields JSON null it reads " -
            // - ".
            txtPresenterSkills.setText(" - " + presenterSkills.replace("null", ""));
            txtPresenterSkills.append(" - " + presenterExp.replace("null", ""));
            txtPresenterAddress.setText(presenterCity);
            txtPresenterAddress.append(" - " + presenterAddress);
            txtPresenterPhone.setText(presenterPhone.replace("null", "-"));
            // Written only in this branch; the other branch stores false, so each successful
            // profile load overwrites the flag.
            editor.putBoolean("presenter", true);
            editor.apply();
        }
    }
    /*
update profile
 */

    private void updateProfile() {
        // Made visible here and set back to GONE in both callbacks.
        avi.setVisibility(View.VISIBLE);

        Log.e("update", "https://quizapp.example/api/v4/profile");
        //***add params***
        JSONObject params = new JSONObject();
        try {
            params.put("name", edtName.getText().toString());
            // An empty password is still sent as an empty string when only the name changes, since
            // correctInputs accepts an empty password.
            params.put("password", edtPass.getText().toString());

        } catch (JSONException e) {
            // If a put fails, the body still goes out with whatever fields were added before the
            // failure.
            System.out.println("error: " + e);
        }
        // get request string
        final String requestBody = params.toString();

        StringRequest request = new StringRequest(Request.Method.POST, "https://quizapp.example/api/v4/profile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("updateProfile", "AA" + response);
                        avi.setVisibility(View.GONE);
                        String decryptedResponse = new DecryptJson().decrypt(response);
                        try {
                            JSONObject jobj = new JSONObject(decryptedResponse);
                            //success value
                            String success_value = jobj.getString("success");
                            /*
                            success false
                             */
                            if (success_value.equals("false")) {
                                // A failure reply only shows the server's "message" and keeps the
                                // screen open for another try.
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jobj.getString("message"));
                            } else if (success_value.equals("true")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), jobj.getString("message"));
                                // The delay gives the success snackbar time to be seen before
                                // finish closes the activity; Handler() binds to the current
                                // thread's looper, which here is the main thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2500);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //volley errors
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    // Unlike getProfile, an authentication failure here is only logged and does
                    // not sign the user out.
                    Log.e("Error", "Dev-AuthFailureError:" + error);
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //***add headers***
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // requestBody comes from JSONObject.toString and is never null, so this
                    // returns the UTF-8 bytes of the JSON.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Matches the UTF-8 JSON bytes produced by getBody.
                return "application/json; charset=utf-8";
            }
        };
        /*
          Set Volley RetryPolicy & add it into queue
             */
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same "postRequest" tag as the profile fetch, with a 30000 ms timeout
        // and no retries.
        G.getInstance().addToRequestQueue(request, "postRequest");
    }
}
