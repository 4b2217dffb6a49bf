package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.cyvivia.projects.testit.activity.AuthorizeActivity;
import com.cyvivia.projects.testit.activity.IntroActivity;
import com.cyvivia.projects.testit.activity.StartActivity;
import com.cyvivia.projects.testit.utils.G;

import org.junit.Test;

public class LaunchTest extends JobTest {

    @Test
    public void offlineLaunchSaysSoAndOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(IntroActivity.class);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("ارتباط شما با اینترنت برقرار نیست.", dialogText(dialog, android.R.id.message));
        assertEquals("دوباره تلاش کن", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("انصراف", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void onboardingIsShownUntilPassedThenSignInOpens() {
        launch(IntroActivity.class);
        assertEquals(StartActivity.class.getName(), awaitStarted().getComponent().getClassName());
        StartActivity start = launch(StartActivity.class);
        start.findViewById(R.id.btnStart).performClick();
        assertTrue(G.sharedPreferences.getBoolean("PassHelp", false));
        assertEquals(AuthorizeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // a second launch skips onboarding: no token yet, so sign-in
        launch(IntroActivity.class);
        assertEquals(AuthorizeActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
