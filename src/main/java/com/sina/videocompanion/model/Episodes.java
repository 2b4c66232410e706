/*
 * Builds Episodes entries from JSON objects of four shapes: film detail records, ordinary clip
 * records, child episode records and search results. Each parser returns null for a null object
 * and otherwise a new instance filled from that shape's keys. Every key is read in its own try
 * block, so a missing or mistyped key logs a stack trace and leaves only that field at its default
 * while the rest are still read.
 */
package com.sina.videocompanion.model;

import com.sina.videocompanion.util.JsonType;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields inherited from Video, such as title, description and thumbnailUrl, are filled by the same
 * parsers as the fields declared here.
 */
public class Episodes extends Video implements Serializable {

	/**
	 * 视频分集的实体类
	 */
	
	private static final long serialVersionUID = 1L;
	public String timeLength;					//视频时长
	public String addTime;						//电影添加时间
	public String updateTime;					//电影更新时间
	
	public int episodeCount;					//视频分集的集数
	
	public String year;							//视频发行年份	
	public String type;							//视频类型
	/**
	 * Genre names indexed by numeric code minus one; parseDapianvideo maps each comma-separated
	 * code in "type" to an entry here.
	 */
	private static String[] videotype={
		"剧情","喜剧","爱情","动作","惊悚","犯罪","恐怖","冒险",
		"家庭","伦理","动画","悬疑","短片","战争","歌舞","传记",
		"历史","古装","运动","武侠","儿童","青春","纪实","科幻魔幻",
		"黑色幽默",
	};
	public String director;
	public String artist;						//表演者
    /**
     * Child episode list, reached only through the accessors below; none of the four parsers sets
     * it.
     */
    public ArrayList<Video> episodesps;


    public ArrayList<Video> getEpisodesps() {
        return episodesps;
    }

    public void setEpisodesps(ArrayList<Video> episodesps) {
        this.episodesps = episodesps;
    }

    /**
     * Reads a film detail record; the share link is a fixed detail-page prefix followed by
     * name_fl, so a missing name_fl leaves both name_fl and shareUrl unset.
     */
    public static Episodes parseDapianvideo(JSONObject jsonObject){
		if (jsonObject == null){
			return null;
		}else{
			Episodes episodeVideo = new Episodes();
			String tempString = "";
			try{episodeVideo.episodeCount = jsonObject.getInt("video_count"); }catch(JSONException e){e.printStackTrace();}				
			try{episodeVideo.name_fl = jsonObject.getString("name_fl"); }catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.thumbnailUrl = jsonObject.getString("thumb_400300"); }catch(JSONException e){e.printStackTrace();}
			
			try{episodeVideo.shareUrl = "http://video.sina.com.cn/movie/detail/" + jsonObject.getString("name_fl");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.title = jsonObject.getString("name");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.director = jsonObject.getString("director");}catch(JSONException e){e.printStackTrace();}
			try{
				tempString = jsonObject.getString("desc"); 
				episodeVideo.description = Setting.getDescribeFormateString(tempString);
			}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.artist = jsonObject.getString("artist");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.duration = jsonObject.getString("video_length");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.year = jsonObject.getString("pyear");}catch(JSONException e){e.printStackTrace();}
			try{
				// For "3,1" this yields "爱情 剧情 " with a trailing space. A non-numeric or empty
				// code, or one outside 1 to 25, leaves the type unset.
				String videotemp[]=jsonObject.getString("type").split(",");
				String videoclassfital = "";
				for(int n=0;n<videotemp.length;n++){
					videoclassfital+= videotype[Integer.parseInt(videotemp[n])-1]+" ";
				}
				episodeVideo.type = videoclassfital; 
			}catch(JSONException | RuntimeException e){e.printStackTrace();}
			try{episodeVideo.commentCount = jsonObject.getInt("comment");}catch(JSONException e){e.printStackTrace();}
			
			return episodeVideo;
		}
	}
	/**
	 * Reads an ordinary clip record, keeping its uid, channel, comment id and play count, and
	 * reformatting its thumbnail link, length and publish time.
	 */
	public static Episodes paresCommonVideo(JSONObject jsonObject){
		if (jsonObject == null){
			return null;
		}else{
			Episodes episodeVideo = new Episodes();
			String tempString = "";
			
			try{episodeVideo.videoId = jsonObject.getInt("vid");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.videoUid = jsonObject.getString("uid");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.channelType = jsonObject.getString("channel"); }catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.commentId = jsonObject.getString("newsid");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.title = jsonObject.getString("title");}catch(JSONException e){e.printStackTrace();}
			try{
				tempString = jsonObject.getString("desc"); 
				episodeVideo.description = Setting.getDescribeFormateString(tempString);
			}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.shareUrl = jsonObject.getString("playlink");}catch(JSONException e){e.printStackTrace();}
			// Every occurrence of "_1.jpg" in the image link is replaced, not only a trailing one.
			try{episodeVideo.thumbnailUrl = jsonObject.getString("imagelink").replace("_1.jpg", "_2.jpg"); }catch(JSONException e){e.printStackTrace();}
			try{
				// time_length is in milliseconds; integer division drops the remainder, so 125999
				// becomes 125 seconds before formatting.
				int tempLength  = jsonObject.getInt("time_length")/1000;
				episodeVideo.timeLength = Utility.getTimeToString(tempLength);
			}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.type = jsonObject.getString("category_name");}catch (JSONException e) {e.printStackTrace();}
			try{episodeVideo.commentCount = jsonObject.getInt("comment");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.artist = jsonObject.getString("nick_name");}catch(JSONException e){e.printStackTrace();}
			try{
				// Splitting at index 6 leaves one dash in each half for a "yyyy-MM-dd HH:mm:ss"
				// layout: the first six characters are year, dash and first month digit, and that
				// dash becomes 年; in the rest the month-day dash becomes 月 and the space becomes
				// 日, giving "yyyy年MM月dd日HH:mm:ss".
				String updatetime = jsonObject.getString("pubdate");
				String temp1 = updatetime.substring(6); 
				String temp2 = updatetime.substring(0,6); 
				 temp2 = temp2.replace("-", "年");
				 temp1 = temp1.replace("-", "月");
				 temp1 = temp1.replace(" ", "日");
				episodeVideo.updateTime = temp2+temp1;
			}catch(JSONException e){e.printStackTrace();}
						
			try{episodeVideo.videoCount = jsonObject.getString("play_times");}catch(JSONException e){e.printStackTrace();}
			
			return episodeVideo;
		}
	}
	/**
	 * Reads only the id and name of a child episode; all other fields keep their defaults.
	 */
	public static Episodes paresChildVideo(JSONObject jsonObject){
		if (jsonObject == null){
			return null;
		}else{
			Episodes episodeVideo = new Episodes();
			
			try{episodeVideo.videoId = jsonObject.getInt("sd_vid");}catch(JSONException e){e.printStackTrace();}
			try{episodeVideo.title = jsonObject.getString("name");}catch(JSONException e){e.printStackTrace();}
			
			return episodeVideo;
		}
	}
	/**
	 * Reads a search hit and tags it with JsonType.SEARCH as its source.
	 */
	public static Episodes parseSearchResult(JSONObject jsonObject){
		if (jsonObject == null){
			return null;
		}else{
			Episodes videoInfo = new Episodes();	
			videoInfo.sourceType = JsonType.SEARCH;
			try{videoInfo.videoId = jsonObject.getInt("vid"); }catch(JSONException e){e.printStackTrace();}
			try{
				String video_name = jsonObject.getString("videoname"); 
				// The name is formatted in the same way as descriptions and then trimmed of
				// surrounding whitespace.
				videoInfo.title = Setting.getDescribeFormateString(video_name).trim();
			}catch(JSONException e){e.printStackTrace();}
			try{videoInfo.description = Setting.getDescribeFormateString(jsonObject.getString("videoinfo")); }catch(JSONException e){e.printStackTrace();}
			try{videoInfo.thumbnailUrl = jsonObject.getString("thumburl"); }catch(JSONException e){e.printStackTrace();}
			try{videoInfo.commentCount = jsonObject.getInt("comments"); }catch(JSONException e){e.printStackTrace();}
			try{
				String video_length = jsonObject.getString("videolength"); 
				videoInfo.duration = video_length;
			}catch(JSONException e){e.printStackTrace();}
			try{videoInfo.videoCount = jsonObject.getString("videonum"); }catch(JSONException e){e.printStackTrace();}
			try{
				// The info URL is a fixed info API address with the encoded page URL as its url
				// parameter; both share one try, so a missing url key leaves both unset.
				videoInfo.videoUrl = jsonObject.getString("url");
				videoInfo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(videoInfo.videoUrl);
			}catch(JSONException e){e.printStackTrace();}
			try{videoInfo.year = jsonObject.getString("year"); }catch(JSONException e){e.printStackTrace();}
			try{videoInfo.director = jsonObject.getString("director"); }catch(JSONException e){e.printStackTrace();}
			try{videoInfo.artist = jsonObject.getString("actor"); }catch(JSONException e){e.printStackTrace();}
			return videoInfo;
		}
	}
	
}
