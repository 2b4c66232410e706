/*
 * Shows four horizontal grid rows inside one inflated layout: downloads, favourites, watch-later
 * and uploads. Construction wires each row's "more" button to open QueneMoreActivity and posts a
 * first-fill message to messageListener. The handler fills the download, favourite and watch-later
 * grids from local data, then asks the web API for the upload list. The answer arrives through
 * RequestComplete or RequestError, which post back to the handler to draw the upload grid. Other
 * classes post the public message codes to refresh download cells or the whole download grid.
 */
package com.sina.videocompanion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.videocompanion.R;
import com.sina.videocompanion.adapter.GridQueneAdapter;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.Const;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.UserVideoType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;
import com.weibo.net.Token;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.HashMap;

public  class QueueView extends LinearLayout implements AsyncRequest
{
	/**
	 * Tag passed with the upload-list request and compared in both callbacks to recognise its
	 * answer.
	 */
	private final String REQUEST_VIDEOUPLOAD = "request_videoupload";
	/**
	 * Private codes are only posted from inside this view; the public ones let other classes drive
	 * messageListener.
	 */
	private final int MESSAGE_SHOWUPLOADLIST = 0;
	public static final int MESSAGE_REASKUPLOAD = 1;
	private final int MESSAGE_FIRSTSHOWQUENELIST = 2;
	public static final int MESSAGE_UPDATEDOWNLOADING = 3;
	public static final int MESSAGE_REFRESH_DOWNLOADLIST = 4;
	public static final int MESSAGE_REFRESH_TOGGLEDOWNLOAD = 5;
	
	/**
	 * Null until an upload request succeeds; only RequestComplete assigns it, and it feeds both
	 * the upload grid and the upload "more" button.
	 */
	private ArrayList<Video> _videoUploadList;
	/**
	 * Created while the view is constructed, so it runs on that thread's looper; every grid change
	 * goes through it, including those caused by network callbacks.
	 */
	public Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// obj must be a HashMap holding an Integer "downloadingId", with optional
				// "progress" and "fileSize". Cells are looked up by a tag equal to the download
				// id, so a cell that is not currently in the grid is skipped.
				case MESSAGE_UPDATEDOWNLOADING:
				{
					GridView gridView1 = (GridView)findViewById(R.id.gridview1);
					if(gridView1 != null)
					{
						HashMap<String,Object> returnValues = (HashMap<String,Object>)msg.obj;
						int downloadId = (Integer)returnValues.get("downloadingId");
						View v = gridView1.findViewWithTag(downloadId);
						if(v != null)
						{
							Downloading downloading = Downloading.getDownloadingById(downloadId);
							if(downloading != null)
							{
								setDownloading(downloading,returnValues,v);
							}
						}
					}
					break;
				}
				case MESSAGE_FIRSTSHOWQUENELIST:
				{
					// Fills grids 1, 2 and 4 from local data; index 3 gets no call here because
					// its rows come from the network request made right after the loop.
					for (int i = 1; i < 5; i++) 
					{
						GridView gridView = null;
						int userVideoType = Const.MYFAVOURITE;
						if (i == 1) 
						{
							gridView = (GridView) findViewById(R.id.gridview1);
							// Type 1 stands for downloads: showScrollView sends any type other
							// than favourite, watch-later and upload to its download branch.
							userVideoType = 1;
						} 
						else 
							if (i == 2) 
							{
								gridView = (GridView) findViewById(R.id.gridview2);
								userVideoType = Const.MYFAVOURITE;
							} 
							else 
								if (i == 4) 
								{
									gridView = (GridView) findViewById(R.id.gridview4);
									userVideoType = Const.MYWATCHLATER;
								}
						if (i!=3) 
						{
							showScrollView(gridView, userVideoType, false);					
						}							
					}
					askForUpload();
					break;
				}
				case MESSAGE_SHOWUPLOADLIST:
				{
					GridView gridView3 = (GridView) findViewById(R.id.gridview3);					
					showScrollView(gridView3, Const.MYUPLOAD, false);
					break;
				}	
				case MESSAGE_REASKUPLOAD:
					askForUpload();
					break;
				// Rebuilds the whole download grid, for when items are added or removed rather
				// than just updated.
				case MESSAGE_REFRESH_DOWNLOADLIST:
				{
					GridView gridView1 = (GridView)findViewById(R.id.gridview1);					
					showScrollView(gridView1, 1, false);				
					break;
				}
				// obj is a Downloading; calling setDownloading with null values makes the cell
				// show its status instead of a new progress figure.
				case MESSAGE_REFRESH_TOGGLEDOWNLOAD:
				{
					GridView gridView1 = (GridView)findViewById(R.id.gridview1);
					if(gridView1 != null)
					{
						Downloading downloading = (Downloading)msg.obj;
						if(downloading != null)
						{
							View v = gridView1.findViewWithTag(downloading.id);
							if(v != null)
							{
								setDownloading(downloading,null,v);
							}
						}
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Sends a uuid read from the "uuid" preferences only when a Weibo token exists and
	 * MainActivity is available, otherwise an empty string. The arguments 0 and 10 match the
	 * ten-item cap used by showScrollView.
	 */
	public void askForUpload()
	{
		Token token = Weibo.getInstance().getAccessToken();
		String uuid  = "";
		if(token != null)
		{
			MainActivity activity = MainActivity.getCurrentInstance();
			if(activity != null)
			{
				SharedPreferences preferences = activity.getSharedPreferences("uuid", 0);
				uuid = preferences.getString("uuidString", "");						
			}						
		}
		WebApi.getUploadVideoList(0, 10, uuid, getContext(), this, REQUEST_VIDEOUPLOAD);
	}
	
	public QueueView(Context c) {
		super(c);
		// Attaching to this view makes the layout's children its own, so the findViewById calls in
		// init and the handler resolve.
		View view = LayoutInflater.from(c).inflate(R.layout.queue_layout, this, true);    
		init(view,c);
	}
	
	public QueueView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		View view = LayoutInflater.from(c).inflate(R.layout.queue_layout, this, true);    
		init(view,c);		
	}
	
	private void init(View grid,final Context c)
	{
		Button download_more = (Button) findViewById(R.id.my_download_more);
		Button collect_more = (Button) findViewById(R.id.my_collect_more);
		Button upload_more = (Button) findViewById(R.id.my_upload_more);
		Button later_more = (Button) findViewById(R.id.my_later_more);
		
		download_more.setOnClickListener(new OnClickListener()
        {
			public void onClick(View arg0)
			{
				Intent intent = new Intent(c, QueneMoreActivity.class);
				// Each button passes the same type value its row uses in showScrollView as
				// "more_type".
				intent.putExtra("more_type", 1);
				c.startActivity(intent);
			}
		});
		
		collect_more.setOnClickListener(new OnClickListener()
        {
			public void onClick(View arg0)
			{
				Intent intent = new Intent(c, QueneMoreActivity.class);
				intent.putExtra("more_type", Const.MYFAVOURITE);
				c.startActivity(intent);
			}
		});
		
		upload_more.setOnClickListener(new OnClickListener()
        {
			public void onClick(View arg0)
			{
				Intent intent = new Intent(c, QueneMoreActivity.class);
				intent.putExtra("more_type", Const.MYUPLOAD);
				// Still null if the upload request has not come back yet.
				intent.putExtra("uploadList",_videoUploadList);
				c.startActivity(intent);
			}
		});
		
		later_more.setOnClickListener(new OnClickListener()
        {
			public void onClick(View arg0)
			{
				Intent intent = new Intent(c, QueneMoreActivity.class);
				intent.putExtra("more_type", Const.MYWATCHLATER);
				c.startActivity(intent);
			}
		});
		
		// Posting instead of calling defers the first fill until the constructor has returned.
		messageListener.sendEmptyMessage(MESSAGE_FIRSTSHOWQUENELIST);
	}
	
	/**
	 * Shows at most 10 items per row and sizes the row's container to colWidth times the column
	 * count, so the grid scrolls sideways. edit is passed straight to the adapter.
	 */
	public void showScrollView(GridView gridView, int type, boolean edit) 	
	{
		int maxSize = 10;
		int count = 0;
		DisplayMetrics outMetrics = new DisplayMetrics();
		MainActivity.getCurrentInstance().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		//判断一下是不是player view
		int colWidth;
		Context player = Utility.getCurrentContext();
		if(player instanceof PlayerActivity)
		{
			colWidth = outMetrics.heightPixels/3;
		}
		else
		{
			// With a 720-pixel-wide screen, colWidth is 240, so four favourites give a 960-pixel
			// container.
			colWidth = outMetrics.widthPixels/3;
		}
		FrameLayout.LayoutParams table_params = null;
		
		if(type == Const.MYFAVOURITE || type == Const.MYWATCHLATER)
		{
			ArrayList<Video> videoList = DbUtil.queryAllUserVideo(type == Const.MYFAVOURITE ? UserVideoType.FAVORITES : UserVideoType.WATCHLATER);
			if (videoList != null)
			{
				// A null list leaves count at 0, which shows the "no data" text and hides the
				// "more" button below.
				count = (videoList.size() > maxSize) ? maxSize : videoList.size();
			}
			gridView.setNumColumns(count);
			GridQueneAdapter gridQueneAdapter;
			if(type == Const.MYFAVOURITE)
			{
				if (count > 0)
				{
					Button collect_more = (Button) findViewById(R.id.my_collect_more);
					collect_more.setVisibility(View.VISIBLE);
				}
				gridQueneAdapter = new GridQueneAdapter(videoList, gridView,
						getContext(), UserVideoType.FAVORITES, edit);
				LinearLayout tableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout2);
				table_params = new FrameLayout.LayoutParams(
						colWidth * count, -1);
				tableLayout.setLayoutParams(table_params);
			}
			else
			{
				if (count > 0)
				{
					Button later_more = (Button) findViewById(R.id.my_later_more);
					later_more.setVisibility(View.VISIBLE);
				}
				gridQueneAdapter = new GridQueneAdapter(videoList, gridView,
						getContext(), UserVideoType.WATCHLATER, edit);
				LinearLayout tableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout4);
				table_params = new FrameLayout.LayoutParams(colWidth * count,-1);														
				tableLayout.setLayoutParams(table_params);
			}
			gridView.setAdapter(gridQueneAdapter);
			if (count == 0)
			{
				if(type == Const.MYFAVOURITE )
				{
					TextView collect_nodata = (TextView) findViewById(R.id.collect_nodata);
					collect_nodata.setVisibility(View.VISIBLE);
					
					Button collect_more = (Button) findViewById(R.id.my_collect_more);
					collect_more.setVisibility(View.GONE);
				}
				else 
				{
					TextView later_nodata = (TextView) findViewById(R.id.latersee_nodata);
					later_nodata.setVisibility(View.VISIBLE);
					
					Button later_more = (Button) findViewById(R.id.my_later_more);
					later_more.setVisibility(View.GONE);
				}
			}
			
		}
		else if(type != Const.MYUPLOAD)
		{					
			Button download_more = (Button) findViewById(R.id.my_download_more);
			TextView download_nodata = (TextView) findViewById(R.id.download_nodata);
			// The count is taken before the cap so the "more" button also appears when more than
			// 10 downloads exist.
			ArrayList<Downloading> downloading = Downloading.getDownloading();
			if(downloading != null)
			{
				count = downloading.size();
			}
						
			if (count > 0)
			{
				download_more.setVisibility(View.VISIBLE);
			}
			// Capping after the visibility check: 14 downloads show the button but lay out only 10
			// columns.
			count = (count > maxSize) ? maxSize : count;
			gridView.setNumColumns(count);
			GridQueneAdapter gridQueneAdapter = new GridQueneAdapter(
					downloading, gridView, getContext(),
					UserVideoType.MYDOWNLOAD, edit, 1);
			LinearLayout tableLayout1 = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout1);
			table_params = new FrameLayout.LayoutParams(
					colWidth * count, -1);
			tableLayout1.setLayoutParams(table_params);
			gridView.setAdapter(gridQueneAdapter);
			if(count == 0)
			{
				download_nodata.setVisibility(View.VISIBLE);
				download_more.setVisibility(View.GONE);
			}
			else
			{
				download_nodata.setVisibility(View.GONE);
				download_more.setVisibility(View.VISIBLE);
			}
		}			
		else
		{
			// One column is always added, so the upload row is at least one column wide: 3 uploads
			// give 4 columns, a null list gives 1.
			if(_videoUploadList != null)
			{
				count = (_videoUploadList.size() > maxSize) ? maxSize : _videoUploadList.size(); 
				count ++ ;
			}
			else
			{
			    count++;
			}
									
			// Always true here because of the added column; visibility depends on whether the list
			// has real entries.
			if (count > 0)
			{
				Button upload_more = (Button) findViewById(R.id.my_upload_more);
				TextView upload_nodata = (TextView) findViewById(R.id.upload_nodata);
				if(_videoUploadList != null && _videoUploadList.size() > 0)
				{
					upload_more.setVisibility(View.VISIBLE);
					upload_nodata.setVisibility(View.GONE);
				}
				else
				{
					upload_nodata.setVisibility(View.VISIBLE);
					upload_more.setVisibility(View.GONE);
				}
			}
			
			GridQueneAdapter gridQueneAdapter = new GridQueneAdapter(
					_videoUploadList,
					gridView, getContext(), UserVideoType.MYUPLOAD, edit);
			gridView.setNumColumns(count);				
			LinearLayout tableLayout3 = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout3);
			table_params = new FrameLayout.LayoutParams(
					colWidth * count, -1);
			tableLayout3.setLayoutParams(table_params);
			gridView.setAdapter(gridQueneAdapter);

		}			
	
	}
	
	/**
	 * With returnValues, writes the reported size and progress back onto the Downloading object
	 * and shows a percentage and file size. Without them, the text reflects the stored status:
	 * failed, processing or paused.
	 */
	private void setDownloading(Downloading downloading,HashMap<String,Object> returnValues,View v)
	{
		if(v != null)
		{
			ProgressBar download_progress = (ProgressBar)v.findViewById(R.id.download_progress);
			TextView progress_text = (TextView)v.findViewById(R.id.progress_text);
			TextView durationText = (TextView)v.findViewById(R.id.video_duration);
			if(downloading != null)
			{
				if(returnValues != null)
				{
					// Missing keys fall back to 0, so the bar reads 0% and the size string is
					// built from 0.
					int progress = (returnValues.get("progress") != null) ? (Integer)returnValues.get("progress") : 0;
					long fileSize = (returnValues.get("fileSize") != null) ? (Long)returnValues.get("fileSize") : 0;
					
					downloading.size = fileSize;
					downloading.progress = progress;
					progress_text.setVisibility(View.VISIBLE);
					progress_text.setText(String.format("%d%%",progress));
					download_progress.setProgress(progress);
					durationText.setText(Utility.getFileSizeString(fileSize));
				}
				else
				{
					download_progress.setVisibility(View.VISIBLE);
					// A downloading item only has its percentage text shown; bar value and size
					// text keep what the last progress update set.
					if(downloading.status == Downloading.DOWNLOADSTATUS.DOWNLOADING)
					{
						progress_text.setVisibility(View.VISIBLE);
					}
					else if(downloading.status == Downloading.DOWNLOADSTATUS.FAILED)
					{
						progress_text.setVisibility(View.GONE);	
						durationText.setText("下载失败");
						download_progress.setProgress(downloading.progress);
					}
					else if(downloading.status == Downloading.DOWNLOADSTATUS.PENDING)
					{
						progress_text.setVisibility(View.GONE);
						durationText.setText("正在处理...");
					}
					else if(downloading.status == Downloading.DOWNLOADSTATUS.STOPPED)
					{
						progress_text.setVisibility(View.GONE);	
						durationText.setText("暂停");
						download_progress.setProgress(downloading.progress);
					}
				}
			}
		}
	}


	/**
	 * Results are always delivered as an ArrayList of Video, and a null result posts nothing.
	 */
	@Override
	public void RequestComplete(Object context, Object result)
	{
		Message message = new Message();
		message.obj = context;
		if(result!=null)
		{			
			ArrayList<Video> videoList = (ArrayList<Video>)result;	
			if(context.equals(REQUEST_VIDEOUPLOAD))
			{
				_videoUploadList = videoList;
				// A new Message's what starts at 0, the same value as MESSAGE_SHOWUPLOADLIST, so
				// any non-null result redraws the upload grid.
				message.what = MESSAGE_SHOWUPLOADLIST;
			}
			messageListener.sendMessage(message);
		}		
	}

	/**
	 * _videoUploadList is left as it was, so a list from an earlier success is redrawn rather than
	 * cleared.
	 */
	@Override
	public void RequestError(Object context, int status, String description)
	{
		// a failed upload list draws the grid with no uploads
		if(REQUEST_VIDEOUPLOAD.equals(context))
			messageListener.sendEmptyMessage(MESSAGE_SHOWUPLOADLIST);
	}
}
