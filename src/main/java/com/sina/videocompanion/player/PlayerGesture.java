/*
 * Turns raw touch events on the player view into brightness and volume drags and into taps on the
 * control panel. The caller feeds each event to onTouchEvent. ACTION_DOWN records the start point
 * and the starting brightness and volume, arms the long-press runnable and cancels the panel's
 * pending auto-dismiss. ACTION_MOVE, once past a count and distance threshold, classifies the drag
 * by direction and screen region and adjusts brightness or volume relative to the starting values.
 * ACTION_UP re-arms the auto-dismiss and, when no drag happened, treats the touch as a tap routed
 * by view type and tag. The other gesture methods are empty stubs.
 */
package com.sina.videocompanion.player;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sina.videocompanion.activity.ControlpanelView;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.util.Utility;

import java.util.Date;

public class PlayerGesture { 
	/**
	 *  定义手势动作种类
	 *  -1 -- 不明确动作类型
	 *  0 -- 左滑动，亮度
	 *  1 -- 上滑动，快进快退
	 *  2 -- 右滑动，音量
	 *  3 -- 其他区域滑动
	 */
	
	//上边20%定义为快进快退
	private final float TopZone = 0.2f;
	
	//左边50%定义为亮度
	private final float LeftZone = 0.5f;
	
	//右边50%定义为音量
	private final float RightZone = 0.5f;
	
	
	private Activity _parent;
	private View _currentView;
	/**
	 * Position of the last ACTION_DOWN; all drag distances are measured from it rather than from
	 * the previous move.
	 */
	private Point _startPoint;
	private Date _lastEventTime;
	
	private int _moveEventCount = 0; //定义MoveEvent次数
	
	//最小滑动距离
	private final int MIN_MOVE_DISTANCE = 10;

	//最小移动次数
	private final int MIN_MOVE_TIMES = 3;
	
	//Slide Relative value. 5 
	private final int MIN_MOVE_RELATIVE = 5;
	
	//Flying step
	private final int MOVE_SCALE = 12; 
	
	private final int LONG_PRESS_TIMEOUT = 1000;
	
	/**
	 * Gesture kind from the comment above; it is reset to -1 on each press, so the first region a
	 * vertical drag picks holds for that drag.
	 */
	private int _startType;
	private int _startVolume;
	private int _startBrightness;
	
	private boolean isMoved;
	private boolean isReleased;
	
	/**
	 * Raised on each press and lowered each time the long-press runnable fires, so a value above
	 * zero when it fires means another press came before it ran.
	 */
	private int mCounter;
	
	/**
	 * Runs 1000 ms after a press. It dismisses the panel view if the finger was lifted, had moved,
	 * or a newer press is pending, and leaves the panel alone only for a still, held single press.
	 */
	private Runnable mLongPressRunnable = new Runnable(){
	   
	public void run() {
			mCounter--;
			if((mCounter > 0 || isReleased || isMoved)
					&& ControlpanelView.getInstance() != null){
				ControlpanelView.getInstance().viewDismiss();
			}
			Utility.LogD("event", "long press");
			Anchor3JNILib.getInstance();

		}
	};
	
    public PlayerGesture(PlayerActivity activity, View v){
    	_parent = activity;
    	_currentView = v;
    }
	
    public void cannelThread(){
        // Removes any pending long-press run and drops the runnable.
        _currentView.removeCallbacks(mLongPressRunnable);
        mLongPressRunnable = null;
    }
    
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onTouchEvent(View view,MotionEvent event) {
		PlayerActivity instance = PlayerActivity.getInstance();
		Anchor3JNILib pl = Anchor3JNILib.getInstance();
		// No event is handled without both the activity and the native library instance.
		if(instance == null || pl == null) return false;
		
		Date eventTime = new Date();
		if(null == _lastEventTime){
			_lastEventTime = eventTime;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		_parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//定义进度Rect
		Rect progressRect = new Rect(0, 0, dm.widthPixels, (int)(dm.heightPixels * TopZone));
		
		Rect brightnessRect = new Rect(0, 0, (int) (dm.widthPixels * LeftZone),
				dm.heightPixels);
		
		Rect volumnRect = new Rect((int) (dm.widthPixels * RightZone), 0, dm.widthPixels,
				dm.heightPixels);
		
        int x = (int) event.getX(); 
        int y = (int) event.getY();
        int evt = event.getAction();
        
        ControlpanelView controlpanelinstance = ControlpanelView.getInstance();
        
        switch(evt){
        case MotionEvent.ACTION_DOWN:
        	_startPoint = new Point(x, y);
        	_startBrightness = instance.getCurrentBrightness();
        	_startVolume = instance.getPlayerVolumne();
        	_startType = -1;
        	_moveEventCount = 0;
        	++mCounter;
        	isReleased = false;
        	isMoved = false;
        	
        	// Posted on the touched view, so removing callbacks from that view cancels it.
        	_currentView.postDelayed(mLongPressRunnable, LONG_PRESS_TIMEOUT);
        	
        	// A press stops the panel from hiding on its timer while the finger is down.
        	if(controlpanelinstance != null && controlpanelinstance._dismissControlpanelThread != null){
				controlpanelinstance._controlpanelListnerHandler.removeCallbacks(controlpanelinstance._dismissControlpanelThread);
        	}
			
			if(null != view && null != controlpanelinstance && view.getTag()==controlpanelinstance.TITLE_TAG){
				controlpanelinstance.displayVideoInfo();
			}
			
        	Utility.LogD("event", "ACTION_DOWN");
        	break;
        case MotionEvent.ACTION_MOVE:
        	_moveEventCount++;
        	
        	if(controlpanelinstance != null && controlpanelinstance._dismissControlpanelThread != null){
				controlpanelinstance._controlpanelListnerHandler.removeCallbacks(controlpanelinstance._dismissControlpanelThread);
        	}
        	
        	// A drag needs at least 3 move events and more than 10 px on either axis from the
        	// start. With fewer events or smaller offsets the move changes nothing, and the
        	// release is later treated as a tap.
        	if(_moveEventCount >= MIN_MOVE_TIMES 
        			&& (Math.abs(x - _startPoint.x) > MIN_MOVE_DISTANCE
        			|| Math.abs(y - _startPoint.y) > MIN_MOVE_DISTANCE)){
	        	Utility.LogD("event", String.format("ACTION_MOVE(x=%1$s,y=%2$s,sx=%3$s,sy=%4$s,count=%5$s)", 
						x, 
						y, 
						_startPoint.x, 
						_startPoint.y, 
						_moveEventCount));
	        	
	        	if(Math.abs(_startPoint.x - x) > MIN_MOVE_DISTANCE 
	        			|| Math.abs(_startPoint.y - y) > MIN_MOVE_DISTANCE){
	        		isMoved = true;
	        	}
	        	
	        	// Mostly horizontal drags only mark type 1 in the top 20% and change nothing here;
	        	// mostly vertical drags pick brightness or volume by half.
	        	if(Math.abs(x - _startPoint.x) > Math.abs(y - _startPoint.y))
			    {
			    	//左右滑动
                    if(progressRect.contains(x, y)){
			    		Utility.LogD("event", "Flying top");
			    		_startType = 1;
			    	}	
				}
			    else
				{
			    	if(brightnessRect.contains(x, y) && !instance.isLock()){
			    		//左侧触发亮度
		    			Utility.LogD("event", "Flying left");
		    			if(_startType == -1){
		    				_startType = 0;
		    			}
		        		if(_startType == 0){
		        			//上下移动
		        			int fly = ((y - _startPoint.y) * 100 / dm.heightPixels) ;

		        			/** 
		        			 *  超过最小相对距离才调整亮度，
		        			 *  并扣除该最小距离
		        			 */
		        			if (Math.abs(fly) > MIN_MOVE_RELATIVE){
		        				if (fly > 0) fly = fly - MIN_MOVE_RELATIVE;
		        				else fly = fly + MIN_MOVE_RELATIVE;
		        				
		        				int _current = instance.getCurrentBrightness();
		        				int _brightNess = _startBrightness;
		        				
		        				// Downward travel lowers the level and upward travel raises it, in
		        				// steps of 12 percent, rounded away from zero. Continuing the
		        				// example, 25 gives ceil(2.08) = 3, so a start of 5 becomes 2; -25
		        				// gives floor(-2.08) = -3, so 5 becomes 8.
		        				if (fly > 0) _brightNess = _startBrightness - (int)Math.ceil((double)fly / MOVE_SCALE);
		        				else _brightNess = _startBrightness - (int)Math.floor((double)fly / MOVE_SCALE);
		        				
		        				// Brightness is clamped to 1..10, so a drag cannot reach 0.
		        				if(_brightNess < 1){
		        					_brightNess = 1;
			        			}else if(_brightNess > 10){
			        				_brightNess = 10;
			        			}
		        				
		        				//亮度值有变化时才构造Message
        						if(_brightNess!= _current) {
        							// Brightness goes to the activity as a message, with the event
        							// code in arg1 and the new level in arg2.
        							Message message = new Message();
        							message.arg1 = PlayerActivity.EVENT_BRIGHTNESSCHANGED;
        							message.arg2 = _brightNess;
        							instance.MessageListener.sendMessage(message);
        						}
		        			}	
		        		}
					}else if(volumnRect.contains(x, y) && !instance.isLock()){

					 	//右滑动音量
		    			Utility.LogD("event", "Flying right");
		    			if(_startType == -1){
		    				_startType = 2;
		    			}
			    		//右侧触发音量
		        		if(_startType == 2){
		        			//上下移动
		        			int fly = ((y - _startPoint.y) * 100 / dm.heightPixels);

		        			/** 
		        			 *  超过最小相对距离才调整音量，
		        			 *  并扣除该最小距离
		        			 */
		        			if (Math.abs(fly) > MIN_MOVE_RELATIVE){
		        				if (fly > 0) fly = fly - MIN_MOVE_RELATIVE;
		        				else fly = fly + MIN_MOVE_RELATIVE;
		        				
		        				int _current = instance.getCurrentVolume();
		        				int _audioLevel = _startVolume;
		        				
		        				if (fly > 0) _audioLevel = _startVolume - (int)Math.ceil((double)fly / MOVE_SCALE);
		        				else _audioLevel = _startVolume - (int)Math.floor((double)fly / MOVE_SCALE);
		        				
		        				// Volume uses the same steps as brightness but is clamped to
		        				// 0..10, so it can reach 0.
		        				if(_audioLevel < 0){
		        					_audioLevel = 0;
			        			}else if(_audioLevel > 10){
			        				_audioLevel = 10;
			        			}
		        				
        						//音量值有变化时才设置音量
        						if(_audioLevel != _current) {
        							PlayerActivity.getInstance().setVolume(_audioLevel);
        						}
        							
        						// The panel is updated on every move past the dead zone, even when
        						// the volume did not change.
        						if(controlpanelinstance != null)
   							        controlpanelinstance.updateVolume(_audioLevel);
		        			}	
		        		}
					}
					else
					{
						// Set when the touch is in neither region or the player is locked.
						_startType = 3;
					}
				}
        	}
        	break;
        case MotionEvent.ACTION_UP:
			
			isReleased = true;
			_lastEventTime = null;
			if(controlpanelinstance != null && controlpanelinstance._dismissControlpanelThread != null){
				// Every release re-arms the panel's hide timer at 8000 ms, whether it ends a drag
				// or a tap.
				controlpanelinstance._controlpanelListnerHandler.postDelayed(controlpanelinstance._dismissControlpanelThread, 8000);
        	}
			// Same test as during the move, so a drag ends here and gets no tap handling.
			if(_moveEventCount >= MIN_MOVE_TIMES 
        			&& (Math.abs(x - _startPoint.x) > MIN_MOVE_DISTANCE
        			|| Math.abs(y - _startPoint.y) > MIN_MOVE_DISTANCE)){
				Utility.LogD("event", "ACTION_UP");
				break;
			}
			
			{
				ControlpanelView controlpanelView = ControlpanelView.getInstance();
				boolean isOpen = ControlpanelView.getisControlpanelAppear();
				if(controlpanelView != null && null != view)
				{
					// Taps on an ImageView go to the help handler, the title view hides the info
					// shown on press, views tagged BOTTOM_TAG are ignored, and any other view
					// toggles the panel.
					if(view instanceof ImageView){
						controlpanelView.helpImageViewCicked();
					}
					else
					{
						if(view.getTag()==controlpanelView.TITLE_TAG){
							controlpanelView.dismissVideoInfo();
						}else if(view.getTag() != ControlpanelView.BOTTOM_TAG)
						{
							if(isOpen)
							{
								controlpanelView.controlpanelAppear();
							}
							else
							{
								controlpanelView.controlpanelDismiss();
							}
						}
					}
				}
			}
        	break;
        }
		// Updated after every event, including the release that just cleared it.
		_lastEventTime = eventTime;
		// No event is reported as consumed.
		return false;
	}
	/**
	 * These stubs do nothing; their return values report no event handled.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
        
        return false;
    }

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	return false;
    }

	public void onLongPress(MotionEvent e) {
        
    }

    public void onShowPress(MotionEvent e) {
    	
    }
}
