/*
 * Drives the sign-in, registration, SMS verification, password reset and profile screens through
 * their views under Robolectric. It checks what they show, what they store in G.sharedPreferences
 * and what the server state from WebService.state() records. Each test types into fields, clicks,
 * then idles the main looper before asserting. Server state is only read or changed inside a
 * synchronized block on that state. The private helpers at the end carry shared steps: opening
 * sign-in, filling the register form, picking from list dialogs, building unused mobiles and
 * reading the last SMS sent to a number.
 */
package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.projects.testit.activity.AuthorizeActivity;
import com.cyvivia.projects.testit.activity.GroupsActivity;
import com.cyvivia.projects.testit.activity.ProfileActivity;
import com.cyvivia.projects.testit.utils.G;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testit.server.State;
import testit.server.WebService;

/** Sign-in screen (log in, register, SMS code, forgot password), profile and forced sign-out. */
public class AccountJobsTest extends JobTest {
    /**
     * The snackbar expected when the city field is tapped before any province has been picked; see
     * registerChecksEachFieldInOrder.
     */
    static final String PICK_PROVINCE_FIRST = "\u0627\u0628\u062a\u062f\u0627 \u0627\u0633\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f";
    /**
     * The snackbar both profile-edit tests expect after a save the server accepts.
     */
    static final String SAVED = "اطلاعات شما ذخیره شد.";

    @Test
    public void logInStoresTheTokenAndOpensHome() {
        AuthorizeActivity a = openSignIn();
        type(a, R.id.edtLoginMobile, MOBILE);
        type(a, R.id.edtLoginPass, PASSWORD);
        a.findViewById(R.id.btnLogin).performClick();
        expectSnackbar(a, a.getString(R.string.success_login));
        // userOf fails the test when the server does not know the token. This line therefore
        // checks that a token was stored and that it belongs to the MOBILE account.
        assertEquals(MOBILE, userOf(G.sharedPreferences.getString("user_token", "")).mobile);
        assertEquals(MOBILE, G.sharedPreferences.getString("user_phone", ""));
        assertEquals(GroupsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void logInAndForgotPasswordRefuseBadInput() {
        AuthorizeActivity a = openSignIn();
        // Ten digits, one fewer than the eleven-digit numbers newMobile builds, so the mobile
        // check refuses before any request.
        type(a, R.id.edtLoginMobile, "0912000000");
        type(a, R.id.edtLoginPass, PASSWORD);
        a.findViewById(R.id.btnLogin).performClick();
        expectSnackbar(a, a.getString(R.string.error_mobile));
        type(a, R.id.edtLoginMobile, MOBILE);
        // Seven characters fails the local length check. The eight-character "87654321" below
        // passes it and reaches the server, which refuses the pair.
        type(a, R.id.edtLoginPass, "1234567");
        a.findViewById(R.id.btnLogin).performClick();
        expectSnackbar(a, a.getString(R.string.error_pass_character));
        type(a, R.id.edtLoginPass, "87654321");
        a.findViewById(R.id.btnLogin).performClick();
        expectSnackbar(a, "شماره موبایل یا رمز عبور اشتباه است.");
        // After a refused login the button is usable again, so the user can retry.
        assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
        // a mobile the server does not know: its refusal shows and the forgot card stays
        a.findViewById(R.id.txtForgetPass).performClick();
        // Gives the card switch time to finish before the forgot card's field is used.
        idleFor(300);
        type(a, R.id.edtForgotMobile, "09990000000");
        a.findViewById(R.id.btnForgotSend).performClick();
        expectSnackbar(a, "کاربری با این شماره موبایل پیدا نشد.");
        assertTrue(shown(a.findViewById(R.id.cardForgot)));
        assertFalse(shown(a.findViewById(R.id.cardLogin)));
        // Waiting 2.5 s shows that the refusal starts nothing later and stores no token.
        idleFor(2500);
        assertEquals("", G.sharedPreferences.getString("user_token", ""));
        assertNull(nextStarted());
    }

    @Test
    public void registerFillsThePickersFromTheServerAndShowsTheSmsCardWithItsTimer() {
        AuthorizeActivity a = openSignIn();
        String mobile = newMobile();
        List<List<String>> listed = register(a, mobile);
        State state = WebService.state();
        State.Province province;
        List<String> provinces = new ArrayList<>(), cities = new ArrayList<>();
        // Province and city names are read under the state's lock, in server order, to compare
        // with the rows the pickers listed.
        synchronized (state) {
            province = state.provinces.get(0);
            state.provinces.forEach(p -> provinces.add(p.name));
            province.cities.forEach(c -> cities.add(c.name));
        }
        assertEquals(provinces, listed.get(0));
        assertEquals(cities, listed.get(1));
        assertEquals(province.name, text(a, R.id.txtRegisterProvince));
        assertEquals(cities.get(0), text(a, R.id.txtRegisterCity));
        State.User user = userOf(G.sharedPreferences.getString("user_token", ""));
        assertEquals(mobile, user.mobile);
        // The stored province and city ids must be those of the first province and its first city,
        // the rows register() picked.
        assertEquals(province.id, user.province_id);
        assertEquals(province.cities.get(0).id, user.city_id);
        // the SMS card slides in and its two-minute countdown runs
        idleFor(200);
        assertTrue(shown(a.findViewById(R.id.cardSms)));
        // The countdown starts at 120 s. A few seconds may pass before this read, hence the range
        // above 100.
        int left = secondsLeft(a);
        assertTrue(left + " s left", left > 100 && left <= 120);
        idleFor(60_000);
        // After 60 s of idling, the timer must read exactly 60 less, e.g. 118 becomes 58.
        assertEquals(left - 60, secondsLeft(a));
        // the time runs out and its text leads back to the register card; sending again shows the timer again
        idleFor(61_000);
        a.findViewById(R.id.txtTimer).performClick();
        idleFor(300);
        assertFalse(shown(a.findViewById(R.id.txtTimer)));
        // A new number, since the first one is now registered on the server.
        type(a, R.id.edtRegisterMobile, newMobile());
        a.findViewById(R.id.btnRRegister).performClick();
        idleUntil(() -> shown(a.findViewById(R.id.cardSms)) && shown(a.findViewById(R.id.txtTimer)));
    }

    @Test
    public void registerChecksEachFieldInOrder() {
        AuthorizeActivity a = openSignIn();
        String mobile = newMobile();
        a.findViewById(R.id.btnRegister).performClick();
        idleFor(300);
        a.findViewById(R.id.btnRRegister).performClick();
        expectSnackbar(a, a.getString(R.string.error_name));
        type(a, R.id.edtRegisterName, "کاربر تازه");
        a.findViewById(R.id.btnRRegister).performClick();
        expectSnackbar(a, a.getString(R.string.error_mobile));
        type(a, R.id.edtRegisterMobile, mobile);
        a.findViewById(R.id.btnRRegister).performClick();
        expectSnackbar(a, a.getString(R.string.error_pass_character));
        type(a, R.id.edtRegisterPass, PASSWORD);
        a.findViewById(R.id.btnRRegister).performClick();
        expectSnackbar(a, a.getString(R.string.error_province));
        a.findViewById(R.id.txtRegisterCity).performClick();
        expectSnackbar(a, PICK_PROVINCE_FIRST);
        // latestDialog() stays null because no picker dialog has been opened yet.
        assertNull("no city picker yet", latestDialog());
        pickFirst(a, R.id.txtRegisterProvince, R.id.listProvince);
        // Picking a province loads its cities from the server; the spinner hides when they arrive.
        idleUntil(() -> !shown(a.findViewById(R.id.avi)));
        a.findViewById(R.id.btnRRegister).performClick();
        expectSnackbar(a, a.getString(R.string.error_city));
        // a city picked, then a province again: the city is to be picked anew, so nothing is sent
        pickFirst(a, R.id.txtRegisterCity, R.id.listCity);
        pickFirst(a, R.id.txtRegisterProvince, R.id.listProvince);
        // Picking a province again clears the chosen city.
        assertEquals("", text(a, R.id.txtRegisterCity));
        idleUntil(() -> !shown(a.findViewById(R.id.avi)));
        a.findViewById(R.id.btnRRegister).performClick();
        // With the city cleared, the save click is refused before any request, so the spinner
        // never shows.
        assertFalse(shown(a.findViewById(R.id.avi)));
        // the province's cities cannot come from a server that is down: the spinner stops
        Dialog before = latestDialog();
        a.findViewById(R.id.txtRegisterProvince).performClick();
        idleUntil(() -> latestDialog() != before && latestDialog().isShowing());
        // The server goes down after the province list is open, so only the request for that
        // province's cities fails.
        serverDown(true);
        ListView provinces = latestDialog().findViewById(R.id.listProvince);
        provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
        // The spinner shows for the cities request and must hide when it fails.
        assertTrue(shown(a.findViewById(R.id.avi)));
        idleUntil(() -> !shown(a.findViewById(R.id.avi)));
        State state = WebService.state();
        synchronized (state) {
            // Nothing was registered under this mobile.
            assertNull(state.userByMobile(mobile));
        }
    }

    @Test
    public void smsCodeFromTheGatewayVerifiesTheMobileAndOpensHome() {
        AuthorizeActivity a = openSignIn();
        String mobile = newMobile();
        register(a, mobile);
        idleFor(200);
        EditText code = a.findViewById(R.id.smsCode);
        code.setText("00000"); // codes never start with 0
        a.findViewById(R.id.btnVerify).performClick();
        // A wrong code is reported as an error on the code field, not as a snackbar, and no screen
        // is started.
        idleUntil(() -> code.getError() != null);
        assertEquals(a.getString(R.string.error_sms_code), code.getError().toString());
        assertNull(nextStarted());
        // The real code comes from the gateway log via lastSms.
        code.setText(lastSms(mobile));
        a.findViewById(R.id.btnVerify).performClick();
        assertEquals(GroupsActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Sign-in finishes, so Back from home does not return to it.
        assertTrue(a.isFinishing());
        assertEquals(mobile, G.sharedPreferences.getString("user_phone", ""));
        State state = WebService.state();
        synchronized (state) {
            assertTrue(state.userByMobile(mobile).verified);
        }
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() {
        State.User user = signInFresh();
        // The account stays on the server; only the local token is dropped, so sign-in opens
        // signed out.
        G.sharedPreferences.edit().remove("user_token").apply();
        AuthorizeActivity a = openSignIn();
        a.findViewById(R.id.txtForgetPass).performClick();
        idleFor(300);
        assertTrue(shown(a.findViewById(R.id.cardForgot)));
        type(a, R.id.edtForgotMobile, user.mobile);
        a.findViewById(R.id.btnForgotSend).performClick();
        expectSnackbar(a, "رمز عبور جدید با پیامک برای شما فرستاده شد.");
        idleFor(300);
        assertTrue(shown(a.findViewById(R.id.cardLogin)));
        assertFalse(shown(a.findViewById(R.id.cardForgot)));
        String password = lastSms(user.mobile);
        // The reset must send a password different from the one the account was created with.
        assertNotEquals(PASSWORD, password);
        type(a, R.id.edtLoginMobile, user.mobile);
        type(a, R.id.edtLoginPass, password);
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals(GroupsActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Logging in with the SMS password must give a token for the same account, compared by id.
        assertEquals(user.id, userOf(G.sharedPreferences.getString("user_token", "")).id);
    }

    @Test
    public void profileShowsTheAccountAndSavesAnEdit() {
        State.User user = signInFresh();
        ProfileActivity p = launch(ProfileActivity.class); // as the drawer opens it: no extras
        // The mobile appearing marks the profile reply as shown.
        idleUntil(() -> text(p, R.id.txtMobile).equals(user.mobile));
        assertEquals(user.name, text(p, R.id.edtName));
        // Loading the profile also stores the name in G.sharedPreferences.
        assertEquals(user.name, G.sharedPreferences.getString("user_name", ""));
        assertTrue(shown(p.findViewById(R.id.layout_profile)));
        assertFalse(shown(p.findViewById(R.id.layoutPresenter)));
        type(p, R.id.edtName, "نام ویرایش شده");
        // An eight-character password typed twice alike passes both checks, so the save is sent.
        type(p, R.id.edtPass, "abcd1234");
        type(p, R.id.edtConfirmPass, "abcd1234");
        p.findViewById(R.id.btnRegister).performClick();
        expectSnackbar(p, SAVED);
        State state = WebService.state();
        synchronized (state) {
            assertEquals("نام ویرایش شده", user.name);
            assertEquals("abcd1234", user.password);
        }
        // After the save, the profile closes by itself within 2.5 s.
        idleFor(2500);
        assertTrue(p.isFinishing());
    }

    @Test
    public void profileRefusesBadEditsAndSavesANameOnlyEdit() {
        State.User user = signInFresh();
        ProfileActivity p = launch(ProfileActivity.class);
        idleUntil(() -> text(p, R.id.edtName).equals(user.name));
        EditText name = p.findViewById(R.id.edtName), confirm = p.findViewById(R.id.edtConfirmPass);
        View save = p.findViewById(R.id.btnRegister), avi = p.findViewById(R.id.avi);
        name.setText("");
        save.performClick();
        assertEquals(p.getString(R.string.error_name), name.getError().toString());
        name.setText("نام دیگر");
        type(p, R.id.edtPass, "abcd1234");
        // Passwords differing in the last character fail the confirmation check; the error is set
        // on the confirm field.
        confirm.setText("abcd1235");
        save.performClick();
        assertEquals(p.getString(R.string.error_confirm), confirm.getError().toString());
        // Seven matching characters pass confirmation but fail the length check, shown as a
        // snackbar.
        type(p, R.id.edtPass, "abc1234");
        confirm.setText("abc1234");
        save.performClick();
        expectSnackbar(p, p.getString(R.string.error_pass_character));
        // None of the three refusals started a request, so the spinner never showed.
        assertFalse("nothing was sent", shown(avi));
        // an empty password is a name-only edit
        type(p, R.id.edtPass, "");
        confirm.setText("");
        save.performClick();
        expectSnackbar(p, SAVED);
        State state = WebService.state();
        synchronized (state) {
            assertEquals("نام دیگر", user.name);
        }
    }

    @Test
    public void presenterModeShowsThePresenter() {
        signIn();
        // The "PresenterInfo" extra switches the profile to showing the presenter instead of the
        // editable account.
        ProfileActivity p = launch(ProfileActivity.class, new Intent().putExtra("PresenterInfo", true));
        // The reply has been handled once the "presenter" flag is stored.
        idleUntil(() -> G.sharedPreferences.getBoolean("presenter", false));
        State.Reagent r;
        State state = WebService.state();
        synchronized (state) {
            r = state.userByMobile(MOBILE).reagent;
        }
        assertEquals(r.name, text(p, R.id.txtPresenterName));
        // Skills are built as " - " + activity + " - " + experience, with a leading separator.
        assertEquals(" - " + r.activity + " - " + r.experience, text(p, R.id.txtPresenterSkills));
        assertEquals(r.province + " - " + r.address, text(p, R.id.txtPresenterAddress));
        assertEquals(r.mobile, text(p, R.id.txtPresenterPhone));
        assertTrue(shown(p.findViewById(R.id.layoutPresenter)));
        assertFalse(shown(p.findViewById(R.id.layout_profile)));
        assertFalse(shown(p.findViewById(R.id.btnRegister)));
        assertEquals(p.getString(R.string.presenter_info), p.getSupportActionBar().getTitle().toString());

        // a server that is down stops the spinner
        serverDown(true);
        // A screen opened while the server is down must still hide its spinner when the request
        // fails.
        ProfileActivity down = launch(ProfileActivity.class);
        idleUntil(() -> !shown(down.findViewById(R.id.avi)));
    }

    @Test
    public void rejectedTokenSignsOutAndOpensSignIn() {
        String token = signIn();
        // Values placed here let the test check that sign-out clears them.
        G.sharedPreferences.edit().putString("user_name", "علی رضایی").putBoolean("presenter", true).apply();
        State state = WebService.state();
        synchronized (state) {
            state.tokens.remove(token); // as when the account is opened on another device
        }
        ProfileActivity p = launch(ProfileActivity.class);
        expectSnackbar(p, p.getString(R.string.unique_run_app));
        // The null and true defaults mean these lines pass only if sign-out explicitly stored ""
        // and false, not if it removed the keys.
        assertEquals("", G.sharedPreferences.getString("user_token", null));
        assertEquals("", G.sharedPreferences.getString("user_name", null));
        assertFalse(G.sharedPreferences.getBoolean("presenter", true));
        // Sign-in is opened after a delay, within 2 s, and the profile closes.
        idleFor(2000);
        assertEquals(AuthorizeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    /** Sign-in as IntroActivity opens it; the push-token stand-in answers on the main looper. */
    private static AuthorizeActivity openSignIn() {
        // Marks onboarding as passed, the same flag StartActivity stores.
        G.sharedPreferences.edit().putBoolean("PassHelp", true).apply();
        AuthorizeActivity a = launch(AuthorizeActivity.class);
        // Runs everything already posted to the main looper, so the screen is settled before the
        // test types.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Opens the register card, fills it (first province, its first city) and sends it; returns the
     * rows the province and city pickers listed.
     */
    private static List<List<String>> register(AuthorizeActivity a, String mobile) {
        a.findViewById(R.id.btnRegister).performClick();
        // Lets the register card finish appearing before its fields are filled.
        idleFor(300);
        type(a, R.id.edtRegisterName, "کاربر تازه");
        type(a, R.id.edtRegisterMobile, mobile);
        type(a, R.id.edtRegisterPass, PASSWORD);
        List<String> provinces = pickFirst(a, R.id.txtRegisterProvince, R.id.listProvince);
        idleUntil(() -> !shown(a.findViewById(R.id.avi))); // the province's cities
        List<String> cities = pickFirst(a, R.id.txtRegisterCity, R.id.listCity);
        a.findViewById(R.id.btnRRegister).performClick();
        // Registration is done once the server's token has been stored.
        idleUntil(() -> !G.sharedPreferences.getString("user_token", "").isEmpty());
        return List.of(provinces, cities);
    }

    /** Taps a picker field, waits for its list dialog and picks the first row; returns all row titles. */
    private static List<String> pickFirst(Activity a, int field, int listId) {
        // The current dialog is noted so the wait below ends only on the picker this tap opens.
        Dialog before = latestDialog();
        a.findViewById(field).performClick();
        idleUntil(() -> latestDialog() != before && latestDialog().isShowing());
        ListView list = latestDialog().findViewById(listId);
        ListAdapter rows = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's view is built from the adapter, so every title is read, not only the rows
            // on screen.
            titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.item_info_title)).getText().toString());
        }
        // Clicks row 0 with its own item id, as a user's tap on the first row would.
        list.performItemClick(rows.getView(0, null, list), 0, rows.getItemId(0));
        return titles;
    }

    /** The SMS timer's "mm:ss" in seconds. */
    private static int secondsLeft(Activity a) {
        String[] mmss = text(a, R.id.txtTimer).split(":");
        // "01:45" splits into 1 and 45, giving 1 * 60 + 45 = 105.
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static State.User userOf(String token) {
        State state = WebService.state();
        synchronized (state) {
            // The lookup and the null check run under the state's lock; the user is returned from
            // inside it.
            State.User user = state.userByToken(token);
            assertNotNull("token " + token + " is not the server's", user);
            return user;
        }
    }

    private static String newMobile() {
        State state = WebService.state();
        synchronized (state) {
            // Increments nextId, so each call gives another number. For example, 42 formats as
            // "09360000042", eleven digits.
            return String.format("0936%07d", state.nextId++);
        }
    }

    /** The code or password in the last SMS the gateway "sent" to mobile. */
    private static String lastSms(String mobile) {
        String last = null;
        synchronized (WebService.smsLog) {
            // Keeps the last matching line, so a later SMS to the same number replaces an earlier
            // one.
            for (String line : WebService.smsLog) if (line.startsWith("SMS to " + mobile + ": ")) last = line;
        }
        assertNotNull("no SMS to " + mobile, last);
        // The code or password is the text after the last space. For example, "SMS to 09360000042:
        // 12345" gives "12345".
        return last.substring(last.lastIndexOf(' ') + 1);
    }
}
