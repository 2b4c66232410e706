/*
 * Shared base for the player back ends: Create picks SystemPlayer or NativePlayer from the file
 * name and records the choice in the static _swDecode flag. Subclasses supply seek, duration,
 * position, state and type, while the base fits the video surface to the screen aspect, sets up
 * the control panel on the first Play, tears it down on Close and saves a captured frame as PNG.
 * The capture hooks default to returning nothing, so OnMediaCapture yields false unless a subclass
 * overrides them.
 */
package com.sina.videocompanion.player;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Display;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.sina.videocompanion.activity.ControlpanelView;
import com.sina.videocompanion.activity.PlayerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class BasePlayer {
	
	/**
	 * Play inflates the control panel only if this was set through setPlayer beforehand; Close
	 * clears it.
	 */
	protected static BasePlayer _self = null;
	public ControlpanelView _controlpanel = null;
	
	public static final int MEDIAPLAYERSTATESTOPPED = 0x0;
	public static final int MEDIAPLAYERSTATEPREPARETOPLAY = 0x1;
	public static final int MEDIAPLAYERSTATEPLAYING = 0x2;
	public static final int MEDIAPLAYERSTATEPAUSED = 0x3;
	
	// player type
	public static final int TYPE_SYSTEM_PLAYER = 1;
	public static final int TYPE_SOFTWARE_PLAYER = 2;
	
	public static Boolean _swDecode = false;
	protected static String _videoFile = null;
	// surface
	protected VoutSurfaceView _videosurface = null;
	
	public int _windowWidth = 0;
	protected int _windowHeight = 0;
	
	protected int _videoWidth = 0;
	protected double _videoSAR = 1.0;
	protected int _videoHeight = 0;

	private static final int PLAY_COUNT = 1; 
	/**
	 * Starts equal to PLAY_COUNT and is bumped on the first Play, so the panel setup runs at most
	 * once per player even when the panel was null that time.
	 */
	private int _playCount = PLAY_COUNT;
	public BasePlayer(PlayerActivity context) {
		// get screen size
		Display dpy = context.getWindowManager().getDefaultDisplay();
		_windowWidth = dpy.getWidth();
		_windowHeight = dpy.getHeight();

		_controlpanel = context.getControlpanelView();
	}

	/**
	 * An http path ending in .m3u8, or any path ending in .mp4, goes to SystemPlayer; anything
	 * else, such as an http path ending in .flv, goes to NativePlayer. video_file must not be
	 * null.
	 */
	public static BasePlayer Create(PlayerActivity context, String video_file, String subTitlefix, int position, boolean paused) {
		_videoFile = video_file;
		BasePlayer bp;
		if ((_videoFile.startsWith("http") && _videoFile.endsWith(".m3u8")) || _videoFile.endsWith(".mp4")) {
			bp = new SystemPlayer(context,video_file, subTitlefix, position, paused);
			_swDecode = false;
		}
		else {
			bp = new NativePlayer(context,video_file, subTitlefix, position, paused);
			_swDecode = true;
		}

		return bp;
	}
	
	public abstract void Seek(int position);
	
	public abstract int GetDuration();
	
	public abstract int GetPos();
	
	public abstract int GetPlayerState();
	
	public abstract int GetPlayerType();
	
	public void Play() {
		if (_playCount == PLAY_COUNT) {
			if (_controlpanel != null) {
				SetVideoAspect();
				if (_self != null) {
					_controlpanel.inflateView(_self, _videoFile);
				}
			}
			
			_playCount++;
		}
	}
	
	public void Pause() {
		
	}
	
	public static void setPlayer(BasePlayer player) {
		_self = player;
	}

	/**
	 * Finalizes and closes the control panel singleton and clears _self, whichever player _self
	 * refers to.
	 */
	public void Close() {
		ControlpanelView cInstance = ControlpanelView.getInstance();
		if (cInstance != null) {
			cInstance.finalizeContropanel();
		}	
		ControlpanelView.closeInstance();
		_controlpanel = null;
		_self = null;
	}
	
	/**
	 * Fits the surface inside the window at the video's aspect. E.g. a 1280x720 window (1.78) with
	 * 640x480 video at SAR 1 (1.33): the display is wider, so the surface is 960x720; 1920x800
	 * video (2.4) gives 1280x533 instead.
	 */
	public void SetVideoAspect() {
		// Returns until the video height is known, which also keeps the division below from using
		// zero.
		if (_videoHeight <= 0) 
		{
			return;
		}
			
		double dpyaspect = (double) _windowWidth / _windowHeight;
		double vidaspect = 0;	
		if (_videoHeight > 0)
		{
			vidaspect = ((double)_videoWidth * _videoSAR) / _videoHeight;
		}	

		LinearLayout.LayoutParams localLayoutParams;
		if (dpyaspect > vidaspect) {
			localLayoutParams = new LinearLayout.LayoutParams(
                    (int) (_windowHeight * vidaspect), _windowHeight);
		} else {
			localLayoutParams = new LinearLayout.LayoutParams(_windowWidth,
                    (int) (_windowWidth / vidaspect));
		}

		if (_videosurface != null) {
			_videosurface.setLayoutParams(localLayoutParams);
		}
	}
	
	public void setNetwork(boolean good) {
		
	}
	
	public void OnSurfaceChange(SurfaceHolder paramSurfaceHolder,
			int paramInt1, int paramInt2) {
	}
	
	public boolean OnMediaCapture(String capSaveDir) {
		
		boolean ret = false;	
		// The handle is closed before the bitmap is built; only the values read from it are used
		// afterwards.
		int capture_info = Capture();
		int w = CaptureWidth(capture_info);
		int h = CaptureHeight(capture_info);
		double sar = CaptureSAR(capture_info);
		byte[] pixels = CaptureBits(capture_info);						
		CaptureClose(capture_info);
		if (pixels != null) {
			Bitmap Icon;
			try {
				// RGB_565 uses 2 bytes per pixel, so pixels must hold at least w*h*2 bytes; a
				// shorter array makes copyPixelsFromBuffer throw, which is caught and returns
				// false.
				Icon = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				
				Buffer buf = ByteBuffer.wrap(pixels);
				Icon.copyPixelsFromBuffer(buf);
				
				// Only the width is stretched by the sample aspect, e.g. 720x576 at SAR 1.0667
				// becomes 768x576.
				if (sar != 1.0) {
					Icon = resizeBitmap(Icon, (int)(w * sar), h);
				}
			}catch (Exception e) {
				ret = false;
				return ret;
			}
			if (Icon != null) {
				File fileDir = new File(capSaveDir);
				if(!fileDir.exists()) {
					// mkdir creates only the last path level; if it fails, saveBitmap cannot open
					// the file and false is returned.
					fileDir.mkdir();
				}
				// The static iconPath is set before saving, so it changes even when the save
				// fails.
				iconPath = capSaveDir + "/" + "moli" + "-" + System.currentTimeMillis() + ".png";
				try {
					ret = saveBitmap(Icon, iconPath);
					if (ret) {
						Icon.recycle();
						Icon = null;
					}else {
						Icon.recycle();
						Icon = null;
						ret = false;
					}
				} catch (IOException e) {
					Icon.recycle();
					Icon = null;
					ret = false;
				}
			}
		}else {
			ret = false;
		}
		return ret;
	}

	private Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {	
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap des = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		if (des != null) {
			bm = des;
		}
		return bm;
	}
	
	/**
	 * Returns false if the file cannot be opened or closing the stream fails; the compress result
	 * itself is not checked.
	 */
	private Boolean saveBitmap(Bitmap Icon, String iconPath) throws IOException {
		Boolean ret = false;
		File f = new File(iconPath);
		BufferedOutputStream bos; 
		try {
			bos = new BufferedOutputStream(new FileOutputStream(f));
		} catch (FileNotFoundException e) {
			ret = false;
			return ret;
		} 
		
		// Quality is ignored for PNG, which is lossless.
		Icon.compress(Bitmap.CompressFormat.PNG, 100, bos);
		try {
			bos.flush();
			bos.close();
			ret = true;
		} catch (IOException e) {
			ret = false;
		}
		
		return ret;
	}
	
	//interface
	public int Capture() {return 0;}
	public byte[] CaptureBits(int id) {return null;}
	public int CaptureWidth(int id) {return 0;}
	public int CaptureHeight(int id) {return 0;}
	public double CaptureSAR(int id) {return 1.0;}
	public void CaptureClose(int ii) {}

	/**
	 * Rate hooks default to normal speed, 1.0, and ignore changes.
	 */
	public float GetRate() {return 1.0f;}
	public void SetRate(float rate) {}
	
	public byte[] GetAudioTracks(){return null;}
	public int GetAudioTrack(){return 0;}
	public void SetAudioTrack(int argc){}
	
	public static String iconPath;
}
