/*
 * Provides episode list plumbing plus two static helpers that load a thumbnail into an ImageView
 * from a URL. Both helpers share one static image cache, so a bitmap fetched once is reused by
 * every later call. On a cache miss a helper marks the URL as downloading, blanks the view and
 * starts an asynchronous fetch. When the bytes arrive, it decodes and caches them and sets the
 * bitmap only if the view still carries that URL as its tag. setImage and setVideoImage run the
 * same steps and differ only in reading the URL from an Episodes or a Video.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.WebImageApi;

import java.util.ArrayList;

public class CommonAdapter extends BaseAdapter {

    private ArrayList<Episodes> _videos;
    private LayoutInflater _layoutInflater;
    /**
     * Static, so thumbnails cached by either helper outlive any single adapter instance.
     */
    private static ImageCache _imageCache;

    static {
        _imageCache = new ImageCache();
    }

    public CommonAdapter(ArrayList<Episodes> episodes, Context context) {
        _videos = episodes;
        _layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (null != _videos) {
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
        // Binds no data: a recycled row comes back unchanged and the holder read has no effect.
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public static void setImage(final ImageView parentView, Episodes info) {
        parentView.setDrawingCacheEnabled(true);

        // The same view is both the image target and the root that the callback searches with
        // findViewWithTag.
        ImageView thumbnail = parentView;

        if (null == info.thumbnailUrl || 0 == info.thumbnailUrl.length()){
            thumbnail.setImageBitmap(null);
        } else {
            Bitmap bitmap = _imageCache.getImage(info.thumbnailUrl);
            if (null != bitmap) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                // status 1: download in progress, 2: downloaded
                if (_imageCache.getImageStatus(info.thumbnailUrl).intValue() != 1) {
                    // Set the downloading status before the fetch so repeat calls for this URL
                    // while it runs start no second download; those views keep whatever they
                    // already show.
                    _imageCache.setImageStatus(info.thumbnailUrl, 1);
                    thumbnail.setImageBitmap(null);
                    WebImageApi.downloadImage(thumbnail, info.thumbnailUrl, new WebImageApi.ImageCallback() {
                        @Override
                        public void imageLoaded(ImageView imageView, byte[] responseData, String tag) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(responseData, 0, responseData.length);
                                _imageCache.setImageStatus(tag, 2);
                                _imageCache.setImage(tag, bitmap);

                                // On a plain ImageView findViewWithTag checks only its own tag, so
                                // the bitmap is applied only while the view still holds this URL;
                                // after a rebind to another URL the result is cached but not
                                // shown.
                                imageView = (ImageView) parentView.findViewWithTag(tag);
                                if (null != imageView) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }

        // Runs on every path, including the empty-URL one, which tags the view with that null or
        // empty value.
        thumbnail.setTag(info.thumbnailUrl);
    }

    public static void setVideoImage(final ImageView parentView, Video info) {
        parentView.setDrawingCacheEnabled(true);

        ImageView thumbnail = parentView;

        if (null == info.thumbnailUrl || 0 == info.thumbnailUrl.length()){
            thumbnail.setImageBitmap(null);
        } else {
            Bitmap bitmap = _imageCache.getImage(info.thumbnailUrl);
            if (null != bitmap) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                // status 1: download in progress, 2: downloaded
                if (_imageCache.getImageStatus(info.thumbnailUrl).intValue() != 1) {
                    // Same guard as in setImage; the two helpers share cache entries whenever an
                    // Episodes and a Video carry the same thumbnail URL.
                    _imageCache.setImageStatus(info.thumbnailUrl, 1);
                    thumbnail.setImageBitmap(null);
                    WebImageApi.downloadImage(thumbnail, info.thumbnailUrl, new WebImageApi.ImageCallback() {
                        @Override
                        public void imageLoaded(ImageView imageView, byte[] responseData, String tag) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(responseData, 0, responseData.length);
                                _imageCache.setImageStatus(tag, 2);
                                _imageCache.setImage(tag, bitmap);

                                imageView = (ImageView) parentView.findViewWithTag(tag);
                                if (null != imageView) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }

        // Lets the callback above tell whether this view still shows the URL it fetched.
        thumbnail.setTag(info.thumbnailUrl);
    }

    class ViewHolder {
        Button leftButton;
        Button comsetsort;
    }
}
