/*
 * Shows the player's playlist as rows of titles and marks the current video with a visible play
 * button. A row matches the current video by scid when the row has one, otherwise by numeric
 * videoId. Tapping a row posts the chosen video to the running PlayerActivity's MessageListener
 * handler and hides the playlist panel; a null video shows a toast instead. recycle empties the
 * caller's list and drops the references.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.model.Video;

import java.util.ArrayList;

public class PlayListAdapter extends BaseAdapter {
	private ArrayList<Video> _videos;
	private Context _context;
	/**
	 * Fetched once in the constructor and reused for every inflation.
	 */
	private LayoutInflater _layoutInflater;
	private RelativeLayout _playListLayout;
	private ListView _parentView;
	/**
	 * Scid of the video now playing, compared against each row's scid.
	 */
	private String _videoScidString;
	/**
	 * Id of the video now playing, used only for rows without a scid.
	 */
	private int _videoId;

	public PlayListAdapter(ArrayList<Video> vidoes, Context context, String scid, int videoId, RelativeLayout playListLayout) {
		_videos = vidoes;
		_context = context;
		_videoScidString = scid;
		_videoId = videoId;
		_playListLayout = playListLayout;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void recycle() {
		// This empties the caller's list too, since the constructor kept the reference.
		_videos.clear();
		_videos = null;
		_parentView = null;
		_context = null;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (_videos != null) {
			count = _videos.size();
		}
		return count;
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
		ViewHolder holder = null;

		// 如果是空视图，就初始化一个新的
		if (convertView == null) {

			convertView = _layoutInflater.inflate(R.layout.playlist_item, null);

			holder = new ViewHolder();
			holder.fullLayout = (RelativeLayout) convertView.findViewById(R.id.fullLayout);
			holder.name = (TextView) convertView.findViewById(R.id.playVideo_textView1);
			holder.playButton = (Button) convertView.findViewById(R.id.playButton_imageView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Video video = _videos.get(position);
		holder.name.setText(video.title);
		// With current scid "abc", a row with scid "abc" shows the button. A row with a null or
		// empty scid compares ids instead, so row videoId 42 matches current id 42. The GONE
		// branches matter because a recycled row may still show the button.
		if (video.scidString != null && video.scidString.length() > 0) {
			if (video.scidString.equals(_videoScidString)) {
				holder.playButton.setVisibility(View.VISIBLE);
			} else {
				holder.playButton.setVisibility(View.GONE);
			}	
		} else if (video.videoId == _videoId) {
			holder.playButton.setVisibility(View.VISIBLE);
		} else {
			holder.playButton.setVisibility(View.GONE);
		}

		// A new listener on each bind makes a recycled row play the video it now shows.
		holder.fullLayout.setOnClickListener(new PlayClickListener(video));

		return convertView;
	}

	class ViewHolder {
		TextView name;
		Button playButton;
		RelativeLayout fullLayout;
	}

	private class PlayClickListener implements View.OnClickListener {
		private Video _video;

		public PlayClickListener(Video video) {
			_video = video;
		}

		@Override
		public void onClick(View v) {
			if (_video != null) {
				// The message carries the video under key "Video" and arg1 MESSAGE_PLAYLISTGETM3U8.
				// PlayerActivity's handler must test the same key and value.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Video", _video);
				msg.setData(bundle); // 通过Bundle把视频传递给Activity
				msg.arg1 = PlayerActivity.MESSAGE_PLAYLISTGETM3U8;
				// The message is handled later on the handler's thread, and this relies on
				// getInstance returning the running player.
				PlayerActivity.getInstance().MessageListener.sendMessage(msg);
				// The panel is hidden at once, without waiting for the player to handle the
				// message.
				_playListLayout.setVisibility(View.GONE);
			} else {
				Toast.makeText(_context, "没有视频地址", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
