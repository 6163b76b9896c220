package net.jalvivia.android.fresh.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.parse.ParseUser;

import java.util.Date;

import net.jalvivia.android.fresh.model.User;

/**
 * Keeps the current user's presence fresh. Other members read a user as online when the user
 * object was updated within User.ONLINE_LIMITE_MINUTE_TIME minutes, so the service saves the user
 * with a new online date right away and then every minute. It stops itself once no user is logged
 * in. Starting it again while it runs saves at once and restarts the minute.
 */
public class OnlineService extends Service {

    /**
     * One minute: well inside the three-minute online window, so one missed save does not show the
     * user offline.
     */
    static final long REFRESH_INTERVAL_MS = 60 * 1000;

    private final Handler handler = new Handler();

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPresence();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(refreshRunnable);
        refreshPresence();
        // Not restarted by the system after being killed: presence only matters while the app runs.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Setting the online date makes the object dirty, so the save reaches the server and moves its
     * update time.
     */
    private void refreshPresence() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if (!(parseUser instanceof User)) {
            stopSelf();
            return;
        }
        User user = (User) parseUser;
        user.setOnlineDate(new Date());
        user.saveInBackground();
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }
}
