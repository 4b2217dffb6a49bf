/*
 * Drives the exam jobs end to end under Robolectric against the in-process web service. Each test
 * signs in a fresh user, opens screens with launch, taps their views, then checks both what the
 * screen shows and what the server's State holds. The helpers take an exam of vocation 1 the way a
 * user does: vocation page, confirm dialog, then the exam screen launched with the intent the page
 * started. They also pick answers by page and answer id, and end the exam through its confirm
 * dialog. RIGHT is the answer key for both sides: it picks wrong answers and builds the expected
 * answer-sheet marks.
 */
package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.iwgang.countdownview.CountdownView;

import com.cyvivia.projects.testit.activity.AnswerSheetActivity;
import com.cyvivia.projects.testit.activity.HistoryOfExamsActivity;
import com.cyvivia.projects.testit.activity.NewTestActivity;
import com.cyvivia.projects.testit.activity.QuestionsActivity;
import com.cyvivia.projects.testit.activity.SampleQuestionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testit.server.State;
import testit.server.WebService;

/** Jobs 24, 25, 20 and 21: start an exam, take it, end it and read its result, exam history, answer sheet. */
public class ExamJobsTest extends JobTest {
    /** The seed's correct answer of each question of vocation 1 (the free one with 7 questions, 4 per exam). */
    private static final Map<Integer, Integer> RIGHT = Map.of(101, 1012, 102, 1023, 103, 1031, 104, 1042, 105, 1051, 106, 1062, 107, 1071);
    /**
     * Snackbar text that the exam screen shows when it is ended, by the user or by the clock, with
     * no answer chosen.
     */
    private static final String NO_ANSWER = "شما هنوز به سوالی پاسخ نداده اید!";
    /**
     * One minute in milliseconds of the main looper's clock; the timer checks allow 1000 ms either
     * way around multiples of it.
     */
    private static final int MINUTE = 60_000;

    @Test
    public void startingAnExamFromTheVocationPageOpensItWithItsQuestions() throws JSONException {
        // A fresh user has no exams, so examsOf finds only the one this tap makes.
        State.User user = signInFresh();
        QuestionsActivity page = vocationPage(1);
        // The confirm dialog comes before any request; its message must state vocation 1's 20
        // minutes.
        page.findViewById(R.id.new_test).performClick();
        Dialog confirm = latestDialog();
        assertTrue(dialogText(confirm, R.id.message_dialog).contains(" 20 دقیقه فرصت دارید"));
        confirm.findViewById(R.id.button_ok_dialog).performClick();
        // awaitStarted keeps running the looper until the page's reply has arrived and the page
        // has started the next activity.
        Intent exam = awaitStarted();

        assertEquals(NewTestActivity.class.getName(), exam.getComponent().getClassName());
        // The user is new, so the one exam the server made is at index 0.
        State.Exam made = examsOf(user).get(0);
        assertEquals(made.id, exam.getIntExtra("ExamId", 0));
        // The question ids in the intent's JSON must equal the server's list for the exam, in the
        // same order.
        assertEquals(made.questions, ids(new JSONArray(exam.getStringExtra("Questions"))));
        // Each exam takes 4 of vocation 1's 7 questions.
        assertEquals(4, exam.getIntExtra("QuestionCount", 0));
        assertEquals(20, exam.getIntExtra("Time", 0));
        assertEquals("برقکار ساختمان", exam.getStringExtra("Title"));
        assertEquals("کد استاندارد: 7413-53-001-1", exam.getStringExtra("StandardCode"));
        assertEquals("http://quizapp.example/files/orange.png", exam.getStringExtra("Pic"));
    }

    @Test
    public void startingAnExamIsRefusedWithoutChaptersOnTheDeviceAndWithoutQuestionsByTheServer() {
        State.User user = signInFresh();
        // The image next to "new exam" starts the same flow; here it is stopped before any dialog
        // or request.
        QuestionsActivity noChapters = vocationPage(4);
        noChapters.findViewById(R.id.new_test_image).performClick();
        assertEquals(noChapters.getString(R.string.test_not_possible), awaitSnackbar(noChapters));
        // The latest dialog has no OK button, so it is not the confirm dialog.
        assertNull("no confirm dialog", latestDialog().findViewById(R.id.button_ok_dialog));

        QuestionsActivity noQuestions = vocationPage(3);  // chapters, but no questions: 406
        noQuestions.findViewById(R.id.new_test).performClick();
        latestDialog().findViewById(R.id.button_ok_dialog).performClick();
        assertEquals("برای این حرفه هنوز آزمونی ساخته نمی‌شود.", awaitSnackbar(noQuestions));
        // Nothing was started and the server stored no exam for the user.
        assertNull(nextStarted());
        assertTrue(examsOf(user).isEmpty());
    }

    /**
     * 402 (vocation not bought) cannot come from a page that stays open: the vocation page of an
     * unbought vocation hands over to the preview (SampleQuestionActivity) and finishes, and the
     * server never turns a free or bought vocation back into an unbought one. The page still fills
     * its header after finish(), so the only way to it is a tap on "new exam" while that page is
     * being replaced by the preview.
     */
    @Test
    public void anExamOfAVocationNotBoughtIsRefusedWithAnOfferToBuyIt() {
        State.User user = signInFresh();
        QuestionsActivity page = launch(QuestionsActivity.class, new Intent().putExtra("professionId", 2));  // as a search card does
        // The page starts the preview on its own, before any tap.
        Intent preview = awaitStarted();
        assertEquals(SampleQuestionActivity.class.getName(), preview.getComponent().getClassName());
        // The page is finishing, yet its views still take clicks.
        assertTrue(page.isFinishing());

        page.findViewById(R.id.new_test).performClick();
        latestDialog().findViewById(R.id.button_ok_dialog).performClick();
        // Waits for the server's reply to raise a shown dialog that has an icon view, then uses
        // that dialog as the offer.
        idleUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.icon) != null);
        AlertDialog offer = (AlertDialog) latestDialog();
        assertEquals("برای شرکت در آزمون این حرفه باید آن را بخرید.", dialogText(offer, R.id.message_dialog));
        assertEquals("خرید آزمون", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral button makes the purchase and opens its payment page.
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Intent payment = awaitStarted();
        // Payment goes through an ACTION_VIEW intent on the server's payment URL.
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        State state = WebService.state();
        // Locks the shared state, which the server's threads change while replies are built.
        synchronized (state) {
            // The fresh user's first purchase is the one the button made.
            State.Purchase bought = state.purchases.stream().filter(p -> p.user_id == user.id).findFirst().get();
            // The purchase names vocation 2 and has no reference id yet, since nothing was paid.
            assertEquals("vocation 2, unpaid", "vocation 2 null", bought.type + " " + bought.item_id + " " + bought.refrence_id);
            // The URL is the payment path followed by the purchase's token.
            assertEquals("http://quizapp.example/payment/" + bought.token, payment.getDataString());
        }
        // The refused start left no exam behind.
        assertTrue(examsOf(user).isEmpty());
    }

    @Test
    public void takingTheExamPagesThroughItsQuestionsMarksAnswersAndCountsTheTimeDown() throws JSONException {
        signInFresh();
        NewTestActivity exam = takeExam();
        // The questions as the exam screen got them, so the checks follow the order the server
        // chose.
        JSONArray questions = questions(exam);
        ViewPager pager = exam.findViewById(R.id.viewPagerQuestion);
        assertEquals("تعداد سوالات : 4", text(exam, R.id.question_number_new_test));
        assertEquals(4, pager.getAdapter().getCount());
        // Page p shows "p+1- title" and then its answer titles, in the JSON's order.
        for (int p = 0; p < 4; p++) {
            JSONObject question = questions.getJSONObject(p);
            // page() finds the page by its numbered title rather than by its child index in the
            // pager.
            View page = page(exam, p);
            assertEquals((p + 1) + "- " + question.getString("title"), ((TextView) page.findViewById(R.id.item_question)).getText().toString());
            StringBuilder answers = new StringBuilder();
            // Expected text in texts()'s form: each answer title followed by a newline.
            for (int k = 0; k < question.getJSONArray("answers").length(); k++) answers.append(question.getJSONArray("answers").getJSONObject(k).getString("title")).append('\n');
            assertEquals(answers.toString(), texts(page.findViewById(R.id.item_answer_title)));
        }

        // One number bubble per question.
        LinearLayout strip = exam.findViewById(R.id.layout_number);
        assertEquals(4, strip.getChildCount());
        // Tapping bubble 3 (index 2) moves the pager to position 2.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        GridView grid = exam.findViewById(R.id.gridView);
        // Grid cell at position 1 is labelled "2"; clicking it moves the pager back to position 1.
        View two = grid.getAdapter().getView(1, null, grid);
        assertEquals("2", ((TextView) two).getText().toString());
        grid.performItemClick(two, 1, 1);
        assertEquals(1, pager.getCurrentItem());

        // After a wrong answer on page 2, only bubble 2 becomes filled; each bubble is checked by
        // the drawable resource its background came from.
        choose(exam, 1, wrong(exam, 1));
        for (int p = 0; p < 4; p++) {
            assertEquals("bubble " + (p + 1), p == 1 ? R.drawable.circle_primary : R.drawable.circle_primary_outline,
                    shadowOf(strip.getChildAt(p).getBackground()).getCreatedFromResId());
        }

        CountdownView timer = exam.findViewById(R.id.counter_down);
        // One minute into 20 leaves about 19 on the timer.
        idleFor(MINUTE);
        assertEquals(19 * MINUTE, timer.getRemainTime(), 1000);
        // Ending asks first, and the timer is paused while the question shows, so another minute
        // still leaves 19.
        exam.findViewById(R.id.layout_end_test).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(exam.getString(R.string.confirm_end_test), dialogText(confirm, android.R.id.message));
        idleFor(MINUTE);
        assertEquals("paused while asked", 19 * MINUTE, timer.getRemainTime(), 1000);
        // "No" closes the dialog and the clock goes on: one more minute leaves 18.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(MINUTE);
        assertFalse(confirm.isShowing());
        assertEquals("going on after no", 18 * MINUTE, timer.getRemainTime(), 1000);

        idleFor(18 * MINUTE);  // the time runs out: the exam ends with the one answer given
        // The result counts the one wrong answer and 3 of the 4 unanswered; the server marks the
        // exam ended.
        Dialog result = awaitResult();
        assertEquals("جواب های غلط:\u200c 1", dialogText(result, R.id.wrong_answer_test));
        assertEquals("بدون جواب: 3", dialogText(result, R.id.no_answer_profession));
        assertTrue(WebService.state().exam(examId(exam)).ended);
    }

    @Test
    public void endingTheExamSendsTheAnswersAndShowsTheResultComputedFromThem() throws JSONException {
        signInFresh();
        NewTestActivity exam = takeExam();
        // Ids of the questions on the first two pages.
        int q0 = question(exam, 0), q1 = question(exam, 1);
        // Right answer on page 1, wrong on page 2; pages 3 and 4 stay blank.
        choose(exam, 0, RIGHT.get(q0));
        choose(exam, 1, wrong(exam, 1));
        Dialog result = endAndAwaitResult(exam);

        State.Exam ended = WebService.state().exam(examId(exam));
        // The server stores the answered questions only, as question id to answer id.
        assertEquals(Map.of(q0, RIGHT.get(q0), q1, wrong(exam, 1)), ended.picks);
        assertEquals("نام حرفه: برقکار ساختمان", dialogText(result, R.id.name_test));
        assertEquals("تعداد سوالات آزمون: 4", dialogText(result, R.id.question_number_test));
        // 1 right, 1 wrong, and 4 − 2 = 2 unanswered.
        assertEquals("جواب های درست: 1", dialogText(result, R.id.correct_answer_test));
        assertEquals("جواب های غلط:\u200c 1", dialogText(result, R.id.wrong_answer_test));
        assertEquals("بدون جواب: 2", dialogText(result, R.id.no_answer_profession));
        // The score is the server's point printed as a float: a point of 25 reads "25.0".
        assertEquals("نمره: " + (float) ended.point, dialogText(result, R.id.score_test));
        assertEquals("زمان :" + ended.time, dialogText(result, R.id.time_profession));

        // The answer-sheet item opens AnswerSheetActivity for this exam and closes the exam
        // screen.
        result.findViewById(R.id.item_answer_sheet).performClick();
        Intent sheet = nextStarted();
        assertEquals(AnswerSheetActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(ended.id, sheet.getIntExtra("ExamId", 0));
        assertTrue(exam.isFinishing());
    }

    /** Pairs go by position, answers changed on a page append pairs and the last one counts; pages left alone are unanswered. */
    @Test
    public void endingWithNoAnswerSaysSoAndTheClockGoesOnToItsEndWithoutEndingTheExam() {
        signInFresh();
        NewTestActivity exam = takeExam();
        CountdownView timer = exam.findViewById(R.id.counter_down);
        // With nothing chosen, the positive button gives the no-answer snackbar instead of sending
        // anything.
        exam.findViewById(R.id.layout_end_test).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NO_ANSWER, awaitSnackbar(exam));

        // The clock was not stopped by the refused end.
        long left = timer.getRemainTime();
        idleFor(MINUTE);
        assertEquals("the clock goes on", left - MINUTE, timer.getRemainTime(), 1000);
        // The snackbar has gone after a minute and no other took its place.
        assertNull(snackbar(exam));
        // Runs the clock one second past its end; the time-out gives the same snackbar and ends
        // nothing, on the screen or the server.
        idleFor(timer.getRemainTime() + 1000);  // the time runs out
        assertEquals(NO_ANSWER, awaitSnackbar(exam));
        assertFalse(exam.isFinishing());
        assertFalse(WebService.state().exam(examId(exam)).ended);
    }

    @Test
    public void examHistoryListsTheUsersFinishedExamsWithTheirResults() {
        State.User user = signInFresh();
        // Made and ended directly on the server, so the history holds exactly this exam.
        State.Exam done = endedExam(user);
        HistoryOfExamsActivity history = launch(HistoryOfExamsActivity.class);  // as the drawer and the home shortcut do
        RecyclerView list = history.findViewById(R.id.recycler);
        // The adapter is set only when the list reply comes back.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // row() creates and binds row 0 without a layout pass.
        View row = row(list, 0);
        assertEquals("برقکار ساختمان", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // The date is the server's created_at string, unchanged.
        assertEquals(done.created_at, ((TextView) row.findViewById(R.id.item_date)).getText().toString());

        // A row tap opens a summary with the same counts endedExam set up.
        row.performClick();
        Dialog summary = latestDialog();
        assertEquals("تعداد سوالات آزمون: 4", dialogText(summary, R.id.question_number_test));
        // The time label here differs from the result dialog's.
        assertEquals("زمان آزمون: " + done.time, dialogText(summary, R.id.time_profession));
        assertEquals("نمره: " + (float) done.point, dialogText(summary, R.id.score_test));
        assertEquals("جواب های درست: 1", dialogText(summary, R.id.correct_answer_test));
        assertEquals("جواب های غلط:\u200c 1", dialogText(summary, R.id.wrong_answer_test));
        assertEquals("بدون جواب: 2", dialogText(summary, R.id.no_answer_profession));
        // Opening the sheet closes the summary.
        summary.findViewById(R.id.item_answer_sheet).performClick();
        Intent sheet = nextStarted();
        assertEquals(AnswerSheetActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(done.id, sheet.getIntExtra("ExamId", 0));
        assertFalse(summary.isShowing());
    }

    @Test
    public void examHistoryOfAUserWithNoFinishedExamShowsTheEmptyView() {
        signInFresh();
        HistoryOfExamsActivity history = launch(HistoryOfExamsActivity.class);
        idleUntil(() -> ((RecyclerView) history.findViewById(R.id.recycler)).getAdapter() != null);
        // With no finished exam, the empty view shows in place of the list.
        assertTrue(shown(history.findViewById(R.id.layout_null)));
        assertFalse(shown(history.findViewById(R.id.recycler)));
    }

    @Test
    public void answerSheetMarksTheStudentsChoiceRightOrWrongAndTheCorrectAnswer() {
        State.User user = signInFresh();
        State.Exam done = endedExam(user);  // first question right, second wrong, the others unanswered
        AnswerSheetActivity sheet = launch(AnswerSheetActivity.class, new Intent().putExtra("ExamId", done.id));
        RecyclerView list = sheet.findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter() != null);
        // One row per question of the exam.
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Questions in the exam's own order, as the rows follow it.
            State.Question q = WebService.state().question(done.questions.get(i));
            // Null for the two unanswered questions.
            Integer pick = done.picks.get(q.id);
            StringBuilder expected = new StringBuilder((i + 1) + "- " + q.title + "\n");
            for (State.Answer a : q.answers) {
                // Builds the line that marks() reads back: [x] on the pick, "right" on the correct
                // answer whether picked or not, "wrong" only on a picked wrong one. A right pick
                // gives "[x] right"; a wrong pick gives "[x] wrong" on it and "[ ] right" on the
                // key.
                boolean right = RIGHT.get(q.id) == a.id, chosen = pick != null && pick == a.id;
                expected.append(a.title).append(chosen ? " [x]" : " [ ]").append(right ? " right" : chosen ? " wrong" : "").append('\n');
            }
            // row() binds each position afresh, so every question is checked even if the list
            // never laid it out.
            assertEquals(expected.toString(), marks(row(list, i)));
        }
    }

    @Test
    public void examScreensStopTheirSpinnerOrWaitDialogAndAskToTryAgainWhenTheServerIsDown() throws JSONException {
        State.User user = signInFresh();
        // Ended while the server is up, so the sheet later has an id to ask for.
        State.Exam done = endedExam(user);
        NewTestActivity exam = takeExam();
        // One answer, so ending really sends a request.
        choose(exam, 0, wrong(exam, 0));
        // From here every call answers 503.
        serverDown(true);
        String tryIt = exam.getString(R.string.try_it);
        exam.findViewById(R.id.layout_end_test).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // expectSnackbar waits out any snackbar still on screen from before.
        expectSnackbar(exam, tryIt);
        assertFalse(latestDialog().isShowing());  // the wait dialog of the submission

        HistoryOfExamsActivity history = launch(HistoryOfExamsActivity.class);
        expectSnackbar(history, tryIt);
        // The history's spinner stops and its empty view shows.
        assertFalse(shown(history.findViewById(R.id.avi)));
        assertTrue(shown(history.findViewById(R.id.layout_null)));
        AnswerSheetActivity sheet = launch(AnswerSheetActivity.class, new Intent().putExtra("ExamId", done.id));
        expectSnackbar(sheet, tryIt);
        // The sheet's spinner stops as well.
        assertFalse(shown(sheet.findViewById(R.id.avi)));
    }

    @Test
    public void anExamPageShowsTheAnswerPicturesThatItHasAndAnExamOfNoQuestionsOpensEmpty() throws JSONException {
        signInFresh();
        // Answers made by hand: the first has an image path, the second JSONObject.NULL.
        JSONArray answers = new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "با تصویر").put("image", "files/red.png"))
                .put(new JSONObject().put("id", 2).put("title", "بی تصویر").put("image", JSONObject.NULL));
        JSONArray one = new JSONArray().put(new JSONObject().put("id", 9).put("title", "کدام؟").put("image", JSONObject.NULL).put("answers", answers));
        // Launched directly with a made-up exam id; the screen works from its extras alone.
        NewTestActivity exam = launch(NewTestActivity.class, new Intent().putExtra("ExamId", 1)
                .putExtra("Questions", one.toString()).putExtra("QuestionCount", 1).putExtra("Time", 20));
        // A layout pass builds the pages.
        idleFor(100);
        // findViewById finds the first answer's picture view, the one with an image.
        assertTrue(shown(page(exam, 0).findViewById(R.id.item_answer_pic)));

        NewTestActivity empty = launch(NewTestActivity.class, new Intent().putExtra("ExamId", 1)
                .putExtra("Questions", "[]").putExtra("QuestionCount", 0).putExtra("Time", 20));
        // An empty question list opens with no pages.
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.viewPagerQuestion)).getAdapter().getCount());
    }

    // ---- helpers ----

    /** The vocation page as a vocation card opens it, once its header has come. */
    private static QuestionsActivity vocationPage(int vocation) {
        // The professionId extra is what a vocation card passes.
        QuestionsActivity page = launch(QuestionsActivity.class, new Intent().putExtra("professionId", vocation));
        // The header has come once the season count has text.
        idleUntil(() -> text(page, R.id.season_number).length() > 0);
        return page;
    }

    /** Starts an exam of vocation 1 from its page and opens the exam screen with the intent the page built. */
    private static NewTestActivity takeExam() {
        // Vocation 1 is free, so the request succeeds.
        QuestionsActivity page = vocationPage(1);
        page.findViewById(R.id.new_test).performClick();
        latestDialog().findViewById(R.id.button_ok_dialog).performClick();
        // Robolectric only records started intents, so the exam screen is launched here with the
        // one the page started.
        NewTestActivity exam = launch(NewTestActivity.class, awaitStarted());
        idleFor(100);  // a layout pass builds the pages
        return exam;
    }

    private static JSONArray questions(Activity exam) throws JSONException {
        // Parsed afresh on each call from the intent's JSON string.
        return new JSONArray(exam.getIntent().getStringExtra("Questions"));
    }

    private static int question(Activity exam, int page) throws JSONException {
        return questions(exam).getJSONObject(page).getInt("id");
    }

    private static int examId(Activity exam) {
        // 0 when the extra is missing.
        return exam.getIntent().getIntExtra("ExamId", 0);
    }

    private static List<Integer> ids(JSONArray questions) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        // Ids in the JSON's order.
        for (int i = 0; i < questions.length(); i++) ids.add(questions.getJSONObject(i).getInt("id"));
        return ids;
    }

    /** A wrong answer of the question on the page. */
    private static int wrong(Activity exam, int page) throws JSONException {
        // The question's answers in the order its page shows them.
        JSONArray answers = questions(exam).getJSONObject(page).getJSONArray("answers");
        int right = RIGHT.get(question(exam, page));
        // The first answer unless it is the right one, then the second: with a key of 1012,
        // answers 1011 and 1012 give 1011; with a key of 1011 they give 1012.
        return answers.getJSONObject(0).getInt("id") != right ? answers.getJSONObject(0).getInt("id") : answers.getJSONObject(1).getInt("id");
    }

    private static View page(Activity exam, int p) {
        ViewGroup pager = exam.findViewById(R.id.viewPagerQuestion);
        // Only pages the pager currently holds as children can be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.item_question)).getText().toString().startsWith((p + 1) + "- ")) return page;
        }
        // No held page carries this number.
        throw new AssertionError("no page " + p);
    }

    /** Goes to the page by its bubble and taps the answer's radio button. */
    private static void choose(Activity exam, int p, int answerId) throws JSONException {
        ((LinearLayout) exam.findViewById(R.id.layout_number)).getChildAt(p).performClick();
        // An answer's index in the JSON is its radio button's index in the group.
        JSONArray answers = questions(exam).getJSONObject(p).getJSONArray("answers");
        // An id not in the list runs k past the end, and getJSONObject throws.
        int k = 0;
        while (answers.getJSONObject(k).getInt("id") != answerId) k++;
        ((RadioGroup) page(exam, p).findViewById(R.id.item_answer_title)).getChildAt(k).performClick();
    }

    private static Dialog endAndAwaitResult(Activity exam) {
        // The positive button confirms the end and sends the answers.
        exam.findViewById(R.id.layout_end_test).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitResult();
    }

    private static Dialog awaitResult() {
        // The result dialog is the one with a name_test view; the confirm dialog has none.
        idleUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.name_test) != null);
        return latestDialog();
    }

    private static List<State.Exam> examsOf(State.User user) {
        State state = WebService.state();
        // Copies the list under the lock, so callers can walk it while the server goes on.
        synchronized (state) {
            List<State.Exam> exams = new ArrayList<>();
            for (State.Exam e : state.exams) if (e.user_id == user.id) exams.add(e);
            return exams;
        }
    }

    /** An exam of vocation 1 that the user ended with its first question right, its second wrong and two unanswered. */
    private static State.Exam endedExam(State.User user) {
        State state = WebService.state();
        synchronized (state) {
            // newExam picks the exam's questions as a start from the app would.
            State.Exam e = state.newExam(user, state.vocation(1));
            int q0 = e.questions.get(0), q1 = e.questions.get(1);
            // The first answer of the second question that is not the key.
            int wrong = state.question(q1).answers.stream().filter(a -> a.id != RIGHT.get(q1)).findFirst().get().id;
            // endExam takes question ids and answer ids as comma lists paired by position, e.g.
            // "101,102" with "1012," plus the wrong id.
            state.endExam(e, q0 + "," + q1, RIGHT.get(q0) + "," + wrong);
            return e;
        }
    }

    /** An answer-sheet row: the question, then each answer with its check and its tint. */
    private static String marks(View row) {
        // Resolved the same way the sheet resolves them, so the ints compare equal.
        int green = ContextCompat.getColor(row.getContext(), R.color.colorGreenTransparent);
        int red = ContextCompat.getColor(row.getContext(), R.color.colorRedTransparent);
        StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.item_question)).getText() + "\n");
        ViewGroup answers = row.findViewById(R.id.item_answer);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Each answer row's first child is its RadioButton.
            RadioButton r = (RadioButton) ((ViewGroup) answers.getChildAt(i)).getChildAt(0);
            // A background that is not a ColorDrawable throws ClassCastException here.
            int tint = ((ColorDrawable) r.getBackground()).getColor();
            // A tint of neither colour adds no word.
            s.append(r.getText()).append(r.isChecked() ? " [x]" : " [ ]").append(tint == green ? " right" : tint == red ? " wrong" : "").append('\n');
        }
        return s.toString();
    }
}
