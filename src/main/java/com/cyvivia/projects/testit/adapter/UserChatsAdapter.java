/*
 * Shows a chat history in a ListView-style ArrayAdapter, drawing each message as either a user
 * bubble or an admin bubble in one shared row layout. getView reuses rows through a tag-stored
 * ViewHolder, and fill then shows one bubble and hides the other by the item's type. The date text
 * comes from the item's details and the message text from its name.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class UserChatsAdapter extends ArrayAdapter<ItemList> {

    public Activity activity;

    public UserChatsAdapter(Activity activity, List<ItemList> chatItems) {
        // The base adapter and the inflater come from the app-wide G holder, while fonts are
        // loaded through the passed Activity.
        super(G.context, R.layout.item_user_chats, chatItems);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemList item = getItem(position);
        View view;
        UserChatsAdapter.ViewHolder holder;
        // A new row is inflated and tagged with its holder only when none is recycled; otherwise
        // the stored holder is read back from the tag.
        if (convertView == null) {
            view = G.layoutInflater.inflate(R.layout.item_user_chats, parent, false);
            holder = new UserChatsAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UserChatsAdapter.ViewHolder) convertView.getTag();
        }

        holder.fill(this, item,position);

        return view;
    }

    public class ViewHolder {

        private TextView item_date_user , item_date_admin , item_user_question , item_user_answer;
        private LinearLayout layout_question,layout_answer;

        ViewHolder(View view) {

            item_date_user = view.findViewById(R.id.item_date_user);
            item_date_admin = view.findViewById(R.id.item_date_admin);
            item_user_question = view.findViewById(R.id.item_question);
            item_user_answer = view.findViewById(R.id.item_answer);
            layout_question = view.findViewById(R.id.layout_question);
            layout_answer = view.findViewById(R.id.layout_answer);

        }

        /**
         * Every bind sets the fonts and exactly one bubble's visibility, because a recycled row
         * may still show the other bubble.
         */
        void fill(final ArrayAdapter<ItemList> arrayAdapter, final ItemList item, int position) {
            Log.e("item.getDate()",""+item.getTitle());

            item_user_question.setTypeface(ResourcesCompat.getFont(UserChatsAdapter.this.activity, R.font.ir_sans_medium));
            item_user_answer.setTypeface(ResourcesCompat.getFont(UserChatsAdapter.this.activity, R.font.ir_sans_medium));
            item_date_admin.setTypeface(ResourcesCompat.getFont(UserChatsAdapter.this.activity, R.font.ir_sans_medium));
            item_date_user.setTypeface(ResourcesCompat.getFont(UserChatsAdapter.this.activity, R.font.ir_sans_medium));

            // Only the exact type "sender" uses the user bubble; any other value, including an
            // empty one, falls to the admin bubble.
            if (item.getType().equals("sender")) {

                item_date_user.setText(item.getDetails());
                item_user_question.setText(item.getName());

                layout_question.setVisibility(View.VISIBLE);
                layout_answer.setVisibility(View.GONE);

            } else {

                item_date_admin.setText(item.getDetails());
                item_user_answer.setText(item.getName());

                layout_question.setVisibility(View.GONE);
                layout_answer.setVisibility(View.VISIBLE);

            }

        }

    }


}
