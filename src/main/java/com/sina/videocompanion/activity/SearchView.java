/*
 * Hosts a video search screen with two panels: a start panel (an input box and a grid of preset
 * keywords) and a result panel (a list plus filter and sort spinners). A search from the button, a
 * keyword tap or a spinner change calls WebApi.searchVideo with this view as the callback and the
 * tag "SearchView". RequestComplete stores the returned videos in _videoInfoList and posts a
 * message to MessageListener, which rebuilds the list adapter. After a non-empty result, one
 * video-info request per item fills in that video's shareUrl, and each reply triggers another
 * adapter rebuild.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.SearchResultAdapter;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.SearchFilterType;
import com.sina.videocompanion.util.SearchSortType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;

import java.util.ArrayList;

public class SearchView extends LinearLayout implements AsyncRequest {

	public SearchView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates search_layout straight into this LinearLayout, so init can find the child views
		// with this view's own findViewById.
		View v = inflater.inflate(R.layout.search_layout, this, true);
		init(v, context);
	}

	/**
	 * Used when the view is declared in XML; does the same inflation and setup as the one-argument
	 * constructor.
	 */
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.search_layout, this, true);
		init(v, context);
	}
	
	LayoutInflater 				inflater;
	/**
	 * Current search results: replaced wholesale by each "SearchView" reply, and patched in place
	 * by share-URL replies, which address items by index.
	 */
	ArrayList<Video>			_videoInfoList;
	/**
	 * Last searched keyword, shared by the button, the keyword grid and both spinners, so a filter
	 * or sort change re-runs the same query.
	 */
	String 						_keyWord;
	SearchFilterType 			_searchFilterType;
	SearchSortType 				_searchSortType;
	LinearLayout 				_search_start;
	LinearLayout 				_search_result;
	ImageView 					_researchButton;
	ImageButton 				_searchButton;
	ImageButton 				_searchSortButton;
	View 						_searchSortView;
	EditText 					_search_ET;
	GridView 					_keywordGridView;
	ListView 					_searchResultListView;
	PopupWindow 				_searchSortWindow;
	Spinner 					_spinnerType;
	Spinner 					_spinnerSort;
	/**
	 * Holds the latest single-video reply whose shareUrl is copied into the list.
	 */
	Video						_video;
	Context						context;
	
	private void init(View v, final Context context) {
		inflater = LayoutInflater.from(context);
		_videoInfoList = new ArrayList<Video>();
		_spinnerType = (Spinner)findViewById(R.id.spinner1);
		_spinnerSort = (Spinner)findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(context, R.array.search_type, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinnerType.setAdapter(adapter1);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context, R.array.search_sort, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinnerSort.setAdapter(adapter2);
		_spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Positions map to filter values in the order of R.array.search_type; a position
				// with no branch leaves the previous filter in place.
				if(position == 0){
					_searchFilterType = SearchFilterType.NONE;
				}else if(position == 1){
					_searchFilterType = SearchFilterType.DSJ;
				}else if(position == 2){
					_searchFilterType = SearchFilterType.DY;
				}else if(position == 3){
					_searchFilterType = SearchFilterType.XW;
				}else if(position == 4){
					_searchFilterType = SearchFilterType.WYFX;
				}else if(position == 5){
					_searchFilterType = SearchFilterType.DSJM;
				}else if(position == 6){
					_searchFilterType = SearchFilterType.JBLT;
				}else if(position == 7){
					// R.array.search_type's eighth entry is 原创
					_searchFilterType = SearchFilterType.YC;
				}else if(position == 8){
					_searchFilterType = SearchFilterType.JLP;
				}else if(position == 9){
					_searchFilterType = SearchFilterType.DH;
				}else if(position == 10){
					_searchFilterType = SearchFilterType.YC;
				}				
				// Any filter change re-runs the search from the start with the current keyword and
				// sort choice.
				WebApi.searchVideo(_keyWord, 0, _searchFilterType, _searchSortType, context, SearchView.this, "SearchView");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
	
			}
		});
		_spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Positions follow R.array.search_sort; the chosen sort is sent together with the
				// current filter in the new request.
				if(position == 0){
					_searchSortType = SearchSortType.NONE;
				}else if(position == 1){
					_searchSortType = SearchSortType.Playtimes;
				}else if(position == 2){
					_searchSortType = SearchSortType.Videolength;
				}else if(position == 3){
					_searchSortType = SearchSortType.Comments;
				}else if(position == 4){
					_searchSortType = SearchSortType.Digitst;
				}
				WebApi.searchVideo(_keyWord, 0, _searchFilterType, _searchSortType, context, SearchView.this, "SearchView");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		_search_start = (LinearLayout)findViewById(R.id.search_LinearLayout);
		_search_result = (LinearLayout)findViewById(R.id.search_result_LinearLayout);
		_searchButton = (ImageButton)findViewById(R.id.search_imageButton1);
		_search_ET = (EditText)findViewById(R.id.search_editText1);
		_keywordGridView = (GridView)findViewById(R.id.search_gridView1);
		_searchResultListView = (ListView)findViewById(R.id.search_listView1);
		_keywordGridView.setAdapter(new GridViewAdapter(context));
		_searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				_keyWord = _search_ET.getText().toString();
				// Empty input only shows a toast and keeps the start panel. Otherwise the panels
				// swap and the search starts with no filter or sort.
				if(_keyWord.equals("") && _keyWord != null){
					Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
				}else{
					_search_start.setVisibility(View.GONE);
					_search_result.setVisibility(View.VISIBLE);
					WebApi.searchVideo(_keyWord, 0, SearchFilterType.NONE, SearchSortType.NONE, context, SearchView.this, "SearchView");
				}
			}
		});
	}
	
	private void getShareUrl(Context context) {
		// Fires one video-info request per current result, so a list of n videos can produce up to
		// n replies and n adapter rebuilds.
		for(int i=0;i<_videoInfoList.size();i++){
			Video v = _videoInfoList.get(i);
			Utility.LogD("test","videoInfoUrl=" + v.videoInfoUrl);
			// The tag carries the list index so the reply can be matched to its video
			WebApi.getVideoInfo(false, v.videoInfoUrl, null, SearchView.this, "getShareUrl@" + i);
		}
	}

	public void recycle(){
		// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added,
		// so the wrapper is unwrapped before checking for SearchResultAdapter.
		ListAdapter adapter = _searchResultListView.getAdapter();
		if (adapter!=null && adapter instanceof HeaderViewListAdapter) {  
		    adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		// Only a SearchResultAdapter is recycled and detached; any other adapter is left attached.
		if (adapter!=null && adapter instanceof SearchResultAdapter) {  
			((SearchResultAdapter) adapter).recycle();
			_searchResultListView.setAdapter(null);
		}
	}
	
	@Override
	public void RequestError(Object tag, int responseCode, String error) {
		
	}

	/**
	 * Message kinds travel in arg1, while obj carries the request tag.
	 */
	private final int MESSAGE_REQUESTCOMPLETE = 0;
	private final int MESSAGE_REQUESTERROR = 1;
	private final int MESSAGE_GETSHAREURL = 2;
	/**
	 * Created as a field during construction, so handleMessage runs on the looper of the thread
	 * that built the view; all adapter changes go through it.
	 */
	public Handler MessageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case MESSAGE_REQUESTCOMPLETE:
				// Share-URL requests start before the first adapter is set. The list shows at once
				// and is rebuilt as each URL arrives.
				getShareUrl(getContext());
				_searchResultListView.setAdapter(new SearchResultAdapter(_videoInfoList, getContext(), _searchResultListView));
				break;
			case MESSAGE_REQUESTERROR:
				// An empty result still installs an adapter over the empty list before the toast,
				// which replaces any earlier results on screen.
				_searchResultListView.setAdapter(new SearchResultAdapter(_videoInfoList, getContext(), _searchResultListView));
				Toast.makeText(getContext(), "没有相关视频", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_GETSHAREURL:
				_searchResultListView.setAdapter(new SearchResultAdapter(_videoInfoList, getContext(), _searchResultListView));
				break;
			}
		}
	};
	
	@Override
	public void RequestComplete(Object tag, Object videoInfo) {
		Message msg = new Message();
		// A null payload is only logged. No message is posted and the list stays as it was.
		if (videoInfo != null){
			if(tag.equals("SearchView")){
				// The reply list becomes the field itself, so later share-URL replies patch these
				// same Video objects by position.
				_videoInfoList = (ArrayList)videoInfo;
				for(int i=0;i<_videoInfoList.size();i++){
					Video v = _videoInfoList.get(i);		
					Utility.LogD("test","shareUrl=" + v.shareUrl);
					Utility.LogD("test","title=" + v.title);
				}
				if(_videoInfoList.size() != 0){
					msg.arg1 = MESSAGE_REQUESTCOMPLETE;
					msg.obj = tag;
					MessageListener.sendMessage(msg);
				}else{
					msg.arg1 = MESSAGE_REQUESTERROR;
					msg.obj = tag;
					MessageListener.sendMessage(msg);
				}
			}else if(tag.toString().startsWith("getShareUrl")){
				// A tag such as "getShareUrl@3" splits into "getShareUrl" and "3", so only item 3
				// takes the new shareUrl.
				String[] s = tag.toString().split("@");
				Utility.LogD("test", s[1]);
				_video = (Video)videoInfo;
				for(int i=0;i<_videoInfoList.size();i++){
					Video v  = _videoInfoList.get(i);
					if(i == Integer.parseInt(s[1])){
						v.shareUrl = _video.shareUrl;
						Utility.LogD("test", v.shareUrl);
					}
				}	
				msg.arg1 = MESSAGE_GETSHAREURL;
				msg.obj = tag;
				MessageListener.sendMessage(msg);
			}
		}else{
			Utility.LogD("test", "faild");
		}
	}
	
	public class GridViewAdapter extends BaseAdapter{
		
		private Context _context;
		
		GridViewAdapter(Context mcontext){
			_context = mcontext;
		}
		
		/**
		 * Fixed preset keywords; getCount returns their number, so the grid shows exactly these 14
		 * cells.
		 */
		String[] items = {"ipad2","iphone","HTC","Nokia","Samsung","coolPad","联想","K-touch","LG","MEIZU","HUAWEI","ZTE","OPPO","Apple"};
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call without reusing convertView, using the outer
			// view's inflater set in init.
			View v = inflater.inflate(R.layout.search_keyword_item, null);
			TextView tv = (TextView)v.findViewById(R.id.search_textView1);
			tv.setText(items[position]);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_search_start.setVisibility(View.GONE);
					_search_result.setVisibility(View.VISIBLE);
					// A tap stores the preset as the current keyword, so later spinner changes
					// search for it, then searches with no filter or sort.
					_keyWord = items[position];
					WebApi.searchVideo(_keyWord, 0, SearchFilterType.NONE, SearchSortType.NONE, _context, SearchView.this, "SearchView");
					
				}
			});
			return v;
		}
	}
}
