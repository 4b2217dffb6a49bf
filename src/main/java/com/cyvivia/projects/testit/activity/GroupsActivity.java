/*
 * Runs the main category screen: a three-column grid of categories, a right-side navigation
 * drawer, links to support chat, exam history and the user's professions, and a search box.
 * loadGroups, loadProfessions and searchProfession each send an authenticated Volley GET. Each
 * decrypts the body, reads "success" and "data", and signs the user out on an AuthFailureError.
 * Category rows fill the main grid. Search results replace it with a two-column grid.
 * loadProfessionsList(id), reachable through the static instance, shows a wait dialog and then a
 * ProfessionalListFragment bottom sheet fed with the category's raw vocation JSON.
 */
package com.cyvivia.projects.testit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.GroupAdapter;
import com.cyvivia.projects.testit.adapter.UserProfessionAdapter;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;
import com.cyvivia.projects.testit.utils.NavigationDrawer;
import com.cyvivia.projects.testit.utils.ProfessionalListFragment;
import com.cyvivia.projects.testit.utils.SnackBar;
import com.cyvivia.projects.testit.utils.UnknownUser;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GroupsActivity extends AppCompatActivity {

    /**
     * onCreate assigns this, so callers of getInstance reach the activity most recently created.
     */
    public static GroupsActivity instance;

    /**
     * The wait dialog built by progressDialog. It is dismissed when loadProfessions gets a
     * response or an error, and on back press.
     */
    AlertDialog dialog;
    BottomSheetBehavior sheetBehavior;
    AVLoadingIndicatorView avi;
    RecyclerView recycler, recyclerSearch;
    EditText edtSearch;
    GroupAdapter adapterGroups;
    List<ItemList> itemsGroup;
    UserProfessionAdapter adapterProfession;
    List<ItemList> itemsProfession;
    private DrawerLayout drawerLayout;
    /**
     * onCreate resets this to false. The first onResume only sets it, and each later onResume
     * draws the navigation drawer again.
     */
    protected boolean isShouldExecute;
    private CircleImageView imgLogo;

    /**
     * Returns the activity stored by onCreate when one exists.
     */
    public static GroupsActivity getInstance() {
        if (instance == null) {
            instance = new GroupsActivity();
        }
        return instance;
    }

    /**
     * Public entry for opening a category's vocations. id is appended to the vocations URL, so 7
     * requests .../vocations/7.
     */
    public void loadProfessionsList(int id) {
        Log.e("loadProfessionsList", id + "");
        loadProfessions(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate is skipped because onCreate has already drawn the
        // drawer. Returning from another screen draws it again.
        if (!isShouldExecute) {
            isShouldExecute = true;
        } else {
            // show navigation drawer
            NavigationDrawer.getInstance().showNavigationDrawer(this, drawerLayout);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShouldExecute = false;
        // The shared current-activity reference and the static instance are set before
        // super.onCreate, so both point here from the start of creation.
        G.currentActivity = GroupsActivity.this;
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer opens from the right edge, and the menu button toggles it open or
                // closed.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        findViewById(R.id.txt_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupsActivity.this, ChatListActivity.class));
            }
        });

        findViewById(R.id.txt_histories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupsActivity.this, HistoryOfExamsActivity.class));

            }
        });
        findViewById(R.id.txt_user_vocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupsActivity.this, UserProfessionActivity.class));
            }
        });

        // show navigation drawer
        NavigationDrawer.getInstance().showNavigationDrawer(this, drawerLayout);

        // The views must be bound before loadGroups, which shows avi immediately and later fills
        // recycler.
        initViews();

        loadGroups();
    }

    private void initViews() {
        avi = findViewById(R.id.avi);
        edtSearch = findViewById(R.id.edtSearch);
        edtSearch.clearFocus();
        itemsGroup = new ArrayList<>();
        recycler = findViewById(R.id.recyceler);
        // Categories use three columns. Search results below use two columns in a separate
        // RecyclerView.
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setHasFixedSize(true);
        recyclerSearch = findViewById(R.id.recyclerSearch);
        recyclerSearch.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerSearch.setHasFixedSize(true);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the search results. The category grid returns only once the field
                // is empty, so typing after a search shows neither grid until the text is cleared
                // or searched again.
                if (edtSearch.length() == 0) {
                    recycler.setVisibility(View.VISIBLE);
                }
                recyclerSearch.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a request. Returning true consumes it,
                // while other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = edtSearch.getText().toString();

                    searchProfession(keyword);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses any wait dialog. If the drawer is open, back only closes it.
        // Otherwise finishAffinity closes this activity and those below it in the task.
        if (dialog != null)
            dialog.dismiss();
        // Navigation drawer
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // close navigation drawer
            drawerLayout.closeDrawers();
        } else {

            finishAffinity();
        }
    }


    private void loadGroups() {
        avi.show();
        // get URL
        Log.e("URL", "https://quizapp.example/api/v4/categories");

        StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/categories", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("groups", "AA" + response);
                avi.hide();
                // decrypt
                String decryptedResult = new DecryptJson().decrypt(response);

                try {
                    JSONObject object = new JSONObject(decryptedResult);
                    String success = object.getString("success");
                    // A "false" flag shows the server's "data" text as the message. A flag other
                    // than "true" or "false" does nothing.
                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("data"));
                    } else if (success.equals("true")) {
                        String data = object.getString("data");
                        // execute read method
                        readGroupsArray(data);
                    }
                } catch (JSONException e) {
                    // Bad JSON shows the retry snackbar. Unlike FinanceActivity, no placeholder
                    // view is shown.
                    e.printStackTrace();
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // check type of errors
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Mina-AuthFailureError:" + error);
                    UnknownUser.getInstance().signOut(GroupsActivity.this);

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
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // set token
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add request to queue
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void readGroupsArray(String data) {

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // getInt and getString throw on a missing key. The catch then stops the loop, and
                // entries parsed before the bad one stay in itemsGroup.
                int id = object.getInt("id");
                String title = object.getString("title");
                String icon = object.getString("image");
                int countVocations = object.getInt("countVocations");

                ItemList itemList = new ItemList(id, title, icon, countVocations);

                itemsGroup.add(itemList);
                adapterGroups = new GroupAdapter(this, itemsGroup);
                recycler.setAdapter(adapterGroups);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadProfessions(int id) {
        // The modal dialog is shown before the request is queued, and both callbacks dismiss it.
        progressDialog();
        // get URL
        Log.e("URL", "https://quizapp.example/api/v4/categories");
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/vocations/" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("groups", "AA" + response);
                if (dialog != null)
                    dialog.dismiss();
                // decrypt
                String decryptedResult = new DecryptJson().decrypt(response);
                try {
                    JSONObject object = new JSONObject(decryptedResult);
                    String success = object.getString("success");
                    if (success.equals("false")) {
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("data"));
                    } else if (success.equals("true")) {
                        String data = object.getString("data");
                        Log.e("data_subMenu", data + "");
                        // The bottom sheet is shown first, then given the "data" JSON text as-is
                        // through setArray.
                        ProfessionalListFragment bottomSheetFragment = new ProfessionalListFragment();
                        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                        bottomSheetFragment.setArray(data);
                    }
                } catch (JSONException e) {
                    // A JSON failure here is only logged, with no snackbar. The dialog has already
                    // been dismissed above.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // check type of errors
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Mina-AuthFailureError:" + error);
                    // this function is unauthorized user check
                    UnknownUser.getInstance().signOut(GroupsActivity.this);

                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);
                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);
                // The wait dialog is dismissed for every error type, so the screen is not left
                // blocked.
                if (dialog != null)
                    dialog.dismiss();
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // set token
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add request to queue
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void searchProfession(String keyword) {
        // Both grids stay hidden while the search runs, and only the spinner is visible.
        recycler.setVisibility(View.GONE);
        recyclerSearch.setVisibility(View.GONE);
        // set url
        avi.show();
        Log.e("URL", "https://quizapp.example/api/v4/search?search=" + keyword);
        // Uri.encode percent-encodes the keyword in the request URL, so "web design" is sent as
        // web%20design. The log line above shows it unencoded.
        StringRequest request = new StringRequest(Request.Method.GET, "https://quizapp.example/api/v4/search?search=" + Uri.encode(keyword), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // decrypt
                String decryptedResult = new DecryptJson().decrypt(response);
                Log.e("search", "AA" + decryptedResult);
                avi.hide();
                try {
                    // create object from json result
                    JSONObject object = new JSONObject(decryptedResult);
                    String success = object.getString("success");
                    if (success.equals("false")) {
                        // On a "false" flag, both grids stay hidden and only the server's message
                        // is shown.
                        SnackBar.getInstance().showSnackBar(findViewById(R.id.content), object.getString("data"));
                    } else if (success.equals("true")) {
                        // The results grid is made visible before parsing. A parse failure
                        // therefore leaves it visible but unchanged.
                        recyclerSearch.setVisibility(View.VISIBLE);
                        String data = object.getString("data");
                        // execute read method
                        readUserProfessionArray(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // check type of errors
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);

                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Mina-AuthFailureError:" + error);
                    UnknownUser.getInstance().signOut(GroupsActivity.this);

                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);

                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);

                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);

                }
                Log.e("Error", "errorMEssage: " + error);
                avi.hide();
                // The category grid is restored only on error. A successful search shows just the
                // results grid.
                recycler.setVisibility(View.VISIBLE);
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.try_it));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // set token
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add request to queue
        G.getInstance().addToRequestQueue(request, "postRequest");
    }

    private void readUserProfessionArray(String data) {
        // A new list for each search keeps results from earlier keywords from piling up.
        itemsProfession = new ArrayList<>();
        Log.e("data", data + "");
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int id = object.getInt("id");
                String title = object.getString("title");
                String icon = object.getString("image");
                int count_chapters = object.getInt("count_chapters");
                int countTheoretical = object.getInt("countTheoretical");
                int countPractical = object.getInt("countPractical");
                // The question count is the sum of theoretical and practical counts, for example
                // 12 + 8 = 20.
                int questionNumber = countTheoretical + countPractical;
                Log.e("questionNumber", "A" + questionNumber);
                ItemList itemList = new ItemList(id, title, icon, count_chapters, questionNumber);

                itemsProfession.add(itemList);
            }
            // The adapter is built once after the loop, so it is not set if any entry throws.
            adapterProfession = new UserProfessionAdapter(this, itemsProfession);
            recyclerSearch.setAdapter(adapterProfession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new dialog and overwrites the field, so only the latest one can be
     * dismissed through it.
     */
    private void progressDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.please_wait);
        dialog = b.create();
        dialog.show();
    }
}
