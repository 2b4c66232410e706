/*
 * Plays a local video file through Android's MediaPlayer on a surface that the class adds to the
 * PlayerActivity, and keeps a native media handle and its subtitle clock in step with that player.
 * The constructor only builds the surface; the MediaPlayer is created in surfaceCreated and
 * prepared asynchronously, and onPrepared records the duration and starts playback if Play was
 * already requested. _mediaPlayerState holds 0 uninitialised, 1 opening, 2 playing or 3 paused,
 * and it gates Play, Pause and Close. A setup failure, a MediaPlayer error or a non-positive
 * duration releases the player and posts EVENT_RESTART_SWPLAYER to the activity.
 */
package com.sina.videocompanion.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sina.videocompanion.activity.ControlpanelView;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.util.Utility;

// 系统播放器类，通过调用系统接口实现播放
public class SystemPlayer extends BasePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, android.view.SurfaceHolder.Callback{
	/**
	 * Null until surfaceCreated runs, and set back to null by Close, by onError and by the failure
	 * paths.
	 */
	private MediaPlayer _mediaplayer = null;
	private String _videofile;
	private int _startpos = 0, _duration = 0;
	/**
	 * _readytoplay is set once preparation gives a positive duration, and _requesttoplay keeps a
	 * Play call made before that. _seekonstart lets the start position be applied on the first
	 * start only, and _seekcomplete marks a finished seek for the next GetPos.
	 */
	private boolean _readytoplay = false, _requesttoplay = false, _seekonstart = true, _seekcomplete = false;
	/**
	 * _paused asks for playback to stop right after the first start, and _media_paused records
	 * that the native media was paused so that Play resumes it.
	 */
	private boolean _paused = false, _media_paused = false;
    private int _mediaPlayerState = 0;
    /**
     * Native media handle passed to mMyLib; only values above zero are used, and Close sets it
     * back to 0.
     */
    private int media_handle = 0;
    String _subfilename = "";
    private Anchor3JNILib mMyLib = Anchor3JNILib.getInstance();
    
	//构造函数
	// @param context - PlayerActivity对象
    // @param videoFile 视频文件绝对地址
    // @param position 起始播放位置 单位：毫秒
    // @param paused 是否需要暂停
	public SystemPlayer(PlayerActivity context, String videoFile, String subfilename, int position, boolean paused) {
		super(context);
		super._videoSAR = 1;
		_paused = paused;
		_subfilename = subfilename;
		
		_videofile = videoFile;
		_startpos = position;
		
		// The player registers itself on the holder as well as the view's own callback, so the
		// surfaceCreated below is what creates the MediaPlayer.
		_videosurface = new VoutSurfaceView(context, this);
		_videosurface.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		_videosurface.holder.addCallback(this);
		
		context.addSurfaceView(_videosurface);
	}
	
	@Override
	public void Play() {
		// 准备播放
		if (_readytoplay) {
			if (_mediaPlayerState != 2) { // 判断当前不是播放状态
				if (_mediaplayer != null) {
					super.Play();
					_mediaplayer.start();
					// The start position is applied only on the first start; for example, a
					// position of 30000 seeks to 30 s once, and later resumes keep the current
					// position.
					if (_seekonstart && _startpos > 0) {
						_seekonstart = false;
						_mediaplayer.seekTo(_startpos);
					}
				}
				_mediaPlayerState = 2; // 播放中

				// Pause acts here because the state was just set to 2; the flag is then cleared so
				// that later Play calls resume normally.
				if (_paused) { // 如果需要暂停，执行暂停操作
					Pause();
					if (_controlpanel != null)
						_controlpanel.Pausing();
					_paused = false;
					_media_paused = true;
				} else if (_media_paused) {
					_media_paused = false;

					// 媒体恢复播放
					if (media_handle > 0 && mMyLib != null) {
						mMyLib.MediaPlay(media_handle);
					}

				}
			}
		} else {
			// Before preparation the call is only recorded; PlayOnReady calls Play again once a
			// positive duration is known.
			_requesttoplay = true;
			_mediaPlayerState = 1; // 当前正在打开
		}
	}
	
	@Override 
	public void Pause(){
		super.Pause();
		// Only a playing player is paused, so a call while opening, paused or closed has no
		// effect.
		if (_mediaPlayerState == 2) {
			if (_mediaplayer != null) {
				_mediaplayer.pause();
			}
			
			// 媒体暂停播放
			if(media_handle > 0 && mMyLib!= null){
	              mMyLib.MediaPause(media_handle);
			}
			_media_paused = true;
			_mediaPlayerState = 3; // 已暂停
		}
	}
	
	@Override 
	public void Close(){
		super.Close();
		// While the state is 0 nothing is done, so a second Close returns without work.
		if (_mediaPlayerState != 0) {

			// 关闭媒体
			if (media_handle > 0 && mMyLib != null) {
				mMyLib.MediaClose(media_handle);
				media_handle = 0;
			}

			if (_mediaplayer != null) {
				try {
					_mediaplayer.stop();
				} catch (Exception e) {
					_mediaplayer.release();
				}
				_mediaplayer.release();
				_mediaplayer = null;
			}

			_mediaPlayerState = 0; // 未初始化
		}
	}
	
	@Override 
	public int GetPos(){
		// Returns 0 when there is no player, because the failed access falls into the empty catch.
		int pos = 0;
		try {
			// 得到播放位置
			pos = _mediaplayer.getCurrentPosition();
			if (media_handle > 0 && mMyLib != null) {
				boolean b_reset = false;
				if (_seekcomplete) {
					b_reset = true;
					_seekcomplete = false;
				}
				// The subtitle clock takes seconds, so 1500 ms becomes 1.5; the reset flag is true
				// only on the first call after a seek completes.
				mMyLib.SetSubtitleClock(media_handle, (double) (pos / 1000.0),
						b_reset);
			}
		} catch (Exception e) {
		}
		return pos;
	}
	
	@Override 
	public int GetDuration(){
		return _duration;
	}
	
	public MediaPlayer get_mediaplayer() {
		return _mediaplayer;
	}

	@Override 
	public void Seek(int pos){
		// 播放位置拖动
		if (_mediaplayer != null) {
			// Only null is checked, so the seek is passed on in any state.
			_mediaplayer.seekTo(pos);
		}
	}
	
	@Override 
	public int GetPlayerType(){
		return 1; // 系统播放器
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) { // 当前播放器每次从bankground转为run状态时surfaceCreated会被调用
		// A fresh MediaPlayer is built for every created surface, the previous one released;
		// prepareAsync returns at once and onPrepared carries on.
		if (_mediaplayer != null)
			_mediaplayer.release();
		// Cleared so that Play only records requests until the new player is prepared.
		_readytoplay = false;
		_mediaplayer = new MediaPlayer();
		try {
			_mediaplayer.setScreenOnWhilePlaying(true);
			_mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			_mediaplayer.setDisplay(_videosurface.holder);
			_mediaplayer.setOnErrorListener(this);
			_mediaplayer.setOnCompletionListener(this);
			_mediaplayer.setDataSource(_videofile);
			_mediaplayer.setOnVideoSizeChangedListener(this);
			_mediaplayer.setOnPreparedListener(this);
			_mediaplayer.setOnSeekCompleteListener(this);
			_mediaplayer.setOnInfoListener(this);
			_mediaplayer.prepareAsync();
		} catch (Exception e) { // 产生错误
            // Any failure while setting up, including a bad data source, releases the new player
            // before the activity is told.
            Utility.LogD("SystemPlayer", e.getMessage());
            if(_mediaplayer!=null){
                _mediaplayer.release();
                _mediaplayer = null;
            }
            Message msg = new Message();  
            // EVENT_RESTART_SWPLAYER asks the activity to leave playback, delivered after 10 ms.
            msg.arg1 = PlayerActivity.EVENT_RESTART_SWPLAYER; // 通知退出播放
            PlayerActivity.getInstance().MessageListener.sendMessageDelayed(msg, 10);
        } 
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// The sizes are stored even when zero; the surface is resized and the aspect adjusted only
		// when both are positive and a control panel exists.
		_videoWidth = width;
		_videoHeight = height;
		if(_videoWidth > 0 && _videoHeight > 0 && _controlpanel!=null){
			_videosurface.holder.setFixedSize(_videoWidth, _videoHeight); 
			_controlpanel.SetVideoAspect(this); // 根据视频比例修整视频显示比例
		}
	}
	
	@Override
    public void onPrepared(MediaPlayer mp) {
		_duration = mp.getDuration();
		PlayOnReady();
	}

	private void PlayOnReady(){
		// A duration of zero or less marks the file as unplayable and ends playback with
		// EVENT_RESTART_SWPLAYER.
		if(_duration > 0){
			_readytoplay = true;
			if(_requesttoplay)
				Play();
		} else { // 当前无效视频 主动退出播放
		    // Only the first failure posts the message, since _mediaplayer is null afterwards.
		    if(_mediaplayer!=null){
		        _mediaplayer.release();
		        _mediaplayer = null;
		        Message msg = new Message();  
                msg.arg1 = PlayerActivity.EVENT_RESTART_SWPLAYER; 
                PlayerActivity  instance = PlayerActivity.getInstance();
                if(instance != null && instance.MessageListener != null){
                    instance.MessageListener.sendMessageDelayed(msg, 10);
                }
		    }
		}
	}
	
    @Override
    public void onCompletion(MediaPlayer mp) { // 播放完成
            Log.d("test", "_mediaplayer.getDuration() = " + _mediaplayer.getDuration());
            // The position is held at the end, then MESSAGE_PLAYEND with the duration in arg2 lets
            // the control panel show full progress.
            _mediaplayer.seekTo(_mediaplayer.getDuration()); // 播放位置定位到末尾
            ControlpanelView con = ControlpanelView.getInstance(); 
            if(con != null && con._controlpanelListnerHandler != null){
                Message msg = new Message();  
                msg.arg2 = _mediaplayer.getDuration();
                msg.arg1 = ControlpanelView.MESSAGE_PLAYEND; // 设置进度
                con._controlpanelListnerHandler.sendMessage(msg);
            }
    }
	
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // As in PlayOnReady, the release and message happen once, because the field is nulled
        // here.
        if(_mediaplayer!=null){
            _mediaplayer.release();
            _mediaplayer = null;
            Message msg = new Message();  
            msg.arg1 = PlayerActivity.EVENT_RESTART_SWPLAYER; 
            PlayerActivity  instance = PlayerActivity.getInstance();
            if(instance != null && instance.MessageListener != null){
                instance.MessageListener.sendMessageDelayed(msg, 10);
            }
        }
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // for it.
        return true;
    }
    
    public static boolean CanPlay(String videoFile){ 
    	// Prepares synchronously, so the call blocks while the file is probed. A file with no
    	// video height, no positive duration or any exception gives false, and the probe player is
    	// released in every case.
    	MediaPlayer mp = new MediaPlayer();
    	boolean ret = false;
		try {
			mp.setDataSource(videoFile);
	    	mp.prepare();
	    	if(mp.getVideoHeight() > 0 && mp.getDuration() > 0)
	    		ret = true;
		} catch (Exception e) {
		}
		mp.release();
		return ret; 
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events are consumed without action.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Read and cleared by GetPos to reset the subtitle clock.
        _seekcomplete = true;
    }

	@Override
	public int GetPlayerState() {
		return _mediaPlayerState;

	}
}
