/*
 * Shows practical questions in a RecyclerView with a title, a description, an optional designer
 * line and an action button whose label and behavior depend on purchaseStatus. For free items the
 * button starts PracticalQuestionDetailsActivity with the question id and title. For non-free
 * items it calls buyQuestion, which shows a wait dialog and sends an authenticated Volley POST for
 * that id. The response is decrypted with DecryptJson and parsed as JSON. If success is false, the
 * server's message appears in a snackbar; if it is true, a link is built from the returned url and
 * token and opened with an ACTION_VIEW intent.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.PracticalQuestionDetailsActivity;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.PracticalParentItems;
import com.cyvivia.projects.testit.utils.SnackBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticalQuestionAdapter extends RecyclerView.Adapter<PracticalQuestionAdapter.HolderItems> {

    private List<PracticalParentItems> item_list;
    private Activity mContext;
    /**
     * Holds the most recently created wait dialog. Both Volley callbacks dismiss it, and each
     * buyQuestion call replaces the reference.
     */
    private AlertDialog dialog;
    /**
     * Token from the most recent successful purchase response; it stays empty until one arrives.
     */
    private String purchaseToken = "";

    public class HolderItems extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView item_question;
        TextView item_desc;
        WebView item_details;
        TextView text_designer;
        TextView continue_;

        public HolderItems(View v) {
            super(v);
            item_question = v.findViewById(R.id.item_question);
            item_details = v.findViewById(R.id.webView);
            text_designer = v.findViewById(R.id.text_designer);
            continue_ = v.findViewById(R.id.continue_);
            item_desc =  v.findViewById(R.id.item_desc);
            layout = v.findViewById(R.id.layout);
        }
    }
    public PracticalQuestionAdapter(Activity mContext, List<PracticalParentItems> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @Override
    public HolderItems onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practical_question, parent, false);
        // Forces every row to full width and content height, whatever the inflated layout declares
        // at its root.
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new HolderItems(v);
    }

    @Override
    public void onBindViewHolder(HolderItems holder, int i) {
        PracticalParentItems itemList = item_list.get(i);
        holder.item_question.setText(itemList.title);
        holder.item_desc.setText(itemList.details);

        // The designer line is hidden when the value is empty or the literal text "null", but its
        // text is set either way. equals is called on designer, so designer must not be null.
        if (itemList.designer.equals("") || itemList.designer.equals("null")) {
            holder.text_designer.setVisibility(View.GONE);
        } else {
            holder.text_designer.setVisibility(View.VISIBLE);
        }
        holder.text_designer.setText("طراح سوال: " + itemList.designer);
        // Only the exact string "non-free" counts as paid and gets the accent button. Any other
        // status, including an empty one, gets the other label and the green background.
        // purchaseStatus must not be null.
        if (itemList.purchaseStatus.equals("non-free")) {
            holder.continue_.setText("خرید");
            holder.continue_.setBackgroundResource(R.drawable.button_accent_fill);
        } else {
            holder.continue_.setText("ادامه");
            holder.continue_.setBackgroundResource(R.drawable.button_green);
        }
        // The lambda checks purchaseStatus again on the item captured at bind time, so the tap
        // action always matches the label set above.
        holder.continue_.setOnClickListener(v -> {
            if (itemList.purchaseStatus.equals("non-free")) {
                buyQuestion(itemList.id);
            } else {
                mContext.startActivity(new Intent(mContext, PracticalQuestionDetailsActivity.class)
                        .putExtra("questionId", itemList.id)
                        .putExtra("questionTitle", itemList.title));
            }
        });

    }



    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Creates and shows a new message-only wait dialog and stores it in dialog so the Volley
     * callbacks can dismiss it.
     */
    private void progressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.please_wait);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the purchase request for one question and returns as soon as it is queued. The
     * outcome arrives later on the Volley listeners below.
     */
    private void buyQuestion(int questionId) {
        progressDialog();
        Log.e("URL", "https://testit-api.example/api/v4/buy/practical/" + questionId);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://testit-api.example/api/v4/buy/practical/" + questionId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("buyProfession", ("AA") + response);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            String encryptedJson = response;
                            // The body is decrypted before parsing. A JSONException from parsing
                            // or from a missing key is printed and otherwise ignored, so nothing
                            // is shown to the user.
                            String decryptedJson = new DecryptJson().decrypt(encryptedJson);
                            JSONObject object = new JSONObject(decryptedJson);
                            String res = object.getString("success");
                            // success is read as a string and compared with "false" and "true";
                            // any other value does nothing. On false, data is shown as text in a
                            // snackbar anchored to the activity's R.id.content view.
                            if (res.equals("false")) {
                                SnackBar.getInstance().showSnackBar(mContext.findViewById(R.id.content), object.getString("data"));
                            } else if (res.equals("true")) {
                                Log.e("data", "" + object.getString("data"));
                                // On true, data must be an object holding token and url. The
                                // opened address is url, then a slash, then token; for example,
                                // url P and token T give P/T.
                                JSONObject data = object.getJSONObject("data");
                                   purchaseToken = data.getString("token");
                                    String url = data.getString("url");
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url + "/" + purchaseToken)));
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // The error types are checked only for logging. Every path ends by dismissing the
                // wait dialog, and nothing is shown to the user.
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
                if (dialog != null)
                    dialog.dismiss();
            }

        }) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the server sent an error body, the error is replaced by a plain VolleyError
                // whose message is that body decoded with the platform default charset. The
                // replacement carries no networkResponse and is an instance of none of the
                // subclasses tested in onErrorResponse.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                    Log.e("volleyError", "" + volleyError);

                }
                return volleyError;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Each request sends the stored user_token as a bearer token. If the preference is
                // absent, string concatenation makes the header "Bearer null".
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + G.sharedPreferences.getString("user_token", null));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form parameters are sent; the question id travels only in the request path.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";

            }
        };
        // Adds the request to the shared queue under the tag postRequest.
        G.getInstance().addToRequestQueue(request, "postRequest");
        // A 30000 ms timeout with zero retries means the POST is sent once and counts as failed if
        // no response comes within 30 seconds.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
    }
}
