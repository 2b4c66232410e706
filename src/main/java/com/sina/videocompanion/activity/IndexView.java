/*
 * Builds the home screen: a looping gallery of featured videos above a pull-to-refresh list that
 * puts manually picked items ahead of regular recommendations. Three WebApi requests go out on
 * inflate and on refresh, each tagged with its request code; RequestComplete or RequestError posts
 * that code to MessageListener, which fills the gallery or the list. Three completion flags, reset
 * before each round, make the list wait for both list requests and hide the main activity's
 * loading indicator once all three have answered. Taps on the gallery, title or detail icon send
 * the selected Video to a browser, the player or the detail screen, depending on its fields.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.ImageGalleryAdapter;
import com.sina.videocompanion.adapter.VideoListAdapter;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.JsonType;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 首页视图。 使用 Gallary控件显示推荐列表，使用MyListView显示全部推荐信息。
 * 
 */
public class IndexView extends LinearLayout implements AsyncRequest{

	/**
	 * Context passed at construction; later used to build the gallery adapter and to start every
	 * activity this view opens.
	 */
	private Context _context;
	/**
	 * Assigned in setupViews from R.id.gallery; the click and selection listeners check it for
	 * null before reading the selected position.
	 */
	private IndexGalleryView _recommendGallary; // 推荐画廊

	// 服务器返回的推荐列表信息
	ArrayList<Video> _recommendImageList;
	
	// 服务器返回的全部推荐信息
	ArrayList<Video> _recommendItemList;
	/**
	 * Merged ahead of _recommendItemList when the list adapter is built.
	 */
	ArrayList<Video> _manualItemList; // 人工推荐
	private ImageView _noDataImageView;

	LayoutInflater layoutInflater;

	/**
	 * The request codes go to WebApi as the context argument and come back as msg.what, so all
	 * four values must stay distinct.
	 */
	private final int MESSAGE_REQUESTCOMPLETE_IMAGE = 1;
	private final int MESSAGE_REQUESTCOMPLETE_LISTITEM = 2;
	private final int MESSAGE_REQUESTCOMPLETE_MANUAL = 3; // 人工推荐
	private final int MESSAGE_NODATA = 4;
	
	// 标记是否已经从服务端获取到数据
	private boolean _requestImageComplete = false;
	/**
	 * The list adapter is built only when both the list and manual flags are true; the loading
	 * indicator hides only when all three are true.
	 */
	private boolean _requestListComplete = false;
	private boolean _requestManualComplete = false;
	
	public IndexView(Context context) {
		super(context);
		inflateView(context);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}
	
	/**
	 * 初始化视图 <br/>
	 * 从服务器获取推荐信息
	 * 
	 * @param context
	 */
	private void inflateView(Context context) {
		_context = context;
		// Clearing children first lets inflateView run again (from the no-data image) and replace
		// the layout instead of stacking a second copy.
		removeAllViews();
		LayoutInflater.from(_context).inflate(R.layout.index, this, true);

		layoutInflater = LayoutInflater.from(getContext());

		_noDataImageView = (ImageView) findViewById(R.id.index_imageView1);

		_requestImageComplete = false;
		_requestListComplete = false;
		_requestManualComplete = false;
		final MyListView listview = (MyListView) findViewById(R.id.VideoListLayout);
		// On pull-to-refresh, waits one second on a background thread and then reissues the
		// requests; onPostExecute runs on the UI thread after that, ending the refresh animation.
		listview.setonRefreshListener(new MyListView.OnRefreshListener()
		{

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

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
						listview.onRefreshComplete();
					}

				}.execute((Void) null);
			}

		});
		if (listview != null) {
			listview.setDivider(null);
		}
		
	    //获取推荐列表
		WebApi.getCommendImageList(null, this, MESSAGE_REQUESTCOMPLETE_IMAGE);
		//人工添加推荐
		WebApi.getManualCommentItemList(null, this, MESSAGE_REQUESTCOMPLETE_MANUAL);
		//获取全部推荐 
		WebApi.getCommendItemList(null, this, MESSAGE_REQUESTCOMPLETE_LISTITEM);
		

	}

	/**
	 * 刷新视图，同时获取网络数据
	 */
	public void refresh() {
		// Flags are cleared before the requests go out, so the handler's all-complete checks count
		// only answers from this round.
		_requestImageComplete = false;
		_requestListComplete = false;
		_requestManualComplete = false;
		
		//获取推荐列表
		WebApi.getCommendImageList(null, this, MESSAGE_REQUESTCOMPLETE_IMAGE);
		//人工添加推荐
		WebApi.getManualCommentItemList(null, this, MESSAGE_REQUESTCOMPLETE_MANUAL);
		//获取全部推荐 
		WebApi.getCommendItemList(null, this, MESSAGE_REQUESTCOMPLETE_LISTITEM);
	}

	/**
	 * 资源回收
	 */
	public void recycle() {
		// Releases the gallery's resources, then reaches the VideoListAdapter and recycles it
		// before detaching it from the list.
		IndexGalleryView gallery = (IndexGalleryView) findViewById(R.id.gallery);
		if (gallery != null) {
			gallery.recycle();
		}

		MyListView listview = (MyListView) findViewById(R.id.VideoListLayout);
		if (listview != null) {
			ListAdapter adapter = listview.getAdapter();
			// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views
			// are present, so the wrapper is unwrapped first.
			if (adapter != null && adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter != null && adapter instanceof VideoListAdapter) {
				((VideoListAdapter) adapter).recycle();
				// Detaching the adapter keeps the list from drawing from the recycled adapter.
				listview.setAdapter(null);
			}
		}
	}

	// onRequestComplete接收到网络请求成功
	@SuppressWarnings("unchecked")
	public void RequestComplete(Object context, Object value) {

		// The context argument is the Integer request code given to WebApi; a non-null value is
		// cast to a list of videos, while a null value becomes MESSAGE_NODATA no matter which
		// request produced it.
		Message msg = new Message();

		if (value != null) {
			ArrayList<Video> videos = (ArrayList<Video>) value;
			msg.what = (Integer) context;
			msg.obj = videos;

			// Handing results to the handler moves view updates onto the thread whose looper the
			// handler was created on, the one that constructed this view.
			MessageListener.sendMessage(msg);
		} else {
			msg.what = MESSAGE_NODATA;
			MessageListener.sendMessage(msg);
			Utility.LogD("test", "faild");
		}
	}

	/**
	 * Shows the error text, then sends the request code with no object, so the handler records
	 * that request as complete with a null list.
	 */
	public void RequestError(Object context, int errorCode, String message) {
		
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show(); 
		
		MessageListener.sendEmptyMessage((Integer) context);
	}

	/**
	 * 消息处理
	 * 
	 */
	public Handler MessageListener = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_REQUESTCOMPLETE_IMAGE:

				// A null or empty list skips gallery setup but still marks the image request
				// complete.
				_recommendImageList = (ArrayList<Video>) msg.obj;

				if (_recommendImageList != null
						&& _recommendImageList.size() > 0)
					setupViews();

				_requestImageComplete = true;
				// Each case repeats this check, so the loading indicator is hidden by whichever of
				// the three answers arrives last.
				if (_requestImageComplete && _requestListComplete && _requestManualComplete) {
					MainActivity ma = MainActivity.getCurrentInstance();

					if (ma != null) {
						ma.openViewHandler.sendEmptyMessage(MainActivity.MESSAGE_HIDELOADING);
					}
				}

				break;
			case MESSAGE_REQUESTCOMPLETE_LISTITEM:
			case MESSAGE_REQUESTCOMPLETE_MANUAL:
				// Both list requests share this case: each stores its own list and flag, then the
				// merge below runs only once both are present.
				if (msg.what == MESSAGE_REQUESTCOMPLETE_MANUAL) {
					_manualItemList = (ArrayList<Video>) msg.obj;
					_requestManualComplete = true;
				}
				else {
					_recommendItemList = (ArrayList<Video>) msg.obj;
					_requestListComplete = true;
				}
						
				// Example: 2 manual items and 10 regular ones give a 12-item list with the manual
				// ones at positions 0 and 1; a null list from an error adds nothing.
				if (_requestManualComplete && _requestListComplete) {
					// 如果有人工推荐，把人工推荐的在前面，常规推荐的在后面
					ArrayList<Video> videos = new ArrayList<Video>();
					if (_manualItemList != null) {
						videos.addAll(_manualItemList);
					}
					if (_recommendItemList != null) {
						videos.addAll(_recommendItemList);
					}
					
					// The no-data image is hidden only for a non-empty merged list; an empty
					// result leaves its visibility unchanged.
					if (videos.size() > 0)
						_noDataImageView.setVisibility(View.GONE);
					MyListView listview = (MyListView) findViewById(R.id.VideoListLayout);
					if (listview != null) {
						// A new adapter replaces the old one on each completed round.
						VideoListAdapter		adapter = new VideoListAdapter(videos, getContext(), listview);
						listview.setAdapter(adapter);
					}
				}
				
				if (_requestImageComplete && _requestListComplete && _requestManualComplete) {
					MainActivity ma = MainActivity.getCurrentInstance();

					if (ma != null) {
						ma.openViewHandler.sendEmptyMessage(MainActivity.MESSAGE_HIDELOADING);
					}
				}

				break;
			case MESSAGE_NODATA:
				// Clicking the no-data image reruns inflateView, which rebuilds the layout and
				// reissues all three requests.
				_noDataImageView.setVisibility(View.VISIBLE);
				_noDataImageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						inflateView(getContext());
					}
				});
				break;

			}
		}
	};

	/**
	 * Set up the commend images view.
	 */
	private void setupViews() {

		_recommendGallary = (IndexGalleryView) findViewById(R.id.gallery);

		if (_recommendGallary != null && _recommendImageList != null
				&& _recommendImageList.size() > 0) {

			// Any previous gallery adapter is recycled before being replaced.
			ImageGalleryAdapter adapter = (ImageGalleryAdapter) _recommendGallary
					.getAdapter();
			if (adapter != null)
				adapter.recycle();
			adapter = new ImageGalleryAdapter(_recommendGallary,
							_context, _recommendImageList);
			_recommendGallary.setAdapter(adapter);

			// set selection
			_recommendGallary.setSelection(50);

			LinearLayout layout = (LinearLayout) findViewById(R.id.ImagePagerLayout);

			// 画图片下面的圆圈
			for (int i = 0; i < _recommendImageList.size(); i++) {
				ImageView v = new ImageView(getContext());
				layout.addView(v);
			}

			_recommendGallary
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> av, View view,
								int position, long id) {

							if (_recommendImageList == null || _recommendImageList.size() == 0 || _recommendGallary == null) 
								return;
							
							Utility.LogD("debug", "position=" + position);

							// The modulo maps any gallery position onto the list; with 5 images,
							// position 7 shows item 2.
							int selectIndex = position % _recommendImageList.size();
														
							Video videoInfo = _recommendImageList.get(selectIndex);
							
							TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
							tvTitle.setText(videoInfo.title);
							
							LinearLayout layout = (LinearLayout) findViewById(R.id.ImagePagerLayout);
	
							// 切换图片下面圆圈的颜色
							for (int i = 0; i < _recommendImageList.size(); i++) {
								ImageView imageview = (ImageView) layout
										.getChildAt(i);

								if (i == selectIndex) {
									imageview.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.commend_circle1));
								} else {
									imageview.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.commend_circle2));  
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							Utility.LogD("onNothingSelected", "onNothingSelected");
						}
					});

			// _recommendGallary响应点击事件
			_recommendGallary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView av, View v, int position,
						long id) {

					if (_recommendImageList == null || _recommendImageList.size() == 0 || _recommendGallary == null) 
						return;
					
					int selectIndex = position % _recommendImageList.size();

					final Video videoInfo = _recommendImageList.get(selectIndex);
					Utility.LogD("debug", "videoCount=" + videoInfo.videoCount);
					Utility.LogD("debug", "sourceType=" + videoInfo.sourceType);
					
					// A manual item with no videoId, videoInfoUrl or videoUrl has nothing to play
					// or look up, so its shareUrl goes to an ACTION_VIEW intent.
					if (videoInfo.isManual() && videoInfo.videoId <= 0
							&& Utility.stringIsEmpty(videoInfo.videoInfoUrl)
							&& Utility.stringIsEmpty(videoInfo.videoUrl)) { //人工推荐的videoId、videoInfoUrl和videoUrl都为空，直接打开shareurl
						//直接用浏览器打开	
						Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri
								.parse(videoInfo.shareUrl));
						_context.startActivity(intent);

					} else
					{
						Bundle bundle = new Bundle();
						bundle.putBoolean("isEpisodes", videoInfo.sourceType == JsonType.CHANNEL_DAPIAN);
						// The detail URL is chosen in priority order: videoUrl for manual
						// programs, then videoInfoUrl, then a lookup URL built from the encoded
						// shareUrl for non-CHANNEL_DAPIAN items; otherwise no videoInfoUrl key is
						// set.
						if (videoInfo.isManualProgram()) { //如果是人工推荐的专辑推荐，videoUrl存储的是videoInfoUrl
							bundle.putString("videoInfoUrl", videoInfo.videoUrl);
						}
						else if (!Utility.stringIsEmpty(videoInfo.videoInfoUrl)) {
							bundle.putString("videoInfoUrl", videoInfo.videoInfoUrl);		
						}
						else if (videoInfo.sourceType != JsonType.CHANNEL_DAPIAN
								&& !Utility.stringIsEmpty(videoInfo.shareUrl)) { //对于videoInfoUrl为空，并且如果不是大片频道，使用该URL解析页地址
							String videoInfoUrl = "http://video.sina.com.cn/api/sinaVideoApi.php?pid=70&data=json&url="+ URLEncoder.encode(videoInfo.shareUrl);
							bundle.putString("videoInfoUrl", videoInfoUrl);
						}
						// Adding the m3u8 key makes openFocusItem open the player instead of the
						// detail screen.
						if (videoInfo.isManual() && Setting.isLiveVideoUrl(videoInfo.videoUrl)) {
							bundle.putString("m3u8", videoInfo.videoUrl);
						}
						bundle.putString("videoUrl", videoInfo.videoUrl);
						bundle.putString("title", videoInfo.title);
						bundle.putInt("videoId", videoInfo.videoId);
						openFocusItem(videoInfo, bundle);
					}
				}
			});
		}

		// Sizes the focus area to the full screen width with height width*255/640; a 720 px wide
		// screen gives 183600/640, which integer division truncates to 286.
		FrameLayout FocusLayout = (FrameLayout) findViewById(R.id.FocusLayout);

		if (FocusLayout != null) {

			FocusLayout.setBackgroundDrawable(null);
			DisplayMetrics dm = new DisplayMetrics();

			// Screen metrics are read through the current MainActivity's window manager.
			MainActivity.getCurrentInstance().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			int new_width = dm.widthPixels;

			int new_higth = dm.widthPixels * 255 / 640;

			ViewGroup.LayoutParams lp = FocusLayout.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(new_width, new_higth);
			} else {
				lp.width = new_width;
				lp.height = new_higth;
			}
			FocusLayout.setLayoutParams(lp);
		}

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle); 
		
		if(tvTitle != null) { 
			
			if(_recommendImageList != null && _recommendGallary != null && _recommendImageList.size() > 0) {
				// Sets the initial title from the gallery's selected position, reduced modulo the
				// list size.
				Video videoInfo = _recommendImageList.get(_recommendGallary.getSelectedItemPosition() % _recommendImageList.size());
				
				tvTitle.setText(videoInfo.title);
			}
			
			
			// Title clicks follow the same routing as gallery item clicks, but use the gallery's
			// currently selected position.
			tvTitle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					if (_recommendImageList == null || _recommendImageList.size() == 0 || _recommendGallary == null) 
						return;
										
					final Video uiInfo = _recommendImageList.get(_recommendGallary.getSelectedItemPosition() % _recommendImageList.size());
					
					if (uiInfo.isManual() && uiInfo.videoId <= 0
							&& Utility.stringIsEmpty(uiInfo.videoInfoUrl)
							&& Utility.stringIsEmpty(uiInfo.videoUrl)) { //人工推荐的videoId、videoInfoUrl和videoUrl都为空，直接打开shareurl
						//直接用浏览器打开	
						Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri
								.parse(uiInfo.shareUrl));
						_context.startActivity(intent);

					} else
					{
						Bundle bundle = new Bundle();
						bundle.putBoolean("isEpisodes", uiInfo.sourceType == JsonType.CHANNEL_DAPIAN);
						if (uiInfo.isManualProgram()) { //如果是人工推荐的专辑推荐，videoUrl存储的是videoInfoUrl
							bundle.putString("videoInfoUrl", uiInfo.videoUrl);
						}
						else if (!Utility.stringIsEmpty(uiInfo.videoInfoUrl)) {
							bundle.putString("videoInfoUrl", uiInfo.videoInfoUrl);		
						}
						else if (uiInfo.sourceType != JsonType.CHANNEL_DAPIAN
								&& !Utility.stringIsEmpty(uiInfo.shareUrl)) { //对于videoInfoUrl为空，并且如果不是大片频道，使用该URL解析页地址
							String videoInfoUrl = "http://video.sina.com.cn/api/sinaVideoApi.php?pid=70&data=json&url="+ URLEncoder.encode(uiInfo.shareUrl);
							bundle.putString("videoInfoUrl", videoInfoUrl);
						}
						if (uiInfo.isManual() && Setting.isLiveVideoUrl(uiInfo.videoUrl)) {
							bundle.putString("m3u8", uiInfo.videoUrl);
						}
						bundle.putString("videoUrl", uiInfo.videoUrl);
						bundle.putString("title", uiInfo.title);
						bundle.putInt("videoId", uiInfo.videoId);
						openFocusItem(uiInfo, bundle);
					}
				}
				
			});
		}

		// The detail icon differs from the other handlers: manual items without videoInfoUrl go to
		// the player only for live URLs and otherwise to the browser; everything else opens
		// VideoInfoActivity directly, never the player.
		ImageView tvDetail=(ImageView)findViewById(R.id.tvDetail);
		if (tvDetail != null) {
			tvDetail.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (_recommendImageList == null || _recommendImageList.size() == 0 || _recommendGallary == null) 
						return;

					final Video uiInfo = _recommendImageList.get(_recommendGallary.getSelectedItemPosition() % _recommendImageList.size());
						
					if (uiInfo.isManual() && Utility.stringIsEmpty(uiInfo.videoInfoUrl)) { //人工推荐且videoInfoUrl为空时
						if (uiInfo.isManual() && Setting.isLiveVideoUrl(uiInfo.videoUrl)) { // 直播
							Bundle bundle = new Bundle();
							bundle.putBoolean("isEpisodes", uiInfo.sourceType == JsonType.CHANNEL_DAPIAN);
							bundle.putString("m3u8", uiInfo.videoUrl);
							bundle.putString("videoUrl", uiInfo.videoUrl);
							bundle.putString("title", uiInfo.title);
							bundle.putInt("videoId", uiInfo.videoId);
							openFocusItem(uiInfo, bundle);
						} else {
							// 直接用浏览器打开
							Intent intent = new Intent(Intent.ACTION_VIEW,
									android.net.Uri.parse(uiInfo.shareUrl));
							_context.startActivity(intent);
						}

						return;
					}
					
					Intent indent = new Intent(_context, VideoInfoActivity.class);
					Bundle bundle = new Bundle();
					
					// Unlike the other handlers, manual programs are also marked as episodes here.
					bundle.putBoolean("isEpisodes", uiInfo.sourceType == JsonType.CHANNEL_DAPIAN || uiInfo.isManualProgram());
					
					if (!Utility.stringIsEmpty(uiInfo.videoInfoUrl)) {
						bundle.putString("videoInfoUrl", uiInfo.videoInfoUrl);		
					}
					else if (uiInfo.sourceType != JsonType.CHANNEL_DAPIAN
							&& !Utility.stringIsEmpty(uiInfo.shareUrl)) { //对于videoInfoUrl为空，并且如果不是大片频道，使用该URL解析页地址
						String videoInfoUrl = "http://video.sina.com.cn/api/sinaVideoApi.php?pid=70&data=json&url="+ URLEncoder.encode(uiInfo.shareUrl);
						bundle.putString("videoInfoUrl", videoInfoUrl);
					}
					
				
					// Only the two channelType labels map to 12 and 11; any other label adds no
					// channelType key.
					if(uiInfo.channelType!=null){
						if (uiInfo.channelType.equals("电影")) {
							bundle.putInt("channelType", 12);
						} else if (uiInfo.channelType.equals("电视剧")) {
							bundle.putInt("channelType", 11);
						}
					}
					
					
					indent.putExtras(bundle);
					_context.startActivity(indent);					
				}
			});
		}
	}

	/**
	 * 打开推荐项：直播地址（bundle中有m3u8）在播放器中播放，其他打开详情页
	 */
	private void openFocusItem(Video videoInfo, Bundle bundle) {
		Intent intent;
		// Only a bundle with the m3u8 key leads to the player, which also receives the whole Video
		// object; every other bundle opens the detail screen.
		if (bundle.containsKey("m3u8")) {
			intent = new Intent(_context, PlayerActivity.class);
			bundle.putSerializable("video", videoInfo);
		} else {
			intent = new Intent(_context, VideoInfoActivity.class);
		}
		intent.putExtras(bundle);
		_context.startActivity(intent);
	}
}
