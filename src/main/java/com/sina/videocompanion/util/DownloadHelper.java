/*
 * Runs one shared download queue for video playlists. Records are stored through Downloading, and
 * downloadNextThread fills up to Setting.getDownloadCount() active slots: it copies each item's
 * playlist into the item's folder and opens a cache for it on a shared native manager handle.
 * Active items live in three structures kept in step under _lockObj: the in-memory list, the map
 * from record id to cache id, and per-item stall state. A timer calls checkStatus every two
 * seconds, which saves progress, detects finish, failure or stalls, frees slots and calls
 * downloadNext again. Changes reach the screens as messages posted to the queue activity and to
 * the main activity's queue view.
 */
package com.sina.videocompanion.util;

import android.os.Message;
import android.view.View;

import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.QueneMoreActivity;
import com.sina.videocompanion.activity.QueueView;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Downloading.DOWNLOADSTATUS;
import com.sina.videocompanion.player.Anchor3JNILib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadHelper 
{
	/**
	 * Guards the three active-item structures and _isDownloading; the public methods that change
	 * them and the timer callback all lock on it.
	 */
	private Object                                     _lockObj;
	/**
	 * Singleton field; getInstance sets it and destory clears it, and isRunning reports on it.
	 */
	private static DownloadHelper _insatnce               = null;
	/**
	 * Native manager handle returned by openManager; 0 means none is open. getCatcherPtr opens it
	 * on first use and closeCatcher resets it to 0.
	 */
	private int                                        _catcherPtr             = 0;
	/**
	 * Items that have an open native cache; a fill pass adds items only while the list is below
	 * the configured download count.
	 */
	private ArrayList<Downloading>                     _currentDownloadArray;
	/**
	 * Maps record id to the cache id from openCache. Every id in the active list needs an entry
	 * here, because several methods unbox the lookup result.
	 */
	private HashMap<Integer, Integer>                  _currentCatcherMap;
	/**
	 * Maps record id to the stall values lastSaveTime, lastSpeed and sameSpeedCount; checkStatus
	 * creates each entry on its first poll of an item.
	 */
	private HashMap<Integer, HashMap<String, Integer>> _currentStateMap;
	/**
	 * Set by the first fill pass, so records already stored as DOWNLOADING are resumed only once.
	 * pauseCurrent and reset clear it, so the next pass reclaims those records again.
	 */
	private boolean                                    _isDownloading;
	private Timer                                      _checkStatusTimer;
	/**
	 * Polling period in milliseconds, used as both the first delay and the repeat interval.
	 */
	private static final int                           CHECKINTERVAL           = 2000;
	/**
	 * Number of polls in a row with an unchanged speed-plus-progress sum allowed before reset. At
	 * 2 s per poll, going past 120 takes just over four minutes.
	 */
	private static final int                           MAXSAMESPEEDCOUNT       = 120;
	
	/**
	 * Starts the poll timer straight away, so checkStatus runs every two seconds from construction
	 * until destory cancels it.
	 */
	DownloadHelper()
	{
		_lockObj               = new Object();
		_currentDownloadArray  = new ArrayList<Downloading>();
		_currentCatcherMap     = new HashMap<Integer, Integer>();
		_currentStateMap       = new HashMap<Integer, HashMap<String,Integer>>();
		_isDownloading         = false;
		_checkStatusTimer      = new Timer();
		_checkStatusTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				checkStatus();
			}
		}, CHECKINTERVAL, CHECKINTERVAL);
	}
	
	/**
	 * Cancels polling first, so checkStatus cannot run during teardown. It then stops all active
	 * caches without changing their stored status, and drops the singleton so that getInstance
	 * builds a fresh one.
	 */
	public void destory()
	{
		if(_checkStatusTimer != null)
		{
			_checkStatusTimer.cancel();
			_checkStatusTimer.purge();
			_checkStatusTimer = null;
		}
		pauseCurrent();
		_insatnce = null;
	}
	
	/**
	 * Creates the shared instance on first use; synchronizing on the class means concurrent first
	 * calls build only one.
	 */
	public synchronized static DownloadHelper getInstance()
	{
		if(_insatnce == null)
			_insatnce = new DownloadHelper();
		return _insatnce;
	}
	
	public static boolean isRunning()
	{
		return (_insatnce != null);
	}
	
	/**
	 * A hit in the active list stops that download alone, and downloadNext fills its slot. The
	 * stored record is deleted whether or not it was active.
	 */
	public void cancel(int downloadingId)
	{
		synchronized (_lockObj) 
		{
			Downloading target = null;
			if(_currentDownloadArray != null && _currentDownloadArray.size() > 0)
			{
				// If no element matches, target ends up as the last element, so the id check below
				// is what decides whether the item was active.
				for(int i=0; i < _currentDownloadArray.size(); i++)
				{
					target = _currentDownloadArray.get(i);
					if(target.id == downloadingId)
						break;
				}
				if(target != null && target.id == downloadingId)
				{
					// The cache is stopped before the map entry is removed, while its cache id can
					// still be looked up.
					int downCatcherId = _currentCatcherMap.get(target.id);
					stopCatcherDownloading(downCatcherId);
					_currentDownloadArray.remove(target);
					_currentCatcherMap.remove(target.id);
					_currentStateMap.remove(target.id);
					downloadNext();
				}
			}
			Downloading.deleteById(downloadingId);
		}
	}
	
	/**
	 * 添加下载任务
	 * @return 是否已加入队列
	 */
	public boolean queue(String url, String name, String thumbnail, int downloadVideoId, String downloadVideoInfoUrl)
	{
		// Returns false for an empty url or name before taking the lock, and also for a url that
		// is already stored.
		if(Utility.stringIsEmpty(url) || Utility.stringIsEmpty(name))
			return false;
		
		synchronized (_lockObj)
		{
			// The url is the duplicate key: if a record already exists for it, whatever its
			// status, nothing is added.
			Downloading urlDownloading = Downloading.getDownloadingByUrl(url);
			if(null == urlDownloading)
			{
				Downloading download = new Downloading();
				download.url               = url;
				download.referrer          = "";
				download.name              = name;
				download.status            = Downloading.DOWNLOADSTATUS.PENDING;
				download.progress          = 0;
				download.size              = 0;
				download.priority          = 0;
				download.playPosition      = 0;
				download.thumbnailUrl      = thumbnail;
				download.downloadVideoId = downloadVideoId;
				download.downloadVideoInfoUrl = downloadVideoInfoUrl;
				// The new record starts PENDING, with zero progress, size and play position.
				Downloading.insert(download);
				refreshDownloadList();
				// A fill pass is started only when a slot is free; otherwise the record stays
				// PENDING in storage.
				if(_currentDownloadArray.size() < Setting.getDownloadCount())
					downloadNext();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Switches one item between running and stopped. DOWNLOADING or PENDING become STOPPED, and
	 * FAILED or STOPPED become PENDING. Any other status is written to storage as STOPPED, while
	 * the in-memory object keeps its status. The object from the active list is used before a
	 * fresh stored copy because it holds live progress, and that progress is saved before the
	 * status.
	 */
	public void toggleStatus(int downloadingId)
	{
		synchronized (_lockObj) 
		{
			Downloading target = null;
			if(_currentDownloadArray.size() > 0)
			{
				for(Downloading temp : _currentDownloadArray)
				{
					if(temp.id == downloadingId)
					{
						target = temp;
						break;
					}
				}
			}
			if(target == null)
			target = Downloading.getDownloadingById(downloadingId);
			if(target != null)
			{
				Downloading.DOWNLOADSTATUS update = Downloading.DOWNLOADSTATUS.STOPPED;
				if(target.status == Downloading.DOWNLOADSTATUS.DOWNLOADING)
				{
					update = Downloading.DOWNLOADSTATUS.STOPPED;
					target.status = update;
				}
				else if(target.status == Downloading.DOWNLOADSTATUS.FAILED || target.status == Downloading.DOWNLOADSTATUS.STOPPED)
				{
					update = Downloading.DOWNLOADSTATUS.PENDING;
					target.status = update;
				}
				else if(target.status == Downloading.DOWNLOADSTATUS.PENDING)
				{
					update = Downloading.DOWNLOADSTATUS.STOPPED;
					target.status = update;
				}
				Downloading.updateProgress(downloadingId,target.progress, target.size, target.duration);
				Downloading.updateStatus(downloadingId, update);
				toogleRefreshDownload(downloadingId);
				// Only a stopped item that holds a cache is torn down. A resumed item is not added
				// to the active list here; it is left for downloadNext below.
				if(target.status == Downloading.DOWNLOADSTATUS.STOPPED && _currentCatcherMap.containsKey(downloadingId))
				{
					int downCatcherId = _currentCatcherMap.get(downloadingId);
					stopCatcherDownloading(downCatcherId);
					_currentCatcherMap.remove(downloadingId);
					_currentStateMap.remove(downloadingId);
					_currentDownloadArray.remove(target);
				}
				if(_currentDownloadArray.size() < Setting.getDownloadCount())
					downloadNext();
			}
		}
	}
	
	/**
	 * Reloads the stored record and posts it to whichever queue screens are present; the message
	 * carries the record itself.
	 */
	private void toogleRefreshDownload(int downloadId)
	{
		Downloading downloading = Downloading.getDownloadingById(downloadId);
	
		QueneMoreActivity queneMoreActivity = QueneMoreActivity.getInstance();
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		
		// While no activity instance exists or it shows favourites, uploads or watch later, only
		// the queue view is notified.
		if(queneMoreActivity == null || 
		   queneMoreActivity.getMyState() == Const.MYFAVOURITE || 
		   queneMoreActivity.getMyState() == Const.MYUPLOAD ||
		   queneMoreActivity.getMyState() == Const.MYWATCHLATER) {
			if(mainActivity != null)
			{
				View view = mainActivity.getCurrentView();
				if(view instanceof QueueView)
				{
					Message message = new Message();
					message.obj = downloading;
					message.what = QueueView.MESSAGE_REFRESH_TOGGLEDOWNLOAD;
					((QueueView)view).messageListener.sendMessage(message);
				}
				
			}
			return;
		}
		
		
		// Otherwise the activity gets its own message, and the main activity's queue view gets a
		// separate Message object.
		Message message = new Message();
		message.obj = downloading;
		message.what = QueneMoreActivity.MESSAGE_REFRESH_TOGGLEDOWNLOAD;
		queneMoreActivity.messageListener.sendMessage(message);
		
		if(mainActivity != null)
		{
			View view = mainActivity.getCurrentView();
			if(view instanceof QueueView)
			{
				Message message1 = new Message();
				message1.obj = downloading;
				message1.what = QueueView.MESSAGE_REFRESH_TOGGLEDOWNLOAD;
				((QueueView)view).messageListener.sendMessage(message1);
			}
		}
	}
	
	/**
	 * Does nothing without a network. With free space it runs a fill pass on a new thread; without
	 * free space it runs stopAll on a new thread. Callers often hold _lockObj, so the new thread's
	 * work waits on that lock and runs only after the caller's block ends.
	 */
	public void downloadNext()
	{
		if(!Utility.checkNetwork())
			return;

		if(Setting.checkFreeSpace())
		{
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					downloadNextThread();
				}
			});

			thread.start();
		}
		else
		{
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					stopAll();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Fills free slots in two phases. On the first pass after start, pause or reset, records
	 * stored as DOWNLOADING but missing from the active list are resumed if a slot is free and
	 * demoted to PENDING otherwise; a failed start marks them FAILED. Next, getNextDownloading
	 * supplies records until the slots are full or it returns null. If nothing is active at the
	 * end, the native manager is closed.
	 */
	public void downloadNextThread()
	{
		synchronized (_lockObj) 
		{
			boolean isDownloadArrayChanged = false;
			int downloadCount = Setting.getDownloadCount();
			if(!_isDownloading)
			{
				_isDownloading = true;
				ArrayList<Downloading> itemList = Downloading.getDownloading(DOWNLOADSTATUS.DOWNLOADING);
				if(itemList != null && itemList.size() > 0)
				{
					for(Downloading item : itemList)
					{
						boolean isinCurrentDownloadArray = false;
						for(Downloading temp : _currentDownloadArray)
						{
							if(temp.id == item.id)
							{
								isinCurrentDownloadArray = true;
								break;
							}
						}
						if(!isinCurrentDownloadArray )
						{
							if(_currentDownloadArray.size() < downloadCount)
							{
								String m3u8Path = null;
								String temp     = item.url;
								// The stored url is the copy source. It is copied into the item's
								// folder as 1.m3u8, and that copy plus the folder are handed to
								// the cache.
								m3u8Path        = copyPathToPath(temp, Downloading.getM3u8Folder(item.id));
								
	
								int downCatcherId = startCatcherDownloading(m3u8Path, Downloading.getM3u8Folder(item.id));
								// An id below 0, such as the -1 that startCatcherDownloading
								// returns when offline or without a manager handle, marks the item
								// FAILED instead of giving it a slot.
								if(downCatcherId > -1)
								{
									_currentDownloadArray.add(item);
									_currentCatcherMap.put(item.id, downCatcherId);
								}
								else
								{
									item.status = Downloading.DOWNLOADSTATUS.FAILED;
									Downloading.updateStatus(item.id, item.status);
									isDownloadArrayChanged = true;
								}
							}
							else
							{
								item.status = Downloading.DOWNLOADSTATUS.PENDING;
								Downloading.updateStatus(item.id, item.status);
								isDownloadArrayChanged = true;
							}
						}
					}					
				}
			}
			while(_currentDownloadArray.size() < downloadCount)
			{
				Downloading item = Downloading.getNextDownloading();
				// A null result ends the loop even when slots are still free.
				if(item == null)
					break;
				
				if(item != null)
				{
					String m3u8Path = null;
					String temp     = item.url;
					m3u8Path        = copyPathToPath(temp, Downloading.getM3u8Folder(item.id));

					int downCatcherId = startCatcherDownloading(m3u8Path, Downloading.getM3u8Folder(item.id));
					if(downCatcherId > -1)
					{
						item.status = Downloading.DOWNLOADSTATUS.DOWNLOADING;
						Downloading.updateStatus(item.id, item.status);
						_currentDownloadArray.add(item);
						_currentCatcherMap.put(item.id, downCatcherId);
						isDownloadArrayChanged = true;
					}
					else
					{
						item.status = Downloading.DOWNLOADSTATUS.FAILED;
						Downloading.updateStatus(item.id, item.status);
						isDownloadArrayChanged = true;
					}
				}
			}
			// With nothing active, the manager is released; a later start reopens it through
			// getCatcherPtr.
			if(_currentDownloadArray.size() == 0)
				closeCatcher();
		}
	}
	
	/**
	 * Returns path/1.m3u8 and copies the source only when that file is absent, so a copy left by
	 * an earlier attempt is reused. A failed copy returns an empty string, which the caller still
	 * passes to startCatcherDownloading.
	 */
	private String copyPathToPath(String url, String path)
	{
		File fileDir = new File(path);
		if(!fileDir.exists())
		{
			try {  
				fileDir.mkdirs();  
			} catch (Exception e) {  
				e.printStackTrace(); 
			}  
		}
		String srcPath = url;
		String dstPath = path+ "/1.m3u8";
		if(!(new File(dstPath).exists()))
		{
			boolean result  = Utility.copyFile(srcPath, dstPath);
			if(result == false) 
				dstPath = "";
		}
		return dstPath;
	}
	
	/**
	 * Asks the queue screens to reload the whole list. It routes like toogleRefreshDownload, but
	 * sends empty messages.
	 */
	public void refreshDownloadList()
	{
		QueneMoreActivity queneMoreActivity = QueneMoreActivity.getInstance();
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if(queneMoreActivity == null || 
		   queneMoreActivity.getMyState() == Const.MYFAVOURITE || 
		   queneMoreActivity.getMyState() == Const.MYUPLOAD ||
		   queneMoreActivity.getMyState() == Const.MYWATCHLATER)
		{
			if(mainActivity != null)
			{
				View view = mainActivity.getCurrentView();
				if(view instanceof QueueView)
				{
					((QueueView)view).messageListener.sendEmptyMessage(QueueView.MESSAGE_REFRESH_DOWNLOADLIST);
				}
				
			}
			return;
		}
		
		queneMoreActivity.messageListener.sendEmptyMessage(QueneMoreActivity.MESSAGE_REFRESH_DOWNLOADLIST);
		if(mainActivity != null)
		{
			View view = mainActivity.getCurrentView();
			if(view instanceof QueueView)
			{
				((QueueView)view).messageListener.sendEmptyMessage(QueueView.MESSAGE_REFRESH_DOWNLOADLIST);
			}
		}
	}
	
	/**
	 * Calls Downloading.startAll on the stored records and refreshes the screens. It then
	 * schedules a fill pass, which runs once this lock is released.
	 */
	public void startAll()
	{
		synchronized (_lockObj) 
		{
			Downloading.startAll();
			refreshDownloadList();
			downloadNext();
		}
	}
	
	/**
	 * Stops every active cache and closes the manager, then calls Downloading.stopAll on the
	 * stored records. Unlike pauseCurrent, it leaves _isDownloading unchanged.
	 */
	public void stopAll()
	{
		synchronized (_lockObj) 
		{
			if(_currentDownloadArray.size() > 0)
			{
				for(Downloading item : _currentDownloadArray)
				{
					int downCatcherId = _currentCatcherMap.get(item.id);
					stopCatcherDownloading(downCatcherId);
				}
				_currentDownloadArray.clear();
				_currentCatcherMap.clear();
				_currentStateMap.clear();
				closeCatcher();
			}
			Downloading.stopAll();
			refreshDownloadList();
		}
	}
	
	/**
	 * Stops every active cache without touching stored statuses, so those items stay DOWNLOADING
	 * in storage. Clearing _isDownloading lets the next fill pass resume them.
	 */
	public void pauseCurrent()
	{
		synchronized (_lockObj) 
		{
			if(_currentDownloadArray.size() > 0)
			{
				for(Downloading item : _currentDownloadArray)
				{
					int downCatcherId = _currentCatcherMap.get(item.id);
					stopCatcherDownloading(downCatcherId);
				}
				_currentDownloadArray.clear();
				_currentCatcherMap.clear();
				_currentStateMap.clear();
				closeCatcher();
			}
			
			refreshDownloadList();
			_isDownloading = false;
		}
	}

	/**
	 * Restarts a stalled item. Its cache is closed and its slot freed while its stored status
	 * stays DOWNLOADING. With _isDownloading cleared, the next fill pass reopens it among the
	 * resumed records. Call it with _lockObj held and only for an id present in the catcher map,
	 * because the lookup is unboxed.
	 */
	private void reset(int downloadingId)
	{
		int catcherId = _currentCatcherMap.get(downloadingId);
		stopCatcherDownloading(catcherId);
		_currentCatcherMap.remove(downloadingId);
		_currentStateMap.remove(downloadingId);
		for(Downloading item : _currentDownloadArray)
		{
			if(item.id == downloadingId)
			{
				// Removing inside the for-each works only because the loop breaks straight after.
				_currentDownloadArray.remove(item);
				break;
			}
		}
		_isDownloading = false;
		downloadNext();
	}
	
	/**
	 * Reads storage only, not the active list. Returns true when any record is stored as
	 * DOWNLOADING or when getNextDownloading returns one.
	 */
	public boolean hasDownloading()
	{
		boolean result = false;
		ArrayList<Downloading> itemList = Downloading.getDownloading(DOWNLOADSTATUS.DOWNLOADING);
		if(itemList != null && itemList.size() > 0)
			result = true;
		else
		{
			Downloading item = Downloading.getNextDownloading();
			if(item != null)
				result = true;
		}
		return result;
	}
	
	/**
	 * Opens the native manager on first use. While the handle is 0, each call tries to open it
	 * again.
	 */
	public int getCatcherPtr()
	{
		if(_catcherPtr == 0)
		{
			_catcherPtr = Anchor3JNILib.getInstance().openManager();
		}
		return _catcherPtr;
	}
		
	/**
	 * Stops any remaining caches before closing the manager; _catcherPtr is set to 0 even when no
	 * manager was open.
	 */
	private void closeCatcher()
	{
		if(_catcherPtr != 0)
		{
			if(_currentDownloadArray.size() > 0)
			{
				for(Downloading item : _currentDownloadArray)
				{
					int downCatcherId = _currentCatcherMap.get(item.id);
					stopCatcherDownloading(downCatcherId);
				}
				_currentDownloadArray.clear();
				_currentCatcherMap.clear();
				_currentStateMap.clear();
			}
			Anchor3JNILib.getInstance().closeManager(_catcherPtr);
		}
		_catcherPtr = 0;
	}
	
	/**
	 * Opens a cache for the playlist and folder, starts it and returns its id. Returns -1 when
	 * offline or when the manager handle is not positive.
	 */
	public int startCatcherDownloading(String m3u8Path, String filePath)
	{
		int downCatcherId = -1;
		
		if(!Utility.checkNetwork())
			return downCatcherId;
		
		int catcherPtr = getCatcherPtr();
		if(catcherPtr > 0)
		{
			downCatcherId = Anchor3JNILib.getInstance().openCache(catcherPtr, m3u8Path, filePath);
			Anchor3JNILib.getInstance().startCache(catcherPtr, downCatcherId);
		}
		return downCatcherId;
	}
	
	/**
	 * Stops the cache and then closes it; does nothing while no positive manager handle is held.
	 */
	public void stopCatcherDownloading(int downCatcherId)
	{
		if(_catcherPtr > 0)
		{
			Anchor3JNILib.getInstance().stopCache(_catcherPtr, downCatcherId);
			Anchor3JNILib.getInstance().closeCache(_catcherPtr, downCatcherId);
		}
	}
	
	/**
	 * Applies a new slot count. A higher count schedules a fill pass. A lower count stops the most
	 * recently added items one at a time, saving each one's progress and storing it as PENDING.
	 * Example: with 3 active and a new count of 1, the last two are stopped.
	 */
	public void changeDownloadCount(int downloadCount)
	{
		synchronized (_lockObj) 
		{
			if(_currentDownloadArray.size() < downloadCount)
			{
				downloadNext();
			}
			else if(_currentDownloadArray.size() > downloadCount)
			{
				for(;_currentDownloadArray.size() > downloadCount;)
				{
					Downloading item = _currentDownloadArray.get(_currentDownloadArray.size() - 1); 
					int downCatcherId = _currentCatcherMap.get(item.id);
					stopCatcherDownloading(downCatcherId);
					Downloading.updateProgress(item.id, item.progress, item.size, item.duration);
					Downloading.updateStatus(item.id, DOWNLOADSTATUS.PENDING);
					_currentDownloadArray.remove(item);
					_currentCatcherMap.remove(item.id);
					_currentStateMap.remove(item.id);
				}
				refreshDownloadList();
			}
		}
	}
	
	/**
	 * Timer callback that reads each active cache's native state and branches on the state code.
	 * Code 0 is skipped, 1 finishes the item, 3 fails it, and any other code counts as in
	 * progress.
	 */
	private void checkStatus()
	{
		synchronized (_lockObj) 
		{
			if(_catcherPtr > 0 && _currentDownloadArray.size() > 0)
			{
				ArrayList<Downloading> tempList = new ArrayList<Downloading>();
				ArrayList<Integer> resetList = new ArrayList<Integer>();
				for(Downloading item : _currentDownloadArray)
				{
					int downCatcherId = _currentCatcherMap.get(item.id);
					HashMap<String, Integer> stateMap  = _currentStateMap.get(item.id);
					if(stateMap == null)
					{
						// First poll of this item: a lastSaveTime of -1 means no save time has
						// been recorded yet.
						stateMap = new HashMap<String, Integer>();
						stateMap.put("lastSaveTime", -1);
						stateMap.put("lastSpeed", 0);
						stateMap.put("sameSpeedCount", 0);
						_currentStateMap.put(item.id, stateMap);
					}
					Anchor3JNILib.CacheState state = Anchor3JNILib.getInstance().newCacheState();
					Anchor3JNILib.getInstance().getState(_catcherPtr, downCatcherId, state);
					
					switch (state.state)
					{
						default:
							// An in-progress item copies live progress, size and, when positive,
							// duration into the in-memory record.
							if(item.size > 0 && state.fileLen == 0)
							{
								Utility.LogD("Debug", "filelen is zero...");
							}
							
							item.progress = state.progress;
							if(state.duration > 0)
								item.duration = (int)state.duration;
							item.size     = state.fileLen;
							
							int lastSaveTime = stateMap.get("lastSaveTime");;
							int currentTime = (int)(System.currentTimeMillis() / 1000);
							// Progress is written to storage at most about every 30 seconds. The
							// first poll only records the time; later polls save once more than 30
							// seconds have passed. Example: the first poll at t=1000 stores 1000,
							// polls up to t=1030 skip, and t=1031 saves and stores 1031.
							if(lastSaveTime == -1)
							{
								lastSaveTime = currentTime;
								stateMap.put("lastSaveTime", lastSaveTime);
							}
							else if(currentTime - lastSaveTime > 30)
							{
								lastSaveTime = currentTime;
								stateMap.put("lastSaveTime", lastSaveTime);
								Downloading.updateProgress(item.id, state.progress, state.fileLen, item.duration);
							}
							notifyStatusChanged(item.id, state.state, state.speed, state.progress, (int)state.duration, state.fileLen);
							int lastSpeed = stateMap.get("lastSpeed");
							int sameCount = stateMap.get("sameSpeedCount");
							// Stall check: speed plus progress is compared with the previous
							// poll's sum. Equal sums count up and any change resets the count to
							// 0. Example: speed 0 and progress 40 on 122 polls in a row gives a
							// count of 121, which is above 120, so the item is queued for reset.
							if(lastSpeed == state.speed + state.progress)
								sameCount++;
							else
								sameCount = 0;
							stateMap.put("sameSpeedCount", sameCount);
							if(sameCount > MAXSAMESPEEDCOUNT)
							{
								stateMap.put("sameSpeedCount", 0);
								resetList.add(item.id);
							}
							stateMap.put("lastSpeed", (state.speed + state.progress));
							break;
						// For a finished or failed item, the new status is stored and the screens
						// refreshed only if the status changed. The cache is then stopped and the
						// item is collected in tempList for removal after the loop.
						case 1:
						case 3:
							DOWNLOADSTATUS downloadStatus = DOWNLOADSTATUS.DOWNLOADING;
							if(state.state == 1)
							{
								// A finished item is set to progress 100, and its final size and
								// duration are saved.
								downloadStatus = DOWNLOADSTATUS.DOWNLOADED;
								item.progress = 100;
								item.size     = state.fileLen;
								item.duration = (int)state.duration;
								Downloading.updateProgress(item.id, item.progress, item.size, item.duration);
							}
							else if(state.state == 3)
								downloadStatus = DOWNLOADSTATUS.FAILED;
							else
								downloadStatus = DOWNLOADSTATUS.STOPPED;
							if(item.status != downloadStatus)
							{
								item.status = downloadStatus;
								Downloading.updateStatus(item.id, item.status);
								if(downloadStatus == DOWNLOADSTATUS.DOWNLOADED)
								{
									MainActivity mainActivity = MainActivity.getCurrentInstance();
									if(mainActivity != null)
									{
									}
								}
								refreshDownloadList();
							}
							stopCatcherDownloading(downCatcherId);
							tempList.add(item);
							break;
						case 0:
							break;
					}
				}
				// 速度长时间不变的任务在遍历结束后再重置，遍历时不能修改列表
				for(int downloadingId : resetList)
					reset(downloadingId);
				// Finished or failed items leave all three structures after the loop, then a fill
				// pass takes their slots.
				if(tempList.size() > 0)
				{
					for(Downloading item : tempList)
					{
						_currentCatcherMap.remove(item.id);
						_currentStateMap.remove(item.id);
						_currentDownloadArray.remove(item);
					}
					tempList.clear();
					downloadNext();
				}
			}
		}
	}
	
	//通知队列界面每个catcher的状态改变
	public void notifyStatusChanged(int downloadingId, int state, int speed, int progress, int duration, long fileSize)
	{
		Utility.LogD("Debug", String.format("%d, %d, %d, %d, %d, %d", downloadingId, state, speed, progress, duration, fileSize));
		// The six values go into one map under fixed string keys, and the same map object is
		// attached to every message sent.
		HashMap<String, Object> downloadMap = new HashMap<String, Object>();
		downloadMap.put("downloadingId", downloadingId);
		downloadMap.put("state", state);
		downloadMap.put("speed", speed);
		downloadMap.put("progress", progress);
		downloadMap.put("duration", duration);
		downloadMap.put("fileSize", fileSize);
		
		QueneMoreActivity queneMoreActivity = QueneMoreActivity.getInstance();
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if(queneMoreActivity == null || 
		   queneMoreActivity.getMyState() == Const.MYFAVOURITE || 
		   queneMoreActivity.getMyState() == Const.MYUPLOAD ||
		   queneMoreActivity.getMyState() == Const.MYWATCHLATER)
		{
			if(mainActivity != null)
			{
				View view = mainActivity.getCurrentView();
				if(view instanceof QueueView)
				{
					Message message = new Message();
					message.obj = downloadMap;
					message.what = QueueView.MESSAGE_UPDATEDOWNLOADING;
					((QueueView)view).messageListener.sendMessage(message);
				}
			}
			return;
		}
		
		Message message = new Message();
		message.obj = downloadMap;
		message.what = QueneMoreActivity.MESSAGE_UPDATEDOWNLOADING;
		queneMoreActivity.messageListener.sendMessage(message);
		if(mainActivity != null)
		{
			View view = mainActivity.getCurrentView();
			if(view instanceof QueueView)
			{
				Message message1 = new Message();
				message1.obj = downloadMap;
				message1.what = QueueView.MESSAGE_UPDATEDOWNLOADING;
				((QueueView)view).messageListener.sendMessage(message1);
			}
		}
	}
}
