/*
 * Shows one related video as a tile a third of the given width wide, with its title and a
 * thumbnail. Tapping the thumbnail finishes the hosting VideoInfoActivity and opens a new
 * VideoInfoActivity for that video from MainActivity's current instance. The thumbnail is loaded
 * separately by inflateImageView after construction.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.videocompanion.R;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.JsonType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebImageApi;

import java.net.URLEncoder;

public class VideoInfoYouLikeView extends LinearLayout  {
	private ImageView _videoImageView;
	public VideoInfoYouLikeView(final Context context,  Video videoInfo,final int channelType,final int width) {
		super(context);
		inflateView(context,videoInfo,channelType,width);
	}
	public VideoInfoYouLikeView(final Context context,
			AttributeSet attrs,Video videoInfo,final int channelType,final int width) {
		super(context, attrs);
		inflateView(context,videoInfo,channelType,width);
	}
	
	/**
	 * The context must be a VideoInfoActivity, because the click handler casts it to one.
	 */
	public void inflateView(final Context context, final Video videoInfo,
			final int channelType,final int width) {
		LinearLayout videoinfoLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.videoinfoyoulike, this, true);
		// Integer division sets the tile width; for example, a width of 720 gives 240 and 1000
		// gives 333.
		videoinfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
				width / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
		_videoImageView = (ImageView) this
				.findViewById(R.id.VideoInfoYouLikeThumbnail);
		TextView titletextView = (TextView) this
				.findViewById(R.id.VideoInfoYouLikeTitle);
		titletextView.setText(videoInfo.title);
		
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the current screen first, then starts the new one from MainActivity's
				// instance; if no instance exists, the screen closes and nothing new opens.
				VideoInfoActivity videoInfoActivity = (VideoInfoActivity) context;
				videoInfoActivity.finish();
				MainActivity instance = MainActivity.getCurrentInstance();
				if (instance != null) {
					Intent indent = new Intent(instance,
							VideoInfoActivity.class);
					Bundle bundle = new Bundle();
					// Always marks the target as episodes and passes the channel type received by
					// this tile.
					bundle.putBoolean("isEpisodes", true);
					// Uses the video's own info URL when it is non-empty. Otherwise it builds one
					// from shareUrl unless the source type is CHANNEL_DAPIAN; if neither applies,
					// no videoInfoUrl is put in the bundle.
					if (!Utility.stringIsEmpty(videoInfo.videoInfoUrl)) {
						bundle.putString("videoInfoUrl", videoInfo.videoInfoUrl);
					} else if (videoInfo.sourceType != JsonType.CHANNEL_DAPIAN
							&& !Utility.stringIsEmpty(videoInfo.shareUrl)) {
						// 没有videoInfoUrl时由shareUrl拼出视频信息地址
						bundle.putString(
								"videoInfoUrl",
								"http://video.sina.com.cn/api/sinaVideoApi.php?pid=70&data=json&url="
										+ URLEncoder.encode(videoInfo.shareUrl));
					}
					bundle.putInt("channelType", channelType);
					indent.putExtras(bundle);
					instance.startActivity(indent);
				}

			}
		};
		_videoImageView.setOnClickListener(onClickListener);
	}
	/**
	 * Downloads the thumbnail through WebImageApi and decodes the returned bytes. An undecodable
	 * image leaves the view unchanged, and null bytes throw inside the try, where the exception is
	 * ignored.
	 */
	public void inflateImageView(String thumbnailUrl)
	{
		WebImageApi.downloadImage(_videoImageView, thumbnailUrl,
				new WebImageApi.ImageCallback() {

					public void imageLoaded(ImageView imageView,
							byte[] imageBytes, String imageUrl) {
						try {
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									imageBytes, 0, imageBytes.length);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						} catch (Exception e) {
						}

					}
				});
	}
	
	
}
