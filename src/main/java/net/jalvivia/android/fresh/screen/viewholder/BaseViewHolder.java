/*
 * RecyclerView holder that carries an int index, which stays 0 until setIndex assigns one.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {




    public BaseViewHolder(View itemView) {
        super(itemView);

    }
    private int mIndex;


    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }
}
