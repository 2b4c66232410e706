/*
 * Holds app-wide settings as static helpers: fixed storage paths, builders for the network
 * addresses the app requests, and typed getters and setters over a key-value configuration store
 * reached through DatabaseHelper. Many URL helpers return String.format patterns whose %s and %d
 * placeholders the caller fills, so the arguments must match the pattern that was chosen. Every
 * configuration accessor fetches the DatabaseHelper instance, reads or writes one key and closes
 * it again; when no instance exists, getters fall back to a default and setters store nothing.
 * File helpers empty the video cache recursively, a text cleaner strips markup and entities from
 * descriptions, and a free-space check warns while downloads are active or queued.
 */
package com.sina.videocompanion.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.sina.videocompanion.R;
import com.sina.videocompanion.model.ChannelFilter;
import com.sina.videocompanion.model.Downloading;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Setting {
	/**
	 * Absolute path inside the app's private data area, returned as-is by getScriptFolder; it has
	 * no trailing slash, unlike the cache folder below.
	 */
	private final static String _scriptFolder = "/data/data/com.sina.videocompanion/files";
	/**
	 * Trailing slash included; cleanVideoCacheFolder empties this folder but leaves the folder
	 * itself in place.
	 */
	private final static String _videoCacheFolder = "/data/data/com.sina.videocompanion/temp/";
	/**
	 * Fixed external-storage root returned by getLocalFolder and used by getDownloadingFolder as
	 * the parent of its fallback Download folder.
	 */
	private final static String _sinaFolder = "/mnt/sdcard/SinaVideo/";
	/**
	 * 脚本目录
	 * @return
	 */
	public static String getScriptFolder(){
		return _scriptFolder;
	}
	
	/**
	 * 缓存目录
	 * @return
	 */
	public static String getVideoCacheFolder(){
		return _videoCacheFolder;
	}
	
	/**
	 * Deletes every entry under the cache folder through deleteFile; returns at once when the
	 * folder is absent or listFiles gives null or nothing.
	 */
	public static void cleanVideoCacheFolder() {
		File appRoot=new File(_videoCacheFolder);
		if (!appRoot.exists()) {
			return;
		}
		
		File[] files = appRoot.listFiles();
		if (files == null || files.length <= 0) {
			return;
		}
		
		for (File file : files) {
			deleteFile(file);
		}
	}
	
	/**
	 * Returns true only when a marker file with a fixed name exists on external storage; the
	 * file's content is never read.
	 */
	public static boolean isTest() {
		File test = new File("/mnt/sdcard/FC831B07-7903-44B7-9D7E-BB1D7BA7FFF5");
		if (test.exists())
			return true;
		return false;
	}
	/**
	 * Removes a file or a whole directory tree depth-first: children are deleted before their
	 * parent because File.delete fails on a non-empty directory. Null or missing files are
	 * ignored, and delete's boolean result is not checked, so a failed delete is not reported.
	 */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
	/**
	 * 日期格式化为字符串(yyyyMMdd)
	 * @param timeCompare 与今天相差的天数
	 * @return
	 */
	public static String getCurrentDate(int timeCompare){
		Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        // Shifting by DAY_OF_YEAR rolls across month and year ends, so an offset of -1 on the
        // first day of a month yields the last day of the previous month.
        c.add(Calendar.DAY_OF_YEAR, timeCompare);
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1 before padding.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        // Each part is zero-padded to two digits by formateData; a four-digit year passes through
        // unchanged, giving an eight-character yyyyMMdd string.
        sb.append(formateData(year)).append(formateData(month)).append(formateData(day));
        return sb.toString();
	}
	
	public static String getUploadUrl(String url_s){
		// The stream id is placed inside square brackets in the path, without encoding.
		return "http://gslb.yixia.com/stream/[" + url_s + "].mp4";
	}
	
	/**
	 * Pads values below 10 with a leading zero: 7 gives "07", 12 gives "12". A negative value is
	 * also below 10, so -3 gives "0-3".
	 */
	public static String formateData(int dataTime){
		String returnData = "";
		if(dataTime < 10){
			returnData = "0"+dataTime;
		} else {
			returnData = dataTime +"";
		}
		return returnData;
	}
	
	public static String getTVLiveUrl() {
		return "http://img1.ezhun.com/sina_epg/";
	}
	
	public static String getCommontUrl(String commontKey){
		// The num parameter follows getResultCount, so it changes with the ResultCount setting;
		// the key is appended without encoding.
		return "http://interface.video.sina.com.cn/related_video/related_video.php?key=" + commontKey + "&num=" + getResultCount();
	}
	
	public static String getBlockbusteUrl(String vid){
		return "http://video.sina.com.cn/interface/movie/openapi/getVideoYouLike.php?name_fl=" + vid;
	}
/**
 * 搜索地址
 * @param sType 搜索分类类型
 * @param sOrder 搜索排序类型
 * @return
 */
	public static String getSearchUrl(SearchFilterType sType, SearchSortType sOrder) {
		// Returned as a String.format pattern: the caller supplies the query for %s and the start
		// offset for %d.
		String url = "http://203.0.113.10/intravideo/srm.php?qjson=%s";
		// A null sType is not equal to NONE, so the inner null check is what keeps ordinal() from
		// being called on null; the same pairing guards sOrder below.
		if (sType != SearchFilterType.NONE ) {
			if(sType != null){
				// After String.format the doubled percent sign becomes a single one, leaving %20,
				// an encoded space, before the clause. The type is sent as the enum's ordinal, so
				// reordering SearchFilterType constants changes the value sent.
				url += "%%20x_where:type==" + sType.ordinal();
			}
		}
		if (sOrder != SearchSortType.NONE ) {
			if(sOrder != null){
				// The sort clause uses the lowercased constant name, so renaming a SearchSortType
				// constant changes the request.
				url +=  "%%20x_sort:" + sOrder.name().toLowerCase();
			}
		}
		// Example with a type whose ordinal is 2, no sort, and the default count: the pattern ends
		// qjson=%s%%20x_where:type==2&num=20&start=%d.
		url += "&num=" + Setting.getResultCount() + "&start=%d";
		return url;
	}

	/**
	 * 搜索热词地址
	 * @return
	 */
	public static String getSearchKeywordsUrl(){
		return "http://videoadmin-hzs.stor.sinaapp.com/hotkey.json";
	}
	
	// 电视直播
	public static String getLiveUrl() {
		return "http://platform.sina.com.cn/video_pc_client/program_list?app_key=YOUR_LIVE_APP_KEY";	
	}
	
	public static String getLiveVideoM3u8(int tvRequestId) {
		return "http://live.video.sina.com.cn/client4/port/get_m3u8.json?rid=" + tvRequestId + "";
	}
	
	/**
	 * A URL counts as live when, ignoring case, it starts with http: or list: and either ends in
	 * .m3u8 or contains live_proxy_dll anywhere; "LIST:abc.M3U8" is live, while an https: address
	 * never is. Null or empty input gives false.
	 */
	public static boolean isLiveVideoUrl(String videoUrl) {
		if(videoUrl!=null&&videoUrl.length()!=0){
			videoUrl = videoUrl.toLowerCase();
			return (videoUrl.startsWith("http:")||videoUrl.startsWith("list:"))&&(videoUrl.endsWith(".m3u8")||videoUrl.contains("live_proxy_dll"));
		}
		return false;
	}
	
	/**
	 * 节目请求地址URL
	 * @return
	 */
	public static String getEpgUrl() {
		return "http://videoadmin.sinaapp.com/webservice/askliveprogram.php";	
	}
	/**
	 * 播放列表地址
	 * @param vid
	 * @return
	 */
	public static String getPlayListUrl(int vid) {
		// A fresh random float in [0,1) is formatted with %f, six decimal places, so each call
		// carries a different rnd value; vid fills %d.
		Random r = new Random();
		float rnd = r.nextFloat();
		String url = String.format("http://platform.sina.com.cn/playurl/v_play?app_key=YOUR_PLAY_APP_KEY&vid=%d&rnd=%f", vid, rnd);
		return url;
	}
	
	/**
	 * 精彩推荐图片节目地址
	 * @return
	 */
	public static String getCommendFocusImageUrl() {
		return "http://video.sina.com.cn/517/2011/1215/1.json";
	}
	
	/**
	 * 精彩推荐item节目地址
	 * @return
	 */
	public static String getCommendFocusItemUrl() {
		return "http://hi.video.sina.com.cn/video/videointerface/list.php?dpc=1&not_info=1";
	}
	
	public static String getManualCommendItemListUrl() {
		return "http://video.sina.com.cn/517/2012/0312/3.xml";
	}
	
	/**
	 * Parameters map by position, not by name: uid fills start and type fills limit, while vid
	 * goes into id without encoding.
	 */
	public static String getUploadUrl(int uid, int type, String vid){
		return "http://gslb.yixia.com:8000/sina_videos.php?start=" + uid + "&limit=" + type + "&mode=paike&paikeapp=1&id=" + vid;
	}
	
	private final static int CONFIG_RESULTCOUNTDEFAULT = 20; 
	private final static String CONFIG_RESULTCOUNT = "ResultCount";
	/**
	 * Falls back to 20 when the setting is missing, not a number, or zero or negative; a stored
	 * "0" and a stored "abc" both give 20.
	 */
	public static int getResultCount(){
		int count = getConfigInt(CONFIG_RESULTCOUNT, CONFIG_RESULTCOUNTDEFAULT);
		if(count <= 0)
			count = CONFIG_RESULTCOUNTDEFAULT;
		return count;
	}
	
	/**
	 * Picks a String.format pattern by channel type; the caller must format it with arguments that
	 * match the chosen pattern. Types not listed return an empty string.
	 */
	public static String getChannelURL(int cType, ChannelFilter filter) {
		String url = "";
		
		// Placeholders: category %s, page %d, topid %d; pagesize comes from getResultCount,
		// whereas each roll-list pattern below fixes show_num at 20.
		String headURLIsMovie = "http://video.sina.com.cn/interface/movie/category.php?category=%s&page=%d&pagesize="+ getResultCount() + "&liststyle=1&topid=%d"; 
		// Takes two %s categories and then the page; the SPORTS, PLAYGAME, FASHION, CHILDCARE, GKK
		// and ECONOMIC patterns fix cat_1 and take one %s plus the page.
		String headURLIsNews = "http://api.roll.news.sina.com.cn/zt_list?channel=video&cat_1=%s&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
		// Takes one cat_1 category and the page; headURLIsNewsSpcialALL below takes a cat_4
		// category and the page.
		String headURLIsNewsSpcial = "http://api.roll.news.sina.com.cn/zt_list?channel=v&cat_1=%s&show_num=20&show_all=1&page=%d&format=json&tag=1&show_ext=1";
		String headURLIsNewsSpcialALL = " http://api.roll.news.sina.com.cn/zt_list?channel=v&cat_4=%s&show_num=20&show_all=1&page=%d&format=json&tag=1&show_ext=1";
		
		if (cType == ChannelType.MOVIE) {
			url = headURLIsMovie;
		}
		else if(cType == ChannelType.TELEPLAY){
			url = headURLIsMovie;
		}
		else if(cType == ChannelType.ARTS){
			url = headURLIsMovie;
		}
		else if(cType == ChannelType.CARTOON){
			url = headURLIsMovie;
		}
		else if(cType == ChannelType.JLP){
			url = headURLIsMovie;
		}
		else if(cType == ChannelType.NEWS){
			url = headURLIsNews;
		}
		else if(cType == ChannelType.SPORTS){
			url = "http://api.roll.news.sina.com.cn/zt_list?channel=video&cat_1=xlty&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
		}
		else if(cType == ChannelType.PLAYGAME){
			url = "http://api.roll.news.sina.com.cn/zt_list?channel=video&cat_1=yyyl&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
		}
		else if(cType == ChannelType.FUNNY){
			// With no filter the pattern has only the page %d placeholder; a filter named 全部
			// switches to the cat_4 pattern and any other filter to the cat_1 pattern, both
			// needing a category and a page.
			if (filter == null) {
				url = " http://api.roll.news.sina.com.cn/zt_list?channel=v&cat_4=gx1&show_num=20&show_all=1&page=%d&format=json&tag=1&show_ext=1";
			} else {
				if (filter.getFilterName().equals("全部")) {
					url = headURLIsNewsSpcialALL;
				} else {
					url = headURLIsNewsSpcial;
				}
			}
		}
		else if(cType == ChannelType.PAIKE){ // 派客
			// Same selection as FUNNY, except that a specific filter uses a cat_1 pattern without
			// show_ext.
			if (filter == null) {
				url = "http://api.roll.news.sina.com.cn/zt_list?channel=v&cat_4=pk&show_num=20&show_all=1&page=%d&format=json&tag=1&show_ext=1";
			} else {
				if (filter.getFilterName().equals("全部")) {
					url = headURLIsNewsSpcialALL;
				} else {
					url = "http://api.roll.news.sina.com.cn/zt_list?channel=v&cat_1=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
				}
			}
		}
		else if(cType == ChannelType.SOFTVIDEO){
			if (filter == null) {
				url = "http://api.roll.news.sina.com.cn/zt_list?channel=v&cat_4=yc3&show_num=20&show_all=1&page=%d&format=json&tag=1&show_ext=1";
			} else {
				if (filter.getFilterName().equals("全部")) {
					url = headURLIsNewsSpcialALL;
				} else {
					url = headURLIsNewsSpcial;
				}
			}
		}
		else if(cType == ChannelType.FASHION){
			url = "http://api.roll.news.sina.com.cn/zt_list?channel=video&cat_1=nxpd&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
		}
		else if(cType == ChannelType.CHILDCARE){
			url = "http://api.roll.news.sina.com.cn/zt_list?channel=video&cat_1=xlbb&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
		}
		else if(cType == ChannelType.GKK){
			url = "http://api.roll.news.sina.com.cn/zt_list?channel=edu&cat_1=sjdjmxspgkk&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=2";
		}
		else if(cType == ChannelType.ECONOMIC){
			url = "http://api.roll.news.sina.com.cn/zt_list?channel=video&cat_1=cj3&cat_2=%s&show_num=20&show_all=1&page=%d&format=json&tag=1";
		}
 		return url;
	}
	
	/**
	 * Builds a music list URL from five optional filters; each filter that is non-null and not
	 * named 全部 adds a /name_value path segment from its parameter name and value, otherwise
	 * nothing.
	 */
	public static String getChannelMusicUrl(ChannelFilter stFilter, ChannelFilter arFilter, ChannelFilter agFilter, ChannelFilter tyFilter, ChannelFilter veFilter, SortType sort){
		
		String urlStr = "";
		String st = (stFilter != null && !stFilter.getFilterName().equals("全部")) ? String.format("/%s_%s", stFilter.getParameterName(), stFilter.getParameterValue()) : "";
		String ar = (arFilter != null && !arFilter.getFilterName().equals("全部")) ? String.format("/%s_%s", arFilter.getParameterName(), arFilter.getParameterValue()) : "";
		String ag = (agFilter != null && !agFilter.getFilterName().equals("全部")) ? String.format("/%s_%s", agFilter.getParameterName(), agFilter.getParameterValue()) : "";
		String ty = (tyFilter != null && !tyFilter.getFilterName().equals("全部")) ? String.format("/%s_%s", tyFilter.getParameterName(), tyFilter.getParameterValue()) : "";
		String ve = (veFilter != null && !veFilter.getFilterName().equals("全部")) ? String.format("/%s_%s", veFilter.getParameterName(), veFilter.getParameterValue()) : "";
		 
		if(sort == SortType.TIME){
			// The doubled %%d survives the first String.format as %d, so the result is still a
			// pattern for the caller's page number.
			urlStr = "http://mv.video.sina.com.cn/api/music%s%s%s%s%s?page=%%d";
		}else{
			urlStr = "http://mv.video.sina.com.cn/api/music%s%s%s%s%s/or_play_times?page=%%d";
		}
		
		// Example: only stFilter set, with parameter name a and value 3, and sort TIME gives
		// .../api/music/a_3?page=%d; any other sort, null included, inserts /or_play_times before
		// the query.
		urlStr = String.format(urlStr, st,ar,ag,ty,ve);
		return urlStr;
	}
	
	public static String getVideoInfoUrl() {
		// Pattern with one %d for the program id.
		return "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?program_id=%d";
	}
	
	public static String getCommentUrl() {
		// Placeholders in order: channel, news id, page number.
		return "http://comment5.news.sina.com.cn/page/info?oe=utf-8&format=json&jsvar=pagedata&channel=%s&newsid=%s&group=0&page=%d&list=all";
	}
	
	public static String getSendCommentUrl() {
		// Four %s placeholders in order: channel, news id, content, access token.
		return "http://comment5.news.sina.com.cn/cmnt/submit_client?usertype=sinaVideo&from=sinaVideo_android&oe=utf-8&ie=utf-8&format=json&channel=%s&newsid=%s&content=%s&source=YOUR_COMMENT_SOURCE&access_token=%s";
	}
	
	public static String getReplyCommentUrl() {
		// Like the send pattern, with a fifth %s for patent placed between content and access
		// token.
		return "http://comment5.news.sina.com.cn/cmnt/submit_client?usertype=sinaVideo&from=sinaVideo_android&oe=utf-8&ie=utf-8&format=json&channel=%s&newsid=%s&content=%s&patent=%s&source=YOUR_COMMENT_SOURCE&access_token=%s";
	}
	
	public static String getRegisterUrl() {
		return "http://weibo.cn/dpool/ttt/h5/reg.php";
	}
	
	public static String getForgetPasswordUrl() {
		return "http://weibo.cn/dpool/ttt/h5/reg.php";
	}
	
	/**
	 * Returns a ranking pattern for the channel and list type, usually with one %d for the number
	 * of items to show. The MUSIC hot list is a fixed address with no placeholder, while the
	 * EDUCATION hot list and any unlisted channel or topType give an empty string, so callers must
	 * check for empty before formatting.
	 */
	public static String getTopUrl(int channelType, TopType topType) {
		String url = "";
		if (channelType == ChannelType.ALL) {
			if (topType == TopType.HOT) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sphhzpx&top_time=today&top_show_num=%d&top_order=DESC&js_var=sphhzpx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzf&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzf_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.NEWS) {//新闻频道
			if (topType == TopType.HOT) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sp_xw_pdpx&top_time=today&top_show_num=%d&top_order=DESC&js_var=sp_xw_pdpx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfxw&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfxw_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.SPORTS) {
			if (topType == TopType.HOT) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=tysp&top_time=today&top_show_num=%d&top_order=DESC&js_var=tysp_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfty&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfty_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.PLAYGAME) {
			if (topType == TopType.HOT) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sp_yl_pdpx1&top_time=today&top_show_num=%d&top_order=DESC&js_var=sp_yl_pdpx1_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfyl&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfyl_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.MUSIC) {
			if (topType == TopType.HOT) {
				url = "http://mv.video.sina.com.cn/api/music/or_play_times/?page=1";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfyl1&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfyl1_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.FUNNY) {
			if (topType == TopType.HOT) {
				url = "http://top.v.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=gx&top_time=today&top_show_num=%d&top_order=DESC&js_var=gx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfgx&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfgx_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.ORIGINAL) {
			if (topType == TopType.HOT) {
				url = "http://top.v.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=yc&top_time=today&top_show_num=%d&top_order=DESC&js_var=yc_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfyc&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfyc_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.EDUCATION) {
			if (topType == TopType.HOT) { // 教育
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfjy&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfjy_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.PAIKE) {
			if (topType == TopType.HOT) { // 派客
				url = "http://top.v.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=pk&top_time=today&top_show_num=%d&top_order=DESC&js_var=pk_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfpk&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfpk_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.TECHNOLOGY) {
			if (topType == TopType.HOT) { // 科技
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sp_kj_pdpx&top_time=today&top_show_num=%d&top_order=DESC&js_var=sp_kj_pdpx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfkj&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfkj_1_data&data_type=json";
			}
		} else if (channelType == 25) {
			if (topType == TopType.HOT) { //财经
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sp_cj_pdpx&top_time=today&top_show_num=%d&top_order=DESC&js_var=sp_cj_pdpx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfcj&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfcj_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.CAR) {
			if (topType == TopType.HOT) { // 汽车
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sp_qc_pdpx&top_time=today&top_show_num=%d&top_order=DESC&js_var=sp_qc_pdpx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfqc&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfqc_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.FASHION) {
			if (topType == TopType.HOT) { // 女性
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=sp_nx_pdpx&top_time=today&top_show_num=%d&top_order=DESC&js_var=sp_nx_pdpx_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfnx&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfnx_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.GAME) {
			if (topType == TopType.HOT) { // 游戏
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=yxsp&top_time=today&top_show_num=%d&top_order=DESC&js_var=yxsp_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfyx&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfyx_1_data&data_type=json";
			}
		} else if (channelType == ChannelType.CHILDCARE) {
			if (topType == TopType.HOT) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=yesp&top_time=today&top_show_num=%d&top_order=DESC&js_var=yesp_1_data&data_type=json";
			} else if (topType == TopType.WEIBO) {
				url = "http://top.video.sina.com.cn/ws/GetTopDataList.php?top_type=day&top_cat=wbrmzfye&top_time=today&top_show_num=%d&top_order=DESC&js_var=wbrmzfye_1_data&data_type=json";
			}
		}
		return url;
	}
	
	/**
	 * Builds the ad request with a fresh ten-character random token; url is URL-encoded, or sent
	 * as empty text when Utility.stringIsEmpty reports it empty.
	 */
	public static String getAdUrl(int vid, int v_length, String url, String pos) {
		String str = "1234567890abcdefghijklmnopqrstuvwxyz";
		char[] chars = new char[10];
	    for (int i = 0; i < chars.length; i++) {
	        // Each character comes from the 36-symbol alphabet: Math.random() is scaled to
	        // [0,10000), truncated and reduced mod 36; for example 0.12345 gives 1234, and 1234 %
	        // 36 = 10 picks 'a'.
	        chars[i] = str.charAt((int) (Math.random() * 10000.0) % str.length());
	    }
	    String rnd_s = String.valueOf(chars);
		String adUrl = String.format("http://t.p4p.sina.com.cn/twitter/vt.php?client=android&pos=%s&vid=%d&v_length=%d&rnd=%s&url=%s", pos, vid, v_length, rnd_s, Utility.stringIsEmpty(url)?"":URLEncoder.encode(url));
		return adUrl;
	}
	
	static private final String CONFIG_BRIGHTNESS = "Brightness";
	static private final String CONFIG_SCRIPTRREADY = "ScriptReady";
	static private final String CONFIG_SCRIPTRVERSION = "ScriptVersion";
	
	/**
	 * Used by getBrightness when no value is stored.
	 */
	static private final int CONFIG_BRIGHTNESSEFAULT = 6;
	static public final int CURRENT_SCRIPT_VERSION = 7;
	
	/**
	 * Reads the stored value as text and parses it; a null result keeps the default of 6, and text
	 * that is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getBrightness(){
		String b = getConfig(CONFIG_BRIGHTNESS);
		int res = CONFIG_BRIGHTNESSEFAULT;
		if(b != null && b != "")
			res = Integer.parseInt(b);
		return res;
	}
	
	public static void setBrightness(int v){
		setConfig(CONFIG_BRIGHTNESS, String.valueOf(v));
	}
	
	/**
	 * Returns false when no DatabaseHelper instance exists; Boolean.parseBoolean treats null, or
	 * anything other than "true" in any case, as false.
	 */
	public static Boolean getScriptState(){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return false;
		String s = db.getConfig(CONFIG_SCRIPTRREADY);
		boolean b = Boolean.parseBoolean(s);
		db.close();
		return b;
	}
	
	/**
	 * Stores the flag as "true" or "false"; a null argument throws on toString before anything is
	 * written.
	 */
	public static void setScriptState(Boolean scriptReady){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return;
		db.setConfig(CONFIG_SCRIPTRREADY, scriptReady.toString());
		db.close();
	}
	
	/**
	 * Returns 0 when no helper is available; otherwise the stored text goes through
	 * Utility.parseInt.
	 */
	public static int getScriptVersion(){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return 0;
		int v = Utility.parseInt(db.getConfig(CONFIG_SCRIPTRVERSION));
		db.close();
		return v;
	}
	
	public static void setScriptVersion(int v){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return;
		db.setConfig(CONFIG_SCRIPTRVERSION, String.valueOf(v));
		db.close();
	}
	
	public static final String CONFIG_UPGRADE_LASTTIME = "config_upgrade_lasttime";
	
	/**
	 * The helper is closed before parsing, and a missing or non-numeric value yields 0 because the
	 * parse exception is swallowed.
	 */
	public static long getLastUpgradeTime(){
		DatabaseHelper db = DatabaseHelper.getInstance();
		long result = 0;
		if(db == null)
			return result;
		String s = db.getConfig(CONFIG_UPGRADE_LASTTIME);
		db.close();
		if(Utility.stringIsEmpty(s) == false){
			try
			{
				result = Long.valueOf(s);
			}
			catch(Exception ex){}
		}
		return result;
	}
	
	public static void setLastUpgradeTime(long time){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return;
		db.setConfig(CONFIG_UPGRADE_LASTTIME, String.valueOf(time));
		db.close();
	}
	
	public static int getUpgradeInterval(){
		return 168;
	}
	
	public static int getCacheSeconds(){
		return 60;
	}
	
	private final static String CONFIG_DOWNLOADFOLDER = "download_folder";
	/**
	 * Parses the stored text as an int, keeping def when the value is null, empty or not a number.
	 */
	private static int getConfigInt(String key, int def) {
		String v = getConfig(key);
		int result = def;
		if(v != null && v.length() > 0) {
			try
			{
				result = Integer.valueOf(v);
			}
			catch(NumberFormatException ne){}
		}
		
		return result;
	}
	/**
	 * Returns an empty string when no helper exists; otherwise it returns whatever the helper
	 * gives, and each caller in this class checks that result for null.
	 */
	private static String getConfig(String key){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return "";
		String s = db.getConfig(key);
		db.close();
		return s;
	}
	
	/**
	 * When no helper instance is available, nothing is stored and no error is raised.
	 */
	public static void setConfig(String key, String value){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return;
		db.setConfig(key, value);
		db.close();
	}
	
	/**
	 * Unlike the one-argument getConfig, this returns def both when no helper exists and when the
	 * stored value is empty.
	 */
	public static String getConfig(String key, String def){
		DatabaseHelper db = DatabaseHelper.getInstance();
		String s = "";
		if(db == null)
			return def;
		s = db.getConfig(key);
		db.close();
		return Utility.stringIsEmpty(s)?def:s;
	}
	
	/**
	 * 格式化视频描述
	 * @param strings
	 * @return
	 */
	public static String getDescribeFormateString(String strings){
		// Null or empty input returns ""; any other input comes back trimmed with a tab in front.
		if (strings != null && strings.length() != 0) {
			// Each pass cuts from the first "<" to the first ">" after it, along with every
			// identical copy of that span; it repeats until no "<" has a ">" after it.
			while (strings.contains("<") && strings.indexOf(">", strings.indexOf("<")) > 0) {
				String temp = strings.substring(strings.indexOf("<"),
						strings.indexOf(">", strings.indexOf("<")) + 1);
				strings = strings.replace(temp, "");
			}
			// Escaped paragraph tags and &amp;nbsp; are handled before &amp; is decoded further
			// down, so they are matched in their double-escaped form.
			while (strings.contains("&lt;p&gt;")) {
				strings = strings.replace("&lt;p&gt;", "");
			}
			while (strings.contains("&amp;nbsp;")) {
				strings = strings.replace("&amp;nbsp;", " ");
			}
			while (strings.contains("&lt;/p&gt;")) {
				strings = strings.replace("&lt;/p&gt;", "");
			}
			// Any stray > left over, such as one with no < before it, is removed outright.
			while (strings.contains(">")) {
				strings = strings.replace(">", "");
			}

			// Removes escaped tags from "&lt;" through the next "&gt;"; the +4 is the length of
			// "&gt;".
			while (strings.contains("&lt;")) {
				strings = strings.replace(strings.substring(strings
						.indexOf("&lt;"), strings.indexOf("&gt;") + 4), "");
			}

			// Plain &nbsp; becomes a tab here, whereas the double-escaped form above became a
			// space.
			if (strings.contains("&nbsp;")) {
				strings = strings.replaceAll("&nbsp;", "\t");
			}
			// &amp; is decoded only after the escaped-tag passes, so a "&amp;lt;" in the text
			// becomes "&lt;" and is kept rather than stripped.
			while (strings.contains("&amp;")) {
				// The loop repeats until no &amp; remains, so nested escapes such as &amp;amp;
				// collapse fully to a single &.
				strings = strings.replace("&amp;", "&");
			}
			// Quote entities are decoded after &amp;, so an input of &amp;quot; ends up as a
			// literal quote mark.
			while (strings.contains("&quot;")) {
				strings = strings.replace("&quot;", "\"");
			}

			while (strings.contains("&apos;")) {
				strings = strings.replace("&apos;", "'");
			}

			while (strings.contains("&#039;")) {
				strings = strings.replace("&#039;", "'");
			}
			// The tab is prefixed after trimming, so input made only of markup returns a lone tab.
			strings = "\t" + strings.trim();
		} else {
			strings = "";
		}
		return strings;
	}
	
	public static final String CONFIG_AUTOPLAYNEXT = "AutoPlayNext";
	
	/**
	 * Same pattern as getScriptState: false without a helper, and only a stored "true" in any case
	 * gives true.
	 */
	public static Boolean getAutoPlayNext(){
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return false;
		String s = db.getConfig(CONFIG_AUTOPLAYNEXT);
		boolean b = Boolean.parseBoolean(s);
		db.close();
		return b;
	}
	
	public static final String CONFIG_LOCKED = "config_controlpanel_locked";
	/**设置锁屏幕的状态*/
	public static void setLockedState(int isLocked){
		
		// The int is stored as its decimal text under CONFIG_LOCKED.
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return;
		
		String s = String.valueOf(isLocked);
		db.setConfig(CONFIG_LOCKED, s);
		db.close();
		
	}
	/**获取锁屏幕的上一次锁屏幕的状态*/
	public static int getLockedState(){
		
		// Defaults to 0 when no helper exists or nothing is stored; a stored value that is not an
		// integer makes Integer.valueOf throw.
		int result = 0;
		DatabaseHelper db = DatabaseHelper.getInstance();
		if(db == null)
			return result;
		
		String s = db.getConfig(CONFIG_LOCKED);
		
		db.close();
		
		if(s != null && s != "")
		{
			result = Integer.valueOf(s).intValue();
		}
		
		return result;
	}
	
	public static String getLocalFolder() {
		String folder = _sinaFolder;
		return folder;
	}
	
	/**
	 * Prefers the configured download_folder and creates it if needed; if the setting is empty, or
	 * mkdirs fails or is refused, it falls back to the Download folder under getLocalFolder,
	 * created when missing.
	 */
	public static String getDownloadingFolder() {
		String folder = getConfig(CONFIG_DOWNLOADFOLDER);
		if(folder != null && folder.length() > 0) {
			File file = new File(folder);
			if(!file.exists()) {
				try {
					// Returns the configured path only when mkdirs succeeds; a failure clears
					// folder so the fallback below is used.
					if(file.mkdirs())
						return folder;
					else
						folder = null;
				}
				catch (SecurityException e) {
					// A SecurityException is printed and treated like a failed mkdirs.
					e.printStackTrace();
					folder = null;
				}
			}
			else
				return folder;
		}
		// folder is empty here when the configured folder could not be created, or when the stored
		// value itself was null or empty.
		if(Utility.stringIsEmpty(folder)) {
			folder = Utility.combinePath(Setting.getLocalFolder(), "Download");
			File file = new File(folder);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return folder;
	}
	
	public static int getDownloadCount() {
		return 1;
	}
	
	
	/**
	 * Returns false when mounted external storage has under 512 MB free and true otherwise,
	 * including when storage is not mounted.
	 */
	public static boolean checkFreeSpace() {
		String sdcard = Environment.getExternalStorageState();
		if(sdcard.equals(Environment.MEDIA_MOUNTED))
			{
			    File abs = Environment.getExternalStorageDirectory();
			    StatFs fs = new StatFs(abs.getPath());
			    long blocks = fs.getBlockSize();
			    // Free bytes are block size times available blocks; for example 4096-byte blocks
			    // with 100000 available give 409600000 bytes, or 390 MB after the two divisions,
			    // which is below the limit.
			    long remain = blocks * fs.getAvailableBlocks();
			    // 剩余空间不足512MB
			    if(remain/1024/1024 < 512)
			    {
			    	boolean result = false;
			    	// The warning dialog appears only when a download is running or another is
			    	// queued; with neither, low space still returns false but shows nothing.
			    	ArrayList<Downloading> downloadings = Downloading.getDownloading(Downloading.DOWNLOADSTATUS.DOWNLOADING);
			    	if(downloadings != null && downloadings.size() > 0)
			    		result = true;
			    	if(!result) {
			    		Downloading next = Downloading.getNextDownloading();
			    		if(next != null)
			    			result = true;
			    	}
			    	if(result){
			    		// The dialog is built on Utility.getCurrentContext(), and its yes button
			    		// has an empty listener.
			    		Context context = Utility.getCurrentContext();
			    		new MyDialog(context).setIcon(R.drawable.nowifi_icon).setTitle(R.string.title_download_nospace).setMessage(R.string.msg_download_nospace).setPositiveButton(R.string.yes_button, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).create(null).show();
			    	}
			    	
			    	return false;
			    }
		}
		return true;
	}
}
