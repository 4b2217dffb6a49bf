/*
 * Lists past exams by title and date. Tapping one shows a dialog with that exam's results and a
 * button that opens its answer sheet. onBindViewHolder attaches a listener that passes the exam id
 * and result counts to dialogEndTest. That method builds the dialog, fills the labels and wires
 * two buttons. The answer-sheet button closes the dialog and then starts AnswerSheetActivity with
 * the id, while the other button only closes it. Each tap builds a new dialog, and nothing is kept
 * between taps.
 */
package com.cyvivia.projects.testit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.AnswerSheetActivity;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class HistoryOfExamAdapter extends RecyclerView.Adapter<HistoryOfExamAdapter.HolderItems> {

    private Activity mContext;
    private List<ItemList> item_list;

    public HistoryOfExamAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_tests, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderItems holder, int position) {
        final ItemList itemList = item_list.get(position);
        Log.e("size_item_list", "" + item_list.size());
        Log.e("getId", "" + itemList.getId());
        holder.item_title.setText(itemList.getTitle());
        holder.item_date.setText(itemList.getDate());

        // The listener is replaced on each bind and captures this row's itemList, so the results
        // shown belong to the tapped row.
        holder.cardHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEndTest(itemList.getId(), itemList.getQuestionNumber(), itemList.getTime(), itemList.getScore(), itemList.getCorrectAnswers(), itemList.getWrongAnswers(), itemList.getNoAnswers());
            }
        });


    }

    /**
     * The parameters come straight from the tapped ItemList. examId is used only to open the
     * answer sheet; the rest only fill the labels.
     */
    private void dialogEndTest(int examId, int questionNumber, String time, float score, int correctAnswers, int wrongAnswers, int noAnswers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Inflated with no parent because the dialog provides its own window, which is why the
        // lint warning is suppressed.
        @SuppressLint("InflateParams") View dialogView = G.layoutInflater.inflate(R.layout.dialog_history_test, null);
        builder.setView(dialogView);

        TextView answer_sheet = dialogView.findViewById(R.id.item_answer_sheet);
        TextView close_btn = dialogView.findViewById(R.id.item_close);
        TextView time_dialog = dialogView.findViewById(R.id.time_profession);
        TextView q_number_dialog = dialogView.findViewById(R.id.question_number_test);
        TextView score_dialog = dialogView.findViewById(R.id.score_test);
        TextView correct_dialog = dialogView.findViewById(R.id.correct_answer_test);
        TextView wrong_dialog = dialogView.findViewById(R.id.wrong_answer_test);
        TextView no_answer_dialog = dialogView.findViewById(R.id.no_answer_profession);

        // alert has to exist before the button listeners below, which capture it in order to
        // dismiss the dialog.
        final AlertDialog alert = builder.create();
        alert.show();

        // Every label and both buttons use sans_medium.
        answer_sheet.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        time_dialog.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        q_number_dialog.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        score_dialog.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        correct_dialog.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        wrong_dialog.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        no_answer_dialog.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        close_btn.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));


        // Each count is appended to its fixed prefix as a plain number.
        q_number_dialog.setText("تعداد سوالات آزمون: " + questionNumber);
        time_dialog.setText("زمان آزمون: " + time);
        // score is a float, so string concatenation always prints a decimal part. For example, 18
        // shows as "18.0" and 17.5 shows as "17.5".
        score_dialog.setText("نمره: " + score);
        correct_dialog.setText("جواب های درست: " + correctAnswers);
        wrong_dialog.setText("جواب های غلط:\u200c " + wrongAnswers);
        no_answer_dialog.setText("بدون جواب: " + noAnswers);

        answer_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the new screen starts, so it is gone when the
                // user comes back to this list.
                alert.dismiss();

                // The key is "ExamId" with a capital E, and AnswerSheetActivity must read it under
                // that exact name.
                mContext.startActivity(new Intent(mContext, AnswerSheetActivity.class).putExtra("ExamId", examId));
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // Sets the window to full width and content height, after show() has run.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Binding reads only cardHistory, item_title and item_date from this holder.
     */
    public class HolderItems extends RecyclerView.ViewHolder {

        CardView cardHistory;
        TextView item_title;
        TextView item_date;
        LinearLayout item_details;
        TextView item_answer_sheet;

        TextView item_time_question;
        TextView item_score;
        TextView text_more;
        TextView item_number_correct;
        TextView item_number_wrong;
        TextView item_number_no_answer;

        public HolderItems(View itemView) {
            super(itemView);
            cardHistory = itemView.findViewById(R.id.cardHistory);
            item_details = itemView.findViewById(R.id.item_details);
            item_title = itemView.findViewById(R.id.item_title);
            item_answer_sheet = itemView.findViewById(R.id.item_answer_sheet);
            item_date = itemView.findViewById(R.id.item_date);
            item_time_question = itemView.findViewById(R.id.item_time_question);
            item_score = itemView.findViewById(R.id.item_score);
            text_more = itemView.findViewById(R.id.text_more);
            item_number_correct = itemView.findViewById(R.id.item_number_correct);
            item_number_wrong = itemView.findViewById(R.id.item_number_wrong);
            item_number_no_answer = itemView.findViewById(R.id.item_number_no_answer);
        }
    }

}
