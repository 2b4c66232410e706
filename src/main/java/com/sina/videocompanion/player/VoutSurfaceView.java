/*
 * SurfaceView that renders video for a BasePlayer and forwards each surface size change to it.
 * When the surface is destroyed it reports a null holder with zero size, so the owner can tell
 * that the surface is gone.
 */
package com.sina.videocompanion.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//渲染视频的图层
public class VoutSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder holder = null;
    private BasePlayer _owner_player = null;
    
	public VoutSurfaceView(Context context, BasePlayer owner){  
		super(context);
		holder = getHolder();  
		holder.addCallback(this); 
		_owner_player = owner;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(_owner_player != null)
			_owner_player.OnSurfaceChange(holder, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		if(_owner_player != null){
			_owner_player.OnSurfaceChange(null, 0, 0);
		}
	}
}
