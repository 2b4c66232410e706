/*
 * Holds one channel's listing fields (name, group, image, live URL, current title and next slot)
 * filled from a JSON object by parseEpgChanel. All seven keys are required: a null object or any
 * failing getString yields null, never a partly filled channel.
 */
package com.sina.videocompanion.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgChannel
{
	public String channelName;
	public String groupName;
	public String image;
	public String liveUrl;
	public String nextTime;
	public String nextTitle;
	public String title;
	
	public static EpgChannel parseEpgChanel(JSONObject json)
	{
		EpgChannel channel = null;
		if (json != null)
		{
			channel = new EpgChannel();
			try{
				channel.channelName = json.getString("channel");
				channel.groupName = json.getString("group");
				channel.image = json.getString("img");
				channel.liveUrl = json.getString("url");
				channel.title = json.getString("title");
				channel.nextTime = json.getString("nexttime");
				channel.nextTitle = json.getString("nexttitle");
			}
			catch(JSONException e){channel = null;}
		}
		return channel;
	}
}
