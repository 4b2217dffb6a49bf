/*
 * Drives the launcher screen through each way a launch can go: offline, server down, first run,
 * signed in, and a forced update. Under Robolectric a started activity is only recorded as an
 * intent, so each test reads that intent with nextStarted or awaitStarted and builds the next
 * screen itself with launch. Where the app's answer comes over the network, the test waits with
 * idleUntil. The forced-update tests raise the version in the server's shared State and lower it
 * again in a finally block, so no other test sees an update offer.
 */
package com.cyvivia.projects.testit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.cyvivia.projects.testit.activity.AuthorizeActivity;
import com.cyvivia.projects.testit.activity.GroupsActivity;
import com.cyvivia.projects.testit.activity.IntroActivity;
import com.cyvivia.projects.testit.activity.StartActivity;
import com.cyvivia.projects.testit.utils.G;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import testit.server.State;
import testit.server.WebService;

public class LaunchTest extends JobTest {
    /**
     * The update dialog's message, compared verbatim in the forced-update test.
     */
    static final String UPDATE_OFFER = "\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u0628\u0644 \u062f\u0633\u062a\u0631\u0633 \u0627\u0633\u062a. \u0645\u0627\u06cc\u0644\u06cc\u062f \u0622\u0646 \u0631\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f\u061f";

    @Test
    public void offlineLaunchSaysSoAndOffersRetryAndCancel() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be brought back later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline and shows the connection dialog
        // instead of running the version check.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = launch(IntroActivity.class);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("ارتباط شما با اینترنت برقرار نیست.", dialogText(dialog, android.R.id.message));
        assertEquals("دوباره تلاش کن", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("انصراف", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // retry while still offline: checked again, so the dialog comes back
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog again = (AlertDialog) latestDialog();
        // A retry builds a new dialog rather than reshowing the old one, so the new dialog must be
        // fetched again before its buttons are used.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // cancel closes the app
        click(again.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(intro.isFinishing());
        // Cancelling finishes the screen without starting any other activity.
        assertNull(nextStarted());
        // retry once the network is back: the version check runs and the launch goes on
        IntroActivity second = launch(IntroActivity.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // awaitStarted, not nextStarted, because the version check answers over the network before
        // the next screen starts.
        assertEquals(StartActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
        // the server down: the failed version check stops the spinner and offers the same retry
        serverDown(true);
        Dialog before = latestDialog();
        IntroActivity third = launch(IntroActivity.class);
        AlertDialog failed = awaitDialogAfter(before);
        assertEquals("ارتباط شما با اینترنت برقرار نیست.", dialogText(failed, android.R.id.message));
        // The avi view must be hidden once the failed check has been reported.
        assertFalse(shown(third.findViewById(R.id.avi)));
    }

    @Test
    public void onboardingIsShownUntilPassedThenSignInOpens() {
        launch(IntroActivity.class);
        // On a first run the launcher goes to the onboarding screen.
        assertEquals(StartActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Built by hand, as a started activity only exists as an intent here.
        StartActivity start = launch(StartActivity.class);
        start.findViewById(R.id.btnStart).performClick();
        // Pressing start stores the PassHelp flag, which the second launch below reads to skip
        // onboarding.
        assertTrue(G.sharedPreferences.getBoolean("PassHelp", false));
        assertEquals(AuthorizeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // a second launch skips onboarding: no token yet, so sign-in
        launch(IntroActivity.class);
        assertEquals(AuthorizeActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void signedInLaunchGoesHome() {
        signIn();
        IntroActivity intro = launch(IntroActivity.class);
        // With a stored sign-in, the launch goes past onboarding and sign-in to the groups screen.
        assertEquals(GroupsActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void forcedUpdateDownloadsTheServersApkAndRefusesOneNotSignedLikeTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any version above the one the app reports makes the launch offer a forced update.
        setServerVersion(5);
        try {
            IntroActivity intro = launch(IntroActivity.class);
            AlertDialog offer = awaitDialogAfter(null);
            assertEquals(UPDATE_OFFER, dialogText(offer, android.R.id.message));
            // The offer cannot be dismissed by back or an outside touch.
            assertFalse(shadowOf(offer).isCancelable());
            click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
            ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
            // The request code must be repeated in the onRequestPermissionsResult call below for
            // the activity to treat it as its own request.
            assertEquals(160, asked.requestCode);
            nextStarted(); // the system's permission screen

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The grant is delivered by hand, as Robolectric shows no permission screen to answer.
            intro.onRequestPermissionsResult(160, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
            // Id 0 is taken to be the id of the app's one enqueued download. This intent is first
            // used to check that a receiver is registered, and later as that download's
            // completion.
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            // Both conditions are needed before broadcasting: the request must be enqueued and the
            // completion receiver registered.
            idleUntil(() -> downloads.getRequestCount() == 1 && shadowOf(app).hasReceiverForIntent(complete));
            Uri url = shadowOf(downloads.getRequest(0)).getUri();
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TestIt/testit.apk");
            assertEquals(WebService.state().version.url, url.toString());
            assertEquals(apk.getPath(), shadowOf(downloads.getRequest(0)).getDestination().getPath());

            ShadowToast.reset();  // another download's completion is not this one's
            // A completion for another id, here 99, must be ignored: no toast, and the receiver
            // stays registered for the real one.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(app).hasReceiverForIntent(complete));

            // the download manager's part: fetch the server's file to the destination, then say so
            apk.getParentFile().mkdirs();
            // Stands in for the download manager, which under Robolectric only records the
            // request: the server's file is fetched over the network into the requested
            // destination.
            try (InputStream in = new URL(url.toString()).openStream()) {
                Files.write(apk.toPath(), in.readAllBytes());
            }
            ShadowToast.reset();
            app.sendBroadcast(complete);
            shadowOf(Looper.getMainLooper()).idle();
            // The downloaded file is refused: the app shows its error toast and opens no
            // installer.
            assertEquals("مشکل در ارتیاط با سرور دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
            assertNull("no installer is opened", nextStarted());
        } finally {
            // Runs even when an assertion fails, so the shared server state offers no update to
            // later tests.
            setServerVersion(4);
        }
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        setServerVersion(5);
        try {
            // "no" closes the app instead of going on into it
            IntroActivity declined = launch(IntroActivity.class);
            AlertDialog offer = awaitDialogAfter(null);
            click(offer.getButton(AlertDialog.BUTTON_NEGATIVE));
            assertTrue(declined.isFinishing());
            // Lets delayed work run, so a late start of another screen would be caught by the next
            // assert.
            idleFor(1000);
            assertNull(nextStarted());
            // so does refusing the storage permission
            IntroActivity refused = launch(IntroActivity.class);
            // Passing the earlier offer makes the wait skip it and return the new launch's own
            // dialog.
            click(awaitDialogAfter(offer).getButton(AlertDialog.BUTTON_POSITIVE));
            nextStarted(); // the system's permission screen
            refused.onRequestPermissionsResult(160, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(refused.isFinishing());
            // Refusing the permission finishes the screen before anything is enqueued.
            assertEquals(0, shadowOf((DownloadManager) refused.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
            assertNull(nextStarted());
        } finally {
            setServerVersion(4);
        }
    }

    /**
     * Writes under the State's monitor, the same lock these tests take around every other change
     * they make to the server's state.
     */
    private static void setServerVersion(int version) {
        State state = WebService.state();
        synchronized (state) {
            state.version.version_android = version;
        }
    }

    /** Waits for a dialog other than previous (the version check answers over the network). */
    private static AlertDialog awaitDialogAfter(Dialog previous) {
        // With previous null, any dialog ends the wait. With a dialog passed, only a dialog other
        // than that one ends it.
        idleUntil(() -> latestDialog() != null && latestDialog() != previous);
        return (AlertDialog) latestDialog();
    }

    /** Dialog buttons act through the main looper's handler. */
    private static void click(View button) {
        button.performClick();
        // Without this idle the click's posted handler would not run before the caller's next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
