/*
 * Shows ChatRoom items in a list widget, each row a BalItemView inflated from bal_item and filled
 * by its bindView. Rows handed back for reuse are rebound rather than inflated again.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.screen.viewholder.BalItemView;

public class BalListAdapter extends ArrayAdapter<ChatRoom> {

    LayoutInflater layoutInflater;

    public BalListAdapter(Context context, List<ChatRoom> chatRooms) {

        super(context, 0, chatRooms);
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is a row this adapter built earlier from bal_item, so the cast holds; it is
        // null when no recycled row is available.
        BalItemView itemView = (BalItemView) convertView;

        if (itemView == null) {
            itemView = (BalItemView) layoutInflater.inflate(R.layout.bal_item, parent, false);
        }

        itemView.bindView(getItem(position));

        return itemView;
    }
}
