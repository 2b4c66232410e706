/*
 * Plays video full screen in landscape. It works out what to play from the launching intent, loads
 * a playlist, may play a head advertisement first, then opens the main video through BasePlayer
 * and saves the watch position to history. Network replies arrive in RequestComplete or
 * RequestError and are turned into messages on MessageListener, whose switch decides the next
 * step. A typical chain is initVideo, a playlist request, EVENT_PLAYERREADY, an ad request,
 * EVENT_AD_START with MESSAGE_STARTPLAY, startPlayer for the ad, EVENT_MEDIA_END, and startPlayer
 * again for the video. Position, ad flags and the current video URL are shared fields that these
 * steps read and overwrite in that order.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.model.AdEntry;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.PlayItem;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.player.Anchor3JNILib;
import com.sina.videocompanion.player.BasePlayer;
import com.sina.videocompanion.player.VoutSurfaceView;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.Const;
import com.sina.videocompanion.util.DatabaseHelper;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.MyDialog;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.UserVideoType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WebApi calls below pass this activity and an integer tag, and RequestComplete and RequestError
 * switch on that tag. The constants that follow are codes placed in Message.arg1 for
 * MessageListener or the control panel handler, or tags for WebApi requests.
 */
public class PlayerActivity extends Activity implements AsyncRequest {
	public final static int EVENT_PLAYERVOLUMECHANGED = 0;
	public final static int EVENT_PLAYERBRIGHTNESSCHANGED = 1;
	public final static int EVENT_PLAYERLOCKED = 2;
	public final static int EVENT_PLAYERMSGCLICKED = 3;
	public final static int EVENT_MEDIAOPEN_COMPLETED = 10;
	public final static int EVENT_MEDIA_SUBTITLE = 307;
	public final static int EVENT_MEDIA_BUFFERINGCHANGED = 308;
	public final static int EVENT_MEDIA_SEEKCHANGE = 310;
	public final static int EVENT_MEDIA_CACHECHANGE = 311;
	public final static int EVENT_HANDLEERROR = 920;
	public final static int EVENT_MEDIA_OPEN = 313;
	public final static int EVENT_MEDIA_END_AUTO_PLAYNEXT = 312;

	protected final static int EVENT_AD_DONE_VALID = 929;// 正常看完广告。
	protected final static int EVENT_AD_DONE = 928;
	protected final static int EVENT_AD_CLICK = 927;// 广告被点了。
	protected final static int EVENT_AD_END = 926;// 播完广告。
	protected final static int EVENT_AD_START = 925;// 开始播放广告。
	private static final int EVENT_AD_END_ERROR = 923;
	protected final static int EVENT_PLAYERREADY = 924;
	public final static int EVENT_PLAYERSTATECHANGED = 803;
	public final static int EVENT_BATTERY_CHANGED = 502;

	public final static int EVENT_MEDIA_PLAY = 300;
	public final static int EVENT_MEDIA_STOP = 301;
	public final static int EVENT_MEDIA_PAUSE = 302;
	public final static int EVENT_MEDIA_POSCHANGE = 303;
	public final static int EVENT_MEDIA_END = 304;
	public final static int EVENT_MEDIA_FINISH = 503;
	public final static int EVENT_PLAYNEXT = 802;
	public final static int EVENT_PLAYPREVIOUS = 801;
	public final static int EVENT_RESTART_SWPLAYER = 804;
	public final static int EVENT_MEDIA_ERROR = 305;
	public final static int EVENT_BRIGHTNESSCHANGED = 900;
	public final static int EVENT_AUDIOSET = 921;

	public final static int MESSAGE_PLAY = 906;
	public final static int MESSAGE_STARTPLAY = 907;
	public final static int MESSAGE_GETPLAYLIST = 910;
	public final static int MESSAGE_GETPLAYLISTVIEW = 450;
	public final static int MESSAGE_PLAYLISTGETM3U8 = 711;
	public final static int MESSAGE_SHOWTOAST = 9077;

	public final static int TASK_NEWSMS = 0;

	/**
	 * Static handle returned by getInstance. onCreate sets it and onDestroy clears it unless the
	 * lock screen is active then; several handler cases call through it.
	 */
	private static PlayerActivity _instance;

	private BasePlayer mPlayer = null;
	private AudioManager _audioManager = null;
	/**
	 * Static, so the value outlives one activity object. It is the start position handed to
	 * BasePlayer.Create and the value savePlayPosition writes to history.
	 */
	private static int _currentPosition = 0;
	private KeyguardManager _keyguardManager = null;
	private int _playerLocked = 0;// 0:不锁,1:锁
	/**
	 * Volume on the player's 0..10 scale; -1 means it has not been read yet (see
	 * getCurrentVolume).
	 */
	private int _currentVolume = -1;
	/**
	 * Maximum of stream 3, filled the first time startPlayer creates the AudioManager and 0 before
	 * that; the volume keys divide by it and are ignored while mMyLib is null.
	 */
	public int MAX_VOLUME;
	private boolean _b_subfileConverted;
	private String _subfileConverted;
	private String _subtitleFullPath;
	private String _subtitleExt;
	private boolean _isError = false;
	private boolean _isEnd = false;
	private boolean _decodeMethod = false;// 是否是硬解，默认是软解。
	private Long _instanceKey = 0L;
	private LinearLayout _vidlayView;
	private ControlpanelView _controlpanelView;

	private boolean _haveRegisterReceiver = false;
	public Video _video;
	public int _videoId;
	String _videoTitle;
	public String _currentVideo;
	public String _currentVideoThumbnailUrl;
	public String _currentScidString;
	boolean _isdecodeContrary;
	int _currentPlayDecode;
	int _currentDownloadId;
	private int _currentVideoId;

	int _subtitleIndex = 0;
	boolean _isautoplayerNext = false;
	public boolean _paused;// 是否是暂停
	private int _currentBrightness;
	private Anchor3JNILib mMyLib;
	private int _currentBattery = 100;
	/**
	 * Replaced as a whole by the intent extra, database queries, the download list or
	 * MESSAGE_GETPLAYLISTVIEW. playNext and playPrevious step through it by videoId or scidString.
	 */
	public ArrayList<Video> _playList = new ArrayList<Video>();
	/**
	 * Set while the head ad is playing or about to play. Pause, resume and history saving skip
	 * their work while it is set.
	 */
	private boolean _isAdPlaying = false;
	private AdEntry _adHeadEntry = null;
	/**
	 * Countdown timer for the ad UI, created by startReplyInTimer and cleared by stopReplyInTimer.
	 */
	public Timer _replayInTimer = null;
	public TimerTask _replayTimerTask = null;
	/**
	 * Seconds left on the ad countdown, decremented once per timer tick.
	 */
	public int _adAllTime = 15;

	/**
	 * Set when startPlayer creates the ad player, so EVENT_MEDIA_END can tell the end of the ad
	 * from the end of the video.
	 */
	private boolean _isAdEnd = false;
	public String _adSourceUrl;

	/**
	 * True from onCreate until the first startPlayer; onResume does nothing while it is set.
	 */
	public boolean _firstEnterPlay = false;
	/**
	 * Reset before each BasePlayer.Create and set when the open-completed message arrives.
	 */
	private boolean _isMediaOpened = false;

	public AdEntry getAdEntry() {
		return _adHeadEntry;
	}

	public Timer getReplayInTimer() {
		return _replayInTimer;
	}

	public ControlpanelView getControlpanelView() {
		return _controlpanelView;
	}

	/**
	 * Puts the rendering surface into the video container and reports the open result to
	 * MessageListener: arg2 1 leads to play(), and a null surface (arg2 0) leads to handleError().
	 * Because the result is posted rather than called, play runs later from the handler.
	 */
	public void addSurfaceView(VoutSurfaceView surface) {
		_vidlayView.removeAllViews();
		Message msg = new Message();
		msg.arg1 = PlayerActivity.EVENT_MEDIAOPEN_COMPLETED;
		if (surface == null) {
			msg.arg2 = 0;
		} else {
			_vidlayView.addView(surface);
			msg.arg2 = 1;
		}
		MessageListener.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.LogW("Trace", "onCreate");
		// Set first so getInstance works for everything created below.
		_instance = this;
		Utility.addContext(this);
		_firstEnterPlay = true;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			// Build.VERSION.SDK is a string; a parse failure is swallowed and the orientation
			// request is skipped. Above API 8 the orientation constant 6 (sensor landscape) is
			// requested.
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion > 8) {
				setRequestedOrientation(REQUESTORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕点亮
		// While the lock screen restricts input, the activity returns here with no content view
		// and nothing loaded. The lifecycle callbacks below check the same condition.
		if (getKeyLocked())
			return;
		_vidlayView = new LinearLayout(this);
		_vidlayView.setGravity(Gravity.CENTER);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(_vidlayView);

		_controlpanelView = new ControlpanelView(this);

		frame.addView(_controlpanelView);
		setContentView(frame);

		// Posts MSG_PROGRESSBAR_SHOW to the control panel handler 100 ms later, once here with the
		// default arg2 0 and again below with arg2 1.
		Message msg = new Message();
		msg.arg1 = Const.MSG_PROGRESSBAR_SHOW;
		_controlpanelView._controlpanelListnerHandler
				.sendMessageDelayed(msg, 100);

		// The "playList" extra replaces the list. If the extra is absent the field becomes null,
		// and playNext and playPrevious then stop and finish instead of stepping.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_video = (Video) bundle.getSerializable("video");
			_playList.clear();
			_playList = (ArrayList<Video>) bundle.getSerializable("playList");
		}

		{
			Message msg1 = new Message();
			msg1.arg1 = Const.MSG_PROGRESSBAR_SHOW;
			msg1.arg2 = 1;
			_controlpanelView._controlpanelListnerHandler.sendMessageDelayed(
					msg1, 100);
		}
		{
			initVideo(_video);
		}
		// This restore runs after initVideo, so a player that initVideo already created
		// synchronously opened at the intent's video.position. The saved position only applies to
		// later starts, and _paused makes those open paused.
		if (savedInstanceState != null) {
			_currentPosition = savedInstanceState.getInt("position");
			_subtitleFullPath = savedInstanceState.getString("subtitle");
			_paused = true;
		}
		// The stored level is applied with init true, so it is not written back to Setting.
		_currentBrightness = Setting.getBrightness();
		setBrightness(true);
	}

	/**
	 * Resets per-video state, chooses a playlist and chooses a way to get the stream. Live videos
	 * (rid set) and program pages are resolved by WebApi requests that continue in
	 * RequestComplete. Upload, locally downloaded and direct live URLs start the player right
	 * here. Callers in this class call stopPlayer first when a player may be running.
	 */
	public void initVideo(Video video) {
		_currentPosition = video.position;
		_subtitleExt = "";
		_instanceKey = System.currentTimeMillis();
		_videoTitle = video.title;
		_currentVideo = video.m3u8;

		// Any non-null URL that does not end in "/1.m3u8" is treated as needing a head ad; a null
		// URL or one ending that way plays without it.
		if ((_currentVideo != null)
				&& (_currentVideo.endsWith("/1.m3u8") == false)) {
			_isAdPlaying = true;
		} else {
			_isAdPlaying = false;
		}

		// Each call appends a running counter to the thumbnail URL and stores the next value: a
		// stored "4" gives "url#4" and saves "5". A non-numeric stored value would make parseLong
		// throw.
		SharedPreferences thumb_sharedPreferences = getSharedPreferences(
				"thumb_flag", Context.MODE_PRIVATE);
		long flagId = Long.parseLong(thumb_sharedPreferences.getString(
				"flagId", "0"));
		_currentVideoThumbnailUrl = video.thumbnailUrl + "#"
				+ (flagId);
		SharedPreferences.Editor editor = thumb_sharedPreferences.edit();
		editor.putString("flagId", String.valueOf(flagId + 1));
		editor.commit();

		ArrayList<Video> videoList = new ArrayList<Video>();

		// Favorites and watch-later load their list from the database. A local downloaded .m3u8
		// path builds the list from downloaded items. Otherwise the list from the intent stays.
		if ((video.videoType != null) && video.videoType.equals("faviter")) {
			_playList = DbUtil.queryAllUserVideo(UserVideoType.FAVORITES);
		} else if ((video.videoType != null) && video.videoType.equals("laterlook")) {
			_playList = DbUtil.queryAllUserVideo(UserVideoType.WATCHLATER);
		} else if (_currentVideo != null && _currentVideo.endsWith(".m3u8")
				&& _currentVideo.contains("sdcard/SinaVideo")) {
			ArrayList<Downloading> list = Downloading
					.getDownloading(Downloading.DOWNLOADSTATUS.DOWNLOADED);
			for (int i = 0; i < list.size(); i++) {
				Downloading down = list.get(i);
				Video v = new Video();
				v.videoId = down.id;
				v.m3u8 = Downloading.getM3u8FilePath(down.id);
				v.position = down.playPosition;
				v.title = down.name;
				videoList.add(v);
			}
			_playList = videoList;
		}

		if (video.rid != 0) {
			_videoId = video.videoId;

			// The live stream URL comes back under REQUEST_GETLIVEVIDEOM3U8, which posts
			// MESSAGE_STARTPLAY.
			WebApi.getLiveVideoM3u8(video.rid, null, this,
					PlayerActivity.REQUEST_GETLIVEVIDEOM3U8);
		}
		// 上传的视频
		else if (video.scidString != null && !video.scidString.equals("")) {
			// Upload videos start at once from position 0 with the upload URL. The
			// REQUEST_GETUPLOADVIDEO reply matters only when it contains "msg", which stops
			// playback and finishes.
			_currentVideo = Setting.getUploadUrl(video.scidString);
			WebApi.getUploadVideo(_currentVideo, null, this,
					PlayerActivity.REQUEST_GETUPLOADVIDEO);
			Log.d("test", "scidString  = " + _currentVideo);
			_currentPosition = 0;
			_currentScidString = video.scidString;
			_videoTitle = video.title;
			_videoId = video.videoId;
			// 开始播放
			startPlayer();

		} else if (video.videoId > 0) {
			_videoId = video.videoId;
			// History supplies the resume position and title for a matching videoId.
			videoList = DbUtil.queryAllUserVideo(UserVideoType.HISTORY);
			if (_currentVideo != null && _currentVideo.endsWith(".m3u8")
					&& _currentVideo.contains("sdcard/SinaVideo")) {
				for (int i = 0; i < videoList.size(); i++) {
					Video v = videoList.get(i);
					if (_videoId == v.videoId) {
						_currentPosition = v.position;
						_videoTitle = v.title;
						break;
					}
				}

				startPlayer();
			} else {
				// For an online video, history may also replace the URL, but the REQUEST_GETLIST
				// reply later overwrites _currentVideo with a generated playlist file before
				// playback.
				for (int i = 0; i < videoList.size(); i++) {
					Video v = videoList.get(i);
					if (_videoId == v.videoId) {
						_currentVideo = v.m3u8;
						_currentPosition = v.position;
						_videoTitle = v.title;
						break;
					}
				}

				WebApi.getPlayList(_videoId, null, this,
						PlayerActivity.REQUEST_GETLIST);
			}

		} else {

			// Non-live URLs are resolved to an Episodes result. Manual programs, and items with a
			// videoInfoUrl that are not programs, use the REQUEST_MANUUALPROGRAM tag; programs use
			// REQUEST_PROGRAM. If videoInfoUrl is null and the item is not manual, no request is
			// sent and nothing plays.
			if (!Setting.isLiveVideoUrl(video.videoUrl)) {
				if (video.isManualProgram()) {
					WebApi.getVideoInfo(false, video.videoUrl, null, this,
							PlayerActivity.REQUEST_MANUUALPROGRAM);
				} else if ((video.videoInfoUrl != null) && video.isProgram()) {
					WebApi.getVideoInfo(true, video.videoInfoUrl, null, this,
							PlayerActivity.REQUEST_PROGRAM);
				} else if (video.videoInfoUrl != null) {
					WebApi.getVideoInfo(false, video.videoInfoUrl, null, this,
							PlayerActivity.REQUEST_MANUUALPROGRAM);
				}
			} else {
				// 直播地址直接播放
				_currentVideo = video.videoUrl;
				startPlayer();
			}
		}
	}

	/**
	 * Only stores the target and the decoding choice; nothing is closed or opened here, and a
	 * later start picks these values up.
	 */
	public void switchPlay(String videoFile, String videoTitle, int pos,
			boolean decode, int currentDownloadId) {
		_currentDownloadId = currentDownloadId;
		_paused = false;
		_videoTitle = videoTitle;
		_currentVideo = videoFile;
		_decodeMethod = decode;
		_currentPosition = pos;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		Log.d("test", "onWindowFocusChanged");

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Utility.LogD("", "");
		return super.onTouchEvent(event);
	}

	/**
	 * Returns true for every key it handles itself. That includes search, and every key while
	 * mMyLib is null, so back cannot finish the screen before a player has started. Other keys go
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utility.LogW("Trace", "onKeyDown");
		boolean handled = true; // indicate whether the event has been handled
		ControlpanelView controlView = ControlpanelView.getInstance();
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			handled = true;
		} else if (mMyLib == null) {
			handled = true;
		}
		// 音量增
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (controlView != null) {
				if (!controlView._islocked) {
					// Volume up moves stream 3 (music) to the next step of a 0..9 display scale.
					// With MAX_VOLUME 15 and volume 7: 7*9/15 = 4, 8 also gives 4, 9 gives 5, so
					// the volume becomes 9, and the panel shows round(9*10/15) = 6.
					int i = _audioManager.getStreamVolume(3);
					int curvolume = Math.round(i * 9 / MAX_VOLUME);
					do {
						i++;
					} while (curvolume == Math.round(i * 9 / MAX_VOLUME));
					if (i > MAX_VOLUME) {
						i = MAX_VOLUME;
					}
					_audioManager.setStreamVolume(3, i, 0);
					int playerVolume = Math.round(i * 10.0f / 15);
					controlView.updateVolume(playerVolume);
					controlView.viewDismiss();
				}
			}
		}
		// 音量减
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			if (controlView != null) {
				if (!controlView._islocked) {
					// Volume down mirrors this: from 9 the step is 9*9/15 = 5, and 8 gives 4, so
					// the volume becomes 8. The result is clamped at 0.
					int i = _audioManager.getStreamVolume(3);
					int curvolume = Math.round(i * 9 / MAX_VOLUME);
					do {
						i--;
					} while (curvolume == Math.round(i * 9 / MAX_VOLUME));
					if (i < 0) {
						i = 0;
					}
					_audioManager.setStreamVolume(3, i, 0);
					int playerVolume = Math.round(i * 10.0f / 15);
					controlView.updateVolume(playerVolume);
					controlView.viewDismiss();
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves capture mode if it is active. Otherwise it stops and finishes,
			// unless the panel is locked, in which case the key is swallowed.
			if (controlView != null && controlView._isShorts) {
				controlView.exitCapture(null);
			} else if (controlView != null && !(controlView._islocked)) {
				stopPlayer();
				finish();
			}

		} else if (keyCode == KeyEvent.KEYCODE_MENU && controlView != null
				&& !controlView._isShorts && !controlView._isClickHelpImage) {
			if (!controlView._islocked) {
				controlView.lockAction();
				_playerLocked = 1;
			} else {
				controlView.unlockAction();

				_playerLocked = 0;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public static PlayerActivity getInstance() {
		return _instance;
	}

	public boolean is_paused() {
		return _paused;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		Utility.removeContext(this);
		super.onDestroy();
		// Removes the temporary UTF-8 subtitle copy, if one was written.
		removeSubtitleConverted();
		// a player still running (its receivers registered) is stopped with the screen
		if (_haveRegisterReceiver)
			stopPlayer();
		Utility.LogW("Trace", "onDestroy");
		// If the lock screen is active at this point, _instance keeps pointing at this activity.
		if (getKeyLocked())
			return;
		_instance = null;

	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("test", "onStop");
		if (getKeyLocked())
			return;
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d("test", "onPause");
		if (getKeyLocked())
			return;
		// The ad keeps running when the activity pauses; only the main video is paused.
		if (!_isAdPlaying) {
			pauseVideo();
		}
	}

	// 暂停视频,显示大按钮播放。
	public void pauseVideo() {
		if (mPlayer != null) {
			if (!_isAdPlaying) {
				mPlayer.Pause();
				if (mPlayer._controlpanel != null)
					mPlayer._controlpanel.Pausing();
				_paused = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("test", "onResume");
		if (getKeyLocked())
			return;
		// Skipped until the first startPlayer and while the ad plays. Otherwise the panel is
		// switched to its playing state using the play button.
		if (_firstEnterPlay == false) {
			if (mPlayer != null) {
				if (mPlayer._controlpanel != null) {
					if (_controlpanelView != null) {
						if(_isAdPlaying == false){
							ImageButton btn = (ImageButton) _controlpanelView
									.findViewById(R.id.PlayimageButton);
							mPlayer._controlpanel.Playing(btn);
							_paused = false;
						}
					}
				}

			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("test", "onStart");
		if (getKeyLocked())
			return;
	}

	@Override
	protected void onRestart() {
		Log.d("test", "onRestart");
		super.onRestart();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("test", "onSaveInstanceState");
		// Position and subtitle are saved only when a player exists. The paused flag and the
		// unlock apply either way, so a recreated activity opens paused and unlocked.
		if (mPlayer != null) {
			_currentPosition = mPlayer.GetPos();
			savedInstanceState.putInt("position", _currentPosition);
			savedInstanceState.putString("subtitle", _subtitleFullPath);
		}
		_paused = true;
		_playerLocked = 0;

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * getRunningTasks(1) returns at most the front task; the result is true only when that task's
	 * top activity belongs to packageName.
	 */
	public boolean isTopActivity(String packageName) {

		boolean isTop = false;

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

		if (taskInfo.size() > 0) {

			System.out.println("*********************curr packageName:"
					+ taskInfo.get(0).topActivity.getPackageName());

			if (packageName.equals(taskInfo.get(0).topActivity.getPackageName())) {
				isTop = true;
			}

		}
		return isTop;

	}

	/**
	 * Takes the 0..10 player scale and maps it to stream 3 by 15/10, so 7 gives 10 and 10 gives
	 * 15, then clamps to 0..MAX_VOLUME. Needs _audioManager, which startPlayer creates.
	 */
	public void setVolume(int v) {
		_currentVolume = v;
		Log.d("test", "volume = " + v);
		v = _currentVolume * 15/10;
		if (v > MAX_VOLUME) {
			v = MAX_VOLUME;
		} 
		if(v<0){
			v=0;
		}
		_audioManager.setStreamVolume(3, v, 0);
	}

	/**
	 * The -1 sentinel is replaced on first use by the stream volume converted to 0..10; for
	 * example 9 of 15 gives 6.
	 */
	public int getCurrentVolume() {
		if(_currentVolume<0){
			_currentVolume = getPlayerVolumne();
		}
		return _currentVolume;
	}

	/**
	 * Returns 0 until startPlayer has created the AudioManager.
	 */
	public int getPlayerVolumne() {
		int playerVolume = 0;
		if (_audioManager != null) {
			int i = _audioManager.getStreamVolume(3);
			playerVolume = Math.round(i * 10.0f / 15);
			return playerVolume;
		}
		return playerVolume;
	}

	/**
	 * Levels from 0 to 10 are kept within 1..10 (a negative level is left as it is) and mapped to
	 * level*20/210 of full window brightness: 10 gives about 0.95 and 1 about 0.095. With init
	 * false the level is also saved in Setting.
	 */
	public void setBrightness(boolean init) {
		if (_currentBrightness < 1 && _currentBrightness >= 0)
			_currentBrightness = 1;
		if (_currentBrightness > 10)
			_currentBrightness = 10;
		Utility.LogW("event", "brightness=" + _currentBrightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.screenBrightness = _currentBrightness * 20.0f / 210.0f; 

		getWindow().setAttributes(lp);
		if (init == false) {
			Setting.setBrightness(_currentBrightness);
		}
	}

	public int getCurrentBrightness() {
		return _currentBrightness;
	}

	public int getIsVideo() {
		return 1;
	}

	/**
	 * Gives the ad reference while the ad plays and the current video otherwise; returns "" when
	 * the relevant value is null.
	 */
	public String getVideoUrl() {
		if (_isAdPlaying) {
			if (_adHeadEntry != null) {
				return _adHeadEntry.ref;
			}
		} else {
			if (_currentVideo != null) {
				return _currentVideo;
			}
		}
		return "";
	}

	public boolean getIsAdPlaying() {
		return _isAdPlaying;
	}

	private static final Integer REQUESTCONTEXT_AD = 922;

	/**
	 * Requests the head ad for this video. The reply arrives in RequestComplete under
	 * REQUESTCONTEXT_AD, and an error under that tag falls back to EVENT_AD_END_ERROR.
	 */
	public void getAdEntry(int videoId, int length, String shareUrl) {
		String url = Setting.getAdUrl(videoId, length, shareUrl, "head");
		WebApi.getAdEntry(url, null, this,
				PlayerActivity.REQUESTCONTEXT_AD);
	}

	/**
	 * Restarts the ad countdown: shows the ad UI, cancels any running timer, and takes the ad
	 * length when it is positive. Otherwise it keeps the current _adAllTime, which is 15 at first.
	 * Then it schedules a new timer. Does nothing without an ad entry.
	 */
	public void replayInTimer() {
		if (_adHeadEntry != null) {
			showHideAdUi(true);
			stopReplyInTimer();

			if (_adHeadEntry != null && _adHeadEntry.length > 0) {
				_adAllTime = _adHeadEntry.length;
			}

			startReplyInTimer();
		}
	}

	// 显示广告在播放前的界面，如跳过之类。
	public void showHideAdUi(boolean show) {
		if (_controlpanelView != null) {
			_controlpanelView.showHideAdUi(show);
		}
	}

	/**
	 * Runs on the Timer thread and hands each value to the control panel handler. For a length of
	 * 3 it posts 3, 2, 1 and then 0; the tick that finds 0 stops the timer but still posts that 0.
	 */
	public void updateAdEntryTime() {
		if (_controlpanelView != null) {
			if (_adAllTime <= 0) {
				stopReplyInTimer();
			}
			Message m = new Message();
			m.arg2 = _adAllTime;
			m.arg1 = ControlpanelView.MESSAGE_UPDATEADTEXTVIEW;
			_controlpanelView._controlpanelListnerHandler.sendMessage(m);
			_adAllTime--;
		}
	}

	public void startReplyInTimer() {
		// Starts only when no timer exists, so repeated calls do not stack timers. Ticks begin at
		// once and repeat every 1000 ms.
		if (_replayInTimer == null && _replayTimerTask == null) {
			_replayTimerTask = new TimerTask() {
				@Override
				public void run() {
					updateAdEntryTime();
				}
			};
			_replayInTimer = new Timer();
			_replayInTimer.schedule(_replayTimerTask, 0, 1000);
		}
	}

	/**
	 * Cancels and drops both objects so the next startReplyInTimer makes fresh ones; a cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	public void stopReplyInTimer() {
		if (_replayTimerTask != null) {
			_replayTimerTask.cancel();
			_replayTimerTask = null;
		}
		if (_replayInTimer != null) {
			_replayInTimer.cancel();
			_replayInTimer.purge();
			_replayInTimer = null;
		}
	}

	public int getCurrentDownloadId() {
		return _currentDownloadId;
	}

	private void convertDecode() {

	}

	/**
	 * _currentPlayDecode: 0 not chosen yet, 1 software, 2 hardware. The first call picks from
	 * _decodeMethod. _isdecodeContrary forces one re-pick from _decodeMethod and is then cleared.
	 */
	private boolean getDecodeNotNextorPre() {
		boolean decodeMethod = false;
		// For example, with _decodeMethod false the first call stores 1 and returns false. Once
		// restartSWPlayer stores 2, the next call returns true.
		if (_currentPlayDecode == 0) {
			_currentPlayDecode = _decodeMethod == true ? 2 : 1;
			decodeMethod = _decodeMethod;
		} else if (_isdecodeContrary) {
			decodeMethod = _decodeMethod;
			_currentPlayDecode = _decodeMethod == true ? 2 : 1;
			_isdecodeContrary = false;
		} else if (_currentPlayDecode == 2) {
			decodeMethod = true;
		}
		return decodeMethod;
	}

	/**
	 * Unlike the method above, a first call with nothing chosen picks hardware (2), and
	 * _isdecodeContrary is honoured without being cleared.
	 */
	private boolean getDecode() {
		boolean decodeMethod = false;
		if (_isdecodeContrary) {
			decodeMethod = _decodeMethod;
			_currentPlayDecode = _decodeMethod == true ? 2 : 1;
		} else if (_currentPlayDecode == 0) {
			_currentPlayDecode = 2;
			decodeMethod = true;
		} else if (_currentPlayDecode == 2) {
			decodeMethod = true;
		}
		return decodeMethod;
	}

	/**
	 * Creates the BasePlayer for either the pending head ad, from position 0, or the current video
	 * at _currentPosition. It registers the screen-off and battery receivers once per start/stop
	 * cycle. Playback itself begins only when EVENT_MEDIAOPEN_COMPLETED reaches MessageListener.
	 */
	private void startPlayer() {
		_firstEnterPlay = false;
		// Tells the control panel which video and title are current, 100 ms later.
		if (_videoId != 0) {
			Message message = new Message();
			message.arg1 = ControlpanelView.MESSAGE_GETCURRENTVIDEO;
			message.arg2 = _videoId;
			message.obj = _videoTitle;
			_controlpanelView._controlpanelListnerHandler.sendMessageDelayed(
					message, 100);
		}
		// For URLs on one fixed download host, an EVENT_MEDIA_END is posted to the control panel
		// 200 ms after the start.
		if ((_currentVideo != null)
				&& _currentVideo.contains("dload.kandian.com:8002")) {
			Message msg = new Message();
			msg.arg1 = PlayerActivity.EVENT_MEDIA_END;
			if (_controlpanelView != null)
				_controlpanelView._controlpanelListnerHandler
						.sendMessageDelayed(msg, 200);
		}

		boolean decodeMethod = getDecodeNotNextorPre();

		mMyLib = Anchor3JNILib.getInstance();
		_isMediaOpened = false;

		// 先播广告，广告播完后再从记录的位置播正片。
		if (_isAdPlaying && _isAdEnd == false
				&& _currentVideo.endsWith("/1.m3u8") == false) {
			// _isAdEnd is set as soon as the ad player exists, so the next EVENT_MEDIA_END or the
			// next start treats the ad as finished.
			_isAdEnd = true;
			mPlayer = BasePlayer.Create(this, _adSourceUrl, _subfileConverted,
					0, _paused);
		} else {
			mPlayer = BasePlayer.Create(this, _currentVideo, _subfileConverted,
					_currentPosition, _paused);
		}
		// A null player is treated as an error only when hardware decoding was chosen.
		if (mPlayer == null && decodeMethod) {
			handleError();
		}

		// _haveRegisterReceiver pairs this registration with the unregistration in stopPlayer, so
		// the receivers are not registered twice.
		if (_haveRegisterReceiver == false) {
			if (null == _audioManager) {
				_audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				MAX_VOLUME = _audioManager.getStreamMaxVolume(3);
			}
			registerReceiver(_screenOffReceiver, new IntentFilter(
					SCREENOFFURI));

			registerReceiver(_batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			_haveRegisterReceiver = true;
		}
	}

	/**
	 * Closes the current player and reopens the video only when the decode choice says software.
	 * Afterwards the choice is set to 2, so the next getDecodeNotNextorPre call returns true
	 * unless _isdecodeContrary is set. Receivers and history are not touched here.
	 */
	private void restartSWPlayer() {
		if (mPlayer != null) {
			mPlayer.Close();
			mPlayer = null;
		}
		boolean decodeMethod = getDecodeNotNextorPre();
		if (!decodeMethod) {
			_isMediaOpened = false;
			mPlayer = BasePlayer.Create(this, _currentVideo, _subfileConverted,
					_currentPosition, _paused);
		}
		_currentPlayDecode = 2;
		if (_currentDownloadId < 0)
			;
	}

	/**
	 * Marks the error and builds a dialog. Back, and the listener also given to create(), stop and
	 * finish. Next stops and calls playNext(true), which finishes when there is no next item. The
	 * dialog is shown only while the activity is not finishing, and a failure to show it is
	 * ignored.
	 */
	private void handleError() {
		_isError = true;

		View.OnClickListener cancellistener = new View.OnClickListener() {
			public void onClick(View v) {
				stopPlayer();
				finish();
			}
		};

		Dialog d = new MyDialog(this)
				.setIcon(android.R.drawable.btn_star)
				.setTitle(R.string.dialog_alert_title)
				.setMessage(R.string.dialog_alert_title)
				.setNegativeButton(R.string.play_back, cancellistener)
				.setPositiveButton(R.string.play_next,
						new View.OnClickListener() {
							public void onClick(View v) {
								stopPlayer();
								playNext(true);
							}
						}).create(cancellistener);

		if (getInstance() != null && getInstance().isFinishing() == false) {
			try {
				d.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the main video after the ad ends, fails or is clicked. mMyLib is cleared, so keys are
	 * ignored until startPlayer sets it again.
	 */
	public void reStartPlayer() {
		if (_instance != null) {
			// stopPlayer takes the closing player's position, which after an ad is the ad's;
			// the video starts from the position recorded for it.
			int position = _currentPosition;
			stopPlayer();
			_currentPosition = position;
			mMyLib = null;
			startPlayer();
		}
	}

	/**
	 * Saves the position before Close, because savePlayPosition reads it from the open player.
	 * Receivers are unregistered only if registered, and an IllegalArgumentException for one that
	 * is not is ignored. mPlayer keeps its reference after Close.
	 */
	private void stopPlayer() {
		savePlayPosition(500);
		if (mPlayer != null) {
			mPlayer.Close();
		}
		if (_haveRegisterReceiver) {
			try {
				if (_screenOffReceiver != null)
					unregisterReceiver(_screenOffReceiver);
			} catch (IllegalArgumentException e) {
			}
			try {
				if (_batteryReceiver != null)
					unregisterReceiver(_batteryReceiver);
			} catch (IllegalArgumentException e) {
			}
			_haveRegisterReceiver = false;
		}
	}

	public void setCurrentPosition(int pos) {
		_currentPosition = pos;

	}

	public void setIsEnd() {
		_isEnd = true;
	}

	/**
	 * Writes the current position to the history table. With no player, or while the ad plays, the
	 * duration stays 0, so pos resets to 0 and the insert test fails: nothing is written. With a
	 * duration of 600000 ms, 120000 is recorded but 597000 is not, being within 5000 ms of the
	 * end.
	 */
	private void savePlayPosition(long interval) {
		int num = 1;
		int duaraion = 0;
		Log.d("test", "num = " + (num++));
		// while a head ad plays, the video keeps the position recorded for it
		if (mPlayer != null && !_isAdPlaying) {
			_currentPosition = mPlayer.GetPos();
			duaraion = mPlayer.GetDuration();
		}
		if (_currentPosition != 0) {
			String videoFile = _currentVideo;
			int pos = _currentPosition;

			if (_currentVideoId > -1) {

				Video video = new Video();
				// Upload videos are keyed by scidString, others by videoId.
				if (_currentScidString != null && _currentScidString.length() > 0) {
					video.scidString = _currentScidString;
				} else {
					video.videoId = _videoId;
				}
				// 播放位置超出时长时归零。
				if (pos >= duaraion) {
					pos = 0;
				}
				video.m3u8 = videoFile;
				video.position = pos;
				video.title = _videoTitle;
				Log.d("test", "videoFile = " + videoFile);
				Log.d("test", "pos = " + pos);
				Log.d("test", "_videoId = " + _videoId);

				// 离结尾不足五秒时不记录播放历史。
				if ((pos + 5000) < duaraion)
					DbUtil.insertUserVideo(video, UserVideoType.HISTORY);

			}
		}
	}

	/**
	 * With a videoId, the entry after the current id goes through initVideo. Without one, upload
	 * items are matched by scidString and restarted directly at their history position. auto is
	 * true for automatic advance: reaching the end then finishes the activity instead of showing a
	 * toast.
	 */
	public void playNext(boolean auto) {

		if (_playList == null) {
			stopPlayer();
			finish();
			return;
		}

		if (_playList.size() == 0) {
			Toast.makeText(_instance, "没有视频列表", Toast.LENGTH_SHORT).show();
			return;
		}

		Log.d("test", "_videoId1= " + _videoId);

		if (_videoId != 0 && _playList.size() != 0) {
			int playlistSize = _playList.size();
			int lastVideoId = _playList.get(playlistSize - 1).videoId;

			if (_videoId != lastVideoId) {
				int playVideoid = 0;
				// If the current id is not in the list, playVideoid stays 0 and the first entry
				// plays.
				for (int i = 0; i < _playList.size(); i++) {
					if (_videoId == _playList.get(i).videoId) {
						playVideoid = i + 1;
						break;
					}
				}

				Video video = _playList.get(playVideoid);
				stopPlayer();
				initVideo(video);
			} else {
				if (auto) {
					stopPlayer();
					finish();
				} else {
					Toast.makeText(_instance, "没有下一个", Toast.LENGTH_SHORT)
							.show();
				}
			}

		} 
		else if (_videoId == 0) {

			// At the last item without auto, the toast shows and i is not advanced, so the same
			// item restarts from its history position. If no item matches, _video is unchanged and
			// it restarts too.
			String scidString = _video.scidString;
			if (scidString != null && scidString.length() > 0) {
				for (int i = 0; i < _playList.size(); i++) {
					Video v = _playList.get(i);
					if (v.scidString.equals(scidString)) {
						if (i + 1 == _playList.size()) {
							if (auto) {
								stopPlayer();
								finish();
								return;
							}
							Toast.makeText(_instance, "没有下一个",
									Toast.LENGTH_SHORT).show();
						} else {
							i++;
						}
						_video = _playList.get(i);
						break;
					}
				}
				Video playPositionVideo = DbUtil.getVideoByScidString(
						_video.scidString, UserVideoType.HISTORY);
				_currentPosition = playPositionVideo != null ? playPositionVideo.position : 0;
				_currentScidString = _video.scidString;
				_videoTitle = _video.title;
				_currentVideo = Setting.getUploadUrl(_video.scidString);
				stopPlayer();
				startPlayer();
			}
		}
	}

	/**
	 * Opens the current video from the start, unpaused, after working out the subtitle file.
	 * Unlike startPlayer it skips the ad, the decode choice and receiver registration;
	 * MESSAGE_PLAY calls stopPlayer before it.
	 */
	public void playVideo() {
		if (_videoId != 0) {
			Message message = new Message();
			message.arg1 = ControlpanelView.MESSAGE_GETCURRENTVIDEO;
			message.arg2 = _videoId;
			_controlpanelView._controlpanelListnerHandler.sendMessageDelayed(
					message, 100);
		}
		if (_currentVideo != null) {
			_currentPosition = 0;
			_paused = false;
			getSutitlePath();
			_isMediaOpened = false;
			mPlayer = BasePlayer.Create(this, _currentVideo, _subfileConverted,
					_currentPosition, _paused);
			mMyLib = Anchor3JNILib.getInstance();
		}
	}

	/**
	 * Works like playNext, except that the first item shows a toast instead of finishing, and an
	 * id missing from the list selects index 0.
	 */
	public void playPrevious() {
		if (_playList == null) {
			stopPlayer();
			finish();
			return;
		}
		if (_playList.size() == 0) {
			Toast.makeText(_instance, "没有视频列表", Toast.LENGTH_SHORT).show();
			return;
		}
		if (_videoId != 0 && _playList.size() != 0) {
			int playlistSize = _playList.size();
			int fistVideoId = _playList.get(0).videoId;

			if (_videoId != fistVideoId) {
				int playVideoid = 0;
				for (int i = 0; i < _playList.size(); i++) {
					if (_videoId == _playList.get(i).videoId) {
						playVideoid = i - 1;
						break;
					}
				}

				Video video = _playList.get(playVideoid);
				stopPlayer();
				initVideo(video);
			} else {
				Toast.makeText(_instance, "没有上一个", Toast.LENGTH_SHORT).show();
			}

		} else if (_videoId == 0) {

			String scidString = _video.scidString;
			if (scidString != null && scidString.length() > 0) {
				for (int i = 0; i < _playList.size(); i++) {
					Video v = _playList.get(i);
					if (v.scidString.equals(scidString)) {
						// At the first item i stays 0, so that item restarts from its history
						// position.
						if (i - 1 < 0) {
							i = 0;
						} else {
							i--;
						}
						_video = _playList.get(i);
						break;
					}
				}
				Video playPositionVideo = DbUtil.getVideoByScidString(
						_video.scidString, UserVideoType.HISTORY);
				if (playPositionVideo != null) {
					_currentPosition = playPositionVideo.position;
				} else {
					_currentPosition = 0;
				}
				_currentScidString = _video.scidString;
				_videoTitle = _video.title;
				_currentVideo = Setting.getUploadUrl(_video.scidString);
				stopPlayer();
				startPlayer();
			}
		}
	}

	/**
	 * Registers the player as BasePlayer's current one before Play. Needs mPlayer to be non-null,
	 * which the EVENT_MEDIAOPEN_COMPLETED case checks.
	 */
	private void play() {

		if (_isautoplayerNext && mPlayer._controlpanel != null) {
		}

		BasePlayer.setPlayer(mPlayer);
		mPlayer.Play();

		_isautoplayerNext = false;
	}

	/**
	 * Passes the network state to the running player; ignored when there is none.
	 */
	public void setNetworkOK(boolean ok) {
		if (mPlayer != null) {
			mPlayer.setNetwork(ok);
		}
	}

	/**
	 * Reads the subtitle file into one array sized by the file length, using a single read, then
	 * picks a charset label from the leading bytes. Any label other than UTF8 causes a UTF-8 copy
	 * with a .msub name in a fixed subtitle directory, and that copy is what BasePlayer receives.
	 * UTF8 files and any IOException keep the original path; with no subtitle path the result is
	 * "" and nothing is read.
	 */
	private void getSubtitleConvert() {
		String psz_encode = "";
		_subfileConverted = "";
		_b_subfileConverted = false;
		if (_subtitleFullPath != null && _subtitleFullPath.length() > 0) {
			_subfileConverted = _subtitleFullPath;
			try {
				File file = new File(_subtitleFullPath);
				FileInputStream fis = new FileInputStream(file);
				byte[] fileContent = new byte[(int) file.length()];

				int i_readed = fis.read(fileContent);
				if (i_readed == -1) {
					Utility.LogD("subtitle", "read file error!\n");
				}

				fis.close();

				// 根据文件头的BOM判断字幕编码，没有BOM时按GBK处理。
				if ((fileContent.length >= 3) && (fileContent[0] == -0x11)
						&& (fileContent[1] == -0x45)
						&& (fileContent[2] == -0x41)) {
					psz_encode = "UTF8";
				} else if ((fileContent.length >= 2) && (fileContent[0] == -0x01)
						&& (fileContent[1] == -0x02)) {
					psz_encode = "UTF16";
				} else if ((fileContent.length >= 2) && (fileContent[0] == -0x02)
						&& (fileContent[1] == -0x01)) {
					psz_encode = "UTF16";
				}

				else if ((fileContent.length >= 5) && (fileContent[0] == 0x00)
						&& (fileContent[1] == 0x00) && (fileContent[3] == -0x02)
						&& (fileContent[4] == -0x01)) {
					psz_encode = "UTF32";
				} else if ((fileContent.length >= 5) && (fileContent[0] == -0x01)
						&& (fileContent[1] == -0x02) && (fileContent[3] == 0x00)
						&& (fileContent[4] == 0x00)) {
					psz_encode = "UTF32";
				}

				else {
					psz_encode = "GBK";
				}

				if (psz_encode != null && psz_encode.length() > 0
						&& !psz_encode.equalsIgnoreCase("UTF8")) {
					String path = "/data/data/com.molivideo.android/subtitle/";
					String filename = _subtitleFullPath
							.substring(_subtitleFullPath.lastIndexOf("/") + 1);
					String fileExt = _subtitleFullPath
							.substring(_subtitleFullPath.lastIndexOf(".") + 1);
					// Example: a.srt becomes a.msub. replace() swaps every occurrence of the
					// extension text in the name, so srt.srt becomes msub.msub.
					filename = filename.replace(fileExt, "msub");
					_subfileConverted = path + filename;

					// mkdir creates only the last directory level. A missing parent shows up as an
					// IOException from createNewFile or the stream, which falls back to the
					// original file.
					new File(path).mkdir();
					File o_file = new File(_subfileConverted);
					o_file.createNewFile();

					FileOutputStream fos = new FileOutputStream(o_file);
					Writer w = new BufferedWriter(new OutputStreamWriter(fos,
							"UTF8")); // UTF8

					String str_encoded = new String(fileContent, psz_encode);

					w.write(str_encoded); // convert to UTF8
					w.flush();
					w.close();
					_b_subfileConverted = true;
				}

			} catch (IOException e) {
				_b_subfileConverted = false;
				_subfileConverted = _subtitleFullPath;
			}
		}
	}

	/**
	 * Deletes only a copy this class wrote (flag set and .msub extension), not the user's own
	 * subtitle file; the flag is cleared in either case.
	 */
	private void removeSubtitleConverted() {
		if (_subfileConverted != null && _subfileConverted.length() > 0
				&& _b_subfileConverted) {
			String _my_ext = _subfileConverted
					.substring(_subfileConverted.lastIndexOf(".") + 1);
			_b_subfileConverted = false;
			if (_my_ext.equalsIgnoreCase("msub")) {
				try {
					File temp_file = new File(_subfileConverted);

					temp_file.delete();

				} catch (Exception e) {
				}
				_subfileConverted = "";
			}
		}
	}

	/**
	 * Builds the subtitle path by replacing the video's extension text with _subtitleExt; for
	 * example /x/v.mp4 with srt gives /x/v.srt. Any earlier converted copy is removed before
	 * converting again.
	 */
	private void getSutitlePath() {
		// 搜索字幕文件

		if (_subtitleExt != null && _currentVideo != null) {
			_subtitleFullPath = _currentVideo.replace(
					_currentVideo.substring(_currentVideo.lastIndexOf(".") + 1), _subtitleExt);
		} else {
			_subtitleFullPath = "";
		}
		removeSubtitleConverted();
		getSubtitleConvert();
	}

	public void getPlayNextOrPrevSubtitleExt(DatabaseHelper dbHelper,
			int delta_index) {
		// Only records the current position in history.
		savePlayPosition(5000);
	}

	// 得到视频标题，没有标题时取视频文件名
	public String getVideoTitle() {
		if (!Utility.stringIsEmpty(_videoTitle))
			return _videoTitle;
		else
			return Utility.getVideoName(_currentVideo);
	}

	/**
	 * Registered and unregistered together with the battery receiver, both guarded by
	 * _haveRegisterReceiver.
	 */
	private BroadcastReceiver _screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SCREENOFFURI)) {
				return;
			}

		}
	};
	public static final String SCREENOFFURI = "android.intent.action.SCREEN_OFF";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (_playerLocked == 1 && mMyLib != null) {
			return;
		}

	}

	/**
	 * 1 means locked, as isLock reads it.
	 */
	public void lock(int lock) {
		_playerLocked = lock;
	}

	public boolean isLock() {
		if (_playerLocked == 1)
			return true;
		return false;
	}

	/**
	 * True while the keyguard restricts input; the manager is fetched once and cached.
	 */
	public boolean getKeyLocked() {
		if (_keyguardManager == null)
			_keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		return _keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Keeps a percentage for getCurrentBattery. Level and scale are capped at 100 and then
	 * level*100/scale is taken: 45 of 100 gives 45, and 200 of 200 gives 100 after capping.
	 */
	private BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				if(level>100){
					level=100;
				}
				if(scale>100){
					scale=100;
				}
				_currentBattery = level * 100 / scale;
			}
		}
	};

	public int getCurrentBattery() {
		return _currentBattery;
	}

	/**
	 * Before returning, writes the current _videoId into the first entry whose title equals the
	 * current title, which lets playNext and playPrevious find it by id.
	 */
	public ArrayList<Video> getPlayList() {
		if (_playList != null) {
			for (int i = 0; i < _playList.size(); i++) {
				Video v = _playList.get(i);
				if (_videoTitle.equals(v.title)) {
					if (_videoId > 0) {
						v.videoId = _videoId;
					}
					break;
				}
			}
		}

		return _playList;
	}

	/**
	 * Dispatches on the request tag; a null result is dropped, so the chain stops there. Each
	 * branch stores what it needs and posts a message instead of starting playback directly; the
	 * upload failure branch instead stops and finishes at once.
	 */
	@Override
	public void RequestComplete(Object tag, Object result) {
		if (result != null) {

			if (((Integer) tag) == REQUEST_GETPLAYLIST) {
				// 之前列表
			} else if (((Integer) tag) == REQUEST_GETLIST) {
				// The playlist entries are written to an M3U8 file for this videoId, and that file
				// becomes the video URL. EVENT_PLAYERREADY then requests the ad.
				ArrayList<PlayItem> list = (ArrayList<PlayItem>) result;
				String playlistFile = PlayItem.toM3U8File(list, _videoId);
				_currentVideo = playlistFile;
				Log.d("test", "videoId2 = " + _videoId);
				Log.d("test", "_currentVideo2 = " + _currentVideo);
				Message msg = new Message();
				msg.arg1 = PlayerActivity.EVENT_PLAYERREADY;
				MessageListener.sendMessage(msg);
			} else if (((Integer) tag) == REQUEST_PROGRAM
					|| ((Integer) tag) == REQUEST_MANUUALPROGRAM) {
				Episodes curretEpisoder = (Episodes) result;
				Log.d("test", "videoId3 = " + curretEpisoder.videoId);
				// A videoId that is not positive ends the chain without playback.
				if (curretEpisoder.videoId > 0) {
					_videoId = curretEpisoder.videoId;
					Message msg = new Message();
					msg.arg1 = PlayerActivity.MESSAGE_GETPLAYLIST;
					MessageListener.sendMessage(msg);
				}
			} else if (((Integer) tag) == REQUEST_GETLIVEVIDEOM3U8) {
				_currentVideo = (String) result;
				Message msg = new Message();
				msg.arg1 = PlayerActivity.MESSAGE_STARTPLAY;
				MessageListener.sendMessage(msg);
			} else if (((Integer) tag) == REQUEST_GETUPLOADVIDEO) {

				String str = (String) result;
				// A reply containing "msg" is taken as a missing video: stop, finish and show a
				// toast through MESSAGE_SHOWTOAST.
				if (str != null && str.contains("msg")) {
					stopPlayer();
					finish();
					Message msg = new Message();
					msg.arg1 = PlayerActivity.MESSAGE_SHOWTOAST;
					MessageListener.sendMessage(msg);
				}
			} else if (((Integer) tag) == REQUESTCONTEXT_AD) {
				AdEntry result1 = (AdEntry) result;

				// Only a valid entry for the "head" slot is used. EVENT_AD_START is queued before
				// MESSAGE_STARTPLAY on the same handler, so the ad flags are set before
				// startPlayer reads them. Any other reply posts EVENT_AD_END_ERROR, which plays
				// the video without an ad.
				if (result1 != null && result1.isValid()
						&& result1.pos.equalsIgnoreCase("head")) {
					_adHeadEntry = result1;
					_adSourceUrl = _adHeadEntry.ref;

					Message m = new Message();
					m.arg1 = EVENT_AD_START;
					MessageListener.sendMessage(m);

					Message msg = new Message();
					msg.arg1 = PlayerActivity.MESSAGE_STARTPLAY;
					MessageListener.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = EVENT_AD_END_ERROR;
					MessageListener.sendMessageDelayed(msg, 100);
				}

			}
		}

	}

	@Override
	public void RequestError(Object tag, int errorState, String errorMessage) {
		// Ad failures restart playback without the ad; other failures post WebApi.REQUEST_ERROR
		// after one second.
		Message msg = new Message();
		if ((Integer) tag == REQUESTCONTEXT_AD) {
			msg.arg1 = EVENT_AD_END_ERROR;
		} else {
			msg.arg1 = WebApi.REQUEST_ERROR;
		}
		MessageListener.sendMessageDelayed(msg, 1000);
	}

	public static final int PLAY_NEXT = 1;
	public static final int PLAY_PREV = 2;
	public static final int REQUESTORIENTATION_LANDSCAPE = 6;
	public static final int REQUEST_GETPLAYLIST = 805;
	public static final int REQUEST_GETLIST = 806;
	public static final int REQUEST_GETLIVEVIDEOM3U8 = 911;
	public static final int REQUEST_GETUPLOADVIDEO = 912;
	public static final int REQUEST_MANUUALPROGRAM = 908;
	public static final int REQUEST_PROGRAM = 909;

	/**
	 * Handler bound to the thread that constructs the activity, the main thread. Messages are
	 * keyed by arg1, with arg2, what or a Bundle as payload. WebApi replies and other classes post
	 * here, so playback state changes run on that one thread.
	 */
	public Handler MessageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case EVENT_PLAYERMSGCLICKED:
				// Opens the messaging conversation whose thread id is in arg2.
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.setData(Uri.parse("content://mms-sms/conversations/" + msg.arg2));
				startActivity(smsIntent);
				break;

			case EVENT_MEDIAOPEN_COMPLETED:
				// The open result decides between starting playback and showing the error dialog.
				_isMediaOpened = true;
				if (mPlayer != null && msg.arg2 == 1) {
					play();
				} else {
					handleError();
				}
				break;

			case MESSAGE_PLAY:
				stopPlayer();
				playVideo();
				break;

			case MESSAGE_STARTPLAY:
				startPlayer();
				break;

			case MESSAGE_GETPLAYLIST:
				WebApi.getPlayList(_videoId, null, PlayerActivity.this,
						PlayerActivity.REQUEST_GETLIST);
				break;
			case MESSAGE_GETPLAYLISTVIEW:
				// The bundle's list holds a single element, which is itself the list of Video
				// objects.
				Bundle bundle = msg.getData();
				ArrayList playListState = bundle.getParcelableArrayList("playList");
				_playList = new ArrayList<Video>();
				ArrayList<Object> list = (ArrayList<Object>) playListState
						.get(0);
				for (int i = 0; i < list.size(); i++) {
					_playList.add((Video) list.get(i));
				}
				break;

			case MESSAGE_PLAYLISTGETM3U8:
				Video video = (Video) msg.getData().getSerializable("Video");
				if (video != null) {
					stopPlayer();
					initVideo(video);
				}
				break;

			case EVENT_MEDIA_FINISH:
				stopPlayer();
				setIsEnd();
				finish();
				break;

			case EVENT_PLAYNEXT:
				playNext(false);
				break;

			case EVENT_PLAYPREVIOUS:
				playPrevious();
				break;
			case EVENT_PLAYERSTATECHANGED:
				if (msg.arg2 == EVENT_MEDIA_PLAY) {
					_paused = false;
				} else if (msg.arg2 == EVENT_MEDIA_PAUSE) {
					_paused = true;
				}
				break;
			case EVENT_RESTART_SWPLAYER:
				restartSWPlayer();
				break;
			case EVENT_MEDIA_OPEN:
				break;
			case EVENT_HANDLEERROR:
				handleError();
				break;
			case EVENT_BRIGHTNESSCHANGED:
				_currentBrightness = msg.arg2;
				setBrightness(false);
				break;
			case EVENT_AD_START:
				// The start tracking URL is requested once and then cleared, so a later start does
				// not send it again.
				_isAdPlaying = true;
				_isAdEnd = false;
				WebApi.getCommonUrl(_adHeadEntry.adStart, null, null, 0, 0, 0);
				_adHeadEntry.adStart = null;
				break;

			case EVENT_AD_END:
				// Normal end of the ad: report adEnd, then open the main video at its recorded
				// position.
				_isAdPlaying = false;
				if (_adHeadEntry != null) {
					WebApi.getCommonUrl(_adHeadEntry.adEnd, null, null, 0, 0, 0);
				}
				_adHeadEntry = null;
				_instance.reStartPlayer();
				break;

			case EVENT_AD_END_ERROR:
				_isAdPlaying = false;
				_instance.reStartPlayer();
				break;

			case EVENT_MEDIA_END_AUTO_PLAYNEXT:
				playNext(true);
				break;

			case EVENT_MEDIA_END:
				// After the ad, stopPlayer runs while the ad flag is still set, so the ad's
				// position does not replace the video's. The flag is then cleared so startPlayer
				// opens the main video. After the video, playNext(true) moves on or finishes.
				if (_isAdEnd) {
					stopPlayer();
					_isAdPlaying = false;
					startPlayer();
					_isAdEnd = false;

					Message msg1 = new Message();
					msg1.arg1 = Const.MSG_PROGRESSBAR_SHOW;
					msg1.arg2 = 0;
					_controlpanelView._controlpanelListnerHandler
							.sendMessageDelayed(msg1, 100);
				} else {//正片播放完，自动播放下一个。
					stopPlayer();
					setIsEnd();
					playNext(true);
				}
				break;

			case MESSAGE_SHOWTOAST:
				Toast.makeText(getApplicationContext(), "找不视频地址",
						Toast.LENGTH_LONG).show();
				break;

			case EVENT_AD_DONE_VALID:
				_isAdPlaying = false;
				// Reports adEnd and closes the screen.
				WebApi.getCommonUrl(_adHeadEntry.adEnd, null, null, 0, 0, 0);

				_instance.finish();
				break;
			case EVENT_AD_DONE:
				_isAdPlaying = false;
				_instance.finish();
				break;

			case EVENT_AD_CLICK:
				// Clicking the ad stops the countdown, hides the ad layout and opens the ad URL in
				// a viewer. If the entry is still set, it then reports adEnd and plays the video.
				stopReplyInTimer();
				if (_controlpanelView != null) {
					_controlpanelView.findViewById(R.id.adLayout)
							.setVisibility(View.GONE);
				}

				Uri uri = Uri.parse(_adHeadEntry.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				_instance.startActivity(intent);

				AdEntry adDone = _instance.getAdEntry();
				if (adDone != null) {
					_isAdPlaying = false;
					WebApi.getCommonUrl(adDone.adEnd, null, null, 0, 0, 0);
					_instance.reStartPlayer();
				}
				break;

			case EVENT_PLAYERREADY:
				// Passes length 0; the share URL is "" when the intent brought no video.
				getAdEntry(_videoId, 0, _video!=null?_video.shareUrl:"");
				break;

			case EVENT_AUDIOSET:
				// The level arrives in msg.what on the 0..15 scale: 9 becomes 6 here and 9 again
				// in setVolume.
				int volume = msg.what;
				volume = volume * 10 / 15;
				setVolume(volume);
				break;
			default:
				break;
			}
		}
	};
}
