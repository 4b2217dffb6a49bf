/*
 * Tests the practical question details screen with its images, audio and video, and the support
 * tickets: the ticket list, a ticket's conversation, and writing a new ticket or a reply. Expected
 * values are read from the server's shared State (WebService.state()), and tests that change it do
 * so under its lock and put it back in a finally block. Because a started activity is only
 * recorded as an intent, each test reads that intent with nextStarted and builds the screen itself
 * with launch. Where the screen fills from a network reply, the test waits with idleUntil. Helpers
 * at the end open a question the way its list row would, find the pager page in view, and find a
 * ticket's row.
 */
package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivia.projects.testit.activity.AuthorizeActivity;
import com.cyvivia.projects.testit.activity.ChatListActivity;
import com.cyvivia.projects.testit.activity.ChatNewActivity;
import com.cyvivia.projects.testit.activity.PracticalQuestionDetailsActivity;
import com.cyvivia.projects.testit.activity.VideoActivity;
import com.cyvivia.projects.testit.utils.G;
import com.google.gson.Gson;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;
import testit.server.State;
import testit.server.WebService;

/** Practical question media and support tickets. */
public class SupportJobsTest extends JobTest {
    /**
     * Indexed by a ticket's state. For example, ticket 2 has state 1 (see the chatId test below),
     * so its row must show the second label.
     */
    static final String[] STATE_TEXT = {"دیده نشده", "دیده شده", "بسته شده"};
    /**
     * Badge drawables, in the same order as STATE_TEXT, checked through the resource id each
     * background was created from.
     */
    static final int[] BADGE = {R.drawable.unseen_ticket, R.drawable.seen_ticket, R.drawable.closed_ticket};

    @Test
    public void practicalDetailsShowTheMediaOpenImagesFullScreenPlayAudioAndVideo() {
        signIn();
        State.Practical question = WebService.state().practical(201);
        String audio = question.audios.get(0).path, video = question.videos.get(0).path;
        // Without registered media info the shadow player cannot prepare this source. The
        // arguments are a duration of 3000 ms and a preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 100));
        PracticalQuestionDetailsActivity details = openPractical(1, question);
        // The screen receives "1- " plus the title and shows only what follows the prefix, so the
        // result is trimmed before comparing.
        assertEquals(question.title, text(details, R.id.name_page).trim());  // the part after "1-"
        for (int id : new int[]{R.id.imageHeader, R.id.videoHeader, R.id.audioHeader}) assertTrue(shown(details.findViewById(id)));

        // an image opens full screen at its own page, zoomable, with a dot per image
        RecyclerView images = laidOut(details.findViewById(R.id.imageList));
        // The second image's row is clicked, so the full-screen pager must open at index 1.
        images.getChildAt(1).findViewById(R.id.item_file).performClick();
        Dialog full = latestDialog();
        ViewPager pager = full.findViewById(R.id.viewpagerFullScreen);
        // Gives the pager time to settle on the requested page before its current item is read.
        idleFor(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((CircleIndicator) full.findViewById(R.id.indicatorFullScreen)).getChildCount());
        View page = currentPage(pager);
        assertTrue(page.findViewById(R.id.imgPager) instanceof ZoomageView);
        assertEquals(question.images.get(1).desc, text(page, R.id.detailsPager));
        full.dismiss();

        // an audio plays through the player, which the activity hears about
        View player = details.findViewById(R.id.jcplayer);
        assertFalse(shown(player));
        // The list is laid out first so its rows exist as children to click.
        laidOut(details.findViewById(R.id.audioList)).getChildAt(0).findViewById(R.id.item_file).performClick();
        idleFor(200);
        assertTrue(shown(player));
        // The player reports the audio's start, and the activity shows a toast containing that
        // audio's description.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(question.audios.get(0).desc));

        // a video opens its own screen, which plays it
        laidOut(details.findViewById(R.id.videoList)).getChildAt(0).findViewById(R.id.item_file).performClick();
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("videoSrc"));
        // The position extra is the index of the clicked video in its list, so the first video
        // gives 0.
        assertEquals(0, play.getIntExtra("position", -1));
        VideoActivity screen = launch(VideoActivity.class, play);
        assertEquals(question.videos.get(0).desc, text(screen, R.id.details));
        ShadowVideoView shadowVideo = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals(video, shadowVideo.getVideoURIString());
        // The video screen starts playback on its own, without a play button being pressed.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
    }

    @Test
    public void practicalDetailsShowOnlyTheListedSectionsAndTheServersRefusal() {
        // A freshly signed-in user, so the refusal below for question 203 is a refusal for this
        // user.
        signInFresh();
        PracticalQuestionDetailsActivity onlyImages = openPractical(2, WebService.state().practical(202));
        assertTrue(shown(onlyImages.findViewById(R.id.imageList)));
        for (int id : new int[]{R.id.videoHeader, R.id.videoList, R.id.audioHeader, R.id.audioList}) assertFalse(shown(onlyImages.findViewById(id)));

        // lists the reply leaves null, and an entry that is not an object, hide only themselves
        State.Practical p202 = WebService.state().practical(202);
        List<State.Media> images = p202.images, videos = p202.videos, audios = p202.audios;
        synchronized (WebService.state()) {
            // Copies the list before adding the null entry, so the original list kept in images
            // stays unchanged for the restore below.
            p202.images = new ArrayList<>(images);
            p202.images.add(0, null);
            p202.videos = null;
            p202.audios = null;
        }
        try {
            PracticalQuestionDetailsActivity partial = openPractical(2, p202);
            // The null entry is skipped, so the count equals the original size and the rest of the
            // list still shows.
            assertEquals(images.size(), ((RecyclerView) partial.findViewById(R.id.imageList)).getAdapter().getItemCount());
            assertFalse(shown(partial.findViewById(R.id.videoHeader)));
        } finally {
            synchronized (WebService.state()) {
                p202.images = images;
                p202.videos = videos;
                p202.audios = audios;
            }
        }

        // a question not bought: the server refuses, nothing is shown but its message
        PracticalQuestionDetailsActivity locked = launch(PracticalQuestionDetailsActivity.class,
                new Intent().putExtra("questionId", 203).putExtra("questionTitle", "3- " + WebService.state().practical(203).title));
        assertEquals("برای دیدن این سوال عملی باید آن را بخرید.", awaitSnackbar(locked));
        for (int id : new int[]{R.id.imageHeader, R.id.videoHeader, R.id.audioHeader}) assertFalse(shown(locked.findViewById(id)));
        // The please-wait dialog must be gone once the refusal arrives.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void ticketListShowsEachTicketsStateAndOpensItsConversation() {
        signIn();
        ChatListActivity list = launch(ChatListActivity.class);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The adapter is set only when the reply arrives, and laidOut then creates the rows
        // ticketRow looks through.
        idleUntil(() -> recycler.getAdapter() != null);
        laidOut(recycler);
        // Tickets 1 to 3 are the seeded tickets of the signed-in user.
        for (int id = 1; id <= 3; id++) {
            State.Ticket ticket = WebService.state().ticket(id);
            View row = ticketRow(recycler, id);
            assertEquals(ticket.title, text(row, R.id.ticket_title));
            assertEquals(ticket.created_at, text(row, R.id.ticket_date));
            assertEquals(STATE_TEXT[ticket.state], text(row, R.id.ticket_state));
            assertEquals(BADGE[ticket.state], shadowOf(row.findViewById(R.id.ticket_state).getBackground()).getCreatedFromResId());
        }

        ticketRow(recycler, 2).findViewById(R.id.cardHistory).performClick();
        Intent open = nextStarted();
        assertEquals(2, open.getIntExtra("chatId", 0));
        // The state extra carries the ticket's state, which is 1 for ticket 2.
        assertEquals(1, open.getIntExtra("state", -1));
        ChatNewActivity chat = launch(ChatNewActivity.class, open);
        EditText title = chat.findViewById(R.id.edtTitle);
        assertEquals("عنوان تیکت: سوال درباره خرید", title.getText().toString());
        // An existing ticket's title is shown with a prefix and locked, while the message box
        // stays open for a reply.
        assertFalse(title.isEnabled());
        assertTrue(chat.findViewById(R.id.edtDesc).isEnabled());
        ListView messages = chat.findViewById(R.id.list);
        idleUntil(() -> messages.getAdapter() != null);
        ListAdapter bubbles = messages.getAdapter();
        assertTrue(bubbles.getCount() >= 2);  // the seed conversation, and any reply a run may have added
        // Each bubble is built fresh, passing null as convertView: the first is the user's
        // question and the second the admin's answer.
        View mine = bubbles.getView(0, null, messages), answer = bubbles.getView(1, null, messages);
        assertTrue(shown(mine.findViewById(R.id.layout_question)) && !shown(mine.findViewById(R.id.layout_answer)));
        assertEquals("آیا پس از خرید حرفه همه آزمون‌ها باز می‌شود؟", text(mine, R.id.item_question));
        assertTrue(shown(answer.findViewById(R.id.layout_answer)) && !shown(answer.findViewById(R.id.layout_question)));
        assertEquals("بله، همه آزمون‌های آن حرفه باز می‌شود.", text(answer, R.id.item_answer));
        assertEquals("2024/05/03 11:30", text(answer, R.id.item_date_admin));
    }

    @Test
    public void aNewTicketGoesToTheChosenAdminAndIsThenAnswered() {
        State.User me = signInFresh();
        ChatListActivity list = launch(ChatListActivity.class);
        // A freshly signed-in user has no tickets, so the empty-list layout appears once the reply
        // arrives.
        idleUntil(() -> shown(list.findViewById(R.id.layout_null)));  // no tickets yet
        list.findViewById(R.id.fab).performClick();
        ChatNewActivity fresh = launch(ChatNewActivity.class, nextStarted());
        RadioGroup recipients = fresh.findViewById(R.id.radioGroup);
        // texts joins each radio button's text followed by a newline, so this checks both
        // recipients and their order.
        assertEquals("پشتیبانی فنی\nامور مالی\n", texts(recipients));
        ((RadioButton) recipients.getChildAt(1)).setChecked(true);
        ((EditText) fresh.findViewById(R.id.edtTitle)).setText("بازگشت وجه");
        ((EditText) fresh.findViewById(R.id.edtDesc)).setText("پرداخت انجام شد ولی حرفه باز نشد.");
        fresh.findViewById(R.id.btnSend).performClick();
        assertEquals("گفتگو فرستاده شد.", awaitSnackbar(fresh));
        State.Ticket ticket = WebService.state().tickets.stream().filter(t -> t.user_id == me.id).findFirst().orElseThrow();
        // Choosing the second radio button must send the ticket to recipient id 2.
        assertEquals(2, ticket.receive_id);
        assertEquals("بازگشت وجه", ticket.title);
        assertEquals("پرداخت انجام شد ولی حرفه باز نشد.", ticket.messages.get(0).text);
        // The screen finishes on a delay after the snackbar, so time is advanced past that delay.
        idleFor(2500);
        assertTrue(fresh.isFinishing());

        ChatListActivity again = launch(ChatListActivity.class);
        RecyclerView recycler = again.findViewById(R.id.recycler);
        idleUntil(() -> recycler.getAdapter() != null);
        // The row is found by the new ticket's id, which the server assigned when it stored the
        // ticket.
        ticketRow(laidOut(recycler), ticket.id).findViewById(R.id.cardHistory).performClick();
        ChatNewActivity reply = launch(ChatNewActivity.class, nextStarted());
        ((EditText) reply.findViewById(R.id.edtDesc)).setText("شماره پیگیری را هم فرستادم.");
        reply.findViewById(R.id.btnSend).performClick();
        assertEquals("پاسخ شما فرستاده شد.", awaitSnackbar(reply));
        // Read under the State's lock, as the server adds the reply to the same list.
        synchronized (WebService.state()) {
            assertEquals(2, ticket.messages.size());
            assertEquals("شماره پیگیری را هم فرستادم.", ticket.messages.get(1).text);
        }
        idleFor(2500);
        assertTrue(reply.isFinishing());
    }

    @Test
    public void newTicketChecksRecipientTitleAndTextInOrderAndAClosedTicketIsLocked() {
        signIn();
        ChatNewActivity fresh = launch(ChatNewActivity.class, new Intent().putExtra("admins", new Gson().toJson(WebService.state().admins)));
        View send = fresh.findViewById(R.id.btnSend);
        // Each press reports only the first missing field, in this order: recipient, then title,
        // then text.
        send.performClick();
        expectSnackbar(fresh, "مخاطب را انتخاب کنید");
        ((RadioButton) ((RadioGroup) fresh.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        send.performClick();
        expectSnackbar(fresh, "عنوان گفتگو را وارد کنید");
        ((EditText) fresh.findViewById(R.id.edtTitle)).setText("عنوان");
        send.performClick();
        expectSnackbar(fresh, "متن گفتگو را وارد کنید");
        // A hidden avi view shows that none of the failed checks started a request.
        assertFalse(shown(fresh.findViewById(R.id.avi)));  // nothing was sent

        // ticket 3 is closed: its messages still show, but nothing can be written
        ChatNewActivity closed = launch(ChatNewActivity.class, new Intent().putExtra("chatId", 3)
                .putExtra("title", WebService.state().ticket(3).title).putExtra("state", 2));
        // State 2 means closed, so title, text and send are all disabled.
        for (int id : new int[]{R.id.edtTitle, R.id.edtDesc, R.id.btnSend}) assertFalse(closed.findViewById(id).isEnabled());
        ListView messages = closed.findViewById(R.id.list);
        idleUntil(() -> messages.getAdapter() != null);
        // Messages of a closed ticket still load, and ticket 3 holds two of them.
        assertEquals(2, messages.getAdapter().getCount());
    }

    @Test
    public void aRejectedTokenOnTheTicketsSignsOut() {
        signIn();
        // A token the server rejects, put in place of the valid one stored by signIn.
        G.sharedPreferences.edit().putString("user_token", "revoked-token").apply();
        ChatListActivity list = launch(ChatListActivity.class);
        assertEquals(list.getString(R.string.unique_run_app), awaitSnackbar(list));
        // The rejected token is replaced with an empty string, not removed, so reading it with a
        // null default returns "".
        assertEquals("", G.sharedPreferences.getString("user_token", null));
        // The move to sign-in happens after a delay, so time is advanced before reading the
        // started intent.
        idleFor(2000);
        assertEquals(AuthorizeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(list.isFinishing());

        // Set again because the sign-out above cleared it, so this check covers the conversation
        // screen's own request.
        G.sharedPreferences.edit().putString("user_token", "revoked-token").apply();
        ChatNewActivity chat = launch(ChatNewActivity.class, new Intent().putExtra("chatId", 1).putExtra("title", "-").putExtra("state", 0));
        assertEquals(chat.getString(R.string.unique_run_app), awaitSnackbar(chat));
        assertEquals("", G.sharedPreferences.getString("user_token", null));
    }

    @Test
    public void supportScreensStopTheirSpinnerOrWaitDialogAndAskToTryAgainWhenTheServerIsDown() {
        signIn();
        // Every request below fails, and each screen must recover its UI rather than wait forever.
        serverDown(true);
        PracticalQuestionDetailsActivity details = launch(PracticalQuestionDetailsActivity.class,
                new Intent().putExtra("questionId", 201).putExtra("questionTitle", "1- " + WebService.state().practical(201).title));
        String tryIt = details.getString(R.string.try_it);
        expectSnackbar(details, tryIt);
        // The please-wait dialog is dismissed on failure, not only on success.
        assertFalse(latestDialog().isShowing());

        ChatListActivity list = launch(ChatListActivity.class);
        idleUntil(() -> !shown(list.findViewById(R.id.avi)));
        ChatNewActivity chat = launch(ChatNewActivity.class, new Intent().putExtra("chatId", 2).putExtra("title", "-").putExtra("state", 1));
        // The reply is sent only after loading has failed, so the snackbar checked next comes from
        // the send and not from the load.
        idleUntil(() -> !shown(chat.findViewById(R.id.avi)));  // its messages could not come
        ((EditText) chat.findViewById(R.id.edtDesc)).setText("پاسخ");
        chat.findViewById(R.id.btnSend).performClick();
        expectSnackbar(chat, tryIt);
        assertFalse(shown(chat.findViewById(R.id.avi)));
        ChatNewActivity fresh = launch(ChatNewActivity.class, new Intent().putExtra("admins", new Gson().toJson(WebService.state().admins)));
        ((RadioButton) ((RadioGroup) fresh.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        ((EditText) fresh.findViewById(R.id.edtTitle)).setText("عنوان");
        ((EditText) fresh.findViewById(R.id.edtDesc)).setText("متن");
        fresh.findViewById(R.id.btnSend).performClick();
        expectSnackbar(fresh, tryIt);
        assertFalse(shown(fresh.findViewById(R.id.avi)));
    }

    /** Opens a practical question as its row in the vocation page does, and waits for its media. */
    private static PracticalQuestionDetailsActivity openPractical(int number, State.Practical question) {
        PracticalQuestionDetailsActivity details = launch(PracticalQuestionDetailsActivity.class,
                new Intent().putExtra("questionId", question.id).putExtra("questionTitle", number + "- " + question.title));
        // Captured right after launch, while it is the newest dialog, since the reply dismisses
        // it.
        Dialog wait = latestDialog();  // "please wait", until the reply
        idleUntil(() -> !wait.isShowing());
        return details;
    }

    /** The page in view: laid out where the pager has scrolled to. */
    private static View currentPage(ViewPager pager) {
        // A laid-out size is forced so the pages get positions. 1080 by 1920 is only a fixed
        // screen size for the layout.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge matches the scroll offset is the one in view. For example,
            // with 1080-pixel pages and no margin, item 1 sits at left 1080, where scrollX is
            // 1080.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page in view");
    }

    private static View ticketRow(RecyclerView recycler, int ticketId) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Matches the row's id label rather than its position. Only rows that are laid out are
            // searched, so callers lay out the recycler first.
            if (text(row, R.id.ticket_id).equals("شماره تیکت: " + ticketId)) return row;
        }
        throw new AssertionError("no row for ticket " + ticketId);
    }
}
