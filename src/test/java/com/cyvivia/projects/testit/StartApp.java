/*
 * Walks the app from its launcher screen. It builds each activity with Robolectric, waits up to
 * five seconds for it to start another, and prints the screen's texts. It then builds the screen
 * that was started, using the intent it received, and stops after two screens or when nothing was
 * started.
 */
package com.cyvivia.projects.testit;

import android.app.Activity;
import android.content.Intent;

import com.cyvivia.projects.testit.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: runs the launcher activity under Robolectric against the server
 * replacement and prints each screen it goes through. Not part of the test run.
 */
public class StartApp extends JobTest {

    @Test
    public void start() {
        Class<? extends Activity> screen = IntroActivity.class;
        Intent intent = new Intent();
        for (int i = 0; i < 2 && screen != null; i++) {
            Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().visible().get();
            // A one-element array, because the lambda cannot assign a local variable.
            Intent[] started = new Intent[1];
            long until = System.currentTimeMillis() + 5000;
            // Ends on the first recorded start or once the five-second deadline passes, whichever
            // comes first.
            idleUntil(() -> (started[0] = nextStarted()) != null || System.currentTimeMillis() > until);
            System.out.println("== " + screen.getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()));
            Intent next = started[0];
            // A null screen ends the loop before the limit of two is reached.
            screen = next == null ? null : classOf(next);
            intent = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the started screen from its component class name. A name that cannot be
            // loaded fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
