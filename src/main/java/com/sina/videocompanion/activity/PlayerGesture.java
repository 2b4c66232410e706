/*
 * Turns touches on the player screen into brightness and volume changes and control-panel actions.
 * On ACTION_DOWN, onTouchEvent records the start point and the brightness and volume at that
 * moment. On ACTION_MOVE it picks a gesture type from the drag direction and the screen zone. It
 * then maps the vertical distance to a level: 1 to 10 for brightness, 0 to 10 for volume. A short
 * touch is handled as a tap on the control panel when the finger lifts, and the panel's
 * auto-dismiss task is held off while a finger is down.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sina.videocompanion.player.Anchor3JNILib;
import com.sina.videocompanion.util.Utility;

import java.util.Date;

public class PlayerGesture { 
    private int _startBrightness;
    private int _startVolume;
    private Point _startPoint;
    private Date _lastEventTime;    
    private boolean isMoved;
    private boolean isReleased;
    private int mCounter;
    /**
     * Fractions of the display size: the top 20% of the height is the horizontal-drag zone, the
     * left half is the brightness zone and the right half is the volume zone.
     */
    private final float TopZone = 0.2f;
    private final float LeftZone = 0.5f;
    private final float RightZone = 0.5f;
    private int _moveEventCount = 0;
	/**
	 * A move counts as a drag only after at least MIN_MOVE_TIMES move events and more than
	 * MIN_MOVE_DISTANCE pixels on either axis; MIN_MOVE_RELATIVE is a dead zone in percent of
	 * screen height, and MOVE_SCALE is the percent per level step.
	 */
	private final int MIN_MOVE_DISTANCE = 10;
	private final int MIN_MOVE_TIMES = 3;
	private final int MIN_MOVE_RELATIVE = 5;
	private final int MOVE_SCALE = 12;
    private int _startType;//-1初始值
                           //0纵向左边
	                       //1横向上面
                           //2纵向右边
                           //3其他
    private Activity _parent;
    private View _currentView;
    private final int LONG_PRESS_TIMEOUT = 1000;
    /**
     * Posted LONG_PRESS_TIMEOUT ms after each ACTION_DOWN; cannelThread removes it.
     */
    private Runnable mLongPressRunnable;
    public PlayerGesture(PlayerActivity activity, View v)  
    {  
        super();
        _parent = activity;
        _currentView = v;
    	mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				// mCounter rises on every press and falls here, so after the decrement it counts
				// runnables still pending from later presses; if any remain, or the finger was
				// lifted or moved, the control panel is dismissed.
				mCounter--;
				if((mCounter>0 || isReleased || isMoved) && ControlpanelView.getInstance() != null)
					ControlpanelView.getInstance().viewDismiss();				
				Utility.LogD("event", "long press");
				Anchor3JNILib.getInstance();
			}
    	};
    }  
        
    public boolean onDown(MotionEvent e) {
    	return false;
    }
    
    /**
     * Returns false on every path so the event is not consumed; it returns early and changes no
     * state when the activity or native library instance is absent.
     */
    public boolean onTouchEvent(View currentView, MotionEvent event)
    {
    	PlayerActivity instance = PlayerActivity.getInstance();
    	Anchor3JNILib mMyLib = Anchor3JNILib.getInstance();
		if(instance==null || mMyLib==null)
			return false;
		Date now = new Date(); 
		if(_lastEventTime == null)
		{
			_lastEventTime = now;
		}

		DisplayMetrics dm = new DisplayMetrics();
		 _parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The zones are built from the full display size, while x and y below are event
		// coordinates relative to the touched view.
		Rect progessRect = new Rect(0, 0, dm.widthPixels, (int)(dm.heightPixels * TopZone));
		Rect brightnessRect = new Rect(0, 0, (int)(dm.widthPixels * LeftZone), dm.heightPixels);
		Rect volumeRect = new Rect((int)(dm.widthPixels * RightZone), 0, dm.widthPixels, dm.heightPixels);

    	int x = (int)event.getX();
    	int y = (int)event.getY();
		int evt = event.getAction();

        ControlpanelView controlpanelinstance = ControlpanelView.getInstance();
		switch (evt)
		{
			case MotionEvent.ACTION_DOWN:
				{
					// Resets the per-gesture state so that move and release handling measure from
					// this press.
					_startPoint = new Point(x, y);
					_startBrightness = instance.getCurrentBrightness();
					_startVolume = instance.getPlayerVolumne();
					_startType = -1;
					_moveEventCount = 0;
					mCounter++;
					isReleased = false;
					isMoved = false;
					// Stopping the panel's auto-dismiss here pairs with ACTION_UP, which posts it
					// again.
					_currentView.postDelayed(mLongPressRunnable, LONG_PRESS_TIMEOUT);
					//消除监听

					if(controlpanelinstance != null && controlpanelinstance._dismissControlpanelThread != null)
						controlpanelinstance._controlpanelListnerHandler.removeCallbacks(controlpanelinstance._dismissControlpanelThread);	
					// Tags are compared by reference; pressing the view tagged TITLE_TAG shows the
					// video info, and releasing it without a drag hides it again.
					if(currentView != null && controlpanelinstance != null)
					{
						if(currentView.getTag() == controlpanelinstance.TITLE_TAG)
						{
							controlpanelinstance.displayVideoInfo();
						}
					}
					Utility.LogD("event", "ACTION_DOWN");
				}
				break;
			case MotionEvent.ACTION_MOVE: 
				{
					_moveEventCount++;
					//消除监听
					if(controlpanelinstance != null && controlpanelinstance._dismissControlpanelThread != null)
						controlpanelinstance._controlpanelListnerHandler.removeCallbacks(controlpanelinstance._dismissControlpanelThread);	
					// Ignores the first two move events and any move still within 10 px of the
					// start on both axes, so jitter in a tap is not read as a drag.
					if(_moveEventCount < MIN_MOVE_TIMES || (Math.abs(x - _startPoint.x)<= MIN_MOVE_DISTANCE && Math.abs(y - _startPoint.y) <= MIN_MOVE_DISTANCE))
					{
						break;
					}
					 
					Utility.LogD("event", String.format("ACTION_MOVE(x=%1$s,y=%2$s,sx=%3$s,sy=%4$s,count=%5$s)", x,y,_startPoint.x,_startPoint.y,_moveEventCount));
					if(Math.abs(_startPoint.x-x)>MIN_MOVE_DISTANCE || Math.abs(_startPoint.y-y)>MIN_MOVE_DISTANCE)
					{
						isMoved = true;	
					}
					// A mostly horizontal drag in the top zone only sets _startType to 1; no seek
					// is done here.
					if(Math.abs(x - _startPoint.x) > Math.abs(y - _startPoint.y))
					{
						//slide left or right
						if(progessRect.contains(x, y))
						{
							Utility.LogD("event", "Flying top");
							_startType = 1;
						}
					}
					else
					{
						if(brightnessRect.contains(x, y) && !instance.isLock())
						{
							Utility.LogD("event", "Flying left");
							// The first vertical zone entered fixes _startType, so a drag that
							// starts in the brightness half and crosses into the volume half does
							// not change volume.
							if(_startType == -1)
								_startType = 0;
							if(_startType == 0)
							{
								// Example on a 1000 px tall screen: dragging down from y=200 to
								// y=500 gives offset 300*100/1000 = 30, less the 5-point dead zone
								// = 25, and ceil(25/12) = 3, so brightness drops by 3 from its
								// value at press; the same drag upward gives -25, floor(-25/12) =
								// -3, and brightness rises by 3.
								int offset = (y - _startPoint.y)*100/dm.heightPixels;//亮度区域的高度，和移动距离来比较，避免手势无效识别出现
                                if(Math.abs(offset)>MIN_MOVE_RELATIVE)
							    {
									if(offset>0)						
									    offset -= MIN_MOVE_RELATIVE;
									else
								        offset += MIN_MOVE_RELATIVE;
									int currentBrgihtness = instance.getCurrentBrightness();
									int bright = 0;
								    if(offset > 0) {
								    	bright = _startBrightness - (int)Math.ceil((double)offset/((double)MOVE_SCALE));
								    }
								    else {
								        bright = _startBrightness - (int)Math.floor((double)offset/((double)MOVE_SCALE));
								    }
								    // The result is clamped to 1..10 and sent to the activity's
								    // handler only when it differs from the current level, so
								    // further moves at the same level send no message.
								    int number = 10;//亮度分为10个
									if(bright<1)
									{
										bright = 1;
									}
									else if(bright>number)
									{
										bright = number;
									}
									if(bright != currentBrgihtness)
									{
										Message msg = new Message();
										msg.arg1 = PlayerActivity.EVENT_BRIGHTNESSCHANGED;
										msg.arg2 = bright;
										instance.MessageListener.sendMessage(msg);
									}
							    }
							}
						}
						else if(volumeRect.contains(x, y) && !instance.isLock())
						{
							Utility.LogD("event", "Flying right");	
							if(_startType == -1)
								_startType = 2;
							if(_startType == 2)
							{
								// Same mapping as brightness, measured from the volume read at
								// press and compared with getCurrentVolume.
								int offset = (y - _startPoint.y)*100/dm.heightPixels;
                                if(Math.abs(offset)>MIN_MOVE_RELATIVE)
							    {
									if(offset>0)						
									    offset -= MIN_MOVE_RELATIVE;
									else
								        offset += MIN_MOVE_RELATIVE;
								    int currentVolume = instance.getCurrentVolume();
									int newVolume = 0;
   								    if(offset > 0)
									    newVolume = _startVolume -(int) Math.ceil((double)(offset)/(double)MOVE_SCALE);
								    else 
									    newVolume = _startVolume -(int) Math.floor((double)(offset)/(double)MOVE_SCALE);
   								    // A result below 0 leaves the switch at once without calling
   								    // setVolume; results above 10 are clamped to 10.
   								    if(newVolume<0)
								    {
								    	newVolume = 0;
								    	break;
								    }
								    else if(newVolume>10)
									    newVolume = 10;
								    if(newVolume != currentVolume)
								    	instance.setVolume(newVolume);
							    }
							}
						}
						else
						{
							// A vertical drag on a locked player, or outside both zones, marks the
							// gesture as type 3.
							_startType = 3;
						}
					}
				}
			break;
			case MotionEvent.ACTION_UP:
			{
				isReleased = true;
				_lastEventTime = null;
				
				// Restarts the panel auto-dismiss, which fires 8000 ms after release.
				if(controlpanelinstance != null && controlpanelinstance._dismissControlpanelThread != null)
					controlpanelinstance._controlpanelListnerHandler.postDelayed(controlpanelinstance._dismissControlpanelThread, 8000);
				
				// A release after a real drag ends here; anything shorter falls through and is
				// handled as a tap.
				if(_moveEventCount >= MIN_MOVE_TIMES && (Math.abs(x - _startPoint.x)>MIN_MOVE_DISTANCE || Math.abs(y - _startPoint.y) > MIN_MOVE_DISTANCE))
				{
					Utility.LogD("event", "ACTION_UP");
					break;
				}
				
				ControlpanelView controlpanel = ControlpanelView.getInstance();
				boolean controlpanelState = ControlpanelView.getisControlpanelAppear();
				if(controlpanel!=null && currentView != null)
				{
					// Tap routing: an ImageView calls the help handler, and the title view hides
					// the video info. Any view other than the one tagged BOTTOM_TAG calls
					// controlpanelDismiss or controlpanelAppear, chosen by
					// getisControlpanelAppear.
					if(currentView instanceof ImageView)
					{
						controlpanel.helpImageViewCicked();
					}
					else
					{
						if(currentView.getTag() == controlpanel.TITLE_TAG)
						{
							controlpanel.dismissVideoInfo();
						} 
						else
						{
							if(currentView.getTag() != ControlpanelView.BOTTOM_TAG)
							{
								if(!controlpanelState)
									controlpanel.controlpanelDismiss();
								else
									controlpanel.controlpanelAppear();
							}
						}
					}
				}
			}
			break; 
		}
		_lastEventTime = now;
    	return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public void onShowPress (MotionEvent e){
    }

    public boolean onSingleTapUp(MotionEvent e){
    	return false;
    }
    
    /**
     * Removes the pending long-press callback and clears the runnable field.
     */
    public void cannelThread()
    {
		_currentView.removeCallbacks(mLongPressRunnable);
    	mLongPressRunnable = null;
    }
}
