/*
 * Category panel that inflates the more layout and binds sixteen icon and container pairs. Each
 * container's click listener first restyles the panel through onTabSelect, then posts that
 * category's ChannelType constant as an empty message on MainActivity's openViewHandler. The
 * highlighted tab is not stored in a field; it exists only as the backgrounds onTabSelect last
 * applied. The sixteen fields, the listener indexes and the four arrays in onTabSelect share one
 * fixed order, episodes first and financial last, so changing one means changing all. Only the
 * single-argument constructor exists, so the view is built from code rather than from an XML tag.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.videocompanion.R;
import com.sina.videocompanion.util.ChannelType;

/**
 * Grid of 16 category tabs. Tab i sends its channel's ChannelType code, 11 + i, so it covers
 * codes 11 to 26 and stays clear of MenuView's 0 to 4 on the same handler.
 */
public class MoreView extends LinearLayout {
	/**
	 * Icon views, in the order onTabSelect's imageViews array uses; their background, not their
	 * image source, carries the normal or clicked icon.
	 */
	private ImageView _episodeImage;
	private ImageView _movieImage;
	private ImageView _cartoonImage;
	private ImageView _artImage;
	private ImageView _documentaryImage;
	private ImageView _musicImage;
	private ImageView _newsImage;
	private ImageView _sportImage;
	private ImageView _playImage;
	private ImageView _falshImage;
	private ImageView _childcareImage;
	private ImageView _patguestImage;
	private ImageView _microImage;
	private ImageView _smileImage;
	private ImageView _openClassImage;
	private ImageView _financialImage;
	
	/**
	 * Clickable containers around each icon, in the same order; their background shows whether the
	 * tab is highlighted.
	 */
	private LinearLayout _episodeLayout;
	private LinearLayout _movieLayout;
	private LinearLayout _cartoonLayout;
	private LinearLayout _artLayout;
	private LinearLayout _documentaryLayout;
	private LinearLayout _musicLayout;
	private LinearLayout _newsLayout;
	private LinearLayout _sportLayout;
	private LinearLayout _playLayout;
	private LinearLayout _falshLayout;
	private LinearLayout _childcareLayout;
	private LinearLayout _patguestLayout;
	private LinearLayout _microLayout;
	private LinearLayout _smileLayout;
	private LinearLayout _openClassLayout;
	private LinearLayout _financialLayout;
	public MoreView(Context context) {
		super(context);
		
		// Must run before the lookups below, which search the children just attached.
		LayoutInflater.from(context).inflate(R.layout.more,this,true);
		
		// Each lookup expects the layout to hold this id with this view type; a missing id leaves
		// the field null, and the later listener setup or restyle throws NullPointerException.
		this._episodeImage = (ImageView) findViewById(R.id.episodes_Img);
		this._movieImage = (ImageView) findViewById(R.id.movie_Img);
		this._cartoonImage = (ImageView) findViewById(R.id.cartoon_Img);
		this._artImage = (ImageView) findViewById(R.id.arts_Img);
		this._documentaryImage = (ImageView) findViewById(R.id.documentary_Img);
		this._musicImage = (ImageView) findViewById(R.id.music_Img);
		this._newsImage = (ImageView) findViewById(R.id.news_Img);
		this._sportImage = (ImageView) findViewById(R.id.sports_Img);
		this._playImage = (ImageView) findViewById(R.id.play_Img);
		this._falshImage = (ImageView) findViewById(R.id.falsh_Img);
		this._childcareImage = (ImageView) findViewById(R.id.childcare_Img);
		this._patguestImage = (ImageView) findViewById(R.id.patguest_Img);
		this._microImage = (ImageView) findViewById(R.id.microvideo_Img);
		this._smileImage = (ImageView) findViewById(R.id.smile_img);
		this._openClassImage = (ImageView) findViewById(R.id.open_class_Img);
		this._financialImage = (ImageView) findViewById(R.id.financial_Img);
		
		this._episodeLayout = (LinearLayout)findViewById(R.id.Toolbar_episodes);
		this._movieLayout = (LinearLayout)findViewById(R.id.Toolbar_movie);
		this._cartoonLayout = (LinearLayout)findViewById(R.id.Toolbar_cartoon);
		this._artLayout = (LinearLayout)findViewById(R.id.Toolbar_arts);
		this._documentaryLayout = (LinearLayout)findViewById(R.id.Toolbar_documentary);
		this._musicLayout = (LinearLayout)findViewById(R.id.Toolbar_music);
		this._newsLayout = (LinearLayout)findViewById(R.id.Toolbar_news);
		this._sportLayout = (LinearLayout)findViewById(R.id.Toolbar_sports);
		this._playLayout = (LinearLayout)findViewById(R.id.Toolbar_play);
		this._falshLayout = (LinearLayout)findViewById(R.id.Toolbar_falsh);
		this._childcareLayout = (LinearLayout)findViewById(R.id.Toolbar_childcare);
		this._patguestLayout = (LinearLayout)findViewById(R.id.Toolbar_patguest);
		this._microLayout = (LinearLayout)findViewById(R.id.Toolbar_microvideo);
		this._smileLayout = (LinearLayout)findViewById(R.id.Toolbar_smile);
		this._openClassLayout = (LinearLayout)findViewById(R.id.Toolbar_open_class);
		this._financialLayout = (LinearLayout)findViewById(R.id.Toolbar_financial);
		
		// Each listener passes its container's position in onTabSelect's arrays; a wrong index
		// would highlight a different tab from the channel it sends.
		this._episodeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(0);
				// Requires MainActivity.getCurrentInstance() to be non-null at click time; the
				// message what is the ChannelType constant.
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.TELEPLAY);
			}			
		});
		this._movieLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(1);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.MOVIE);	
			}			
		});
		this._cartoonLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(2);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.CARTOON);	
			}			
		});
		this._artLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(3);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.ARTS);	
			}			
		});
		this._documentaryLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Position 4 pairs documentary_Img with the documentary icons in onTabSelect,
				// while the message is ChannelType.JLP; the tab index and the channel constant are
				// chosen separately.
				onTabSelect(4);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.JLP);	
			}			
		});
		this._musicLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(5);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.MUSIC);	
			}			
		});
		this._newsLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(6);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.NEWS);	
			}			
		});
		this._sportLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(7);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.SPORTS);	
			}			
		});
		this._playLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(8);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.PLAYGAME);	
			}			
		});
		this. _falshLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Position 9 is the falsh entry in every array of onTabSelect, which is why the
				// index is 9 here although the constant is FASHION.
				onTabSelect(9);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.FASHION);	
			}			
		});
		this. _childcareLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(10);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.CHILDCARE);	
			}			
		});
		this. _patguestLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(11);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.PAIKE);	
			}			
		});
		this. _microLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(12);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.SOFTVIDEO);	
			}			
		});
		this. _smileLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(13);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.FUNNY);	
			}			
		});
		this. _openClassLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onTabSelect(14);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.GKK);	
			}			
		});
		this. _financialLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Position 15 is the last one the loop in onTabSelect visits; adding a tab would
				// need index 16 and a larger loop bound.
				onTabSelect(15);
				MainActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(ChannelType.ECONOMIC);	
			}			
		});
	}
	
	/**
	 * Highlights the tab at tabIndex and resets the other fifteen. With tabIndex 2, the cartoon
	 * icon takes cartoon_click and its container more_tab_bg, while the rest take their normal
	 * icon and more_tab_no. An index outside 0 to 15 resets all sixteen.
	 */
	private void onTabSelect(int tabIndex){
			// Rebuilt on every call from the fields; entry i here and in clickIconIds, iconIds and
			// linearLayouts all describe the same tab.
			ImageView[] imageViews =  {
					this._episodeImage,
					this._movieImage,
					this._cartoonImage,
					this._artImage,
					this._documentaryImage,
					this._musicImage,
					this._newsImage,
					this._sportImage,
					this._playImage,
					this._falshImage,
					this._childcareImage,
					this._patguestImage,
					this._microImage,
					this._smileImage,
					this._openClassImage,
					this._financialImage
					};
		// Highlighted icons, indexed like imageViews.
		int[] clickIconIds = {
						R.drawable.episodes_click,
						R.drawable.movie_click,
						R.drawable.cartoon_click,
						R.drawable.arts_click,
						R.drawable.documentary_click,
						R.drawable.music_click,
						R.drawable.news_click,
						R.drawable.sports_click,
						R.drawable.play_click,
						R.drawable.falsh_click,
						R.drawable.childcare_click,
						R.drawable.patguest_click,
						R.drawable.microvideo_click,
						R.drawable.smile_click,
						R.drawable.open_class_click,
						R.drawable.financial_click
						};
		// Normal icons, indexed like imageViews.
		int[] iconIds = {
						R.drawable.episodes,
						R.drawable.movie,
						R.drawable.cartoon,
						R.drawable.arts,
						R.drawable.documentary,
						R.drawable.music,
						R.drawable.news,
						R.drawable.sports,
						R.drawable.play,
						R.drawable.falsh,
						R.drawable.childcare,
						R.drawable.patguest,
						R.drawable.microvideo,
						R.drawable.smile,
						R.drawable.open_class,
						R.drawable.financial
						};
		LinearLayout[] linearLayouts = {
				this._episodeLayout,
				this._movieLayout,
				this._cartoonLayout,
				this._artLayout,
				this._documentaryLayout,
				this._musicLayout,
				this._newsLayout,
				this._sportLayout,
				this._playLayout,
				this._falshLayout,
				this._childcareLayout,
				this._patguestLayout,
				this._microLayout,
				this._smileLayout,
				this._openClassLayout,
				this._financialLayout
				};
		// The bound 16 is fixed, so all four arrays need exactly sixteen entries: fewer throws
		// ArrayIndexOutOfBoundsException, and extras are never touched.
		for(int i=0;i<16;i++){
			if (i == tabIndex) {
				imageViews[i].setBackgroundResource(clickIconIds[i]);
				// Resources.getDrawable is called once per tab, so each container gets its own
				// Drawable object rather than one instance shared by all.
				Drawable bgDrawable = getResources().getDrawable(R.drawable.more_tab_bg);
				linearLayouts[i].setBackgroundDrawable(bgDrawable);
			} else {
				imageViews[i].setBackgroundResource(iconIds[i]);
				Drawable bgDrawable = getResources().getDrawable(R.drawable.more_tab_no);
				linearLayouts[i].setBackgroundDrawable(bgDrawable);
			}
		}
}
}
