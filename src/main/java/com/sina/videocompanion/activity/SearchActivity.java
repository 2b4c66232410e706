/*
 * Runs a video search screen with two panels: a start panel whose grid lists keywords fetched from
 * WebApi, and a results panel with a pull-to-refresh list plus type and sort spinners. Every
 * request goes through WebApi with this activity as the AsyncRequest callback and a tag:
 * "SearchView" for a fresh page, "getMoreView" for the next page, and one starting with "Keyword"
 * for the keyword list. RequestComplete and RequestError store the data in fields and post a
 * Message whose arg1 picks the case in MessageListener, which rebuilds adapters and views.
 * _keyWord, _pageIndex, _searchFilterType and _searchSortType are shared state that each later
 * request reuses, so a keyword must be set before any filter, sort, refresh or paging request.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.SearchResultAdapter;
import com.sina.videocompanion.adapter.VideoListAdapter;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.SearchFilterType;
import com.sina.videocompanion.util.SearchSortType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends Activity implements AsyncRequest{
	private Context _context;
	TextView _mainTitle;
	LinearLayout 
	_search_start,_search_result;
	ImageView _researchButton;
	TextView _backButton;
	ImageButton _searchButton;
	String _keyWord;
	SearchFilterType _searchFilterType;
	SearchSortType _searchSortType;
	
	GridView 		_keywordGridView;
	
	/**
	 * These codes travel in Message.arg1, not Message.what. MESSAGE_GETMORE is public so code
	 * outside this class can post it to MessageListener to load the next page.
	 */
	private final int MESSAGE_REQUESTCOMPLETE = 0;
	private final int MESSAGE_REQUESTERROR = 1;
	private final int MESSAGE_GETKEYWORDS = 3;
	private final int MESSAGE_NOMOREVIDEO = 4;
	public static final int MESSAGE_GETMORE=5;
	private final int MESSAGE_SETMORE=6;
	private LinearLayout _noDataImageView;		
	
	MyListView		_searchResultListView;
	ArrayList<Video> _videoInfoList;
	Video _video;
	SearchResultAdapter _adapter;
	EditText _search_ET;
	/**
	 * True while the results panel is shown; the back control reads it to return to the start
	 * panel instead of finishing.
	 */
	private boolean _isResult = false;
	/**
	 * Zero-based page of the last search request: a fresh search sets it to 0, each more request
	 * adds 1, and an empty more reply takes 1 away.
	 */
	private int _pageIndex = 0;
	Spinner _spinnerType,_spinnerSort;
	/**
	 * _flagType is recomputed on every showSearchResultView call, while _flagSort only starts
	 * false and is never reset here.
	 */
	private boolean _flagType = false;
	private boolean _flagSort = false;
	
	ArrayList<String> _keyWordsList = new ArrayList<String>();
	
	ImageButton _searchSortButton; 
	View _searchSortView;
	PopupWindow _searchSortWindow;
	LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_context = this;
		setContentView(R.layout.search_layout);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void init() {
		// The keyword request goes out before any view is looked up; its reply only reaches the
		// grid when MessageListener handles the posted MESSAGE_GETKEYWORDS.
		WebApi.getSearchKeywords(_context,this,"Keyword");
		inflater=LayoutInflater.from(_context);
		_noDataImageView = (LinearLayout)findViewById(R.id.live_LinearLayout);
		_mainTitle = (TextView) findViewById(R.id.searchMainTitle);
		_mainTitle.setText("搜索视频");
		_backButton = (TextView) findViewById(R.id.search_backImage);
		_backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the results panel, back restores the start panel and title rather than
				// closing the activity.
				if(_isResult){
					_mainTitle.setText("搜索视频");
					_search_start.setVisibility(View.VISIBLE);
					_search_result.setVisibility(View.GONE);
					_isResult=false;
				}else{
					finish();
				}
				
			}
		});
		
		MenuView _bottommenuView=(MenuView)findViewById(R.id.BottomMenuView);
	     _videoInfoList = new ArrayList<Video>();
	     _spinnerType = (Spinner) findViewById(R.id.spinner1);
	     _spinnerSort = (Spinner) findViewById(R.id.spinner2);
	     ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(_context, R.array.search_type,android.R.layout.simple_spinner_item);
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     _spinnerType.setAdapter(adapter);
	     
	     ArrayAdapter<CharSequence> adapter2=ArrayAdapter.createFromResource(_context, R.array.search_sort,android.R.layout.simple_spinner_item);
	     adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     _spinnerSort.setAdapter(adapter2);
	     
	     _search_start=(LinearLayout)findViewById(R.id.search_LinearLayout);
	     _search_result=(LinearLayout)findViewById(R.id.search_result_LinearLayout);
	     _searchButton=(ImageButton)findViewById(R.id.search_imageButton1);
	     _search_ET=(EditText)findViewById(R.id.search_editText1);
	     _keywordGridView=(GridView)findViewById(R.id.search_gridView1);
	     
	     _searchResultListView = (MyListView) findViewById(R.id.search_listView1);
	     _searchResultListView.setonRefreshListener(new MyListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Pull-to-refresh waits one second on a background thread, then calls refresh
					// to ask for page 0 again; onRefreshComplete runs on the UI thread after
					// doInBackground returns.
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
							_searchResultListView.onRefreshComplete();
						}
					}.execute((Void) null);
				}

			});

		
		 _searchButton.setOnClickListener(new View.OnClickListener() {
			
			 public void onClick(View v) {				
				 // The text is trimmed, so input of only spaces counts as empty and shows a toast
				 // instead of searching.
				 _keyWord = _search_ET.getText().toString().trim();
				 if(_keyWord.equals("")&&_keyWord!=null){
					 Toast.makeText(_context, "关键字不能为空", Toast.LENGTH_SHORT).show();
				 }else{
					 showSearchResultView();
					 // A typed search starts at page 0 with filter and sort NONE, the values
					 // showSearchResultView has just stored.
					 _pageIndex = 0;
					 WebApi.searchVideo(_keyWord, _pageIndex, SearchFilterType.NONE, SearchSortType.NONE, _context, SearchActivity.this, "SearchView");
					 _isResult=true;
				 }
			}
		});
	}
	/**
	 * Switches to the results panel, resets the stored filter and sort to NONE, moves the spinners
	 * to type position 2 and sort position 0, then installs new listeners. Each listener maps its
	 * position to an enum value and, only when that differs from the stored one, stores it and
	 * asks for page 0 with both stored values. For example, picking sort position 1 while the sort
	 * is NONE stores Playtimes and searches again.
	 */
	private void showSearchResultView(){
		_searchFilterType= SearchFilterType.NONE;
		_searchSortType=SearchSortType.NONE;
		_search_start.setVisibility(View.GONE);
		 _search_result.setVisibility(View.VISIBLE);
		 // Position 2 maps to XW in the type listener below. The callback this triggers, when the
		 // selection moves, is the one the flag skips.
		 _flagType = _spinnerType.getSelectedItemPosition() == 2;
		 _spinnerType.setSelection(2);
		 _spinnerSort.setSelection(0);
		 _spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The first selection callback is skipped
				if(!_flagType){
					_flagType=true;
				}else{
					// Starting from the stored value means a position outside 0 to 7 leaves the
					// filter as it was and sends no request.
					SearchFilterType filterType=_searchFilterType;	
					if (position == 0) {
						filterType= SearchFilterType.DSJ;
					}
					else if (position == 1) {
						filterType= SearchFilterType.DY;
					}
					else if (position == 2) {
						filterType= SearchFilterType.XW;
					}else if (position == 3) {
						filterType= SearchFilterType.DSJM;
					}else if (position == 4) {
						filterType= SearchFilterType.JBLT;
					}else if (position == 5) {
						filterType= SearchFilterType.JLP;
					}else if (position == 6) {
						filterType= SearchFilterType.DH;
					}else if(position==7){
						filterType= SearchFilterType.YC;
					}
				
					if(filterType!=_searchFilterType){
						_searchFilterType=filterType;
						_pageIndex = 0;
						WebApi.searchVideo(_keyWord, _pageIndex, _searchFilterType, _searchSortType, _context, SearchActivity.this, "SearchView");
						
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		 _spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The first selection callback is skipped
				if(!_flagSort){
					_flagSort=true;
				}else{
					// As with the type spinner, a position above 4 keeps the stored sort and sends
					// nothing.
					SearchSortType sortType=_searchSortType;					
					if (position == 0) {
						sortType= SearchSortType.NONE;
					}else if (position == 1) {
						sortType= SearchSortType.Playtimes;
					}
					else if (position == 2) {
						sortType= SearchSortType.Videolength;
					}
					else if (position == 3) {
						sortType= SearchSortType.Comments;
					}else if (position == 4) {
						sortType= SearchSortType.Digitst;
					}
					if(sortType!=_searchSortType){
						_searchSortType=sortType;
						_pageIndex = 0;
						WebApi.searchVideo(_keyWord, _pageIndex, _searchFilterType, _searchSortType, _context, SearchActivity.this, "SearchView");
						
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	
	/**
	 * Called with the tag given to the request. Null data is only logged. A non-null value is cast
	 * to ArrayList<Video> before the tag is checked; the keyword branch still works because
	 * generic casts are unchecked at runtime.
	 */
	public void RequestComplete(Object context, Object data) {
		Message msg = new Message();
		
		if (data != null) {
			ArrayList<Video> videos=(ArrayList<Video>)data;
			if (context.equals("SearchView")) {
				
				_videoInfoList =videos;
				// An empty fresh page is posted as MESSAGE_REQUESTERROR, so the no-data view
				// appears instead of an empty list.
				if (_videoInfoList.size() != 0) {
					msg.arg1 = MESSAGE_REQUESTCOMPLETE;
					msg.obj = context;
					MessageListener.sendMessage(msg);
				}else{
					msg.arg1 = MESSAGE_REQUESTERROR;
					msg.obj = context;
					MessageListener.sendMessage(msg);
				}
				
			}else if(context.toString().startsWith("Keyword")) {
				// The keyword list replaces the field wholesale; MESSAGE_GETKEYWORDS then builds
				// the grid from it.
				_keyWordsList = (ArrayList<String>) data;
				Utility.LogD("test", "_keyWordsList="+_keyWordsList.size());
				for (int i = 0; i < _keyWordsList.size(); i++) {
					Utility.LogD("test", _keyWordsList.get(i));
				}
				msg.arg1 = MESSAGE_GETKEYWORDS;
				msg.obj = context;
				MessageListener.sendMessage(msg);
			}else if(context.toString().startsWith("getMoreView")){
				// An empty next page posts MESSAGE_NOMOREVIDEO, whose handler steps _pageIndex
				// back. Example: page 2 comes back empty, _pageIndex goes from 2 to 1, and the
				// next MESSAGE_GETMORE asks for page 2 again.
				if (videos.size() == 0) {
					msg.arg1 = MESSAGE_NOMOREVIDEO;
					msg.obj = context;
					MessageListener.sendMessage(msg);
				} else {
					// Appends in order to _videoInfoList, keeping the earlier pages ahead of the
					// new ones.
					for (int i = 0; i < videos.size(); i++) {
						Video v = videos.get(i);
						_videoInfoList.add(v);
					}
					// the list shown grew: its adapter hears of it at once (replies come on the UI thread)
					_adapter.notifyDataSetChanged();
					msg.arg1 = MESSAGE_SETMORE;
					msg.obj = context;
					MessageListener.sendMessage(msg);
				}
			}
		
		}else{
			Utility.LogD("test","faild");
		}
	}
	/**
	 * Created when the activity is constructed, so its messages run on the main thread; it
	 * switches on arg1, not what.
	 */
	public Handler MessageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MESSAGE_REQUESTCOMPLETE:
				_noDataImageView.setVisibility(View.GONE);
				if (_videoInfoList.size() != 0) {
					_mainTitle.setText("搜索結果:"+_keyWord);
				} 			
				((SearchActivity)_context).recycle();
				// recycle has just released any earlier adapter; a new SearchResultAdapter is
				// built over the whole current list.
				_adapter = new SearchResultAdapter(_videoInfoList, _context, _searchResultListView);
				_searchResultListView.setAdapter(_adapter);
				
				break;
			case MESSAGE_SETMORE:
				if (_videoInfoList.size() != 0) {
					_adapter.notifyDataSetChanged();
				}
				break;

			case MESSAGE_NOMOREVIDEO:
				_pageIndex--;
				Toast.makeText(_context, "没有更多视频", Toast.LENGTH_SHORT).show();
				break;
				
			case MESSAGE_GETMORE:
				// Increments before requesting, so the request asks for the next page; its reply
				// comes back tagged getMoreView and is appended.
				_pageIndex++;
				WebApi.searchVideo(_keyWord, _pageIndex, _searchFilterType, _searchSortType, _context, SearchActivity.this, "getMoreView");
				break;
			case MESSAGE_REQUESTERROR:
				_mainTitle.setText("没有找到相关视频");
				((SearchActivity)_context).recycle();
				// the results of an earlier search go too
				_searchResultListView.setAdapter(null);
				_noDataImageView.setVisibility(View.VISIBLE);
				// Tapping the no-data view hides it and retries page 0 with the stored keyword,
				// filter and sort.
				_noDataImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						_noDataImageView.setVisibility(View.GONE);
						((SearchActivity)_context).recycle();
						_pageIndex = 0;
						WebApi.searchVideo(_keyWord, _pageIndex, _searchFilterType, _searchSortType, _context, SearchActivity.this, "SearchView");
					}
				});
				Toast.makeText(_context, "没有相关视频", Toast.LENGTH_SHORT).show();
				break;	
			case MESSAGE_GETKEYWORDS:
				_noDataImageView.setVisibility(View.GONE);
				((SearchActivity)_context).recycle();
				// Fills the grid from the list RequestComplete stored.
				_keywordGridView.setAdapter(new GridViewAdapter(_context,_keyWordsList));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Releases the current adapter, then asks for page 0 again with the stored keyword, filter and
	 * sort, passing null as the context argument to WebApi. The pull-to-refresh background task
	 * calls it.
	 */
	public void refresh() {
		((SearchActivity)_context).recycle();
		_pageIndex = 0;
		WebApi.searchVideo(_keyWord, _pageIndex, _searchFilterType, _searchSortType, null, this, "SearchView");
	}
	/**
	 * Unwraps a HeaderViewListAdapter, the wrapper a ListView puts around its adapter when it has
	 * header or footer views. Only when the inner adapter is a VideoListAdapter does it call that
	 * adapter's recycle and detach it; any other adapter stays set.
	 */
	public void recycle() {
		ListAdapter adapter = _searchResultListView.getAdapter();
		if (adapter != null && adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof VideoListAdapter) {
			((VideoListAdapter) adapter).recycle();
			_searchResultListView.setAdapter(null);
		}
	}
	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		// Only failures of a fresh search are shown; keyword and more failures post nothing.
		if (context.equals("SearchView")) {
			Message msg = new Message();
			msg.arg1 = MESSAGE_REQUESTERROR;
			msg.obj = context;
			MessageListener.sendMessage(msg);
		}
	}
    /**
     * Grid adapter over the keyword strings. Each cell is a TextView, and a click on it runs a new
     * search for that keyword.
     */
    public class GridViewAdapter extends BaseAdapter{
		private Context _context;
		private ArrayList<String> _list;
		
		GridViewAdapter(Context context ,ArrayList<String> list){
			this._context=context;
			this._list=list;
		}
		@Override
		public int getCount() {
			int allRows=_list.size();
			if(_list!=null){
			}
			return allRows;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates with the activity's shared inflater and no parent, for every call.
			View v=inflater.inflate(R.layout.search_keyword_item, null);
			TextView tv=(TextView)v.findViewById(R.id.search_textView1);
			tv.setText(_list.get(position));
			Utility.LogD("test", "_list.get(position)="+_list.get(position));
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position captured from getView picks the keyword when the cell is
					// clicked, not when it is drawn.
					_keyWord=_list.get(position);
					_isResult=true;
					_pageIndex = 0;
					showSearchResultView();
					// A keyword tap sets the keyword and switches to the results panel. It then
					// searches with the XW filter, which the type spinner shows, and no sort; more,
					// refresh and retry keep the filter.
					_searchFilterType = SearchFilterType.XW;
					WebApi.searchVideo(_keyWord, _pageIndex, _searchFilterType, SearchSortType.NONE, _context, SearchActivity.this, "SearchView");
				}
			});
			return v;
		}
		
	}
}
