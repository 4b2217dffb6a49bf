/*
 * Robolectric tests for the browsing and buying screens: home with its groups and search, my
 * vocations, authors, finance, a vocation's page, the preview with its purchase, and practical
 * questions. Each test signs in and builds screens with show() or an ActivityController when it
 * must drive the lifecycle. It then idles until the server's answers are bound and reads rows,
 * dialogs and started intents. Server data is changed through WebService.state() under its lock.
 * One test restores what it changes in a finally block, because that data is shared by later
 * tests. The helpers at the end read row texts, checked answers, dialog text and bitmap pixels.
 */
package com.cyvivia.projects.testit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.activity.AuthorsActivity;
import com.cyvivia.projects.testit.activity.FinanceActivity;
import com.cyvivia.projects.testit.activity.GroupsActivity;
import com.cyvivia.projects.testit.activity.PracticalQuestionDetailsActivity;
import com.cyvivia.projects.testit.activity.QuestionsActivity;
import com.cyvivia.projects.testit.activity.SampleQuestionActivity;
import com.cyvivia.projects.testit.activity.UserProfessionActivity;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ProfessionalListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import testit.server.State;
import testit.server.WebService;

/** Home, search, my vocations, authors, finance, vocation page, preview and purchase, practical questions. */
public class CatalogueJobsTest extends JobTest {
    /**
     * Titles of vocations 1 and 2 as the server lists them. The tests treat V1 as free and V2 as
     * needing purchase.
     */
    static final String V1 = "برقکار ساختمان", V2 = "تعمیرکار لوازم خانگی برقی";

    // ---- one test a job ----

    @Test
    public void homeShowsGroupsAndAGroupsVocationsLeadToTheirPages() {
        signIn();
        GroupsActivity home = show(GroupsActivity.class, new Intent());
        RecyclerView groups = home.findViewById(R.id.recyceler);
        // The server lists two groups; the wait ends once both are bound.
        idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        View first = row(groups, 0);
        assertEquals("برق و الکترونیک", text(first, R.id.item_title));
        // The group card shows how many vocations the group holds.
        assertEquals("2 حرفه", text(first, R.id.item_profession_no));

        first.findViewById(R.id.item_card).performClick();
        // Tapping a group opens a ProfessionalListFragment sheet; awaitSheet waits until its list
        // has an adapter.
        ListView sheet = awaitSheet(home);
        assertEquals(2, sheet.getCount());
        assertEquals(V2, text(sheet.getAdapter().getView(1, null, sheet), R.id.item_title));
        // A tap on a vocation's title starts the preview for that vocation id.
        sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.item_title).performClick();
        Intent preview = nextStarted();
        assertStarts(SampleQuestionActivity.class, preview);
        assertEquals(1, preview.getIntExtra("professionId", 0));
        // V1 is free: its preview goes on to its page
        SampleQuestionActivity sample = launch(SampleQuestionActivity.class, preview);
        // The free vocation's preview passes straight on to its page and finishes itself.
        assertOpensPage(1, awaitStarted());
        assertTrue(sample.isFinishing());
    }

    @Test
    public void searchListsMatchingVocationsAndClearingTheBoxShowsTheGroups() {
        signIn();
        GroupsActivity home = show(GroupsActivity.class, new Intent());
        RecyclerView groups = home.findViewById(R.id.recyceler), results = home.findViewById(R.id.recyclerSearch);
        EditText box = home.findViewById(R.id.edtSearch);
        search(box, "ساختمان");
        // The groups hide at once on search; the results only show after the server answers.
        assertFalse(shown(groups));
        idleUntil(() -> shown(results));
        assertEquals(1, results.getAdapter().getItemCount());
        View card = row(results, 0);
        assertEquals(V1, text(card, R.id.item_title));
        assertEquals("تعداد فصل: 2", text(card, R.id.item_season_no));
        // Chapter and question counts come from the search result, e.g. 2 chapters and 10
        // questions for V1.
        assertEquals("تعداد سوال: 10", text(card, R.id.item_question_no));
        card.findViewById(R.id.item_card).performClick();
        assertOpensPage(1, nextStarted());

        // Clearing the box swaps back to the groups without waiting for the server.
        box.setText("");
        assertTrue(shown(groups));
        assertFalse(shown(results));
    }

    @Test
    public void myVocationsFromTheHomeShortcutListsTheUsersVocations() {
        // A fresh account has bought nothing, so only free vocations appear.
        signInFresh();
        GroupsActivity home = show(GroupsActivity.class, new Intent());
        home.findViewById(R.id.txt_user_vocation).performClick();
        Intent started = nextStarted();
        assertStarts(UserProfessionActivity.class, started);
        UserProfessionActivity mine = show(UserProfessionActivity.class, started);
        RecyclerView list = mine.findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter() != null);
        // the free vocations; V2 is not bought
        assertEquals(List.of(V1, "کاربر رایانه", "طراح صفحات وب"), titles(list));
        assertFalse(shown(mine.findViewById(R.id.layout_null)));
        // The third card is vocation 4; tapping it opens that page.
        row(list, 2).findViewById(R.id.item_card).performClick();
        assertOpensPage(4, nextStarted());
    }

    @Test
    public void authorsShowNamePhotoAndDescriptionThatATapToggles() {
        signIn();
        State.Author author = WebService.state().authors.get(0);
        AuthorsActivity authors = show(AuthorsActivity.class, new Intent());
        RecyclerView list = authors.findViewById(R.id.list);
        // Waits until all three authors' rows are laid out.
        idleUntil(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals(author.name, text(first, R.id.item_name));
        TextView desc = first.findViewById(R.id.item_details);
        assertEquals(author.desc, desc.getText().toString());
        ImageView photo = first.findViewById(R.id.item_pic);
        idleUntil(() -> centre(photo) == 0xffdc2828);  // red.png from the server, not the grey placeholder
        // The description starts hidden. A tap on the name opens it and a tap on "more" closes it.
        assertFalse(shown(desc));
        first.findViewById(R.id.item_name).performClick();
        assertTrue(shown(desc));
        first.findViewById(R.id.item_more).performClick();
        assertFalse(shown(desc));
        // an open row reused for another author starts closed, and a tap opens it
        first.findViewById(R.id.item_name).performClick();
        // Rebinding the open row to the second author must reset it to closed; the taps then prove
        // it still opens.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 1);
        assertFalse(shown(desc));
        first.findViewById(R.id.item_name).performClick();
        assertTrue(shown(desc));
    }

    @Test
    public void financeListsPurchasesNewestFirstWithTheirDetailsOrSaysThereAreNoneAndSignsOutOnARejectedToken() {
        State.User user = signInFresh();
        FinanceActivity none = show(FinanceActivity.class, new Intent());
        // A new account has no purchases, so the empty notice shows and the list stays hidden.
        idleUntil(() -> shown(none.findViewById(R.id.layout_null)));
        assertFalse(shown(none.findViewById(R.id.recycler)));

        State state = WebService.state();
        State.Purchase unpaid;
        synchronized (state) {
            // Two purchases are added; only the second gets a reference and a success result.
            unpaid = state.newPurchase(user, "vocation", 2, V2, 1250000);
            State.Purchase paid = state.newPurchase(user, "practical", 203, "عیب‌یابی تابلو برق", 350000);
            paid.refrence_id = "A1B2C3";
            paid.result = "پرداخت موفق";
        }
        FinanceActivity finance = show(FinanceActivity.class, new Intent());
        RecyclerView list = finance.findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter() != null);
        // The later purchase is listed first.
        assertEquals(List.of("عیب‌یابی تابلو برق", V2), titles(list));
        assertFalse(shown(finance.findViewById(R.id.layout_null)));
        row(list, 0).findViewById(R.id.cardHistory).performClick();
        // The dialog's lines are joined with "|". 350000 is shown with thousands separators as
        // 350,000.
        assertEquals("خرید سوال عملی|کد پیگیری: A1B2C3|نتیجه: پرداخت موفق|مبلغ: 350,000 ریال", dialogTexts());
        row(list, 1).findViewById(R.id.cardHistory).performClick();
        // With no reference id, the reference line shows " - "; the result is whatever the server
        // set for the unpaid purchase.
        assertEquals("خرید حرفه/آزمون حرفه|کد پیگیری:  - |نتیجه: " + unpaid.result + "|مبلغ: 1,250,000 ریال", dialogTexts());

        // a token the server rejects signs the user out
        G.sharedPreferences.edit().putString("user_token", "revoked-token").apply();
        FinanceActivity rejected = show(FinanceActivity.class, new Intent());
        assertEquals(rejected.getString(R.string.unique_run_app), awaitSnackbar(rejected));
        assertEquals("", G.sharedPreferences.getString("user_token", null));
    }

    @Test
    public void vocationPageShowsHeaderSamplesByChapterPracticalsAndItsExams() {
        State.User user = signInFresh();
        // Two finished exams, of vocations 1 and 2.
        finishedExam(user, 1);
        finishedExam(user, 2);  // another vocation's exam stays out of this page
        QuestionsActivity page = show(QuestionsActivity.class, new Intent().putExtra("professionId", 1));
        RecyclerView theory = page.findViewById(R.id.recycler_theoretical_question);
        idleUntil(() -> theory.getAdapter() != null);
        // The header fields are joined with "|" and checked in one comparison: title, group,
        // chapters, standard code, both question counts and the exam count.
        assertEquals(V1 + "|برق و الکترونیک|تعداد فصل: 2|کد استاندارد: 7413-53-001-1|تعداد سوالات نظری: 7|تعداد سوالات عملی: 3|آزمون ها (1)",
                String.join("|", text(page, R.id.title), text(page, R.id.group), text(page, R.id.season_number), text(page, R.id.standard_code),
                        text(page, R.id.question_theoretical), text(page, R.id.question_practical_header), text(page, R.id.txt_history_exam)));
        // Chapter 1 holds four sample questions.
        assertEquals(4, theory.getAdapter().getItemCount());
        View first = row(theory, 0);
        assertEquals("1- ولتاژ برق شهری تک‌فاز در ایران چند ولت است؟", text(first, R.id.item_question));
        // Each sample shows its right answer as the checked radio button.
        assertEquals(List.of("220 ولت"), checked(first));
        assertFalse(shown(first.findViewById(R.id.text_designer)));  // 101 has no designer
        assertEquals(List.of("سبز و زرد"), checked(row(theory, 1)));

        LinearLayout chips = page.findViewById(R.id.layout_season);
        // The second chapter chip selects chapter 2, which holds three questions.
        assertEquals(" فصل 2", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        idleUntil(() -> theory.getAdapter().getItemCount() == 3);
        assertEquals("سیم‌کشی ساختمان", text(page, R.id.season_title));
        assertEquals(List.of("شکل آبی"), checked(row(theory, 0)));

        page.findViewById(R.id.sample_practical_question).performClick();
        assertTrue(shown(page.findViewById(R.id.layout_practical_question)));
        // The practical tab hides the theoretical one.
        assertFalse(shown(page.findViewById(R.id.layout_theoritical_question)));
        RecyclerView practical = page.findViewById(R.id.recycler_practical_question);
        idleUntil(() -> practical.getAdapter() != null);
        assertEquals(List.of("1- بستن مدار - کلید تبدیل", "2- نصب پریز ارت‌دار", "3- عیب‌یابی تابلو برق"), texts(practical, R.id.item_question));

        page.findViewById(R.id.tests).performClick();
        assertTrue(shown(page.findViewById(R.id.layout_history_question)));
        RecyclerView exams = page.findViewById(R.id.recycler_history);
        idleUntil(() -> exams.getAdapter() != null);
        // Only the exam of vocation 1 is listed.
        assertEquals(List.of(V1), titles(exams));
    }

    @Test
    public void previewShowsSamplesAndPriceAndBuyingAsksForTheResultOnReturn() {
        State.User user = signInFresh();
        // A controller is kept so the test can later pause and resume the preview, as leaving for
        // the browser and returning does.
        ActivityController<SampleQuestionActivity> controller = Robolectric.buildActivity(SampleQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SampleQuestionActivity.class).putExtra("professionId", 2)).setup().visible();
        SampleQuestionActivity preview = controller.get();
        RecyclerView samples = preview.findViewById(R.id.question);
        idleUntil(() -> samples.getAdapter() != null);
        assertEquals(4, samples.getAdapter().getItemCount());
        assertEquals(List.of("اهم‌متر"), checked(row(samples, 0)));
        // The price 1250000 is shown with separators as 1,250,000.
        assertEquals("1,250,000 ریال", text(preview, R.id.txt_purchase));
        AlertDialog warning = (AlertDialog) latestDialog();
        assertEquals(preview.getString(R.string.sample_warning), dialogText(warning, R.id.message_dialog));
        // The sample warning dialog opens with the preview and is dismissed with its neutral
        // button.
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        preview.findViewById(R.id.btn_purchase).performClick();
        Intent pay = awaitStarted();
        // Buying opens the payment page with ACTION_VIEW. The last path segment is the purchase's
        // token on the server.
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        String token = pay.getData().getLastPathSegment();
        assertEquals("http://quizapp.example/payment/" + token, pay.getDataString());
        State.Purchase purchase = WebService.state().purchase(token);
        // The purchase is recorded for this user, as a "vocation" purchase of item 2.
        assertEquals(List.of(user.id, "vocation", 2), List.of(purchase.user_id, purchase.type, purchase.item_id));

        // back unpaid: the result is shown and the preview loads again (its warning comes back)
        controller.pause().stop().restart().resume();
        assertEquals(purchase.result, awaitSnackbar(preview));
        // Reloading brings a new warning dialog; the wait ends when one other than the dismissed
        // one shows.
        idleUntil(() -> latestDialog() != warning && latestDialog().findViewById(R.id.message_dialog) != null);

        // back paid: the success dialog leads to my vocations, which now hold V2
        synchronized (WebService.state()) {
            purchase.refrence_id = "R-77";
            purchase.result = "پرداخت موفق";
        }
        controller.pause().stop().restart().resume();
        idleUntil(() -> dialogTexts().contains("خرید شما با موفقیت انجام شد"));
        AlertDialog done = (AlertDialog) latestDialog();
        // The success dialog's positive button leads to my vocations.
        assertEquals("حرفه های من", done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent mine = awaitStarted();
        assertStarts(UserProfessionActivity.class, mine);
        assertTrue(preview.isFinishing());
        RecyclerView list = show(UserProfessionActivity.class, mine).findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter() != null);
        // The newly bought V2 is now listed among the user's vocations.
        assertTrue(titles(list).contains(V2));
    }

    @Test
    public void practicalQuestionsOfferBuyingOrOpenTheirDetails() {
        State.User user = signInFresh();
        QuestionsActivity page = show(QuestionsActivity.class, new Intent().putExtra("professionId", 1));
        idleUntil(() -> ((RecyclerView) page.findViewById(R.id.recycler_theoretical_question)).getAdapter() != null);
        page.findViewById(R.id.sample_practical_question).performClick();
        RecyclerView list = page.findViewById(R.id.recycler_practical_question);
        idleUntil(() -> list.getAdapter() != null);

        View free = row(list, 0);
        // A free practical question offers "continue", which opens its details with id and title.
        assertEquals("ادامه", text(free, R.id.continue_));
        free.findViewById(R.id.continue_).performClick();
        Intent details = nextStarted();
        assertStarts(PracticalQuestionDetailsActivity.class, details);
        assertEquals(201, details.getIntExtra("questionId", 0));
        assertEquals("1- بستن مدار - کلید تبدیل", details.getStringExtra("questionTitle"));

        View paid = row(list, 2);
        // A question that must be bought offers "buy", which opens payment for it.
        assertEquals("خرید", text(paid, R.id.continue_));
        paid.findViewById(R.id.continue_).performClick();
        Intent pay = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        State.Purchase purchase = WebService.state().purchase(pay.getData().getLastPathSegment());
        assertEquals("http://quizapp.example/payment/" + purchase.token, pay.getDataString());
        // The purchase is recorded as "practical", item 203.
        assertEquals(List.of(user.id, "practical", 203), List.of(purchase.user_id, purchase.type, purchase.item_id));
    }

    // ---- rules and error paths ----

    @Test
    public void searchRunsOnlyOnTheSearchActionAndShowsOnlyThisSearchsMatches() {
        signIn();
        GroupsActivity home = show(GroupsActivity.class, new Intent());
        RecyclerView groups = home.findViewById(R.id.recyceler), results = home.findViewById(R.id.recyclerSearch);
        EditText box = home.findViewById(R.id.edtSearch);
        box.setText("ساختمان");
        // The DONE action does not search; the groups stay shown.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shown(groups));

        search(box, "ساختمان");
        idleUntil(() -> shown(results));
        box.append("ی");  // an edit hides the old results
        assertFalse(shown(results));
        search(box, "زیردریایی");
        idleUntil(() -> shown(results));
        assertEquals(0, results.getAdapter().getItemCount());  // not the previous search's card
    }

    @Test
    public void vocationPageKeepsThePurchaseGateAndShowsEachQuestionsOwnDesigner() {
        signInFresh();
        // not bought: the page hands over to the preview
        QuestionsActivity locked = show(QuestionsActivity.class, new Intent().putExtra("professionId", 2));
        Intent preview = awaitStarted();
        assertStarts(SampleQuestionActivity.class, preview);
        assertEquals(2, preview.getIntExtra("professionId", 0));
        assertTrue(locked.isFinishing());

        // a question without a designer after one with a designer shows none
        State state = WebService.state();
        State.Question q103 = state.question(103);
        String designer = q103.designer;
        QuestionsActivity page;
        // The designer is restored in finally because server data is shared with later tests.
        try {
            synchronized (state) {
                q103.designer = null;
            }
            page = show(QuestionsActivity.class, new Intent().putExtra("professionId", 1));
            RecyclerView theory = page.findViewById(R.id.recycler_theoretical_question);
            idleUntil(() -> theory.getAdapter() != null);
            // The row before 103 shows its designer. Row 103 must show none, not the previous
            // row's.
            assertEquals("طراح سوال: مهندس کریمی", text(row(theory, 1), R.id.text_designer));
            assertFalse(shown(row(theory, 2).findViewById(R.id.text_designer)));
        } finally {
            synchronized (state) {
                q103.designer = designer;
            }
        }

        // no finished exam of this vocation: the exams tab says so
        page.findViewById(R.id.tests).performClick();
        // No exam of vocation 1 is finished, so the exams tab shows a snackbar.
        assertEquals(page.getString(R.string.no_history_exam), awaitSnackbar(page));

        // a practical row bound again shows its designer once
        page.findViewById(R.id.sample_practical_question).performClick();
        RecyclerView practical = page.findViewById(R.id.recycler_practical_question);
        idleUntil(() -> practical.getAdapter() != null);
        RecyclerView.Adapter adapter = practical.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(practical, 0);
        // Binding the same holder twice must leave a single designer text, not two.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("طراح سوال: مهندس رضایی", text(holder.itemView, R.id.text_designer));
        assertFalse(shown(row(practical, 1).findViewById(R.id.text_designer)));  // 202 has none
    }

    @Test
    public void purchaseAsksNothingWithoutAPriceOrAPurchase() {
        signInFresh();
        ActivityController<SampleQuestionActivity> controller;
        synchronized (WebService.state()) {  // the server answers nothing until the block ends
            controller = Robolectric.buildActivity(SampleQuestionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SampleQuestionActivity.class).putExtra("professionId", 2)).setup().visible();
            // "buy" before the price has come (price 0) does nothing, not even a wait dialog
            controller.get().findViewById(R.id.btn_purchase).performClick();
            assertNull(latestDialog());
        }
        // The lock is released, so the server answers and the samples load.
        idleUntil(() -> ((RecyclerView) controller.get().findViewById(R.id.question)).getAdapter() != null);
        // back without a purchase started: nothing is asked (no wait dialog over the warning)
        Dialog warning = latestDialog();
        controller.pause().stop().restart().resume();
        // The same dialog is still the latest, so returning without a started purchase opened
        // nothing new.
        assertSame(warning, latestDialog());
    }

    @Test
    public void aGroupsVocationSheetComesBackWithItsListWhenTheScreenIsRecreated() {
        signIn();
        ActivityController<GroupsActivity> controller = Robolectric.buildActivity(GroupsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupsActivity.class)).setup().visible();
        RecyclerView groups = controller.get().findViewById(R.id.recyceler);
        idleUntil(() -> groups.getAdapter() != null);
        row(groups, 0).findViewById(R.id.item_card).performClick();
        awaitSheet(controller.get());
        controller.recreate();  // as a rotation does
        // The recreated screen brings back the sheet with its two vocations.
        assertEquals(2, awaitSheet(controller.get()).getCount());
    }

    @Test
    public void aServerThatIsDownStopsEachScreensSpinnerOrWaitDialogAndAsksToTryAgain() {
        signIn();
        GroupsActivity home = show(GroupsActivity.class, new Intent());
        RecyclerView groups = home.findViewById(R.id.recyceler);
        idleUntil(() -> groups.getAdapter() != null);
        // The server goes down after the groups are loaded, so only later requests fail.
        serverDown(true);
        String tryIt = home.getString(R.string.try_it);
        row(groups, 0).findViewById(R.id.item_card).performClick();  // a group's vocations
        expectSnackbar(home, tryIt);
        // The sheet's wait dialog is closed after the failed request.
        assertFalse(latestDialog().isShowing());
        search(home.findViewById(R.id.edtSearch), "ساختمان");
        idleUntil(() -> !shown(home.findViewById(R.id.avi)));
        // A failed search leaves the groups showing.
        assertTrue(shown(groups));

        GroupsActivity down = show(GroupsActivity.class, new Intent());
        expectSnackbar(down, tryIt);
        assertFalse(shown(down.findViewById(R.id.avi)));
        AuthorsActivity authors = show(AuthorsActivity.class, new Intent());
        // Authors shows its empty notice instead of a snackbar.
        idleUntil(() -> shown(authors.findViewById(R.id.layout_null)));
        assertFalse(shown(authors.findViewById(R.id.avi)));
        FinanceActivity finance = show(FinanceActivity.class, new Intent());
        expectSnackbar(finance, tryIt);
        assertFalse(shown(finance.findViewById(R.id.avi)));
        assertTrue(shown(finance.findViewById(R.id.layout_null)));
        QuestionsActivity page = show(QuestionsActivity.class, new Intent().putExtra("professionId", 1));
        expectSnackbar(page, tryIt);
        assertFalse(latestDialog().isShowing());
    }

    // ---- helpers ----

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setClass points the intent at the requested activity. setup() and visible() bring it to
        // resumed and attached.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().visible().get();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), id));
        return out;
    }

    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.item_title);
    }

    /** Texts of the checked answers under a question row. */
    private static List<String> checked(View view) {
        List<String> out = new ArrayList<>();
        // Walks the view tree depth first and collects the texts of checked radio buttons in
        // layout order.
        if (view instanceof RadioButton && ((RadioButton) view).isChecked()) out.add(((RadioButton) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(checked(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The non-empty texts of the last dialog, joined by "|". */
    private static String dialogTexts() {
        // Runs of newlines become one "|" and one leading or trailing "|" is trimmed. For example,
        // "\nA\n\nB\n" gives "|A|B|", then "A|B".
        return texts(latestDialog().getWindow().getDecorView()).replaceAll("\n+", "|").replaceAll("^\\||\\|$", "");
    }

    private static int centre(ImageView view) {
        BitmapDrawable d = (BitmapDrawable) view.getDrawable();
        // The pixel at the bitmap's centre, e.g. (50, 30) for a 100 by 60 image.
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    private static void search(EditText box, String word) {
        box.setText(word);
        // The search runs only on this IME action, not on typing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView awaitSheet(GroupsActivity home) {
        // A one-element array lets the lambda hand the found list back.
        ListView[] list = new ListView[1];
        idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // After a recreate the manager can hold the new sheet, and the last one found is
                // kept.
                if (f instanceof ProfessionalListFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.listview);
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void assertOpensPage(int vocationId, Intent intent) {
        assertStarts(QuestionsActivity.class, intent);
        assertEquals(vocationId, intent.getIntExtra("professionId", 0));
    }

    private static void finishedExam(State.User user, int vocationId) {
        State state = WebService.state();
        synchronized (state) {
            // Creates an exam of the given vocation for the user and ends it at once, so it counts
            // as finished.
            state.endExam(state.newExam(user, state.vocation(vocationId)), "", "");
        }
    }
}
