/*
 * Lists payment records from ItemList entries by title and date. Tapping a record shows a dialog
 * with its details. onBindViewHolder gives each card a listener that passes type, reference code,
 * status and price to showPaymentDialog. That method inflates a dialog layout, fills its four text
 * views and widens the window. The row itself draws nothing beyond the title and date.
 */
package com.cyvivia.projects.testit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;

import java.text.DecimalFormat;
import java.util.List;

public class FinanceAdapter extends RecyclerView.Adapter<FinanceAdapter.HolderItems> {

    private Activity mContext;
    private List<ItemList> item_list;

    public FinanceAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finance, parent, false);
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

        // The listener is replaced on each bind and captures this bind's itemList, so the dialog
        // describes the row that was tapped even after the holder is reused.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentDialog(itemList.getType(), itemList.getReferenceCode(), itemList.getStatus(), itemList.getPrice());
            }
        });
    }

    /**
     * Builds a new dialog on each tap. The layout is inflated with no parent because the dialog
     * supplies its own window, which is why the lint warning is suppressed.
     */
    private void showPaymentDialog(String type, String referenceCode, String status, int price) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams") View dialogView = G.layoutInflater.inflate(R.layout.dialog_finance, null);
        builder.setView(dialogView);

        TextView type_title = dialogView.findViewById(R.id.type);
        TextView tracking_code = dialogView.findViewById(R.id.finance_tracking_code);
        TextView finance_msg = dialogView.findViewById(R.id.finance_message);
        TextView finance_price = dialogView.findViewById(R.id.finance_price);

        final AlertDialog alert = builder.create();
        alert.show();


        // All four fields use the sans_medium font.
        type_title.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        tracking_code.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        finance_msg.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));
        finance_price.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_medium));

        // Only "practical" and "vocation" set a title; any other type leaves the layout's own
        // text.
        if (type.equals("practical")) {
            type_title.setText("خرید سوال عملی");
        } else if (type.equals("vocation")) {
            type_title.setText("خرید حرفه/آزمون حرفه");
        }
        // Any "null" text in the reference code is replaced with " - ". For example, a code of
        // "null" is shown as " - " after the tracking-code label.
        tracking_code.setText(mContext.getString(R.string.tracking_code) + referenceCode.replace("null", " - "));
        finance_msg.setText(mContext.getString(R.string.finance_msg) + status);
        // The price is grouped by thousands and placed between the price and rial strings. For
        // example, 1250000 becomes "1,250,000" where the default locale groups digits with commas.
        finance_price.setText(mContext.getString(R.string.price) + new DecimalFormat("###,###").format(price) + mContext.getString(R.string.rial));
        // Sets the dialog window to full width and content height, after show() has run.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Looks up each row's views once. card is the tap target that opens the dialog.
     */
    public class HolderItems extends RecyclerView.ViewHolder {

        CardView card;
        TextView item_title, type;
        TextView item_date;


        public HolderItems(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardHistory);
            item_title = itemView.findViewById(R.id.item_title);
            item_date = itemView.findViewById(R.id.item_date);
        }
    }

}
