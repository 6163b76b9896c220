/*
 * Shows one bitmap and lets a horizontal drag wipe between it and a greyscale and a sepia copy
 * held in a three-slot array. setSrcBitmap must come first: it puts the source in slot 0, records
 * the display size and starts a background task filling slots 1 and 2. Drag moves change nothing
 * until that task ends. onTouchEvent adds the drag to mTranslateX, and onDraw splits the width
 * between the current slot and its neighbour by that offset. On release, finishAnimation settles
 * the offset on a worker thread, stepping mIndex when the drag passed half the width.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import net.jalvivia.android.fresh.utils.imageeffect.ImageFilters;

public class CustomDrawableView extends View {
	private Context mContext;

	private Bitmap srcBitmap;
	private int mRealScreenWidth, mRealScreenHeight;

	public CustomDrawableView(Context context) {
		super(context);
		mContext = context;
		mFilterReady = false;
		
		// Clears the flag that lets a plain View skip onDraw, so the bitmaps painted there
		// actually appear.
		this.setWillNotDraw(false);
	}

	public CustomDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		this.setWillNotDraw(false);
	}

	public CustomDrawableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		this.setWillNotDraw(false);
	}

	public void setSrcBitmap(Bitmap src) {
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		mRealScreenHeight = size.y;
		mRealScreenWidth = size.x;
		srcBitmap = src;
		
		// the first image
		mTabBitmap[0] = srcBitmap;
		new FillBitmapFiltersTask().execute();
	}

	public Bitmap getCurrentBitmap() {
		// mIndex grows or shrinks without bound as the user swipes, so it is folded into 0..2.
		// Java's % keeps the sign, so mIndex -1 gives -1 % 3 = -1, corrected to 2. The slot can
		// still be null before the filter task ends.
		int idx = mIndex % mTabBitmap.length;
		if (idx < 0)
			idx += mTabBitmap.length;
		return mTabBitmap[idx];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTabBitmap[0] != null) {
			Paint p = new Paint();
			// Centers against the screen height: a 1080-pixel-high bitmap on a 1920-pixel screen
			// gets (1920 - 1080) / 2 = 420. Every rectangle below takes its size from slot 0.
			int alignTop = (mRealScreenHeight - mTabBitmap[0].getHeight()) / 2;

			if (mTranslateX <= 0) {
				// going left

				// first, we need to keep the actual image
				int actualIdx = mIndex % mTabBitmap.length;
				if (actualIdx < 0)
					actualIdx += mTabBitmap.length;

				// then we calculate the next image
				int nextIndex = (mIndex + 1) % mTabBitmap.length;
				if (nextIndex < 0)
					nextIndex += mTabBitmap.length;
				
				// With width 1080 and mTranslateX -300, the current slot shows columns 0 to 780,
				// and slot mIndex + 1 fills 780 to 1080 from the same columns of its own bitmap.
				// The images therefore wipe rather than slide; a right drag mirrors this with slot
				// mIndex - 1.
				if (mTabBitmap[actualIdx] != null) {
					// the left part of the current image
					canvas.drawBitmap(mTabBitmap[actualIdx], new Rect(0, 0, (int) (mTabBitmap[0].getWidth() - Math.abs(mTranslateX)), mTabBitmap[0].getHeight()), new Rect(0, alignTop, (int) (mTabBitmap[0].getWidth() - Math.abs(mTranslateX)),  mTabBitmap[0].getHeight()+alignTop), p);
				}

				// the next image will be next to be displayed
				if (mTabBitmap[nextIndex] != null) {
					canvas.drawBitmap(mTabBitmap[nextIndex], new Rect((int) (mTabBitmap[0].getWidth() - Math.abs(mTranslateX)) , 0, mTabBitmap[0].getWidth(), mTabBitmap[0].getHeight()), new Rect((int) (mTabBitmap[0].getWidth() - Math.abs(mTranslateX)), alignTop, mTabBitmap[0].getWidth(), mTabBitmap[0].getHeight()+alignTop), p);
				}
			} else {
				// going right

				// first, we need to keep the actual image
				int actualIdx = mIndex % mTabBitmap.length;
				if (actualIdx < 0)
					actualIdx += mTabBitmap.length;
				if (mTabBitmap[actualIdx] != null) {
					// first, the right part of the current image
					canvas.drawBitmap(mTabBitmap[actualIdx], new Rect((int) Math.abs(mTranslateX), 0, mTabBitmap[0].getWidth(), mTabBitmap[0].getHeight()), new Rect((int) Math.abs(mTranslateX), alignTop, mTabBitmap[0].getWidth(), mTabBitmap[0].getHeight()+alignTop), p);
				}

				// then we calculate the next image
				int nextIndex = (mIndex - 1) % mTabBitmap.length;
				if (nextIndex < 0)
					nextIndex += mTabBitmap.length;

				// the left part of the next image becomes visible
				if (mTabBitmap[nextIndex] != null) {
					canvas.drawBitmap(mTabBitmap[nextIndex], new Rect(0, 0, (int) Math.abs(mTranslateX), mTabBitmap[0].getHeight()), new Rect(0, alignTop, (int) Math.abs(mTranslateX), mTabBitmap[0].getHeight()+alignTop), p);				}

			}
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case (MotionEvent.ACTION_DOWN):
			Log.d("TOUCH", "Action was DOWN");
			return true;
		case (MotionEvent.ACTION_MOVE):
			if (mFilterReady) {
				// A mAntPosX of -1 marks the first move after a release. That move only records
				// the finger position, so the distance from where the finger went down is not
				// added to the offset.
				if ((int) mAntPosX == -1)
					mAntPosX = event.getX();
				else {
					mTranslateX += event.getX() - mAntPosX;
					mAntPosX = event.getX();
				}

				invalidate();
			}
			Log.d("TOUCH", "Action was MOVE " + event.getX() + " translate = " + mTranslateX);
			return true;
		case (MotionEvent.ACTION_UP):

			Log.d("TOUCH", "Action was UP");
			
			finishAnimation();

			return true;
		case (MotionEvent.ACTION_CANCEL):
			Log.d("TOUCH", "Action was CANCEL");
			return true;
		case (MotionEvent.ACTION_OUTSIDE):
			Log.d("TOUCH", "Movement occurred outside bounds of current screen element");
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void finishAnimation() {
		if (mTabBitmap[0] != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (mTranslateX <= 0) {
						// we are going left
						if (mTranslateX > -(mTabBitmap[0].getWidth() / 2)) {
							while (mTranslateX < 0) {
								mTranslateX+=ANIMATION_STEP;
								postInvalidate();
							}
						} else {
							while (mTranslateX > -mTabBitmap[0].getWidth()) {
								mTranslateX-=ANIMATION_STEP;
								postInvalidate();
							}
							mIndex++;
							mTranslateX = 0f;
						}
						mAntPosX = -1f;
					} else {
						// we are going right
						if ((mTranslateX <= (mTabBitmap[0].getWidth() / 2))) {
							while (mTranslateX > 0) {
								mTranslateX-=ANIMATION_STEP;
								postInvalidate();
							}
						} else {
							while (mTranslateX < mTabBitmap[0].getWidth()) {
								mTranslateX+=ANIMATION_STEP;
								postInvalidate();
							}
							mIndex--;
							mTranslateX = 0.1f;
						}
						mAntPosX = -1f;
					}
				}
			}).start();
		}

	}

	private class FillBitmapFiltersTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			fillBitmapFilters();
			return "";
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final String msg) {
			Log.e("ASYNCTASK", "async task done");
			// onPostExecute runs on the UI thread, so drag moves are accepted only after both
			// filtered slots are filled.
			mFilterReady = true;
		}

		private void fillBitmapFilters() {
			ImageFilters imgFilter = new ImageFilters();
			mTabBitmap[1] = imgFilter.applyGreyscaleEffect(srcBitmap);
			mTabBitmap[2] = imgFilter.applySepiaToningEffect(srcBitmap, 10, .88, 2.45, 1.43);// brownish
		}

	}

	public static final int TAB_SIZE = 3;
	public static final double ANIMATION_STEP = 0.05;
	
	private boolean mFilterReady;
	private Bitmap[] mTabBitmap = new Bitmap[TAB_SIZE];
	private float mAntPosX = -1, mTranslateX = 0;
	private int mIndex = 0;

}
