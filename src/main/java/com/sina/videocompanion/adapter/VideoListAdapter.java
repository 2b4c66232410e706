/*
 * Binds a list of Video rows to a ListView. Each row shows a title, a thumbnail that is fetched
 * asynchronously and kept in an ImageCache, and up to three buttons whose roles come from the left
 * and middle FunctionType values chosen in the constructor. Button state is read from and written
 * to the local user-video store through DbUtil, under the watch-later, favorites and history
 * types. Click listeners either change that store or launch PlayerActivity or VideoInfoActivity,
 * passing the video and the adapter's whole list as extras. The delete listeners shrink the shared
 * list in place, call notifyDataSetChanged, and use the empty-state view and clean button that
 * only the second constructor supplies.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.VideoInfoActivity;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.ChannelType;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.FunctionType;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.JsonType;
import com.sina.videocompanion.util.UserVideoType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebImageApi;

import java.net.URLEncoder;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
	/**
	 * Empty-state view that the delete listeners show when the list becomes empty; only the second
	 * constructor sets it.
	 */
	private  LinearLayout _imageView;
	private Button _cleanButton;
	private LayoutInflater _layoutInflater;
	private Context _context;
	/**
	 * Holds decoded thumbnails and a status for each URL, shared by every row, so a URL whose
	 * download is pending is not fetched again.
	 */
	private ImageCache _imageCache = new ImageCache();
	private ArrayList<Video> _videos;
	/**
	 * Only the first constructor sets this; with the other constructors it keeps its default of 0.
	 */
	private int _channelType;
	/**
	 * Searched by tag when a thumbnail arrives, to find the row that still shows that URL.
	 */
	private ListView _parentView;
	/**
	 * Left button role, which also decides the detail button's role in getView; when null, the
	 * left button gets no role-specific binding.
	 */
	private FunctionType _leftButtonFunction;
	private FunctionType _middleButtonFunction;
	private Button _tabButton;

	public static final int MESSAGE_CHANAGECOLOR = 110;

	/**
	 * Channel adapter. For the three excluded channels both roles stay null, so rows show only the
	 * channel text and get no wish or favorite buttons.
	 */
	public VideoListAdapter(ArrayList<Video> videos, Context context,
			int channelType, ListView parentView) {
		_videos = videos;
		_context = context;
		_channelType = channelType;
		// Movie (12), TV (11) and variety show (14) channels get no button functions
		if (channelType != 12
				&& channelType != 11
				&& channelType != 14) {
			_leftButtonFunction = FunctionType.WISH;
			_middleButtonFunction = FunctionType.FAVORITE;
		}
		_layoutInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_parentView = parentView;
	}

	/**
	 * User-list adapter in which the caller picks both roles. The delete roles need imageView and
	 * cleanButton to be non-null, because the delete listeners toggle their visibility.
	 */
	public VideoListAdapter(ArrayList<Video> videos, Context context, Button btn,
			FunctionType leftButtonFunction, FunctionType middleButtonFunction,
			ListView parentView, LinearLayout imageView,Button cleanButton) {
		_videos = videos;
		_context = context;
		_tabButton = btn;
		_imageView=imageView;
		_cleanButton=cleanButton;
		_parentView=parentView;
		_leftButtonFunction = leftButtonFunction;
		_middleButtonFunction = middleButtonFunction;
		_layoutInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_parentView = parentView;
	}

	/**
	 * Gives the wish and favorite roles with no channel type.
	 */
	public VideoListAdapter(ArrayList<Video> videos, Context context,
			ListView parentView) {
		this._videos = videos;
		this._context = context;
		_leftButtonFunction = FunctionType.WISH;
		_middleButtonFunction = FunctionType.FAVORITE;
		_layoutInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_parentView = parentView;
	}

	/**
	 * Sets the same state as the three-argument constructor.
	 */
	public VideoListAdapter(ArrayList<Video> videos, Context context,
			ListView parentView, View contentView) {
		this._videos = videos;
		this._context = context;
		_leftButtonFunction = FunctionType.WISH;
		_middleButtonFunction = FunctionType.FAVORITE;
		_layoutInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_parentView = parentView;
	}

	/**
	 * Releases the list and the context; afterwards getCount returns 0 and getView returns null.
	 * The list is the caller's own ArrayList, held by reference, so clear() also empties it for
	 * the caller.
	 */
	public void recycle() {
		_imageCache = null;
		_videos.clear();
		_videos = null;
		_parentView = null;
		_context = null;
	}

	@Override
	public int getCount() {
		int result = 0;
		if (_videos != null) {
			result = _videos.size();
		}
		return result;
	}

	/**
	 * Returns the position itself rather than the Video; callers that need row data must read the
	 * list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are looked up once when the row is inflated and kept in the row's tag, so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder {
		TextView name;
		TextView duration;
		ImageView detailButton;
		TextView middleButton;
		TextView leftButton;
		ImageView thumbnail;
		LinearLayout fullLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(_videos==null){
			return null;
		}
		final Video video = _videos.get(position);
		Utility.LogD("test", "getView " + video.title);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.videolist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.VideoListName);
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.VideoListLeftButton);
			viewHolder.leftButton = (TextView) convertView
					.findViewById(R.id.VideoListLeftButton);
			viewHolder.middleButton = (TextView) convertView
					.findViewById(R.id.VideoListMiddleButton);
			viewHolder.detailButton = (ImageView) convertView
					.findViewById(R.id.VideoListDetailButton);
			viewHolder.fullLayout = (LinearLayout) convertView
					.findViewById(R.id.fullLayout);
			viewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.VideoListThumbnail);
			viewHolder.thumbnail.setDrawingCacheEnabled(true);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setMaxLines(2);// 设置title显示最多两行
		viewHolder.name.setText(video.title);
		// Tagging the thumbnail with its URL lets the download callback find, through
		// findViewWithTag, the row that still shows this URL. If the row has been recycled for
		// another video, the tags differ and the bitmap is only cached.
		viewHolder.thumbnail.setTag(video.thumbnailUrl);

		if (video.thumbnailUrl != null && video.thumbnailUrl.length() != 0) {
			Bitmap thumbnailBmp = _imageCache.getImage(video.thumbnailUrl);

			// Image status: 1 = download started, 2 = loaded
			if (thumbnailBmp != null) {
				viewHolder.thumbnail.setImageBitmap(thumbnailBmp);
			} else if (_imageCache.getImageStatus(video.thumbnailUrl)
					.intValue() != 1) {

				// Status 1 is set before the download starts, so later getView calls for the same
				// URL take the last branch and clear the image instead of starting a second fetch.
				_imageCache.setImageStatus(video.thumbnailUrl, 1);
				viewHolder.thumbnail.setImageBitmap(null);
				Log.d("test", "thumbnailUrl  = " + video.thumbnailUrl);
				WebImageApi.downloadImage(viewHolder.thumbnail,
						video.thumbnailUrl, new WebImageApi.ImageCallback() {
							@Override
							public void imageLoaded(ImageView imageView,
									byte[] imageArray, String imageUrl) {
								try {
									// Runs when the bytes arrive. Decoding, caching and display
									// share one try block, so an exception here is dropped and the
									// status stays at 1.
									Bitmap bitmap = BitmapFactory.decodeByteArray(imageArray,
											0, imageArray.length);
									_imageCache.setImageStatus(imageUrl, 2);
									_imageCache.setImage(imageUrl, bitmap);

									ImageView taggedImageView = (ImageView) _parentView
											.findViewWithTag(imageUrl);
									if (taggedImageView != null) {
										taggedImageView.setImageBitmap(bitmap);
									}
								} catch (Exception e) {
								}
							}
						});
			} else {
				viewHolder.thumbnail.setImageBitmap(null);
			}
		} else {
			viewHolder.thumbnail.setImageBitmap(null);
		}

		// Puts channel text in the left button: the duration for movies, and the episode count for
		// TV and variety channels. A non-null left role below may then set its own text or
		// background.
		if (_channelType == ChannelType.MOVIE) {
			if (video.duration != null) {
				viewHolder.leftButton.setText(video.duration);
				viewHolder.leftButton.setGravity(Gravity.LEFT);
			}
		} else if ((_channelType == ChannelType.TELEPLAY || _channelType == ChannelType.ARTS)) {
			if (video.videoCount != null) {
				viewHolder.leftButton.setText(video.videoCount);
				viewHolder.leftButton.setGravity(Gravity.LEFT);
			}
			
		}

		// As a left role, FAVORITE only changes the text and attaches no listener.
		if (_leftButtonFunction == FunctionType.FAVORITE) {
			viewHolder.leftButton.setText("收藏");

		} else if (_leftButtonFunction == FunctionType.WISH) {
			// The background shows whether the video is already queued for watch later.
			if (DbUtil.checkUserVideo(video.videoId, video.videoInfoUrl,
					UserVideoType.WATCHLATER)) {
				viewHolder.leftButton.setBackgroundResource(R.drawable.nowlook);
			} else {
				viewHolder.leftButton
						.setBackgroundResource(R.drawable.laterlook);
			}
			viewHolder.leftButton.setOnClickListener(new WishButtonClickListener(
					video, viewHolder.leftButton));

		} else if (_leftButtonFunction == FunctionType.DELETEFAVORITE) {

		} else if (_leftButtonFunction == FunctionType.DELETEWISH) {
			// In the watch-later list, the left button shows whether the video is also in play
			// history.
			if (DbUtil
					.checkUserVideo(video.videoId, video.videoInfoUrl, UserVideoType.HISTORY)) {
				viewHolder.leftButton.setBackgroundResource(R.drawable.looked);
			} else {
				viewHolder.leftButton.setBackgroundResource(R.drawable.nolook);
			}
		} else if (_leftButtonFunction == FunctionType.DELETEHISTORY) {

		}

		// The nofavorite drawable marks a video that is already in favorites, and favorite marks
		// one that is not yet saved; the listener keeps the same mapping when it toggles.
		if (_middleButtonFunction == FunctionType.FAVORITE) {
			if (DbUtil.checkUserVideo(video.videoId, video.videoInfoUrl,
					UserVideoType.FAVORITES)) {
				viewHolder.middleButton
						.setBackgroundResource(R.drawable.nofavorite);
			} else {
				viewHolder.middleButton
						.setBackgroundResource(R.drawable.favorite);
			}
			viewHolder.middleButton
					.setOnClickListener(new FavoriteButtonClickListener(video,
							viewHolder.middleButton));
		}
		if (_middleButtonFunction == FunctionType.COMMENT) {
			viewHolder.middleButton.setText("");
		} else if (FunctionType.SHARE == _middleButtonFunction) {
		}

		viewHolder.thumbnail.setOnClickListener(new PlayVideoClickListener(
				video));

		viewHolder.name
				.setOnClickListener(new PlayVideoClickListener(video));

		// The detail button follows the left role. Each delete role shows a delete icon and
		// removes the row from its own store, and any other role opens the info view.
		if (_leftButtonFunction == FunctionType.DELETEWISH) {
			viewHolder.detailButton
					.setBackgroundResource(R.drawable.delete_button);
			viewHolder.detailButton
					.setOnClickListener(new deleteWishClickListener(video,
							_videos));
		} else if (_leftButtonFunction == FunctionType.DELETEFAVORITE) {
			viewHolder.detailButton
					.setBackgroundResource(R.drawable.delete_button);
			viewHolder.detailButton
					.setOnClickListener(new delsteFavorClickListener(video,
							_videos));
		} else if (_leftButtonFunction == FunctionType.DELETEHISTORY) {
			viewHolder.detailButton
					.setBackgroundResource(R.drawable.delete_button);
			viewHolder.detailButton
					.setOnClickListener(new deleteHistoryClickListener(video,
							_videos));
		} else {
			// Writes the variety label onto the shared Video object, so ViewVideoInfoClickListener
			// maps it to channel code 14.
			if(_channelType == ChannelType.ARTS)
				video.channelType="综艺";
			viewHolder.detailButton
					.setOnClickListener(new ViewVideoInfoClickListener(video));
		}

		return convertView;
	}

	/**
	 * Counts every watch-later entry in the store and shows the count in the main menu badge,
	 * hiding the badge when the count is zero or the query returns null. It does nothing if no
	 * MainActivity instance exists.
	 */
	private void showMenuLaterCount() {

		ArrayList<Video> laterList = DbUtil.queryAllUserVideo(UserVideoType.WATCHLATER);

		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity != null) {
			TextView laterCountText = (TextView) mainActivity.getMenuView()
					.findViewById(R.id.later_count);
			if (laterList != null && laterList.size() > 0) {
				laterCountText.setVisibility(View.VISIBLE);
				laterCountText.setText(String.valueOf(laterList.size()));
			} else {
				laterCountText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The first tap queues the video for watch later and refreshes the menu badge. A tap after it
	 * is queued plays it, provided it has an info URL.
	 */
	private class WishButtonClickListener implements View.OnClickListener {

		private Video _video;
		private TextView _leftButton;

		public WishButtonClickListener(Video video, TextView leftButton) {

			_video = video;
			_leftButton = leftButton;
		}

		@Override
		public void onClick(View view) {
			if (!DbUtil.checkUserVideo(_video.videoId, _video.videoInfoUrl,
					UserVideoType.WATCHLATER)) {
				Utility.LogD("debug", "以后观看sourceType=" + _video.sourceType);
				_video.videoType = "laterlook";
				DbUtil.insertUserVideo(_video, UserVideoType.WATCHLATER);
				_leftButton.setBackgroundResource(R.drawable.nowlook);
				showMenuLaterCount();
				Toast.makeText(_context, "添加成功", Toast.LENGTH_SHORT).show();
			} else if (!Utility.stringIsEmpty(_video.videoInfoUrl)) {

				Intent intent = new Intent(_context, PlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("video", _video);
				// The adapter's whole list is sent along as the play list.
				bundle.putSerializable("playList", _videos);
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
		}
	}

	/**
	 * Toggles the video's membership in favorites in the store, and flips the button background
	 * and the toast text to match.
	 */
	private class FavoriteButtonClickListener implements View.OnClickListener {

		private Video _video;
		private TextView _middleButton;

		public FavoriteButtonClickListener(Video video, TextView middleButton) {
			_video = video;
			_middleButton = middleButton;
		}

		@Override
		public void onClick(View view) {
			if (!DbUtil.checkUserVideo(_video.videoId, _video.videoInfoUrl,
					UserVideoType.FAVORITES)) {
				Utility.LogD("debug", "收藏sourceType=" + _video.sourceType);
				_video.videoType = "faviter";

				DbUtil.insertUserVideo(_video, UserVideoType.FAVORITES);

				_middleButton.setBackgroundResource(R.drawable.nofavorite);
				Toast.makeText(_context, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				DbUtil.deleteUserVideo(_video.videoId, _video.videoInfoUrl,
						UserVideoType.FAVORITES);
				_middleButton.setBackgroundResource(R.drawable.favorite);
				Toast.makeText(_context, "取消收藏", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the player only when the video has an info URL; otherwise the tap does nothing.
	 */
	private class PlayVideoClickListener implements View.OnClickListener {

		private Video _video;

		public PlayVideoClickListener(Video video) {
			_video = video;
		}

		@Override
		public void onClick(View view) {
			if (!Utility.stringIsEmpty(_video.videoInfoUrl)) {

				Intent intent = new Intent(_context, PlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("video", _video);
				bundle.putSerializable("playList", _videos);
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
		}
	}

	private class CommentButtonClickListener implements View.OnClickListener {
		private Video video;
		private ListView listview;
		private String newsId;
		private String channelType;

		public CommentButtonClickListener(Video video) {
			this.video = video;
		}

		public CommentButtonClickListener(Video video, String channelType,
				String newsId) {
			this.video = video;
			this.newsId = newsId;
			this.channelType = channelType;
		}

		@Override
		public void onClick(View view) {
			if (video.videoInfoUrl != null) {
			}
		}
	}

	/**
	 * Picks one of three targets. A manual video with no info URL goes straight to the player if
	 * its videoUrl ends in m3u8, and otherwise opens its share URL through ACTION_VIEW. Every
	 * other video opens VideoInfoActivity.
	 */
	private class ViewVideoInfoClickListener implements View.OnClickListener {

		private Video video;

		public ViewVideoInfoClickListener(Video video) {
			this.video = video;
		}

		@Override
		public void onClick(View view) {
			if (this.video.isManual()
					&& Utility.stringIsEmpty(this.video.videoInfoUrl)) {

				if (this.video.isManual()
						&& !Utility.stringIsEmpty(this.video.videoUrl)
						&& this.video.videoUrl.endsWith("m3u8")) {
					Intent indent = new Intent(_context, PlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isEpisodes",
							video.sourceType == JsonType.CHANNEL_DAPIAN);
					bundle.putString("m3u8", video.videoUrl);
					bundle.putString("videoUrl", video.videoUrl);
					bundle.putString("title", video.title);
					bundle.putInt("videoId", video.videoId);
					bundle.putSerializable("video", video);
					indent.putExtras(bundle);
					_context.startActivity(indent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(video.shareUrl));
					_context.startActivity(intent);
				}
			} else {
				Intent indent = new Intent(_context, VideoInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean(
						"isEpisodes",
						video.sourceType == JsonType.CHANNEL_DAPIAN
								|| video.isManualProgram());
				if (!Utility.stringIsEmpty(this.video.videoInfoUrl)) {
					bundle.putString("videoInfoUrl", video.videoInfoUrl);
				} else {
					// Build the info URL from the share URL
					if (video.sourceType != JsonType.CHANNEL_DAPIAN
							&& !Utility.stringIsEmpty(video.shareUrl)) {
						// Builds the info URL by percent-encoding the share URL into the query;
						// for example, ':' becomes %3A and '/' becomes %2F. The one-argument
						// URLEncoder.encode uses the platform's default charset. If there is
						// neither URL, no videoInfoUrl extra is sent.
						String q = "http://video.sina.com.cn/api/sinaVideoApi.php?pid=70&data=json&url="
								+ URLEncoder.encode(video.shareUrl);
						bundle.putString("videoInfoUrl", q);
					}
				}
				Utility.LogD("debug", "video.channelType =" + video.channelType);
				// Maps the label to the numeric codes the first constructor checks: 电影 to 12, 电视剧
				// to 11, and any label ending in 综艺 to 14. Other labels, or a null label, add no
				// channelType extra.
				if (video.channelType != null) {
					if (video.channelType.equals("电影")) {
						bundle.putInt("channelType", 12);
					} else if (video.channelType.equals("电视剧")) {
						bundle.putInt("channelType", 11);
					} else if (video.channelType.endsWith("综艺")) {
						bundle.putInt("channelType", 14);
					}
				}
				bundle.putInt("videoId", this.video.videoId);
				// The destination receives the full adapter list under videoList.
				bundle.putSerializable("videoList", _videos);
				indent.putExtras(bundle);
				_context.startActivity(indent);
			}
		}
	}

	/**
	 * Removes the video from watch later in both the store and the shown list, then shows the
	 * empty-state view if nothing is left.
	 */
	private class deleteWishClickListener implements View.OnClickListener {

		private Video _video;
		private ListView _parentView;

		public deleteWishClickListener(Video video, ArrayList<Video> videos) {

			_video = video;
			// The nested class declares no _videos field, so this assigns the adapter's own list
			// field.
			_videos = videos;
		}

		@Override
		public void onClick(View view) {
			DbUtil.deleteUserVideo(_video.videoId,
					_video.videoInfoUrl, UserVideoType.WATCHLATER);
			// ArrayList.remove(Object) drops the first element equal to the video, and
			// notifyDataSetChanged then redraws the shorter list.
			_videos.remove(_video);
			notifyDataSetChanged();
			Toast.makeText(_context, "从队列中移除", Toast.LENGTH_SHORT).show();
			if (_videos.size() == 0) {
				_imageView.setVisibility(View.VISIBLE);
			} else {
				_imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Works like the watch-later delete on favorites, and also hides the clean button when the
	 * list empties and shows it otherwise.
	 */
	private class delsteFavorClickListener implements View.OnClickListener {

		private Video _video;
		private ListView _parentView;

		public delsteFavorClickListener(Video video, ArrayList<Video> videos) {

			_video = video;
			_videos = videos;
		}

		@Override
		public void onClick(View view) {
			DbUtil.deleteUserVideo(_video.videoId,
					_video.videoInfoUrl, UserVideoType.FAVORITES);
			_videos.remove(_video);
			notifyDataSetChanged();

			Toast.makeText(_context, "取消收藏", Toast.LENGTH_SHORT).show();
			if (_videos.size() == 0) {
				_imageView.setVisibility(View.VISIBLE);
				_cleanButton.setVisibility(View.GONE);
			} else {
				_imageView.setVisibility(View.GONE);
				_cleanButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Works the same way on play history, toggling both the empty-state view and the clean button
	 * by whether any rows remain.
	 */
	private class deleteHistoryClickListener implements View.OnClickListener {

		private Video _video;
		private ListView _parentView;

		public deleteHistoryClickListener(Video video, ArrayList<Video> videos) {

			_video = video;
			_videos = videos;
		}

		@Override
		public void onClick(View view) {
			DbUtil.deleteUserVideo(_video.videoId,
					_video.videoInfoUrl, UserVideoType.HISTORY);
			_videos.remove(_video);
			notifyDataSetChanged();

			Toast.makeText(_context, "删除播放历史", Toast.LENGTH_SHORT).show();
			if (_videos.size() == 0) {
				_imageView.setVisibility(View.VISIBLE);
				_cleanButton.setVisibility(View.GONE);
			} else {
				_imageView.setVisibility(View.GONE);
				_cleanButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
