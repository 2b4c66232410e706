/*
 * Shows the episodes of a series as a grid of numbered buttons and queues a tapped episode for
 * download. init reads the Episodes, flags and ids from the intent extras and builds a
 * DownloadGridAdapter, whose buttons call findVideoSrc to ask WebApi for a play list or for video
 * info. RequestComplete turns a play list into an m3u8 file, or an info reply into a second
 * play-list request, and then posts MESSAGE_ADDDOWNLOADING. The handler stores _video and
 * _videoSrcUrl just before addDownloading reads them to queue the download through DownloadHelper.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.PlayItem;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.ChannelType;
import com.sina.videocompanion.util.DownloadHelper;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;

import java.util.ArrayList;

/**
 * Requests go out with one of the REQUEST_* strings and the tapped video as their context, and
 * RequestComplete picks its branch by that string. Work is handed to messageListener so it runs
 * on the thread that created the activity.
 */
public class DownloadListActivity extends Activity implements AsyncRequest {

	/**
	 * Values of msg.what that messageListener switches on.
	 */
	private final int MESSAGE_SHOWDOWNLOAD = 0;
	private final int MESSAGE_ADDDOWNLOADING = 1;

	/**
	 * Each tag sits at index 0 of a request's context array, beside the Video at index 1, and is
	 * matched with equals in RequestComplete.
	 */
	private final String REQUEST_PLAYHLV = "request_playhlv";
	private final String REQUEST_SIMPLEVIDEOINFO = "request_simplevideoinfo";
	private final String REQUEST_VIDEOINFOPLAY = "request_videoinfoplay";

	/**
	 * The series shown, taken from the extras or from a MESSAGE_SHOWDOWNLOAD message; its fields
	 * stand in for a lone video when it has no episode list.
	 */
	private Episodes _videoInfo;
	/**
	 * _videoSrcUrl and _video are written only by the MESSAGE_ADDDOWNLOADING branch, right before
	 * addDownloading reads them.
	 */
	private String _videoSrcUrl;
	private Video _video;

	/**
	 * _channelType is only compared with ChannelType.ARTS to reverse the grid. _isEpisodes picks
	 * which id gets queued and is passed on to getVideoInfo.
	 */
	private int _channelType;
	private boolean _isEpisodes;
	private int _currentVideoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_info_item);
		// Registered here and removed in onDestroy, so the two calls stay paired.
		Utility.addContext(this);
		init();
	}

	@Override
	public void onDestroy() {
		Utility.removeContext(this);
		super.onDestroy();

	}

	private void init() {
		TextView back = (TextView) findViewById(R.id.download_info_backImage);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownloadListActivity.this.finish();
			}
		});
		// Without extras the fields keep their defaults, _videoInfo stays null and no adapter is
		// set.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			_videoInfo = (Episodes) bundle.getSerializable("episodes");
			_isEpisodes = bundle.getBoolean("isEpisodes");
			_channelType = bundle.getInt("channelType");
			_currentVideoId = bundle.getInt("videoId");

		}

		if (_videoInfo != null) {
			ArrayList<Video> videoList = _videoInfo.getEpisodesps();
			GridView gridView = (GridView) findViewById(R.id.download_sort);
			gridView.setAdapter(new DownloadGridAdapter(videoList));
		}
	}

	/*
	 * 添加下载项
	 */
	private void addDownloading() {
		// A null or empty URL comes from a play-list reply that was null, and leads to the "cannot
		// download" toast.
		if ((_videoSrcUrl != null) && (_videoSrcUrl.length() > 0)) {
			String thumbnail = null;
			if (_video.thumbnailUrl != null) {
				thumbnail = _video.thumbnailUrl;
			} else {
				// Without its own thumbnail, the video gets the series thumbnail plus "#n" from a
				// counter kept in the "thumb_flag" preferences. For example, a stored "4" gives
				// url#4 and stores "5". A missing value starts the counter at 0.
				SharedPreferences preferences = getSharedPreferences(
						"thumb_flag", Context.MODE_PRIVATE);
				long flagId = Long.parseLong(preferences.getString("flagId",
						"0"));
				thumbnail = _videoInfo.thumbnailUrl + "#" + flagId;
				flagId++;
				// 存储标志位
				SharedPreferences.Editor edt = preferences.edit();
				edt.putString("flagId", String.valueOf(flagId));
				edt.commit();
			}
			// download by url
			int videoId = _isEpisodes == true ? _video.videoId
					: _currentVideoId;
			// queue gets the episode's own id when _isEpisodes is set and the intent's videoId
			// otherwise. Its boolean result picks the toast.
			boolean result = DownloadHelper.getInstance().queue(_videoSrcUrl,
					_video.title, thumbnail, videoId, _video.videoInfoUrl);
			if (result) {
				Toast.makeText(this, "添加下载成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "添加下载失败", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "该视频不能下载", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Branches are tried in order. A positive id goes straight to the play list. A manual program
	 * is looked up by videoUrl, and other videos by videoInfoUrl, tagged VIDEOINFOPLAY for
	 * programs. If no branch matches, nothing is sent and the tapped button stays disabled.
	 */
	private void findVideoSrc(Video video) {
		Utility.LogD("%s", video.videoInfoUrl);
		if (video.videoId > 0) {
			WebApi.getPlayList(video.videoId, null, this, new Object[] { REQUEST_PLAYHLV, video });
		} else if (video.isManualProgram()) {
			WebApi.getVideoInfo(_isEpisodes, video.videoUrl, null, this,
					new Object[] { REQUEST_SIMPLEVIDEOINFO, video });
		} else if (video.videoInfoUrl != null && video.isProgram()) {
			WebApi.getVideoInfo(_isEpisodes, video.videoInfoUrl, null, this,
					new Object[] { REQUEST_VIDEOINFOPLAY, video });
		} else if (video.videoInfoUrl != null) {
			WebApi.getVideoInfo(_isEpisodes, video.videoInfoUrl, null, this,
					new Object[] { REQUEST_SIMPLEVIDEOINFO, video });
		}
	}

	@Override
	public void RequestComplete(Object context, Object response) {
		// context is the array built in findVideoSrc. The video is read first, because context is
		// then overwritten with the tag.
		Video video = (Video) ((Object[]) context)[1];
		context = ((Object[]) context)[0];
		// MESSAGE_ADDDOWNLOADING is sent, with the video and its m3u8 file, even when the response
		// or the m3u8 file is null. In that case addDownloading shows the "cannot download" toast.
		if (context.equals(REQUEST_PLAYHLV)) {
			String m3u8File = null;
			if (response != null) {
				// For play-list requests the response is cast to a list of PlayItem without a
				// check.
				ArrayList<PlayItem> playList = (ArrayList<PlayItem>) response;
				m3u8File = PlayItem.toM3U8File(playList, video.videoId);// PlayItem
																				// to
																				// m3u8链接
			}
			// The array order, video then URL, matches the indexes that the handler reads.
			messageListener.sendMessage(messageListener.obtainMessage(MESSAGE_ADDDOWNLOADING, new Object[] { video, m3u8File }));
		} else if (context.equals(REQUEST_SIMPLEVIDEOINFO)
				|| context.equals(REQUEST_VIDEOINFOPLAY)) {
			// A null reply ends the chain with no toast, and the tapped button stays disabled.
			if (response != null) {
				Episodes videoInfo = (Episodes) response;
				// A new play list is requested only when the info reply carries a positive id.
				// The video is updated first so that the REQUEST_PLAYHLV branch and addDownloading
				// see the new id.
				if (videoInfo.videoId > 0) {
					video.videoId = videoInfo.videoId;
					WebApi.getPlayList(video.videoId, this, this,
							new Object[] { REQUEST_PLAYHLV, video });
				}
			}
		}
	}

	@Override
	public void RequestError(Object context, int status, String response) {
	}

	/**
	 * Binds one Video to one grid button.
	 */
	private class DownloadVideoClickListener implements View.OnClickListener {

		private Video video;

		public DownloadVideoClickListener(Video video) {
			this.video = video;
		}

		/**
		 * The button is disabled before the request so the same episode can't be queued twice.
		 * Each request carries its own video.
		 */
		public void onClick(View v) {
			// The SD card is checked before the button is disabled, so a failed check leaves it
			// enabled and the tap can be repeated.
			if (Utility.isSDCardCanWrite()) {
					v.setBackgroundResource(R.drawable.download_back_highlight);
					v.setEnabled(false);
					findVideoSrc(video);
			} else {
				Toast.makeText(DownloadListActivity.this, "sd卡出现问题,不能下载...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * MESSAGE_SHOWDOWNLOAD replaces _videoInfo and rebuilds the grid with a new adapter.
	 * MESSAGE_ADDDOWNLOADING unpacks the {video, url} array.
	 */
	public Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOWDOWNLOAD:
				Episodes videoInfo = (Episodes) msg.obj;
				_videoInfo = videoInfo;
				ArrayList<Video> videoList = _videoInfo.getEpisodesps();
				GridView gridView = (GridView) findViewById(R.id.download_sort);
				gridView.setAdapter(new DownloadGridAdapter(videoList));
				break;
			case MESSAGE_ADDDOWNLOADING:
				_video = (Video) ((Object[]) msg.obj)[0];
				_videoSrcUrl = (String) ((Object[]) msg.obj)[1];
				addDownloading();
				break;
			}
		}
	};

	/**
	 * The list of downloads is read once, in the constructor, so downloads queued later are
	 * matched only after a new adapter is built. Until then only the tapped button shows the
	 * disabled state.
	 */
	class DownloadGridAdapter extends BaseAdapter {
		private ArrayList<Video> downloadList;
		private ArrayList<Downloading> downloadings;
		/**
		 * Starts at 1 so that a null list gives one cell, built from _videoInfo. getCount
		 * refreshes it, and the reversed index in getView relies on that value.
		 */
		private int downloadListSize = 1;

		public DownloadGridAdapter(ArrayList<Video> downloadList) {
			this.downloadList = downloadList;
			this.downloadings = Downloading.getDownloading();
		}

		public int getCount() {
			if (downloadList != null) {
				downloadListSize = downloadList.size();
			}
			return downloadListSize;
		}

		/**
		 * Returns the position, not the Video.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when there is no recycled view. The holder saves a findViewById on
			// each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(DownloadListActivity.this)
						.inflate(R.layout.download_grid, null);
				holder = new ViewHolder();
				Button downloadItemButton = (Button) convertView
						.findViewById(R.id.download_number);
				holder.downloadItemButton = downloadItemButton;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Video item = null;
			if (downloadList != null) {
				// For arts (ChannelType.ARTS), cells run in reverse. With 5 videos, position 0 shows
				// the last video, labelled 第5集.
				if (_channelType != ChannelType.ARTS) {
					item = downloadList.get(position);
				} else {
					item = downloadList.get(downloadListSize - position - 1);
				}
			} else {
				// With no episode list, the single cell is a Video put together from the series
				// fields and _currentVideoId.
				Video temp = new Video();
				temp.videoInfoUrl = _videoInfo.videoInfoUrl;
				temp.thumbnailUrl = _videoInfo.thumbnailUrl;
				temp.title = _videoInfo.title;
				temp.videoId = _currentVideoId;
				item = temp;
			}
			// Label numbers start at 1. For non-arts channels, position 2 shows 第3集.
			int currentPostion = 0;
			if (_channelType == ChannelType.ARTS) {
				currentPostion = downloadListSize - position;
			} else {
				currentPostion = position + 1;
			}
			holder.downloadItemButton.setText("第" + currentPostion + "集");
			// A recycled button may still carry another item's disabled state, so its text color,
			// background and enabled flag are reset before matching.
			holder.downloadItemButton.setTextColor(getResources().getColor(R.color.color_black));
			holder.downloadItemButton.setBackgroundResource(R.drawable.download_back);
			holder.downloadItemButton.setEnabled(true);
			if (downloadings != null) {
				int size = downloadings.size();
				for (int i = 0; i < size; i++) {
					Downloading tt = downloadings.get(i);
					boolean isSame = false;
					// A positive id is matched by id. Otherwise the match is by info URL, and an
					// empty URL matches nothing.
					if (item.videoId > 0) {
						isSame = (tt.downloadVideoId == item.videoId) ? true
								: false;
					} else {
						if (!Utility.stringIsEmpty(item.videoInfoUrl)) {
							isSame = tt.downloadVideoInfoUrl
									.equals(item.videoInfoUrl);
						}
					}
					if (isSame) {
						holder.downloadItemButton
								.setBackgroundResource(R.drawable.download_back_highlight);
						holder.downloadItemButton.setEnabled(false);
						break;
					}
				}
			}
			// A new listener is set on every bind, so a recycled button always downloads the item
			// it currently shows.
			holder.downloadItemButton
					.setOnClickListener(new DownloadVideoClickListener(item));
			return convertView;
		}
	}

	class ViewHolder {
		Button downloadItemButton;
	}
}
