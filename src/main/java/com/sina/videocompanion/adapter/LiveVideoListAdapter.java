/*
 * Lists live programmes with a title, a date and start-to-end time line, and a thumbnail. Binding
 * reuses row views through a ViewHolder. Thumbnails follow a cache, placeholder and tag-lookup
 * download scheme keyed by thumbnail URL. The row's tap action depends on the FunctionType given
 * at construction: PLAY starts PlayerActivity with the chosen video and the whole list as its
 * playlist, and OPENURL opens the video's preview_url in a viewer. For any other value, getView
 * sets no listener, so a recycled row keeps whatever listener it had before.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.model.LiveVideo;
import com.sina.videocompanion.util.FunctionType;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.WebImageApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LiveVideoListAdapter extends BaseAdapter {
	
	private ArrayList<LiveVideo> _videos;
	private Context _context;
	/**
	 * Chooses what tapping a row does; see the branch at the end of getView.
	 */
	private FunctionType _mainFunction;
	private ListView _parentView;
	/**
	 * Row currently being bound, replaced on each getView call.
	 */
	private LiveVideo videoInfo;
	private ImageCache _imageCache = new ImageCache();

	
	public LiveVideoListAdapter(ArrayList<LiveVideo> videos,Context context, FunctionType mainFunction,ListView parentView){
		_videos =videos;
		_context = context;
		_mainFunction = mainFunction;
		_parentView = parentView;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list yields zero rows.
		if(_videos!=null){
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
		
		videoInfo = _videos.get(position);
		
		ViewHolder holder = null;

		// 如果是空视图，就初始化一个新的
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.livevideolist_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.VideoListName);
			holder.time = (TextView) convertView.findViewById(R.id.VideoListTime);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.VideoListThumbnail);
			holder.fullplay = (LinearLayout) convertView.findViewById(R.id.fullLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(videoInfo.title);
		// New formatters are built on every bind and use the default locale and time zone; a 09:05
		// to 10:30 programme shows the MM月dd日 date, two spaces, then "09:05 - 10:30".
		SimpleDateFormat formatter0 = new SimpleDateFormat("MM月dd日");
      	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		holder.time.setText(String.format("%s  %s - %s", formatter0.format(videoInfo.startTime),
				formatter.format(videoInfo.startTime), formatter.format(videoInfo.endTime)));
		
		// 设置视图唯一标识
		holder.thumbnail.setTag(videoInfo.thumbnailUrl);

		// 设置视图显示
		if (videoInfo.thumbnailUrl != null && videoInfo.thumbnailUrl.length() != 0) {

			Bitmap bitmap = _imageCache.getImage(videoInfo.thumbnailUrl);
			if (bitmap != null) {
				holder.thumbnail.setImageBitmap(bitmap);
			} else {
				// 判断是否正在下载图片
				if (_imageCache.getImageStatus(videoInfo.thumbnailUrl).intValue() != 1) {
					// 标记图片正在下载
					_imageCache.setImageStatus(videoInfo.thumbnailUrl, 1);
					// 设定缺省图标
					holder.thumbnail.setImageBitmap(null);
					// 异步下载图片
					WebImageApi.downloadImage(holder.thumbnail, videoInfo.thumbnailUrl, new WebImageApi.ImageCallback() {
						public void imageLoaded(ImageView imageView, byte[] imageByte, String imageUrl) {
							try {
								Bitmap image = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
								_imageCache.setImageStatus(imageUrl, 2);
								_imageCache.setImage(imageUrl, image);
								// Only a view still tagged with this URL is updated; otherwise the
								// bitmap just stays in the cache.
								ImageView imageViewByTag = (ImageView) _parentView.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(image);
								}
							} catch (Exception e) {
								// 忽略图片解码失败
							}
						}
					});
				} else {
					// 设定缺省图标
					holder.thumbnail.setImageBitmap(null);
				}
			}
		} else {
			// 设定缺省图标
			holder.thumbnail.setImageBitmap(null);
		}
		
		
		//选集观看播放
		if(_mainFunction == FunctionType.PLAY){
			// The listener receives the LiveVideo object directly, so later changes to the
			// videoInfo field do not affect it.
			holder.fullplay.setOnClickListener(new PlayVideoClickListener(videoInfo));				
		}
					
		// 打开预览地址
		else if(_mainFunction == FunctionType.OPENURL){
			// A final copy is needed because videoInfo is overwritten by the next bind.
			final LiveVideo rowVideo = videoInfo;
			holder.fullplay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
				    Log.d("test", "_video.preview_url = " + rowVideo.preview_url);
					// A null preview URL makes the tap do nothing.
					if(rowVideo.preview_url != null){
						Uri uri = Uri.parse(rowVideo.preview_url);
						Intent it = new Intent(Intent.ACTION_VIEW ,uri);
						_context.startActivity(it);
					}							
				}
			});			
		}


		return convertView;
	}
	
	
	private class PlayVideoClickListener implements View.OnClickListener {
		private LiveVideo _video;

		public PlayVideoClickListener(LiveVideo video) {
			_video = video;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(_context, PlayerActivity.class);
			Bundle bundle = new Bundle();
			// The full list goes in the same bundle under "playList", so PlayerActivity receives
			// both the chosen video and its neighbours.
			bundle.putSerializable("video", _video);
			bundle.putSerializable("playList", _videos); // 增加播放列表
			intent.putExtras(bundle);
			_context.startActivity(intent); // 进入播放视频Activity
		 

		}
	}	


	
	/**
	 * Row child views found at inflation and kept in the row's tag for reuse.
	 */
	class ViewHolder {
		TextView name;
		TextView subscribeButton;
		TextView rightButton;
		TextView time;
		
		LinearLayout  fullplay;

		//icon
		ImageView thumbnail;
	}

}
