/*
 * Plays one video through the native library, using the Media* calls when the path ends in ".flv"
 * and the pl* calls otherwise, with the choice fixed in the constructor. The constructor opens the
 * media on a background thread. On success it reads the video size and sample aspect and posts
 * creation of a VoutSurfaceView to the constructing thread. On failure it posts a null surface to
 * the activity. Every later call checks that media_handle is positive, so calls made before the
 * open finishes or after Close do nothing or return 0. Positions are milliseconds in Java and
 * seconds, as a double, on the native side.
 */
package com.sina.videocompanion.player;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sina.videocompanion.activity.PlayerActivity;

/**
 * 原生播放器 --
 * 
 * - 通过Anchor3JNILib本地库进行视频播放
 * - .flv文件按直播视频处理
 *
 */
public class NativePlayer extends BasePlayer {
    /**
     * Native handle, positive once the open succeeds; 0 before that, after a failed open and after
     * Close.
     */
    private int media_handle = 0;
    /**
     * Reported by GetPlayerState: 0 after Close, 2 after Play, 3 after Pause, and 0 before the
     * first of these.
     */
    private int _mediaPlayerState = 0;
    /**
     * Set when the player should start paused; the first Play consumes it.
     */
    private boolean _paused = false;
    private boolean _media_paused = false;
    /**
     * Read and written only while holding this object's monitor, which is shared by Close and the
     * opening thread.
     */
    private boolean _closed = false;
    
    private boolean _isLiveVideo = false;
    
    private Anchor3JNILib mMyLib;
    
	public NativePlayer(final PlayerActivity context, final String videofile, String subfile, final int position, final boolean paused) {
		super(context);
		_paused = paused;
		
		if(videofile.endsWith(".flv")){
			_isLiveVideo = true;
		}else{
			_isLiveVideo = false;
		}	
		
	 	// Only the ".flv" case above was decided before this point; the library instance is read
	 	// once and reused by every method.
	 	mMyLib = Anchor3JNILib.getInstance();
	 	// Created on the constructor's thread, so the surface work posted below runs on that
	 	// thread's looper and not on the opening thread.
	 	final Handler handler = new Handler(); 
	 	
	 	Thread thead=new Thread(new Runnable(){
             @Override
             public void run() {
            	 if(mMyLib != null){
	            	 int cacheManager = getCatcherPtr(); 
	                 
		             Log.d("test", "videoFile11 = "+videofile+ " position +" + position );
		             
		             if(_isLiveVideo){
		             	// Start position goes from milliseconds to seconds, e.g. 12500 becomes
		             	// 12.5.
		             	media_handle = mMyLib.MediaOpen(videofile, (double)((double)position/1000), "", 1, mMyLib.SDKVersion);
		 	    	}else{
		 	    		media_handle = mMyLib.plOpen(cacheManager, videofile, (double)((double)position/1000), 0, mMyLib.SDKVersion);
		 	    	}
		             // closed while opening: the new handle is closed here and no surface is added
		             synchronized (NativePlayer.this) {
		            	 // Close is synchronized on the same object, so it either ran before this
		            	 // check, and the handle is released here, or it runs after media_handle
		            	 // is set and releases the handle itself.
		            	 if(_closed){
		            		 if(media_handle > 0){
		            			 if(_isLiveVideo) mMyLib.MediaClose(media_handle);
		            			 else mMyLib.plClose(media_handle);
		            		 }
		            		 media_handle = 0;
		            		 return;
		            	 }
		             }
		             
		             if(media_handle > 0)
		             {
		            	 Log.d("test", "videoFile22 = "+videofile+ " position +" + position );
						if(_isLiveVideo){
							_videoWidth = mMyLib.MediaGetVideoWidth(media_handle);
				        	_videoHeight =mMyLib.MediaGetVideoHeight(media_handle);
							_videoSAR = mMyLib.MediaGetVideoSAR(media_handle);
						}else{
							_videoWidth = mMyLib.plGetVideoWidth(media_handle);
				        	_videoHeight =mMyLib.plGetVideoHeight(media_handle);
							_videoSAR = mMyLib.plGetSampleAspect(media_handle);
						}
						// The surface is given the native video size as its fixed buffer size.
						handler.post(new Runnable() {
							@Override
							public void run()
							{  
								_videosurface = new VoutSurfaceView(context, NativePlayer.this);
					    		_videosurface.holder.setFixedSize(_videoWidth, _videoHeight);
					    		context.addSurfaceView(_videosurface);  
							}
						}); 
		             }else{
		            	 // The activity receives a null surface when the open returned no positive
		            	 // handle.
		            	 handler.post(new Runnable() {
		 					@Override
		 					public void run()
		 					{  
		 						_videosurface = null;
		 						context.addSurfaceView(_videosurface);
		 					}
		 				});
		             }
            	 }
             }
	 	});
	    
	    thead.start();
    }
	
	@Override
	public void Play(){
		super.Play();
		if(mMyLib != null){
			if(media_handle > 0){
				if(_isLiveVideo){
					mMyLib.MediaPlay(media_handle);
	            }else{
	            	mMyLib.plPlay(media_handle);
	            }
			}
			
			if(mMyLib.mAudioTrack != null)
	    	{
				try{
	        		 mMyLib.mAudioTrack.play();
				}catch ( IllegalStateException e) {
					
				}
	    	}
			
	        // A player built paused is paused at once on its first Play and the flag is cleared;
	        // _media_paused then makes the next Play call the native play again after the one
	        // above.
	        if(_paused){
				Pause();
				_paused = false;
				_media_paused = true;
			}else if(_media_paused){
				_media_paused = false;
				if(media_handle > 0 && mMyLib != null){
					if(_isLiveVideo){
						mMyLib.MediaPlay(media_handle);
		            }else{
		            	mMyLib.plPlay(media_handle);
		            }
				}
			}
		}
		_mediaPlayerState = 2;
	}

	@Override
	public void Pause(){
		super.Pause();
		if(mMyLib != null){
			if(media_handle > 0){
				if(_isLiveVideo){
					mMyLib.MediaPause(media_handle);
				}else{
					mMyLib.plPause(media_handle);
				}
			}	
			
		    if(mMyLib.mAudioTrack != null)
	    	{ 
		    	try{
		    		mMyLib.mAudioTrack.pause();
		    	}catch(Exception e){
		    		
		    	}
	    	}
		}
		_media_paused = true;	
		_mediaPlayerState = 3;
	}
	
	@Override
	public synchronized void Close(){
		// Set before releasing so that an open still in progress sees it and releases its own
		// handle.
		_closed = true;
		super.Close();
		
		if(mMyLib != null){
			if(media_handle > 0){
				if(_isLiveVideo){
					mMyLib.MediaClose(media_handle);
				}else{
					mMyLib.plClose(media_handle);
				}
	        	media_handle = 0;
			}

			if(mMyLib.mAudioTrack != null)
	        {
				try{
	        		mMyLib.mAudioTrack.stop();
	        		mMyLib.mAudioTrack.flush();
	        		mMyLib.mAudioTrack.release();
				}catch ( IllegalStateException e) {
					
				}
	        	// Dropping the track makes Play and Pause skip audio until the library provides a
	        	// new one.
	        	mMyLib.mAudioTrack = null;
	        }
		}
		_mediaPlayerState = 0;
	}
	
	@Override
	public int GetPos(){
		if(mMyLib == null)
			return 0;
		
		if(media_handle > 0){
			if(_isLiveVideo){
				// Native seconds times 1000, truncated: 12.3456 s becomes 12345 ms.
				return (int)(mMyLib.MediaGetPos(media_handle)*1000.0);
			}else{
				return (int)(mMyLib.plGetPos(media_handle)*1000.0);
			}
		}
		return 0;
	}
	
	@Override
	public int GetDuration(){
		if(mMyLib == null)
			return 0;
		
		if(media_handle > 0){
			if(_isLiveVideo){
				return (int)(mMyLib.MediaGetDuration(media_handle)*1000.0);
			}else{
				return (int)(mMyLib.plGetDuration(media_handle)*1000.0);
			}
		}
		return 0;
	}
	
	@Override
	public void Seek(int pos){
		if(mMyLib == null)
			return;
		
		if(media_handle > 0){
			if(_isLiveVideo){
				mMyLib.MediaSeek(media_handle, (double)((double)pos/1000));
			}else{
				mMyLib.plSeek(media_handle, (double)((double)pos/1000));
			}
		}
	}

	@Override
	public int GetPlayerType() {
		// Fixed type code for this player.
		return 2;
	}
	
	@Override
	public void OnSurfaceChange(SurfaceHolder _surfaceholder, int _surfacewidth, int _surfaceheight){
		if(mMyLib == null)
			return;
		
		if(media_handle > 0){
			// A null holder detaches the surface; only the live path also passes the video size.
			if(_surfaceholder != null)
			{
				if(_isLiveVideo){
					mMyLib.SetSurface(media_handle, _surfaceholder.getSurface(), mMyLib.MediaGetVideoWidth(media_handle), mMyLib.MediaGetVideoHeight(media_handle));
				}else{
					mMyLib.plSetSurface(media_handle, _surfaceholder.getSurface());					
				}
			}
			else
			{
				if(_isLiveVideo){
					mMyLib.SetSurface(media_handle, null, 0, 0);
				}else{
					mMyLib.plSetSurface(media_handle, null);
				}
			}
		}
	}
	
	@Override
	public int Capture(){
		if(mMyLib == null)
			return 0;
		
		if(media_handle > 0){
			if(_isLiveVideo){
				return mMyLib.MediaCapture(media_handle);
			}else{
				return mMyLib.plCapture(media_handle);
			}
		}else{
			return 0;
		}	
	}

	@Override
	public int GetPlayerState() {
		return _mediaPlayerState;
	}

	@Override
	public void setNetwork(boolean is2GNetwork) {
		if(mMyLib == null)
			return;
		
		if(media_handle > 0){
			// A 2G network passes 0 and any other network passes 1.
			mMyLib.plSetNetworkRestrict(media_handle, is2GNetwork ? 0 : 1);
		}
	}

	
	/**
	 * Called on the opening thread before the live or file choice, though only plOpen takes the
	 * value.
	 */
	public int getCatcherPtr() {
	    int _catcherPtr = Anchor3JNILib.getInstance().openManager();		
	    return _catcherPtr;
	}
}
