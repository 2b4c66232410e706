/*
 * Turns JSON items from several video feeds into Video records and pulls play addresses out of raw
 * info responses. Each parse method maps one feed's key names onto the public fields, sets
 * sourceType for some feeds, and often builds an info-request address by URL-encoding a page link
 * or appending a program key. Every key is read in its own try block, so a missing key prints a
 * stack trace and leaves that field at null or 0 while the other fields still fill in. The
 * is-predicates then classify a record by its sourceType and by which address fields a parser
 * filled.
 */
package com.sina.videocompanion.model;

import com.sina.videocompanion.util.JsonType;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//每个视频实例的相关信息
public class Video implements Serializable {
	public static final String UPLOAD = "upload";
	public static final String LATERLOOK = "laterlook";
	public static final String FAVITER = "faviter";
	public static final String DOWNLOADING = "download";
	public String videoUid;
	public int feefId;  //收费视频id
	public int videoId;
	public String videoInfoUrl, m3u8, videoUrl;
	public String title, description, duration, thumbnailUrl, commentId;
	public int commentCount;  //评论数,收藏会用到
	public String videoType, videoCount, shareUrl, name_fl;
	public int viewTimes; // view time, this is online video access fields.
	/**
	 * Several parsers leave this null, so the predicates below treat such records as neither
	 * manual nor program.
	 */
	public JsonType sourceType;  // sourceType 视频来源 例如本地视频 在线视频
	public String channelType;
	public int rid;
	public int position;
	public String scidString;
	
	/**
	 * True only for manual items that carry both an info address and a play address. In
	 * parseFocusImage, the name_fl link branch sets both. The live branch sets only videoUrl, so a
	 * live item is manual but not a manual program.
	 */
	public boolean isManualProgram() {
		return sourceType == JsonType.MANUALCOMMENT && !Utility.stringIsEmpty(videoInfoUrl) &&
				!Utility.stringIsEmpty(videoUrl);
	}
	
	public boolean isManual() {
		return sourceType == JsonType.MANUALCOMMENT;
	}
	
	/**
	 * A record counts as a program when it came from a program-style feed, or when it is a manual
	 * item carrying both addresses.
	 */
	public boolean isProgram() {
		return this.sourceType == JsonType.CHANNEL_DAPIAN || isManualProgram();
	}
	
	/**
	 * Classifies a focus-image item by its "url" value. The result is a program id, a live link,
	 * or one of three page-link shapes. Title and thumbnail are read first and survive even if the
	 * link section fails.
	 */
	public static Video parseFocusImage(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		Video videoItemInfo = new Video();

		// title
		try {
			videoItemInfo.title = itemObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// thumb
		try {
			videoItemInfo.thumbnailUrl = itemObject.getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A missing "type" or "url" makes getString throw before any branch runs. The record is
		// then returned with only title and thumbnail set.
		try {
			String type = itemObject.getString("type");
			String link = itemObject.getString("url");
			if (link == null) {
				return null;
			}
			// A value without an http prefix is taken as a bare program id and appended to the
			// program query. The item's "type" is kept as channelType.
			if (!link.startsWith("http")) {
				//如果是栏目或者包含栏目的任何子类，都通过栏目请求
				videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?program_id=" + link;
				videoItemInfo.sourceType = JsonType.CHANNEL_DAPIAN;
				videoItemInfo.channelType = type;
			} else if (Setting.isLiveVideoUrl(link)) {  //直播视频
				videoItemInfo.videoUrl = link;
				videoItemInfo.sourceType = JsonType.MANUALCOMMENT;
				videoItemInfo.channelType = "手动推荐";
			} else {
				// This matches a path of the form /v/b/<digits>-<digits>.html. The pattern is
				// compiled case-insensitively, so the prefix matches in any case.
				String regex = "^http://video\\.sina\\.com\\.cn/v/b/([0-9]+)-([0-9]+)\\.html$";
				Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(link);
				if (matcher.matches()) {
					// The link is split on '/', '-' and '.'. For a path ending in 123-456.html,
					// the last three tokens are "123", "456" and "html", so index length-3 yields
					// 123. Note that this branch leaves sourceType and shareUrl unset.
					String[] ids = link.split("/|-|\\.");
					videoItemInfo.videoId = Utility.parseInt(ids[ids.length - 3]);
					videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url=" + URLEncoder.encode(link);
				} else {
					// This matches /m/<letters>_<digits>.html. With CASE_INSENSITIVE set, the
					// letter class also accepts uppercase.
					regex = "^http://video\\.sina\\.com\\.cn/m/[a-z]+_[0-9]+\\.html$";
					pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
					matcher = pattern.matcher(link);
					if (matcher.matches()) {
						// Splitting a path ending abc_789.html on '/', '_' and '.' gives "abc",
						// "789", "html" as the last tokens. So name_fl becomes "abc" and the sid
						// becomes "789".
						String[] ids = link.split("/|_|\\.");
						videoItemInfo.name_fl = ids[ids.length - 3];
						videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?name_fl=" + videoItemInfo.name_fl;
						videoItemInfo.videoUrl = "http://video.sina.com.cn/interface/movie/openapi/getVideo.php?sid=" + ids[ids.length - 2];
					} else {
						// This is the third link shape. If it does not match either, videoInfoUrl
						// stays null, but the link is still kept below as the share address.
						regex = "^http://video\\.sina\\.com\\.cn/p/news/s/v/[0-9]+-[0-9]+-[0-9]+/[0-9]+\\.html$";
						pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
						matcher = pattern.matcher(link);
						if (matcher.matches()) {
							videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url=" + URLEncoder.encode(link);
						}
					}
					// Every link that misses the first pattern reaches this point. That includes
					// the name_fl and news shapes as well as unmatched links, and all of them are
					// marked as manual recommendations.
					videoItemInfo.shareUrl = link;
					videoItemInfo.sourceType = JsonType.MANUALCOMMENT;
					videoItemInfo.channelType = "手动推荐";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result is non-null whenever the input was non-null, even when every key was missing.
		return videoItemInfo;
	}
	
	public static Video parseFocusItem(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		Video videoItemInfo = new Video();
		
		//videoId
		try {
			// getInt already returns an int. The value is boxed and then unboxed back into the
			// primitive field.
			videoItemInfo.videoId  = Integer.valueOf(itemObject.getInt("vid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// thumb
		try {
			videoItemInfo.thumbnailUrl = itemObject.getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// title
		try {
			videoItemInfo.title = itemObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// the video info url.
		try {
			// The info address embeds the page link URL-encoded as a query value. The raw link is
			// read again below and stored as the share address.
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(itemObject.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the share url use in webpage.
		try {
			videoItemInfo.shareUrl = itemObject.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return videoItemInfo;
	}
	
	/**
	 * Maps a program listing entry. Its info address is built from the entry's name_fl key, not
	 * from a page link.
	 */
	public static Video parseVideo(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		Video videoItemInfo = new Video();
		
		// sourceType is set before any key is read. The record is therefore classified as a
		// program even if every later read fails.
		videoItemInfo.sourceType = JsonType.CHANNEL_DAPIAN;
		
		// title
		try {
			videoItemInfo.title = itemObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// describe
		try {
			videoItemInfo.description = itemObject.getString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// thumb
		try {
			videoItemInfo.thumbnailUrl = itemObject.getString("thumb_12090");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		try {
			videoItemInfo.commentCount = itemObject.getInt("comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// duration.
		try {
			// video_length is kept as text, exactly as received.
			String duration = itemObject.getString("video_length");
			videoItemInfo.duration = duration;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		try {
			videoItemInfo.videoCount = itemObject.getString("video_count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?name_fl=" + itemObject.getString("name_fl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	public static Video parseNews(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		Video videoItemInfo = new Video();
		
		//Id
		try {
			videoItemInfo.commentId = itemObject.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// title
		try {
			videoItemInfo.title = itemObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// thumb
		try {
			videoItemInfo.thumbnailUrl = itemObject.getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the video info url, download and parse.
		try {
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(itemObject.getString("url"));
		} catch (JSONException nativeJSONException) {
			nativeJSONException.printStackTrace();
		}
		
		// the share url use in webpage.
		try {
			videoItemInfo.shareUrl = itemObject.getString("url");
		} catch (JSONException nativeJSONException) {
			nativeJSONException.printStackTrace();
		}
		return videoItemInfo;
	}
	
	/**
	 * Maps a music feed entry. The share address comes from "playlink", and the info address is
	 * derived from it, so the order of these two steps matters.
	 */
	public static Video parseMusic(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		Video videoItemInfo = new Video();
		
		videoItemInfo.sourceType = JsonType.CHANNEL_MUSIC;
		
		//videoId
		try {
			// "vid" is read as a string and parsed; a non-numeric value leaves the id at 0.
			videoItemInfo.videoId  = Integer.parseInt(itemObject.getString("vid"));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		// title
		try {
			// The raw title is passed through the setting formatter and then trimmed of
			// surrounding whitespace.
			String title = Setting.getDescribeFormateString(itemObject.getString("title"));
			videoItemInfo.title = title.trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// thumb
		try {
			videoItemInfo.thumbnailUrl = itemObject.getString("imagelink");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// the share url
		try {
			videoItemInfo.shareUrl = itemObject.getString("playlink");
		} catch (JSONException nativeJSONException) {
			nativeJSONException.printStackTrace();
		}
		
		// the video info url, built from the share url.
		try {
			// The broad catch also absorbs the failure from encoding a null shareUrl, which
			// happens when "playlink" was missing above.
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(videoItemInfo.shareUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// duration.
		try {
			videoItemInfo.duration = itemObject.getString("duration");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	/**
	 * Maps a detail entry of a program-style feed. It sets the numeric id, text fields and comment
	 * count, but builds no address.
	 */
	public static Video parseDapian(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		Video videoItemInfo = new Video();
		videoItemInfo.sourceType = JsonType.CHANNEL_DAPIAN;
		
		//videoId
		try {
			videoItemInfo.videoId  = itemObject.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// title
		try {
			videoItemInfo.title = itemObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// describe
		try {
			videoItemInfo.description = itemObject.getString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// thumb
		try {
			videoItemInfo.thumbnailUrl = itemObject.getString("thumb_s");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// duration.
		try {
			videoItemInfo.duration = itemObject.getString("video_length");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			videoItemInfo.commentCount = itemObject.getInt("comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	/**
	 * Maps one episode of a program set. It takes the id from sd_vid and builds a play address
	 * only when ipad_vid holds a usable value.
	 */
	public static Video parseDapiancomset(JSONObject itemObject) {
		if (itemObject == null) return null;
		Video videoItemInfo = new Video();
		
		//title
		try {
			videoItemInfo.title  = itemObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// videoId
		try {
			String temp = itemObject.getString("sd_vid");
			// An empty sd_vid leaves videoId at 0. A non-empty value is parsed as a decimal int.
			if (temp != null && temp.length() > 0) {
				videoItemInfo.videoId = Integer.parseInt(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		// the play url.
		try {
			String temp = itemObject.getString("ipad_vid");
			// An empty or "0" ipad_vid means there is no playable stream, so videoUrl stays null.
			// Otherwise the key is read again as an int to build the play query.
			if (temp != null && temp.length() > 0 && !temp.equals("0")) {
				videoItemInfo.videoUrl = "http://v.iask.com/v_play_ipad.php?vid="+itemObject.getInt("ipad_vid");
			}
			
			if (temp.equals("0")) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	
	/**
	 * Maps a related-program entry. It records id, title and name_fl only and builds no addresses.
	 */
	public static Video parseDapianRelationcomset(JSONObject itemObject) {
		if (itemObject == null) return null;
		Video videoItemInfo = new Video();
		
		// videoId
		try {
			videoItemInfo.videoId  = itemObject.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		//title
		try {
			videoItemInfo.title  = itemObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//name_fl
		try {
			videoItemInfo.name_fl  = itemObject.getString("name_fl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	/**
	 * Returns only the thumbnail address of a related entry, or null when the input or the key is
	 * missing.
	 */
	public static String parseBluckRelationcomsetThumbUrl(JSONObject itemObject) {
		if (itemObject == null) {
			return null;
		}
		
		String thumbUrl = null;
		//thumb url
		try {
			thumbUrl = itemObject.getString("thumb_400300");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return thumbUrl;
	}
	
	/**
	 * Maps a related entry whose keys are in upper case ("TITLE", "URL"). The play address doubles
	 * as the link encoded into the info address.
	 */
	public static Video parseCommontRelationcomset(JSONObject itemObject) {
		if (itemObject == null) return null;
		Video videoItemInfo = new Video();
		
		// videoId
		try {
			videoItemInfo.videoId  = itemObject.getInt("vid");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		//uid
		try {
			videoItemInfo.videoUid  = itemObject.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		//title
		try {
			videoItemInfo.title  = itemObject.getString("TITLE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// the video url and the video info url.
		try {
			// If "URL" is missing, both videoUrl and videoInfoUrl stay null because they share
			// this try block.
			videoItemInfo.videoUrl = itemObject.getString("URL");
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(videoItemInfo.videoUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//thumb url
		try {
			videoItemInfo.thumbnailUrl  = itemObject.getString("thumburl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	/**
	 * Maps a related program entry. Its info address is built from name_fl inside the same try
	 * block, so a missing name_fl leaves both fields null.
	 */
	public static Video parseBluckBusterRelationcomset(JSONObject itemObject) {
		if (itemObject == null) return null;
		Video videoItemInfo = new Video();
		
		//title
		try {
			videoItemInfo.title  = itemObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//name_fl
		try {
			videoItemInfo.name_fl  = itemObject.getString("name_fl");
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?name_fl=" + videoItemInfo.name_fl;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoItemInfo;
	}
	
	/**
	 * Parses a raw info response text and returns its "ipad_url" value. It returns null when the
	 * text is not valid JSON or lacks the key.
	 */
	public static String parseVideoUrl(String videoInfoString){
	
		String resultVideoUrl = null;
		// nextValue reads only the first JSON value in the text. The result is cast on the
		// expectation that it is an object.
		JSONTokener json = new JSONTokener(videoInfoString);
		try {
			JSONObject videInfoObject = (JSONObject)json.nextValue();
			resultVideoUrl = videInfoObject.getString("ipad_url");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return resultVideoUrl;
	}
	
	
	/**
	 * Extracts the "ios" entry from a live-stream response text, or returns null on a JSON
	 * failure.
	 */
	public static String parseLiveVideo(String videoInfoString){
		
		String resultVideoUrl = null;
		JSONTokener json = new JSONTokener(videoInfoString);
		try {
			JSONObject videInfoObject = (JSONObject)json.nextValue();
			resultVideoUrl = videInfoObject.getString("ios");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return resultVideoUrl;
	}
	
	/**
	 * Reads the same "ios" key as parseLiveVideo, so for the same input it returns the same value.
	 */
	public static String parseLiveVideoM3u8(String videoInfoString){
		
		String resultVideoUrlM3U8 = null;
		JSONTokener json = new JSONTokener(videoInfoString);
		try {
			JSONObject videInfoObject = (JSONObject)json.nextValue();
			resultVideoUrlM3U8 = videInfoObject.getString("ios");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return resultVideoUrlM3U8;
	}
	
	/**
	 * Maps a ranking-list entry. The share link is kept and also URL-encoded into the info
	 * address, in one try block.
	 */
	public static Video parseTopVideo(JSONObject itemObject) {
		
		if (itemObject == null) return null;
		Video videoItemInfo = new Video();
		
		//title
		try {
			videoItemInfo.title  = itemObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// the share url.
		try {
			videoItemInfo.shareUrl = itemObject.getString("url");
			videoItemInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(videoItemInfo.shareUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return videoItemInfo;
	}	
	
	/**
	 * Maps an entry from the user's upload list. It keeps the direct play address, the "length"
	 * duration and the scid string.
	 */
	public static Video parseUploadVideo(JSONObject itemObject) {
		if (itemObject == null) return null;
		Video uploadVideo = new Video();
		
		//title
		try {
			uploadVideo.title  = itemObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//thumb url.
		try {
			uploadVideo.thumbnailUrl = itemObject.getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//duration.
		try {
			uploadVideo.duration = itemObject.getString("length");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//video url
		try {
			uploadVideo.videoUrl = itemObject.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//scid
		try {
			uploadVideo.scidString = itemObject.getString("scid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadVideo;
	}
}
