/*
 * Robolectric tests drive the signed-in home drawer and the screens it opens, along with push
 * handling, the stored message list and the quick-reply receiver. They run against the in-process
 * web service, whose `State` they read to check what the server received. Each test launches
 * activities or services, clicks views, and checks the intents started, shared preferences,
 * snackbars, posted notifications and log output. `serverDown` switches the service into failure
 * around single clicks and must be switched back afterwards, so that later steps in the same test
 * succeed.
 */
package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.activity.AboutActivity;
import com.cyvivia.projects.testit.activity.AuthorizeActivity;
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
import com.cyvivia.projects.testit.messaging.MessageReplyReceiver;
import com.cyvivia.projects.testit.utils.DatabaseHandler;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testit.server.State;
import testit.server.WebService;

/** The home drawer and the screens it leads to that need no ticket: contact, about, messages, push. */
public class DrawerJobsTest extends JobTest {

    @Test
    public void drawerShowsTheUserOpensEachScreenSharesTheLinkAndLogsOut() {
        signIn();
        // The name and presenter flag are stored before the home is launched, so the drawer header
        // and the presenter item reflect them from the start.
        G.sharedPreferences.edit().putString("user_name", "علی رضایی").putBoolean("presenter", false).apply();
        GroupsActivity home = launch(GroupsActivity.class);
        assertEquals(MOBILE, text(home, R.id.userMobile));
        assertEquals("علی رضایی", text(home, R.id.userName));
        assertFalse(shown(home.findViewById(R.id.menu_user_presenter)));

        // Each row holds a menu item id, the activity it must start, and the expected "type"
        // extra. A null extra means no "type" string is sent, since `getStringExtra` returns null
        // when the extra is absent. About and privacy both open `AboutActivity` and differ only in
        // that extra.
        Object[][] items = {{R.id.menu_exams, HistoryOfExamsActivity.class, null}, {R.id.menu_authors, AuthorsActivity.class, null},
                {R.id.menu_messages, MessagesActivity.class, null}, {R.id.menu_groups, GroupsActivity.class, null},
                {R.id.menu_finance, FinanceActivity.class, null}, {R.id.menu_support, ChatListActivity.class, null},
                {R.id.menu_call, ContactActivity.class, null}, {R.id.menu_profile, ProfileActivity.class, null},
                {R.id.menu_user_profession, UserProfessionActivity.class, null},
                {R.id.menu_about, AboutActivity.class, "about"}, {R.id.menu_law, AboutActivity.class, "privacy"}};
        for (Object[] item : items) {
            home.findViewById((int) item[0]).performClick();
            Intent started = nextStarted();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(item[2], started.getStringExtra("type"));
        }

        // Sharing fetches the download link from the server. A wait dialog shows while the request
        // runs, the chooser starts once the reply is in, and the dialog is gone afterwards.
        home.findViewById(R.id.menu_share).performClick();
        assertTrue(latestDialog().isShowing());
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is a fixed Persian caption, a newline, and the version URL taken from
        // the server's state. A change to either side breaks this match.
        assertEquals("لینک دانلود اپلیکیشن تست ایت\n" + WebService.state().version.url, share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(latestDialog().isShowing());
        serverDown(true);  // the server down: the wait dialog closes and the user is asked to try again
        home.findViewById(R.id.menu_share).performClick();
        expectSnackbar(home, home.getString(R.string.try_it));
        assertFalse(latestDialog().isShowing());
        serverDown(false);

        home.findViewById(R.id.menu_exit).performClick();
        // Logout stores empty strings rather than removing the keys. With a null default, a
        // removed key would read as null and fail these asserts.
        assertEquals("", G.sharedPreferences.getString("user_token", null));
        assertEquals("", G.sharedPreferences.getString("user_name", null));
        Intent launcher = nextStarted();
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        // `FLAG_ACTIVITY_CLEAR_TOP` is tested as a bit, so other flags on the intent don't matter.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void presenterItemAppearsOnceTheProfileReportsAPresenterAndLogoutHidesItAgain() {
        signIn();  // the seed user has a presenter; nothing has told the app yet
        G.sharedPreferences.edit().putBoolean("presenter", false).apply();
        // A controller is used instead of `launch` so this same home instance can be paused and
        // resumed later. The `presenter` view reference stays valid across that cycle.
        ActivityController<GroupsActivity> home = Robolectric.buildActivity(GroupsActivity.class).setup();
        View presenter = home.get().findViewById(R.id.menu_user_presenter);
        assertFalse(shown(presenter));

        home.get().findViewById(R.id.menu_profile).performClick();
        launch(ProfileActivity.class, nextStarted());
        // Opening the profile makes it ask the server, and the flag turns true only once that
        // reply is handled. The test idles until then.
        idleUntil(() -> G.sharedPreferences.getBoolean("presenter", false));
        home.pause().resume();  // back on the home screen
        assertTrue(shown(presenter));
        presenter.performClick();
        Intent info = nextStarted();
        assertEquals(ProfileActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("PresenterInfo", false));

        home.get().findViewById(R.id.menu_exit).performClick();
        // The default of true makes this pass only if logout actually wrote false.
        assertFalse(G.sharedPreferences.getBoolean("presenter", true));
        // A freshly launched home also starts with the item hidden.
        assertFalse(shown(launch(GroupsActivity.class).findViewById(R.id.menu_user_presenter)));
    }

    @Test
    public void contactSendsAMessageOfTenCharactersAndOpensItsLinks() {
        signIn();
        ContactActivity contact = launch(ContactActivity.class);
        // Rows and links are paired by index: the i-th row must open the i-th link with
        // `ACTION_VIEW`.
        int[] rows = {R.id.layout_site, R.id.layout_telegram, R.id.layout_whatsapp, R.id.layout_insta};
        String[] links = {"http://quizapp.example", "https://telegram.me/app_support_example", "https://wa.me/980000000000",
                "https://www.instagram.com/app_page_example/"};
        for (int i = 0; i < rows.length; i++) {
            contact.findViewById(rows[i]).performClick();
            Intent open = nextStarted();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(links[i], open.getDataString());
        }

        EditText message = contact.findViewById(R.id.edtUserMessage);
        View send = contact.findViewById(R.id.btnSend);
        assertFalse(send.isEnabled());
        // Nine Persian digits are one character short of the ten needed, so the button stays
        // disabled.
        message.setText("۱۲۳۴۵۶۷۸۹");
        assertFalse(send.isEnabled());
        send.performClick();  // a click reaches the listener even on a disabled view: it must not send
        assertFalse(shown(contact.findViewById(R.id.avi)));
        // The nanoTime suffix makes this text unique, so the `anyMatch` below can find only this
        // send among all stored contacts.
        String text = "سلام، آزمون باز نمی شود " + System.nanoTime();
        message.setText(text);
        assertTrue(send.isEnabled());
        serverDown(true);  // the server down: the spinner stops and the user is asked to try again
        send.performClick();
        expectSnackbar(contact, contact.getString(R.string.try_it));
        assertFalse(shown(contact.findViewById(R.id.avi)));
        serverDown(false);
        send.performClick();
        expectSnackbar(contact, "پیام شما فرستاده شد.");
        State state = WebService.state();
        // The contacts list is read while holding the state's monitor.
        synchronized (state) {
            assertTrue(state.contacts.stream().anyMatch(m -> m.text.equals(text) && m.user_id == 1));
        }
        // After the success snackbar the screen finishes itself after a delay; idling 2.5 s lets
        // that delay pass.
        idleFor(2500);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void aboutAndPrivacyShowTheirOwnTitleAndText() {
        AppCompatActivity about = launch(AboutActivity.class, new Intent().putExtra("type", "about"));
        assertEquals("درباره ما", about.getSupportActionBar().getTitle().toString());
        assertEquals(about.getString(R.string.text_about), text(about, R.id.text));
        AppCompatActivity privacy = launch(AboutActivity.class, new Intent().putExtra("type", "privacy"));
        assertEquals("قوانین و حریم خصوصی", privacy.getSupportActionBar().getTitle().toString());
        assertEquals(privacy.getString(R.string.text_privacy), text(privacy, R.id.text));
        // Without a type, the text view keeps the layout's empty text.
        assertEquals("", text(launch(AboutActivity.class), R.id.text));  // no type: the layout as it is
    }

    @Test
    public void messagesListsStoredPushesNewestFirstAndATapTogglesTheBody() {
        // A new install has no messages table yet, so the empty layout shows instead of the list.
        MessagesActivity none = launch(MessagesActivity.class);  // a new install: not even the table yet
        assertTrue(shown(none.findViewById(R.id.layout_null)) && !shown(none.findViewById(R.id.list)));

        Context app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = new DatabaseHandler(app);  // one handler, each call closing its connection
        // The rows are inserted out of date order (01/05, 02/10, 01/20). The list must show 02/10,
        // 01/20, 01/05, which is newest date first and not reversed insertion order.
        db.insertMessages("پیام اول", "متن اول", "1403/01/05");
        db.insertMessages("پیام سوم", "متن سوم", "1403/02/10");
        db.insertMessages("پیام دوم", "متن دوم", "1403/01/20");
        MessagesActivity messages = launch(MessagesActivity.class);
        assertFalse(shown(messages.findViewById(R.id.layout_null)));
        RecyclerView list = laidOut(messages.findViewById(R.id.list));
        assertEquals(3, list.getChildCount());
        // `texts` joins the row's texts with newlines: title, the "more" label, body, then date.
        // The body is counted even while its details view is hidden.
        assertEquals("پیام سوم\nبیشتر\nمتن سوم\n1403/02/10\n", texts(list.getChildAt(0)));
        assertEquals("پیام دوم", text(list.getChildAt(1), R.id.item_name));
        assertEquals("پیام اول", text(list.getChildAt(2), R.id.item_name));

        View row = list.getChildAt(0);
        assertFalse(shown(row.findViewById(R.id.item_details)));
        // Tapping the title opens the details, and tapping "more" on an open row closes them.
        row.findViewById(R.id.item_name).performClick();
        assertTrue(shown(row.findViewById(R.id.item_details)));
        row.findViewById(R.id.item_more).performClick();
        assertFalse(shown(row.findViewById(R.id.item_details)));
        // an open row reused for another message starts closed, and a tap opens it
        row.findViewById(R.id.item_name).performClick();
        // Binding the same view holder to position 1 mimics recycling; the open state must not
        // carry over.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertFalse(shown(row.findViewById(R.id.item_details)));
        row.findViewById(R.id.item_name).performClick();
        assertTrue(shown(row.findViewById(R.id.item_details)));
    }

    @Test
    public void pushShowsANotificationThatOpensItsScreenAndIsListedInMessages() throws Exception {
        launch(AuthorizeActivity.class);  // first run: the sign-in screen, where the push token is handed over
        // the device's notification sound, which the service plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString()), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The service is built and created directly so that `onMessageReceived` can be called
        // without any real delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A push of type "default" posts a notification whose tap opens the message list.
        service.onMessageReceived(push("اطلاعیه", "default", "آزمون های تازه اضافه شد", "1403/05/01 10:00"));
        Notification notice = notification("اطلاعیه");
        assertEquals("آزمون های تازه اضافه شد", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MessagesActivity.class.getName(), tap(notice));

        // Type "newchat" opens the support chat list instead.
        service.onMessageReceived(push("پاسخ تیکت", "newchat", "به تیکت شما پاسخ داده شد", "1403/05/02 09:00"));
        assertEquals(ChatListActivity.class.getName(), tap(notification("پاسخ تیکت")));

        MessagesActivity messages = launch(MessagesActivity.class);
        RecyclerView list = laidOut(messages.findViewById(R.id.list));
        // Both pushes were stored as messages, newest date first, like the rows inserted directly
        // in the messages test.
        assertEquals(2, list.getChildCount());
        assertEquals("پاسخ تیکت\nبیشتر\nبه تیکت شما پاسخ داده شد\n1403/05/02 09:00\n", texts(list.getChildAt(0)));
        assertEquals("اطلاعیه", text(list.getChildAt(1), R.id.item_name));

        // a first push of another type opens the messages
        MyFirebaseMessagingService fresh = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A new service instance receives type "news", which is neither of the two above, and its
        // tap still opens the message list.
        fresh.onMessageReceived(push("خبر", "news", "نسخه تازه آمد", "1403/05/03 08:00"));
        assertEquals(MessagesActivity.class.getName(), tap(notification("خبر")));
    }

    @Test
    public void quickReplyReceiverIsRegisteredAndLogsTheReply() {
        Application app = RuntimeEnvironment.getApplication();
        // The explicit action and package, with `queryBroadcastReceivers`, check that the manifest
        // declares `MessageReplyReceiver` for this action.
        Intent reply = new Intent("com.cyvivia.projects.testit.activity.ACTION_MESSAGE_REPLY")
                .setPackage(app.getPackageName()).putExtra("conversation_id", 42);
        assertTrue(app.getPackageManager().queryBroadcastReceivers(reply, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(MessageReplyReceiver.class.getName())));

        Bundle typed = new Bundle();
        typed.putCharSequence("extra_voice_reply", "ممنون از پاسخ");
        // `RemoteInput.addResultsToIntent` attaches the typed text under "extra_voice_reply" the
        // way a notification's inline reply would.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("extra_voice_reply").build()}, reply, typed);
        app.sendBroadcast(reply);
        // Idling for zero time runs the queued broadcast delivery on the main looper before the
        // log is checked.
        idleFor(0);
        // The logged line must carry both the reply text and conversation id 42 from the intent
        // extras.
        assertTrue(ShadowLog.getLogsForTag("MessageReplyReceiver").stream()
                .anyMatch(log -> log.msg.equals("Got reply (ممنون از پاسخ) for ConversationId 42")));
    }

    /** A data message as FCM hands it to the service. */
    private static RemoteMessage push(String title, String type, String message, String date) {
        Bundle data = new Bundle();
        // Keys and values alternate in one array, so the loop steps by two. The nanoTime suffix
        // gives each push a distinct message id.
        String[] pairs = {"from", "1234567890", "google.message_id", "0:" + System.nanoTime(),
                "title", title, "type", type, "message", message, "date", date};
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * Returns the first posted notification with the given title. `String.valueOf` turns a missing
     * title into "null" rather than throwing, and `orElseThrow` fails the test when none matches.
     */
    private static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().orElseThrow();
    }

    /** Taps the notification: the screen it starts. */
    private static String tap(Notification n) throws PendingIntent.CanceledException {
        // Firing the content `PendingIntent` starts its activity, which is then read back as the
        // next started intent.
        n.contentIntent.send();
        return nextStarted().getComponent().getClassName();
    }
}
