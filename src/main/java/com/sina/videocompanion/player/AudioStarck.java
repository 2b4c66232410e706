/*
 * Turns a byte array holding JSON with an "audiotracks" array into a list of AudioStarck entries,
 * each with an index and a language; getGetAudioTracks decodes and walks the array and
 * parseJsonString reads each element.
 */
package com.sina.videocompanion.player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioStarck {

	public int index;
	
	public String language;

	/**
	 * Returns null for null or empty input, or when parsing fails before the list exists, e.g. a
	 * missing "audiotracks" key; an empty array gives an empty list.
	 */
	public static ArrayList<AudioStarck> getGetAudioTracks(byte[] audio) {
		if (audio == null || audio.length == 0)
			return null;
		// tracks parsed before a failure are still returned
		ArrayList<AudioStarck> listAS = null;
		try {
			String jsonAS = bytesToString(audio);
			if (jsonAS == null)
				return null;
			
			JSONObject jsonObj = new JSONObject(jsonAS);
			if (jsonObj == null)
				return null;
			
			JSONArray jsonarray = jsonObj.getJSONArray("audiotracks");
			if (jsonarray == null)
				return null;
			
			listAS = new ArrayList<AudioStarck>();
			int len = jsonarray.length();
			for (int i = 0 ; i < len ; i++) {
				JSONObject jsonObjAS = jsonarray.getJSONObject(i);
				AudioStarck audioStarck = parseJsonString(jsonObjAS);
				if (audioStarck != null)
					listAS.add(audioStarck);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return listAS;
	}

	/**
	 * Each field is read on its own, so a missing index leaves 0 and a missing language leaves
	 * null, and the entry is still returned.
	 */
	private static AudioStarck parseJsonString(JSONObject jsonOjb) {
		if (jsonOjb == null)
			return null;

		AudioStarck audioStarck = new AudioStarck();
		try {
			audioStarck.index = jsonOjb.getInt("index");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			audioStarck.language = jsonOjb.getString("language");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return audioStarck;
	}

	public static String bytesToString(byte[] in) {

		String out = null;

		if (in == null) {
			return out;
		}

		// Decodes with the platform default charset.
		out = new String(in, 0, in.length);

		return out;
	}

}
