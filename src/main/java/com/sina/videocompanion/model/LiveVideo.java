/*
 * Holds one live broadcast entry, built either from an XML item node or from a JSON object, and
 * classifies it by comparing the current time with its start and end. The state values written are
 * 0, 1 and 2, matching the LIVEVIDEOSTATE constants, and isValid then checks that the URL needed
 * for that state is present. Both parsers return null instead of throwing when input is
 * incomplete.
 */
package com.sina.videocompanion.model;

import android.util.Log;

import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.XmlParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.w3c.dom.Node;

public class LiveVideo extends Video{
	public static final int LIVEVIDEOTYPE_JDFT = 1;
	public static final int LIVEVIDEOTYPE_TYSS = 2;
	
	public static final int LIVEVIDEOSTATE_NEW = 0;
	public static final int LIVEVIDEOSTATE_PLAYING = 1;
	public static final int LIVEVIDEOSTATE_FINISHED = 2;
	
	public Date endTime;
	public Date startTime;
	/**
	 * Declared as int, this hides the inherited duration field that Episodes fills with text; code
	 * holding a Video reference sees the inherited one.
	 */
	public int duration;
	public int chanletype;
	public int state;
	public int type;
	
	public String review_url;
	public String preview_url;
	public String m3u8_url;
	
	public int kandian_rid;
	public String videoType;
	public String vidoeTitle;
	
	/**
	 * Rejects items with no usable title or no emphasis image; any exception while parsing,
	 * including from the time comparison, also yields null.
	 */
	public static LiveVideo parseLiveVideo(Node itemNode){
		try{
			if(itemNode == null){
				return null;
			}
			LiveVideo liveVideo = new LiveVideo();
			
			liveVideo.videoId = Utility.parseInt(XmlParser.getNodeText(itemNode, "vid"));
			liveVideo.title = XmlParser.getNodeText(itemNode, "pname");
			liveVideo.rid = Utility.parseInt(XmlParser.getNodeText(itemNode, "rid"));
			// With a pname the title becomes pname, a full-width colon and topic; otherwise it is
			// topic alone.
			if(!Utility.stringIsEmpty(liveVideo.title)){
				liveVideo.title = liveVideo.title+"："+XmlParser.getNodeText(itemNode, "topic");	
			}else{
				liveVideo.title = XmlParser.getNodeText(itemNode, "topic");	
			}
			
			if(Utility.stringIsEmpty(liveVideo.title)){
				return null;
			}
			
			liveVideo.thumbnailUrl = XmlParser.getNodeText(itemNode, "emphasis_img");
			if(Utility.stringIsEmpty(liveVideo.thumbnailUrl)){
				return null;
			}
			
		
			liveVideo.startTime = Utility.parseDate(XmlParser.getNodeText(itemNode, "start"), "yyyy-MM-dd hh:mm:ss");
			liveVideo.endTime = Utility.parseDate(XmlParser.getNodeText(itemNode, "end"), "yyyy-MM-dd hh:mm:ss");
			
			// A current time equal to start or end falls through to the last branch and counts as
			// playing.
			long nowTime=System.currentTimeMillis();
			if(nowTime>liveVideo.endTime.getTime()){
				
				liveVideo.state=2;
			}else if(nowTime<liveVideo.startTime.getTime()){
				
				liveVideo.state=0;
			}else{
				liveVideo.state=1;
			}
			
			liveVideo.type = Utility.parseInt(XmlParser.getNodeText(itemNode, "type"));
			liveVideo.review_url=XmlParser.getNodeText(itemNode,"review_url");
			liveVideo.preview_url=XmlParser.getNodeText(itemNode,"preview_url");
			liveVideo.videoUrl=XmlParser.getNodeText(itemNode,"play_url");
			liveVideo.m3u8_url=XmlParser.getNodeText(itemNode,"m3u8");
			
			if(!Utility.stringIsEmpty(liveVideo.review_url)){
				liveVideo.videoInfoUrl = "http://video.sina.com.cn/api/getVideoInfo.php?url="+ URLEncoder.encode(liveVideo.review_url);
			}
			return liveVideo;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Fails as a whole: any absent or mistyped key throws inside the try and the method returns
	 * null. Of the three URLs isValid checks, this parser fills only preview_url.
	 */
	public static LiveVideo parseLiveVideo(JSONObject jsonObject){
		
		if(jsonObject == null){
			return null;
		}
		try{
			LiveVideo liveVideo = new LiveVideo();
			liveVideo.videoId = jsonObject.getInt("stage_id");
			liveVideo.title = jsonObject.getString("name");
			Log.d("test", "title = "+liveVideo.title );
			// An empty kandian_rid means no rid, and rid keeps its default.
			if(!jsonObject.getString("kandian_rid").equals("")){
				liveVideo.rid = jsonObject.getInt("kandian_rid");
			}
	
			liveVideo.videoType=jsonObject.getString("program_name");
			liveVideo.preview_url = jsonObject.getString("topic_url");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			
			liveVideo.startTime = df.parse(jsonObject.getString("start_time_str"));
			Log.d("test", "startTime = "+liveVideo.startTime.getTime() );
			
			// minites is the length in minutes: a value of 90 adds 5,400,000 ms to the start time.
			long endnum = liveVideo.startTime.getTime() + jsonObject.getInt("minites")*60*1000;
			liveVideo.endTime=new Date(endnum);
			Log.d("test", "endTime =  "+liveVideo.endTime.getTime() );
			
			long nowTime=System.currentTimeMillis();
			if(nowTime>liveVideo.endTime.getTime()){
				
				liveVideo.state=2;
			}else if(nowTime<liveVideo.startTime.getTime()){
				
				liveVideo.state=0;
			}else{
				liveVideo.state=1;
			}
			return liveVideo;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * State 0 needs preview_url, state 2 needs review_url, and any other state needs m3u8_url.
	 */
	public boolean isValid(){
		if(state==0){
			if(!Utility.stringIsEmpty(preview_url))
				return true;
				
		}else if(state==2){
			if(!Utility.stringIsEmpty(review_url))
				return true;
		}else{
			if(!Utility.stringIsEmpty(m3u8_url))
				return true;
		}
		
		return false;
	}
}
