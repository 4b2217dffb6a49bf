/*
 * Startup screen that checks connectivity, asks the server for the latest Android version code,
 * and then either offers an update or forwards to the next screen. With no connection, or when the
 * version request fails, disconnectDialog lets the user retry or quit. If the returned code
 * exceeds the fixed installed code 4, availableUpdateDialog leads through the storage-permission
 * check to DownloadNewVersion. That task queues the APK with DownloadManager and, once the
 * download completes and the APK's signatures match the installed app, opens it for installation.
 * Otherwise openNextScreen picks the next activity from stored preferences after one second.
 */
package com.cyvivia.projects.testit.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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
import com.cyvivia.projects.testit.utils.ConnectionDetector;
import com.cyvivia.projects.testit.utils.DecryptJson;
import com.cyvivia.projects.testit.utils.G;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppCompatActivity {

    private ConnectionDetector cd;
    private AVLoadingIndicatorView avi;
    /**
     * Static and starting empty. checkVersion sets it from the url field of a successful response,
     * and all three DownloadNewVersion launches read it.
     */
    private static String file_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Lets the window extend past the screen edges, so the layout can draw under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        avi = findViewById(R.id.avi);
        cd = new ConnectionDetector(IntroActivity.this);
        // The version check only starts when ConnectionDetector reports a connection. Otherwise
        // the user is asked to retry.
        if (cd.isConnectingToInternet())
            checkVersion();
        else
            disconnectDialog();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The negative button finishes the activity. The positive button rechecks the connection and
     * either calls checkVersion or shows this dialog again, so the loop repeats until the device
     * is online or the user quits.
     */
    private void disconnectDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(IntroActivity.this);
        dialog.setMessage("ارتباط شما با اینترنت برقرار نیست.");
        dialog.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
                finish();
            }
        });
        dialog.setPositiveButton("دوباره تلاش کن", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                        if (cd.isConnectingToInternet())
                            checkVersion();
                        else
                            disconnectDialog();
                    }
                }
        );
        dialog.show();

    }

    private void checkVersion() {
        avi.show();
        Log.e("url", ":http://quizserver.example/api/v4/version?package_name=com.cyvivia.projects.testit");
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://quizserver.example/api/v4/version?package_name=com.cyvivia.projects.testit"
                , response -> {
            avi.hide();
            Log.e("responseVersionNormal", "AA" + response);
            response = new DecryptJson().decrypt(response);
            // latestVersion defaults to 1. If success isn't "true" or parsing throws before
            // assignment, the comparison below is false and the app goes on to openNextScreen.
            // Example: version_android 5 gives 4 < 5, so the update dialog appears, while 4 goes
            // straight to the next screen.
            int latestVersion = 1;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("success").equals("true")) {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    latestVersion = obj.getInt("version_android");
                    file_url = obj.getString("url");
                    Log.e("version_latestVersion", "" + latestVersion);
                    Log.e("version_file_url", "" + file_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", "" + e);
            }
            Log.e("version_response", "" + response);
            // 4 is the installed version code
            if (4 < latestVersion)
                availableUpdateDialog();
            else openNextScreen();
        }, error -> {
            VolleyLog.d("Error: ", "Error: " + error.getMessage());
            if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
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
            avi.hide();
            // Every failure type ends in disconnectDialog, so retrying goes through checkVersion
            // again.
            disconnectDialog();
        }
        ) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the failed response has a body, the error is replaced by a plain
                // VolleyError whose message is that body text. The subclass checks in the error
                // listener then match only errors without a body.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                    Log.e("volleyError", "" + volleyError);
                }
                return volleyError;
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns no parameters. Volley adds a request body only for methods that carry
                // one, so this GET sends none.
                return new HashMap<String, String>();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000
                , 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(request, "json_obj_req");

    }

    /**
     * After 1000 ms, a false PassHelp flag leads to StartActivity. Otherwise an empty user_token
     * leads to AuthorizeActivity, and any other token to GroupsActivity. finish() then removes
     * this screen from the back stack.
     */
    private void openNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!G.sharedPreferences.getBoolean("PassHelp", false))
                    startActivity(new Intent(IntroActivity.this, StartActivity.class));
                else {
                    if (G.sharedPreferences.getString("user_token", "").equals(""))
                        startActivity(new Intent(IntroActivity.this, AuthorizeActivity.class));
                    else startActivity(new Intent(IntroActivity.this, GroupsActivity.class));
                }
                finish();
            }
        }, 1000);
    }

    /**
     * The dialog is not cancelable, so the user has to choose. The positive button goes to the
     * storage-permission check, and the negative one closes the activity.
     */
    public void availableUpdateDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setCancelable(false);
        ab.setMessage("\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u0628\u0644 \u062f\u0633\u062a\u0631\u0633 \u0627\u0633\u062a. \u0645\u0627\u06cc\u0644\u06cc\u062f \u0622\u0646 \u0631\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f\u061f");
        ab.setPositiveButton("\u0628\u0644\u0647", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermissionWriteExternalStorage();
                dialog.dismiss();
            }
        });
        ab.setNegativeButton("\u062e\u06cc\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        ab.create().show();
    }

    /**
     * On API 23 and above without the grant, both branches make the same request with code 160,
     * and the answer arrives in onRequestPermissionsResult. Below API 23 the permission is granted
     * at install, so the download starts directly.
     */
    public void checkPermissionWriteExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(IntroActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            160);
                } else {
                    ActivityCompat.requestPermissions(IntroActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            160);
                }
            } else {
                new DownloadNewVersion(file_url, G.context).execute();
            }
        } else
            new DownloadNewVersion(file_url, G.context).execute();
    }

    /**
     * Returns true only when the archive parses, has at least one signature, names the same
     * package as the installed app, and its signature array equals the installed one element by
     * element in order. If the package isn't installed, the result is false.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !installed.packageName.equals(archive.packageName))
                return false;
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 160 matches the request code used above. A denial, or an empty result array from a
        // cancelled prompt, closes the activity.
        if (requestCode == 160) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                new DownloadNewVersion(file_url, G.context).execute();
            else
                finish();
        }
    }

    /**
     * Runs the download setup off the main thread. doInBackground only queues the download and
     * registers a completion receiver, while DownloadManager does the transfer itself.
     */
    private class DownloadNewVersion extends AsyncTask<Void, Void, Void> {
        Context context;
        String url;

        private DownloadNewVersion(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The target path is TestIt/testit.apk in the public Downloads directory. Any file
                // already there is deleted before the new request is queued.
                String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TestIt/";
                String fileName = "testit.apk";
                destination += fileName;
                final Uri uri = Uri.parse("file://" + destination);

                File file = new File(destination);
                if (file.exists())
                    file.delete();

                // The request is built from the static file_url, and its description and title are
                // shown in the download notification.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
                request.setDescription("اپلیکیشن تست ایت در حال بروزرسانی میباشد");
                request.setTitle("در حال دانلود...");

                request.setDestinationUri(uri);

                final DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                // The id returned here is what the receiver compares against, since
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download.
                final long downloadId = manager.enqueue(request);

                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    public void onReceive(Context ctxt, Intent intent) {
                        // Completions of other downloads are ignored, and the receiver stays
                        // registered for the next broadcast.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                            return;
                        // When verification fails, the receiver unregisters itself and shows a
                        // toast, and the installer is never opened.
                        if (!isSignedLikeInstalledApp(file.getPath())) {
                            context.unregisterReceiver(this);
                            Log.e("UpdateAPP", "Update error! package verification failed");
                            Toast.makeText(G.context, "مشکل در ارتیاط با سرور دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent i;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri apkUri = FileProvider.getUriForFile(context, "com.cyvivia.projects.testit.provider", file);
                            i = new Intent(Intent.ACTION_VIEW, apkUri);
                            i.setDataAndType(apkUri, manager.getMimeTypeForDownloadedFile(downloadId));
                        } else {
                            i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
                        }
                        // setFlags replaces any earlier flags, so it must come before the two
                        // addFlags calls. NEW_TASK is needed because the context may not be an
                        // activity, and GRANT_READ lets the installer open the content URI.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(i);

                        // Unregistering after the launch means the receiver acts once per
                        // download.
                        context.unregisterReceiver(this);

                    }
                };
                //register receiver for when .apk download is compete
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } catch (Exception e) {
                // Any exception during setup is logged. The toast is posted to the UI thread
                // because doInBackground runs on a worker thread.
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
                IntroActivity.this.runOnUiThread(() ->
                        Toast.makeText(G.context, "مشکل در ارتیاط با سرور دوباره تلاش کنید", Toast.LENGTH_SHORT).show());
            }
            return null;
        }
    }
}
