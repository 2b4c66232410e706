/*
 * Static helpers used across the app: logging gated by a flag, clock-style strings from seconds or
 * epoch milliseconds, parsing that falls back to zero, dotted version comparison, a static stack
 * of registered activities, path and file-name splitting, lookup of subtitle files beside a video,
 * recursive delete and copy, storage and network checks, a one-time purge of the downloading
 * folder, and dp/px conversion. addContext and removeContext maintain one shared activity list,
 * getCurrentContext reads its tail, and popToMainActivity finishes entries that are not a
 * MainActivity. getSubTitles builds on getFileNameWithoutExt, getExtension and isSubTitle.
 */
package com.sina.videocompanion.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.sina.videocompanion.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utility {
	/**
	 * While this stays false, LogW, LogD and LogE write nothing; setting it true turns on all
	 * three at once.
	 */
	private static final boolean DEBUG = false;
	public static void LogW(String tag, String msg){
		if (DEBUG)
			Log.w(tag, msg);	
	}
	public static void LogD(String tag, String msg){

		if (DEBUG)
			Log.d(tag, msg);
	
	}
	
	public static void LogE(String tag, String msg){
		if (DEBUG)
			Log.e(tag, msg);
	}
	
	/**
	 * Hours are not capped at 24, and a value of 10 or more is printed as is; for example 3725
	 * gives 1 hour, 2 minutes and 5 seconds, which prints as "01:02:05".
	 */
	static public String getTimeToString(int longSeconds) {
		int hours = longSeconds / 3600;
		int minute = (longSeconds % 3600) / 60;
		int second = (longSeconds % 3600) % 60;
		String str = "";
		if (hours > 0) {
			str = str + (hours >= 10 ? hours : "0" + hours);
			str = str + ":";
		} else {
			str = str + "00:";
		}
		str = str + (minute >= 10 ? minute : "0" + minute);
		str = str + ":";
		str = str + (second >= 10 ? second : "0" + second);
		return str;
	}
	
	/**
	 * 获取上传的值
	 * @param longSeconds
	 * @return
	 */
	static public String getUploadTimeString(int longSeconds){
		// The % 60 on minutes drops whole hours, so 3725 seconds and 125 seconds both give
		// "02:05".
		int minute = (longSeconds / 60) % 60;
		int second = (longSeconds) % 60;
		String str = "";
		str = str + (minute >= 10 ? minute : "0" + minute);
		str = str + ":";
		str = str + (second >= 10 ? second : "0" + second);
		return str;
	}
	
	/**
	 * Fields are read in the default time zone. Calendar.MONTH counts from zero, hence the +1. The
	 * result is date and time separated by two spaces.
	 */
	public static String getTimeStringTwo(long epgStartTime) {
		Date currentDateTime = new Date();
		currentDateTime.setTime(epgStartTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDateTime);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		StringBuffer currentTime = new StringBuffer();
		currentTime.append(Setting.formateData(year))
						   .append("-")
						   .append(Setting.formateData(month))
						   .append("-")
						   .append(Setting.formateData(day))
						   .append("  ")
						   .append(Setting.formateData(hour))
				           .append(":")
				           .append(Setting.formateData(minute))
				           .append(":")
				           .append(Setting.formateData(second));
		return currentTime.toString() ;
	}

    public static String getStringFromFormat(String format, String value)
    {
        // String.replace is literal, not a regex, so every "$1" in the format is replaced.
        return format.replace("$1", value);
    }

    public static boolean stringIsEmpty(String str)
    {
        return (str == null || str.length() == 0);
    }
    
    /**
     * Null, empty or non-numeric text all give 0, so a caller cannot tell a real "0" from bad
     * input.
     */
    public static int parseInt(String str)
    {
    	int result = 0;
    	if (!stringIsEmpty(str))
    	{
            try {
            	result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            	result = 0;
            }
    	}
    	
    	return result;
    }
    
    /**
     * If parsing fails, the Date created here is returned, so the caller gets the current time
     * rather than null.
     */
    public static Date parseDate(String str, String formatStr)
    {
    	SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date date = new Date();
        try {
			date = format.parse(str);
		} catch (ParseException e) {

		}
        return date;
    }

    /**
     * Returns 1 when newVersion is higher, -1 when it is lower or either string is empty, and 0
     * otherwise. Only oldVersion's segments are walked, so "1.2" against "1.2.1" gives 0. A
     * missing new segment counts as 0, so "1.2.1" against "1.2" gives -1.
     */
    public static int compareVersion(String oldVersion, String newVersion)
    {
    	if (stringIsEmpty(newVersion) || stringIsEmpty(oldVersion))
    		return -1;

    	String[] olds = oldVersion.split("\\.");
    	String[] news = newVersion.split("\\.");

    	for(int i=0;i<olds.length;i++)
    	{
    		int m = parseInt(olds[i]);
    		int n = 0;
    		if (i < news.length)
    			n = parseInt(news[i]);

    		if (m > n)
    			return -1;
    		else if (m < n)
    			return 1;
    	}

    	return 0;
    }
    
    /**
     * Activities in registration order, created on the first addContext; the last entry is treated
     * as the current one.
     */
    private static ArrayList<Context> _contextList = null;
    public static void popToMainActivity()
    {
    	if (_contextList != null)
    	{
    		for (Context context : _contextList)
    		{
    			if (!(context instanceof MainActivity))
    			{
    				// The cast assumes every registered context is an Activity. Finished
    				// activities stay in the list until removeContext is called.
    				Activity activity = (Activity)context;
    				activity.finish();
    			}
    		}
    	}
    }
    
    public static void addContext(Context context)
    {
    	if (_contextList == null)
    	{
    		_contextList = new ArrayList<Context>();
    	}

    	_contextList.add(context);
    }

    public static void removeContext(Context context)
    {
    	if (_contextList != null)
    	{
    		_contextList.remove(context);
    	}
    }

    /**
     * Falls back only one step: if the last entry is finishing, the one before it is returned, or
     * null when it is the only entry.
     */
    public static Context getCurrentContext()
    {
    	Context context = null;
    	if (_contextList != null && _contextList.size() != 0)
    	{
    		context = _contextList.get(_contextList.size() - 1);
    		Activity activity = (Activity)context;
    		if (activity.isFinishing()) {
    			context = _contextList.size() <= 1 ? null : _contextList.get(_contextList.size() - 2);
    		}
    	}
		return context;
    }
    
	/**
	 * Takes the text after the last slash and strips the extension; "a/b.mp4" gives "b", while for
	 * "a.dir/file" the dot comes before the slash, so the result is "file".
	 */
	public static String getFileNameWithoutExt(String fileName) {	
		String name = "";
		if(fileName != null && fileName.length()>0) {
			int dotIndex = fileName.lastIndexOf('.');
			int slashIndex = fileName.lastIndexOf('/');
			if(dotIndex <= slashIndex) {
				name = fileName.substring(slashIndex+1);
			} else {
				name = fileName.substring(slashIndex+1, dotIndex);
			}
		}
		return name;
	}
	
	/**
	 * 获取视频的名字，包括后缀.
	 * @param fileName
	 * @return
	 */
	public static String getVideoName(String fileName){
		String name = "";
		if(fileName != null && fileName.length()>0) {
			int slashIndex = fileName.lastIndexOf('/');
			name = fileName.substring(slashIndex+1);
		}
		return name;
	}
	
	/**
	 * A dot before the last slash is not an extension, so "a.b/c" gives "" and "x/movie.srt" gives
	 * "srt".
	 */
	public static String getExtension(String fileName) {		
		String ext = "";
		if(fileName != null && fileName.length()>0) {
			int dotIndex = fileName.lastIndexOf('.');
			int slashIndex = fileName.lastIndexOf('/');
			if(dotIndex > -1  && dotIndex > slashIndex) {
				ext = fileName.substring(dotIndex+1);
			}
		}
		return ext;
	}
	
	/**
	 * isSubTitle compares against these entries ignoring case.
	 */
	public static final String[] SUBTITLE_EXTS = new String[] {
	"idx",
	"sub",
	"srt",
	"ssa",
	"ass",
	"smi",
	"utf",
	"utf8",
	"utf-8",
	"rt",
	"aqt",
	"txt",
	"usf",
	"jss",	 
	"cdg",
	"psb",
	"mpsub",
	"mpl2",
	"pjs",
	"dks",
	"",
	};
	
	/**
	 * For "/sd/v/film.mp4", files "film.srt" and "film.en.srt" in the same folder give "srt" and
	 * "en.srt". Each candidate must start with "film." and its final extension must be a subtitle
	 * type. Directories are skipped, as is any suffix equal to the video's own extension.
	 */
	public static String[] getSubTitles(final String filePath) {
		ArrayList<String> results = new ArrayList<String>();
		
		final String name = getFileNameWithoutExt(filePath);
		final String ext = getExtension(filePath);
		// Subtracts name, extension and one more character. For "/sd/v/film.mp4" this is 14-4-3-1,
		// giving "/sd/v/". With no extension, the extra character removed is the slash, which
		// still names the same folder.
		final String path = filePath.substring(0, filePath.length()-name.length()-ext.length()-1);
		File folder = new File(path);
		File[] files = folder.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String fileName) {
				String curExt = Utility.getExtension(fileName);
				return Utility.isSubTitle(curExt) && fileName.startsWith(name+".");
			}			
		});
		
		// listFiles returns null when the path is not a readable directory.
		if (files != null && files.length > 0) {
			for (File file : files) {
				String curExt = file.getName().substring(name.length() + 1);
				if (!file.isDirectory() && !curExt.equalsIgnoreCase(ext) ) {
					results.add(curExt);
				}
			}
		}

		return results.toArray(new String[0]);
	}
	
	/**
	 * Counts slashes and ignores one trailing slash: "/sdcard/video" has 2 and passes, "/sdcard/"
	 * counts 1 and fails, and "/" is rejected outright.
	 */
	public static boolean isApplicableFolder(String folderPath) {
		int nCount = 0;
		for(int i = 0; i < folderPath.length(); i++) {
			if (folderPath.charAt(i) == '/') {
				nCount++;
			}
		}
		if (folderPath.length() == 1) {
			return false;
		}
		else if (folderPath.endsWith("/")) {
			// a trailing slash does not add a folder level
			nCount--;
		}
		return nCount >= 2;
	}
	
	public static boolean isSubTitle(String ext) {
		if ( ext == null || ext == "")
			return false;
		// The match ignores case, so "SRT" counts as a subtitle.
		for(String st : SUBTITLE_EXTS) {
			if (st.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Puts exactly one slash at the join when path1 ends with one or path2 starts with one, so
	 * "a/" plus "/b" gives "a/b". If either part is empty, the other is returned unchanged, and ""
	 * when both are empty.
	 */
	public static String combinePath(String path1, String path2) {
		String result = null;
		if (stringIsEmpty(path1)) {
			result = path2;
		}
		else if (stringIsEmpty(path2)) {
			result = path1;
		}
		else {
			if (!path1.endsWith("/")) {
				result = path1+"/";
			}
			else {
				result = path1;
			}
			if (path2.startsWith("/")) {
				result += path2.substring(1);
			}
			else {
				result += path2;
			}
		}
		
		return stringIsEmpty(result)?"":result;
	}
	
  /**
    * 刪除檔案.
    * @param file
    */
   public static void deleteFile(File file) {
       // Removes children first so that each directory is empty by the time its own delete runs;
       // the results of delete are ignored.
       File files[];
       if (file.exists()) {
           if (file.isFile()) {
               file.delete();
           } else if (file.isDirectory()) {
               files = file.listFiles();
               for (int i = 0; i < files.length; i++) {
                   deleteFile(files[i]);
               }   
           }
           file.delete();
       }
   }
  
   /**
    * Only Integer and String are converted; any other type, such as Long, returns 0, as do null
    * and malformed strings.
    */
   public static int parseInt(Object o){
   int result = 0;
   if(o == null)
       return 0;
   try{
       if(o instanceof Integer)
           return ((Integer)o).intValue();
       if(o instanceof String)
           return Integer.parseInt((String)o);
       
   }catch(Exception e){
       result = 0;
   }
   return result;
   }
   
   /**
    * Only Long and String are converted, so an Integer argument returns 0.
    */
   public static long parseLong(Object o){
   long result = 0;
   if(o == null)
       return 0;
   try{
       if(o instanceof Long)
           return ((Long)o).longValue();
       if(o instanceof String)
           return Long.parseLong((String)o);
       
   }catch(Exception e){
       result = 0;
   }
   return result;
   }
   
   public static InetAddress intToInet(int value) {  
	    byte[] bytes = new byte[4];  
	    for(int i = 0; i < 4;i++) {  
	        bytes[i] = byteOfInt(value, i);  
	    }  
	    InetAddress adr = null;
		try {
			adr = InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {

		}
	    return adr;  
	}  
	  
	/**
	 * The cast keeps the low 8 bits after the shift, so which in 0 to 3 picks bytes from least to
	 * most significant.
	 */
	public static byte byteOfInt(int value, int which) {  
	    int shift = which * 8;  
	    return (byte) (value >> shift);  
	}

	/**
	 * False when the status is None, and also when it is WWAN and the "NetworkConfig" setting
	 * parses as true; "true" is the fallback passed when reading that setting. Every other status
	 * returns true.
	 */
	public static boolean checkNetwork(){
		Reachability.NetworkStatus status = Reachability.getNetworkStatus();
		boolean state = Boolean.parseBoolean(Setting.getConfig("NetworkConfig", Boolean.toString(true)));
		if(status == Reachability.NetworkStatus.None){
           return false;
        }
        if(status == Reachability.NetworkStatus.WWAN && state){	
        	return false;
        }
        return true;
	}
	
		/**
		 * byte转化单位
		 */
	   public static String getFileSizeString(long fileSizeBytes) {
	       // Every size from 1 to 1023 bytes reports "1KB". Larger sizes use 1024-based steps, so
	       // 1536 gives "1.5KB" and 1572864 gives "1.5MB". String.format uses the default locale,
	       // so the decimal separator can be a comma.
	       if (fileSizeBytes == 0)
	           return "0KB";
	       if (fileSizeBytes < 1024)
	           return "1KB";
	       if (fileSizeBytes < 1048576) {
	           return String.format("%.1fKB", fileSizeBytes / 1024.0f);
	       }
	       if (fileSizeBytes < 1073741824) {
	           return String.format("%.1fMB", fileSizeBytes / 1024.0f / 1024.0f);
	       }
	       // GB
	       return String.format("%.1fGB", fileSizeBytes / 1024.0f / 1024.0f / 1024.0f);
	   }
	
	   /**
	    * 复制文件到指定路径
	    * @param srcPath    待复制的文件名
	    * @param dstPath   目标文件名
	    */
	   public static boolean copyFile(String srcPath,String dstPath) {
	       
	       int bytesum = 0;
	       try {         

	           File oldfile = new File(srcPath); 
	           // A missing source returns false without touching dstPath; an existing destination
	           // is overwritten.
	           if (oldfile.exists()) { //文件存在时 
	               InputStream inStream = new FileInputStream(srcPath); //读入原文件 
	               FileOutputStream fs = new FileOutputStream(dstPath); 
	               byte[] buffer = new byte[1444];
	               int byteread = 0; 
	               while ( (byteread = inStream.read(buffer)) != -1) { 
	                   bytesum += byteread; //字节数 文件大小 
	                   fs.write(buffer, 0, byteread); 
	               } 
	               inStream.close(); 
	               fs.close();
	               return true;
	           }
	           return false;
	       }
	       catch (Exception e) { 
	    	   Utility.LogD("test", "复制单个文件操作出错"); 
	           e.printStackTrace(); 
	           return false;
	       } 
	   } 
	   
	   /**
	    * 判断sd卡是否可读
	    * @return
	    */  
	   public static boolean isSDCardOK(){
	       // Only checks that the external storage directory exists and is readable.
	       File sd = Environment.getExternalStorageDirectory();  
	       if(sd.exists() && sd.canRead())
	    	   return true;
	       else
	    	   return  false;
	   }
	   
	   /**
	    * 判断sd卡是否可写
	    * @return
	    */  
	   public static boolean isSDCardCanWrite(){
	       File sd = Environment.getExternalStorageDirectory();  
	       if(sd.exists() && sd.canWrite())
	    	   return true;
	       else
	    	   return  false;
	   }
   
	   public static void clean(){
		   try
		   {
			   long start = System.currentTimeMillis();
				// A stored value that is missing or unparseable reads as 0, so the download folder
				// is purged.
				int lastCleanTime =  Utility.parseInt(Setting.getConfig("CleanTime", "0"));
				int currentTime = (int)(System.currentTimeMillis() / 1000);
				if(lastCleanTime <= 0){
					Utility.deleteFile(new File(Setting.getDownloadingFolder()));
				   Utility.LogD("test", "清空成功");
				}
				// The current epoch seconds are written every time, so later calls find a positive
				// value and skip the purge.
				Setting.setConfig("CleanTime", String.valueOf(currentTime));
				Utility.LogD("Debug", "clean: " + (System.currentTimeMillis() - start));
		   }
		   catch (Exception e)
		   {
			   e.printStackTrace();
		   }
		}
	   
	   /**
	    * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 保证在不同手机显示效果一致
	    * @param dpValue
	    * @return
	    */
		public static int dip2px(Context context , float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
			// density 1.5 is 4.5, which becomes 5.
			return (int) (dpValue * scale + 0.5f);
		}

		/**
		 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
		 * @param pxValue
		 * @return
		 */
		public static int px2dip(Context context, float pxValue) {
			final float scale =context.getResources().getDisplayMetrics().density;
			// Uses the same rounding in reverse: 5px at density 1.5 is about 3.33, which becomes
			// 3.
			return (int) (pxValue / scale + 0.5f);
		}
}
