/*
 * Feeds a Gallery with one ImageView per video thumbnail. It reports an effectively endless item
 * count and maps every position back onto the video list with a modulo, so the strip wraps around.
 * Thumbnails come from a per-adapter ImageCache. On a miss the view shows a default drawable, the
 * URL is marked as downloading, and WebImageApi fetches the bytes; the callback then decodes them,
 * caches the bitmap and paints the view inside the parent gallery that currently carries the URL
 * as its tag. recycle empties the caller's list and nulls every field, and getView depends on
 * those fields, so recycle has to come last.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.IndexGalleryView;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.WebImageApi;

import java.util.ArrayList;

/**
 * 文件名：ImageGalleryAdapter.java
 *  Gallery适配器.
 */
public class ImageGalleryAdapter extends BaseAdapter {

	/** 父级视图 */
	private IndexGalleryView _parentView;
	/** 当前上下文 */
	private Context _context;
	/** 视频列表 */
	private ArrayList<Video> _videos;
	/** 图片缓存 */
	private ImageCache _imageCache = new ImageCache();

	/** 构造函数 */
	public ImageGalleryAdapter(IndexGalleryView parentView, Context context, ArrayList<Video> videos) {
		_parentView = parentView;
		_context = context;
		_videos = videos;
	}
	
	public void recycle()
	{
		_imageCache = null;
		// clear() acts on the list the caller passed in, because the constructor stored that
		// reference rather than a copy.
		_videos.clear();
		_videos = null;
		_parentView = null;
		_context = null;
	}

	/** 获得计数 */
	@Override
	public int getCount() {
		// 主页推荐滚动,可以循环滚动
		return Integer.MAX_VALUE;  
	}

	/** 获得项目 */
	@Override
	public Object getItem(int position) {
		// For position 7 with 3 videos this returns 1, which is the list index rather than the
		// Video itself; an empty list makes the modulo throw ArithmeticException.
		return position % _videos.size();
	}

	/** 获得项目ID */
	@Override
	public long getItemId(int position) {
		return position % _videos.size();
	}

	/** 获得视图 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 如果已经回收则退出
		MainActivity currentActivity = MainActivity.getCurrentInstance();
		// With no current activity the call returns before touching the list, since the activity
		// is needed for screen metrics and resources.
		if (currentActivity == null) {
			return null;
		}

		// 获得当前位置对应的视频
		int selectIndex = position % _videos.size();
		Video video = _videos.get(selectIndex);

		// 定义图像视图
		ImageView imageView = null;

		// 循环使用视图
		if (convertView == null) {
			imageView = new ImageView(_context);
			if (currentActivity != null) {
				// 取得屏幕分辨率
				DisplayMetrics dm = new DisplayMetrics();
				currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Width is the shorter screen side, so a 480x800 display gives 480-pixel-wide
				// items in either orientation, while the height fills the gallery.
				imageView.setLayoutParams(new Gallery.LayoutParams(Math.min(dm.widthPixels, dm.heightPixels),
						ViewGroup.LayoutParams.FILL_PARENT));
				imageView.setAdjustViewBounds(false);
				// FIT_XY stretches each bitmap to exactly that box without keeping its aspect
				// ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} else {
			// The cast relies on recycled views being the ImageViews this method created.
			imageView = (ImageView) convertView;
		}

		// 设置视图标签
		imageView.setTag(video.thumbnailUrl);

		// 设置视图显示
		if (video.thumbnailUrl != null && video.thumbnailUrl.length() != 0) {

			Bitmap bitmap = _imageCache.getImage(video.thumbnailUrl);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// 判断是否正在下载图片
				if (_imageCache.getImageStatus(video.thumbnailUrl).intValue() != 1) {
					// 标记图片正在下载
					_imageCache.setImageStatus(video.thumbnailUrl, 1);
					// 设定缺省图标
					Resources r = currentActivity.getResources();
					// The placeholder stays until the callback finds a view tagged with this URL.
					imageView.setImageDrawable(r.getDrawable(R.drawable.commend_default_image));
					// 异步下载图片
					WebImageApi.downloadImage(imageView, video.thumbnailUrl, new WebImageApi.ImageCallback() {
						@Override
						public void imageLoaded(ImageView imageView, byte[] imageByte, String imageUrl) {
							try {
								// If imageByte is null this line throws and the catch swallows it,
								// leaving the status at 1, so later getView calls do not request
								// this URL again.
								Bitmap image = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
								_imageCache.setImageStatus(imageUrl, 2);
								_imageCache.setImage(imageUrl, image);
								// Looking up the view by tag, instead of using the callback's
								// imageView, skips views that now show another URL; if no view
								// matches, the bitmap is only cached.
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
					Resources r = currentActivity.getResources();
					// Status 1 means a request for this URL is already pending, so only the
					// placeholder is shown and no second download starts.
					imageView.setImageDrawable(r.getDrawable(R.drawable.commend_default_image));
				}
			}
		} else {
			// 设定缺省图标
			Resources r = currentActivity.getResources();
			// A null or empty URL always gets the placeholder and is never cached.
			imageView.setImageDrawable(r.getDrawable(R.drawable.commend_default_image));
		}

		// 返回图像视图
		return imageView;
	}

}
