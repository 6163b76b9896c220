package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide counters behind the tab badges: unread messages and unread notifications. The counts
 * are kept in shared preferences, so a notification counted while no screen is open is still
 * shown later. Three kinds of listeners are told about changes:
 * - UpdateBadgeListener when a counter changes or a refresh is asked for, to redraw the badges;
 * - NotificationListener when a new notification arrives, to reload the notification list;
 * - MessageListener when the messages change, to reload the conversations.
 * Listeners are held strongly until unregistered; the app's listeners hold their screens weakly.
 */
public class BadgeManager {

    private static final String PREFS_NAME = "badges";
    private static final String MESSAGE_COUNTER = "messageCounter";
    private static final String NOTIF_COUNTER = "notifCounter";

    private static BadgeManager instance;

    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<UpdateBadgeListener> updateBadgeListeners = new ArrayList<>();
    private final List<NotificationListener> notificationListeners = new ArrayList<>();
    private final List<MessageListener> messageListeners = new ArrayList<>();

    private BadgeManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is built on the application context the first time, whatever context is given.
     */
    public static synchronized BadgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeManager(context);
        }
        return instance;
    }

    /*
     * Counters
     */

    public int getMessageCounter() {
        return preferences.getInt(MESSAGE_COUNTER, 0);
    }

    /**
     * Only the badges are redrawn; message listeners are not told, since the caller is the one
     * that has just read the messages.
     */
    public void setMessageCounter(int count) {
        preferences.edit().putInt(MESSAGE_COUNTER, Math.max(0, count)).apply();
        broadcastUpdateBadge();
    }

    public int getNotifCounter() {
        return preferences.getInt(NOTIF_COUNTER, 0);
    }

    /**
     * Only the badges are redrawn; notification listeners are not told, since the caller is the
     * one that has just read the notifications.
     */
    public void setNotifCounter(int count) {
        preferences.edit().putInt(NOTIF_COUNTER, Math.max(0, count)).apply();
        broadcastUpdateBadge();
    }

    /**
     * A new notification: the count goes up by one, the badges are redrawn and the notification
     * listeners reload their list.
     */
    public void incrementNotifCounter() {
        preferences.edit().putInt(NOTIF_COUNTER, getNotifCounter() + 1).apply();
        broadcastUpdateBadge();
        broadcastNotificationReceived();
    }

    /**
     * The count never goes below 0.
     */
    public void decrementNotifCounter() {
        preferences.edit().putInt(NOTIF_COUNTER, Math.max(0, getNotifCounter() - 1)).apply();
        broadcastUpdateBadge();
    }

    /*
     * Badge listeners
     */

    public void registerUpdateBadgeListener(UpdateBadgeListener listener) {
        if (listener != null && !updateBadgeListeners.contains(listener)) {
            updateBadgeListeners.add(listener);
        }
    }

    public void unregisterUpdateBadgeListener(UpdateBadgeListener listener) {
        updateBadgeListeners.remove(listener);
    }

    /**
     * Posted on the main thread, so a call made while a screen is being created reaches the
     * listener that screen registers in onResume.
     */
    public void broadcastUpdateBadge() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UpdateBadgeListener listener : new ArrayList<>(updateBadgeListeners)) {
                    listener.onUpdateBadge();
                }
            }
        });
    }

    /*
     * Notification listeners
     */

    public void registerNotificationReceiver(NotificationListener listener) {
        if (listener != null && !notificationListeners.contains(listener)) {
            notificationListeners.add(listener);
        }
    }

    public void unregisterNotificationListener(NotificationListener listener) {
        notificationListeners.remove(listener);
    }

    private void broadcastNotificationReceived() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NotificationListener listener : new ArrayList<>(notificationListeners)) {
                    listener.onNotificationReceived();
                }
            }
        });
    }

    /*
     * Message listeners
     */

    public void registerMessageReceiver(MessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void unregisterMessageReceiver(MessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * The messages changed elsewhere (a push): the conversations and an open chat reload.
     */
    public void broadcastMessageChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : new ArrayList<>(messageListeners)) {
                    listener.onMessageChanged();
                }
            }
        });
    }

    public interface UpdateBadgeListener {
        void onUpdateBadge();
    }

    public interface NotificationListener {
        void onNotificationReceived();
    }

    public interface MessageListener {
        void onMessageChanged();
    }
}
