/*
 * Shows live video listings in four tabs (NBA, football, interview, other), each split into now,
 * future and back sections. A tab click shows that tab's ScrollView, posts a message to
 * MainActivity's handler and asks WebApi.getLiveVideoList for the category by a string key.
 * RequestComplete tells the category by the context's string form, which matches those keys. It
 * files each item into per-category lists by its state and posts a code in arg1 to
 * MessageListener, which fills the ListViews through the inflateListView methods or setMoreData.
 * The lists and counters persist across requests, so repeated requests only add items whose titles
 * are new.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.LiveVideoListAdapter;
import com.sina.videocompanion.model.LiveVideo;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.FunctionType;
import com.sina.videocompanion.util.ListViewHeight_Utility;
import com.sina.videocompanion.util.LiveType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;

import java.util.ArrayList;

/**
 * Receives WebApi results through the AsyncRequest callbacks RequestComplete and RequestError, and
 * applies every UI change inside the MessageListener handler.
 */
public class LiveView extends LinearLayout implements AsyncRequest {

	/**
	 * Clickable "more" labels: buttom1 pages a future list and buttom2 pages a back list.
	 * inflateView attaches click listeners only to the NBA and football pairs.
	 */
	private TextView _NBAMoreBackButton, _NBAMoreFutureButton,
			_footballMoreBackButton, _footballMoreFutureButton,
			_interviewMoreBackButton, _interviewMoreFutureButton,
			_otherMoreBackButton, _otherMoreFutureButton;
	/**
	 * Section headings that the inflateListView methods hide together with their ListView when the
	 * section's list is empty.
	 */
	private TextView _sportNow, _sportFuture, _sportback, _footballNow,
			_footballFuture, _footballBack, _interviewNow, _interviewFuture,
			_interviewBack, _otherNow, _otherFuture, _otherBack;
	/**
	 * Shown by MESSAGE_NODATA and hidden again by every tab click and by every list-filling
	 * message; tapping it re-requests the selected tab.
	 */
	private LinearLayout _noDataImageView;
	private ListView _listViewNBANow, _listViewNBAFuture, _listViewNBABack;
	
	private ListView _listViewFootballNow, _listViewFootballFuture,
			_listViewFootballBack;
	private ListView _listViewInterviewNow, _listViewInterviewFuture,
			_listViewInterviewBack;
	private ListView _listViewOtherNow, _listViewOtherFuture, _listViewOtherBack;
	/**
	 * One pane per tab; each tab click makes its own pane VISIBLE and the other three GONE.
	 */
	private ScrollView _NBAScrollView, _footballScrollView,
			_interViewScrollView, _otherScrollView;
	private Button _NBAButton, _footballButton, _interViewButton, _otherButton;
	/**
	 * Codes travel in Message.arg1, not Message.what, and MessageListener switches on arg1.
	 */
	private final static int MESSAGE_NBA = 1;
	private final static int MESSAGE_FOOTBALL = 2;
	private final static int MESSAGE_TV = 3;
	private final static int MESSAGE_INTERVIEW = 256;
	private final static int MESSAGE_SCROLLER_SPORT = 4;
	private final static int MESSAGE_SCROLLER_FOOTBALL = 5;
	private final static int SPORT_MOREFUTURE = 6;
	private final static int SPORT_MOREBACK = 7;
	private final static int FOOTBALL_MOREFUTURE = 8;
	private final static int FOOTBALL_MOREBACK = 9;
	private final static int MESSAGE_NODATA = 10;
	private final static int MESSAGE_OTHER = 266;
	LiveType _type;
	Context _context = null;
	/**
	 * Holds the most recent response from RequestComplete, cast to a list of LiveVideo.
	 */
	ArrayList<LiveVideo> _List = null;
	/**
	 * Full, growing lists per category and state; within each list an item is added only if no
	 * earlier entry has the same title (interview and other future lists skip that check).
	 */
	ArrayList<LiveVideo> _livevideoInfo_futureNBA = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideoInfo_nowNBA = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideo_backNBA = new ArrayList<LiveVideo>();

	ArrayList<LiveVideo> _livevideoInfo_futureFootball = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideoInfo_nowFootball = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideo_backFootball = new ArrayList<LiveVideo>();

	ArrayList<LiveVideo> _livevideoInfo_futureInterView = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideoInfo_nowInterView = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideo_backInterView = new ArrayList<LiveVideo>();

	ArrayList<LiveVideo> _livevideoInfo_futureOther = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideoInfo_nowOther = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _livevideo_backOther = new ArrayList<LiveVideo>();

	/**
	 * First-screen subsets for football, filled only while _futureFootballCount or
	 * _backFootballCount is below _INITNUM.
	 */
	ArrayList<LiveVideo> _futureFootball = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _backFootball = new ArrayList<LiveVideo>();

	/**
	 * First-screen subsets for NBA: the first _INITNUM unique future or back items ever received,
	 * because the counters below never reset.
	 */
	ArrayList<LiveVideo> _futureNBA = new ArrayList<LiveVideo>();
	ArrayList<LiveVideo> _backNBA = new ArrayList<LiveVideo>();

	/**
	 * Page size: the first screen shows up to 5 items per section, and setMoreData shows page c as
	 * the first c * 5 items.
	 */
	private static int _INITNUM = 5;
	/**
	 * Count how many items the first-screen subsets hold; each stops at _INITNUM.
	 */
	int _futureNBACount = 0;
	int _backNBACount = 0;
	int _futureFootballCount = 0;
	int _backFootballCount = 0;
	int _webRequestNum = 0;
	int _titleLength = 0;
	/**
	 * Set false by the future "more" clicks and true by the back "more" clicks.
	 */
	boolean _isPreview = false;
	/**
	 * True only while the NBA tab is selected; refresh uses it to pick the NBA request.
	 */
	boolean _isSport = false;
	/**
	 * Page numbers shown in each pageable list, starting at 1 and raised by one per "more" click.
	 * While both pages of a category are still 1, RequestComplete redraws the whole category
	 * instead of paging.
	 */
	int _futureNBAPage = 1;
	int _backNBAPage = 1;
	int _futureFootballPage = 1;
	int _backFootballPage = 1;
	/**
	 * The full-page count m seen by the previous setMoreData call; it is shared by all four
	 * pageable lists.
	 */
	int _tempNum = 0;

	/**
	 * Both constructors store the title length and context, then build the view through
	 * inflateView, which starts the first NBA request at once.
	 */
	public LiveView(Context context, AttributeSet attrs, LiveType type,
			int titleLength) {

		super(context, attrs);
		_titleLength = titleLength;
		_context = context;
		inflateView(context, type);
	}

	public LiveView(Context context, LiveType type, int titleLength) {
		super(context);
		_titleLength = titleLength;
		_context = context;
		inflateView(context, type);
	}

	/**
	 * Looks up every child view, selects the NBA tab, fires the first request, and wires the tab
	 * and "more" click listeners. It must run before any message reaches MessageListener, because
	 * the handler uses the fields it assigns.
	 */
	private void inflateView(Context context, LiveType type) {
		_context = context;
		_type = type;
		// Inflates with attachToRoot true, so the layout's children become children of this view
		// and the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.live_layout, this, true);
		_noDataImageView = (LinearLayout) findViewById(R.id.live_LinearLayout);
		_noDataImageView.setVisibility(View.GONE);

		_NBAButton = (Button) findViewById(R.id.NBAButton);
		_footballButton = (Button) findViewById(R.id.footballButton);
		_interViewButton = (Button) findViewById(R.id.interviewButton);
		_otherButton = (Button) findViewById(R.id.otherButton);

		_NBAScrollView = (ScrollView) findViewById(R.id.NBA_scrollView);
		_footballScrollView = (ScrollView) findViewById(R.id.football_scrollView);
		_interViewScrollView = (ScrollView) findViewById(R.id.interView_scrollView);
		_otherScrollView = (ScrollView) findViewById(R.id.other_scrollView);

		_listViewNBANow = (ListView) findViewById(R.id.LiveListView_NBA_now);
		_listViewNBAFuture = (ListView) findViewById(R.id.LiveListView_NBA_future);
		_listViewNBABack = (ListView) findViewById(R.id.LiveListView_NBA_back);
		// Removes the row dividers from every ListView.
		_listViewNBANow.setDivider(null);
		_listViewNBAFuture.setDivider(null);
		_listViewNBABack.setDivider(null);

		_listViewFootballNow = (ListView) findViewById(R.id.LiveListView_football_now);
		_listViewFootballFuture = (ListView) findViewById(R.id.LiveListView_football_future);
		_listViewFootballBack = (ListView) findViewById(R.id.LiveListView_football_back);
		_listViewFootballNow.setDivider(null);
		_listViewFootballFuture.setDivider(null);
		_listViewFootballBack.setDivider(null);

		_listViewInterviewNow = (ListView) findViewById(R.id.LiveListView_interView_now);
		_listViewInterviewFuture = (ListView) findViewById(R.id.LiveListView_interView_future);
		_listViewInterviewBack = (ListView) findViewById(R.id.LiveListView_interView_back);
		_listViewInterviewNow.setDivider(null);
		_listViewInterviewFuture.setDivider(null);
		_listViewInterviewBack.setDivider(null);

		_listViewOtherNow = (ListView) findViewById(R.id.LiveListView_other_now);
		_listViewOtherFuture = (ListView) findViewById(R.id.LiveListView_other_future);
		_listViewOtherBack = (ListView) findViewById(R.id.LiveListView_other_back);
		_listViewOtherNow.setDivider(null);
		_listViewOtherFuture.setDivider(null);
		_listViewOtherBack.setDivider(null);

		_NBAMoreFutureButton = (TextView) findViewById(R.id.NBA_item_buttom1);
		_NBAMoreBackButton = (TextView) findViewById(R.id.NBA_item_buttom2);
		_footballMoreFutureButton = (TextView) findViewById(R.id.football_item_buttom1);
		_footballMoreBackButton = (TextView) findViewById(R.id.football_item_buttom2);
		_interviewMoreFutureButton = (TextView) findViewById(R.id.interview_item_buttom1);
		_interviewMoreBackButton = (TextView) findViewById(R.id.interview_item_buttom2);
		_otherMoreFutureButton = (TextView) findViewById(R.id.other_item_buttom1);
		_otherMoreBackButton = (TextView) findViewById(R.id.other_item_buttom2);

		_sportNow = (TextView) findViewById(R.id.live_sport_now);
		_sportFuture = (TextView) findViewById(R.id.live_sport_future);
		_sportback = (TextView) findViewById(R.id.live_sport_back);

		_footballNow = (TextView) findViewById(R.id.live_football_now);
		_footballFuture = (TextView) findViewById(R.id.live_football_future);
		_footballBack = (TextView) findViewById(R.id.live_football_back);

		_interviewNow = (TextView) findViewById(R.id.live_interview_now);
		_interviewFuture = (TextView) findViewById(R.id.live_interview_future);
		_interviewBack = (TextView) findViewById(R.id.live_interview_back);

		_otherNow = (TextView) findViewById(R.id.live_other_now);
		_otherFuture = (TextView) findViewById(R.id.live_other_future);
		_otherBack = (TextView) findViewById(R.id.live_other_back);
		// Starting state: the NBA tab is selected and its pane is shown before its data arrives.
		_NBAButton.setSelected(true);
		_NBAScrollView.setVisibility(View.VISIBLE);
		_isSport = true;
		// The request is keyed by the string "NBA"; RequestComplete compares the context's string
		// form against the same key to choose the branch.
		WebApi.getLiveVideoList(context, this, "NBA");

		// Each tab listener does the same four steps: hide the no-data view, select one button and
		// deselect the other three, show only its own pane, then notify MainActivity and request
		// that category. The lists are not cleared, so a repeat click only adds titles not seen
		// before.
		_NBAButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_noDataImageView.setVisibility(View.GONE);
				_isSport = true;
				_NBAButton.setSelected(true);
				_footballButton.setSelected(false);
				_interViewButton.setSelected(false);
				_otherButton.setSelected(false);
				_NBAScrollView.setVisibility(View.VISIBLE);
				_footballScrollView.setVisibility(View.GONE);
				_interViewScrollView.setVisibility(View.GONE);
				_otherScrollView.setVisibility(View.GONE);
				// Relies on MainActivity.getCurrentInstance() returning a live instance whose
				// openViewHandler is set; otherwise this line throws.
				MainActivity.getCurrentInstance().openViewHandler
						.sendEmptyMessage(MainActivity.MESSAGE_LIVE_NBA);
				WebApi.getLiveVideoList(context, LiveView.this, "NBA");
			}
		});
		_footballButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_noDataImageView.setVisibility(View.GONE);
				// _isSport goes false on every tab except NBA, which steers refresh away from the
				// NBA request.
				_isSport = false;
				_NBAButton.setSelected(false);
				_footballButton.setSelected(true);
				_interViewButton.setSelected(false);
				_otherButton.setSelected(false);
				_NBAScrollView.setVisibility(View.GONE);
				_footballScrollView.setVisibility(View.VISIBLE);
				_interViewScrollView.setVisibility(View.GONE);
				_otherScrollView.setVisibility(View.GONE);
				MainActivity.getCurrentInstance().openViewHandler
						.sendEmptyMessage(MainActivity.MESSAGE_LIVE_FOOTBALL);
				WebApi.getLiveVideoList(context, LiveView.this, "足球");
			}
		});

		_interViewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_noDataImageView.setVisibility(View.GONE);
				_isSport = false;
				_NBAButton.setSelected(false);
				_footballButton.setSelected(false);
				_interViewButton.setSelected(true);
				_otherButton.setSelected(false);
				_NBAScrollView.setVisibility(View.GONE);
				_footballScrollView.setVisibility(View.GONE);
				_interViewScrollView.setVisibility(View.VISIBLE);
				_otherScrollView.setVisibility(View.GONE);
				MainActivity.getCurrentInstance().openViewHandler
						.sendEmptyMessage(MainActivity.MESSAGE_LIVE_INTERVIEW);
				WebApi.getLiveVideoList(context, LiveView.this, "嘉宾访谈");
			}
		});
		_otherButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_noDataImageView.setVisibility(View.GONE);
				_isSport = false;
				_NBAButton.setSelected(false);
				_footballButton.setSelected(false);
				_interViewButton.setSelected(false);
				_otherButton.setSelected(true);
				_NBAScrollView.setVisibility(View.GONE);
				_footballScrollView.setVisibility(View.GONE);
				_interViewScrollView.setVisibility(View.GONE);
				_otherScrollView.setVisibility(View.VISIBLE);
				MainActivity.getCurrentInstance().openViewHandler
						.sendEmptyMessage(MainActivity.MESSAGE_LIVE_OTHER);
				WebApi.getLiveVideoList(context, LiveView.this, "其他");
			}
		});
		// Raises the future page and shows that many pages from the stored list, or fetches again
		// when the stored list is too short (see setMoreData).
		_NBAMoreFutureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_isPreview = false;
				_futureNBAPage++;
				Utility.LogD("test", "futureNBAPage=" + _futureNBAPage);
				setMoreData(_livevideoInfo_futureNBA, _futureNBAPage, _listViewNBAFuture,
						"NBA", context, FunctionType.OPENURL,
						_NBAMoreFutureButton);
			}
		});
		// Same as the future button, but for the NBA back list, whose items open with
		// FunctionType.PLAY.
		_NBAMoreBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_isPreview = true;
				_backNBAPage++;
				setMoreData(_livevideo_backNBA, _backNBAPage, _listViewNBABack, "NBA",
						context, FunctionType.PLAY, _NBAMoreBackButton);
			}
		});
		// Football versions of the "more" buttons; they page the football lists under the "足球"
		// key.
		_footballMoreFutureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_isPreview = false;
				_futureFootballPage++;
				setMoreData(_livevideoInfo_futureFootball, _futureFootballPage,
						_listViewFootballFuture, "足球", context,
						FunctionType.OPENURL, _footballMoreFutureButton);
			}
		});
		_footballMoreBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_isPreview = true;
				_backFootballPage++;
				setMoreData(_livevideo_backFootball, _backFootballPage, _listViewFootballBack,
						"足球", context, FunctionType.PLAY,
						_footballMoreBackButton);
			}
		});

	}

	/**
	 * Shows page c of list, with m = list.size() / 5 full pages. Example: with 12 items, m = 2, so
	 * c = 2 shows the first 10 items. With c = 3 and _tempNum already 2, the list has not grown
	 * since the last call, so all 12 items show, a toast appears and the button hides. If _tempNum
	 * differs, a new request runs, and RequestComplete calls back here with the same c once its
	 * list holds more than 5 items.
	 */
	private void setMoreData(ArrayList<LiveVideo> list, int c, ListView listView,
			String str, Context context, FunctionType function, TextView moreButton) {
		// Integer division drops a trailing partial page, so 7 items give m = 1.
		int m = list.size() / _INITNUM;
		if (c > m) {
			// _tempNum equal to m means the previous call saw the same number of full pages, so
			// nothing new arrived and the whole list, partial page included, is shown.
			if (_tempNum == m) {// 加载不更多时
				listView.setAdapter(new LiveVideoListAdapter(list, getContext(),
						function, listView));
				ListViewHeight_Utility.setListViewHeightBasedOnChildren(listView);
				Toast.makeText(_context, "没有更多数据", Toast.LENGTH_SHORT).show();
				moreButton.setVisibility(View.GONE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
				// Counts only the requests this method starts.
				_webRequestNum++;
				WebApi.getLiveVideoList(context, this, str);
			}

		} else if (c <= m) {

			// Since c <= m, c * _INITNUM never exceeds list.size(), so the copy loop stays in
			// bounds.
			moreButton.setVisibility(View.VISIBLE);
			ArrayList<LiveVideo> templist = new ArrayList<LiveVideo>();
			for (int i = 0; i < c * _INITNUM; i++) {
				templist.add(list.get(i));
			}
			listView.setAdapter(new LiveVideoListAdapter(templist, getContext(),
					function, listView));
			ListViewHeight_Utility.setListViewHeightBasedOnChildren(listView);
		}

		// Updated on both branches, so the next call compares against this call's page count.
		_tempNum = m;
		Utility.LogD("test", "m=" + m);
		Utility.LogD("test", "_tempNum=" + _tempNum);
		Utility.LogD("test", "c=" + c);
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds this view. Every list and visibility change goes through here.
	 */
	public Handler MessageListener = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MESSAGE_NBA:
				_noDataImageView.setVisibility(View.GONE);
				inflateListViewNBA(_listViewNBANow, _listViewNBAFuture,
						_listViewNBABack);

				// Scrolls the NBA pane back to the top 100 ms later, after this message has
				// returned and the lists were refilled. Football does the same, but interview and
				// other do not scroll.
				Message message = new Message();
				message.arg1 = MESSAGE_SCROLLER_SPORT;
				MessageListener.sendMessageDelayed(message, 100);

				break;
			case MESSAGE_FOOTBALL:
				_noDataImageView.setVisibility(View.GONE);
				inflateListViewFootball(_listViewFootballNow,
						_listViewFootballFuture, _listViewFootballBack);
				message = new Message();
				message.arg1 = MESSAGE_SCROLLER_FOOTBALL;
				MessageListener.sendMessageDelayed(message, 100);

				break;
			case MESSAGE_INTERVIEW:
				_noDataImageView.setVisibility(View.GONE);
				inflateListViewInterview(_listViewInterviewNow,
						_listViewInterviewFuture, _listViewInterviewBack);

				break;
			case MESSAGE_OTHER:
				_noDataImageView.setVisibility(View.GONE);
				inflateListViewOther(_listViewOtherNow, _listViewOtherFuture,
						_listViewOtherBack);

				break;
			case MESSAGE_SCROLLER_FOOTBALL:
				_footballScrollView.scrollTo(0, 0);
				break;
			case MESSAGE_SCROLLER_SPORT:
				_NBAScrollView.scrollTo(0, 0);
				break;
			// Paging results: the page counter was already raised by the click, so each case
			// redraws the list at the current page.
			case SPORT_MOREFUTURE:
				_noDataImageView.setVisibility(View.GONE);
				setMoreData(_livevideoInfo_futureNBA, _futureNBAPage, _listViewNBAFuture,
						"NBA", _context, FunctionType.OPENURL,
						_NBAMoreFutureButton);

				break;
			case SPORT_MOREBACK:
				_noDataImageView.setVisibility(View.GONE);
				setMoreData(_livevideo_backNBA, _backNBAPage, _listViewNBABack, "NBA",
						_context, FunctionType.PLAY, _NBAMoreBackButton);
				break;
			case FOOTBALL_MOREFUTURE:
				_noDataImageView.setVisibility(View.GONE);
				setMoreData(_livevideoInfo_futureFootball, _futureFootballPage,
						_listViewFootballFuture, "足球", _context,
						FunctionType.OPENURL, _footballMoreFutureButton);
				break;
			case FOOTBALL_MOREBACK:
				_noDataImageView.setVisibility(View.GONE);
				setMoreData(_livevideo_backFootball, _backFootballPage, _listViewFootballBack,
						"足球", _context, FunctionType.PLAY,
						_footballMoreBackButton);
				break;
			// The retry listener picks the category from the selected button, checking NBA, then
			// football, then interview, and falls back to "其他".
			case MESSAGE_NODATA:
				_noDataImageView.setVisibility(View.VISIBLE);
				_noDataImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						_noDataImageView.setVisibility(View.GONE);
						// 重新请求当前分类
						WebApi.getLiveVideoList(getContext(), LiveView.this,
								_NBAButton.isSelected() ? "NBA" : _footballButton.isSelected() ? "足球"
										: _interViewButton.isSelected() ? "嘉宾访谈" : "其他");
					}
				});
			}
		}
	};

	/**
	 * Linear scan that matches items by title with equals, so video.title must not be null. Other
	 * fields such as state or URL do not count.
	 */
	private boolean isExist(ArrayList<LiveVideo> list, LiveVideo video) {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			LiveVideo v = list.get(i);
			if (video.title.equals(v.title)) {
				result = true;
				break;
			}

		}

		return result;
	}

	/**
	 * A null data means failure and shows the no-data view. Otherwise the category is chosen by
	 * the context's string form, which must not be null. A context that matches no key posts
	 * nothing.
	 */
	@Override
	public void RequestComplete(Object context, Object data) {
		Utility.LogD("test", "LiveView RequestComplete");
		Message msg = new Message();
		msg.obj = context;
		if (data != null) {// 获取数据
			Utility.LogD("test", "success");
			_List = (ArrayList<LiveVideo>) data;
			if (context.toString().equals("NBA") && _List != null) {
				// m is the 1-based position in the response; the third item's thumbnailUrl gains
				// "?3". This field is changed in place on the response object.
				int m = 0;
				for (int i = 0; i < _List.size(); i++) {
					m++;
					LiveVideo videoInfo = _List.get(i);
					// shareUrl is set to videoUrl for every item in the response, including items
					// the category filter then skips.
					videoInfo.shareUrl = videoInfo.videoUrl;
					videoInfo.thumbnailUrl = videoInfo.thumbnailUrl + "?" + m;

					if (videoInfo.videoType != null
							&& videoInfo.videoType.equals("NBA")) {
						// State 0 goes to the future lists, 2 to the back lists and 1 to the now
						// lists; items with any other state, or with a videoType other than "NBA",
						// are dropped.
						if (videoInfo.state == 0
								&& !isExist(_livevideoInfo_futureNBA, videoInfo)) {
							// Only the first _INITNUM future items ever accepted also enter
							// _futureNBA, so later responses do not change the first screen.
							if (_futureNBACount < _INITNUM) {
								_futureNBACount++;
								_futureNBA.add(videoInfo);
							}
							_livevideoInfo_futureNBA.add(videoInfo);

						} else if (videoInfo.state == 2
								&& !isExist(_livevideo_backNBA, videoInfo)) {
							if (_backNBACount < _INITNUM) {
								_backNBACount++;
								_backNBA.add(videoInfo);
							}
							_livevideo_backNBA.add(videoInfo);

						} else if (videoInfo.state == 1
								&& !isExist(_livevideoInfo_nowNBA, videoInfo)) {

							_livevideoInfo_nowNBA.add(videoInfo);

						}
					}
				}
				Utility.LogD("test", "_livevideoInfo_futureNBA="
						+ _livevideoInfo_futureNBA.size());
				Utility.LogD("test", "_livevideo_backNBA="
						+ _livevideo_backNBA.size());
				Utility.LogD("test", "_livevideoInfo_nowSport.size="
						+ _livevideoInfo_nowNBA.size());
				// Chooses between a full redraw and paging. Before any "more" click, the whole
				// category is redrawn. After a click, future paging wins over back paging when
				// both pages exceed 1. Nothing is posted when the chosen list holds 5 or fewer
				// items.
				if (_futureNBAPage == 1 && _backNBAPage == 1) {// 尚未点击加载更多，刷新全部列表
					msg.arg1 = MESSAGE_NBA;
					MessageListener.sendMessage(msg);
				} else if (_futureNBAPage > 1 && _livevideoInfo_futureNBA.size() > _INITNUM) {
					msg.arg1 = SPORT_MOREFUTURE;
					MessageListener.sendMessage(msg);

				} else if (_backNBAPage > 1 && _livevideo_backNBA.size() > _INITNUM) {
					msg.arg1 = SPORT_MOREBACK;
					MessageListener.sendMessage(msg);

				}

			} else if (context.toString().equals("足球") && _List != null) {
				int m = 0;
				for (int i = 0; i < _List.size(); i++) {
					m++;
					LiveVideo videoInfo = _List.get(i);
					videoInfo.shareUrl = videoInfo.videoUrl;
					videoInfo.thumbnailUrl = videoInfo.thumbnailUrl + "?" + m;

					// As in the NBA branch, an item without a videoType is skipped.
					if (videoInfo.videoType != null && (videoInfo.videoType.equals("意甲")
							|| videoInfo.videoType.equals("英超")
							|| videoInfo.videoType.equals("中超")
							|| videoInfo.videoType.equals("欧冠")
							|| videoInfo.videoType.equals("西甲"))) {

						Utility.LogD("test", videoInfo.title + "type="
								+ videoInfo.type + videoInfo.videoUrl
								+ "\n VID+" + videoInfo.videoId);
						if (videoInfo.state == 0
								&& !isExist(_livevideoInfo_futureFootball,
										videoInfo)) {
							// _futureFootballCount and _backFootballCount cap football's first-screen
							// lists; interview and other are capped by their own list sizes.
							if (_futureFootballCount < _INITNUM) {
								_futureFootballCount++;
								_futureFootball.add(videoInfo);
							}
							_livevideoInfo_futureFootball.add(videoInfo);
						} else if (videoInfo.state == 2
								&& !isExist(_livevideo_backFootball, videoInfo)) {

							if (_backFootballCount < _INITNUM) {
								_backFootballCount++;
								_backFootball.add(videoInfo);
							}
							_livevideo_backFootball.add(videoInfo);

						} else if (videoInfo.state == 1
								&& !isExist(_livevideoInfo_nowFootball,
										videoInfo)) {
							// A now item with a null or empty m3u8_url is skipped; continue moves
							// on to the next response item.
							if (videoInfo.m3u8_url == null
									|| "".equals(videoInfo.m3u8_url)) {
								continue;
							}
							_livevideoInfo_nowFootball.add(videoInfo);

						}
					}
				}
				Utility.LogD("test", "_livevideoInfo_futureFootball="
						+ _livevideoInfo_futureFootball.size());
				Utility.LogD("test", "_livevideo_backFootball="
						+ _livevideo_backFootball.size());
				Utility.LogD("test", "_livevideoInfo_nowVist="
						+ _livevideoInfo_nowFootball.size());
				// Same redraw-or-page choice as the NBA branch, using the football counters and
				// lists.
				if (_futureFootballPage == 1 && _backFootballPage == 1) {// 尚未点击加载更多，刷新全部列表
					msg.arg1 = MESSAGE_FOOTBALL;
					MessageListener.sendMessage(msg);
				} else if (_futureFootballPage > 1
						&& _livevideoInfo_futureFootball.size() > _INITNUM) {
					msg.arg1 = FOOTBALL_MOREFUTURE;
					MessageListener.sendMessage(msg);

				} else if (_backFootballPage > 1 && _livevideo_backFootball.size() > _INITNUM) {
					msg.arg1 = FOOTBALL_MOREBACK;
					MessageListener.sendMessage(msg);

				}

			} else if (context.toString().equals("嘉宾访谈") && _List != null) {
				int m = 0;
				for (int i = 0; i < _List.size(); i++) {
					m++;
					LiveVideo videoInfo = _List.get(i);
					videoInfo.shareUrl = videoInfo.videoUrl;
					videoInfo.thumbnailUrl = videoInfo.thumbnailUrl + "?" + m;
					// Only videoType "嘉聊" is kept in the interview category.
					if (videoInfo.videoType != null && videoInfo.videoType.equals("嘉聊")) {
						// Future interview items are not checked for duplicates. Only the list's
						// size limits them.
						if (videoInfo.state == 0) {
							if (_livevideoInfo_futureInterView.size() < _INITNUM) {
								_livevideoInfo_futureInterView.add(videoInfo);
							}

						} else if (videoInfo.state == 2
								&& !isExist(_livevideo_backInterView, videoInfo)) {
							// The back interview list skips repeated titles and also stops at
							// _INITNUM entries.
							if (_livevideo_backInterView.size() < _INITNUM) {
								_livevideo_backInterView.add(videoInfo);
							}

						} else if (videoInfo.state == 1
								&& !isExist(_livevideoInfo_nowInterView,
										videoInfo)) {
							_livevideoInfo_nowInterView.add(videoInfo);
						}
					}

				}
				// Interview and other have no page counters, so every successful response redraws
				// the whole category.
				msg.arg1 = MESSAGE_INTERVIEW;
				MessageListener.sendMessage(msg);

			} else if (context.toString().equals("其他") && _List != null) {
				int m = 0;
				for (int i = 0; i < _List.size(); i++) {
					m++;
					LiveVideo videoInfo = _List.get(i);
					videoInfo.shareUrl = videoInfo.videoUrl;
					videoInfo.thumbnailUrl = videoInfo.thumbnailUrl + "?" + m;
					// The other category keeps only the videoType values "高尔夫" and "NFL".
					if (videoInfo.videoType != null && (videoInfo.videoType.equals("高尔夫")
							|| videoInfo.videoType.equals("NFL"))) {
						if (videoInfo.state == 0) {
							if (_livevideoInfo_futureOther.size() < _INITNUM) {
								_livevideoInfo_futureOther.add(videoInfo);
							}
						} else if (videoInfo.state == 2
								&& !isExist(_livevideo_backOther, videoInfo)) {
							if (_livevideo_backOther.size() < _INITNUM) {
								_livevideo_backOther.add(videoInfo);
							}

						} else if (videoInfo.state == 1
								&& !isExist(_livevideoInfo_nowOther, videoInfo)) {
							// As in football, live items without an m3u8_url are skipped.
							if (videoInfo.m3u8_url == null
									|| "".equals(videoInfo.m3u8_url)) {
								continue;
							}
							_livevideoInfo_nowOther.add(videoInfo);
						}
					}
				}
				msg.arg1 = MESSAGE_OTHER;
				MessageListener.sendMessage(msg);

			}
		} else {

			// Only a null data reaches here; an empty list still goes through the category branch,
			// and the inflate method then posts MESSAGE_NODATA itself.
			msg.arg1 = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
			Utility.LogD("test", "faild");
		}
	}

	/**
	 * Redraws the three NBA sections. The now section shows its full list, while future and back
	 * show only the first-screen subsets _futureNBA and _backNBA; later pages come from
	 * setMoreData. A section with no items hides its heading, list and "more" button.
	 */
	private void inflateListViewNBA(ListView nowList, ListView futureList,
                                    ListView backList) {
		// With every list empty, MESSAGE_NODATA is posted instead of handled here, so it runs
		// after this method returns; the code below still hides the three sections.
		if (_livevideoInfo_nowNBA.size() == 0
				&& _livevideoInfo_futureNBA.size() == 0
				&& _livevideo_backNBA.size() == 0) {
			Message msg = new Message();
			msg.arg1 = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
		}
		// 体育赛事
		if (_livevideoInfo_nowNBA.size() == 0) {
			_sportNow.setVisibility(View.GONE);
			_listViewNBANow.setVisibility(View.GONE);
		} else {
			_sportNow.setVisibility(View.VISIBLE);
			_listViewNBANow.setVisibility(View.VISIBLE);
			// Now items open with FunctionType.PLAY and future items with FunctionType.OPENURL.
			nowList.setAdapter(new LiveVideoListAdapter(_livevideoInfo_nowNBA,
					getContext(), FunctionType.PLAY, nowList));

			// Each new adapter is followed by this height update for the same ListView.
			ListViewHeight_Utility.setListViewHeightBasedOnChildren(nowList);
		}

		if (_livevideoInfo_futureNBA.size() == 0) {
			_sportFuture.setVisibility(View.GONE);
			_listViewNBAFuture.setVisibility(View.GONE);
			_NBAMoreFutureButton.setVisibility(View.GONE);
		} else {

			_sportFuture.setVisibility(View.VISIBLE);
			_listViewNBAFuture.setVisibility(View.VISIBLE);
			// The "more" button shows whenever the full future list has any items, even 5 or
			// fewer; a click with nothing more to show then reaches the "没有更多数据" toast in
			// setMoreData.
			_NBAMoreFutureButton.setVisibility(View.VISIBLE);

			futureList.setAdapter(new LiveVideoListAdapter(_futureNBA,
					getContext(), FunctionType.OPENURL, futureList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(futureList);

		}

		if (_livevideo_backNBA.size() == 0) {
			_sportback.setVisibility(View.GONE);
			_listViewNBABack.setVisibility(View.GONE);
			_NBAMoreBackButton.setVisibility(View.GONE);
		} else {
			_sportback.setVisibility(View.VISIBLE);
			_listViewNBABack.setVisibility(View.VISIBLE);
			_NBAMoreBackButton.setVisibility(View.VISIBLE);
			backList.setAdapter(new LiveVideoListAdapter(_backNBA, getContext(),
					FunctionType.PLAY, backList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(backList);

		}

	}

	/**
	 * Football version of inflateListViewNBA: the now list shows its full list, and future and
	 * back show the first-screen subsets.
	 */
	private void inflateListViewFootball(ListView nowList,
                                         ListView futureList, ListView backList) {
		if (_livevideoInfo_nowFootball.size() == 0
				&& _livevideoInfo_futureFootball.size() == 0
				&& _livevideo_backFootball.size() == 0) {
			Message msg = new Message();
			msg.arg1 = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
		}
		// 足球
		if (_livevideoInfo_nowFootball.size() == 0) {
			_footballNow.setVisibility(View.GONE);
			_listViewFootballNow.setVisibility(View.GONE);
		} else {
			_footballNow.setVisibility(View.VISIBLE);
			_listViewFootballNow.setVisibility(View.VISIBLE);
			nowList.setAdapter(new LiveVideoListAdapter(
					_livevideoInfo_nowFootball, getContext(), FunctionType.PLAY,
					nowList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(nowList);
		}

		if (_livevideoInfo_futureFootball.size() == 0) {
			_footballFuture.setVisibility(View.GONE);
			_listViewFootballFuture.setVisibility(View.GONE);
			_footballMoreFutureButton.setVisibility(View.GONE);
		} else {

			_footballFuture.setVisibility(View.VISIBLE);
			_listViewFootballFuture.setVisibility(View.VISIBLE);
			_footballMoreFutureButton.setVisibility(View.VISIBLE);

			futureList.setAdapter(new LiveVideoListAdapter(_futureFootball,
					getContext(), FunctionType.OPENURL, futureList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(futureList);

		}

		if (_livevideo_backFootball.size() == 0) {
			_footballBack.setVisibility(View.GONE);
			_listViewFootballBack.setVisibility(View.GONE);
			_footballMoreBackButton.setVisibility(View.GONE);
		} else {
			_footballBack.setVisibility(View.VISIBLE);
			_listViewFootballBack.setVisibility(View.VISIBLE);
			_footballMoreBackButton.setVisibility(View.VISIBLE);

			backList.setAdapter(new LiveVideoListAdapter(_backFootball,
					getContext(), FunctionType.PLAY, backList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(backList);

		}
	}

	/**
	 * Interview sections show the full lists with three outcomes: empty hides the section, up to
	 * _INITNUM items show without a "more" button, and more items show with one.
	 */
	private void inflateListViewInterview(ListView nowList,
			ListView futureList, ListView backList) {
		if (_livevideoInfo_nowInterView.size() == 0
				&& _livevideoInfo_futureInterView.size() == 0
				&& _livevideo_backInterView.size() == 0) {
			Message msg = new Message();
			msg.arg1 = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
		}
		// 嘉宾访谈
		if (_livevideoInfo_nowInterView.size() == 0) {
			_interviewNow.setVisibility(View.GONE);
			_listViewInterviewNow.setVisibility(View.GONE);
		} else {
			_interviewNow.setVisibility(View.VISIBLE);
			_listViewInterviewNow.setVisibility(View.VISIBLE);
			nowList.setAdapter(new LiveVideoListAdapter(
					_livevideoInfo_nowInterView, getContext(),
					FunctionType.PLAY, nowList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(nowList);

		}

		// Since RequestComplete stops this list at _INITNUM, the future section shows either
		// hidden or without its "more" button.
		if (_livevideoInfo_futureInterView.size() == 0) {
			_interviewFuture.setVisibility(View.GONE);
			_listViewInterviewFuture.setVisibility(View.GONE);
			_interviewMoreFutureButton.setVisibility(View.GONE);
		} else if (_livevideoInfo_futureInterView.size() <= _INITNUM) {
			_interviewFuture.setVisibility(View.VISIBLE);
			_listViewInterviewFuture.setVisibility(View.VISIBLE);
			_interviewMoreFutureButton.setVisibility(View.GONE);

			futureList.setAdapter(new LiveVideoListAdapter(
					_livevideoInfo_futureInterView, getContext(),
					FunctionType.OPENURL, futureList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(futureList);

		} else {
			_interviewFuture.setVisibility(View.VISIBLE);
			_listViewInterviewFuture.setVisibility(View.VISIBLE);
			_interviewMoreFutureButton.setVisibility(View.VISIBLE);

			futureList.setAdapter(new LiveVideoListAdapter(
					_livevideoInfo_futureInterView, getContext(),
					FunctionType.OPENURL, futureList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(futureList);

		}

		if (_livevideo_backInterView.size() == 0) {
			_interviewBack.setVisibility(View.GONE);
			_listViewInterviewBack.setVisibility(View.GONE);
			_interviewMoreBackButton.setVisibility(View.GONE);
		} else if (_livevideo_backInterView.size() <= _INITNUM) {
			_interviewBack.setVisibility(View.VISIBLE);
			_listViewInterviewBack.setVisibility(View.VISIBLE);
			_interviewMoreBackButton.setVisibility(View.GONE);

			backList.setAdapter(new LiveVideoListAdapter(
					_livevideo_backInterView, getContext(), FunctionType.PLAY,
					backList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(backList);

		} else {
			_interviewBack.setVisibility(View.VISIBLE);
			_listViewInterviewBack.setVisibility(View.VISIBLE);
			_interviewMoreBackButton.setVisibility(View.VISIBLE);

			backList.setAdapter(new LiveVideoListAdapter(
					_livevideo_backInterView, getContext(), FunctionType.PLAY,
					backList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(backList);

		}

	}

	/**
	 * Same three-way layout as the interview sections, applied to the other category's lists.
	 */
	private void inflateListViewOther(ListView nowList, ListView futureList,
			ListView backList) {
		if (_livevideoInfo_nowOther.size() == 0
				&& _livevideoInfo_futureOther.size() == 0
				&& _livevideo_backOther.size() == 0) {
			Message msg = new Message();
			msg.arg1 = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
		}
		// 其他
		if (_livevideoInfo_nowOther.size() == 0) {
			_otherNow.setVisibility(View.GONE);
			_listViewOtherNow.setVisibility(View.GONE);
		} else {
			_otherNow.setVisibility(View.VISIBLE);
			_listViewOtherNow.setVisibility(View.VISIBLE);
			nowList.setAdapter(new LiveVideoListAdapter(_livevideoInfo_nowOther,
					getContext(), FunctionType.PLAY, nowList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(nowList);
		}

		if (_livevideoInfo_futureOther.size() == 0) {
			_otherFuture.setVisibility(View.GONE);
			_listViewOtherFuture.setVisibility(View.GONE);
			_otherMoreFutureButton.setVisibility(View.GONE);
		} else if (_livevideoInfo_futureOther.size() <= _INITNUM) {
			_otherFuture.setVisibility(View.VISIBLE);
			_listViewOtherFuture.setVisibility(View.VISIBLE);
			_otherMoreFutureButton.setVisibility(View.GONE);

			futureList.setAdapter(new LiveVideoListAdapter(
					_livevideoInfo_futureOther, getContext(),
					FunctionType.OPENURL, futureList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(futureList);

		} else {
			_otherFuture.setVisibility(View.VISIBLE);
			_listViewOtherFuture.setVisibility(View.VISIBLE);
			_otherMoreFutureButton.setVisibility(View.VISIBLE);

			futureList.setAdapter(new LiveVideoListAdapter(
					_livevideoInfo_futureOther, getContext(),
					FunctionType.OPENURL, futureList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(futureList);

		}

		if (_livevideo_backOther.size() == 0) {
			_otherBack.setVisibility(View.GONE);
			_listViewOtherBack.setVisibility(View.GONE);
			_otherMoreBackButton.setVisibility(View.GONE);
		} else if (_livevideo_backOther.size() <= _INITNUM) {
			_otherBack.setVisibility(View.VISIBLE);
			_listViewOtherBack.setVisibility(View.VISIBLE);
			_otherMoreBackButton.setVisibility(View.GONE);

			backList.setAdapter(new LiveVideoListAdapter(_livevideo_backOther,
					getContext(), FunctionType.PLAY, backList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(backList);

		} else {
			_otherBack.setVisibility(View.VISIBLE);
			_listViewOtherBack.setVisibility(View.VISIBLE);
			_otherMoreBackButton.setVisibility(View.VISIBLE);

			backList.setAdapter(new LiveVideoListAdapter(_livevideo_backOther,
					getContext(), FunctionType.PLAY, backList));

			ListViewHeight_Utility.setListViewHeightBasedOnChildren(backList);

		}

	}

	/**
	 * Shows the error text in a long toast; unlike a null result, it does not post MESSAGE_NODATA,
	 * and the lists stay as they were.
	 */
	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		Toast.makeText(_context, errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Re-requests the tab shown (_isSport while it is NBA). The result goes through
	 * RequestComplete like any tab request.
	 */
	public void refresh(Context context) {
		if (_isSport) {
			WebApi.getLiveVideoList(context, LiveView.this, "NBA");
		} else {
			// Without NBA selected, the key comes from football, then interview, and "其他" when
			// neither button is selected.
			WebApi.getLiveVideoList(context, LiveView.this, _footballButton.isSelected() ? "足球"
					: _interViewButton.isSelected() ? "嘉宾访谈" : "其他");
		}
	}
}
