package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvivia.projects.testit.utils.G;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import testit.server.State;
import testit.server.WebService;

/**
 * Base of the job tests: the app runs under Robolectric against the web service's replacement
 * (stubs/server), started once per JVM on ports 80 and 443 of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static final String MOBILE = "09120000000";
    static final String PASSWORD = "12345678";

    @Before
    public void hostUp() {
        WebService.start();
        WebService.state().down = false;
        // Robolectric leaves ANDROID_ID unset; a device has one (the app's unique_id).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Material keeps a snackbar queued behind another only weakly, and drops it if the collector
        // runs during the other's exit animation (the test JVM collects far more often than a phone).
        // With spoken feedback on, as a TalkBack user has it, snackbars don't animate, so none waits.
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(spoken));
    }

    @After
    public void hostDown() {
        // Material's snackbar queue outlives the test: let the last snackbars run out and leave it
        // empty, or the next test's snackbars wait behind one whose timer Robolectric dropped.
        idleFor(10_000);
        G.getInstance().getRequestQueue().stop();
        Glide.tearDown();
    }

    /** Takes the web service down (every call answers 503) or brings it back. */
    static void serverDown(boolean down) {
        WebService.state().down = down;
    }

    /** Signs the seed user in as a login would have: onboarding passed, token and phone stored. */
    static String signIn() {
        State state = WebService.state();
        String token;
        synchronized (state) {
            token = state.issueToken(state.userByMobile(MOBILE));
        }
        G.sharedPreferences.edit().putBoolean("PassHelp", true).putString("user_token", token)
                .putString("user_phone", MOBILE).apply();
        return token;
    }

    /** A new verified user of its own, signed in, for jobs that change or need an empty account. */
    static State.User signInFresh() {
        State state = WebService.state();
        State.User user = new State.User();
        String token;
        synchronized (state) {
            user.id = state.nextId++;
            user.name = "کاربر آزمون";
            user.mobile = String.format("0935%07d", user.id);
            user.password = PASSWORD;
            user.verified = true;
            state.users.add(user);
            token = state.issueToken(user);
        }
        G.sharedPreferences.edit().putBoolean("PassHelp", true).putString("user_token", token)
                .putString("user_phone", user.mobile).apply();
        return user;
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /**
     * Runs the main looper, its clock going on with real time, until done holds: replies arrive on
     * Volley's and Glide's threads, and the app's own delays run out.
     */
    static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own delays (Handler.postDelayed, timers) run out. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The activity that the app started last, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Text of the snackbar shown in the activity, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static String awaitSnackbar(Activity activity) {
        idleUntil(() -> snackbar(activity) != null);
        return snackbar(activity);
    }

    /** Waits for a snackbar with this text: one already shown may still be on screen before it. */
    static void expectSnackbar(Activity activity, String expected) {
        try {
            idleUntil(() -> expected.equals(snackbar(activity)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, snackbar(activity));
            throw timedOut;
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the last androidx AlertDialog (or the text of a view in a custom one). */
    static String dialogText(Dialog dialog, int id) {
        TextView text = dialog.findViewById(id);
        assertNotNull(text);
        return text.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Row i of a list, made and bound by its adapter as the list would. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
        adapter.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Measures and lays a list out on a phone-sized screen, so that its rows exist as children. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** All the text under a view, one piece per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
