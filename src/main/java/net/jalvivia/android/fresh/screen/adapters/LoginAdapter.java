/*
 * Supplies three fixed login pages to a ViewPager, each inflated from its own layout as a
 * BaseLoginView subclass and filled by fillView once attached. Created pages are kept in views so
 * callers can reach them with getViewFromIndex, which returns null for a page not yet
 * instantiated.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.viewholder.BaseLoginView;
import net.jalvivia.android.fresh.screen.viewholder.LoginView1;
import net.jalvivia.android.fresh.screen.viewholder.LoginView2;
import net.jalvivia.android.fresh.screen.viewholder.LoginView3;

public class LoginAdapter extends PagerAdapter {

    private static final int LOGINADAPTERCOUNT = 3;
    private BaseLoginView views[] = new BaseLoginView[LOGINADAPTERCOUNT];

    @Override
    public int getCount() {
        return LoginAdapter.LOGINADAPTERCOUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Any position other than 0, 1 or 2 leaves view null, so nothing is added and null is
        // returned.
        BaseLoginView view = null;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        if(position == 0){
            view = (LoginView1) inflater.inflate(R.layout.login_item, container, false);
        }else if(position == 1){
            view = (LoginView2) inflater.inflate(R.layout.login_item_2, container, false);
        }
        else if(position == 2){
            view = (LoginView3) inflater.inflate(R.layout.login_item_3, container, false);
        }

        if(view != null) {

            container.addView(view);
            view.fillView();
            views[position] = view;
        }

        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts the key back to a view.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((BaseLoginView)object);
    }

    public BaseLoginView getViewFromIndex(int i){
        return views[i];
    }

}
