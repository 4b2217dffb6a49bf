/*
 * Shows quiz questions in a RecyclerView, each with its text, an optional designer label, an
 * optional picture and a read-only column of answer options built in code on every bind. The
 * hosting Activity picks the mode. Inside AnswerSheetActivity, questions get a number prefix and
 * each answer shows the student's choice coloured by correctness. Anywhere else, only the correct
 * option is checked. Pictures for questions and answers load through Glide with one shared
 * placeholder and error image.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.AnswerSheetActivity;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

/**
 * The context is kept as an Activity because binding reads its Window for the screen width and
 * checks its type to choose the display mode.
 */
public class SampleQuestionAdapter extends RecyclerView.Adapter<SampleQuestionAdapter.HolderItems> {

    private Activity mContext;
    private List<ItemList> item_list;


    public SampleQuestionAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @Override
    public HolderItems onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching, then given full-width, wrap-height RecyclerView
        // params so each row spans the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_question, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(itemView);
    }

    @Override
    public void onBindViewHolder(HolderItems holder, int position) {

        ItemList dataList = item_list.get(position);
        Log.e("size_item_list", item_list.size() + "");
        Log.e("item_dink_icon", dataList.getPic()+"");
        // getId() is an int, so one is added before concatenation, and id 4 is labelled "5- ".
        if (mContext instanceof AnswerSheetActivity)
            holder.item_question.setText(dataList.getId() + 1 + "- " + dataList.getQuestion());
        else
            holder.item_question.setText(dataList.getQuestion());


        // The designer label is shown only when the value is neither empty nor the literal text
        // "null".
        if (!dataList.getDesigner().equals("") && !dataList.getDesigner().equals("null"))
            holder.text_designer.setVisibility(View.VISIBLE);
        else
            holder.text_designer.setVisibility(View.GONE);

        // The fixed prefix is joined to the raw designer value, whether or not the label is
        // visible.
        holder.text_designer.setText("طراح سوال: " + dataList.getDesigner());


        Log.e("image_",dataList.getDetails()+"");
        // The question picture is shown only for a non-null, non-empty value that is not the text
        // "null"; otherwise the view is hidden so a recycled row keeps no old image.
        if (dataList.getDetails() != null && !dataList.getDetails().equalsIgnoreCase("null") && dataList.getDetails().length() != 0) {
            holder.itemPic.setVisibility(View.VISIBLE);
            // The base host is stripped and then prepended, so a relative path and a full URL on
            // that host both give the same address; for example, "img/a.jpg" and the host plus
            // "img/a.jpg" load the same file.
            Glide.with(mContext).applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.place_holder).error(R.mipmap.place_holder)).
                    load("http://quiz-host.example/" + dataList.getDetails().replace("http://quiz-host.example/",""))
                    .into(holder.itemPic);
        }
        else
            holder.itemPic.setVisibility(View.GONE);


        List<ItemList> arrayAnswer =dataList.getArrayAnswer();
        Log.e("arrayAnswer",arrayAnswer.size()+"");
        // Holders are reused, so the answers of the previously bound question must be removed
        // before this question's answers are appended.
        holder.answer.removeAllViews();
        for (int i=0;i<arrayAnswer.size();i++){
            ItemList Answeritem = arrayAnswer.get(i);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutparams.setMargins(0,  0, 0, (int) mContext.getResources().getDimension(R.dimen._4sdp));


            LinearLayout linearLayout= new LinearLayout(mContext);
            ImageView imageView= new ImageView(mContext);
            RadioButton radioButton= new RadioButton(mContext);


            // Answer pictures get a fixed 72sdp height and a left and bottom margin; their width
            // is set after the view is added.
            LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) mContext.getResources().getDimension(R.dimen._72sdp));

            image_lp.setMargins((int) mContext.getResources().getDimension(R.dimen._22sdp),0, 0, (int) mContext.getResources().getDimension(R.dimen._2sdp));
            imageView.setLayoutParams(image_lp);

            radioButton.setLayoutParams(layoutparams);
            // The same picture test is repeated further down to size the row, and all copies must
            // agree.
            if(Answeritem.getPic()!=null && !Answeritem.getPic().equals("null") && !Answeritem.getPic().equals("") )
                Glide.with(mContext).applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.place_holder).error(R.mipmap.place_holder)).
                        load("http://quiz-host.example/" + Answeritem.getPic().replace("http://quiz-host.example/","")).into((imageView));
            else imageView.setVisibility(View.GONE);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The radio button goes first and the picture after it in each horizontal row.
            linearLayout.addView(radioButton);
            linearLayout.addView(imageView);


            // Answers are for display only, so the button is disabled and cannot be tapped.
            radioButton.setEnabled(false);
            radioButton.setText(Answeritem.getTitleAnswer());
            radioButton.setPadding(24, 0, 24, 0);

            radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.textDarkSecondary));
            radioButton.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_light));
            radioButton.setTextSize(mContext.getResources().getDimension(R.dimen._4sdp));
            radioButton.setBackgroundColor(Color.TRANSPARENT);
            // The selector drawable sits to the right of the text and replaces the default button,
            // which is cleared just below.
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.selector_radio_button, 0);
            radioButton.setCompoundDrawablePadding(8); //in px, set padding between text and icon
            radioButton.setButtonDrawable(0);//hide default icon

            //set checked and background from the answers
            if(mContext instanceof AnswerSheetActivity){
                // The student's choice is marked by studentAnswer equal to "selected". In the
                // other mode, the else branch checks options whose correctAnswer is "1", not
                // "true".
                radioButton.setChecked(Answeritem.getStudentAnswer().equals("selected"));

                // A selected wrong answer gets red and a selected right answer green.
                if (Answeritem.getStudentAnswer().equals("selected") && Answeritem.getStatus().equals("false"))
                    radioButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRedTransparent));
                else if (Answeritem.getStudentAnswer().equals("selected") && Answeritem.getStatus().equals("true"))
                    radioButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreenTransparent));

                // This runs after the selection colours, so every correct option ends green, even
                // one the student did not choose.
                if (Answeritem.getCorrectAnswer().equals("true"))
                    radioButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreenTransparent));

            }
            else radioButton.setChecked(Answeritem.getCorrectAnswer().equals("1"));



            // This 13sp size replaces the dimension-based size set above, because the later call
            // wins.
            radioButton.setTextSize(13);
            radioButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.selector_radio_button, 0);
            holder.answer.addView(linearLayout);



            // The screen width in pixels is read from the Activity's display and drives the widths
            // below.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;


            // With a picture, the button takes width/1.9 and the image width/2.1; on a 1080px
            // screen that is 568 and 514. Without a picture, the button takes 1080 - 88 = 992 and
            // the image 0.
            if(Answeritem.getPic()!=null && !Answeritem.getPic().equals("null") && !Answeritem.getPic().equals(""))
               radioButton.getLayoutParams().width = (int) (width/1.9);
            else
               radioButton.getLayoutParams().width = width - 88;

            if(Answeritem.getPic()!=null && !Answeritem.getPic().equals("null") && !Answeritem.getPic().equals(""))
            imageView.getLayoutParams().width = (int) (width/2.1);
            else
               imageView.getLayoutParams().width = 0;


        }

    }



    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * The holder caches the question, designer, picture and answer-container views so binding does
     * not look them up again.
     */
    public class HolderItems extends RecyclerView.ViewHolder {
        TextView item_question,text_designer;
        ImageView itemPic;
        RadioGroup answer;
        public HolderItems(View itemView) {
            super(itemView);
            item_question = itemView.findViewById(R.id.item_question);

            itemPic = itemView.findViewById(R.id.item_pic);


            answer = itemView.findViewById(R.id.item_answer);
            text_designer = itemView.findViewById(R.id.text_designer);
        }

    }
}
