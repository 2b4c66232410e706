/*
 * Shows a full-screen popup with a looping spinner animation over an activity and hides it after a
 * short delay. showProgressBar does nothing while a popup is already showing, and closeProgressBar
 * clears the field so the next show builds a new popup.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import com.sina.videocompanion.R;

public class ProgressDialog {
	
	private PopupWindow _progressDialog;
	private Activity _context;
	
	public ProgressDialog(Activity context){
		_context = context;
		_progressDialog = null;
	}
	
	public boolean isShowing() {
		if(_progressDialog != null && _progressDialog.isShowing())
			return true;
		return false;
	}
	
	/**
	 * 打开弹出框
	 */
	public void showProgressBar(View view) {
		if(_progressDialog != null && _progressDialog.isShowing())
			return;
		if(view == null || _context ==null)
			return;
		View contentView = LayoutInflater.from(_context).inflate(R.layout.refresh_popup, null, false);
		Display display =  _context.getWindowManager().getDefaultDisplay();
        // The popup covers the whole display; if showAtLocation throws BadTokenException, the
        // method returns with no animation started and isShowing reports false.
        _progressDialog = new PopupWindow(view, display.getWidth(), display.getHeight());
        _progressDialog.setContentView(contentView);
        try {
        	_progressDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
		} catch (WindowManager.BadTokenException e) {
			return;
		}
        Animation anim = AnimationUtils.loadAnimation(_context, R.animator.popup_loading);
		LinearInterpolator lir = new LinearInterpolator(); 
		anim.setInterpolator(lir);
		anim.setRepeatCount(Animation.INFINITE);
		contentView.findViewById(R.id.PopupLoading).startAnimation(anim);
	}
	/**
	 * 关闭弹出框
	 */
	public void closeProgressBar() {
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one; the dismissal runs 100 ms later, and a show made within that time finds
		// the popup still showing and returns.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {

					if (_progressDialog != null) {
						_progressDialog.dismiss();
						_progressDialog = null;						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
}
