/*
 * Binds a list of ItemList entries to rows inflated from the item_profession layout. Each row
 * shows the entry's title and a grouped price, and tapping the title opens SampleQuestionActivity.
 * getView reuses a recycled row when the list passes one in and recovers its ViewHolder from the
 * view tag; otherwise it inflates a new row and stores a new holder as the tag. Either way, the
 * holder's fill writes the current item into the row. The Activity passed to the constructor
 * supplies the font lookup and the context used to start the activity.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.SampleQuestionActivity;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;

import java.text.DecimalFormat;
import java.util.List;

public class NumberAdapter extends ArrayAdapter<ItemList> {

    public List<ItemList> array;
    // Declare Variables
    public Activity activity;
    public boolean isShow;

    /**
     * The base adapter receives G.context rather than the passed Activity, so the Activity is kept
     * in its own field for loading fonts and starting activities.
     */
    public NumberAdapter(Activity activity, List<ItemList> array) {
        super(G.context, R.layout.item_profession, array);
        this.activity = activity;
        this.array = array;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ItemList item = getItem(position);
        ViewHolder holder;

        // A null view means no row is offered for reuse, so one is inflated and its holder is
        // attached through setTag. The else branch depends on every row having been built here, so
        // that the tag cast succeeds.
        if (view == null){
            view = G.layoutInflater.inflate(R.layout.item_profession, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.fill(NumberAdapter.this,item, position);

        return view;
    }


    public class ViewHolder {
        private TextView item_title, item_price;

        ViewHolder(View view) {
            this.item_title = view.findViewById(R.id.item_title);
            this.item_price = view.findViewById(R.id.item_price);
        }

        void fill(ArrayAdapter<ItemList> adapter, ItemList item, final int position) {
            item_title.setTypeface(ResourcesCompat.getFont(activity,R.font.sans_medium));
            item_price.setTypeface(ResourcesCompat.getFont(activity,R.font.sans_medium));
            item_title.setText(item.getTitle());
            // The pattern ###,### groups thousands using the default locale's symbols, so a price
            // of 1250000 is shown as 1,250,000.
            item_price.setText(new DecimalFormat("###,###").format(item.getPrice()));
            // append adds the fixed suffix after the formatted number. setText has to run first,
            // because fill runs again on recycled rows and append alone would keep stacking the
            // suffix.
            item_price.append(" تومان");
            // A new listener replaces any listener left on a recycled row, so each tap follows the
            // row's current binding. No item data is passed to the started activity.
            item_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  activity.startActivity(new Intent(activity, SampleQuestionActivity.class));
                }
            });
        }
    }
}
