/*
 * Wires the side menu of whichever activity calls showNavigationDrawer. It fills the header with
 * the stored phone and name, gives each menu entry a click handler, and shows the presenter entry
 * only when the stored presenter flag is true. Most entries start an activity and then close the
 * drawer; the exit entry first blanks the stored token, name and presenter flag, and the share
 * entry fetches a link through urlShare before offering a share chooser. urlShare and
 * progressDialog read the activity field, so showNavigationDrawer must have run before any handler
 * fires, and the dialog field links the wait dialog to the request callbacks.
 */
package com.cyvivia.projects.testit.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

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
import com.cyvivia.projects.testit.activity.AboutActivity;
import com.cyvivia.projects.testit.activity.AuthorsActivity;
import com.cyvivia.projects.testit.activity.ChatListActivity;
import com.cyvivia.projects.testit.activity.ContactActivity;
import com.cyvivia.projects.testit.activity.FinanceActivity;
import com.cyvivia.projects.testit.activity.GroupsActivity;
import com.cyvivia.projects.testit.activity.HistoryOfExamsActivity;
import com.cyvivia.projects.testit.activity.IntroActivity;
import com.cyvivia.projects.testit.activity.MessagesActivity;
import com.cyvivia.projects.testit.activity.ProfileActivity;
import com.cyvivia.projects.testit.activity.UserProfessionActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared drawer controller. Each showNavigationDrawer call rebinds the activity and drawer fields,
 * and the click handlers read the activity field when clicked, so they use the activity bound
 * last; only the logout intent's context is the activity of the call that set the handler.
 */
public class NavigationDrawer {
    /**
     * Drawer from the latest showNavigationDrawer call; the click handlers close the parameter
     * they were created with instead.
     */
    private DrawerLayout navigation_menu;
    /**
     * Activity from the latest call, read at click time by the handlers and by urlShare and
     * progressDialog for intents, dialogs and views.
     */
    private Activity activity;
    /**
     * Shared instance handed out by getInstance; being public, it can also be read or replaced
     * directly.
     */
    public static NavigationDrawer instance;
    /**
     * Wait dialog built by progressDialog and dismissed in both request callbacks; null until the
     * first share click.
     */
    AlertDialog dialog;
    Fragment mFragmentToSet = null;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NavigationDrawer getInstance() {
        if (instance == null) {
            instance = new NavigationDrawer();
        }
        return instance;
    }

    /**
     * The activity's content must contain every id looked up below, because each findViewById
     * result is used without a null check and a missing view throws NullPointerException.
     */
    public void showNavigationDrawer(Activity activity, final DrawerLayout navigation_menu) {
        this.activity = activity;
        this.navigation_menu = navigation_menu;
        TextView textMobile = this.activity.findViewById(R.id.userMobile);
        TextView textName = this.activity.findViewById(R.id.userName);
        // Missing keys fall back to empty strings, so a logged-out user sees blank header fields.
        String userPhone = G.sharedPreferences.getString("user_phone", "");
        String userName = G.sharedPreferences.getString("user_name", "");

        textMobile.setText(userPhone);
        textName.setText(userName);

        // actions
        this.activity.findViewById(R.id.menu_exams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, HistoryOfExamsActivity.class));
                // navigation_menu here is the method parameter, which shadows the field, so each
                // handler closes the drawer it was registered with.
                navigation_menu.closeDrawers();
            }
        });
        // The entries from here to the profession entry follow the exams pattern: start the target
        // activity, then close the drawer.
        this.activity.findViewById(R.id.menu_authors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, AuthorsActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, MessagesActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_groups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, GroupsActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_finance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, FinanceActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, ChatListActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, ContactActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, ProfileActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_user_profession).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, UserProfessionActivity.class));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about and privacy entries open the same AboutActivity and differ only in the
                // type extra, about or privacy.
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, AboutActivity.class)
                        .putExtra("type", "about"));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_law).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, AboutActivity.class)
                        .putExtra("type", "privacy"));
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout blanks user_token and user_name and sets presenter to false; apply writes
                // to disk later but updates the in-memory values at once, so the next
                // showNavigationDrawer already hides the presenter entry.
                SharedPreferences.Editor editor = G.sharedPreferences.edit();
                editor.putString("user_token", "");
                editor.putString("user_name", "");
                editor.putBoolean("presenter", false);
                editor.apply();

                // CLEAR_TOP only clears activities above an existing IntroActivity in the task;
                // finishAffinity then finishes this activity and those below it with the same
                // affinity, so Back does not return to the menu.
                NavigationDrawer.this.activity.startActivity(new Intent(activity, IntroActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                NavigationDrawer.this.activity.finishAffinity();
                navigation_menu.closeDrawers();
            }
        });
        this.activity.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // urlShare only shows the dialog and queues the request, so the drawer closes
                // while the request is still running.
                urlShare();
                navigation_menu.closeDrawers();
            }
        });
        Log.e("presenter", "" + G.sharedPreferences.getBoolean("presenter", false));
        // GONE, unlike INVISIBLE, leaves no empty space when the flag is false or was never
        // stored.
        if (G.sharedPreferences.getBoolean("presenter", false))
            this.activity.findViewById(R.id.menu_user_presenter).setVisibility(View.VISIBLE);
        else
            this.activity.findViewById(R.id.menu_user_presenter).setVisibility(View.GONE);

        this.activity.findViewById(R.id.menu_user_presenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawer.this.activity.startActivity(new Intent(NavigationDrawer.this.activity, ProfileActivity.class)
                        .putExtra("PresenterInfo", true));
                navigation_menu.closeDrawers();
            }
        });
    }

    /**
     * Requests the share link while a wait dialog is shown. The body is decrypted with DecryptJson
     * before parsing. The chooser opens only when success reads "true". Otherwise, or on a JSON
     * error, the dialog just closes. On a network error it closes and the user is asked to try
     * again.
     */
    private void urlShare() {

        progressDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET, "http://quiz-app.example/api/v4/version", response -> {
            String decryptedJson = new DecryptJson().decrypt(response);
            Log.e("responseShare", "AA" + decryptedJson);
            // The dialog is closed before parsing, so it also closes when parsing throws.
            if (dialog != null)
                dialog.dismiss();
            try {

                JSONObject jsonObject = new JSONObject(decryptedJson);
                // Android's getString turns a JSON boolean into text, so both true and "true"
                // pass; a missing success key throws JSONException and lands in the catch,
                // skipping the chooser.
                if (jsonObject.getString("success").equals("true")) {
                    // A missing data object or url key also throws here, before any intent is
                    // built.
                    String url = jsonObject.getJSONObject("data").getString("url");
                    String bodyMessage = "لینک دانلود اپلیکیشن تست ایت" + "\n" + url;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "لینک دانلود اپلیکیشن تست ایت");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
                    activity.startActivity(Intent.createChooser(sharingIntent, " اشتراک توسط"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // Timeout and no-connection errors are tested before NetworkError because Volley's
                // NoConnectionError extends NetworkError; after a reorder, that case would be
                // logged as a plain NetworkError.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "AuthFailureError:" + error);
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
                // The message goes into the view with id content in the bound activity; SnackBar's
                // layout rules apply to it.
                SnackBar.getInstance().showSnackBar(activity.findViewById(R.id.content), activity.getString(R.string.try_it));

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        // A 30000 ms timeout with 0 retries means one attempt that gives up after at most 30
        // seconds; with no retries, the backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");

    }

    /**
     * Builds a message-only dialog on the bound activity and stores it in the dialog field,
     * replacing any earlier one. The builder leaves it cancelable, so Back also closes it.
     */
    private void progressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.please_wait);
        dialog = builder.create();
        dialog.show();

    }
}
