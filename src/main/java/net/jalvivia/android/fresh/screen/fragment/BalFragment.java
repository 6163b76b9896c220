/*
 * Lists the current user's chat rooms, opens a chat on tap and keeps the unread badge count up to
 * date. The rooms are those where the user is either "user" or "targetUser". retrieveBalObject is
 * triggered from onResume, from becoming visible and from BadgeManager message events.
 * ChatRoomFindCallback then refills mChatRoom, the same list the BalListAdapter reads, and
 * notifies the adapter. Nothing is fetched until onViewCreated has bound the views.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.screen.activities.ChatActivity;
import net.jalvivia.android.fresh.screen.adapters.BalListAdapter;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

public class BalFragment extends Fragment {


    ParseQuery<ChatRoom> mainQuery;
    BadgeManager badgeManager;
    /**
     * Created once in onCreate; it only receives events between onResume's register and onPause's
     * unregister.
     */
    private MessageReceiver messageReceiver;

    /**
     * This one list instance is handed to BalListAdapter and is only cleared and refilled, never
     * replaced, so the adapter and onItemClicked index the same rows.
     */
    private ArrayList<ChatRoom> mChatRoom = null;
    @Bind(R.id.lvBal)
    ListView mBalListView;
    @Bind(R.id.noMessageBal)
    LinearLayout mNoMessageBalLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageReceiver = new MessageReceiver(this);

        mChatRoom = new ArrayList<>();

        badgeManager = BadgeManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The adapter wraps mChatRoom directly, so later changes only need notifyDataSetChanged.
        mBalListView.setAdapter(new BalListAdapter(getActivity(), mChatRoom));
    }

    @Override
    public void onResume() {
        super.onResume();
        badgeManager.registerMessageReceiver(messageReceiver);

        retrieveBalObject();
    }

    @Override
    public void onPause() {
        badgeManager.unregisterMessageReceiver(messageReceiver);

        // Stops a query still in flight when the screen is left. A cancelled query never reaches
        // its callback, so it is released here to let the next retrieve start a new one.
        if (mainQuery != null) {
            mainQuery.cancel();
            mainQuery = null;
        }

        super.onPause();

    }

    @OnItemClick(R.id.lvBal)
    public void onItemClicked(AdapterView<?> parent, View view,
                              int position, long id) {
        // The position indexes mChatRoom, which is valid because the adapter shows exactly this
        // list.
        startActivity(new Intent(getActivity(), ChatActivity.class)
                .putExtra("EXTRA_ROOMID",
                        mChatRoom.get(position).getObjectId()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onViewCreated; retrieveBalObject then does nothing because
        // the empty-state view is still null.
        if (isVisibleToUser) {
            ParseApplication.from(getContext()).getTrackingManager().logScreenView("SCREEN_CONVERSATION_LIST");
            retrieveBalObject();
        }
    }

    /**
     * Runs only when the views are bound and no query is pending. mainQuery doubles as the
     * in-flight flag and is cleared in the callback or when onPause cancels it, so overlapping
     * calls from onResume, visibility and the receiver start a single query.
     */
    public void retrieveBalObject() {

        if (mNoMessageBalLinearLayout != null && mainQuery == null) {

            ParseQuery<ChatRoom> myRoomsQuery = ParseQuery.getQuery(ChatRoom.class)
                    .whereEqualTo("user", ParseUser.getCurrentUser());

            ParseQuery<ChatRoom> targetRoomsQuery = ParseQuery.getQuery(ChatRoom.class)
                    .whereEqualTo("targetUser", ParseUser.getCurrentUser());

            // The OR query matches rooms on either side. The include calls bring the last message,
            // both users and their lastPhoto back in the same response.
            mainQuery = ParseQuery.or(Arrays.asList(myRoomsQuery, targetRoomsQuery))
                    .orderByDescending("updatedAt")
                    .include("lastMessage")
                    .include("user")
                    .include("user.lastPhoto")
                    .include("targetUser")
                    .include("targetUser.lastPhoto");
            mainQuery.findInBackground(new ChatRoomFindCallback(this));
        }

    }

    private void displayNoChatRooms() {
        displayNoMessages(true);
    }

    private void displayNewChatrooms(List<ChatRoom> chatRooms) {

        displayNoMessages(false);

        // Sorting uses ChatRoom's own compareTo, so the final order is that ordering, not the
        // query's updatedAt order.
        Collections.sort(chatRooms);

        mChatRoom.clear();
        mChatRoom.addAll(chatRooms);

        ((BaseAdapter) mBalListView.getAdapter()).notifyDataSetChanged();

        // A room counts as unread on the current user's side: getUserHasRead when they are the
        // room's "user", otherwise getTargetUserHasRead. For example, one room as user with
        // userHasRead false, plus two as target with targetUserHasRead true and false, gives 2.
        // With no current user, every room takes the target branch.
        int unreadMessageCount = 0;
        for (ChatRoom chatRoom : chatRooms) {
            if (ParseUser.getCurrentUser() != null && chatRoom.getUser() != null &&
                    ParseUser.getCurrentUser().getObjectId().equals(chatRoom.getUser().getObjectId()) ) {
                if (!chatRoom.getUserHasRead()) {
                    unreadMessageCount++;
                }
            } else {
                if (!chatRoom.getTargetUserHasRead()) {
                    unreadMessageCount++;
                }
            }
        }
        // The badge is only set here; an empty or failed result leaves the previous count.
        badgeManager.setMessageCounter(unreadMessageCount);
    }

    public static BalFragment newInstance() {
        return new BalFragment();
    }

    /**
     * Static, with only a weak reference, so registration in BadgeManager does not keep the
     * fragment alive. It refreshes only while the fragment still has a view.
     */
    public static class MessageReceiver implements BadgeManager.MessageListener {

        WeakReference<BalFragment> balFragmentReference;

        public MessageReceiver(BalFragment balFragment) {
            balFragmentReference = new WeakReference<>(balFragment);
        }

        @Override
        public void onMessageChanged() {
            BalFragment balFragment = balFragmentReference.get();
            if (balFragment != null && balFragment.getView() != null) {
                balFragment.retrieveBalObject();
            }
        }
    }

    /**
     * Resolves the fragment through WeakReferenceWrapper; if it is gone, the result is dropped.
     */
    private class ChatRoomFindCallback extends WeakReferenceWrapper<BalFragment> implements FindCallback<ChatRoom> {

        public ChatRoomFindCallback(@NonNull BalFragment balFragment) {
            super(balFragment);
        }

        @Override
        public void done(List<ChatRoom> chatRooms, ParseException e) {

            BalFragment balFragment = getReference();
            if (balFragment != null) {

                // Cleared before any display so a later retrieve can start. An error, a null list
                // or an empty list all show the empty-state view, and the previous rows stay in
                // mChatRoom.
                balFragment.mainQuery = null;

                if (e == null && chatRooms != null && !chatRooms.isEmpty()) {
                    balFragment.displayNewChatrooms(chatRooms);
                } else {
                    balFragment.displayNoChatRooms();
                }
            }
        }
    }

    private void displayNoMessages(boolean display) {
        // INVISIBLE rather than GONE, so the view keeps its place in the layout when hidden.
        mNoMessageBalLinearLayout.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }
}
