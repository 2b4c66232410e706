/*
 * Builds the video player's control panel from a layout and keeps it in step with a BasePlayer.
 * One Handler, _controlpanelListnerHandler, runs three Runnables: a one-second refresh loop, an
 * 8-second auto-hide and a 1-second hide for the centre icon. The same Handler also handles
 * messages keyed on arg1 that come from the activity, the subtitle timer and the panel itself. The
 * constructor only inflates the layout; inflateView must run next to attach the player and wire
 * every widget, and only then does _isWorking turn true, which gates the click handlers and touch
 * handling. Clicks become Messages to PlayerActivity's MessageListener, and finalizeContropanel
 * cancels the Runnables and timer and drops the player.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.PlayListAdapter;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.player.AudioStarck;
import com.sina.videocompanion.player.BasePlayer;
import com.sina.videocompanion.player.NativePlayer;
import com.sina.videocompanion.player.PlayerGesture;
import com.sina.videocompanion.util.Const;
import com.sina.videocompanion.util.DownloadHelper;
import com.sina.videocompanion.util.MyDialog;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class ControlpanelView extends LinearLayout {
    
    public static final int UPDATE_VIEW = 101;
    /**
     * arg1 value the subtitle timer thread posts to the handler so that the subtitle view is
     * hidden on the handler's thread rather than the timer's.
     */
    private static final int DISMISS_SUBTITLE = 104;

    public static final int TYPE_SYSTEM_PLAYER = 1;
    public static final int TYPE_SOFTWARE_PLAYER = 2;

    /**
     * Period of the refresh loop in milliseconds, and also the delay before the centre icon and
     * state text are hidden by DismissViewThread.
     */
    private static final int THREAD_DELAY = 1000;
    /**
     * Delay in milliseconds before DismissControlpanelViewThread hides the panel; every re-arm
     * removes the pending copy first, so the countdown restarts at 8 seconds.
     */
    private static final int THREAD_CONTROLPANEL_DELAY = 8000;
    
    /**
     * Created in inflateView and fed the touches of the panel, the title and the bottom bar; its
     * thread is cancelled and the reference cleared in finalizeContropanel.
     */
    private PlayerGesture _gesture = null;
    private SeekBar _seekbar = null;
    private SeekBar _audiobar=null;

    private PlayerActivity _context;
    
    /**
     * False from construction until inflateView finishes wiring, and false again after
     * finalizeContropanel; click handlers and onTouchEvent do nothing special while it is false.
     */
    private boolean _isWorking;
    private ProgressDialog _progressDialog = null;
    
    private RelativeLayout _playListLayout = null;
    private LinearLayout _playListLayoutdissapper = null;
    
    public BasePlayer _player = null;

    private String _videoFile = "";
    private String _videoTitle = "";

    /**
     * Pausing sets this true and Playing and ClickPauseButton set it false, so every branch that
     * reads it treats true as the paused state.
     */
    private boolean _isPlaying  = false;
    
    /**
     * Refresh Runnable: each run calls updateControlView and reposts itself after THREAD_DELAY
     * until Pause or finalizeContropanel removes it.
     */
    private Runnable _updateThread = null;
    /**
     * Hides the centre icon and state text THREAD_DELAY after volume, lock or unlock feedback.
     */
    private Runnable _dismissThread = null;
    /**
     * Auto-hide Runnable. showProgressBar sets this to null so that nothing reschedules it while
     * the buffering dialog is up, and closeProgressBar restores it from
     * _dismissControlpanelThreadBak.
     */
    public Runnable _dismissControlpanelThread = null;
    public Runnable _dismissControlpanelThreadBak = null;
    
    /**
     * Created on the first subtitle only and then ticks every second on its own thread until
     * finalizeContropanel cancels it.
     */
    private Timer _subtitleDismissTimer = null;
    private TimerTask _subtitledimssTimerTask = null;
   
    private TextView _subtitle = null;
    private TextView _bufferText = null;
    /**
     * True while the panel is locked after playback started; controlpanelAppear and
     * controlpanelDismiss then toggle the thin locked progress bar instead of the full bottom
     * controls.
     */
    private boolean _isBottomView = false;
    
    public boolean _islocked = false;
    /**
     * Set in inflateView; lockAction and controlpanelAppear touch the top bar and the locked
     * progress bar only once it is true.
     */
    private boolean _isBegain = false;
    /**
     * True while the user drags the seek bar, so the refresh loop does not overwrite the bar or
     * the played-time text; cleared in onStopTrackingTouch.
     */
    private boolean _isSeekBarPressed = false;
    /**
     * Guards the one-time creation of the subtitle timer in setSubtitle.
     */
    private boolean _isFistgetSubtitle = false;
    /**
     * While true, each timer tick subtracts one second from _f_hide_subtitle; the DISMISS_SUBTITLE
     * case clears it.
     */
    private boolean _isDismissSubtitle = false;
    
    public boolean _isClickHelpImage = false;
    public boolean _isShorts = false;
    
    public boolean _isCannotShorts = false;

    /**
     * Makes updateControlView skip one write of the seek bar and time text; updateControlView
     * clears it after every run, so it suppresses at most one refresh.
     */
    private boolean _isClickForwadOrBack = false;
    
    private boolean _isMusic = false;

    /**
     * Milliseconds the current subtitle has left on screen; positive durations add to it and timer
     * ticks subtract 1000.
     */
    private double _f_hide_subtitle = 0.0;

    /**
     * Taken from the activity in inflateView; a value of 0 or more hides the play-speed layout in
     * inflateView and controlpanelAppear.
     */
    private int _currentDownloadId = -1;

    
    /**
     * Cycles through VIDEO_CENTER, VIDEO_FIT and VIDEO_FILL in ClickcentersizeButton, starting
     * from VIDEO_FIT.
     */
    private int _videoaspect = VIDEO_FIT;
    
    /**
     * Set as the tag of the title view before its touches go to _gesture, as BOTTOM_TAG is for the
     * bottom bar.
     */
    public final Object TITLE_TAG = 103;
    public static final Object BOTTOM_TAG = 102;
    
    /**
     * Position in _audioStarcks whose index the audio-track confirm listener passes to
     * SetAudioTrack.
     */
    private int _audioStrackIndex;

    /**
     * Set by MESSAGE_GETCURRENTVIDEO and passed to PlayListAdapter each time the playlist opens.
     */
    public  int _videoId;
    public static final int MESSAGE_GETPLAYLISTVIEW = 301;
    public static final int MESSAGE_GETCURRENTVIDEO = 302;
    public static final int MESSAGE_PLAYEND = 303;
    public static final int MESSAGE_HIDEPROGRESSBAR = 304;
    public static final int MESSAGE_UPDATEADTEXTVIEW = 305;
    /**
     * Audio tracks of the current media; the track controls are shown only when there are at least
     * two entries.
     */
    ArrayList<AudioStarck> _audioStarcks = null;
    /**
     * Last cache percentage reported to setCacheProgress, so that repeated equal values post
     * nothing.
     */
    private int _cacheProgress = 0;
    
    /**
     * Replaced in inflateView by the activity's playlist, which may be null.
     */
    public ArrayList<Video> _playList = new ArrayList<Video>();

    /**
     * Both constructors only inflate the layout and create the progress dialog; the player,
     * listeners and timers are wired later by inflateView.
     */
    public ControlpanelView(PlayerActivity context) {
        super(context);
        initView(context);
    }

    public ControlpanelView(PlayerActivity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    
    /**
     * Set to this view by inflateView and cleared by closeInstance; null before the first
     * inflateView.
     */
    static ControlpanelView _instance = null;
    public static ControlpanelView getInstance() {
        return _instance;
    }
    
    public static void closeInstance() {
        _instance = null;
    }
    
    /**
     * Cancels any pending auto-hide and nulls the Runnable, so controlpanelAppear,
     * reSetControlPanelDismissThread and onStopTrackingTouch cannot re-arm it while buffering is
     * shown.
     */
    private void showProgressBar() {
        Utility.LogD("Debug", "showProgressBar");
        if(_controlpanelListnerHandler != null && _dismissControlpanelThread != null) {
            _controlpanelListnerHandler.removeCallbacks(_dismissControlpanelThread);
        }
        _dismissControlpanelThread = null;
        if(_progressDialog != null) {
            _progressDialog.showProgressBar(this);
        }
    }
    
    /**
     * Restores the auto-hide Runnable but does not post it; the next appear or reset re-arms it.
     * After finalizeContropanel the backup is null, so the Runnable stays null.
     */
    private void closeProgressBar() {
        Utility.LogD("Debug", "closeProgressBar");
        _dismissControlpanelThread = _dismissControlpanelThreadBak;
        if(_progressDialog != null) {
            _progressDialog.closeProgressBar();
        }
    }

    private void initView(PlayerActivity context) {
        _context = context;
        // Attaches the control_panel layout to this view, so each findViewById below searches that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.control_panel, this, true);
        _isWorking = false;
        _progressDialog = new ProgressDialog(context);
    }
    
    /**
     * Must run after construction. The handler field is initialised before any constructor body,
     * so it is already usable here. The steps run in this order: Runnables, player, views,
     * listeners, first refresh, and then _isWorking goes true.
     */
    public void inflateView(BasePlayer player, String videofile) {
        // For players other than NativePlayer, MSG_PROGRESSBAR_CLOSE closes the progress bar after
        // 10 ms.
        if (!(player instanceof NativePlayer)) {
            Message msg = new Message();
            msg.arg1 = Const.MSG_PROGRESSBAR_CLOSE;
            _controlpanelListnerHandler.sendMessageDelayed(msg, 10);
        }
        _gesture = new PlayerGesture(_context, this);
        // Makes getInstance return this panel from here on.
        _instance = this;
        _dismissThread = new DismissViewThread();
        _dismissControlpanelThread = new DismissControlpanelViewThread();
        // The backup lets closeProgressBar restore the auto-hide after showProgressBar has nulled
        // it.
        _dismissControlpanelThreadBak = _dismissControlpanelThread;
        // The first auto-hide fires 8 seconds after inflation unless an appear or a seek-bar drag
        // re-arms or cancels it.
        _controlpanelListnerHandler.postDelayed(_dismissControlpanelThread, THREAD_CONTROLPANEL_DELAY);
        
        _seekbar = (SeekBar) findViewById(R.id.PlayseekBar);
        _audiobar = (SeekBar) findViewById(R.id.audio_seekBar);
    
        // The volume bar uses ten times the activity's volume, so volume 7 shows as 70. The
        // listener is attached later, at 251, so this setProgress sends no EVENT_AUDIOSET.
        _audiobar.setProgress(PlayerActivity.getInstance().getPlayerVolumne()*10);
        RelativeLayout _locktoplayout = (RelativeLayout) this.findViewById(R.id.ToprelativeLayout);
        _locktoplayout.setVisibility(View.INVISIBLE);
        
        // The bar starts with an empty range; its real maximum is set from GetDuration once the
        // player is attached.
        _seekbar.setMax(0);
        
        _player = player;
        _videoFile = videofile;
               
        // The title and download id come from the activity when one exists; otherwise the title is
        // derived from the file path.
        PlayerActivity context = PlayerActivity.getInstance();
        if (context != null) {
            _videoTitle = context.getVideoTitle();
            _currentDownloadId = context.getCurrentDownloadId();
        }
        else {
            _videoTitle = Utility.getVideoName(_videoFile);
        }
        
        _isBegain = true;
        RelativeLayout _locktopbg = (RelativeLayout) this.findViewById(R.id.ToprelativeLayout);
        _locktopbg.setVisibility(View.VISIBLE);
        
        ((RelativeLayout) findViewById(R.id.MusicbgFramelayout)).setVisibility(View.GONE);
        // The play-speed layout is hidden for music and for items with a download id.
        if (_isMusic || _currentDownloadId >= 0) {
            dismissPlaySpeedLayout();
        }
        if (_audioStarcks != null && _audioStarcks.size() >= 2) {
            ((LinearLayout) findViewById(R.id.AudioStrackControllinearLayout)).setVisibility(View.VISIBLE);
        }
        
        _bufferText = (TextView)findViewById(R.id.BufferTextView);

        _videoPlayedTimeText = (TextView)findViewById(R.id.VideoPlyedTime);
        
        ImageButton prePssButton = (ImageButton)findViewById(R.id.PrevimageButton);
        ImageButton playButton = (ImageButton)findViewById(R.id.PlayimageButton);
        ImageButton downButton = (ImageButton)findViewById(R.id.downloandButton);
        ImageButton nextButton = (ImageButton)findViewById(R.id.NextimageButton);
        
        Button _backbutton = (Button) findViewById(R.id.back_button1);
        _backbutton.setOnClickListener(new OnClickListener() {//返回按钮的事件

            @Override
            public void onClick(View v) {
                Message msg1 = new Message();
                msg1.arg1 = PlayerActivity.EVENT_MEDIA_FINISH;
                PlayerActivity.getInstance().MessageListener.sendMessage(msg1);
            }
        });

      
        _subtitle = (TextView)findViewById(R.id.Subtitle);
                
        // Seek bar positions share GetPos units; dividing by 1000 before getTimeToString shows
        // they are milliseconds.
        int all_time = _player.GetDuration();
       
        _seekbar.setMax(all_time);
        _seekbar.setProgress(_player.GetPos());
        _seekbar.setSecondaryProgress(0);
        _seekbar.setOnSeekBarChangeListener(new SeekBarOnClick());
        _audiobar.setOnSeekBarChangeListener(new SeekBarOnClick1());
        
        _playListLayout = (RelativeLayout)findViewById(R.id.playListLayout);
        _playListLayoutdissapper = (LinearLayout) findViewById(R.id.playlist_layoutfalse);
        final Button listButton = (Button)findViewById(R.id.list_button2);
        // A null playlist disables the list button, and a single entry disables and greys out
        // previous and next. An empty list leaves every button enabled; the list click then
        // reports it.
        _playList = _context.getPlayList();
        if( _playList == null){
        	listButton.setEnabled(false);
        }
        else if( _playList.size() == 1 ){
    		prePssButton.setEnabled(false);
    		nextButton.setEnabled(false);
    		prePssButton.setBackgroundResource(R.drawable.prev_button_not);
    		nextButton.setBackgroundResource(R.drawable.next_button_not);
    	}
    	else if( _playList.size() > 1 ){
    		prePssButton.setEnabled(true);
    		nextButton.setEnabled(true);
    	}
        
        listButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// While the list is hidden, a click either shows a toast and disables the button
            	// for an empty list, or builds a fresh adapter and swaps the bottom bar for the
            	// list. Any other click closes the list and restores the bottom bar.
            	if(_playListLayout.getVisibility() == View.GONE){
            		if(_playList != null && _playList.size() == 0){
            			Toast.makeText(_context, "没有视频列表", Toast.LENGTH_SHORT).show();
            			listButton.setEnabled(false);
            		} 
            		else{
            			listButton.setEnabled(true);
            			ListView listView = (ListView) findViewById(R.id.playlist_ListView);
                		PlayListAdapter	_playListAdapter = new PlayListAdapter(_context.getPlayList(), _context, _context._currentScidString,_videoId,_playListLayout);
                		listView.setAdapter(_playListAdapter);
                		
                		_playListLayout.setVisibility(View.VISIBLE);
                		RelativeLayout _bottomlayout = (RelativeLayout) findViewById(R.id.ControlPanelBottomView);
                		_bottomlayout.setVisibility(View.GONE);
            		}
            	}
            	else{
            		_playListLayout.setVisibility(View.GONE);
            		RelativeLayout _bottomlayout = (RelativeLayout) findViewById(R.id.ControlPanelBottomView);
                	_bottomlayout.setVisibility(View.VISIBLE);
            	}         	
            }
        });
        _playListLayoutdissapper.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// INVISIBLE is the state controlpanelDismiss leaves the list in while locked, and
        		// this click reopens it; from any other state the click closes the list and brings
        		// back the bottom bar.
        		if(_playListLayout.getVisibility() == View.INVISIBLE){
            		_playListLayout.setVisibility(View.VISIBLE);
            		RelativeLayout _bottomlayout = (RelativeLayout) findViewById(R.id.ControlPanelBottomView);
                	_bottomlayout.setVisibility(View.GONE);
            	}
            	else{
            		_playListLayout.setVisibility(View.GONE);
            		RelativeLayout _bottomlayout = (RelativeLayout) findViewById(R.id.ControlPanelBottomView);
                	_bottomlayout.setVisibility(View.VISIBLE);
            	}
        	}
        });
        
        
        //download button not use or use
        downButton.setBackgroundResource(R.drawable.download_button);
    	// Download rules: a path ending in "/1.m3u8" is disabled; any other m3u8 stays enabled
    	// unless a queued Downloading has the same url; every other path is disabled. For example,
    	// index.m3u8 is enabled and movie.mp4 is disabled.
    	downButton.setEnabled(true);
        if(_videoFile.endsWith("/1.m3u8")){
        	downButton.setEnabled(false);
            downButton.setBackgroundResource(R.drawable.download_button_not);
        }else if(_videoFile.endsWith("m3u8")){
	    	ArrayList<Downloading> lists =  Downloading.getDownloading();
	    	
	    	if(lists != null){
		        for (Downloading downloading : lists) {
		            if (downloading.url.equals(_videoFile)) {
		            	downButton.setEnabled(false);
		            	downButton.setBackgroundResource(R.drawable.download_button_not);
		               break;
		            }
		        }
	    	}
    	}
        else{
	        downButton.setEnabled(false);
	        downButton.setBackgroundResource(R.drawable.download_button_not);
        }
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Message msg1 = new Message();
    			msg1.arg1 = PlayerActivity.EVENT_PLAYNEXT;
    			_context.MessageListener.sendMessage(msg1);
        	}
        });
        prePssButton.setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v){

        		Message msg1 = new Message();
    			msg1.arg1 = PlayerActivity.EVENT_PLAYPREVIOUS;
    			_context.MessageListener.sendMessage(msg1);
        	}
        });
        playButton.setOnClickListener(new ClickplayButton(playButton));
        downButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
          	String img = "";
            String title = "";
        	if( _context != null){
        		img = _context._currentVideoThumbnailUrl;
        		title = _context._videoTitle;
        	}
            boolean success;
    		// Queues the activity's current video with its title, thumbnail, id and info url. On
    		// success the button is disabled, so the same video cannot be queued again from this
    		// panel.
    		success = DownloadHelper.getInstance().queue( _context._currentVideo, title,img,_context._videoId,_context._video.videoInfoUrl );
    		if (success) {
    		v.setEnabled(false);
			v.setBackgroundResource(R.drawable.download_button_not);
            Toast.makeText(_context, "下载成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(_context, "下载失败", Toast.LENGTH_SHORT).show();
        }
            }
        });
        
        // updateControlView reads _seekbar and _player, which are both set above, and
        // setBottomView needs _videoPlayedTimeText found at 224.
        setTopView();
        updateControlView();
        setBottomView();       
        
        _updateThread = new updateViewThread();
        // post with no delay starts the refresh loop at once; it then repeats every THREAD_DELAY.
        _controlpanelListnerHandler.post(_updateThread);
        if(_currentDownloadId == 0){
        }
        // A lock state already set before inflation is applied to the new views here.
        if (_islocked) {
            lockAction();
        }
       
        _isWorking = true;
        
        // The ad views are looked up after _isWorking is set; showHideAdUi checks only _adLayout,
        // so all four must be found together.
        _adLayout = (RelativeLayout)findViewById(R.id.adLayout);
        _backbutton2 = (Button)findViewById(R.id.back_button2);
        _adTextView = (TextView)findViewById(R.id.adTextView);        
        _controlPanelLayout = (RelativeLayout)findViewById(R.id.ControlPanelBottomView);
        _seekBarLayout = (RelativeLayout) findViewById(R.id.seekbarLayout);
        final PlayerActivity p = PlayerActivity.getInstance();
        // The ad layer is hidden unless the activity reports an ad playing; with no activity it is
        // left as the layout defines it.
        if(p != null && p.getIsAdPlaying() == false){
        	showHideAdUi(false);
        }
        // The skip button uses the activity captured at inflation. It hides the ad layer, stops
        // the activity's replay timer and sends EVENT_AD_END.
        _backbutton2.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){        	
                if(p != null){
                    findViewById(R.id.adLayout).setVisibility(View.GONE);
                    p.stopReplyInTimer();
                    
                    Message m = new Message();
                    m.arg1 = PlayerActivity.EVENT_AD_END;
                    p.MessageListener.sendMessage(m);
                }
        	}
        });
    }
    
    private Document getDocument() {
        Document doc = null;

        return doc;
    }
    /**
     * Hides the panel. The top bar and seek row become INVISIBLE normally and GONE in shorts mode.
     * In locked view the thin bar and the list become INVISIBLE, a state the list area's click
     * treats as reopen. It also sets the static flag true and cancels any pending auto-hide.
     */
    public void controlpanelDismiss() {
        PlayerActivity p = PlayerActivity.getInstance();
        // The ad layer is hidden only when no ad is playing, so an ad countdown stays visible
        // through an auto-hide.
        if(p != null && p.getIsAdPlaying() == false){
        	findViewById(R.id.adLayout).setVisibility(View.GONE);
        }
       RelativeLayout _locktop = (RelativeLayout) this.findViewById(R.id.ToprelativeLayout);
       if(!_isShorts) {
           _locktop.setVisibility(View.INVISIBLE);
           RelativeLayout _locktoplayout = (RelativeLayout) this.findViewById(R.id.seekbarLayout);
           _locktoplayout.setVisibility(View.INVISIBLE);
       }
       else {
           RelativeLayout _locktopbg = (RelativeLayout) this.findViewById(R.id.ToprelativeLayout);
           _locktopbg.setVisibility(View.GONE);
           RelativeLayout _locktoplayout = (RelativeLayout) this.findViewById(R.id.seekbarLayout);
           _locktoplayout.setVisibility(View.GONE);
       }
       
      if(!_isBottomView) {
          LinearLayout _bottomlayout = (LinearLayout) findViewById(R.id.BottomControlpanellinearLayout);
          _bottomlayout.setVisibility(View.GONE);
          _playListLayout.setVisibility(View.GONE);
      }
      else {          
          ((LinearLayout)findViewById(R.id.LockedProgressBarTextLayout)).setVisibility(View.INVISIBLE);
          ((ProgressBar)findViewById(R.id.PlayProgressBar)).setVisibility(View.INVISIBLE);
          _playListLayout.setVisibility(View.INVISIBLE);
      }


      if(!_isMusic ) {
          dismissPlaySpeedLayout();
      }
      
      if (_audioStarcks!= null && _audioStarcks.size()>=2){
          LinearLayout _bottomlayout = (LinearLayout) findViewById(R.id.AudioStrackControllinearLayout);
          _bottomlayout.setVisibility(View.GONE);
      }
    
      _isControlpanelAppear = true;
      if (_controlpanelListnerHandler != null && _dismissControlpanelThread != null) {
          _controlpanelListnerHandler.removeCallbacks(_dismissControlpanelThread);
      }
    }
    /**
     * Shows the panel: the top bar only after inflateView, and the seek row only when unlocked. In
     * unlocked view the full bottom controls come back; in locked view the thin bar and its label
     * do. It then re-arms the 8-second auto-hide.
     */
    public void controlpanelAppear() {

        if(_isBegain){
           RelativeLayout _locktopbg = (RelativeLayout) this.findViewById(R.id.ToprelativeLayout);
           _locktopbg.setVisibility(View.VISIBLE);
    
           if(!_islocked) {
               RelativeLayout _locktop = (RelativeLayout) this.findViewById(R.id.seekbarLayout);
               _locktop.setVisibility(View.VISIBLE);
           }
        }
        RelativeLayout _locktop = (RelativeLayout) this.findViewById(R.id.ControlPanelBottomView);
        _locktop.setVisibility(View.VISIBLE);
        
        if(!_isBottomView) {
            LinearLayout _bottomlayout = (LinearLayout) findViewById(R.id.BottomControlpanellinearLayout);
            _bottomlayout.setVisibility(View.VISIBLE);
             // The speed layout also stays hidden before inflateView completes, when _isWorking is
             // still false.
             if(_isMusic || _currentDownloadId >= 0 || !_isWorking) {
                 dismissPlaySpeedLayout();
             }
             
             if (_audioStarcks!= null && _audioStarcks.size()>=2) {
                 LinearLayout _bottomlayout2 = (LinearLayout) findViewById(R.id.AudioStrackControllinearLayout);
                 _bottomlayout2.setVisibility(View.VISIBLE);
                 
             } 
        }
        else {

            ((LinearLayout)findViewById(R.id.LockedProgressBarTextLayout)).setVisibility(View.VISIBLE);          
            ((ProgressBar)findViewById(R.id.PlayProgressBar)).setVisibility(View.VISIBLE);
        }
        
        _isControlpanelAppear = false;
        // Removing before posting keeps a single pending auto-hide, so repeated appears push the
        // hide out rather than stacking several.
        if (_controlpanelListnerHandler != null && _dismissControlpanelThread != null) {
            _controlpanelListnerHandler.removeCallbacks(_dismissControlpanelThread);
            _controlpanelListnerHandler.postDelayed(_dismissControlpanelThread, THREAD_CONTROLPANEL_DELAY);
        }      
    }    
    
    /**
     * Shows trimmed text at once; a null text is passed on untrimmed. A positive duration adds to
     * the remaining time, which the timer counts down. A zero or negative duration leaves the
     * subtitle up with no new hide scheduled. Exceptions are printed and dropped.
     */
    private void setSubtitle(int i_duration, String sz_text) {
       
	    double f_duration = i_duration;
	    try
		       {
	            if (_subtitle != null) {
	            _subtitle.setVisibility(VISIBLE);
	            if(sz_text != null)
	            sz_text = sz_text.trim();
	            _subtitle.setText(sz_text);
	            
	            if (_isFistgetSubtitle == false){
	                // counts down the remaining display time once a second and hides the subtitle when it runs out
	                _subtitleDismissTimer = new java.util.Timer();
	                // The task runs on the Timer's own thread, so it only updates the counter and
	                // posts DISMISS_SUBTITLE; the view is changed by the handler.
	                _subtitledimssTimerTask = new java.util.TimerTask() {
                    @Override
                    public void run() {
                        if (_isDismissSubtitle) {
                            if (_f_hide_subtitle > 0) {
                                _f_hide_subtitle -= 1000;

                                if (_f_hide_subtitle <= 0 && _isDismissSubtitle) {
                                    _f_hide_subtitle = 0;
                                    if (_controlpanelListnerHandler != null) {
                                        Message msg = _controlpanelListnerHandler.obtainMessage();
                                        msg.arg1 = DISMISS_SUBTITLE;
                                        _controlpanelListnerHandler.sendMessage(msg);
                                    }
                                 }
                             }
                         }
                       }
                   };
                   // The first tick comes one second after scheduling. For example, 2500 ms on an
                   // empty counter ticks to 1500, then 500, then -500, and the subtitle is hidden
                   // on the third tick.
                   _subtitleDismissTimer.schedule(_subtitledimssTimerTask, 1000, 1000);
                   _isFistgetSubtitle = true;
	            }
	        }
          if (f_duration > 0){
               _isDismissSubtitle = true;
               // Durations add up, so a new 2000 ms subtitle arriving with 800 ms left keeps the
               // text for 2800 ms more rather than restarting at 2000.
               _f_hide_subtitle += f_duration;
           }
      }
      catch(Exception ex){
           ex.printStackTrace();
      }
   }
    
    
    /**
     * Shows volume feedback in the centre: the bar gets newVolume times 10, and the text appends
     * "0%", so 7 reads "70%". Zero is special-cased to avoid "00%" and gets the muted icon. The
     * disabled centre image fires no click while it shows volume.
     */
    public void updateVolume(int newVolume){
    	_audiobar.setProgress(newVolume*10);
        LinearLayout _centerbg = (LinearLayout) findViewById(R.id.CenterpiclinearLayout);
        _centerbg.setVisibility(VISIBLE);
        ImageView _centerimageview = (ImageView)findViewById(R.id.CenterimageView);
        
        TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
        _centerimageview.setVisibility(VISIBLE);
        _stateTextView.setVisibility(VISIBLE);
        String text = "";
        if(newVolume!=0)
        	text =newVolume+"0%";
        else
        	text = "0%";
        
        _centerimageview.setEnabled(false);
        _stateTextView.setText(text);
        if(newVolume > 0){
            _centerimageview.setImageResource(R.drawable.sound_s);
        }
        else{
        	
            _centerimageview.setImageResource(R.drawable.sound_x);
        }
    	
    }
    public void updateBright(int value) {
    	return;
       
    }
    
    /**
     * Ends the centre feedback. The state text is always hidden. While paused and not in shorts
     * mode, the clickable pause icon comes back; otherwise the icon is hidden. Any other queued
     * copies are then removed.
     */
    class DismissViewThread implements Runnable {
        public void run() {
            ImageView _centerimageview = (ImageView)findViewById(R.id.CenterimageView);
            TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
            _stateTextView.setVisibility(INVISIBLE);
            if (_isPlaying && !_isShorts) {
                _centerimageview.setImageResource(R.drawable.pause_f);
                _centerimageview.setEnabled(true);
            }
            else {
                
                _centerimageview.setVisibility(INVISIBLE);
            }
             if (_controlpanelListnerHandler != null && _dismissThread != null) {
                _controlpanelListnerHandler.removeCallbacks(_dismissThread);
                 }
            }
    }

    /**
     * Repeated calls can queue several copies, but the first copy to run removes the rest.
     */
    public void viewDismiss() {
        if (_controlpanelListnerHandler != null && _dismissThread != null) {
            _controlpanelListnerHandler.postDelayed(_dismissThread, THREAD_DELAY);
        }
    }
    
   
    /**
     * Set true by controlpanelDismiss and finalizeContropanel and false by controlpanelAppear;
     * exposed through getisControlpanelAppear.
     */
    static private boolean _isControlpanelAppear = false;
    public static boolean getisControlpanelAppear()
    {
        return _isControlpanelAppear;
    }
    class DismissControlpanelViewThread implements Runnable {

        @Override
        public void run() {
             controlpanelDismiss();
        }
     }

    /**
     * Locks the panel: hides the play image, bottom controls, speed, info and audio-track views
     * and shows the lock icon. Once inflated, it switches to the thin progress bar with a position
     * label. It then shows the panel without the seek row and schedules the centre icon's hide.
     */
    public void lockAction() {        
        _islocked = true; 
        ImageView _playimageview = (ImageView)findViewById(R.id.playimageView);
        _playimageview.setVisibility(View.GONE);        
        ImageView _lockimageview = (ImageView)findViewById(R.id.LockimageView);
        TextView _titletextView = (TextView)findViewById(R.id.videoTitle);
        LinearLayout _bottomlayout = (LinearLayout) findViewById(R.id.BottomControlpanellinearLayout);
        ImageView _centerimageview = (ImageView)findViewById(R.id.CenterimageView);
        _centerimageview.setImageResource(R.drawable.lock1);
        _centerimageview.setVisibility(View.VISIBLE);
        TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);       
        _titletextView.setTextSize(17);
        _stateTextView.setVisibility(View.VISIBLE);
        _lockimageview.setVisibility(View.VISIBLE);
        _bottomlayout.setVisibility(View.GONE);
        dismissPlaySpeedLayout();
        dismissVideoInfo();
        if (_audioStarcks!= null && _audioStarcks.size()>=2){
            LinearLayout bottomlayout = (LinearLayout) findViewById(R.id.AudioStrackControllinearLayout);
            bottomlayout.setVisibility(View.GONE);
        }
        if(_isBegain){
            _isBottomView = true;
            _playProgressBar = (ProgressBar)findViewById(R.id.PlayProgressBar);
            _playProgressBar.setVisibility(View.VISIBLE);
            _playProgressBar.setMax(_player.GetDuration());
            _playProgressBar.setProgress(_player.GetPos());
            LinearLayout progressBarPosLayout = (LinearLayout)findViewById(R.id.LockedProgressBarTextLayout);
            TextView pogressPosText= (TextView)findViewById(R.id.LockPlayPos);
            // Label offset is the played fraction times the window width, less 21. For example,
            // 30000 of 120000 ms on a 1280-wide window gives 320, so the padding is 299. With zero
            // duration the double division yields NaN or infinity, which the int cast turns into 0
            // or Integer.MAX_VALUE.
            double rate = _player.GetPos()*1.0/_player.GetDuration();
            int windowWidth = _player._windowWidth;
        
            
            int width = (int)(rate*windowWidth);
            progressBarPosLayout.setPadding(width-21, 0, 0, 0);
            pogressPosText.setText(Utility.getTimeToString(_player.GetPos() / 1000));
            progressBarPosLayout.setVisibility(View.VISIBLE);
        }
        
        // controlpanelAppear skips the seek row because _islocked is already true; the explicit
        // GONE below also hides a row that was visible before locking.
        controlpanelAppear();
        RelativeLayout _locktop = (RelativeLayout) this.findViewById(R.id.seekbarLayout);
        _locktop.setVisibility(View.GONE);
        if (_controlpanelListnerHandler != null && _dismissThread != null) {
            _controlpanelListnerHandler.postDelayed(_dismissThread, THREAD_DELAY);
        }
    }
    /**
     * Unlocks the panel: clears both lock flags, stores the unlocked state through Setting, and
     * restores the play image, seek row, title size and text. It shows the unlock icon and text,
     * hides the thin bar and then shows the full panel. Nulling _playProgressBar stops
     * updateControlView and cacheChanged from touching it.
     */
    public void unlockAction() {
        _islocked = false;
        _isBottomView = false;
        Setting.setLockedState(0);
        ImageView _playimageview = (ImageView)findViewById(R.id.playimageView);
        _playimageview.setVisibility(View.VISIBLE);
        RelativeLayout _locktop = (RelativeLayout) this.findViewById(R.id.seekbarLayout);
        _locktop.setVisibility(View.VISIBLE);
        
        ImageView _lockimageview = (ImageView)findViewById(R.id.LockimageView);
        TextView _titletextView = (TextView)findViewById(R.id.videoTitle);
        LinearLayout progressBarPosLayout = (LinearLayout)findViewById(R.id.LockedProgressBarTextLayout);
        progressBarPosLayout.setVisibility(View.INVISIBLE);
        ImageView _centerimageview = (ImageView)findViewById(R.id.CenterimageView);
        _centerimageview.setImageResource(R.drawable.lock0);
        _centerimageview.setVisibility(View.VISIBLE);
        TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
        _stateTextView.setText(getResources().getString(R.string.controlpanel_menuunlock_title));
        _stateTextView.setVisibility(View.VISIBLE);
        _titletextView.setTextSize(14); 
        _lockimageview.setVisibility(View.GONE);
        _titletextView.setText(_videoTitle);
        if( _playProgressBar != null)
        _playProgressBar.setVisibility(View.INVISIBLE);
        controlpanelAppear();
        
        _playProgressBar = null;
        
        if (_controlpanelListnerHandler != null && _dismissThread != null) {
            _controlpanelListnerHandler.postDelayed(_dismissThread, THREAD_DELAY);
        }
    }
    
    /**
     * Restarts the 8-second auto-hide from now; it does nothing while showProgressBar has nulled
     * the Runnable.
     */
    private void reSetControlPanelDismissThread() {
        if (_controlpanelListnerHandler != null && _dismissControlpanelThread != null) {
            _controlpanelListnerHandler.removeCallbacks(_dismissControlpanelThread);
            _controlpanelListnerHandler.postDelayed(_dismissControlpanelThread, THREAD_CONTROLPANEL_DELAY);
        }
    }
    
    
    
    /**
     * Only while unlocked: sets the title and forwards its touches to the gesture handler.
     * Returning true consumes them, so they do not also reach this panel's onTouchEvent.
     */
    private void setTopView() {
        
        if (!_islocked) {
            TextView titleText = (TextView)findViewById(R.id.videoTitle);
            titleText.setText(_videoTitle);
            titleText.setTag(TITLE_TAG);
            titleText.setOnTouchListener(new OnTouchListener(){                    
                public boolean onTouch(View v, MotionEvent event) {
                    if (_gesture != null){
                        _gesture.onTouchEvent(titleText, event);
                    }
                    return true;
                 }
            });
        }
    }
    
    /**
     * Runs once from inflateView and then on every refresh tick. It updates the clock and battery
     * first, then the seek bar and played time unless the user is dragging or a forward or back
     * click asked to skip one refresh. Last comes the thin locked bar when it exists.
     */
    private void updateControlView() {
        updateTopView();
        
        int playPos = 0;
        if( _player != null ){
            playPos = _player.GetPos();
        }
        if(_player != null){
            if(_isMusic) {
                int duration = _player.GetDuration();
                // For music, a position past the duration is replaced by the seek bar's current
                // value, so the bar does not jump beyond its maximum.
                if (playPos > duration) {
                    playPos = _seekbar.getProgress();
                }
            }
        }
        if( !_isSeekBarPressed && !_isClickForwadOrBack){
            _seekbar.setProgress(playPos);
        }
       	if(!_isClickForwadOrBack && !_isSeekBarPressed){
       	TextView videoPlayedTime= (TextView)findViewById(R.id.VideoPlyedTime);  		
       	videoPlayedTime.setText(Utility.getTimeToString(playPos / 1000));
       	}
        _isClickForwadOrBack = false;
        if(_playProgressBar != null){
            LinearLayout progressBarPosLayout = (LinearLayout)findViewById(R.id.LockedProgressBarTextLayout);
            TextView pogressPosText= (TextView)findViewById(R.id.LockPlayPos);
            // The label is centred over the played point. For example, half of a 1280 window with
            // an 80-pixel label gives padding 640 - 40 = 600. Before layout, getWidth is 0 and the
            // label's left edge sits on the point.
            double rate = playPos*1.0 / _player.GetDuration();
            
            int windowWidth = _player._windowWidth;            
            
            int width = (int)(rate*windowWidth);           
	        
            pogressPosText.setText(Utility.getTimeToString(playPos / 1000));
            _playProgressBar.setProgress(playPos);
            progressBarPosLayout.setPadding(width-pogressPosText.getWidth()/2, 0, 0, 0);            
        }
    }
    
    /**
     * Posts a message only when the value changes, so repeated equal reports cause no redraw. The
     * handler applies it through case EVENT_MEDIA_CACHECHANGE.
     */
    public void setCacheProgress( int progress ) {
    	if (progress != _cacheProgress) {
            _cacheProgress = progress;
            Message msg = new Message();
            msg.arg1 = PlayerActivity.EVENT_MEDIA_CACHECHANGE;
            msg.arg2 = progress;
            _controlpanelListnerHandler.sendMessageDelayed(msg, 1);
        }

    }
    
    /**
     * Converts the cache percentage to seek bar units, multiplying before dividing so integer
     * division loses less. For example, 40% of a 12345 ms maximum is 493800 / 100 = 4938. The thin
     * locked bar gets the same value.
     */
    private void cacheChanged(int progress) {
       
        if( _seekbar != null ){
        	int cache = _seekbar.getMax() * progress / 100;
            _seekbar.setSecondaryProgress(cache);
            if(_playProgressBar != null) 
            	_playProgressBar.setSecondaryProgress(cache);
        }
        
    }
    
    /**
     * The wall clock is turned into seconds since midnight and formatted with the same helper as
     * play times; for example, 14:05:09 becomes 50709. The battery level picks an icon: 90 or
     * more, 65 to 89, 30 to 64, 5 to 29, and below 5, which includes the 0 used when there is no
     * activity.
     */
    private void updateTopView() {
        TextView _currentTime = (TextView)findViewById(R.id.CurrentTime);
        
        ImageView _batteryimageView = (ImageView)findViewById(R.id.BatteryimageView);
        TextView _batterytextView = (TextView)findViewById(R.id.batterytextView);
        
        int totalTimeSecond = 0; 
        
        Calendar cal = Calendar.getInstance();
        
        totalTimeSecond =  cal.get(Calendar.HOUR_OF_DAY) * 60 *60
                                                      +cal.get(Calendar.MINUTE) * 60
                                                             + cal.get(Calendar.SECOND); 
       
        String timeString = Utility.getTimeToString(totalTimeSecond);                          
        _currentTime.setText(timeString);
        PlayerActivity context = PlayerActivity.getInstance();
        int batteryNum = 0;
        if (context != null) {            
            batteryNum = context.getCurrentBattery(); 
        }
        _batterytextView.setText(batteryNum+"%");
        if (batteryNum>=90) {
            _batteryimageView.setImageResource(R.drawable.power_bj);
        }
        else if (batteryNum<90 && batteryNum >=65) {
            _batteryimageView.setImageResource(R.drawable.power_8per);
        }
        else if (batteryNum<65 && batteryNum >=30) {
            _batteryimageView.setImageResource(R.drawable.power_half);
        }
        else if (batteryNum<30 && batteryNum >=5) {
            _batteryimageView.setImageResource(R.drawable.power_low);
        }
        else {
            _batteryimageView.setImageResource(R.drawable.power_empty);
        }      
    }

    /**
     * Non-null only between lockAction, once playback has begun, and unlockAction.
     */
    private ProgressBar _playProgressBar = null;
    private TextView _videoPlayedTimeText = null;
    
    /**
     * The played time is written only when there is no activity or it is not paused, while the
     * total length always comes from GetDuration. The bottom bar is tagged and forwards its
     * touches to the gesture handler, consuming them.
     */
    private void setBottomView() {
    	
        TextView videoTotalLength = (TextView)findViewById(R.id.VideoTotalTime);   
        if( _player != null ) {        	
            if( PlayerActivity.getInstance() == null || !PlayerActivity.getInstance()._paused)
            	_videoPlayedTimeText.setText("/"+Utility.getTimeToString(_player.GetPos()/1000));          	
         	videoTotalLength.setText("/"+Utility.getTimeToString(_player.GetDuration()/1000));
        }
        LinearLayout _bottomlayout = (LinearLayout) findViewById(R.id.BottomControlpanellinearLayout);
        
        _bottomlayout.setTag(BOTTOM_TAG);
        _bottomlayout.setOnTouchListener(new OnTouchListener(){                    
            public boolean onTouch(View v, MotionEvent event) {
                if (_gesture != null){
                    _gesture.onTouchEvent(_bottomlayout, event);
                }
                return true;
             }
        });

    }   
   
    /**
     * Enters the paused state: _isPlaying goes true, the play button shows the play icon and the
     * centre shows a clickable pause icon. videoShortsPausing then stops the refresh loop and
     * pauses the player. Clicking the centre icon resumes through Playing.
     */
    public void Pausing() {
        _isPlaying = true;
        ImageView _centerpauseImageView = (ImageView)findViewById(R.id.CenterimageView);
        ImageButton playButton = (ImageButton)findViewById(R.id.PlayimageButton);
        playButton.setImageResource(R.drawable.play_play_button);
        _centerpauseImageView.setImageResource(R.drawable.pause_f);
        _centerpauseImageView.setVisibility(View.VISIBLE);
        TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
        _stateTextView.setVisibility(INVISIBLE);
        _centerpauseImageView.setEnabled(true);
        videoShortsPausing();
         _centerpauseImageView.setOnClickListener(new OnClickListener(){
         public void onClick(View v)
         {
        	 ImageButton playButton= (ImageButton)findViewById(R.id.PlayimageButton);
             Playing(playButton);
            
         }
    }) ;
    }
    /**
     * The seek bar snaps to the real position, the activity is told (EVENT_PLAYERSTATECHANGED with
     * EVENT_MEDIA_PAUSE), the refresh loop stops, and the pending overlay hide is removed so the
     * pause icon stays up. Only then is the player paused.
     */
    public void videoShortsPausing() {
        if (_player != null && _seekbar != null) {
            _seekbar.setProgress( _player.GetPos() );
        }
        PlayerActivity p = PlayerActivity.getInstance();
        if (p != null && p.MessageListener != null) {
            Message msg = p.MessageListener.obtainMessage();
            msg.arg1 = PlayerActivity.EVENT_PLAYERSTATECHANGED;
            msg.arg2 = PlayerActivity.EVENT_MEDIA_PAUSE;
            p.MessageListener.sendMessage(msg);
        }
        Pause();
        if (_controlpanelListnerHandler != null && _dismissThread != null) {
            _controlpanelListnerHandler.removeCallbacks(_dismissThread);
            }
        if (_player != null) {
            _player.Pause();
        }
    }
    /**
     * The activity is told (EVENT_PLAYERSTATECHANGED with EVENT_MEDIA_PLAY) and the player is
     * started before the refresh loop is restarted by Play().
     */
    public void Playing(ImageButton playButton) {
        // A null playButton is allowed; only its icon update is skipped.
        ImageView _centerpauseImageView = (ImageView)findViewById(R.id.CenterimageView);
        TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
        _stateTextView.setVisibility(INVISIBLE);
        if( playButton != null ) {
            playButton.setImageResource(R.drawable.pause);
        }
        _centerpauseImageView.setVisibility(View.INVISIBLE);
        PlayerActivity p = PlayerActivity.getInstance();
        if (p != null && p.MessageListener != null) {
            Message msg = p.MessageListener.obtainMessage();
            msg.arg1 = PlayerActivity.EVENT_PLAYERSTATECHANGED;
            msg.arg2 = PlayerActivity.EVENT_MEDIA_PLAY;
            p.MessageListener.sendMessage(msg);
        }
        if (_player != null) {
            _player.Play();
        }
        
        // Clearing the paused flag before Play() lets the refresh loop and later toggles see the
        // playing state.
        _isPlaying  = false;
        Play();
    }
	 
    /**
     * Leaves capture mode: releases the given MediaPlayer when present and shows the panel. If
     * playback was running when capture began, _isPlaying is still false and Playing resumes it;
     * otherwise the pause icon is restored. A centre click then resumes through ClickPauseButton.
     */
    public void exitCapture (MediaPlayer _mMediaPlayer) {
        _isShorts = false;
        if (_mMediaPlayer != null)
        {
            _mMediaPlayer.release();
        }
        controlpanelAppear();
        ImageView _centerpauseImageView = (ImageView)findViewById(R.id.CenterimageView);
        ImageButton playButton = (ImageButton)findViewById(R.id.PlayimageButton);
        if (!_isPlaying) {
            TextView _doneTextview = (TextView)findViewById(R.id.capture_donetip);
            _doneTextview.setVisibility(View.GONE);
             Playing(playButton);
        }
        else {
            _centerpauseImageView.setVisibility(View.VISIBLE);
            TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
            _stateTextView.setVisibility(INVISIBLE);
            TextView _doneTextview = (TextView)findViewById(R.id.capture_donetip);
            _doneTextview.setVisibility(View.GONE);
            _centerpauseImageView.setImageResource(R.drawable.pause_f);
        }
         _centerpauseImageView.setOnClickListener(new  ClickPauseButton(_centerpauseImageView, playButton));
        
    }

    /**
     * Shows the saved-capture icon and message and makes the centre image clickable so that it
     * opens the saved image.
     */
    public void disPlaySaveSuccessful() {
        ImageView _centerimageview = (ImageView)findViewById(R.id.CenterimageView);
        TextView _stateTextView = (TextView)findViewById(R.id.StateChangedtextView);
        TextView _doneTextview = (TextView)findViewById(R.id.capture_donetip);
        _centerimageview.setVisibility(View.VISIBLE);
        _stateTextView.setVisibility(View.VISIBLE);
        _doneTextview.setVisibility(View.VISIBLE);
        _centerimageview.setImageResource(R.drawable.done);
        _stateTextView.setText(getResources().getString(R.string.controlpanel_cannotCapture_successtip));
        _centerimageview.setEnabled(true);
        _centerimageview.setOnClickListener(new ClickSuccessSavedButton());
    }

    /**
     * Restarts the 8-second auto-hide.
     */
    public void displayVideoInfo() {
        reSetControlPanelDismissThread();
        getDocument();
    }

    /**
     * Resumes from the centre pause icon, but only when inflated and unlocked. It runs the same
     * steps as Playing, except that the pause icon becomes GONE rather than INVISIBLE.
     */
    class ClickPauseButton implements OnClickListener
    {
        private ImageView  _pauseButton = null;
        private ImageButton _playButton = null;
        
        public ClickPauseButton(ImageView  pauseButton, ImageButton playButton) {
            _pauseButton = pauseButton;
            _playButton = playButton;
        }
        
        public void onClick(View v)   {
            if (_isWorking && !_islocked) {
                _pauseButton.setVisibility(View.GONE);
                _playButton.setImageResource(R.drawable.pause);
                
                PlayerActivity p = PlayerActivity.getInstance();
                if (p != null && p.MessageListener != null) {
                    Message msg = p.MessageListener.obtainMessage();
                    msg.arg1 = PlayerActivity.EVENT_PLAYERSTATECHANGED;
                    msg.arg2 = PlayerActivity.EVENT_MEDIA_PLAY;
                    p.MessageListener.sendMessage(msg);
                }
                
                if (_player != null) {
                    _player.Play();
                }
                
                _isPlaying  = false;
                Play();
            }          
        } 
    }

    /**
     * Play/pause button: after inflation it restarts the auto-hide and drops any pending
     * centre-icon hide, then toggles. A false _isPlaying, meaning playing, leads to Pausing; true
     * leads to Playing.
     */
    class ClickplayButton implements OnClickListener
    {
        ImageButton _playButton = null;

        public ClickplayButton(ImageButton playButton) {
            _playButton = playButton;
        }

        public void onClick(View v) {
            if (_isWorking) {
                reSetControlPanelDismissThread();
                if (_controlpanelListnerHandler != null && _dismissThread != null) {
                    _controlpanelListnerHandler.removeCallbacks(_dismissThread);
                }
                if (!_isPlaying) {
                    Pausing();
                }
                else {
                    Playing(_playButton);
                }
            }
        }
    }

    class ClickSuccessSavedButton implements OnClickListener
    {
        public void onClick(View v) {
            Uri uri = Uri.parse("file://" + BasePlayer.iconPath);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "image/*");
            try {
                getContext().startActivity(intent);
            }
            catch (Exception e) {
            }
        }
    }

    class ClickshortsSaveimageButton implements OnClickListener
    {
        public void onClick(View v) {
        }
    }

    /**
     * Keeps the capture MediaPlayer so that exitCapture can release it when back is pressed.
     */
    class ClickshortsBackimageButton implements OnClickListener
    {
        MediaPlayer _mMediaPlayer;

        public ClickshortsBackimageButton(MediaPlayer mMediaPlayer) {
            _mMediaPlayer = mMediaPlayer;
        }

        public void onClick(View v) {
            exitCapture(_mMediaPlayer);
        }
    }

    class ClickmoreContractionButton implements OnClickListener
    {
        public void onClick(View v) {
        }
    }

    class ClickhelpButton implements OnClickListener
    {
        public void onClick(View v) {
        }
    }

    
    private static final int THREAD_CENTERPICTUREDISMISS_DELAY = 1000;
    
    class SeekBarOnClick implements SeekBar.OnSeekBarChangeListener
    {
        /**
         * Both views are resolved once, when the listener is built in inflateView after the layout
         * exists.
         */
        final TextView pogressPosText = (TextView)findViewById(R.id.progressChangerPos);
        final LinearLayout progressBarChangedLayout = (LinearLayout)findViewById(R.id.ProgressChangedTextLayout);
        
        /**
         * After a drag: the refresh loop is removed first so it cannot write the old position back
         * before the seek. A paused player is resumed through Playing before Seek. Then the time
         * text is updated, the drag label hidden, the auto-hide re-armed, the pressed flag cleared
         * and the refresh loop reposted after THREAD_DELAY.
         */
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            
            if (_isWorking) {
                int pos = seekBar.getProgress();                
                if (_controlpanelListnerHandler != null && _updateThread != null) {
                    _controlpanelListnerHandler.removeCallbacks(_updateThread);
                }                
                
                if (_player != null) {
                    if(_isPlaying)
                    {
                        ImageButton playButton = (ImageButton)findViewById(R.id.PlayimageButton);
                        Playing(playButton); 
                    }
                    _player.Seek(pos);                        
                }
                
                if( _videoPlayedTimeText != null )
                	_videoPlayedTimeText.setText( Utility.getTimeToString( pos / 1000 ));
                
                progressBarChangedLayout.setVisibility(View.GONE);
                // No removeCallbacks is needed before this post, because onStartTrackingTouch
                // removed the pending auto-hide when the drag began.
                if (_controlpanelListnerHandler != null && _dismissControlpanelThread != null) {
                    _controlpanelListnerHandler.postDelayed(_dismissControlpanelThread, THREAD_CONTROLPANEL_DELAY);
                }                
                _isSeekBarPressed = false;
                if (!_isPlaying){
                    if (_controlpanelListnerHandler != null && _updateThread != null) {
                        _controlpanelListnerHandler.postDelayed(_updateThread, THREAD_DELAY);
                    }
                }
            }
        }
        
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            
            // The panel stays up for the whole drag because its auto-hide is cancelled here and
            // re-armed only on release.
            if (_controlpanelListnerHandler != null && _dismissControlpanelThread != null) {
                _controlpanelListnerHandler.removeCallbacks(_dismissControlpanelThread);
            }
        }
        
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (_isWorking) {
                if (fromUser) {
                    _isSeekBarPressed = true;
                    int pos = 0;
                    int seekBarWidth = 0;                    
                    
                    if( _seekbar != null ){
                       pos = _seekbar.getProgress();
                       seekBarWidth = _seekbar.getWidth();
                    }  
                    
                    if( _videoPlayedTimeText != null )
                    	_videoPlayedTimeText.setText( Utility.getTimeToString( pos/ 1000));
                    progressBarChangedLayout.setVisibility(View.VISIBLE);
                    pogressPosText.setText( Utility.getTimeToString( pos/ 1000));
                    
                          
                    if(_player != null){                     
                        // The label sits over the thumb: fraction times bar width, plus the margin
                        // between bar and window, less one and a half label widths. For example,
                        // 60000 of 120000 ms on a 1000-wide bar in a 1280 window with a 60-wide
                        // label gives 500 + 140 - 90 = 550. The halving is integer division, so a
                        // 61-wide label also subtracts 90.
                        double rate = pos*1.0/_player.GetDuration();
                           
                        int width = (int)(rate*seekBarWidth);
                        int padding = (_player._windowWidth - seekBarWidth)/2;
                           
                        width += padding;
                        width = width - (pogressPosText.getWidth())/2*3;
                           
                        progressBarChangedLayout.setPadding(width, 0, 0, 0);   
                    }
                                        
                    int playPos = 0;
                    if (_player != null) {
                        playPos = _player.GetDuration();
                    }
                    // Reaching exactly the duration reports end of play (EVENT_MEDIA_END_AUTO_PLAYNEXT)
                    // to the activity. A user drag sends it at once; a programmatic change delays it
                    // by 1 ms.
                    if (pos == playPos) {
                        PlayerActivity p = PlayerActivity.getInstance();
                        if (p != null && p.MessageListener != null) {
                            Message msg = new Message();
                            msg.arg1 = PlayerActivity.EVENT_MEDIA_END_AUTO_PLAYNEXT;
                            p.MessageListener.sendMessage(msg);
                        }
                        progressBarChangedLayout.setVisibility(View.GONE);
                    }
                    
                    
                }
                else {
                    // Programmatic changes, such as the refresh loop's setProgress or
                    // MESSAGE_PLAYEND, reach this branch and can report the end of play too.
                    int pos = 0;
                    int playPos = 0;
                    if( _seekbar != null )
                    pos = _seekbar.getProgress();
                    
                    if (_player != null) {
                        playPos = _player.GetDuration();
                    }
                    if (pos == playPos) {
                        PlayerActivity p = PlayerActivity.getInstance();
                        if (p != null && p.MessageListener != null) {
                            Message msg = new Message();
                            msg.arg1 = PlayerActivity.EVENT_MEDIA_END_AUTO_PLAYNEXT;
                            p.MessageListener.sendMessageDelayed(msg, 1);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Volume bar listener. Every change, from the user or from code, sends EVENT_AUDIOSET with
     * msg.what set to progress*15/100, so 70 gives 10 and 100 gives 15.
     */
    class SeekBarOnClick1 implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            
            Message msg=new Message();
            msg.arg1=PlayerActivity.EVENT_AUDIOSET;
            msg.what=progress*15/100;
            Log.d("test", "progress = " + progress);
            Log.d("test", "msg.what = " + msg.what);
            PlayerActivity.getInstance().MessageListener.sendMessage(msg);
            // updateVolume writes progress/10*10 back to this bar, so 75 snaps to 70. That change
            // calls this method once more with 70, and then the value is stable.
            updateVolume(progress/10);
        }
    }
    
    public static final int VIDEO_CENTER = 1;
    public static final int VIDEO_FIT = 2;
    public static final int VIDEO_FILL = 3;
    
    /**
     * Cycles the aspect mode: FIT (2) goes to FILL (3), and 4 wraps round to CENTER (1). Each of
     * the three values reaches the default branch, which hands the player to SetVideoAspect.
     */
    class ClickcentersizeButton implements android.view.View.OnClickListener
    {
        ImageButton _centerSizeButton = null;
        
        public ClickcentersizeButton(ImageButton centerSizeButton) {
            _centerSizeButton = centerSizeButton;
        }
        
        public void onClick(View v)
        {
            if (_isWorking) {
                reSetControlPanelDismissThread();
                _videoaspect += 1;
                if (_videoaspect > VIDEO_FILL) {
                    _videoaspect = VIDEO_CENTER;
                }
                
                switch (_videoaspect) {
                    
                    default:
                        
                        if (_player != null) {
                             SetVideoAspect(_player);
                        }                       
                        break;
                }
            }
        }
    }
    
    private void initAudioStrackIndex(){
    }
    
    private String[] _playSpeedWidth;
    
    class ClickPlaySpeedImageView implements  android.view.View.OnClickListener
    {
        /**
         * After inflation and with a player: restarts the auto-hide and builds the speed labels.
         * Indices 0 to 2 are slower, 3 is normal and 4 onward are faster, so seven entries give
         * three, one and three. It then shows a dialog at 80% of the screen height, such as 576 on
         * a 720-pixel display.
         */
        public void onClick(View v) {
            
            if (_isWorking) {
                reSetControlPanelDismissThread();
            }
            else {
                return;
            }
            
            if (_player == null) {
                return;
            }

            String playSpeedVW[] = _playSpeedWidth;     
            
            String speedTitleVW[]  = new String[playSpeedVW.length];
            for (int i=0; i<playSpeedVW.length; i++) {
                if (i>=0 && i<3) {
                    speedTitleVW[i] = getContext().getString(R.string.controlpanel_speed_slower) + " " + playSpeedVW[i];
                }
                else if (i==3) {
                    speedTitleVW[i] = getContext().getString(R.string.controlpanel_speed_normal) + " " + playSpeedVW[i];
                }
                else {
                    speedTitleVW[i] = getContext().getString(R.string.controlpanel_speed_faster) + " " + playSpeedVW[i];
                }
            }
            
            // Set while the dialog is open; resetPlayState clears it when the dialog's cancel
            // listener runs.
            _isCannotShorts = true;
            
            View.OnClickListener listenerno =  new View.OnClickListener(){
                public void onClick(View v) {
                   
                    resetPlayState();
                
                }
            }; 
            int h = ((Activity)(getContext())).getWindowManager().getDefaultDisplay().getHeight();
            MyDialog d = new MyDialog(getContext())
            .setIcon(R.drawable.dialog_info)
            .setTitle(R.string.controlpanel_speed_tip);
            d.setHeight((int)(h*0.8));
            Dialog popDialog = d.create(listenerno);
            // The dialog is shown only while the hosting activity is not finishing.
            if (getContext() != null && !((Activity)getContext()).isFinishing()) {
                popDialog.show();
            }
        }
    }

    class ClickCenterLayout implements  android.view.View.OnClickListener
    {
        public void onClick(View v) {
            reSetControlPanelDismissThread();
            dismissVideoInfo();
        }

    }

    /**
     * Re-applies the current state rather than toggling it: playing (flag false) runs Playing
     * again and paused runs Pausing again. It then clears _isCannotShorts, shows the panel and
     * restarts the auto-hide.
     */
    private void resetPlayState() {
        ImageButton playButton = (ImageButton)findViewById(R.id.PlayimageButton);
        if (!_isPlaying) {

            Playing(playButton);
        }
        else {
             Pausing();
        }
            _isCannotShorts = false;
            controlpanelAppear();
            reSetControlPanelDismissThread();
    }
    
    class ClickAudioStrackImage implements android.view.View.OnClickListener
    {
        /**
         * After inflation and with a player: restarts the auto-hide, marks shorts as blocked and
         * prepares a cancel listener and a confirm listener. The confirm listener switches to the
         * track at _audioStrackIndex. Labels read "#index" or "#index-language"; for example,
         * track 2 in eng gives "#2-eng".
         */
        public void onClick(View v) {
            
            if (_isWorking) {
                reSetControlPanelDismissThread();
            }
            else {
                return;
            }
            
            if (_player == null) {
                return;
            }
            
            _isCannotShorts = true;

            View.OnClickListener listener =  new View.OnClickListener(){
               
                public void onClick(View v) {
                   
                    resetPlayState();
                    initAudioStrackIndex();
                        }
                    };      
                    
            View.OnClickListener listene =   new View.OnClickListener(){
                            
                public void onClick(View v) {
                   
                    String strack_dis = "";
                    String strackString = _audioStarcks.get(_audioStrackIndex).language;
                    // Both parts of this test hold only for the empty string, so null and empty
                    // languages are treated alike.
                    if (strackString == null || (strackString.equalsIgnoreCase("") && strackString.length() == 0)) {
                        strack_dis = getResources().getString(R.string.controlpanel_audiostrack_item) + " "+_audioStarcks.get(_audioStrackIndex).index;
                    }
                    
                    if (_player != null) {
                        _player.SetAudioTrack(_audioStarcks.get(_audioStrackIndex).index);
                    }
                    resetPlayState();
                        }
                    };
            
            
            String preAudioStrack = "";
            String[] audioStracks = new String[_audioStarcks.size()];
            for (int i=0; i<_audioStarcks.size(); i++) {
                String strackString = _audioStarcks.get(i).language;
                if (strackString == null || (strackString.equalsIgnoreCase("") && strackString.length() == 0)) {
                    preAudioStrack = getResources().getString(R.string.controlpanel_audiostrack_item) + " #"+_audioStarcks.get(i).index;
                }
                else {
                    preAudioStrack = getResources().getString(R.string.controlpanel_audiostrack_item) + " #"+_audioStarcks.get(i).index+"-"+_audioStarcks.get(i).language;
                } 
                audioStracks[i] = preAudioStrack;
            }
       }
            
    
     }   
                

    /**
     * Only restarts the auto-hide, and only after inflation.
     */
    class ClickfasebackButton implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            
            if (_isWorking) {
                reSetControlPanelDismissThread();
            }
            else {
             return;
            }
        }      
    }     


    public void helpImageViewCicked() {
        if (!_isWorking) {
         return;
        }
    }

    class ClickfastforwadButton implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            
            if (_isWorking) {
                reSetControlPanelDismissThread();
            }
            else {
                return;
            }
        }
    }

    class ClickmoreButton implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
        }
    }

    /**
     * Enters capture mode after inflation. It drops the pending centre-icon hide and sets
     * _isShorts, which turns off gestures in onTouchEvent and makes dismissal use GONE. It also
     * hides the overlays and bars behind a white background.
     */
    class ClickvideoShortsButton implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            if (_isWorking) {
                if (_dismissThread != null && _controlpanelListnerHandler != null) {
                    _controlpanelListnerHandler.removeCallbacks(_dismissThread);
                }
                _isShorts = true;
            }
            else {
                return;
            }
            
            ((ImageView)findViewById(R.id.CenterimageView)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.StateChangedtextView)).setVisibility(View.GONE);
            dismissVideoInfo();
            dismissPlaySpeedLayout();
            if (_audioStarcks!= null && _audioStarcks.size()>=2) {
                ((LinearLayout)findViewById(R.id.AudioStrackControllinearLayout)).setVisibility(View.GONE);
            } 
            final int background = android.R.color.transparent;
            
            ((RelativeLayout)findViewById(R.id.controlpanel)).setBackgroundResource(R.color.color_white);
            ((RelativeLayout)findViewById(R.id.seekbarLayout)).setVisibility(GONE);
            ((RelativeLayout)findViewById(R.id.ToprelativeLayout)).setVisibility(GONE);
            ((RelativeLayout)findViewById(R.id.ControlPanelBottomView)).setVisibility(GONE);
            
            Runnable sch = new Runnable() {
                public void run() {
                    ((RelativeLayout)findViewById(R.id.controlpanel)).setBackgroundResource(background); 
                }
            };
            
            // A running video is paused through videoShortsPausing, which leaves _isPlaying false,
            // so exitCapture knows to resume it; an already paused video just has its centre icon
            // hidden.
            if (!_isPlaying) {
                videoShortsPausing();
            }
            if (_isPlaying) {
                ((ImageView)findViewById(R.id.CenterimageView)).setVisibility(View.INVISIBLE);
            }
            
        }
    }

    /**
     * Confirm dialog shown when capture is not possible. The "no" button and the dialog's own
     * cancel re-apply the current play state and clear _isCannotShorts. "yes" copies the paused
     * flag into the activity's _paused and asks it to restart with EVENT_RESTART_SWPLAYER.
     */
    class ClickHWvideoShortsButton implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            _isCannotShorts = true;

            View.OnClickListener listenerno = new View.OnClickListener(){
                public void onClick(View v) {
                    ImageButton playButton = (ImageButton)findViewById(R.id.PlayimageButton);
                    if (!_isPlaying) {
                        Playing(playButton);
                    }
                    else {
                        Pausing();
                    }
                    _isCannotShorts = false;
                }
            };

            View.OnClickListener listeneryes = new View.OnClickListener(){
                public void onClick(View v) {
                    PlayerActivity p = PlayerActivity.getInstance();
                    if (p != null && p.MessageListener != null) {
                        p._paused = _isPlaying;
                        Message msg = new Message();
                        msg.arg1 = PlayerActivity.EVENT_RESTART_SWPLAYER;
                        p.MessageListener.sendMessage(msg);
                    }
                }
            };

            MyDialog d = new MyDialog(getContext())
            .setIcon(R.drawable.dialog_err)
            .setTitle(R.string.controlpanel_cannotCapture_tip)
            .setMessage(R.string.controlpanel_cannotCapture_tip_msg)
            .setPositiveButton(R.string.controlpanel_cannotCapture_tip_yes, listeneryes)
            .setNegativeButton(R.string.controlpanel_cannotCapture_tip_no, listenerno);
            Dialog popDialog = d.create(listenerno);
            if (getContext() != null && !((Activity)getContext()).isFinishing()) {
                popDialog.show();
            }
        }
    }

    public void SetVideoAspect(BasePlayer player) {
    }
    
    /**
     * Posts the refresh Runnable with no delay; it then keeps reposting itself every THREAD_DELAY.
     */
    public void Play() {
        if (_controlpanelListnerHandler != null && _updateThread != null) {
            _controlpanelListnerHandler.post(_updateThread);   
        }
    }
    
    /**
     * Removes the pending refresh so that the seek bar and time text stop updating until Play is
     * called.
     */
    public void Pause() {
        if (_controlpanelListnerHandler != null && _updateThread != null) {
            _controlpanelListnerHandler.removeCallbacks(_updateThread);            
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Before inflateView completes or after finalizeContropanel, touches get the default
        // LinearLayout handling.
        if (!_isWorking) {
            return super.onTouchEvent(event);
        }
        PlayerActivity p = PlayerActivity.getInstance();
        // During an ad every touch is consumed and reported to the activity as EVENT_AD_CLICK.
        if(p != null && p.getIsAdPlaying()){
        	Message msg = new Message();
        	msg.arg1 = PlayerActivity.EVENT_AD_CLICK;
        	p.MessageListener.sendMessage(msg);
        	return true;
        }
        
        
        // In shorts mode gestures are off and the touch falls through to the default handling.
        if (_gesture != null && !_isShorts) {     
            _gesture.onTouchEvent(this, event);
            return true;
        }     
        return super.onTouchEvent(event);        
    }
   
    
    public void dismissVideoInfo() {
        
    }
    
    public void dismissPlaySpeedLayout() {
        
    }
    
    /**
     * Shuts the panel down. Clearing _isWorking first stops the click handlers and gestures. The
     * three Runnables must be removed before their fields are nulled, since removal needs the same
     * object. closeProgressBar runs last, when the backup is already null, so the auto-hide cannot
     * come back.
     */
    public void finalizeContropanel()
    {
        _isWorking = false;
        if (_controlpanelListnerHandler != null) {
            if (_updateThread != null) {
                _controlpanelListnerHandler.removeCallbacks(_updateThread);
            }
            if (_dismissControlpanelThread != null) {
                _controlpanelListnerHandler.removeCallbacks(_dismissControlpanelThread);
            }
            if (_dismissThread != null) {
                _controlpanelListnerHandler.removeCallbacks(_dismissThread);
            }
        }
        if (_subtitleDismissTimer != null) {
            _subtitleDismissTimer.cancel();
            _subtitleDismissTimer.purge();
        }
        
        // Reports the panel as dismissed, matching controlpanelDismiss.
        _isControlpanelAppear = true;
        _subtitledimssTimerTask = null;
        _subtitleDismissTimer = null;
        _updateThread = null;
        _dismissThread = null;
        _dismissControlpanelThread = null;
        _dismissControlpanelThreadBak = null;
        if (_gesture != null) {
            _gesture.cannelThread();
        }
        _seekbar = null;
        _gesture = null;
        _player = null;
        closeProgressBar();
    }
    
    class updateViewThread implements Runnable {

        @Override
        public void run() {
            // If finalizeContropanel has nulled the field, a run that still fires stops without
            // reposting itself.
            if (_controlpanelListnerHandler != null && _updateThread != null) {
                updateControlView();
                _controlpanelListnerHandler.postDelayed(_updateThread, THREAD_DELAY);      
            }
        }
    }
    
    // UI messages are dispatched on msg.arg1
    public Handler _controlpanelListnerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Hides the subtitle and stops the countdown until a later subtitle with a
                // positive duration sets the flag again.
                case DISMISS_SUBTITLE:
                    _subtitle.setVisibility(View.INVISIBLE);
                    _isDismissSubtitle = false;
                    break;
                case PlayerActivity.EVENT_MEDIA_SUBTITLE:
                    {
                        int i_duration = msg.arg2;
                        String sz_text = (String)msg.obj;
                        setSubtitle(i_duration, sz_text);
                    }
                    break;
                case PlayerActivity.EVENT_MEDIA_BUFFERINGCHANGED:
                {
                    int progress = msg.arg2;
                    if (_bufferText != null) {
                        // At 100 or more, the buffer text and progress dialog are closed. Only at
                        // exactly 100, and when the activity has no replay timer, does the
                        // activity start its replay timer during an ad. It also pauses the video
                        // when the app is not in front.
                        if (progress >= 100) {
                            _bufferText.setVisibility(View.GONE);
                            closeProgressBar();
                            PlayerActivity p = PlayerActivity.getInstance();
                            if (p != null && progress == 100 && p.getReplayInTimer() == null) 
                            {
                                if(p.getIsAdPlaying()){
                                	p.replayInTimer();
                                }
                                
                                if (!p.isTopActivity("com.sina.videocompanion")) {
                                    p.pauseVideo();
                                }
                            }
                        }
                        else {
                            // Below 100, the percentage is shown, so 37 gives "37%", and the
                            // progress dialog is opened if it is not already showing.
                            _bufferText.setText(String.format("%d%%", progress));
                            _bufferText.setVisibility(View.VISIBLE);
                            
                            if(_progressDialog != null && !_progressDialog.isShowing()){
                                showProgressBar();
                            }
                        }
                        
                    }
                }
                    break;
                case MESSAGE_PLAYEND:
                    // Setting the bar to the duration here makes SeekBarOnClick's programmatic
                    // branch report the end of play.
                    _seekbar.setProgress(msg.arg2);                
                    break;
                case PlayerActivity.EVENT_MEDIA_CACHECHANGE:
                    cacheChanged(msg.arg2);
                    
                    break;
                    
                case MESSAGE_HIDEPROGRESSBAR:
                	// Hides the seek bar with both time texts; only the seek bar's visibility is
                	// affected, and the refresh loop keeps updating their values.
                	SeekBar seekbar = (SeekBar)findViewById(R.id.PlayseekBar);
                	seekbar.setVisibility(View.GONE);
                	TextView playedtime = (TextView)findViewById(R.id.VideoPlyedTime);
                	playedtime.setVisibility(View.GONE);
                	TextView totaltime = (TextView)findViewById(R.id.VideoTotalTime);
                	totaltime.setVisibility(View.GONE);
                break;
                case MESSAGE_GETCURRENTVIDEO:
                	 _videoId = msg.arg2;
                break;
                case MESSAGE_UPDATEADTEXTVIEW:
                	int adAllTime = msg.arg2;
                	updateAdEntryTime(adAllTime);
				break;
                case Const.MSG_PROGRESSBAR_SHOW:
                    showProgressBar();
                    break;
                case Const.MSG_PROGRESSBAR_CLOSE:
                    closeProgressBar();
                    break;
                case Const.MSG_SHOWADBAR:
                    // An arg2 of 1 shows the ad layer, and any other value restores the normal
                    // controls.
                    if(msg.arg2 == 1){
                    	showHideAdUi(true);
                    }else{
                    	showHideAdUi(false);
                    }
                    break;
            }
            
        }
    };

 
    
	/**
	 * Found in inflateView; until then they are null and showHideAdUi does nothing.
	 */
	public RelativeLayout _adLayout=null;
	public Button _backbutton2 = null;
	public TextView _adTextView = null;
	public  RelativeLayout _controlPanelLayout = null;
	 public RelativeLayout _seekBarLayout = null;
    /**
     * Swaps the bottom controls and seek row for the ad layer and back. The check on _adLayout
     * alone relies on the four views being found together in inflateView.
     */
    public void showHideAdUi(boolean nowAding) {
    	if(_adLayout != null){
	        if(nowAding){
	        	_controlPanelLayout.setVisibility(View.GONE);
	        	_adLayout.setVisibility(View.VISIBLE);
	        	_seekBarLayout.setVisibility(View.GONE);
	        }else{
	        	_controlPanelLayout.setVisibility(View.VISIBLE);
	        	_adLayout.setVisibility(View.GONE);
	        	_seekBarLayout.setVisibility(View.VISIBLE);
	        }
    	}
    }   	   
	
    public void updateAdEntryTime(int adAllTime) {
		// The skip button shows once 5 seconds or fewer remain. At 0 or below the ad layout is
		// hidden and EVENT_AD_END is sent, the same message the skip button sends.
		if(adAllTime <= 5){
			_backbutton2.setVisibility(View.VISIBLE);
		}else{
			_backbutton2.setVisibility(View.GONE);
		}
		_adTextView.setText(String.format("广告时间剩余:%d秒", adAllTime));
		// Each call with a value of 0 or below sends EVENT_AD_END again; the skip button is also
		// visible at that point because 0 is within the five-second range.
		if(adAllTime <= 0){
			
			findViewById(R.id.adLayout).setVisibility(View.GONE);
			PlayerActivity p = PlayerActivity.getInstance();
			if(p != null){
	            Message msg = new Message();
	            msg.arg1 = PlayerActivity.EVENT_AD_END;
	            p.MessageListener.sendMessage(msg);
			}
		}
	}
    
}
