/*
 * Wraps an Android Dialog around one inflated layout. Each setter fills one part of that layout
 * and makes it visible, together with its parent container where needed, and returns this for
 * chaining. The setters work on the shared dialogView, so they can be called before create.
 * setHeight must be called before create to take effect, while setCanceledOnTouchOutside needs the
 * Dialog that create builds. Button clicks pass dialogView to the caller's listener and then
 * dismiss the dialog.
 */
package com.sina.videocompanion.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.videocompanion.R;

public class MyDialog {

	private Context mContext;
	private Dialog mDialog;
	private View dialogView;
	private int width;
	private int height;

	/**
	 * The context must be an Activity because its window manager is read. The width is 80% of the
	 * shorter screen side, so a 1080x1920 display gives 864 pixels; height stays 0 until setHeight
	 * is called.
	 */
	public MyDialog(Context context) {
		mContext = context;
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog,
				null);
		int dw = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		int dh = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight();
		width = (int) (Math.min(dw, dh) * 0.8);
	}

	public View getView() {
		return this.dialogView;
	}

	private void layoutButton() {

	}

	/**
	 * When backPressed is given, every key press, not only Back, is consumed and reported to it
	 * with a null view; otherwise keys go to the default Dialog handling.
	 */
	public Dialog create(final View.OnClickListener backPressed) {
		mDialog = new Dialog(mContext, R.style.MyDialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (backPressed != null) {
					backPressed.onClick(null);
					return true;
				} else
					return super.onKeyDown(keyCode, event);
			}
		};
		layoutButton();

		// The first setContentView attaches the view so the window attributes can be read; the
		// second applies them with the computed width.
		mDialog.setContentView(dialogView);

		ViewGroup.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = width;
		// A height of 0 (never set) keeps the window's own height, so setHeight only matters if it
		// is called before create.
		if (height > 0)
			params.height = height;

		mDialog.setContentView(dialogView, params);

		return mDialog;
	}

	// 设置图标
	public MyDialog setIcon(int resId) {
		ImageView ivIcon = (ImageView) dialogView
				.findViewById(R.id.DialogTitleIcon);
		ivIcon.setImageResource(resId);
		ivIcon.setVisibility(View.VISIBLE);

		((View) (ivIcon.getParent())).setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setTitle(int resId) {
		TextView tvTitle = (TextView) dialogView
				.findViewById(R.id.DialogTitleText);
		tvTitle.setText(resId);
		tvTitle.setVisibility(View.VISIBLE);

		((View) (tvTitle.getParent())).setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setMessage(int resId) {
		TextView tvContent = (TextView) dialogView
				.findViewById(R.id.DialogContentText);
		tvContent.setText(resId);
		tvContent.setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setMessage(String content) {
		TextView tvContent = (TextView) dialogView
				.findViewById(R.id.DialogContentText);
		tvContent.setText(content);
		tvContent.setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog addView(View view) {
		LinearLayout llContent = (LinearLayout) dialogView
				.findViewById(R.id.DialogContent);
		llContent.addView(view);
		return this;
	}

	public MyDialog setPositiveButton(int resId, final View.OnClickListener listener) {
		Button btnPositive = (Button) dialogView
				.findViewById(R.id.DialogButton1);
		btnPositive.setText(resId);
		btnPositive.setVisibility(View.VISIBLE);

		((View) (btnPositive.getParent())).setVisibility(View.VISIBLE);

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the whole dialogView rather than the button, so it can
				// read other fields; the dialog is then dismissed, but only if create has already
				// run.
				if (listener != null)
					listener.onClick(dialogView);

				if (mDialog != null)
					mDialog.dismiss();
			}
		});
		return this;
	}

	public MyDialog setNegativeButton(int resId, final View.OnClickListener listener) {
		Button btnNegative = (Button) dialogView
				.findViewById(R.id.DialogButton3);
		btnNegative.setText(resId);
		btnNegative.setVisibility(View.VISIBLE);

		((View) (btnNegative.getParent())).setVisibility(View.VISIBLE);

		btnNegative.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the positive button: the listener gets dialogView, then the dialog
				// is dismissed if it exists.
				if (listener != null)
					listener.onClick(dialogView);

				if (mDialog != null)
					mDialog.dismiss();
			}
		});
		return this;
	}

	public MyDialog setOtherButton(int resId, final View.OnClickListener listener) {
		Button btnOther = (Button) dialogView.findViewById(R.id.DialogButton2);
		btnOther.setText(resId);
		btnOther.setVisibility(View.VISIBLE);
		((View) (btnOther.getParent())).setVisibility(View.VISIBLE);

		btnOther.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Same listener-then-dismiss order as the other two buttons.
				if (listener != null)
					listener.onClick(dialogView);

				if (mDialog != null)
					mDialog.dismiss();
			}
		});
		return this;
	}

	public MyDialog setHtml(String html) {
		TextView tvLink = (TextView) dialogView
				.findViewById(R.id.DialogContentHtml);
		tvLink.setVisibility(View.VISIBLE);
		// Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its links
		// respond to taps.
		tvLink.setText(Html.fromHtml(html));
		tvLink.setMovementMethod(LinkMovementMethod.getInstance());

		return this;
	}

	public MyDialog setBackground(int resid) {
		this.dialogView.setBackgroundResource(resid);
		return this;
	}

	public MyDialog setHeight(int pix) {
		height = pix;
		return this;
	}

	public MyDialog setCanceledOnTouchOutside(boolean cancel) {
		// Needs create to have run first, since mDialog is only assigned there.
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

}
