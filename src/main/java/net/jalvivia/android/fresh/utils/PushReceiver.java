package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.MatchActivity;

/**
 * Receives the server's pushes (data keys pushType, alert, userId, roomId). On receipt Parse shows
 * the alert, the badges and lists are told, and a new mutual match opens its celebration; opening
 * the notification starts the main screen, which routes by pushType.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);

        JSONObject data = getData(intent);
        BadgeManager badgeManager = BadgeManager.getInstance(context);
        switch (data.optString("pushType")) {
            case "NewChatMessage":
                badgeManager.broadcastMessageChanged();
                break;
            case "NewMutualMatch":
                badgeManager.broadcastMessageChanged();
                MatchActivity.start(context, data.optString("userId", null), data.optString("roomId", null));
                break;
            case "Like":
            case "MutualMatchNewPhoto":
                // The server has stored a notification along with the push.
                badgeManager.incrementNotifCounter();
                break;
        }
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        JSONObject data = getData(intent);
        context.startActivity(new Intent(context, MainActivity.class)
                .putExtra(MainActivity.EXTRA_FROM_PUSH, true)
                .putExtra("pushType", data.optString("pushType"))
                .putExtra("EXTRA_USERID", data.optString("userId", null))
                .putExtra("EXTRA_ROOMID", data.optString("roomId", null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The push's data; empty when the intent carries none or it is not JSON.
     */
    private static JSONObject getData(Intent intent) {
        String json = intent.getStringExtra(KEY_PUSH_DATA);
        try {
            return json != null ? new JSONObject(json) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
