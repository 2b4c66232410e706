/*
 * Keeps a bitmap and a request status for each image url in two concurrent maps. The first bitmap
 * stored for a url is kept and later ones are ignored. An unknown url reads as status 0,
 * IMAGESTATUS_UNKNOWN.
 */
package com.sina.videocompanion.util;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	public static final int IMAGESTATUS_UNKNOWN = 0;
	public static final int IMAGESTATUS_REQUESTING = 1;
	public static final int IMAGESTATUS_REQUESTED = 2;
	
	/**
	 * Static, so the check-then-put in setImage is serialized across all instances.
	 */
	private static Object _lockobj = new Object();
	
	ConcurrentHashMap<String, Bitmap> _imageCache = new ConcurrentHashMap<String, Bitmap>();
	ConcurrentHashMap<String, Integer> _imageStatus = new ConcurrentHashMap<String, Integer>();

	public Bitmap getImage(String imageUrl) {
		Bitmap result = null;
		Bitmap bitmapRef = _imageCache.get(imageUrl);
		if(bitmapRef != null) {
			result = bitmapRef;
		}
		return result;
	}
	
	public void setImage(String imageUrl, Bitmap bitmap) {
		if(bitmap != null) {
			synchronized(_lockobj) {
				if(!_imageCache.containsKey(imageUrl)) {
					_imageCache.put(imageUrl, bitmap);
				}
			}
		}
	}
	
	public void setImageStatus(String imageUrl, int status) {
		_imageStatus.put(imageUrl, status);
	}
	
	public Integer getImageStatus(String imageUrl) {
		Integer status = 0;
		status = _imageStatus.get(imageUrl);
		if(status == null) status = 0;
		return status;
	}
}
