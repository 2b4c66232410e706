/*
 * A Gallery that moves its selection forward every 3000 ms and turns strong horizontal flings into
 * a fixed 320-pixel scroll. A Handler posts AutoSwitchRunnable, which selects the next item, wraps
 * to 0 after the last, and reposts itself. Any touch or new adapter restarts the 3000 ms wait.
 * recycle stops the timer and clears the handler, which makes startSwitch and stopSwitch no-ops,
 * then recycles the adapter.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.sina.videocompanion.adapter.ImageGalleryAdapter;

public class IndexGalleryView extends Gallery {

	private Handler _autoSwitchHandler;
	private Runnable _autoSwitchRunnable;

	public IndexGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial();
	}

	public IndexGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial();
	}

	private void initial() {
		_autoSwitchHandler = new Handler();
		_autoSwitchRunnable = new AutoSwitchRunnable();
		this.setStaticTransformationsEnabled(true);
	}
	
	public void recycle()
	{
		stopSwitch();
		_autoSwitchHandler = null;
		_autoSwitchRunnable = null;
		
		ImageGalleryAdapter galleryAdapter = (ImageGalleryAdapter) getAdapter();
		if(galleryAdapter != null)
		{
			galleryAdapter.recycle();
			setAdapter(null);
		}
	}
	
	/**
	 * Restarting here keeps a single pending runnable and begins the 3000 ms wait over for the new
	 * items.
	 */
	public void setAdapter(ImageGalleryAdapter adapter) {
		super.setAdapter(adapter);

		stopSwitch();
		startSwitch();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean rs = false;
		float currentX = e1.getX();
		float oldX = e2.getX();

		// A fling counts only past 80 pixels and when horizontal speed is more than 1.5 times
		// vertical. For example, vx 900 and vy 500 passes, since 900 > 750. Otherwise false is
		// returned and nothing moves.
		if (Math.abs(currentX - oldX) > 80
				&& Math.abs(velocityX) > Math.abs(velocityY) * 1.5) {
			if (currentX - oldX < 0) {
				// The finger moved right, so a negative distance scrolls toward earlier items.
				rs = super.onScroll(e1, e2, -320, e1.getY() - e2.getY());
			} else {
				rs = super.onScroll(e1, e2, 320, e1.getY() - e2.getY());
			}
		}
		return rs;
	}

	
	public boolean onTouchEvent(MotionEvent event) {
		stopSwitch();
		startSwitch();
		return super.onTouchEvent(event);
	}

	public void startSwitch() {

		if (_autoSwitchHandler != null) {
			_autoSwitchHandler.removeCallbacks(_autoSwitchRunnable);
			_autoSwitchHandler.postDelayed(_autoSwitchRunnable, 3000);
		}
	}

	public void stopSwitch() {
		if (_autoSwitchHandler != null) {
			_autoSwitchHandler.removeCallbacks(_autoSwitchRunnable);
		}
	}

	private class AutoSwitchRunnable implements Runnable {
		
		public void run() {

			int pos = getSelectedItemPosition();
			// The last position wraps to 0; with 4 items, position 3 goes to 0.
			if (pos >= (getCount() - 1)) {
				pos = 0;
			} else {
				pos += 1;
			}
			setSelection(pos);
			_autoSwitchHandler.postDelayed(_autoSwitchRunnable, 3000);
		}
	}
}
