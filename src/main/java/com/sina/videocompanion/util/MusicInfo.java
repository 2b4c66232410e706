/*
 * Holds one music item and builds it from a JSON object. parse returns null for a null object.
 * Otherwise each of its six keys is read in its own try block, so a missing or mistyped key is
 * printed and leaves only that field at its Java default (0 or null) while the remaining keys are
 * still read.
 */
package com.sina.videocompanion.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfo {
	
	public int musicId;
	public String title;
	public String description;
	public int viewTimes;
	public String thumbnailUrl;
	public int duration;
	public String musicUrl;
	public int commentCount;
	
	public static MusicInfo parse(JSONObject json) {
		MusicInfo musicInfo = null;
		if (json != null) {
			musicInfo = new MusicInfo();
			
			try {
				musicInfo.musicId = json.getInt("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				musicInfo.title = json.getString("musicname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				musicInfo.description = json.getString("musicinfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				musicInfo.viewTimes = json.getInt("playtimes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				musicInfo.thumbnailUrl = json.getString("thumburl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				musicInfo.duration = json.getInt("videolength");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return musicInfo;
	}

}
