/*
 * Shows the current user's notifications in a list loaded from Parse and keeps an unread-count
 * badge in step with it. onResume, a visibility change and a push from the badge manager all lead
 * to retrieveNotifObject, which runs at most one background query at a time. The find callback
 * refills the shared notifications list that the adapter reads, switches between the list and the
 * empty view, recounts unread items and clears the query so the next load can start. Tapping an
 * item marks it read and opens a profile or the camera, depending on its type. The click listener
 * and the receiver reach the fragment through weak references and skip their work once it is gone
 * or has no view.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.activities.BetterProfileActivity;
import net.jalvivia.android.fresh.screen.activities.CameraCaptureActivity;
import net.jalvivia.android.fresh.screen.adapters.NotificationListAdapter;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

public class NotificationFragment extends Fragment {
    /**
     * Request code passed to the camera screen when a photo update or photo expiry notification is
     * tapped.
     */
    private static final int REQUEST_IMAGE = 1667;

    /**
     * Registered with the badge manager in onCreate and unregistered in onDestroy; the same
     * instance is passed to both calls.
     */
    NotificationReceiver notificationReceiver;
    BadgeManager badgeManager;

    @Bind(R.id.progressBar) View progressBar;
    @Bind(R.id.lvNotif) ListView notifListView;
    @Bind(R.id.noNotifLinearLayout) View noNotifLinearLayout;

    /**
     * Shared by the adapter, the find callback and the click listener, which indexes it by list
     * position. It is created once in onCreate and is not reassigned afterwards.
     */
    private ArrayList<Notification> notifications;
    /**
     * Non-null while a load is pending. retrieveNotifObject starts a query only when this is null,
     * and the callback or onStop resets it, so overlapping triggers never start a second query.
     */
    private ParseQuery<Notification> query;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists because onViewCreated hands this list to the adapter.
        notifications = new ArrayList<Notification>();

        notificationReceiver = new NotificationReceiver(this);
        badgeManager = BadgeManager.getInstance(getContext());
        // Registration is tied to the fragment's lifetime rather than to its view, so a push can
        // arrive while there is no view; the receiver checks getView for that case.
        badgeManager.registerNotificationReceiver(notificationReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The adapter is given the shared list. The find callback later refills that list and then
        // calls notifyDataSetChanged on this same adapter.
        notifListView.setAdapter(new NotificationListAdapter(view.getContext(), notifications));
        notifListView.setOnItemClickListener(new OnNotificationItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes. If a query is already pending, this only shows
        // the progress bar again and the pending callback hides it.
        retrieveNotifObject();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (query != null) {
            query.cancel();
            // A cancelled query never reaches its callback, so release it here to allow a new one
            query = null;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the badge manager stops notifying this
        // fragment once it is destroyed.
        badgeManager.unregisterNotificationListener(notificationReceiver);

        super.onDestroy();
    }

    /**
     * The pager can mark the page visible before it is attached; without a view nothing is done,
     * and onResume loads the list once the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getView() != null) {
            ParseApplication.from(getContext()).getTrackingManager().logScreenView("SCREEN_NOTIFICATION_LIST");
            retrieveNotifObject();
        }
    }

    /**
     * Shows the progress bar, then builds a query only if none is pending. The query asks for
     * notifications addressed to the current user, newest first, and fetches the last message,
     * both users and their last photos along with them. The query runs in the background. The view
     * must be bound, because progressBar is touched first.
     */
    public void retrieveNotifObject() {
        displayProgressBar(true);
        if (query == null) {
            query = ParseQuery.getQuery(Notification.class)
                    .whereEqualTo("toUser", ParseUser.getCurrentUser())
                    .orderByDescending("createdAt")
                    .include("lastMessage")
                    .include("toUser")
                    .include("toUser.lastPhoto")
                    .include("fromUser")
                    .include("fromUser.lastPhoto");

            query.findInBackground(new NotificationFindCallback(this));
        }
    }


    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }


    /**
     * Counts unread entries and pushes the total to the badge manager. For example, five
     * notifications with two unread set the badge to 2, and an empty successful load sets it to 0.
     */
    private void updateNotifBadge() {
        int badgeCount = 0;
        for (Notification notification : notifications) {
            if (notification.getIsRead() == false) {
                badgeCount++;
            }
        }

        badgeManager.setNotifCounter(badgeCount);
    }

    /**
     * The list is removed with GONE, but the empty view is hidden with INVISIBLE, so the empty
     * view keeps its layout space while the list shows.
     */
    private void displayNoNotif(boolean display) {
        if (display) {
            notifListView.setVisibility(View.GONE);
            noNotifLinearLayout.setVisibility(View.VISIBLE);
        } else {
            notifListView.setVisibility(View.VISIBLE);
            noNotifLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void displayProgressBar(boolean display) {
        if (display) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /* Item Click Listener */

    private static class OnNotificationItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<NotificationFragment > reference;
        public OnNotificationItemClickListener (NotificationFragment fragment) { reference = new WeakReference<>(fragment); }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The checks below skip the click when the fragment has been collected or has no view,
            // or when the position is past the end of the list.
            NotificationFragment fragment = reference.get();
            if (fragment != null && fragment.getView() != null && position < fragment.notifications.size()) {
                Notification notification = fragment.notifications.get(position);

                if (notification != null) {
                    // The read flag is saved in the background without waiting. The badge is not
                    // recounted here, only after the next load.
                    notification.setIsRead(true);
                    notification.saveInBackground();

                    String notifType = notification.getType();
                    User user = notification.getFromUser();

                    // Types are compared ignoring case, so "LIKE" matches as well. Match and like
                    // notifications open the sender's profile, keyed by the sender's object id.
                    // Types not matched below are only marked read.
                    if ((notifType.equalsIgnoreCase("mutual_match_new_photo") || notifType.equalsIgnoreCase("Like")) && user != null) {

                        fragment.startActivity(new Intent(fragment.getContext(), BetterProfileActivity.class).putExtra("EXTRA_USERID", user.getObjectId()));

                    } else if (notifType.equalsIgnoreCase("PHOTO_UPDATE") || notifType.equalsIgnoreCase("photo_expire")) {
                        // Photo update and expiry notifications open the camera for a result under
                        // REQUEST_IMAGE.
                        CameraCaptureActivity.startForResultPhotoUpdate(fragment, REQUEST_IMAGE);
                    }
                }

            }
        }
    }


    /* Find Callbacks */

    private static class NotificationFindCallback extends WeakReferenceWrapper<NotificationFragment> implements FindCallback<Notification> {
        public NotificationFindCallback(@NonNull NotificationFragment object) {
            super(object);
        }

        @Override
        public void done(List<Notification> notifs, ParseException e) {
            // A null reference skips the whole update below, including the reset of query.
            NotificationFragment fragment = getReference();
            if (fragment != null) {

                if (e == null) {
                    // The list is cleared first, so a successful result replaces the old entries
                    // instead of being appended; a null or empty result shows the empty view.
                    fragment.notifications.clear();

                    if (notifs != null && notifs.size() > 0) {
                        fragment.displayNoNotif(false);
                        fragment.notifications.addAll(notifs);
                    } else {
                        fragment.displayNoNotif(true);
                    }

                    ((BaseAdapter)fragment.notifListView.getAdapter()).notifyDataSetChanged();
                } else {
                    // On error the empty view is shown but the previous list is kept, so the badge
                    // below is counted from the last successful load.
                    fragment.displayNoNotif(true);
                    Log.d("message", "Error: " + e.getMessage());
                }

                // These steps run after both success and error: recount the badge, hide the
                // spinner and release the query so the next trigger can start a new one.
                fragment.updateNotifBadge();
                fragment.displayProgressBar(false);
                fragment.query = null;
            }
        }
    }


    /* Notification Receiver */

    public static class NotificationReceiver implements BadgeManager.NotificationListener {
        WeakReference<NotificationFragment> reference;
        public NotificationReceiver(NotificationFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }
        @Override
        public void onNotificationReceived() {
            final NotificationFragment fragment = reference.get();
            // Reloads only while the fragment exists and has a view, because retrieveNotifObject
            // touches bound views.
            if (fragment != null && fragment.getView() != null) {
                fragment.retrieveNotifObject();
            }
        }
    }

}
