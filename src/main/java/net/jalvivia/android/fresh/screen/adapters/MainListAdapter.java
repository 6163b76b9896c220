/*
 * Shows users in a RecyclerView, each row a MainListViewHolder given half the screen width, a
 * click listener and the like status kept here per user objectId. Statuses are stored with
 * setLikeStatusForUser and read back through getLikeStatus, which turns a missing or unknown value
 * into NONE.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.fragment.MainListFragment;
import net.jalvivia.android.fresh.screen.viewholder.MainListViewHolder;

public class MainListAdapter extends RecyclerView.Adapter<MainListViewHolder> {

    private ArrayList<User> mDataSet;
    private int mDesiredWidth;
    private MainListFragment.OpenProfileviewHolderClickListener listener;
    /**
     * Keyed by user objectId; users with no entry read as NONE.
     */
    private HashMap<String,Integer> likeStatusDataSet;

    public MainListAdapter(ArrayList<User> dataSet, Activity activity,MainListFragment.OpenProfileviewHolderClickListener listener) {
        mDataSet = dataSet;
        // half the screen width, handed to the view holders
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080-pixel-wide display gives 540. The value is fixed at construction, so
        // a later rotation does not change it.
        mDesiredWidth = size.x / 2;
        likeStatusDataSet = new HashMap<>();
        this.listener = listener;
    }

    @Override
    public MainListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_layout, viewGroup, false);
        return new MainListViewHolder(v,listener,mDesiredWidth);
    }

    @Override
    public void onBindViewHolder(MainListViewHolder viewHolder, int position) {
        User user = mDataSet.get(position);
        int likeStatus = getLikeStatus(likeStatusDataSet.get(user.getObjectId()));
        viewHolder.bind(user,position,likeStatus);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Only stores the value; a row shows it after the caller notifies the adapter and the row is
     * rebound.
     */
    public void setLikeStatusForUser(String objectId,int likeStatus){
        likeStatusDataSet.put(objectId,likeStatus);
    }

    public int getLikeStatusForUser(String objectId){
        return getLikeStatus(likeStatusDataSet.get(objectId));
    }

    @LikeStatus
    private int getLikeStatus(Integer status){
        int likeStatus = LikeStatus.NONE;
        if(status!=null) {
            switch (status) {
                case LikeStatus.MUTUAL:
                    likeStatus = LikeStatus.MUTUAL;
                    break;
                case LikeStatus.FROM_HIM:
                    likeStatus = LikeStatus.FROM_HIM;
                    break;
                case LikeStatus.FROM_ME:
                    likeStatus = LikeStatus.FROM_ME;
                    break;
            }
        }
        return likeStatus;
    }

    /**
     * A source-retained IntDef, so the constants are plain ints at run time and only lint checks
     * that annotated values come from this set.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LikeStatus.NONE, LikeStatus.MUTUAL, LikeStatus.FROM_HIM, LikeStatus.FROM_ME})
    public @interface LikeStatus {
        int NONE = 0;
        int MUTUAL = 1;
        int FROM_HIM = 2;
        int FROM_ME = 3;
    }
}
