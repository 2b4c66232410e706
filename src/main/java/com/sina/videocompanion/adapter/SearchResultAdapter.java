/*
 * Backs a search-result ListView with one row per Video, showing its title and a thumbnail.
 * getView reuses rows through ViewHolder tags and fills each thumbnail from ImageCache. On a cache
 * miss it starts a WebImageApi download; the callback caches the bitmap and finds the target
 * ImageView again by its url tag in the parent list. Tapping the thumbnail, title or row layout
 * launches PlayerActivity with the tapped video and the whole list. recycle() drops the list,
 * cache, parent and context, after which getCount reports 0.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebImageApi;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	
	/**
	 * Shared with PlayVideoClickListener, which sends the whole list as the play list.
	 */
	private ArrayList<Video> _videos;
	private Context _context;
	private LayoutInflater _layoutInflater;
	private ImageCache _imageCache = new ImageCache();
	/**
	 * Searched by the download callback for the ImageView whose tag equals the finished url.
	 */
	private ListView _parentView;
	public SearchResultAdapter(
			ArrayList<Video> videos,
			Context context,
			ListView parentView) 
	{
		_videos = videos;
		_context = context;
		_layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_parentView = parentView;
	}
	
	public void recycle() {
		_imageCache = null;
		// Empties the very list object passed to the constructor, since only its reference was
		// stored.
		_videos.clear();
		_videos = null;
		_parentView = null;
		_context = null;
	}

	@Override
	public int getCount() {
		int count = 0;

		if(_videos != null) {
			count = _videos.size();
		}
		
        return count;
    }


	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the Video at that position.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		//如果Item视图为空，则创建新的Item视图
		if (convertView == null) {
			//使用R.layout.searchresult_item作为列表项视图
			convertView = _layoutInflater.inflate(R.layout.searchresult_item, null);
			holder = new ViewHolder();
			TextView nameView = (TextView)convertView	.findViewById(R.id.VideoListName);
			holder.name = nameView;						//名称
			ImageView thumbnailView = (ImageView)convertView	.findViewById(R.id.VideoListThumbnail);
			holder.thumbnail = thumbnailView;	//图片
			LinearLayout playerItem = 	  (LinearLayout) convertView.findViewById(R.id.search_list_item_layout);
			holder.playerItem = playerItem;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Video videoInfo = _videos.get(position); 
		Utility.LogD("test", "videoInfo.title=" + videoInfo.title);
		holder.name.setText(videoInfo.title);
		// The url tag marks which video this possibly recycled ImageView now shows; the download
		// callback depends on it to find the right view.
		holder.thumbnail.setTag(videoInfo.thumbnailUrl);

		//取得该图片的url
		final String imageUrl = videoInfo.thumbnailUrl;
		//result是从Cache中取得的bitmap
		if(imageUrl != null && imageUrl.length() != 0) {
			Bitmap result = _imageCache.getImage(imageUrl);
			//从Cache中取得图片
			if (result != null) {
				holder.thumbnail.setImageBitmap(result);
			} else{
				//无法从ImageCache中取得图片，且未在下载中时开始下载
				int status = _imageCache.getImageStatus(imageUrl).intValue();
				// Status 1 is set just before a download starts and 2 when it finishes, so 1 means
				// in progress. Any other value starts a new download, including 2 when getImage
				// returned null.
				if (status != 1) {
					_imageCache.setImageStatus(imageUrl, 1);
					// Clears any bitmap left over from the video this recycled view showed before.
					holder.thumbnail.setImageBitmap(null);
					WebImageApi.downloadImage(holder.thumbnail,imageUrl,new WebImageApi.ImageCallback() {
						@Override
						public void imageLoaded(ImageView imageView,byte[] imageData, String imageUrlCallback) {
							try {
								//把下载到的数据生成图片
								Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

								//设定ImageCache出图片下载完成状态
								_imageCache.setImageStatus(imageUrlCallback, 2);
								
								//将图片加入ImageCache中
								_imageCache.setImage(imageUrlCallback, bitmap);
								
								//更新ImageView的内容
								ImageView imageViewByTag = (ImageView)_parentView.findViewWithTag(imageUrlCallback);
								
								// Null when no view in the list still carries this url tag, for
								// example when the row scrolled away and was rebound to another
								// video; the bitmap then lives only in the cache.
								if (imageViewByTag != null) {
									//在目的ImageView存在的情况下设置图片
									imageViewByTag.setImageBitmap(bitmap);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					
					Utility.LogD("web", videoInfo.title + "：d" + holder.thumbnail.hashCode() + videoInfo.thumbnailUrl);
		        } else {
		        	holder.thumbnail.setImageBitmap(null);
		        }
			}
		} else {
	        holder.thumbnail.setImageBitmap(null);
        }
		// New listeners are bound on every call, so a recycled row opens its current video rather
		// than the one it showed before.
		holder.thumbnail.setOnClickListener(new PlayVideoClickListener(videoInfo, _context));
		holder.name.setOnClickListener(new PlayVideoClickListener(videoInfo, _context));
		holder.playerItem.setOnClickListener(new PlayVideoClickListener(videoInfo, _context));
		return convertView;
    }
	
	//各视图控件
	class ViewHolder {
		TextView	name;		//名称
		ImageView	thumbnail;	//截图
		TextView duration;		//播放时间
		LinearLayout playerItem; //播放框
	}

	//播放视频响应消息
	private class PlayVideoClickListener implements View.OnClickListener {

		private Video _video;
		
		//构造函数
		public PlayVideoClickListener(Video video, Context context) {
			_video = video;
			// Writes the adapter's own _context field, since this inner class declares none.
			_context = context;
		}
	
		@Override
		public void onClick(View v) {
			// A non-null video with an empty videoInfoUrl does nothing; the toast appears only for
			// a null video.
			if (_video != null) {
				//播放列表中视频
				if (Utility.stringIsEmpty(_video.videoInfoUrl) == false) {
					//如果有视频信息才播放
					Intent intent = new Intent(_context, PlayerActivity.class);
		
					//设置参数
					Bundle bundle = new Bundle();
					//当前播放的视频信息
					bundle.putSerializable("video", _video);
					//播放列表信息
					bundle.putSerializable("playList", _videos);
					//把参数设置给Intent
					intent.putExtras(bundle);
					_context.startActivity(intent);
				}
			} else {
				Toast.makeText(_context, "没有视频地址", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
