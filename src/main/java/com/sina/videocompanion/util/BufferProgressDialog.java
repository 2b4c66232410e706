/*
 * Shows a buffering dialog as soon as it is constructed, choosing a wider layout when the screen
 * is over 1000 pixels wide. Back dismisses it and either returns MainActivity to its index view or
 * finishes the activity. destroyProgressDialog dismisses it only when passed true.
 */
package com.sina.videocompanion.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.MainActivity;

public class BufferProgressDialog {
	Dialog _progress;
	/**
	 * context must be an Activity; it is cast for both the display metrics and the Back handling.
	 */
	public BufferProgressDialog(final Context context) {
		
		DisplayMetrics outMetrics = new DisplayMetrics();     
		//  assuming the current context is an activity, eg myActivity extends Activity     
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);   
		
		int view;
		Utility.LogD("test", " outMetrics.widthPixels=" + outMetrics.widthPixels);
		Utility.LogD("test", "outMetrics.heightPixels=" + outMetrics.heightPixels);
		
		// E.g. a width of 1080 picks lua_bufferprogressbar, 720 picks lua_bufferprogressbar2.
		if (outMetrics.widthPixels > 1000)
			view = R.layout.lua_bufferprogressbar;
		else 
			view = R.layout.lua_bufferprogressbar2;
		
		Dialog progress = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(view, null);
		progress.setContentView(v);
		progress.show();
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
				// Only MainActivity has the key consumed; other activities are finished and false
				// is returned.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Activity cActivity = (Activity)context;
					dialog.dismiss();
					if (cActivity instanceof MainActivity) {
						MainActivity.getCurrentInstance().inflateIndexView();
						return true;
					}
					cActivity.finish();
				}
				return false;
			}; 
		});
		_progress = progress;
	}
	/**
	 * With false the dialog is left alone and false returned; with true it is dismissed and true
	 * returned.
	 */
	public Boolean  destroyProgressDialog(Boolean flag) {
		Boolean cancleFlag = false;
		if (flag) {
			_progress.dismiss();
			cancleFlag = true;
		}
		return cancleFlag;
	}
	public Dialog get_progress() {
		return _progress;
	}	
}
