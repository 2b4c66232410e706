/*
 * Bottom toolbar of five tabs. It inflates the menu layout, tags each toolbar child with its
 * position, and routes taps to MainActivity's openViewHandler as a message whose what is that
 * position. setSelectedIndex restyles every tab and, through popSelectedMenu, moves a separate
 * highlight view in the hosting activity's window by one fifth of the screen width per tab. The
 * selected position is kept in _selectedIndex, which starts from the unnamespaced XML attribute
 * selectedIndex. Child views are bound only by the attribute-set constructor; the context-only
 * constructor leaves every view field null.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.videocompanion.R;

public class MenuView extends LinearLayout {
	/**
	 * Tab positions. Each one is also a handler message code and an index into the parallel arrays
	 * in setSelectedIndex, so the toolbar children must appear in this order.
	 */
	public static final int MENUTAG_INDEX = 0;
	public static final int MENUTAG_CHANNEL = 1;
	public static final int MENUTAG_LIVE = 2;
	public static final int MENUTAG_TOP = 3;
	public static final int MENUTAG_QUEUE = 4;
	
	
	private LinearLayout _indexBackground;
	private LinearLayout _channelBackground;
	private LinearLayout _liveBackground;
	private LinearLayout _topBackground;
	private LinearLayout _queueBackgroud;
	
	private ImageView _indexImageView;
	private ImageView _channelImageView;
	private ImageView _liveImageView;
	private ImageView _topImageView;
	private ImageView _queueImageView;
	
	private TextView _indexTextView;
	private TextView _channelTextView;
	private TextView _liveTextView;
	private TextView _topTextView;
	private TextView _queueTextView;
	
	/**
	 * -1 means no tab is selected.
	 */
	private int _selectedIndex = -1;
	/**
	 * Set through setContentLayout; if it is still null when a tab is tapped, the hosting activity
	 * is finished.
	 */
	private ViewGroup _contentLayout;
	
	public MenuView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.menu, this, true);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.menu, this, true);
		this._indexBackground = (LinearLayout) findViewById(R.id.ToolbarIndex_bg);
		this._channelBackground = (LinearLayout) findViewById(R.id.ToolbarChannel_bg);
		this._liveBackground = (LinearLayout) findViewById(R.id.ToolbarLive_bg);
		this._topBackground = (LinearLayout) findViewById(R.id.ToolbarTop_bg);
		this._queueBackgroud = (LinearLayout) findViewById(R.id.ToolbarQueue_bg);
		
		this._indexImageView = (ImageView) findViewById(R.id.ToolbarIndex_Img);
		this._channelImageView = (ImageView) findViewById(R.id.ToolbarChannel_Img);
		this._liveImageView = (ImageView) findViewById(R.id.ToolbarLive_Img);
		this._topImageView = (ImageView) findViewById(R.id.ToolbarTop_Img);
		this._queueImageView = (ImageView) findViewById(R.id.ToolbarQueue_Img);
		
		this._indexTextView = (TextView) findViewById(R.id.ToolbarIndex_Text);
		this._channelTextView = (TextView) findViewById(R.id.ToolbarChannel_Text);
		this._liveTextView = (TextView) findViewById(R.id.ToolbarLive_Text);
		this._topTextView = (TextView) findViewById(R.id.ToolbarTop_Text);
		this._queueTextView = (TextView) findViewById(R.id.ToolbarQueuesss_Text);
		
		LinearLayout fullToolbarLayout = (LinearLayout) findViewById(R.id.ToolbarLinearLayout);

		OnClickListener mainButtonClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the child's position, set by the loop below; a child without an
				// Integer tag would fail this cast.
				int tag = ((Integer) v.getTag()).intValue();
				// Finishing does not return, so the message below is still sent and the selection
				// still updated.
				if(MenuView.this._contentLayout == null){
					((Activity)MenuView.this.getContext()).finish();
				}
				MainActivity mainActivity = MainActivity.getCurrentInstance();
				// Only positions 0 to 4 are forwarded, and nothing is sent when MainActivity has
				// no current instance.
				if(mainActivity != null && (tag==MENUTAG_INDEX||tag == MENUTAG_CHANNEL||tag==MENUTAG_LIVE||tag==MENUTAG_TOP||tag == MENUTAG_QUEUE)){
					mainActivity.openViewHandler.sendEmptyMessage(tag);
					setSelectedIndex(tag);
					return;
				}
				
			}
		};
		// Tags come from child order, so tapping child i sends message i.
		for(int i =0; i< this.getMenuLength();i++){
			View view = fullToolbarLayout.getChildAt(i);
			view.setTag(Integer.valueOf(i));	
			view.setOnClickListener(mainButtonClickListener);
		}
		// With no attribute, the default -1 selects nothing and every tab takes the unselected
		// style.
		this._selectedIndex = attrs.getAttributeIntValue(null, "selectedIndex", -1);
		setSelectedIndex(this._selectedIndex);
	}
	//菜单的长度
	public int getMenuLength(){
		// Counted again on each call; the arrays in setSelectedIndex hold five entries, so more
		// than five children would overrun them.
		LinearLayout fullToolbarLayout = (LinearLayout) findViewById(R.id.ToolbarLinearLayout);	
		return fullToolbarLayout.getChildCount();
	}
	public void setSelectedIndex(int selectedIndex){
		// The overlay is moved to the new position before the tabs are restyled.
		popSelectedMenu(selectedIndex);
		int[] iconIds = {R.drawable.index,R.drawable.channel,
						 R.drawable.live,R.drawable.top,R.drawable.icon_mine};
		
		ImageView[] imageViews = {_indexImageView,_channelImageView,
				   _liveImageView,_topImageView,_queueImageView};
		LinearLayout[] linearLayouts = {_indexBackground,_channelBackground,
				   _liveBackground,_topBackground,_queueBackgroud};
		TextView[] textViews = {_indexTextView,_channelTextView,
				   _liveTextView,_topTextView,_queueTextView};
		for(int i =0; i<getMenuLength();i++){
			// The selected tab keeps its icon and background; only its text colour and
			// clickability change here.
			if(i == selectedIndex){
				textViews[i].setTextColor(Color.WHITE);
				// When the channel tab is selected, it keeps the clickable state from its last
				// unselected pass, so it still takes clicks; every other selected tab stops taking
				// clicks.
				if(i == MENUTAG_CHANNEL){
					
				}else{
					linearLayouts[i].setClickable(false);
				}
			}else{
				Drawable bgDrawable = getResources().getDrawable(R.drawable.tabselect_no);
				imageViews[i].setBackgroundResource(iconIds[i]);
				textViews[i].setTextColor(Color.GRAY);
				linearLayouts[i].setBackgroundDrawable(bgDrawable);
				linearLayouts[i].setClickable(true);
			}
		}
		this._selectedIndex = selectedIndex;
	}
	
	//弹出菜单
	public void popSelectedMenu(int index){
		// Default display width in pixels; for width 720 and index 3, the overlay gets width 144
		// and leftMargin 432.
		int width = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
		// Looked up in the whole activity window, not inside this view; if the view is absent or
		// the width is zero, the overlay is left as it is.
		RelativeLayout menuSelectedView = (RelativeLayout)((Activity)getContext()).findViewById(R.id.MenuSelectedView);
		if(menuSelectedView == null || width == 0){
			return ;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuSelectedView.getLayoutParams();
		if(layoutParams != null){
			layoutParams.width = width/5;
			// Multiplying before dividing keeps integer truncation to one step; with index -1, the
			// margin becomes negative.
			layoutParams.leftMargin = (width*index)/5;
			menuSelectedView.setLayoutParams(layoutParams);
		}
		
		ImageView menuIcon = (ImageView)menuSelectedView.findViewById(R.id.menu_icon);
		int drawable;
		switch(index){
		case MENUTAG_CHANNEL:
			drawable = R.drawable.channel_select;
			break;
		case MENUTAG_LIVE:
			drawable = R.drawable.live_select;
			break;
		case MENUTAG_TOP:
			drawable = R.drawable.top_select;
			break;
		case MENUTAG_QUEUE:
			drawable = R.drawable.icon_mine_highlight;
			break;
		// Any other index, including -1, shows the index tab's highlighted icon.
		default:
			drawable = R.drawable.index_select;
			break;
		}
		menuIcon.setImageResource(drawable);
	}
	
	/**
	 * Read only in the tap handler.
	 */
	public void setContentLayout(ViewGroup layout){
		this._contentLayout = layout;
	}

}
