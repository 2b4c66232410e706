/*
 * Shows the detail screen for one video or one episode program, and from it drives playback,
 * download, sharing and comments. onCreate reads the intent extras and asks WebApi for the video
 * info. Every WebApi answer comes back through RequestComplete or RequestError, keyed by the tag
 * given with the request; those methods turn it into a Message whose arg1 picks a branch of
 * MessageListener, which fills views, loads comments or related videos, or closes the screen.
 * Comment, reply and share need a Weibo access token; without one they open LoginActivity with
 * request code 1 and resume in onActivityResult. A connectivity receiver re-runs checkNetwork when
 * the network changes, and a dialog is shown when the device is off wifi.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.CommentListAdapter;
import com.sina.videocompanion.adapter.CommonAdapter;
import com.sina.videocompanion.model.Comment;
import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.ChannelType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;
import com.sina.videocompanion.util.Weiboo;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Token;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.net.URLEncoder;
import java.util.ArrayList;

public class VideoInfoActivity extends Activity implements AsyncRequest {
	/**
	 * Value 0 doubles as the tag of the video-info request in onCreate. A Message whose arg1 is
	 * never set also reads as 0 and lands in this branch of the handler.
	 */
	private final int MESSAGE_REQUESTCOMPLETE = 0;
	public static final int MESSAGE_REQUESTCOMPLETE_COMMENT = 3;
	public static int getMessageRequestcompleteComment() {
		return MESSAGE_REQUESTCOMPLETE_COMMENT;
	}

	private final int MESSAGE_COMMENT_REQUESTCOMPLETE = 101;
	private final int MESSAGE_COMMENT_NUM_REQUESTCOMPLETE = 102;
	private final int MESSAGE_COMMENT_REQUESTCOMPLETE_REFRESH = 103;
	private final int MESSAGE_SCROLLTOTOP = 4;
	private final int MESSAGE_REQUESTCOMPLETE_IMAGE_0 = 5;
	private final int MESSAGE_REQUESTCOMPLETE_IMAGE_1 = 6;
	private final int MESSAGE_REQUESTCOMPLETE_IMAGE_2 = 7;
	private final int MESSAGE_REQUESTCOMPLETE_SUCCESS = 8;
	private final int MESSAGE_REQUESTCOMPLETE_FAILURE = 9;
	public static final int MESSAGE_REQUESTCOMPLETE_REPLYCOMMENT = 10;
	public static final int MESSAGE_GETMORECOMMENT = 11;
	/**
	 * Collapsed and expanded line counts for the description text; the open/put-away buttons
	 * switch between them.
	 */
	private final int TEXT_MINLINE = 4;
	private final int TEXT_MAXLINE = 20;
	private final int MESSAGE_CONNECTIONCHANGED = 1001;
	public Boolean _sortFlag = false;
	/**
	 * Shared by the episode and single-video description toggles. Whichever toggle ran last
	 * decides whether the next click expands or collapses.
	 */
	public Boolean _displayFlag = false;
	public Boolean _pareFlag = false;
	public Boolean _isTheFristTime = false;
	private ConnectionChangeReceiver _connectionChangeReceiver = null;
	int _gridNum = 0;
	int _currentGridNum = 0;
	int _hight = 0;
	/**
	 * The grids pass these as tab numbers to blockgridAdapter, so 1 selects episodes 1-10 and 2
	 * selects 11-20.
	 */
	public static final int REVERSESORTTYPE = 1;
	public static final int ORDERSESORTTYPE = 2;
	/**
	 * Tags handed to WebApi with each comment request. They come back as the context argument of
	 * RequestComplete and RequestError, which compare them to tell the responses apart.
	 */
	private final String REQUEST_COMMENT = "request_comment";
	private final String REQUEST_COMMENT_REFRESH = "request_comment_refash";
	private final String REQUEST_COMMENT_NUM = "request_comment_num";
	private final String REQUEST_SENDCOMMENT = "request_sendcomment";
	/**
	 * Every branch switches on arg1, never on what. Results reach the views only through this
	 * handler, so RequestComplete does no view work itself.
	 */
	public Handler MessageListener = new Handler() {
		public void handleMessage(Message message) {
			switch (message.arg1) {
			// Comment count and the first comment page are fetched only for single videos. Episode
			// programs have commenting disabled in inflaterVideoInfo.
			case MESSAGE_REQUESTCOMPLETE:
				if (!_isEpisodes) {
					WebApi.getCommentNum(_channel, _newId, _pageNum,VideoInfoActivity.this, REQUEST_COMMENT_NUM);
					WebApi.getCommentInfo(_channel, _newId, _pageNum,VideoInfoActivity.this, REQUEST_COMMENT);
				}
				inflaterVideoInfo((Episodes) message.obj);
				// The scroll to the top is posted 50 ms later, after the views just filled have
				// been laid out.
				Message msg = new Message();
				msg.arg1 = MESSAGE_SCROLLTOTOP;
				MessageListener.sendMessageDelayed(msg, 50);
				break;
			case MESSAGE_REQUESTCOMPLETE_COMMENT:
				// The list here is the related-videos answer. An empty list leaves the block
				// hidden.
				ArrayList<Video> videoInfoYouLike = (ArrayList<Video>) message.obj;
				if (videoInfoYouLike.size() > 0) {
					inflaterVideoInfo_Comment(videoInfoYouLike);
				}
				break;
			case MESSAGE_SCROLLTOTOP:
				ScrollView videoinfoScrollView = (ScrollView) findViewById(R.id.VideoInfoScrollView);
				videoinfoScrollView.scrollTo(0, 0);
				break;

			// The image messages are indexed 0 to 2, matching the views made in
			// inflaterVideoInfo_Comment. The size check drops a thumbnail whose view was never
			// created.
			case MESSAGE_REQUESTCOMPLETE_IMAGE_0:
				if (_videoInfoYouLikeViews.size() > 0) {
					_videoInfoYouLikeViews.get(0).inflateImageView(
							(String) message.obj);
				}
				break;
			case MESSAGE_REQUESTCOMPLETE_IMAGE_1:
				if (_videoInfoYouLikeViews.size() > 1) {
					_videoInfoYouLikeViews.get(1).inflateImageView(
							(String) message.obj);
				}
				break;
			case MESSAGE_REQUESTCOMPLETE_IMAGE_2:
				if (_videoInfoYouLikeViews.size() > 2) {
					_videoInfoYouLikeViews.get(2).inflateImageView(
							(String) message.obj);
				}
				break;

			// The list is reloaded from page 1 with the refresh tag so the new comment replaces
			// the list instead of being appended, and paging starts again after page 1.
			case MESSAGE_REQUESTCOMPLETE_SUCCESS:
				_pageNum = 1;
				Toast.makeText(VideoInfoActivity.this.getApplicationContext(),"发送成功", Toast.LENGTH_SHORT).show();
				WebApi.getCommentInfo(_channel, _newId, 1,VideoInfoActivity.this, REQUEST_COMMENT_REFRESH);
				WebApi.getCommentNum(_channel, _newId, 1,VideoInfoActivity.this, REQUEST_COMMENT_NUM);

				break;
			case MESSAGE_REQUESTCOMPLETE_FAILURE:
				Toast.makeText(VideoInfoActivity.this.getApplicationContext(),"发送失败", Toast.LENGTH_SHORT).show();
				break;

			case MESSAGE_REQUESTCOMPLETE_REPLYCOMMENT:
				Comment cc = (Comment) message.obj;
				Token token = Weibo.getInstance().getAccessToken();
				if (token != null) {
					showCommentDialog(cc);
				} else {
					_currentComment = cc;
					Intent intent = new Intent(VideoInfoActivity.this,LoginActivity.class);
					VideoInfoActivity.this.startActivityForResult(intent, 1);
				}

				break;

			// A fresh adapter is set over _commentList, which RequestComplete has extended by one
			// page. The list height is then set to the sum of its measured rows, plus 100 pixels,
			// plus the dividers. For example, three 80-pixel rows with 2-pixel dividers give 240 +
			// 100 + 4 = 344.
			case MESSAGE_COMMENT_REQUESTCOMPLETE:
				_commentListView.setAdapter(new CommentListAdapter(_commentList, VideoInfoActivity.this,_commentListView));
				ListAdapter listAdapter = _commentListView.getAdapter();
				if (listAdapter != null) {
					int totalHeight = 0;
					for (int i = 0; i < listAdapter.getCount(); i++) {
						// measure(0, 0) passes an unspecified spec of size 0, so each row reports
						// its natural height.
						View listItem = listAdapter.getView(i, null,_commentListView);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}

					ViewGroup.LayoutParams params = _commentListView.getLayoutParams();
					params.height = totalHeight+ 100+ (_commentListView.getDividerHeight() * (listAdapter.getCount() - 1));
					_commentListView.setLayoutParams(params);
				}
				break;
			// Same sizing as the page case. Here RequestComplete has replaced _commentList with
			// the fresh first page instead of appending.
			case MESSAGE_COMMENT_REQUESTCOMPLETE_REFRESH:
				ListAdapter listAdapter1 = _commentListView.getAdapter();
				
				_commentListView.setAdapter(new CommentListAdapter(_commentList, VideoInfoActivity.this,_commentListView));
				listAdapter1 = _commentListView.getAdapter();
				if (listAdapter1 != null) {
					int totalHeight = 0;
					for (int i = 0; i < listAdapter1.getCount(); i++) {
						View listItem = listAdapter1.getView(i, null,_commentListView);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}

					ViewGroup.LayoutParams params = _commentListView.getLayoutParams();
					params.height = totalHeight+ 100+ (_commentListView.getDividerHeight() * (listAdapter1
											.getCount() - 1));
					_commentListView.setLayoutParams(params);
				}
				break;
			case MESSAGE_COMMENT_NUM_REQUESTCOMPLETE:
				TextView comment_num = (TextView) VideoInfoActivity.this.findViewById(R.id.comment_num);
				// The count was parsed into arg2 by RequestComplete.
				int commentCount = message.arg2;
				if (commentCount > 0)
					comment_num.setText("评论:" + commentCount + "条");
				else
					comment_num.setText("没有评论");
				break;
			case MESSAGE_GETMORECOMMENT:
				// The next page is requested with the plain page tag, so RequestComplete appends
				// it to the list already shown.
				_pageNum++;
				WebApi.getCommentInfo(_channel, _newId, _pageNum,
						VideoInfoActivity.this, REQUEST_COMMENT);

				break;
			// REQUEST_ERROR means a request returned null or failed. It toasts and closes the
			// screen.
			case WebApi.REQUEST_ERROR:
				Toast.makeText(VideoInfoActivity.this,getResources().getString(R.string.videoinfo_error), 0).show();
				VideoInfoActivity.this.finish();

				break;

			case MESSAGE_CONNECTIONCHANGED:
				checkNetwork();
				break;
				
			case WebApi.REQUEST_TIMEOUT:
				displayTimeOutToast(VideoInfoActivity.this);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds a centred short toast with the net_bad text. The toast's default view is cast to
	 * LinearLayout so the no-wifi icon can be inserted at index 0, before the text.
	 */
	public static void displayTimeOutToast(Context currentContext){
		Toast scoketTimeOuttToast = Toast.makeText(currentContext, R.string.net_bad, 0);
		scoketTimeOuttToast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) scoketTimeOuttToast.getView();
		ImageView scoketTimeOutImageView = new ImageView(currentContext);
		scoketTimeOutImageView.setImageResource(R.drawable.nowifi_icon);
		toastView.addView(scoketTimeOutImageView, 0);
		scoketTimeOuttToast.show();
		
	}
	
	public Handler getMessageListener() {
		return MessageListener;
	}

	LayoutInflater inflater;
	LinearLayout videoInfoLinearLayout;

	public LinearLayout getVideoInfoLinearLayout() {
		return videoInfoLinearLayout;
	}

	private int _channelType;
	private int _currentVideoId;
	private Boolean _isCommentBar = false;
	RelativeLayout _commnetBar;
	RelativeLayout _bottomBar;
	private Boolean _isEpisodes = false;

	/**
	 * Null until the first video-info answer reaches inflaterVideoInfo. Share and
	 * PlayVideoClickListener read its share URL, title and thumbnail.
	 */
	private Episodes _videoInfo;
	private ArrayList<Video> _currentListList;
	private Dialog _networkStatusDialog;
	/**
	 * Starts at 0, the wifi value, so the first check on wifi shows no dialog, while no network or
	 * mobile data differs and shows one.
	 */
	private int _lastConnectionState;
	private LinearLayout _sort_layout;
	private TextView _eposide1;
	private TextView _eposide2;
	private TextView _eposide3;
	private TextView _eposide4;
	private TextView _eposideMore;
	private GridView _comset;

	private String _videoInfoUrl = null;
	ArrayList<Video> _videosInfo = null;
	/**
	 * Comment awaiting a reply while the user logs in. onActivityResult reopens the reply bar for
	 * it when neither share nor comment is selected.
	 */
	private Comment _currentComment;
	private int _connectionState = 0; // 0 is wifi 1 is no net, 2 is 3g
	/**
	 * Set only from a single-video info answer. While either is null, comment sending returns
	 * without a request.
	 */
	String _channel, _newId;
	ArrayList<Comment> _commentList = new ArrayList<Comment>();
	ArrayList<VideoInfoYouLikeView> _videoInfoYouLikeViews = new ArrayList<VideoInfoYouLikeView>();
	/**
	 * Page of comments last requested. It is reset to 1 after a successful send.
	 */
	int _pageNum = 1;
	MyListView _commentListView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoinfo_activity);
		Utility.addContext(this);
		// Without extras nothing is requested, no receiver is registered and the screen stays
		// unfilled.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			_videoInfoUrl = extras.getString("videoInfoUrl");
			_isEpisodes = extras.getBoolean("isEpisodes");
			_channelType = extras.getInt("channelType");
			_currentVideoId = extras.getInt("videoId");
			_currentListList = (ArrayList<Video>) extras
					.getSerializable("videoList");
			// The receiver is registered before the first network check. Its first broadcast is
			// then skipped, because checkNetwork has just run.
			registerReceiver();
			checkNetwork();
			WebApi.getVideoInfo(_isEpisodes, _videoInfoUrl, this, this,
					MESSAGE_REQUESTCOMPLETE);
		}
		_eposide1 = (TextView) findViewById(R.id.sort_btn1);
		_eposide2 = (TextView) findViewById(R.id.sort_btn2);
		_eposide3 = (TextView) findViewById(R.id.sort_btn3);
		_eposide4 = (TextView) findViewById(R.id.sort_btn4);
		_eposideMore = (TextView) findViewById(R.id.sort_btn_more);
		_comset = (GridView) findViewById(R.id.comset_sort);
		_sort_layout = (LinearLayout) findViewById(R.id.sort_layout);
		_commentListView = (MyListView) findViewById(R.id.comment_listview);

		final Button downloadButton = (Button) findViewById(R.id.downlaod_button1);
		final Button commentButton = (Button) findViewById(R.id.comment_button2);
		final Button shareButton = (Button) findViewById(R.id.share_button3);
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlighting the tab first also records the comment/share selection that
				// onActivityResult relies on.
				clickVideoinfoTab(v.getId());
				Intent intent = new Intent(VideoInfoActivity.this,
						DownloadListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("episodes", _videoInfo);
				bundle.putBoolean("isEpisodes", _isEpisodes);
				bundle.putInt("channelType", _channelType);
				bundle.putInt("videoId", _currentVideoId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		commentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickVideoinfoTab(v.getId());
				// With no token the user is sent to login. A successful return resumes commenting
				// because the comment tab is now selected.
				Token token = Weibo.getInstance().getAccessToken();
				if (token != null) {
					showCommentDialog(null);
				} else {
					Intent intent = new Intent(VideoInfoActivity.this,
							LoginActivity.class);
					VideoInfoActivity.this.startActivityForResult(intent, 1);
				}
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickVideoinfoTab(v.getId());
				Token token = Weibo.getInstance().getAccessToken();
				if (token != null) {
					try {
						// nothing to share until the video's info has arrived
						if (_videoInfo != null)
							Weiboo.share(VideoInfoActivity.this, _videoInfo.shareUrl,
									_videoInfo.title);
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent(VideoInfoActivity.this,
							LoginActivity.class);
					VideoInfoActivity.this.startActivityForResult(intent, 1);
				}
			}
		});

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The context is removed and the receiver unregistered before super.onDestroy.
	 */
	protected void onDestroy() {
		Utility.removeContext(this);
		unregisterReceiver();
		clear();
		super.onDestroy();
	}

	private void clear() {
		inflater = null;
		_connectionChangeReceiver = null;
	}

	/**
	 * Highlights the pressed tab and clears the others' backgrounds. Only comment and share change
	 * the selected flag; download leaves it as it was, so an earlier comment or share choice stays
	 * selected.
	 */
	private void clickVideoinfoTab(int id) {
		final Button downloadButton = (Button) findViewById(R.id.downlaod_button1);
		final Button commentButton = (Button) findViewById(R.id.comment_button2);
		final Button shareButton = (Button) findViewById(R.id.share_button3);
		if (id == downloadButton.getId()) {
			downloadButton.setBackgroundResource(R.drawable.detail_menu_button);
			commentButton.setBackgroundResource(0);
			shareButton.setBackgroundResource(0);
		} else if (id == commentButton.getId()) {
			downloadButton.setBackgroundResource(0);
			commentButton.setBackgroundResource(R.drawable.detail_menu_button);
			commentButton.setSelected(true);
			shareButton.setBackgroundResource(0);
			shareButton.setSelected(false);
		} else if (id == shareButton.getId()) {
			downloadButton.setBackgroundResource(0);
			commentButton.setBackgroundResource(0);
			commentButton.setSelected(false);
			shareButton.setBackgroundResource(R.drawable.detail_menu_button);
			shareButton.setSelected(true);
		}

	}

	/**
	 * Swaps the bottom bar for the comment bar and marks _isCommentBar so that back closes the
	 * bar. A non-null c means a reply: the text is pre-filled with the reply prefix and the user's
	 * name.
	 */
	public void showCommentDialog(final Comment c) {
		_isCommentBar = true;
		_commnetBar = (RelativeLayout) findViewById(R.id.comment_bar);
		_bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		final EditText commentText = (EditText) findViewById(R.id.sendComment_editText);
		Button commentButton = (Button) findViewById(R.id.sendComment_Button1);
		if(c!=null)
		{
			commentButton.setText("回复");
			commentText.setText("回复@"+c.userName+" :");
		}
		else{
			commentText.setText("");
			commentButton.setText("评论");
			
		}

		_commnetBar.setVisibility(View.VISIBLE);
		_bottomBar.setVisibility(View.GONE);
		commentText.setFocusable(true);
		commentText.requestFocus();
		// A new listener is set on each call, so a send always uses the comment passed to the
		// latest call.
		commentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Token token = Weibo.getInstance().getAccessToken();
				// The token is read again at send time, and no request is made before a
				// single-video info answer has set the channel and id.
				if (_channel == null || _newId == null || token == null) {
					return;
				}
				if(c!=null)
				{
					// A reply left as the bare pre-filled prefix, or empty after trimming, is
					// refused with a toast.
					if (commentText.getText().toString().trim().equals("回复@"+c.userName+" :")||
							commentText.getText().toString().trim().equals("")) {
						Toast.makeText(VideoInfoActivity.this.getApplicationContext(), "请填写回复内容", Toast.LENGTH_SHORT).show();
					} else {
						// Text is URL-encoded before sending. The outcome comes back under
						// REQUEST_SENDCOMMENT, and the bar is hidden at once without waiting for
						// it.
						WebApi.replyComment(_channel, _newId, URLEncoder.encode(commentText.getText()
								.toString().trim()), token.getToken(), c.mid,VideoInfoActivity.this, REQUEST_SENDCOMMENT);
						_commnetBar.setVisibility(View.GONE);
						_bottomBar.setVisibility(View.VISIBLE);
						_isCommentBar = false;

					}
					
				}
				else{
					if (commentText.getText().toString().trim().equals("")) {
						Toast.makeText(VideoInfoActivity.this.getApplicationContext(), "请填写评论内容", Toast.LENGTH_SHORT).show();
					} else {
						WebApi.sendComment(_channel, _newId, URLEncoder.encode(commentText.getText()
								.toString().trim()), token.getToken(),VideoInfoActivity.this, REQUEST_SENDCOMMENT);
						_commnetBar.setVisibility(View.GONE);
						_bottomBar.setVisibility(View.VISIBLE);
						_isCommentBar = false;

					}
					
				}
			}
		});
	}

	/**
	 * Fills the screen from an info answer and keeps it in _videoInfo for later share and play.
	 * Episode programs get cast and year text, episode tabs or the arts grid, and a related-videos
	 * request. Single videos get duration, play and comment counts. Both branches wire the play
	 * button and thumbnail to PlayVideoClickListener.
	 */
	private void inflaterVideoInfo(Episodes video) {

		_videoInfo = video;
		_comset = (GridView) findViewById(R.id.comset_sort);
		videoInfoLinearLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		videoInfoLinearLayout.setVisibility(0);
		TextView homepageImageView = (TextView) findViewById(R.id.Detail_back);
		final TextView describeTextView = (TextView) findViewById(R.id.desc);
		Button playbButton = (Button) this.findViewById(R.id.thumb_button);
		playbButton.setVisibility(View.VISIBLE);

		homepageImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				VideoInfoActivity.this.finish();
			}
		});
		ImageView playImageButton = (ImageView) findViewById(R.id.PlayImageButton);
		if (_isEpisodes) {
			// Episode programs start playback at their first episode, with all episodes as the
			// play list.
			playImageButton.setOnClickListener(new PlayVideoClickListener(video
					.getEpisodesps().get(0), video.getEpisodesps()));
		} else {
			playImageButton.setOnClickListener(new PlayVideoClickListener(
					video, _currentListList));
		}

		ImageView thumbnail = (ImageView) findViewById(R.id.thumb_s);
		RelativeLayout thunnailLayout = (RelativeLayout) findViewById(R.id.ThumbnailLayout);		
		
		// The thumbnail area is 96% of the screen width wide and 72% of it tall. A 720-pixel-wide
		// screen gives 691 by 518.
		DisplayMetrics dm = new DisplayMetrics();
		VideoInfoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = (int) (dm.widthPixels * 0.96);
		int mHeight =(int) (dm.widthPixels * 0.72);
		ViewGroup.LayoutParams params = thunnailLayout.getLayoutParams();
		if (params == null) {
			 params = new ViewGroup.LayoutParams(mWidth,mHeight);
		} else {
			params.width = mWidth;
			params.height = mHeight;
		}
		thunnailLayout.setLayoutParams(params);

		

		LinearLayout descriveLayout = (LinearLayout) findViewById(R.id.linearLayout10);
		LinearLayout descriveLayout2 = (LinearLayout) findViewById(R.id.linearLayout19);
		String videoCountstr = null;
		String videocommentCounttstr;
		if (_isEpisodes) {
			final Episodes video1 = video;
			((TextView) findViewById(R.id.title)).setText(video1.title);
			final ImageButton descriveImageButton = (ImageButton) findViewById(R.id.VideoInfoDescribeImageButton);
			descriveLayout.setVisibility(View.VISIBLE);
			describeTextView.setMaxLines(TEXT_MINLINE);
			describeTextView.setText("  主演："
							+ video1.artist
							+ "\n  导演："
							+ video1.director
							+ "\n  分类："
							+ video1.type
							+ "\n  年份："
							+ video1.year + "\n\n" + video1.description);
			descriveImageButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!_displayFlag) {
						describeTextView.setMaxLines(TEXT_MAXLINE);
						descriveImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.putaway_button));
						_displayFlag = true;
					} else {
						describeTextView.setMaxLines(TEXT_MINLINE);
						descriveImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.open_button));
						_displayFlag = false;
					}
				}
			});

			// Episode programs disable commenting, and the comment list is pinned to 100 pixels.
			Button commentButton = (Button) findViewById(R.id.comment_button2);
			commentButton.setEnabled(false);
			commentButton.setTextColor(Color.GRAY);
			MyListView commentListView = (MyListView) findViewById(R.id.comment_listview);
			ViewGroup.LayoutParams p = commentListView.getLayoutParams();
			p.height = 100;
			commentListView.setLayoutParams(p);
			
			// Movies get neither grid, only the description and play controls.
			if (_channelType != ChannelType.MOVIE) {
				final ArrayList<Video> mList = video1.getEpisodesps();
				final int videoListSize = mList.size();

				// Arts lists episodes by title in the arts grid. Other types except movies use the
				// numbered tabs.
				if (_channelType == ChannelType.ARTS) {
					if (videoListSize > 0) {
						GridView artsGridView = (GridView) findViewById(R.id.arts_gridview);
						artsGridView.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams param = artsGridView.getLayoutParams();
						// With fewer than six titles, the grid's layout height is scaled to a
						// fifth per title. A 500-pixel grid with 3 titles becomes 500 / 5 * 3 =
						// 300.
						if(videoListSize<6)
							param.height = param.height / 5 * videoListSize;
						artsGridView.setLayoutParams(param);
						artsGridView.setAdapter(new ArtsGridAdapter(mList));
					}
				} else {
					descriveLayout.setVisibility(View.VISIBLE);
					_sort_layout.setVisibility(View.VISIBLE);
					_comset.setVisibility(View.VISIBLE);

					// Each tab covers ten episodes, and only tabs that hold episodes are shown.
					// The last visible tab is labelled with its real end: 7 episodes give "01-07",
					// 10 give "01-10", 15 give "11-15" on the second tab. Earlier tabs keep their
					// layout text.
					if (videoListSize > 0 && videoListSize <= 10) {
						_eposide1.setVisibility(View.VISIBLE);
						if ((videoListSize - 10) == 0)
							_eposide1.setText("01-10集");
						else
							_eposide1.setText("01-0" + videoListSize + "集");
						_eposide2.setVisibility(View.GONE);
						_eposide3.setVisibility(View.GONE);
						_eposide4.setVisibility(View.GONE);
						_eposideMore.setVisibility(View.GONE);
					} else if (videoListSize > 10 && videoListSize <= 20) {
						_eposide1.setVisibility(View.VISIBLE);
						_eposide2.setVisibility(View.VISIBLE);
						if ((videoListSize - 20) == 0)
							_eposide2.setText("11-20集");
						else
							_eposide2.setText("11-1" + (videoListSize - 10)
									+ "集");
						_eposide3.setVisibility(View.GONE);
						_eposide4.setVisibility(View.GONE);
						_eposideMore.setVisibility(View.GONE);
					} else if (videoListSize > 20 && videoListSize <= 30) {
						_eposide1.setVisibility(View.VISIBLE);
						_eposide2.setVisibility(View.VISIBLE);
						_eposide3.setVisibility(View.VISIBLE);
						if ((videoListSize - 30) == 0)
							_eposide3.setText("21-30集");
						else
							_eposide3.setText("21-2" + (videoListSize - 20)
									+ "集");
						_eposide4.setVisibility(View.GONE);
						_eposideMore.setVisibility(View.GONE);
					} else if (videoListSize > 30 && videoListSize <= 40) {
						_eposide1.setVisibility(View.VISIBLE);
						_eposide2.setVisibility(View.VISIBLE);
						_eposide3.setVisibility(View.VISIBLE);
						_eposide4.setVisibility(View.VISIBLE);
						if ((videoListSize - 40) == 0)
							_eposide4.setText("31-40集");
						else
							_eposide4.setText("31-3" + (videoListSize - 30)
									+ "集");
						_eposideMore.setVisibility(View.GONE);
					} else if (videoListSize > 40) {
						_eposide1.setVisibility(View.VISIBLE);
						_eposide2.setVisibility(View.VISIBLE);
						_eposide3.setVisibility(View.VISIBLE);
						_eposide4.setVisibility(View.VISIBLE);
						_eposideMore.setVisibility(View.VISIBLE);
					}

					// The grid opens on the first tab, and its label is highlighted to match.
					_comset.setAdapter(new blockgridAdapter(video1,
							VideoInfoActivity.this, 2, REVERSESORTTYPE));
					VideoInfoActivity.this.setTextColor(0);

					_eposide1.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							VideoInfoActivity.this.setTextColor(0);
							_comset.setAdapter(new blockgridAdapter(
									video1, VideoInfoActivity.this, 2,
									VideoInfoActivity.REVERSESORTTYPE));
							// Each numbered tab sizes the grid to two rows, enough for its ten
							// episodes.
							VideoInfoActivity.this.setGridViewHight(2,_comset);
						}
					});

					_eposide2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							VideoInfoActivity.this.setTextColor(1);
							_comset.setAdapter(new blockgridAdapter(
									video1, VideoInfoActivity.this, 2,
									VideoInfoActivity.ORDERSESORTTYPE));
							VideoInfoActivity.this.setGridViewHight(2,
									_comset);
						}
					});
					_eposide3.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							VideoInfoActivity.this.setTextColor(2);
							_comset.setAdapter(new blockgridAdapter(video1, VideoInfoActivity.this, 2,3));
							VideoInfoActivity.this.setGridViewHight(2,_comset);
						}
					});
					_eposide4.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							VideoInfoActivity.this.setTextColor(3);
							_comset.setAdapter(new blockgridAdapter(
									video1, VideoInfoActivity.this, 2, 4));
							VideoInfoActivity.this.setGridViewHight(2,
									_comset);
						}
					});

					// The more tab lists episodes from 41 on.
					_eposideMore.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							VideoInfoActivity.this.setTextColor(4);
							_comset.setAdapter(new blockgridAdapter(
									video1, VideoInfoActivity.this, 2, 5));
							// Its height assumes rows of five, with 40 episodes filling the first
							// 8 rows. For 53 episodes, 53 / 5 = 10 with remainder 3, giving 10 - 7
							// = 3 rows. For 50 episodes the remainder is 0, giving 10 - 8 = 2
							// rows.
							int withMoreCount = video1.getEpisodesps()
									.size() % 5;
							int twoMoreCount = video1.getEpisodesps().size() / 5;
							if (withMoreCount == 0) {
								VideoInfoActivity.this.setGridViewHight(twoMoreCount - 8,_comset);
							} else {
								VideoInfoActivity.this.setGridViewHight(twoMoreCount - 7,_comset);
							}
						}
					});

				}
			}
			// get(0) needs at least one episode in the list.
			playbButton.setOnClickListener(new PlayVideoClickListener(video1.getEpisodesps().get(0),video1.getEpisodesps()));
			thunnailLayout.setOnClickListener(new PlayVideoClickListener(video1.getEpisodesps().get(0),video1.getEpisodesps()));
			CommonAdapter.setImage(thumbnail, video1);
			// The related-videos response comes back under this tag and is routed to
			// MESSAGE_REQUESTCOMPLETE_COMMENT.
			WebApi.getVideoInfo_blockbuste(video1.name_fl, null, this, "大片视频相关");
		} else {
			// Single videos hide the episode controls and show the counts layout.
			_sort_layout.setVisibility(View.GONE);
			_comset.setVisibility(View.GONE);
			descriveLayout.setVisibility(View.GONE);
			descriveLayout2.setVisibility(View.VISIBLE);
			final Episodes video1 = video;
			((TextView) findViewById(R.id.title)).setText(video1.title);
			// A play count of "0" becomes a placeholder text, and any other value is shown as
			// given.
			if (video1.videoCount != null) {
				if (video1.videoCount.equals("0"))
					videoCountstr = "暂无播放";
				else
					videoCountstr = ("" + video1.videoCount);

			}
			if ((video1.commentCount == 0)) {
				videocommentCounttstr = "暂无评论";
			} else
				videocommentCounttstr = "" + video1.commentCount;

			((TextView) findViewById(R.id.TimeAndAuthorText)).setText(video1.updateTime + "  " + video1.artist);

			final ImageButton descriveImageButton = (ImageButton) findViewById(R.id.VideoDescribeImageButton);
			describeTextView.setMaxLines(TEXT_MINLINE);
			describeTextView.setText(video1.description);
			descriveImageButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!_displayFlag) {
						describeTextView.setMaxLines(TEXT_MAXLINE);
						descriveImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.putaway_button));
						_displayFlag = true;
					} else {
						describeTextView.setMaxLines(TEXT_MINLINE);
						descriveImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.open_button));
						_displayFlag = false;
					}
				}
			});
			describeTextView.setText(video1.description);
			((TextView) findViewById(R.id.DurationText)).setText("  时长："+ video1.timeLength);
			((TextView) findViewById(R.id.ViewTimesText)).setText("  播放："+ videoCountstr);
			((TextView) findViewById(R.id.CommentCountText)).setText("  评论："+ videocommentCounttstr);

			((LinearLayout) findViewById(R.id.VideoExtensionLayout1)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.VideoExtensionLayout2)).setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.linearLayout19)).setVisibility(View.VISIBLE);

			playbButton.setOnClickListener(new PlayVideoClickListener(video1,
					_currentListList));

			thunnailLayout.setOnClickListener(new PlayVideoClickListener(
					video1, _currentListList));
			CommonAdapter.setImage(thumbnail, video1);

		}

	}

	/**
	 * Gives the tab at index top the selected background and the other four the plain one. Index 4
	 * is the more tab.
	 */
	private void setTextColor(int top) {

		TextView[] sortViews = new TextView[] { _eposide1, _eposide2,_eposide3, _eposide4, _eposideMore };
		for (int i = 0; i < sortViews.length; i++)
			if (i == top)
				sortViews[i].setBackgroundResource(R.drawable.video_info_fj);
			else
				sortViews[i].setBackgroundResource(R.drawable.video_info_no);

	}

	/**
	 * Adds up to three related-video views, each padded right by a tenth of a third of the screen
	 * width (720 pixels give 24). It then requests one thumbnail per view, tagged with the view's
	 * index.
	 */
	public void inflaterVideoInfo_Comment(ArrayList<Video> videoInfo) {
		LinearLayout videoInfoLinearLayout = (LinearLayout) findViewById(R.id.block_layout);
		((LinearLayout) videoInfoLinearLayout).setVisibility(View.VISIBLE);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();

		LinearLayout videoInfoYouLikeLayout = (LinearLayout) findViewById(R.id.blockVideo_layout);
		videoInfoYouLikeLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < Math.min(3, videoInfo.size()); i++) {
			VideoInfoYouLikeView videoInfoYouLikeView = new VideoInfoYouLikeView(this, videoInfo.get(i),_channelType, width);
			_videoInfoYouLikeViews.add(videoInfoYouLikeView);

			videoInfoYouLikeView.setPadding(0, 0, width / 3 / 10, 5);
			videoInfoYouLikeLayout.addView(videoInfoYouLikeView);
		}
		// The URL keeps only the part before the first '=' and appends the related video's
		// name_fl. When that part ends in program_id, the key becomes name_fl, so
		// ".../x?program_id=9" becomes ".../x?name_fl=" plus the name.
		String[] tmp = _videoInfoUrl.split("=");
		for (int i = 0; i < _videoInfoYouLikeViews.size(); i++) {
			String url = null;
			if (tmp[0].endsWith("program_id")) {
				url = tmp[0].replace("program_id", "name_fl") + "="
						+ _videosInfo.get(i).name_fl;

			} else {
				url = tmp[0] + "=" + _videosInfo.get(i).name_fl;
			}
			Utility.LogD("debug", "URL=" + url);
			WebApi.getVideoInfo_blockbusteThumbUrl(url, null, this, "大片视频相关图片"
					+ i);
		}
	}

	/**
	 * Request and result code 1 mark a login that succeeded. Share takes priority over comment,
	 * and a pending reply is reopened only when neither tab is selected.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == 1) {
			final Button commentButton = (Button) findViewById(R.id.comment_button2);
			final Button shareButton = (Button) findViewById(R.id.share_button3);
			if (shareButton.isSelected()) {
				try {
					Weiboo.share(VideoInfoActivity.this, _videoInfo.shareUrl,_videoInfo.title);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			} else if (commentButton.isSelected()) {
				showCommentDialog(null);
			} else if(_currentComment!=null){
				showCommentDialog(_currentComment);
			}

		}
	}

	/**
	 * Sorts each answer by its tag and posts a Message to MessageListener instead of touching
	 * views. Send answers are handled first. Any other null data posts REQUEST_ERROR, which closes
	 * the screen.
	 */
	@Override
	public void RequestComplete(Object context, Object data) {

		if (context.equals(REQUEST_SENDCOMMENT)) {
			Message msg = new Message();
			if (data != null) {
				String n = (String) data;
				// The send answer is the string "0" on success. Success is posted after 500 ms,
				// any other string becomes a failure toast, and a null answer posts nothing.
				if (n.equals("0")) {
					msg.arg1 = MESSAGE_REQUESTCOMPLETE_SUCCESS;
					MessageListener.sendMessageDelayed(msg, 500);

				}

				else {
					msg.arg1 = MESSAGE_REQUESTCOMPLETE_FAILURE;
					MessageListener.sendMessage(msg);
				}
			}
		} else if (data != null) {
			Message msg = MessageListener.obtainMessage();

			if (_isEpisodes) {
				// The related-videos tag is tested with equals before the startsWith test on the
				// image tag. Image tags start with the same text plus an index, so equals keeps
				// them apart.
				if (context.equals("大片视频相关")) {
					_videosInfo = (ArrayList<Video>) data;
					msg.obj = _videosInfo;
					msg.arg1 = VideoInfoActivity.MESSAGE_REQUESTCOMPLETE_COMMENT;
				} else if (context.toString().startsWith("大片视频相关图片")) {
					msg.obj = data;
					String s = (String) data;
					Utility.LogD("debug", "url=" + s);
					// The tag's last character, 0 to 2, picks which related view gets the
					// thumbnail.
					if (((String) context).endsWith("0")) {
						msg.arg1 = MESSAGE_REQUESTCOMPLETE_IMAGE_0;
					} else if (((String) context).endsWith("1")) {
						msg.arg1 = MESSAGE_REQUESTCOMPLETE_IMAGE_1;
					} else if (((String) context).endsWith("2")) {
						msg.arg1 = MESSAGE_REQUESTCOMPLETE_IMAGE_2;
					}
				} else {

					// Any other episode-mode answer is the program's info. The request URL is
					// attached to it before it is handed on.
					Episodes vi = (Episodes) data;

					vi.videoInfoUrl = _videoInfoUrl;
					msg.arg1 = MESSAGE_REQUESTCOMPLETE;
					msg.obj = vi;
				}
				MessageListener.sendMessage(msg);
			} else {
				
				// A comment page is appended to the shared list, so earlier pages stay shown.
				if (context.equals(REQUEST_COMMENT)) {
					ArrayList<Comment> a = (ArrayList<Comment>) data;
					for (int i = 0; i < a.size(); i++) {
						_commentList.add(a.get(i));
					}
					msg.arg1 = MESSAGE_COMMENT_REQUESTCOMPLETE;
					MessageListener.sendMessage(msg);
				} else if (context.equals(REQUEST_COMMENT_REFRESH)) {
					if(_commentList!=null)
					if (_commentList.size() != 0)
					{
						_commentList.clear();
					}
					_commentList = (ArrayList<Comment>) data;
					msg.arg1 = MESSAGE_COMMENT_REQUESTCOMPLETE_REFRESH;
					MessageListener.sendMessage(msg);
				} else if (context.equals(REQUEST_COMMENT_NUM)) {
					String num = (String) data;
					msg.arg1 = MESSAGE_COMMENT_NUM_REQUESTCOMPLETE;
					// The count arrives as a decimal string and is carried in arg2.
					msg.arg2 = Integer.parseInt(num);
					MessageListener.sendMessageDelayed(msg, 500);
				} else {
					// The single-video info answer supplies the comment id and channel that gate
					// every later comment request and send.
					Episodes vi = (Episodes) data;
					_newId = vi.commentId;
					_channel = vi.channelType;
					vi.videoInfoUrl = _videoInfoUrl;
					msg.arg1 = MESSAGE_REQUESTCOMPLETE;
					msg.obj = vi;
					MessageListener.sendMessage(msg);
				}
			}

		} else {
			Message msg = new Message();
			msg.arg1 = WebApi.REQUEST_ERROR;
			MessageListener.sendMessage(msg);
		}

	}

	/**
	 * The buffer progress dialog is closed first when one exists. Failures of a comment page or a
	 * send leave the screen open with no message; any other failure posts REQUEST_ERROR and also
	 * toasts the description.
	 */
	public void RequestError(Object context, int id, String description) {
		if (WebApi.getBufferProgressDialog() != null) {
			WebApi.getBufferProgressDialog().destroyProgressDialog(true);
		}
		// Errors for a comment page or a send are dropped silently. Every other failed request,
		// including count and refresh, closes the screen through REQUEST_ERROR.
		if (context.equals(REQUEST_COMMENT)||context.equals(REQUEST_SENDCOMMENT)) {

		} else {
			Message msg = new Message();
			msg.arg1 = WebApi.REQUEST_ERROR;
			MessageListener.sendMessage(msg);
			
			Toast.makeText(getApplicationContext(), description, 1).show();
		}

	}

	/**
	 * While the comment bar is open, back only closes it and restores the bottom bar, and the key
	 * is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && _isCommentBar) {
			_commnetBar.setVisibility(View.GONE);
			_bottomBar.setVisibility(View.VISIBLE);
			_isCommentBar = false;
			return true;
		} else {
			  return super.onKeyDown(keyCode, event); 
		}

	}

	/**
	 * Sets the grid height to g rows of 45 dp each, using MainActivity's display metrics, and
	 * returns early when MainActivity has no instance. At density 1.5 one row is (int)(67.5 + 0.5)
	 * = 68 px, so two rows give 136.
	 */
	public void setGridViewHight(int g, GridView gridView) {
		int height = 0;
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = MainActivity.getCurrentInstance().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		height = (int) (45 * density + 0.5) * g;
		// The cast requires the grid's parent to be a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridView
				.getLayoutParams(); // 取控件child当前的布局
		linearParams.height = height;
		gridView.setLayoutParams(linearParams); // 使设置好的布局应用到控件child

	}

	/**
	 * Starts PlayerActivity with one video and the list to play through, and does nothing for a
	 * null video.
	 */
	class PlayVideoClickListener implements OnClickListener {
		private Video _video;
		private ArrayList<Video> videoList;

		public PlayVideoClickListener(Video video, ArrayList<Video> arrayList) {
			_video = video;
			this.videoList = arrayList;
		}

		public void onClick(View v) {
			if (_video != null) {
				Intent intent = new Intent(VideoInfoActivity.this,PlayerActivity.class);
				Bundle data = new Bundle();
				// A video with no thumbnail URL borrows the program's thumbnail. The Video object
				// itself is changed.
				if (_video.thumbnailUrl == null|| _video.thumbnailUrl.length() == 0) {
					_video.thumbnailUrl = _videoInfo.thumbnailUrl;
				}
				data.putSerializable("video", _video);
				data.putSerializable("playList", videoList);
				intent.putExtras(data);
				VideoInfoActivity.this.startActivity(intent);
			}
		}

	}

	/**
	 * Only comsetsort is filled, by the episode grid.
	 */
	class ViewHolder {
		Button comsetsort;
		ImageView videoImageView;
		TextView textView;
		Button leftButton;
		Button rightButton;
	}

	/**
	 * Episode grid for one tab. _count is the tab number, 1 to 4 for ten-episode tabs and 5 for
	 * the more tab; getView maps each cell to the episode at that tab's offset.
	 */
	class blockgridAdapter extends BaseAdapter {
		ArrayList<Video> _videos = null;
		int comset = 0;
		int _type;
		int _count;
		private LayoutInflater _layoutInflater;

		public blockgridAdapter(Episodes video, Context context, int type,
				int count) {

			_type = type;
			_count = count;
			_videos = video.getEpisodesps();
			_layoutInflater = LayoutInflater.from(VideoInfoActivity.this);
		}

		/**
		 * A tab holds ten episodes unless it is the partial last one. For 17 episodes fullTabs is
		 * 1 and the remainder is 7, so tab 1 gives 10 and tab 2 gives 7. With 20 episodes fullTabs
		 * is 2, so tab 2 still gives 10.
		 */
		public int getCount() {
			int count = 0;
			int fullTabs = _videos.size() / 10;
			int remainder = _videos.size() % 10;
			if (_count == 1) {
				if (fullTabs != 0) {
					count = 10;
				} else {
					count = remainder;
				}
			}

			else if (_count == 2) {
				if (fullTabs != 1) {
					count = 10;
				} else {
					count = remainder;

				}
			} else if (_count == 3) {
				if (fullTabs != 2) {
					count = 10;
				} else {
					count = remainder;
				}

			} else if (_count == 4) {
				if (fullTabs != 3) {
					count = 10;
				} else {
					count = remainder;
				}

			} else if (_count == 5) {
				// The more tab holds everything past episode 40.
				count = _videos.size() - 40;

			}

			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = this._layoutInflater.inflate(R.layout.comset_grid, null);
			}

			// A new holder is made and tagged on every call, reused view or not.
			ViewHolder holder = new ViewHolder();
			holder.comsetsort = (Button) view.findViewById(R.id.comset_number);
			view.setTag(holder);
			// The episode number is the position plus the tab's start: position 3 on tab 2 is
			// episode 14, read from index 13.
			if (_count == 1)
				comset = position + 1;
			else if (_count == 2)
				comset = position + 11;
			else if (_count == 3)
				comset = position + 21;
			else if (_count == 4)
				comset = position + 31;
			else if (_count == 5)
				comset = position + 41;

			final Video video = _videos.get(comset - 1);

			holder.comsetsort.setText("第" + comset + "集");
			holder.comsetsort
					.setOnClickListener(new PlayVideoClickListener(
							video, _videos));
			return view;
		}
	}

	/**
	 * Title grid for arts programs. Each title plays its episode with the whole list as the play
	 * list.
	 */
	class ArtsGridAdapter extends BaseAdapter {

		private ArrayList<Video> artsList = null;

		public ArtsGridAdapter(ArrayList<Video> list) {
			this.artsList = list;
		}

		public int getCount() {
			if (artsList != null)
				return artsList.size();
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (artsList == null)
				return null;
				final Video video = artsList.get(position);
				ViewHolderArts holder;
				// The row is inflated only when there is no view to reuse. A reused row's holder
				// comes back from its tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(VideoInfoActivity.this).inflate(R.layout.arts_textview, null);
					holder = new ViewHolderArts();
					TextView tv = (TextView) convertView.findViewById(R.id.arts_textView);
					holder.artsTextView = tv;
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderArts) convertView.getTag();
				}
				holder.artsTextView.setText(video.title);
				holder.artsTextView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(VideoInfoActivity.this,
								PlayerActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("video", video);
						data.putSerializable("playList", artsList);
						intent.putExtras(data);
						startActivity(intent);
					}
				});
			return convertView;
		}
	}

	class ViewHolderArts {
		TextView artsTextView;
	}

	/**
	 * Forwards connectivity broadcasts to the handler, which re-runs checkNetwork on the UI side.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		private boolean _ignoreFirstNotify = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast received is dropped, such as the one delivered at registration
			// for this sticky action, because onCreate has just checked the network.
			if (_ignoreFirstNotify) {
				Message msg = new Message();
				msg.arg1 = MESSAGE_CONNECTIONCHANGED;
				MessageListener.sendMessage(msg);

			}
			_ignoreFirstNotify = true;

		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		_connectionChangeReceiver = new ConnectionChangeReceiver();
		registerReceiver(_connectionChangeReceiver, filter);

	}

	private void unregisterReceiver() {
		unregisterReceiver(_connectionChangeReceiver);
	}

	/**
	 * Wifi that is available and connected or connecting dismisses any dialog and records state 0.
	 * Otherwise an active network means mobile data, state 2, and none means state 1. The settings
	 * screen is told either way, and the dialog shows only when the state differs from the last
	 * one.
	 */
	public void checkNetwork() {
		String title = null, mesage = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean iswifi = false, is3g = false;
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()
				&& wifiNetworkInfo.isConnectedOrConnecting()) {
			_lastConnectionState = 0;
			if (_networkStatusDialog != null) {
				_networkStatusDialog.dismiss();
			}
			return;
		}
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()
				&& netInfo.isConnectedOrConnecting()) {
			is3g = true;
		}

		if (!is3g && !iswifi) {
			title = "没有网络";
			mesage = "网络连接不可用或不稳定，请检查\n网络设置";
			if (SettingActivity.getCurrentInstance() != null) {
				SettingActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(SettingActivity.MESSAGE_NONET);
			}
			_connectionState = 1;
		} else if (!iswifi) {
			title = "没有使用WIFI网络";
			mesage = "播放视频将耗掉大量数据流量,是\n否继续？";
			if (SettingActivity.getCurrentInstance() != null) {
				SettingActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(SettingActivity.MESSAGE_NOWIFI);
			}
			_connectionState = 2;
		}
		if (_lastConnectionState != _connectionState) {
			_lastConnectionState = _connectionState;
			if (!is3g && !iswifi) {
				showNetStatsDialog(title, mesage, 1);
			} else {
				showNetStatsDialog(title, mesage, 2);
			}
		}
	}

	/**
	 * Replaces any open status dialog. num 1 shows the single button, which quits this screen and
	 * MainActivity; num 2 shows yes, which keeps going on mobile data, and no, which quits both.
	 */
	public void showNetStatsDialog(String title, String mesage, int num) {
		if (_networkStatusDialog != null) {
			_networkStatusDialog.dismiss();
		}
		// Back on the dialog also finishes this activity and MainActivity before the default key
		// handling.
		_networkStatusDialog = new Dialog(this, R.style.dialog) {
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					VideoInfoActivity.this.finish();
					MainActivity.getCurrentInstance().finish();
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.netstats_dialog, null);
		_networkStatusDialog.setContentView(v);
		LinearLayout twoButton = (LinearLayout) v.findViewById(R.id.two_linearLayout);
		LinearLayout oneButton = (LinearLayout) v.findViewById(R.id.one_linearLayout);
		TextView titleTV = (TextView) v.findViewById(R.id.tip_title_textView1);
		TextView messageTV = (TextView) v.findViewById(R.id.tip_message_textView2);
		Button yesButton = (Button) v.findViewById(R.id.yes_button1);
		Button noButton = (Button) v.findViewById(R.id.no_button2);
		Button yesOneButton = (Button) v.findViewById(R.id.yes_one_button1);
		titleTV.setText(title);
		messageTV.setText(mesage);
		if (num == 1) {
			oneButton.setVisibility(View.VISIBLE);
			twoButton.setVisibility(View.GONE);
		} else if (num == 2) {
			oneButton.setVisibility(View.GONE);
			twoButton.setVisibility(View.VISIBLE);
		}
		yesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_networkStatusDialog.dismiss();
			}
		});
		noButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				VideoInfoActivity.this.finish();
				MainActivity.getCurrentInstance().finish();
			}
		});
		yesOneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				VideoInfoActivity.this.finish();
				MainActivity.getCurrentInstance().finish();
			}
		});
		_networkStatusDialog.show();
	}

}
