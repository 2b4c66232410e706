/*
 * Downloads images through a WebRequest queue named "IMAGE" and hands the bytes to a caller's
 * ImageCallback through a Handler. downloadImage stores the view, URL and callback in a static map
 * under a random unused Integer key. It then queues the URL with the singleton as listener and
 * that key as the request context. RequestComplete looks up the key, posts the bytes and stored
 * context to showImageHandler, and removes the entry. RequestError only removes and clears the
 * entry, and clearQueue empties the pool and the map, so later results for cleared keys are
 * dropped.
 */
package com.sina.videocompanion.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WebImageApi implements AsyncRequest {

	private static final String QUEUENAME = "IMAGE";
	
	private static WebImageApi _instance = null;
	
	/**
	 * Key is the Integer passed to WebRequest.queue as the request context; an entry lives until
	 * completion, error or clearQueue.
	 */
	private static ConcurrentHashMap<Integer, RequestContext> _contextMap;
	private static Random _random;
	
	static {
		_contextMap = new ConcurrentHashMap<Integer, RequestContext>();
		_random = new Random();
	}
	
	private static class RequestContext {
		private ImageView _imageView;
		private String _imageUrl;
		private ImageCallback _callback;
		
		public RequestContext(ImageView imageView, String imageUrl, ImageCallback callback) {
			_imageView = imageView;
			_imageUrl = imageUrl;
			_callback = callback;
		}
		
		public String getImageUrl() {
			return _imageUrl;
		}
		
		public ImageView getImageView() {
			return _imageView;
		}
		
		public ImageCallback getImageCallback() {
			return _callback;
		}
		
		public void recycle() {
			_imageView = null;
			_callback = null;
			_imageUrl = null;
		}
	}
	
	
	private WebImageApi() { }
	
	private static WebImageApi getInstance() 
	{
		if (_instance == null) {
			_instance = new WebImageApi();
		}
		return _instance;
	}
	
	public static Integer makeRequestContext(ImageView imageView, String imageUrl, ImageCallback callback) {
		
		Integer key = 0;
		// Draws again while the key is already in the map, so each pending request has its own
		// entry.
		do {
			key = _random.nextInt();
		} while(_contextMap.containsKey(key));
		
		RequestContext requestContext = new RequestContext(imageView, imageUrl, callback);
		_contextMap.put(key, requestContext);
		return key;
	}
	
	public void RequestComplete(Object context, Object data) {
    	// A key that clearQueue or an error has already removed gives null, and the downloaded
    	// data is discarded.
    	RequestContext requestContext = _contextMap.get(context);
    	if (requestContext != null)
    	{
    		byte[] buffer = (byte[])data;
        	Message msg = new Message();
        	msg.obj = requestContext;
        	Bundle bundle = new Bundle();
        	bundle.putByteArray("data", buffer);
        	msg.setData(bundle);
            // recycle is deferred to the handler, because the message still carries this
            // RequestContext.
            showImageHandler.sendMessage(msg);
            synchronized(WebImageApi.class) {
            	_contextMap.remove(context);
            }
    	}
	}

	public void RequestError(Object context, int errorId, String errorMessage) {
    	RequestContext requestContext = _contextMap.get(context);
        synchronized(WebImageApi.class) {
        	_contextMap.remove(context);
        }
	    if (requestContext != null)
	    	requestContext.recycle();
	}
	
	/**
	 * Created with the Looper of the thread whose downloadImage call first builds the singleton,
	 * so imageLoaded runs on that thread.
	 */
	private Handler showImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] buffer = bundle.getByteArray("data");
			RequestContext context = (RequestContext)msg.obj;
			ImageView imageView = context.getImageView();
			ImageCallback callback = context.getImageCallback();
			if (callback != null) {
				callback.imageLoaded(imageView, buffer, context.getImageUrl());
			}
			bundle.clear();
			context.recycle();
		}
	};

	
	public static void downloadImage(ImageView imageView, String url, ImageCallback callback) {
		Integer context = WebImageApi.makeRequestContext(imageView, url, callback);
		WebImageApi image = WebImageApi.getInstance();
		WebRequest request = new WebRequest(QUEUENAME);
		request.queue(url, image, context);
	}
	
	public static void clearQueue() {
    	try {
	        synchronized(WebImageApi.class) {
				ThreadPool.getInstance(QUEUENAME).clear();
				_contextMap.clear();
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}

    public interface ImageCallback {
        public void imageLoaded(ImageView imageView, byte[] buffer, String imageUrl);
    }
}
