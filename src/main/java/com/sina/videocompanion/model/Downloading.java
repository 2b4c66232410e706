/*
 * Stores each video download as a row of the Downloading table and turns rows back into objects.
 * Every write builds its SQL with String.format, doubling single quotes in text fields. It then
 * gets the DatabaseHelper instance, runs the statement and closes the helper; when no helper is
 * returned, the call does nothing. Status is stored as the enum ordinal, and parseFromDatabase
 * maps it back. Each download also owns a folder named by its id under the downloading folder,
 * which getM3u8Folder creates on demand and the delete methods remove.
 */
package com.sina.videocompanion.model;

import com.sina.videocompanion.util.DatabaseHelper;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 下载数据类 
 */
public class Downloading
{
	/**
	 * The Status column holds these ordinals (PENDING 0 through FAILED 4), so reordering or
	 * inserting constants would change the meaning of stored rows and break the 0–4 mapping in
	 * parseFromDatabase.
	 */
	public static enum DOWNLOADSTATUS{PENDING, DOWNLOADING,STOPPED, DOWNLOADED, FAILED};
	
	public int id;
	public String name;
	public String url;
	public String referrer;
	public int progress;
	public DOWNLOADSTATUS status;
	public long size;
	public int duration;
	public String mediaInfo;
	public int playPosition;
	/**
	 * Persisted as epoch milliseconds; a stored 0 marks a row never played, which is what
	 * getRecent and count type 0 filter out.
	 */
	public Date playTime;
	/**
	 * Lower values are served first, because queue queries sort by Priority and then Id.
	 */
	public int priority;
	public String thumbnailUrl;
	public int downloadVideoId;
	public String downloadVideoInfoUrl;
	
	/**
	 * The playlist file always sits in the per-download folder, so calling this also creates that
	 * folder if it is missing.
	 */
	public static String getM3u8FilePath(int downloadingId)
	{
		return Utility.combinePath(getM3u8Folder(downloadingId), "1.m3u8");
	}
	
	/**
	 * Creates the folder and any parents when absent. A failure to create is only printed, so the
	 * path is returned either way.
	 */
	public static String getM3u8Folder(int downloadingId)
	{
		String folderPath = Utility.combinePath(Setting.getDownloadingFolder(), String.valueOf(downloadingId));
		File folder = new File(folderPath);
		if(!folder.exists())
		{
			try
			{
				folder.mkdirs();
			}
			catch(Exception ex){ex.printStackTrace();}
		}
		return folderPath;
	}
	
	/**
	 * The preview image sits beside the playlist in the same per-download folder.
	 */
	public static String getSamplePath(int downloadingId)
	{
		return Utility.combinePath(getM3u8Folder(downloadingId), "1.png");
	}
	
	public static void insert(Downloading d)
	{
		// Null or empty text is written as an empty string, and quotes are doubled so that it's
		// becomes it''s inside the single-quoted SQL literal.
		String name = (Utility.stringIsEmpty(d.name)) ? "" : d.name.replace("'", "''");
		String url = (Utility.stringIsEmpty(d.url)) ? "" : d.url.replace("'", "''");
		String referrer = (Utility.stringIsEmpty(d.referrer)) ? "" : d.referrer.replace("'", "''");
		String mediaInfo = (Utility.stringIsEmpty(d.mediaInfo)) ? "" : d.mediaInfo.replace("'", "''");
		String thumbnail = (Utility.stringIsEmpty(d.thumbnailUrl)) ? "" : d.thumbnailUrl.replace("'", "''");
		String downloadVideoInfoUrl = (Utility.stringIsEmpty(d.downloadVideoInfoUrl)) ? "" : d.downloadVideoInfoUrl.replace("'", "''");
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			// A new row is queued behind every unfinished download: if the highest priority among
			// non-downloaded rows is 4, this row gets 5. When the scalar comes back empty, the
			// priority set by the caller is kept.
			String sql = String.format("select MAX(Priority) from Downloading where Status<>%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
			String maxPriorityString = dh.executeScalar(sql);
			if(!Utility.stringIsEmpty(maxPriorityString))
			{
				d.priority = Integer.parseInt(maxPriorityString) + 1;
			}
			// Id is left for the database to assign. PlayTime is written as epoch milliseconds,
			// with 0 standing for a null date.
			sql = String.format("insert into Downloading (Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl)" +
					" values ('%1$s','%2$s','%3$s',%4$d,%5$d,%6$d,%7$d,'%8$s',%9$d,%10$d,%11$d,'%12$s',%13$d,'%14$s')", 
					name, url, referrer, d.progress,d.status.ordinal(),d.size,d.duration,mediaInfo, d.playPosition, 
					d.priority, (d.playTime == null) ? 0 : d.playTime.getTime(), thumbnail, d.downloadVideoId, downloadVideoInfoUrl);
			Utility.LogD("downloading insert sql:%s", sql);
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void deleteById(int id)
	{
		// The folder is removed before the row. Because getM3u8Folder creates a missing folder, a
		// folder that did not exist is created here and then deleted.
		String folderPath = getM3u8Folder(id);
		File folder = new File(folderPath);
		Utility.deleteFile(folder);
		String sql = String.format("delete from Downloading where Id=%d", id);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void updateStatus(int id, DOWNLOADSTATUS status)
	{
		// Only the status ordinal changes; progress and priority stay as they were.
		String sql = String.format("update Downloading set Status=%d where Id=%d", status.ordinal(), id);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void updatePriority(int id, int priority)
	{
		String sql = String.format("update Downloading set Priority=%d where Id=%d", priority, id);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void updateProgress(int id, int progress, long size, int duration)
	{
		// Progress, size and duration are written together in one statement, so a reader never
		// sees one updated without the others.
		String sql = String.format("update Downloading set Progress=%d,Size=%d,Duration=%d where Id=%d", progress, size, duration, id);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void update(Downloading d)
	{
		String name = (Utility.stringIsEmpty(d.name)) ? "" : d.name.replace("'", "''");
		String url = (Utility.stringIsEmpty(d.url)) ? "" : d.url.replace("'", "''");
		String referrer = (Utility.stringIsEmpty(d.referrer)) ? "" : d.referrer.replace("'", "''");
		String mediaInfo = (Utility.stringIsEmpty(d.mediaInfo)) ? "" : d.mediaInfo.replace("'", "''");
		String thumbnail = (Utility.stringIsEmpty(d.thumbnailUrl)) ? "" : d.thumbnailUrl.replace("'", "''");
		String downloadVideoInfoUrl = (Utility.stringIsEmpty(d.downloadVideoInfoUrl)) ? "" : d.downloadVideoInfoUrl.replace("'", "''");
		// Rewrites every column of the row matching d.id, so d.status and d.playTime must both be
		// set. Unlike insert, the priority is written exactly as given and is not recomputed.
		String sql = String.format("update Downloading set Name='%s',Url='%s',Referrer='%s',Progress=%d," +
				"Status=%d,Size=%d,Duration=%d,MediaInfo='%s',PlayPosition=%d,Priority=%d,PlayTime=%d," +
				"Thumbnail='%s',DownloadVideoId=%d,DownloadVideoInfoUrl='%s' where Id=%d",
				name, url, referrer, d.progress, d.status.ordinal(),d.size, 
				d.duration, mediaInfo,d.playPosition, d.priority, d.playTime.getTime(), thumbnail,
				d.downloadVideoId, downloadVideoInfoUrl, d.id);
		Utility.LogD("update downloading:%s", sql);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void clearRecent(int type)
	{
		// Type 0 clears play history on every row, 1 deletes downloaded rows, and 2 deletes all
		// other rows; deleted rows take their video folders with them.
		String sql = "";
		if(type == 0)
		{
			sql = "update Downloading set PlayTime=0,PlayPosition=0";
		}
		else if(type == 1)
		{
			sql = String.format("delete from Downloading where Status=%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		}
		else if(type == 2)
		{
			sql = String.format("delete from Downloading where Status<>%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		}
		// The list is read before the delete runs, so folders are removed only for rows the SQL
		// will delete. For example, a STOPPED row with type 2 gives false == false, so its folder
		// is deleted; a DOWNLOADED row with type 2 is kept.
		ArrayList<Downloading> all = (type == 1 || type == 2) ? getDownloading() : null;
		if(all != null)
		{
			for(Downloading d : all)
				if((d.status == DOWNLOADSTATUS.DOWNLOADED) == (type == 1))
					Utility.deleteFile(new File(getM3u8Folder(d.id)));
		}
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void startAll()
	{
		// Every row that is neither downloaded nor already pending (DOWNLOADING, STOPPED and
		// FAILED) goes back to PENDING.
		String sql = String.format("update Downloading set Status=%d where Status!=%d and Status!=%d", DOWNLOADSTATUS.PENDING.ordinal(), DOWNLOADSTATUS.DOWNLOADED.ordinal(), DOWNLOADSTATUS.PENDING.ordinal());
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	public static void stopAll()
	{
		// Only pending and active rows become STOPPED; failed and downloaded rows keep their
		// status.
		String sql = String.format("update Downloading set Status=%d where Status=%d or Status=%d", 
				DOWNLOADSTATUS.STOPPED.ordinal(), 
				DOWNLOADSTATUS.PENDING.ordinal(),
				DOWNLOADSTATUS.DOWNLOADING.ordinal());
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			dh.executeNonQuery(sql);
			dh.close();
		}
	}
	
	/**
	 * Type 0 counts played rows, 1 downloaded rows, 2 unfinished rows and 3 all rows. Any other
	 * type leaves sql empty and returns 0 without querying.
	 */
	public static int getDownloadingCount(int type)
	{
		int count = 0;
		String sql = "";
		if(type == 0)
		{
			sql = "select count(Id) as Count from Downloading where PlayTime>0";
		}
		else if(type == 1)
		{
			sql = String.format("select count(Id) as Count from Downloading where Status=%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		}
		else if(type == 2)
		{
			sql = String.format("select count(Id) as Count from Downloading where Status<>%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		}
		else if(type == 3)
		{
			sql = "select count(Id) as Count from Downloading";
		}
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			if(sql.length() > 0)
			{
				ArrayList<HashMap<String, Object>> dict = dh.query(sql);
				if(dict.size() > 0)
				{
					HashMap<String, Object> countDic = dict.get(0);
					String countString = "";
					if(countDic != null)
					{
						// The count arrives under the alias Count and is cast to String. It is
						// parsed only when non-empty, otherwise 0 is returned.
						countString = (String)countDic.get("Count");
					}
					if(countString.length() > 0)
					{
						count = Integer.parseInt(countString);
					}
				}
			}
			dh.close();
		}
		return count;
	}
	
	//获取所有下载列表
	public static ArrayList<Downloading> getDownloading()
	{
		// Stays null when there are no rows, so callers get null rather than an empty list. Rows
		// come newest Id first.
		ArrayList<Downloading> arrayDownloading = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading order by Id desc");
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			// The helper is closed straight after the query; parsing works only on the returned
			// list.
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				arrayDownloading = getDownloadingFromQueryResult(dict);
			}
		}
		return arrayDownloading;
	}
	
	// 获得所有历史（最近）播放记录，按播放时间降序排列
	public static ArrayList<Downloading> getRecent()
	{
		// Like getDownloading, this returns null rather than an empty list when nothing has been
		// played.
		ArrayList<Downloading> arrayDownloading = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading "
				+ "where PlayTime>0 order by PlayTime desc");
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				arrayDownloading = getDownloadingFromQueryResult(dict);
			}
		}
		return arrayDownloading;
	}
	
	//根据status获取下载列表
	public static ArrayList<Downloading> getDownloading(DOWNLOADSTATUS status)
	{
		ArrayList<Downloading> arrayDownloading = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading where Status=%d",status.ordinal());
		StringBuilder sb = new StringBuilder(sql);
		// Finished downloads are listed by name using Android SQLite's LOCALIZED collation, which
		// follows the device locale. Other statuses follow queue order: Priority, then Id to break
		// ties.
		if(status == DOWNLOADSTATUS.DOWNLOADED)
		{
			sb.append(" order by Name COLLATE LOCALIZED");
		}
		else
		{
			sb.append(" order by Priority,Id");
		}
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sb.toString()); 
			dh.close();
			if(dict != null && dict.size() != 0)
			{
				arrayDownloading = getDownloadingFromQueryResult(dict);
			}
		}
		return arrayDownloading;
	}
	
	//获取未包含Mediainfo的已下载列表
	public static ArrayList<Downloading> getDownloadedWithoutMediainfo()
	{
		// Always returns a list, empty when nothing matches, unlike the getDownloading queries it
		// calls.
		ArrayList<Downloading> arrayDownloaded = getDownloading(DOWNLOADSTATUS.DOWNLOADED);
		ArrayList<Downloading> result = new ArrayList<Downloading>();
		if(arrayDownloaded != null)
		{
			for(Downloading downloading : arrayDownloaded)
			{
				if(Utility.stringIsEmpty(downloading.mediaInfo))
				{
					result.add(downloading);
				}
			}
		}
		return result;
	}
	
	//根据ID获取下载数据
	public static Downloading getDownloadingById(int id)
	{
		Downloading downloading = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading where Id=%d", id);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				// Only the first returned row is used if several match.
				HashMap<String, Object> downloadingDictionary = dict.get(0);
				downloading = parseFromDatabase(downloadingDictionary);
			}
		}
		return downloading;
	}
	
	//根据URL获取下载数据
	public static Downloading getDownloadingByUrl(String url)
	{
		Downloading downloading = null;
		// A null or empty url is searched as '', matching rows stored with an empty Url.
		String u = (Utility.stringIsEmpty(url)) ? "" : url.replace("'", "''");
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading where Url='%s'", u);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				HashMap<String, Object> downloadingDictionary = dict.get(0);
				downloading = parseFromDatabase(downloadingDictionary);
			}
		}
		return downloading;
	}
	
	//根据Referrer获取下载数据
	public static Downloading getDownloadingByReferrer(String referrer)
	{
		Downloading downloading = null;
		// As with URL lookup, only the first matching row is returned, and an empty referrer
		// matches rows saved with an empty string.
		String u = (Utility.stringIsEmpty(referrer)) ? "" : referrer.replace("'", "''");
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading where Referrer='%s'", u);
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				HashMap<String, Object> downloadingDictionary = dict.get(0);
				downloading = parseFromDatabase(downloadingDictionary);
			}
		}
		return downloading;
	}
	
	//根据下载优先级，获取下一条下载数据
	public static Downloading getNextDownloading()
	{
		Downloading downloading = null;
		// Picks the pending row with the lowest priority, with the smaller Id winning ties. For
		// example, rows (priority 2, Id 7) and (priority 2, Id 5) give Id 5. Returns null when
		// nothing is pending.
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,"
				+ "PlayPosition,Priority,PlayTime,Thumbnail,DownloadVideoId,DownloadVideoInfoUrl from Downloading where Status=%d order by Priority,Id limit 1",DOWNLOADSTATUS.PENDING.ordinal());
		
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				HashMap<String, Object> downloadingDictionary = dict.get(0);
				downloading = parseFromDatabase(downloadingDictionary);
			}
		}
		return downloading;
	}
	
	public static ArrayList<Downloading> search(String keyword)
	{
		ArrayList<Downloading> result = null;
		String s = (keyword == null) ? "" : keyword.replace("'", "''");
		// %% produces a literal percent, so keyword abc becomes like '%abc%'. Results are limited
		// to downloaded rows, at most 20, sorted by name; a null keyword matches every name.
		String sql = String.format("select * from Downloading where Name like '%%%s%%' and Status=%d order by Name limit(20)",
				s, DOWNLOADSTATUS.DOWNLOADED.ordinal());
		DatabaseHelper dh = DatabaseHelper.getInstance();
		if(dh != null)
		{
			ArrayList<HashMap<String, Object>> dict = dh.query(sql);
			dh.close();
			if((dict != null) && (dict.size() != 0))
			{
				result = getDownloadingFromQueryResult(dict);
			}
		}
		return result;
	}
	
	/**
	 * Returns null for null or empty input, otherwise a list in input order. Rows for which
	 * parseFromDatabase yields null are skipped.
	 */
	public static ArrayList<Downloading> getDownloadingFromQueryResult(ArrayList<HashMap<String, Object>> arrayDownloadingDictionary)
	{
		ArrayList<Downloading> result = null;
		if((arrayDownloadingDictionary != null) && (arrayDownloadingDictionary.size() > 0))
		{
			result = new ArrayList<Downloading>();
			for(int arrayIndex = 0; arrayIndex < arrayDownloadingDictionary.size(); ++arrayIndex)
			{
				HashMap<String, Object> downloadingDictionary = arrayDownloadingDictionary.get(arrayIndex);
				Downloading downloading = parseFromDatabase(downloadingDictionary);
				if (downloading != null)
				{
					result.add(downloading);
				}
			}
		}
		return result;
	}
	
	/**
	 * Every field is read by column name, so select * works as well as an explicit column list.
	 * Size is the one numeric column cast to String and parsed with Long.parseLong, so it must
	 * hold a numeric string.
	 */
	public static Downloading parseFromDatabase(HashMap<String, Object> downloadingDictionary)
	{
		Downloading result = new Downloading();
		result.id = Utility.parseInt(downloadingDictionary.get("Id"));
		result.name = (String)downloadingDictionary.get("Name");
		result.url = (String)downloadingDictionary.get("Url");
		result.referrer = (String)downloadingDictionary.get("Referrer");
		result.progress = Utility.parseInt(downloadingDictionary.get("Progress"));
		int statusInt = Utility.parseInt(downloadingDictionary.get("Status"));
		// Any status code outside 0–4 falls back to DOWNLOADED.
		DOWNLOADSTATUS status = DOWNLOADSTATUS.DOWNLOADED;
		if(statusInt == 0)
			status = DOWNLOADSTATUS.PENDING;
		else if(statusInt == 1)
			status = DOWNLOADSTATUS.DOWNLOADING;
		else if(statusInt == 2)
			status = DOWNLOADSTATUS.STOPPED;
		else if(statusInt == 3)
			status = DOWNLOADSTATUS.DOWNLOADED;
		else if(statusInt == 4)
			status = DOWNLOADSTATUS.FAILED;
		result.status = status;
		String sizeNumber = (String)downloadingDictionary.get("Size");
		result.size = Long.parseLong(sizeNumber);
		
		result.duration = Utility.parseInt(downloadingDictionary.get("Duration"));
		result.mediaInfo = (String)downloadingDictionary.get("MediaInfo");
		result.playPosition = Utility.parseInt(downloadingDictionary.get("PlayPosition"));
		result.priority = Utility.parseInt(downloadingDictionary.get("Priority"));
		// A stored 0 becomes a Date at the epoch rather than null; insert and update write it back
		// as 0.
		result.playTime = new Date(Utility.parseLong(downloadingDictionary.get("PlayTime")));
		result.thumbnailUrl = (String)downloadingDictionary.get("Thumbnail");
		result.downloadVideoId = Utility.parseInt(downloadingDictionary.get("DownloadVideoId"));
		result.downloadVideoInfoUrl = (String)downloadingDictionary.get("DownloadVideoInfoUrl");
		return result;
	}
}
