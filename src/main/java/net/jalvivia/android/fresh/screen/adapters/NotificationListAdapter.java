/*
 * Supplies Notification items to a list view: each row is a NotifItemView, either reused from the
 * recycled convertView or inflated from notif_item, and then bound to the notification at that
 * position.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.screen.viewholder.NotifItemView;

public class NotificationListAdapter extends ArrayAdapter<Notification> {

    LayoutInflater layoutInflater;

    public NotificationListAdapter(Context context, List<Notification> notifications) {
        // The resource id is 0 because getView below builds every row itself and never uses
        // ArrayAdapter's default layout.
        super(context, 0, notifications);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast assumes every recycled view came from this adapter, so the root of notif_item
        // must be a NotifItemView or this throws ClassCastException.
        NotifItemView notifItemView = (NotifItemView) convertView;
        if (notifItemView == null) {
            notifItemView = (NotifItemView) layoutInflater.inflate(R.layout.notif_item, parent, false);
        }

        Notification notif = getItem(position);
        notifItemView.bindView(notif);

        return notifItemView;
    }
}
