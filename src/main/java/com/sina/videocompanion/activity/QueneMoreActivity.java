/*
 * Lists one category of the user's videos in a grid: downloads, uploads passed in the starting
 * intent, or favourites or watch-later items from the local database. onCreate stores the activity
 * in a static field and sends MESSAGE_FIRSTSHOWVIDEO, so the handler fills the grid after creation
 * using the more_type extra. Other code reaches the live screen through getInstance and sends
 * messages to messageListener. These messages refresh the download list or update one download
 * item's progress and status in place. onDestroy clears the static field, so getInstance returns
 * null once the screen is gone.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.GridQueneAdapter;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Downloading.DOWNLOADSTATUS;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.Const;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.MyDialog;
import com.sina.videocompanion.util.UserVideoType;
import com.sina.videocompanion.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class QueneMoreActivity extends Activity {

	/**
	 * Used only inside this class; the other three codes are public for senders posting to
	 * messageListener.
	 */
	private final int MESSAGE_FIRSTSHOWVIDEO = 0;
	public final static int MESSAGE_UPDATEDOWNLOADING = 1;
	public final static int MESSAGE_REFRESH_DOWNLOADLIST = 2;
	public final static int MESSAGE_REFRESH_TOGGLEDOWNLOAD = 3;
	/**
	 * Category from the more_type extra; showScrollView treats 1 as downloads and compares other
	 * values with Const.MYUPLOAD and Const.MYFAVOURITE.
	 */
	private int _myState;
	private static QueneMoreActivity _instance = null;
	private ArrayList<Video>  _videoUploadList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quene_more_layout);
		Utility.addContext(this);
		_instance = this;
		init();
	}
	
	@Override
    protected void onPause()
    {
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
		Utility.removeContext(this);
		QueneMoreActivity._instance = null;
		super.onDestroy();
	}


	public static QueneMoreActivity getInstance() {
		return _instance;
	}
	

	private void init(){
		TextView backText = (TextView) findViewById(R.id.queneMore_backImage);
		backText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				finish();
			}
		});
		// With no extras no message is sent and the grid is never filled; with extras the list is
		// drawn once the main looper handles the message, after onCreate returns.
		Bundle bundle = getIntent().getExtras(); 		
		if(bundle!=null){
			_myState = bundle.getInt("more_type");
			// Unchecked cast; the caller must put an ArrayList of Video under uploadList.
			_videoUploadList = (ArrayList<Video>) bundle.get("uploadList");
			messageListener.sendEmptyMessage(MESSAGE_FIRSTSHOWVIDEO);
		}
	}

	public int getMyState(){
		return _myState;
	}

	// 消息接收者
	public Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FIRSTSHOWVIDEO:
				showScrollView(_myState, false);
				break;
			case MESSAGE_UPDATEDOWNLOADING:
				GridView mGvDownloadlist = (GridView) findViewById(R.id.queneMore_gridview);
				if (mGvDownloadlist != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> info = (HashMap<String, Object>) msg.obj;
					// obj must be a HashMap holding an Integer downloadingId; findViewWithTag
					// compares tags with equals, so only an item view tagged with an equal Integer
					// is updated, and items not currently in the grid are skipped.
					int itemfindingId = ((Integer) info.get("downloadingId")).intValue();
					View itemview = mGvDownloadlist.findViewWithTag(itemfindingId);
					if (itemview != null) {
						Downloading myDownloading = Downloading.getDownloadingById(itemfindingId);
						if (myDownloading != null) {
							setDownloading(myDownloading, info, itemview);
						}
					}
				}
				break;
			case MESSAGE_REFRESH_DOWNLOADLIST:
				// Redraws the downloads list in every case, whatever category the screen was
				// opened with.
				showScrollView(1, false);
				break;
			case MESSAGE_REFRESH_TOGGLEDOWNLOAD:
				{
					GridView mGvDownlist = (GridView) findViewById(R.id.queneMore_gridview);
					 if(mGvDownlist!=null)
					 {
						 // Here obj is the Downloading itself; passing null info makes
						 // setDownloading show its status instead of progress.
						 Downloading myDownloading = (Downloading) msg.obj;
						 if(myDownloading!=null)
						 {
							View itemView = mGvDownlist.findViewWithTag(myDownloading.id);
							if(itemView != null)
							{
							 setDownloading(myDownloading, null, itemView);
							}
						 }
					 }
				}
				break;
			}
		}
	};

	/**
	 * Each branch sets the title and count text, and an empty list hides the grid and returns
	 * before an adapter is set. For downloads, a null list hides the grid but an empty one still
	 * shows it with count 0. If the upload list is missing, neither title nor count changes and
	 * the grid gets a null adapter.
	 */
	public void showScrollView(int state, boolean editState) {
		GridView gridView = (GridView) findViewById(R.id.queneMore_gridview);
		TextView mainTitle = (TextView) findViewById(R.id.queneMoreMainTitle);
		TextView moreNumber = (TextView) findViewById(R.id.moreNumberText);
		GridQueneAdapter adapter = null;
		if(state == 1) {
			mainTitle.setText("我的下载");
			ArrayList<Downloading> myDownloadings = Downloading.getDownloading();
			if (myDownloadings == null) {
				moreNumber.setText(String.format("共%d个", 0));			
				gridView.setVisibility(View.GONE);
				return;
			}else{
				int downloadingSize = myDownloadings.size();
				moreNumber.setText(String.format("共%d个", downloadingSize));	
				gridView.setVisibility(View.VISIBLE);
				// Only the downloads adapter gets the extra argument 1; editState goes to every
				// adapter.
				adapter = new GridQueneAdapter(myDownloadings, gridView, this, UserVideoType.MYMOREDOWNLOAD, editState, 1);
				
			}
		}
		else if(state == Const.MYUPLOAD)
		{
			if(_videoUploadList!=null){
				int uploadSize = _videoUploadList.size(); 
				moreNumber.setText(String.format("共%d个", uploadSize));				
				mainTitle.setText("我的上传");
				if(uploadSize<=0){					
					gridView.setVisibility(View.GONE);
					return;
				}else{
					gridView.setVisibility(View.VISIBLE);					
				}
				adapter = new GridQueneAdapter(_videoUploadList, gridView, this, UserVideoType.MYMOREUPLOAD, editState);				
			}
		}
		else
		{
			// Any state other than 1 or MYUPLOAD reads the database: MYFAVOURITE queries
			// favourites and every other value queries watch-later.
			ArrayList<Video> videoList = DbUtil.queryAllUserVideo(state == Const.MYFAVOURITE ? UserVideoType.FAVORITES : UserVideoType.WATCHLATER);
			if(state == Const.MYFAVOURITE)
			{
				mainTitle.setText("我的收藏");
			}
			else
			{
				mainTitle.setText("以后观看");
			}
			if(videoList==null || videoList.size()<=0){
				moreNumber.setText(String.format("共%d个", 0));
				gridView.setVisibility(View.GONE);
				return;
			}
			int uploadSize = videoList.size(); 
			moreNumber.setText(String.format("共%d个", uploadSize));			
			gridView.setVisibility(View.VISIBLE);
			if(state == Const.MYFAVOURITE)
			{
				adapter = new GridQueneAdapter(videoList, gridView, this, UserVideoType.MYMOREFAVORITES, editState);
			}
			else
			{
				adapter = new GridQueneAdapter(videoList, gridView, this, UserVideoType.MYMOREWATCHLATER, editState);			
			}
		}
		gridView.setAdapter(adapter);
	}
	
	

	// 弹出下载提示
	public void showDownloadPaikeDialog() {
		// Built on the static instance, so this activity must still be alive; Yes opens the
		// download link with an ACTION_VIEW intent, and No has an empty listener.
		MyDialog dialog = new MyDialog(_instance);
	         dialog.setIcon(R.drawable.nowifi_icon)
	                 .setTitle(R.string.upload_video_title)
	                 .setMessage(R.string.upload_video_msg)
	                 .setPositiveButton(R.string.yes, new OnClickListener() {
	                             @Override
	                             public void onClick(View arg0) {
	                            	Uri uri = Uri.parse("http://download.example/app/companion.apk");
	 								Intent it = new Intent(Intent.ACTION_VIEW, uri);
	 								_instance.startActivity(it);
	                             }
	                     })
	                 .setNegativeButton(R.string.no, new OnClickListener() {
	                             @Override
	                             public void onClick(View arg0) {
	                             }
	                     })
	                 .create(null)
	                 .show();
	}
	
	/**
	 * 设置下载状态
	 * @param downloading
	 * @param info
	 * @param view
	 */
	private void setDownloading(Downloading downloading, HashMap<String, Object> info, View view){
	     // Returns before touching views when view is null, and after the lookups when downloading
	     // is null.
	     if(view == null){return;}
	     ProgressBar download_progress = (ProgressBar) view.findViewById(R.id.download_progress);
	     TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
	     TextView durationText = (TextView)view.findViewById(R.id.video_duration);
	     if(downloading == null){return;}
	     // With info, progress and file size are copied into the model and shown, so progress 42
	     // appears as 42% with the bar at 42; a missing key counts as 0.
	     if(info != null){
	          int progress = 0;
	          if((Integer)info.get("progress")!=null){
	               progress = (Integer)info.get("progress");
	          }
	          long fileSize = 0;
	          if((Long)info.get("fileSize")!=null){
	               fileSize = (Long)info.get("fileSize");
	          }
	          downloading.size = fileSize;
	          downloading.progress = progress;
	          progress_text.setVisibility(View.VISIBLE);
	          progress_text.setText(String.format("%d%%", progress));
	          download_progress.setProgress(progress);
	          durationText.setText(Utility.getFileSizeString(fileSize));
	     }else{
	          // Without info the bar is shown and the labels follow the status. DOWNLOADING shows
	          // the percentage text, and FAILED and STOPPED hide it, restore the stored progress
	          // and set a label. PENDING hides it with a processing label, and any other status
	          // changes only the bar visibility.
	          download_progress.setVisibility(View.VISIBLE);
	          if(downloading.status == DOWNLOADSTATUS.DOWNLOADING){
	               progress_text.setVisibility(View.VISIBLE);
	          }else if(downloading.status == DOWNLOADSTATUS.FAILED){
	               progress_text.setVisibility(View.GONE);
	               durationText.setText("下载失败");
	               download_progress.setProgress(downloading.progress);
	          }else if(downloading.status == DOWNLOADSTATUS.PENDING){
	               progress_text.setVisibility(View.GONE);
	               durationText.setText("正在处理...");
	          }else if(downloading.status == DOWNLOADSTATUS.STOPPED){
	        	   progress_text.setVisibility(View.GONE);
	               durationText.setText("暂停");
	               download_progress.setProgress(downloading.progress);
	          }
	     }
	}

}
