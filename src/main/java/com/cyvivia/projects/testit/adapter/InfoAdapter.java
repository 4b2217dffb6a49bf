/*
 * Backs a list widget with ItemList entries, each row showing a title and a numeric id. When
 * getView receives a recycled row, it takes the row's ViewHolder from the view's tag. Otherwise it
 * inflates item_info and stores a new ViewHolder in the tag. Either way, fill then copies the
 * entry's title and id into the row.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class InfoAdapter extends ArrayAdapter<ItemList> {

    private List<ItemList> item_list;
    Activity activity;


    public InfoAdapter(Activity context, List<ItemList> item_list) {
        // The parent ArrayAdapter gets the same list, so getCount and getItem follow item_list.
        // The font, by contrast, is loaded through activity.
        super(G.context, R.layout.item_info, item_list);
        this.activity = context;
        this.item_list = item_list;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder view_holder;
        ItemList item = getItem(position);
        // A null convertView means there is no recycled row, so a holder is created and tagged.
        // Otherwise the tag must hold a ViewHolder made by this adapter.
        if (convertView == null) {
            convertView = G.layoutInflater.inflate(R.layout.item_info, parent, false);
            view_holder = new ViewHolder(convertView);
            convertView.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) convertView.getTag();
        }
        view_holder.fill(this, item, position);
        return convertView;
    }

    public class ViewHolder {
        private TextView item_info_id;
        private TextView item_info_title;

        ViewHolder(View v) {

            item_info_title = v.findViewById(R.id.item_info_title);
            item_info_id = v.findViewById(R.id.item_info_id);
        }

        void fill(ArrayAdapter<ItemList> adapter, ItemList item, int position) {
            // Reads item_list by position, the same list the superclass uses for getItem.
            ItemList itemList = item_list.get(position);
            item_info_title.setTypeface(ResourcesCompat.getFont(activity, R.font.sans_light));
            item_info_title.setText(itemList.getTitle());
            // The id is an int, so String.valueOf keeps setText from taking it as a resource id.
            item_info_id.setText(String.valueOf(itemList.getId()));
        }
    }
}
