/*
 * Shows one video channel as a pull-to-refresh list with sort buttons and a category dialog,
 * loading pages through WebApi. Every request carries a tag, and the reply comes back through
 * RequestComplete or RequestError. RequestComplete updates the shared _videoList and posts a
 * message to MessageListener whose what is that tag; on null data, or from RequestError, it posts
 * MESSAGE_NODATA instead. The constructor's first request and refresh() are tagged with the
 * channel type, sorts and category picks with their own codes, and later pages with
 * MESSAGE_GETMORE after a MESSAGE_LOADMORE message. The two inner adapters fill the category
 * dialog: one row per filter type, each holding a grid of values whose clicks reload page one.
 */
package com.sina.videocompanion.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.VideoListAdapter;
import com.sina.videocompanion.model.ChannelFilter;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.ChannelType;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.SortType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;
import com.sina.videocompanion.util.WebImageApi;

import java.util.ArrayList;

public class ChannelView extends LinearLayout implements AsyncRequest {

	private LayoutInflater _inflater;
	private ChannelFilter _channelFilter;
	/**
	 * Written by every GridViewChannelAdapter constructor, so it holds the filter type of the most
	 * recently built grid.
	 */
	private String _filterType;
	private TextView _tvTitle;
	private ArrayList<Video> _videoList;
	private MyListView _listview;
	private VideoListAdapter _adapter;
	/**
	 * Sent with every request, so sorting, refresh, retry and paging all reuse the last chosen
	 * order.
	 */
	private SortType _sortType = SortType.TIME;
	/**
	 * One-based page number. Sorting, refresh and a category pick reset it to 1, and
	 * MESSAGE_LOADMORE increments it.
	 */
	private int _pageIndex = 1;
	/**
	 * Posting this to MessageListener advances _pageIndex and requests the next page tagged
	 * MESSAGE_GETMORE.
	 */
	public static final int MESSAGE_LOADMORE = 34;
	/**
	 * These codes double as request tags and handler message codes. They share one switch with the
	 * ChannelType constants, so Java rejects any value that equals one of those cases.
	 */
	private final int MESSAGE_CATEGORY = 30;
	private final int MESSAGE_SORT = 31;
	private final int MESSAGE_GETMORE = 32;
	private final int MESSAGE_NODATA = 33;
	private final int MESSAGE_NOMOREDATA = 35;
	private Button _timeNew, _hotBtn, _category;
	private ImageView _noDataImageView;
	/**
	 * For the music channel, the grid index of the selected value in each of the five filter
	 * types; getView uses it to highlight that cell.
	 */
	private int _position1 = 0, _position2 = 0, _position3 = 0,_position4=0,_position5=0;
	/**
	 * The music channel sends all five filters on every request. Each starts at its type's first
	 * value and is updated in place when a value of that type is clicked.
	 */
	private ChannelFilter _channelFilter1 = new ChannelFilter(ChannelType.MUSIC, "风格", "全部", "", ""),
	                      _channelFilter2 = new ChannelFilter(ChannelType.MUSIC, "地区", "全部", "", ""),
	                      _channelFilter3 = new ChannelFilter(ChannelType.MUSIC, "年代", "全部", "", ""),
					      _channelFilter4 = new ChannelFilter(ChannelType.MUSIC, "类别", "全部", "", ""),
					      _channelFilter5 = new ChannelFilter(ChannelType.MUSIC, "版本", "全部", "", "");
	/**
	 * _num is the list size just before a MESSAGE_GETMORE page is appended, so the handler can
	 * tell whether anything was added.
	 */
	private int _channelType,_num;
	Dialog _clearDialog;
	/**
	 * The dialog as shown, kept so a grid cell click can cancel it.
	 */
	DialogInterface _dialogItem;

	public ChannelView(Context context, int type) {
		super(context);
		WebImageApi.clearQueue();
		// Set before init runs, because init reads it to decide which filter controls to show.
		_channelType = type;
		// The first request goes out before the layout is inflated. Its reply is tagged with the
		// channel type, so the handler's channel cases build the first adapter.
		if (type == ChannelType.MOVIE) {
			_sortType = SortType.TIME;
			WebApi.getChannelCategoryList(type, _channelFilter, _sortType, _pageIndex, context, this, type);
		} else if (type == ChannelType.TELEPLAY || type == ChannelType.ARTS) {
			_sortType = SortType.FAVORITE;
			WebApi.getChannelCategoryList(type, _channelFilter, _sortType, _pageIndex, context, this, type);
		} else if (type == ChannelType.MUSIC) {
			_sortType = SortType.TIME;
			WebApi.getChannelMusicList(_channelFilter1, _channelFilter2, _channelFilter3,_channelFilter4,_channelFilter5, _sortType, _pageIndex, context, this, type);
		} else {
			WebApi.getChannelCategoryList(type, _channelFilter, _sortType, _pageIndex, context, this, type);
		}
		View v = LayoutInflater.from(context).inflate(R.layout.channel_layout, this, true);
		init(v, context);
	}

	/**
	 * The layout-inflation constructor sends no request and leaves _channelType at 0, so nothing
	 * loads until refresh or a retry.
	 */
	public ChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebImageApi.clearQueue();
		View v = LayoutInflater.from(context).inflate(R.layout.channel_layout, this, true);
		init(v, context);
	}

	private void init(View v, final Context context) {
		_inflater = LayoutInflater.from(context);
		_timeNew = (Button) findViewById(R.id.zui_new);
		_hotBtn = (Button) findViewById(R.id.zui_hot);
		_category = (Button) findViewById(R.id.fen_category);
		_noDataImageView = (ImageView) findViewById(R.id.channel_imageView1);	
		_listview = (MyListView) findViewById(R.id.music_layout);
		_listview.setDivider(null);
		_listview.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// refresh() runs on the worker thread after a one-second pause. Its reply is
				// tagged with the channel type and rebuilds the adapter through the channel-type
				// cases.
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
						_listview.onRefreshComplete();
					}
				}.execute((Void) null);
			}
		});
		// CHILDCARE, GKK and ECONOMIC hide the whole filter bar, so their sort and category
		// buttons get no listeners.
		if (_channelType == ChannelType.CHILDCARE || _channelType == ChannelType.ECONOMIC || _channelType == ChannelType.GKK) {
			findViewById(R.id.filterLayout).setVisibility(View.GONE);
		} else {
			// This overwrites the FAVORITE sort chosen in the constructor for TELEPLAY and ARTS.
			// The initial request has already been sent with FAVORITE, but later sorts, refreshes
			// and pages use TIME until a button is tapped.
			_sortType = SortType.TIME;
			_timeNew.setSelected(true);
			_hotBtn.setSelected(false);

			 // Sort buttons are hidden for these channel types, but the category button stays and
			 // still opens the filter dialog.
			 if (_channelType == ChannelType.NEWS|| _channelType == ChannelType.SPORTS ||_channelType == ChannelType.PLAYGAME ||_channelType == ChannelType.FUNNY || _channelType == ChannelType.PAIKE || _channelType == ChannelType.SOFTVIDEO || _channelType == ChannelType.FASHION || _channelType == ChannelType.CHILDCARE
						|| _channelType == ChannelType.ECONOMIC || _channelType == ChannelType.GKK) {
				_timeNew.setVisibility(TextView.GONE);
				_hotBtn.setVisibility(TextView.GONE);
			}

			View.OnClickListener sortEvent = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == _timeNew) {
						_sortType = SortType.TIME;
						_timeNew.setSelected(true);
						_hotBtn.setSelected(false);
					} else {
						_sortType = SortType.FAVORITE;
						_timeNew.setSelected(false);
						_hotBtn.setSelected(true);
					}
					// A new order always starts again from the first page, and the MESSAGE_SORT
					// reply replaces the adapter.
					_pageIndex = 1;
					if (_channelType == ChannelType.MUSIC) {
						WebApi.getChannelMusicList(_channelFilter1, _channelFilter2, _channelFilter3,_channelFilter4,_channelFilter5, _sortType, _pageIndex, getContext(), ChannelView.this, MESSAGE_SORT);
					} else {
						WebApi.getChannelCategoryList(_channelType, _channelFilter, _sortType, _pageIndex, getContext(), ChannelView.this, MESSAGE_SORT);
					}
				}
			};

			_timeNew.setOnClickListener(sortEvent);
			_hotBtn.setOnClickListener(sortEvent);

			_category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customCategoryDialog();
				}
			});

		}
	}

	/**
	 * Called on the AsyncTask worker thread, and passes null where other calls pass a Context.
	 * Tagging with the channel type makes the reply rebuild the adapter rather than append.
	 */
	public void refresh() {
		_pageIndex = 1;
		if (_channelType == ChannelType.MUSIC) {
			WebApi.getChannelMusicList(_channelFilter1, _channelFilter2,_channelFilter3,_channelFilter4,_channelFilter5, _sortType, _pageIndex, null, ChannelView.this, _channelType);
		} else {
			WebApi.getChannelCategoryList(_channelType, _channelFilter, _sortType, _pageIndex,null, ChannelView.this, _channelType);
		}
	}

	/**
	 * Once header or footer views are added, ListView wraps its adapter in a
	 * HeaderViewListAdapter, so the wrapper is unwrapped first. The VideoListAdapter is then
	 * recycled and detached.
	 */
	public void recycle() {
		ListAdapter adapter = _listview.getAdapter();
		if (adapter != null && adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof VideoListAdapter) {
			((VideoListAdapter) adapter).recycle();
			_listview.setAdapter(null);
		}
	}

	
	/**
	 * Created while the view is constructed, so it runs on the looper of the constructing thread.
	 * All view changes after a request go through here.
	 */
	public Handler MessageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CATEGORY:
				_listview.setVisibility(View.VISIBLE);
				_noDataImageView.setVisibility(View.GONE);
				operateCategory();
				_adapter = new VideoListAdapter(_videoList, getContext(), _channelType, _listview);
				_listview.setAdapter(_adapter);
				break;
			case MESSAGE_SORT:
				_listview.setVisibility(View.VISIBLE);
				_noDataImageView.setVisibility(View.GONE);
				operateSort();
				_adapter = new VideoListAdapter(_videoList, getContext(), _channelType, _listview);
				_listview.setAdapter(_adapter);
				break;
				
			case MESSAGE_NOMOREDATA:
				_listview.setVisibility(View.VISIBLE);
				Toast.makeText(getContext(), "没有更多视频...", Toast.LENGTH_LONG).show();
				_listview.removeFooterView(_listview.getFooterView());
				break;
			case MESSAGE_GETMORE:
				_listview.setVisibility(View.VISIBLE);
				_noDataImageView.setVisibility(View.GONE);
				// A first page of 0 to 19 items, or a later page that added nothing (for example
				// _num 40 and size still 40), shows the no-more toast; only the last case also
				// drops the footer.
				if (_pageIndex == 1 && _videoList.size() == 0) {
					Toast.makeText(getContext(), "没有更多视频...", Toast.LENGTH_LONG).show();
				} else if (_pageIndex == 1 && (_videoList.size() > 0 && _videoList.size() < 20)) {
					Toast.makeText(getContext(), "没有更多视频...", Toast.LENGTH_LONG).show();					
				} else if (_pageIndex > 1 && (_videoList.size()- _num == 0)) {
					Toast.makeText(getContext(), "没有更多视频...", Toast.LENGTH_LONG).show();
					_listview.removeFooterView(_listview.getFooterView());
				}	
				// Appended items already sit in the list the adapter holds, so a notify is enough
				// and no new adapter is built.
				_adapter.notifyDataSetChanged();
				
				break;
			case MESSAGE_NODATA:
				_noDataImageView.setVisibility(View.VISIBLE);
				_noDataImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A retry reuses the current page index. The first page is tagged with the
						// channel type, so its reply rebuilds the list; a later page is appended.
						_noDataImageView.setVisibility(View.GONE);
						if (_channelType == ChannelType.MUSIC) {
							WebApi.getChannelMusicList(_channelFilter1, _channelFilter2,_channelFilter3,_channelFilter4,_channelFilter5, _sortType, _pageIndex, getContext(), ChannelView.this, _pageIndex > 1 ? MESSAGE_GETMORE : _channelType);
						} else {
							WebApi.getChannelCategoryList(_channelType, _channelFilter, _sortType, _pageIndex, getContext(), ChannelView.this, _pageIndex > 1 ? MESSAGE_GETMORE : _channelType);
						}
					}
				});
				break;
			case MESSAGE_LOADMORE:
				// The page number is raised before the request, so the GETMORE reply appends page
				// _pageIndex to the current list.
				_pageIndex++;
				if (_channelType == ChannelType.MUSIC) {
					WebApi.getChannelMusicList(_channelFilter1, _channelFilter2,_channelFilter3,_channelFilter4,_channelFilter5, _sortType, _pageIndex, getContext(), ChannelView.this, MESSAGE_GETMORE);
				} else {
					WebApi.getChannelCategoryList(_channelType, _channelFilter, _sortType, _pageIndex, getContext(), ChannelView.this, MESSAGE_GETMORE);
				}
				break;

			// initial loads and refreshes report back with the channel type
			case ChannelType.TELEPLAY:
			case ChannelType.MOVIE:
			case ChannelType.CARTOON:
			case ChannelType.ARTS:
			case ChannelType.JLP:
			case ChannelType.MUSIC:
			case ChannelType.NEWS:
			case ChannelType.SPORTS:
			case ChannelType.PLAYGAME:
			case ChannelType.FASHION:
			case ChannelType.CHILDCARE:
			case ChannelType.PAIKE:
			case ChannelType.SOFTVIDEO:
			case ChannelType.FUNNY:
			case ChannelType.GKK:
			case ChannelType.ECONOMIC:
				// The old adapter is recycled before a new one wraps the replaced _videoList.
				if (_listview != null) {
					_listview.setVisibility(View.VISIBLE);
					_noDataImageView.setVisibility(View.GONE);
					recycle();
					_adapter = new VideoListAdapter(_videoList, getContext(), _channelType, _listview);
					_listview.setAdapter(_adapter);
				}
				break;
			default:
				break;
			}
		}

		// Only an empty result has any effect here: a short toast that this sort has no videos.
		private void operateSort() {
			if (_videoList.size() == 0) {
				Toast.makeText(getContext(), "该排序暂时没有视频...", Toast.LENGTH_SHORT).show();
			} else if (_videoList.size() > 0 && _videoList.size() < 20) {

			}
		}

		private void operateCategory() {
			if (_videoList.size() == 0) {
				Toast.makeText(getContext(), "该分类暂时没有视频...", Toast.LENGTH_SHORT).show();
			} else if (_videoList.size() > 0 && _videoList.size() < 20) {
			}
		}
	};

	/**
	 * Each call inflates a new list. A dialog is created only if none is showing, so a second tap
	 * while it is open does nothing visible.
	 */
	private void customCategoryDialog() {
		View myView = LayoutInflater.from(getContext()).inflate(R.layout.channel_category, null);
		ListView listview = (ListView) myView.findViewById(R.id.channelDivideCategorylistview);
		listview.setAdapter(new ChannelCategoryListAdapter());
		if (_clearDialog == null || !_clearDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setView(myView);
			_clearDialog = builder.create();
			_clearDialog.show();
			_dialogItem = _clearDialog;
		}
	}

	@Override
	public void RequestComplete(Object context, Object data) {
		Message msg = new Message();
		msg.obj = context;
		if (data != null) {
			ArrayList<Video> videos = (ArrayList<Video>) data;
			if (!context.equals(MESSAGE_GETMORE)) {
				for (int i = 0; i < videos.size(); i++) {
					Video v = videos.get(i);
					// Movie and teleplay videos get a channel label; other channels keep whatever
					// the reply set.
					if (_channelType == ChannelType.MOVIE) {
						v.channelType = "电影";
					} else if (_channelType == ChannelType.TELEPLAY) {
						v.channelType = "电视剧";
					}
				}
				_videoList = videos;
			} else {
				// Recorded before appending, so the GETMORE handler can compare sizes afterwards.
				_num = _videoList.size();
				if (videos.size() == 0) {
					// An empty page posts MESSAGE_NOMOREDATA first. The MESSAGE_GETMORE message
					// below is still sent after it.
					msg.what = MESSAGE_NOMOREDATA;
					MessageListener.sendMessage(msg);
				} else {
					for (int i = 0; i < videos.size(); i++) {
						Video v = videos.get(i);
						if (_channelType == ChannelType.MOVIE) {
							v.channelType = "电影";
						} else if (_channelType == ChannelType.TELEPLAY) {
							v.channelType = "电视剧";
						}
						Utility.LogD("test", " v.title="+v.title);
						_videoList.add(v);
					}
				}
			}
			// msg.obj is not carried into this message; only the tag reaches the handler, as its
			// what code.
			MessageListener.sendEmptyMessage((Integer) context);
		} else {
			// Null data is handled like a request error: the retry image appears and the list
			// keeps its last contents.
			msg.what = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
			Utility.LogD("test", "faild");
		}
	}

	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		Message msg = new Message();
		msg.obj = context;
		msg.what = MESSAGE_NODATA;
		MessageListener.sendMessage(msg);
	}

	public class ChannelCategoryListAdapter extends BaseAdapter {

		String[] typeItems;

		public ChannelCategoryListAdapter() {
			super();
			// Filter type names for this channel, one per dialog row, each passed to a grid as the
			// type to load values for.
			typeItems = DbUtil.getChannelFilterType(_channelType);
		}

		@Override
		public int getCount() {
			return typeItems.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on each call and convertView is ignored, so each row builds
			// its own grid adapter.
			View v = _inflater.inflate(R.layout.channel_category_item, null);
			// Stored in the outer field, so _tvTitle ends up holding the title of the last row
			// built.
			_tvTitle = (TextView) v.findViewById(R.id.divideCategoryTitle);
			_tvTitle.setText(typeItems[position]);
			GridView gridview = (GridView) v.findViewById(R.id.gridview);
			GridViewChannelAdapter grid = new GridViewChannelAdapter(getContext(), _tvTitle.getText().toString());
			gridview.setAdapter(grid);
			ArrayList<ChannelFilter> _gridItems = grid.getGridItem();
			// Rows are three cells wide: 7 values give 7/3+1 = 3 rows, 6 give 2, and an empty grid
			// still gets 1.
			int gridNum = 0;
			if (_gridItems.size() % 3 != 0) {
				gridNum = (_gridItems.size() / 3) + 1;
			} else {
				if (_gridItems.size() < 2) {
					gridNum = gridNum + 1;
				} else {
					gridNum = _gridItems.size() / 3;
				}
			}
			// With fewer than three filter types the grid height is set to four rows whatever the
			// value count.
			if (typeItems.length < 3) {
				gridNum = 4;
			}
			setGridViewHight(gridNum, gridview);
			return v;
		}

		/**
		 * Each row is 35 dp rounded to pixels, e.g. density 2.0 gives 70 px and 3 rows give 210
		 * px. With no current MainActivity the height is left as laid out. The grid's layout
		 * params must be LinearLayout params for the cast to work.
		 */
		public void setGridViewHight(int gridNum, GridView gridView) {
			MainActivity instance = MainActivity.getCurrentInstance();
			int height = 0;
			if (instance != null) {
				WindowManager wm = MainActivity.getCurrentInstance().getWindowManager();
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				height = (int) ((35 * dm.density) + 0.5) * gridNum;
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				linearParams.height = height;
				gridView.setLayoutParams(linearParams);
			}
		}
	}

	public class GridViewChannelAdapter extends BaseAdapter {

		private Context _context;
		private String _filterName;
		ArrayList<ChannelFilter> _gridItems = null;

		/**
		 * Values come from DbUtil for this channel and the row's filter type; the type is stored
		 * in the outer _filterType field.
		 */
		GridViewChannelAdapter(Context context, String filterType) {
			_context = context;
			_filterType = filterType;
			_gridItems = DbUtil.getDefaultChannelFilter(_channelType, _filterType);
		}

		public ArrayList<ChannelFilter> getGridItem() {
			return _gridItems;
		}

		@Override
		public int getCount() {
			return _gridItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TextView textview;
			// Reused cells keep their settings from first creation; only text, tag, background and
			// listener are set again below.
			if (convertView == null) {
				textview = new TextView(_context);
				textview.setPadding(2, 2, 2, 2);
				textview.setTextColor(Color.BLACK);
				textview.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textview.setGravity(Gravity.CENTER_HORIZONTAL);
				textview.setTextSize(15);
			} else {
				textview = (TextView) convertView;
			}

			final ChannelFilter filter = _gridItems.get(position);
			_filterName = filter.getFilterName();
			textview.setText(_filterName);
			textview.setTag(filter);
			
			// highlight the currently selected filter
			
			if (_channelType != ChannelType.MUSIC) {
				// For non-music channels only one filter is active at a time. A grid highlights
				// the cell matching it, or its first cell when the active filter is of another
				// type or none has been chosen yet.
				if (position == 0&& (_channelFilter == null || !filter.getFilterType().equals(_channelFilter.getFilterType())) 
						|| (_channelFilter != null && filter.getFilterType().equals(_channelFilter.getFilterType()) && 
								filter.getFilterName().equals(_channelFilter.getFilterName()))) {
					textview.setBackgroundResource(R.drawable.channel_tab_select);
				}
			} else {
				// For the music channel each filter type keeps its own selected position, so one
				// cell can be highlighted in every grid at once.
				if (filter.getFilterType().equals("风格")) {
					if (_position1 == position)
						textview.setBackgroundResource(R.drawable.channel_tab_select);
				} else if (filter.getFilterType().equals("地区")) {
					if (_position2 == position)
						textview.setBackgroundResource(R.drawable.channel_tab_select);
				} else if (filter.getFilterType().equals("年代")) {
					if (_position3 == position)
						textview.setBackgroundResource(R.drawable.channel_tab_select);
				} else if (filter.getFilterType().equals("类别")) {
					if (_position4 == position)
						textview.setBackgroundResource(R.drawable.channel_tab_select);
				} else if (filter.getFilterType().equals("版本")) {
					if (_position5 == position)
						textview.setBackgroundResource(R.drawable.channel_tab_select);
				}
			}
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final TextView view = textview;
					view.setClickable(true);
					ChannelFilter filter = (ChannelFilter) v.getTag();
					// Outside the music channel this single filter is the whole category
					// selection, so a pick in one type replaces a pick in any other.
					_channelFilter = filter;
					if (filter.getFilterType().equals("风格")) {
						_position1 = position;
						_channelFilter1.setFilterName(filter.getFilterName());
						_channelFilter1.setParameterName(filter.getParameterName());
						_channelFilter1.setParameterValue(filter.getParameterValue());
					} else if (filter.getFilterType().equals("地区")) {
						_position2 = position;
						_channelFilter2.setFilterName(filter.getFilterName());
						_channelFilter2.setParameterName(filter.getParameterName());
						_channelFilter2.setParameterValue(filter.getParameterValue());
					} else if (filter.getFilterType().equals("年代")) {
						_position3 = position;
						_channelFilter3.setFilterName(filter.getFilterName());
						_channelFilter3.setParameterName(filter.getParameterName());
						_channelFilter3.setParameterValue(filter.getParameterValue());
					}else if (filter.getFilterType().equals("类别")) {
						_position4 = position;
						_channelFilter4.setFilterName(filter.getFilterName());
						_channelFilter4.setParameterName(filter.getParameterName());
						_channelFilter4.setParameterValue(filter.getParameterValue());
					}else if (filter.getFilterType().equals("版本")) {
						_position5 = position;
						_channelFilter5.setFilterName(filter.getFilterName());
						_channelFilter5.setParameterName(filter.getParameterName());
						_channelFilter5.setParameterValue(filter.getParameterValue());
					}
					// The dialog is cancelled right after, so this highlight is only visible until
					// it closes.
					view.setBackgroundResource(R.drawable.channel_tab_select);
					_dialogItem.cancel();
					_pageIndex = 1;
					// A MESSAGE_NOMOREDATA or short-page reply may have removed the footer, so it
					// is added back before loading page one again.
					if( _listview.getFooterViewsCount()==0)
						_listview.addFooterView(ChannelView.this._listview.getFooterView());
					if (_channelType == ChannelType.MUSIC) {
						
						// Page 1 is passed directly, and the MESSAGE_CATEGORY tag makes the reply
						// replace the adapter instead of appending.
						WebApi.getChannelMusicList(_channelFilter1, _channelFilter2,_channelFilter3,_channelFilter4,_channelFilter5, _sortType, 1, getContext(), ChannelView.this, MESSAGE_CATEGORY);
					} else {
						WebApi.getChannelCategoryList(_channelType, _channelFilter, _sortType, 1, getContext(), ChannelView.this, MESSAGE_CATEGORY);
					}
				}

			});
			
			return textview;
		}
		
	}

}
