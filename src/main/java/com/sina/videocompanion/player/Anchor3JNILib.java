/*
 * Connects Java code to a native media library and routes its events to the UI. The native methods
 * work on int handles: openManager and MediaOpen return ints and take none, while most others take
 * one as _this. The Java methods build the AudioTrack kept in mAudioTrack, set thread priority,
 * create CacheState holders and turn event codes into Handler messages for the PlayerActivity and
 * ControlpanelView singletons. One shared instance is reached through getInstance.
 */
package com.sina.videocompanion.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.sina.videocompanion.activity.ControlpanelView;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.util.Const;
import com.sina.videocompanion.util.Utility;

public class Anchor3JNILib {
	public native int openManager();
	public native void closeManager(int _this);
	public native int openCache(int _this, String arrString, String host);
	public native void closeCache(int _this, int _index);
	/**
	 * Returns nothing itself; it takes a CacheState, which callers can get from newCacheState.
	 */
	public native void getState(int _this, int _index, CacheState state);
	public native void startCache(int _this, int _index);
	public native void stopCache(int _this, int _index);
	
	public native int MediaOpen(String arrString, double curpos, String subtitle, int flags, int autoplay);
	public native void MediaClose(int _this);
	public native void MediaPlay(int _this);
	public native void MediaPause(int _this);
	public native void MediaSeek(int _this, double position);
	public native double MediaGetPos(int _this);

	public native int MediaGetVideoWidth(int _this);
	public native int MediaGetVideoHeight(int _this);
	public native double MediaGetVideoSAR(int _this);
	public native double MediaGetDuration(int _this);
	public native void SetSurface(int _this, Surface surface, int width, int height);

	public native int MediaOpenSubtitle(String name, double scale, int width);
	public native int MediaCapture(int _this);
	public native void SetSubtitleClock(int _this, double clock, boolean reset);
	
	public native byte[] GetAudioTracks(int _this);
	public native int GetAudioTrack(int _this);
	public native void SetAudioTrack(int _this, int a);

	public native float MediaGetRate(int _this);
	public native void MediaSetRate(int _this, float rate);
	
	//plPlayer
	public native int plOpen(int _this, String videoPath, double startPos, int subType, int networkRestrict);
	public native int plClose(int _this);
	public native void plPlay(int _this);
	public native void plPause(int _this);
	public native void plSeek(int _this, double pos);
	public native double plGetPos(int _this);
	public native double plGetDuration(int _this);
	public native int plInfoOpen(int cmdId, String vurl, int ret);
	public native void plInfoClose(int cmdId);
	public native int plGetVideoWidth(int _this);
	public native int plGetVideoHeight(int _this);
	public native double plGetSampleAspect(int _this);
	public native void plSetSurface(int _this, Surface surface);
	public native int plCapture(int _this);
	public native void plSetNetworkRestrict(int _this, int flag);

	public native byte[] CaptureBits(int info);
	public native int CaptureWidth(int info);
	public native int CaptureHeight(int info);
	public native double CaptureSAR(int info);
	public native void CaptureClose(int info);

	//获取AudioTrack对象
	public AudioTrack newAudioTrack(int sampleRateInHz, int channels, int bytesPerSample)
	{
		// Any earlier track is stopped, flushed and released first, so mAudioTrack holds at most
		// one track and calling this again releases the track it last returned.
		if (mAudioTrack != null)
		{
			mAudioTrack.stop();
			mAudioTrack.flush();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		// Exactly 2 channels gives stereo; every other count, including 1 or 6, gives mono.
		int channelConfig = (channels == 2)? AudioFormat.CHANNEL_CONFIGURATION_STEREO: AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// A rate of zero or below falls back to 44100 Hz.
		int sampleRate = (sampleRateInHz > 0)? sampleRateInHz : 44100;
		int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// bufSize is one 16-bit frame in bytes, e.g. 2 channels * 2 bytes = 4; the buffer is
		// raised to it only when the platform minimum is smaller, so it never holds less than one
		// frame.
		int bufSize = channels * bytesPerSample;
		if (minBufSize < bufSize)
			minBufSize = bufSize;
		
		// The buffer handed over is twice that figure; with a platform minimum of, say, 3528 bytes
		// it becomes 7056. Output goes to the music stream in streaming mode.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
									 sampleRate, 
									 channelConfig,
									 AudioFormat.ENCODING_PCM_16BIT, 
									 minBufSize*2,
									 AudioTrack.MODE_STREAM);
		// The track is already playing when returned, so written PCM is heard without a separate
		// play call.
		mAudioTrack.play();

		return mAudioTrack;
	}

	public void setThreadPriority(int pri)
	{
		// Changes the priority of the calling thread only.
		Process.setThreadPriority(pri);
	} 
	
	public void progprev()
	{
	}

	public void prognext()
	{
	}

	/**
	 * Dispatches on arg1, not on what: what is forwarded only for EVENT_MEDIA_END, as msg.arg2,
	 * and arg2 only for buffering changes. Singletons are fetched on every call; if a required one
	 * is null the event is dropped, and arg1 values outside the four cases are ignored.
	 */
	public void NativeNofify(int what, int arg1, int arg2)
	{
		PlayerActivity instance = PlayerActivity.getInstance();
		ControlpanelView cpView = ControlpanelView.getInstance();

		switch(arg1)
		{
			// EVENT_MEDIA_PLAY reaches the control panel as MSG_PROGRESSBAR_CLOSE.
			case PlayerActivity.EVENT_MEDIA_PLAY:
				{
					if (instance != null && cpView != null)
					{

						Message msg = new Message();
						msg.arg1 = Const.MSG_PROGRESSBAR_CLOSE;				
						cpView._controlpanelListnerHandler.sendMessage(msg);	
					}	
				}
				break;
			// Needs only PlayerActivity, not the control panel; the message is queued on its
			// MessageListener with a 1 ms delay rather than handled inline.
			case PlayerActivity.EVENT_MEDIA_END:
				if (instance != null) {
					Message msg = new Message();
					msg.arg1 = PlayerActivity.EVENT_MEDIA_END;	
					msg.arg2 = what;
					instance.MessageListener.sendMessageDelayed(msg, 1);
				}
				break;
			case PlayerActivity.EVENT_MEDIA_BUFFERINGCHANGED:
				{
					// buffering changed
					if (instance != null && cpView != null)
					{
						Message msg = new Message();
						msg.arg1 = PlayerActivity.EVENT_MEDIA_BUFFERINGCHANGED;	
						msg.arg2 = arg2;
						Utility.LogD("Debug", "bufferingchanged: " + arg2);
						cpView._controlpanelListnerHandler.sendMessageDelayed(msg, 1);	
						
					}			
				}
				break;
			// EVENT_MEDIA_OPEN is only logged.
			case PlayerActivity.EVENT_MEDIA_OPEN:
				if (instance != null && cpView != null) {
					Utility.LogD("Debug", "=====> media opened !");
				}
				break;
		}
	}
	
    /**
     * Same routing as NativeNofify but keyed on what, with arg1 as the payload; every call is
     * logged first. player is forwarded only for EVENT_MEDIA_END_AUTO_PLAYNEXT, and unmatched
     * codes are ignored.
     */
    public void plNativeNotify(int player, int what, int arg1)
    {
    	Utility.LogD("Debug", String.format("plNativeNotify: handle=%d, code=%d, arg=%d", player,what,arg1));
		PlayerActivity instance = PlayerActivity.getInstance();
		ControlpanelView cpView = ControlpanelView.getInstance();
		
		switch(what)
		{	
		case PlayerActivity.EVENT_MEDIA_PLAY:
			{
				if (instance != null && cpView != null)
				{
					Message msg = new Message();
					msg.arg1 = Const.MSG_PROGRESSBAR_CLOSE;				
					cpView._controlpanelListnerHandler.sendMessage(msg);
				}	
			}
			break;
		case PlayerActivity.EVENT_MEDIA_BUFFERINGCHANGED:
			{
				// buffering changed
				if (instance != null && cpView != null)
				{
					Message msg = new Message();
					msg.arg1 = PlayerActivity.EVENT_MEDIA_BUFFERINGCHANGED;	
					msg.arg2 = arg1;
					Utility.LogD("Debug", "bufferingchanged: " + arg1);
					cpView._controlpanelListnerHandler.sendMessageDelayed(msg, 1);
				}
			}
			break;
		case PlayerActivity.EVENT_MEDIA_CACHECHANGE:
			if (instance != null && cpView != null) {
				// EVENT_MEDIA_CACHECHANGE goes straight to the control panel as cache progress, with no
				// message.
				cpView.setCacheProgress(arg1);
			}	
			break;
		case PlayerActivity.EVENT_MEDIA_END_AUTO_PLAYNEXT:
			if (instance != null) {
				Message msg = new Message();
				msg.arg1 = PlayerActivity.EVENT_MEDIA_END_AUTO_PLAYNEXT;	
				// The player handle travels in arg2 so the activity's handler can tell which
				// player raised the event.
				msg.arg2 = player;
				instance.MessageListener.sendMessageDelayed(msg, 1);
			}
			break;
		}
	}

	/**
	 * CacheState is an inner class, not static, so creating one needs an Anchor3JNILib instance;
	 * this method supplies it.
	 */
	public com.sina.videocompanion.player.Anchor3JNILib.CacheState newCacheState()
    {
    	return new CacheState();
    }
    public final class CacheState
    {
    	public int state;
    	public long duration;
    	public long fileLen;
    	public int speed;
    	public int progress;
    }

	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static Anchor3JNILib sInstance;
	private boolean mIsInitialized = false;
	public AudioTrack mAudioTrack = null;
	public int SDKVersion = 0;
	private Anchor3JNILib() 
	{
		// Build.VERSION.SDK is the API level as a string; Integer.valueOf parses it to an int.
		SDKVersion = Integer.valueOf(Build.VERSION.SDK);
	}
	public static Anchor3JNILib getInstance()
	{
		if (sInstance == null)
	    {
	      sInstance = new Anchor3JNILib();
	    } 
		return sInstance;
	}
}
