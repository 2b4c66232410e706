/*
 * Lists live TV channels, with each row showing the channel name, a logo, the current and next
 * programme titles cut to a set length, and the next programme's start time. Rows reuse views
 * through a ViewHolder kept in each row's tag. Logos go through a per-adapter ImageCache: a miss
 * is downloaded once per URL by WebImageApi, and the result is applied to whichever view in the
 * ListView currently carries that URL as its tag. Tapping the logo or the name opens the channel's
 * liveUrl with an ACTION_VIEW intent.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.R;
import com.sina.videocompanion.model.EpgChannel;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebImageApi;

import java.util.ArrayList;

public class LiveTVListAdapter extends BaseAdapter{

	private ArrayList<EpgChannel> _videos;
	private Context _context;
	private ListView _parentView;
	private ImageCache _imageCache = new ImageCache();
	/**
	 * Maximum number of title characters shown before a title is cut and "..." is appended.
	 */
	private int _titlelength ;
	/**
	 * Row currently being bound, overwritten at the start of every getView call.
	 */
	private EpgChannel _videoInfo;

	public LiveTVListAdapter(ArrayList<EpgChannel> videos,Context context,ListView parentView, int titlelength){
		_videos = videos;
		_context = context;
		_parentView = parentView;
		_titlelength = titlelength;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		int count = 0;
		if(_videos!=null){
			count = _videos.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the channel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		_videoInfo = _videos.get(position);
		
		ViewHolder holder = null;

		// 如果是空视图，就初始化一个新的
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated without a parent, so the list does not apply the item root's
			// layout params.
			convertView = inflater.inflate(R.layout.live_tv_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.VideoListName);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.VideoListThumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.VideoListNow);
			holder.nextTitle = (TextView) convertView.findViewById(R.id.VideoListNext);
			holder.nextTime =  (TextView)convertView.findViewById(R.id.VideoListNextTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Utility.LogD("test", "image="+_videoInfo.channelName+_videoInfo.image);
		
		// With _titlelength 10, a 12-character title shows its first 10 characters plus "..." and
		// a 9-character title is shown whole; a title of exactly 10 characters takes the cut
		// branch and still gets "...".
		if(_videoInfo.title.length()<_titlelength){
			holder.title.setText(_videoInfo.title);
		}else{
			holder.title.setText(_videoInfo.title.substring(0, _titlelength)+"...");
		}
		
		
		if(_videoInfo.nextTitle.length()<_titlelength){
			holder.nextTitle.setText(_videoInfo.nextTitle);
		}else{
			holder.nextTitle.setText(_videoInfo.nextTitle.substring(0,_titlelength)+"...");
		}
		
		holder.name.setText(_videoInfo.channelName);
		// Null or empty clears the text. The literal-first equals returns false for null, so null
		// is caught by the second test, before split is reached.
		if("".equals(_videoInfo.nextTime)||_videoInfo.nextTime==null ){
			holder.nextTime.setText("");
		}else{
			   // The value must contain a space followed by at least five characters: for "X
			   // 20:30:00" the second piece is "20:30:00" and the text becomes "20:30"; anything
			   // shorter makes these calls throw.
			   String str[]=_videoInfo.nextTime.split(" ", 2);  
			   holder.nextTime.setText(str[1].substring(0,5)+"  ");
		}
		Utility.LogD("test", _videoInfo.nextTime+"  ");
		
		// 设置视图唯一标识
		holder.thumbnail.setTag(_videoInfo.image);

		// 设置视图显示
		if (_videoInfo.image != null && _videoInfo.image.length() != 0) {

			Bitmap bitmap = _imageCache.getImage(_videoInfo.image);
			if (bitmap != null) {
				holder.thumbnail.setImageBitmap(bitmap);
			} else {
				// 判断是否正在下载图片
				if (_imageCache.getImageStatus(_videoInfo.image).intValue() != 1) {
					// 标记图片正在下载
					_imageCache.setImageStatus(_videoInfo.image, 1);
					// 设定缺省图标
					holder.thumbnail.setImageBitmap(null);
					// 异步下载图片
					WebImageApi.downloadImage(holder.thumbnail, _videoInfo.image, new WebImageApi.ImageCallback() {
						public void imageLoaded(ImageView imageView, byte[] imageByte, String imageUrl) {
							try {
								Bitmap image = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
								_imageCache.setImageStatus(imageUrl, 2);
								_imageCache.setImage(imageUrl, image);
								// Lookup by tag finds the row that shows this URL now, or none if
								// it scrolled away; the bitmap is cached either way.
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
		
		// 当前行对应的频道
		final EpgChannel channel = _videoInfo;
		// Listeners are replaced on every bind, so a recycled row opens the channel it now
		// displays.
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//播放电视
		  		Uri uri = Uri.parse(channel.liveUrl);   
		  		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		  		_context.startActivity(it);		
			}
		});
		holder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//播放电视
		  		Uri uri = Uri.parse(channel.liveUrl);   
		  		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		  		_context.startActivity(it);				
			}
		});

		return convertView;
	}

	
	/**
	 * Child views found once at inflation and stored in the row's tag, so later binds skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView nextTitle;
		TextView title;
		TextView name;
		ImageView thumbnail;	
		TextView nextTime;
	}

}
