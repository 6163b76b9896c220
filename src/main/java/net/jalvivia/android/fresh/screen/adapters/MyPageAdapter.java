/*
 * Provides three ViewPager pages, MainListFragment, BalFragment and NotificationFragment at
 * positions 0 to 2, and builds a header view for each tab. getTabView keeps the badge image and
 * count text of tabs 1 and 2 in fields, and showBalBadge and showNotifBadge later update those
 * views. getTabView must therefore have run for those positions first, or the getters return null.
 * forceTakeNewPhoto is handed once to the next feed fragment created.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.fragment.BalFragment;
import net.jalvivia.android.fresh.screen.fragment.MainListFragment;
import net.jalvivia.android.fresh.screen.fragment.NotificationFragment;

public class MyPageAdapter extends FragmentPagerAdapter {

    /**
     * Tab icons indexed by position, so its three entries match getCount.
     */
    private static final int[] imageResId = {
            R.drawable.ic_header_nav_feed_button,
            R.drawable.ic_header_nav_bal_button,
            R.drawable.ic_header_nav_notification_button
    };
    private TextView mTextViewNotif;
    private ImageView mImageViewBadgeNotif;
    private TextView mTextViewBal;
    private ImageView mImageViewBadgeBal;
    // LayoutInflater is used to inflate view for tabs
    private LayoutInflater layoutInflater;
    /**
     * A one-shot flag: getItem hands it to the next MainListFragment it creates and then clears
     * it.
     */
    private boolean forceTakeNewPhoto;


    public MyPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        layoutInflater = LayoutInflater.from(context);

    }

    public TextView getmTextViewBal() {
        return mTextViewBal;
    }

    public void setmTextViewBal(TextView mTextViewBal) {
        this.mTextViewBal = mTextViewBal;
    }

    public ImageView getmImageViewBadgeNotif() {
        return mImageViewBadgeNotif;
    }

    public void setmImageViewBadgeNotif(ImageView mImageViewBadgeNotif) {
        this.mImageViewBadgeNotif = mImageViewBadgeNotif;
    }

    public void setForceTakeNewPhoto(boolean forceTakeNewPhoto){
        this.forceTakeNewPhoto = forceTakeNewPhoto;
    }

    public TextView getmTextViewNotif() {
        return mTextViewNotif;
    }
    public void setmTextViewNotif(TextView mTextViewNotif) {
        this.mTextViewNotif = mTextViewNotif;
    }

    public ImageView getmImageViewBadgeBal() {
        return mImageViewBadgeBal;
    }

    public void setmImageViewBadgeBal(ImageView mImageViewBadgeBal) {
        this.mImageViewBadgeBal = mImageViewBadgeBal;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when no fragment for that position
                // exists yet, so the flag reaches a newly created feed fragment. Resetting it
                // keeps later re-creations from getting it again.
                fragment = MainListFragment.newInstance(forceTakeNewPhoto);
                forceTakeNewPhoto = false;
                break;
            case 1:
                fragment = BalFragment.newInstance();
                break;
            case 2:
                fragment = NotificationFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public View getTabView(int position) {
        // Inflated with no parent, so each call yields a new detached tab view; calling again for
        // 1 or 2 points the badge fields at the newest views.
        RelativeLayout layout = (RelativeLayout)layoutInflater.inflate(R.layout.simple_icon_tab, null);

        if(position == 1){
            setmImageViewBadgeBal((ImageView) layout.findViewById(R.id.badge));
            setmTextViewBal((TextView) layout.findViewById(R.id.countText));
        }
        if(position == 2){
            setmImageViewBadgeNotif((ImageView) layout.findViewById(R.id.badge));
            setmTextViewNotif((TextView) layout.findViewById(R.id.countText));
        }

        ImageView tabIcon = (ImageView) layout.findViewById(R.id.icon);
        tabIcon.setImageResource(imageResId[position]);

        return layout;
    }


    public void showBalBadge(int count) {
        // A count above zero shows the badge and the number, e.g. 4 shows "4". Zero or a negative
        // count hides the badge with INVISIBLE, which keeps its space, and clears the text.
        if(count>0){
            this.getmImageViewBadgeBal().setVisibility(View.VISIBLE);
            this.getmTextViewBal().setText(Integer.toString(count));
        }
        else {
            this.getmImageViewBadgeBal().setVisibility(View.INVISIBLE);
            this.getmTextViewBal().setText("");
        }
    }

    /**
     * Same rule as showBalBadge, applied to the notification tab's views from getTabView(2).
     */
    public void showNotifBadge(int count) {
        if(count>0){
            this.getmImageViewBadgeNotif().setVisibility(View.VISIBLE);
            this.getmTextViewNotif().setText(Integer.toString(count));
        }
        else {
            this.getmImageViewBadgeNotif().setVisibility(View.INVISIBLE);
            this.getmTextViewNotif().setText("");
        }
    }
}
