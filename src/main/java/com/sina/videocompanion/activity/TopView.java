/*
 * Shows a ranked video list inside a LinearLayout. Two tab buttons switch between the HOT and
 * WEIBO rankings, and a dialog of fifteen channel labels filters the list by channel. Each list
 * request goes through WebApi.getTopVideo with this view as callback and the tag "TopView".
 * RequestComplete stores the list and posts a message to MessageListener, which builds a
 * VideoListAdapter and then requests video info per item to fill in thumbnails. The fields
 * selectedChannel and _type together hold the current query, and every tab, dialog, retry and
 * refresh path reads or rewrites them.
 */
package com.sina.videocompanion.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.VideoListAdapter;
import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.ChannelType;
import com.sina.videocompanion.util.TopType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;

import java.util.ArrayList;

public class TopView extends LinearLayout implements AsyncRequest {
	private Button _fullChannelSpinner;
	private String _title[];
	private Button _btnMostPlay;
	private Button _btnWeiBoHot;

	private ArrayList<Video> _topList;
	private MyListView _lvMostPlay;
	private ImageView _noDataImageView;
	private Episodes _videoInfo;
	/**
	 * Channel id for the list; ChannelType.ALL means all channels.
	 */
	private int selectedChannel = ChannelType.ALL;
	/**
	 * Position of the highlighted label in the channel dialog, in setBackgroud's array order (0
	 * all, 1 news, 2 sports and so on); it is restored each time the dialog is rebuilt.
	 */
	private int _selectTag = 0;
	/**
	 * Stops a second channel dialog from opening; the dialog's dismiss listener clears it again.
	 */
	private boolean _isDialogShowing = false;
	/**
	 * Ranking of the list now shown; channel clicks, the retry tap and refresh reuse it so they
	 * keep the same tab.
	 */
	private TopType _type;
	/**
	 * Codes carried in Message.arg1 and switched on by MessageListener.
	 */
	private static final int MESSAGE_REQUESTCOMPLETE = 11;
	private static final int MESSAGE_GETPIC = 12;
	private static final int MESSAGE_NODATA = 13;
	// 头部的十五个频道
	private TextView _All, _Sports, _News, _PlayGame, _Funny, _Music, _Original,
			_Education, _PaiK, _Technology, _Economic, _Car, _Fashion, _Game,
			_Childcare;

	/**
	 * Both constructors inflate top_layout attached to this view and then hand the inflated root
	 * to init.
	 */
	public TopView(final Context context) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.top_layout, this,
				true);
		init(v, context);

	}

	public TopView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.top_layout, this,
				true);
		init(v, context);
	}

	private void init(final View v, final Context context) {
		// First load uses the hot ranking on the starting channel, ChannelType.ALL; the reply
		// comes back through RequestComplete under the tag "TopView".
		WebApi.getTopVideo(selectedChannel, TopType.HOT, context, this,
				"TopView");
		// 列表头部的频道选择器
		_fullChannelSpinner = (Button) this.findViewById(R.id.top_spinner1);
		_btnMostPlay = (Button) v.findViewById(R.id.tabMiddleButton);
		_btnWeiBoHot = (Button) v.findViewById(R.id.tabRightButton);
		_lvMostPlay = (MyListView) v.findViewById(R.id.paighang_mostplay);
		_lvMostPlay.removeFooterView(_lvMostPlay.getFooterView());
		// Pull-to-refresh waits one second on a background thread, then calls refresh(), which
		// only starts a new request; the list itself is replaced later through RequestComplete and
		// MessageListener, while onPostExecute just ends the refresh animation on the UI thread.
		_lvMostPlay.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						refresh();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						_lvMostPlay.onRefreshComplete();
					}

				}.execute((Void) null);
			}
		});
		_lvMostPlay.setDivider(null);
		_noDataImageView = (ImageView) v.findViewById(R.id.top_imageView1);
		_noDataImageView.setVisibility(View.GONE);

		_btnMostPlay.setText("最多播放");
		_btnWeiBoHot.setText("微博最火");

		// The HOT tab starts selected to match the hot-ranking request issued above.
		_btnMostPlay.setSelected(true);
		_type = TopType.HOT;

		// Channel labels indexed with the same 0 to 14 positions as setBackgroud, so the resource
		// array needs at least fifteen entries.
		_title = this.getResources().getStringArray(R.array.full_channel);
		_fullChannelSpinner.setText("分类");

		_fullChannelSpinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_isDialogShowing == false)
					customDialog(context);

			}
		});

		_btnMostPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Updates tab state, hides the no-data image and requests the hot ranking for the
				// current channel; storing _type keeps later channel changes and retries on HOT.
				_btnMostPlay.setSelected(true);
				_btnWeiBoHot.setSelected(false);
				_noDataImageView.setVisibility(View.GONE);
				Utility.LogD("debug", "selectedChannel=" + selectedChannel);
				_noDataImageView.setVisibility(View.GONE);
				WebApi.getTopVideo(selectedChannel, TopType.HOT, context, TopView.this,
						"TopView");
				_type = TopType.HOT;

			}

		});

		_btnWeiBoHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of the HOT tab handler for the WEIBO ranking.
				_btnMostPlay.setSelected(false);
				_btnWeiBoHot.setSelected(true);
				_noDataImageView.setVisibility(View.GONE);
				WebApi.getTopVideo(selectedChannel, TopType.WEIBO, context,
						TopView.this, "TopView");
				_type = TopType.WEIBO;

			}

		});

		// Retry tap repeats the last query from selectedChannel and _type.
		_noDataImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebApi.getTopVideo(selectedChannel, _type, getContext(),
						TopView.this, "TopView");
			}
		});

	}

	/**
	 * Builds a new dialog and rebinds the fifteen label fields to its views on every call. Each
	 * label's click sets the button text from _title, highlights its index, stores it in
	 * _selectTag, sets selectedChannel, cancels the dialog and requests the current _type for that
	 * channel.
	 */
	public void customDialog(final Context context) {

		_isDialogShowing = true;// 是否正在显示dialog

		View myView = LayoutInflater.from(getContext()).inflate(
				R.layout.full_channel_dialog, null);

		final Dialog dialog = new Dialog(context, R.style.dialog);

		// Dialog.cancel also dismisses, so every channel click path clears the flag through this
		// listener as well.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

				_isDialogShowing = false;

			}
		});

		_All = (TextView) myView.findViewById(R.id.rd_full);
		_Sports = (TextView) myView.findViewById(R.id.rd_sports);
		_PlayGame = (TextView) myView.findViewById(R.id.rd_playgame);
		_News = (TextView) myView.findViewById(R.id.rd_news);
		_Music = (TextView) myView.findViewById(R.id.rd_music);
		_Funny = (TextView) myView.findViewById(R.id.rd_fully);
		_Original = (TextView) myView.findViewById(R.id.rd_original);
		_Education = (TextView) myView.findViewById(R.id.rd_education);
		_PaiK = (TextView) myView.findViewById(R.id.rd_paiK);
		_Technology = (TextView) myView.findViewById(R.id.rd_technology);
		_Economic = (TextView) myView.findViewById(R.id.rd_economic);
		_Car = (TextView) myView.findViewById(R.id.rd_car);
		_Fashion = (TextView) myView.findViewById(R.id.rd_fashion);
		_Game = (TextView) myView.findViewById(R.id.rd_game);
		_Childcare = (TextView) myView.findViewById(R.id.rd_childcare);
		// Highlights the previously chosen channel; it must run after the label fields point at
		// this dialog's views.
		setBackgroud(_selectTag);

		_All.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Example: tapping "all" gives index 0, _title[0] as button text and
				// ChannelType.ALL as the channel.
				selectedChannel = ChannelType.ALL;// 全部频道
				_fullChannelSpinner.setText(_title[0]);
				setBackgroud(0);
				_selectTag = 0;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_News.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				_fullChannelSpinner.setText(_title[1]);
				setBackgroud(1);
				_selectTag = 1;
				selectedChannel = ChannelType.NEWS;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Sports.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				_fullChannelSpinner.setText(_title[2]);
				setBackgroud(2);
				_selectTag = 2;
				selectedChannel = ChannelType.SPORTS;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_PlayGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				_fullChannelSpinner.setText(_title[3]);
				setBackgroud(3);
				_selectTag = 3;
				selectedChannel = ChannelType.PLAYGAME;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Music.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(4);
				_selectTag = 4;
				_fullChannelSpinner.setText(_title[4]);
				selectedChannel = ChannelType.MUSIC;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Funny.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(5);
				_selectTag = 5;
				_fullChannelSpinner.setText(_title[5]);
				selectedChannel = ChannelType.FUNNY;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Original.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(6);
				_selectTag = 6;
				_fullChannelSpinner.setText(_title[6]);
				selectedChannel = ChannelType.ORIGINAL;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Education.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(7);
				_selectTag = 7;
				_fullChannelSpinner.setText(_title[7]);
				selectedChannel = ChannelType.EDUCATION;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_PaiK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(8);
				_selectTag = 8;
				_fullChannelSpinner.setText(_title[8]);
				selectedChannel = ChannelType.PAIKE;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Technology.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(9);
				_selectTag = 9;
				_fullChannelSpinner.setText(_title[9]);
				selectedChannel = ChannelType.TECHNOLOGY;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Economic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(10);
				_selectTag = 10;
				_fullChannelSpinner.setText(_title[10]);
				// This channel id is written as a literal instead of a ChannelType constant.
				selectedChannel = 25;// Economic
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Car.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(11);
				_selectTag = 11;
				_fullChannelSpinner.setText(_title[11]);
				selectedChannel = ChannelType.CAR;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Fashion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(12);
				_selectTag = 12;
				_fullChannelSpinner.setText(_title[12]);
				selectedChannel = ChannelType.FASHION;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Game.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(13);
				_selectTag = 13;
				_fullChannelSpinner.setText(_title[13]);
				selectedChannel = ChannelType.GAME;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		_Childcare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroud(14);
				_selectTag = 14;
				_fullChannelSpinner.setText(_title[14]);
				selectedChannel = ChannelType.CHILDCARE;
				dialog.cancel();
				WebApi.getTopVideo(selectedChannel, _type, context,
						TopView.this, "TopView");

			}
		});

		dialog.setContentView(myView);
		dialog.setTitle(" " + "全部频道" + " ");
		dialog.show();

	}

	/**
	 * The array order here defines the index contract used by the click handlers and _selectTag: 0
	 * All, 1 News, 2 Sports up to 14 Childcare. It differs from the findViewById order in
	 * customDialog. An index outside 0 to 14 leaves every label unselected.
	 */
	private void setBackgroud(int selectedIndex) {

		TextView v[] = { _All, _News, _Sports, _PlayGame, _Music, _Funny,
				_Original, _Education, _PaiK, _Technology, _Economic, _Car,
				_Fashion, _Game, _Childcare };

		for (int i = 0; i < v.length; i++) {

			if (i == selectedIndex) {
				v[i].setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.channel_tab_select));
			} else {
				v[i].setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.channel_tab_noselect));
			}
		}

	}

	/**
	 * A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so the
	 * inner adapter is unwrapped first. Only a VideoListAdapter is recycled and detached; any
	 * other adapter stays attached.
	 */
	public void recycle() {
		ListAdapter adapter = _lvMostPlay.getAdapter();
		if (adapter != null && adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof VideoListAdapter) {
			((VideoListAdapter) adapter).recycle();
			_lvMostPlay.setAdapter(null);
		}
	}

	@Override
	public
	void RequestError(Object context, int errorId, String errorMessage) {
		// Shows the error text, then posts NODATA so the retry image appears and the old list is
		// detached.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG)
				.show();
		Message msg = new Message();
		msg.arg1 = MESSAGE_NODATA;
		MessageListener.sendMessage(msg);
	}

	/**
	 * A Handler made with no looper binds to the thread that constructs this view, so UI work
	 * triggered by request callbacks runs there.
	 */
	public Handler MessageListener = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MESSAGE_REQUESTCOMPLETE:
				_noDataImageView.setVisibility(View.GONE);
				// The old adapter is recycled before the new one replaces it.
				recycle();
				_lvMostPlay.setAdapter(new VideoListAdapter(_topList,
						getContext(), _lvMostPlay, TopView.this));
				// Thumbnail requests start only after the new adapter is set, so their
				// MESSAGE_GETPIC redraws apply to this list.
				getThumbnailUrl();
				break;
			case MESSAGE_GETPIC:
				// Redraws visible rows so the thumbnailUrl values just filled in are picked up.
				_lvMostPlay.invalidateViews();
				break;
			case MESSAGE_NODATA:
				_noDataImageView.setVisibility(View.VISIBLE);
				// Clears the list as well, leaving only the no-data image visible.
				recycle();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends one getVideoInfo request per list item, with the item's index in the tag. For example,
	 * item 3 gets "ThumbnailUrl@3", which RequestComplete splits back into index 3.
	 */
	private void getThumbnailUrl() {
		for (int i = 0; i < _topList.size(); i++) {
			Video v = _topList.get(i);
			WebApi.getVideoInfo(false, v.videoInfoUrl, null, this,
					"ThumbnailUrl@" + i);
		}
	}

	@Override
	public void RequestComplete(Object context, Object data) {
		Message msg = new Message();
		msg.obj = context;
		if (context.equals("TopView")) {
			if (data == null || ((ArrayList<Video>) data).size() == 0) {
				msg.arg1 = MESSAGE_NODATA;
				MessageListener.sendMessage(msg);
				Utility.LogD("test", "faild data is null");
			} else {
				_topList = (ArrayList<Video>) data;
				msg.arg1 = MESSAGE_REQUESTCOMPLETE;
				MessageListener.sendMessage(msg);
			}
		} else if (context.toString().startsWith("ThumbnailUrl")) {
			if (data != null) {
				// "ThumbnailUrl@3".split("@") yields {"ThumbnailUrl", "3"}, so s[1] parses to
				// index 3.
				String s[] = context.toString().split("@");
				Utility.LogD("test", s[1]);
				_videoInfo = (Episodes) data;
				int i = Integer.parseInt(s[1]);
				// The range check keeps the parsed index within the current _topList.
				if (_topList.size() > i && i >= 0) {
					Video v = _topList.get(i);
					v.thumbnailUrl = _videoInfo.thumbnailUrl;
					Utility.LogD("test", v.thumbnailUrl);
				}
				// The redraw is posted even when the index fell outside the list.
				msg.arg1 = MESSAGE_GETPIC;
				MessageListener.sendMessage(msg);
			}
		}
	}

	/**
	 * Reissues the current query with a null context. It is called from the pull-to-refresh task's
	 * background thread, and the reply is handled by RequestComplete.
	 */
	public void refresh() {

		if (_type == TopType.WEIBO) {

			WebApi.getTopVideo(selectedChannel, TopType.WEIBO, null, this,
					"TopView");
		} else {
			WebApi.getTopVideo(selectedChannel, TopType.HOT, null, this,
					"TopView");

		}

	}
}
