/*
 * Turns JSON response text into model objects for the rest of the app. Most methods guard against
 * null or empty input, read the top-level value with a JSONTokener, follow a fixed chain of keys
 * down to an object or array, and pass each element to a static factory on Video, Episodes,
 * Comment, LiveVideo or EpgChannel. Inside the try blocks a JSONException is printed, and any
 * other exception is silently dropped, such as a ClassCastException when the top level has the
 * wrong shape. Callers therefore get whatever was built before the failure: an empty or partly
 * filled list, null, or an empty string, depending on the method.
 */
package com.sina.videocompanion.util;

import com.sina.videocompanion.model.Comment;
import com.sina.videocompanion.model.EpgChannel;
import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.LiveVideo;
import com.sina.videocompanion.model.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

	/**
	 * Returns null for null, empty or malformed text rather than throwing; a JSONException is
	 * printed and anything else is ignored.
	 */
	public static JSONObject parseJSONObject(String jsonString) {
		JSONObject jsonObject = null;

		if (jsonString != null && jsonString.length() > 0) {
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
		}

		return jsonObject;
	}

	/**
	 * Reads result.data and builds one Video per element with parseFocusImage. The list is created
	 * before parsing, so the result is never null; if element 3 of 5 fails, the two already added
	 * are returned.
	 */
	public static ArrayList<Video> parseCommendFocusImageInfo(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONObject("result").getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Video video = Video.parseFocusImage(jsonArray.getJSONObject(i));
					videos.add(video);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return videos;

	}

	/**
	 * Flattens a two-level layout: the top-level data array holds groups, and each group has its
	 * own data array of items. Groups holding 2 and 3 items yield one list of 5 Videos in group
	 * order.
	 */
	public static ArrayList<Video> parseCommendFocusItemInfo(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("data");
					for (int j = 0; j < jsonArray1.length(); j++) {
						Video video = Video.parseFocusItem(jsonArray1.getJSONObject(j));
						videos.add(video);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return videos;

	}

	/**
	 * Same pattern as the focus-image parser, but the array sits directly under the top-level data
	 * key and items are built by parseVideo.
	 */
	public static ArrayList<Video> parseDapianInfo(String jsonString) {

		ArrayList<Video> videos = new ArrayList<Video>();
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Video video = Video.parseVideo(jsonArray.getJSONObject(i));
					videos.add(video);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return videos;

	}

	/**
	 * Reads data.info for the show and data.video for its episodes. Returns null when the input is
	 * empty or when parsing fails before Episodes.parseDapianvideo returns; a later failure
	 * returns that object with only the episodes parsed so far.
	 */
	public static Episodes parseDapianDetailInfo(String jsonString) {
		Episodes episodes = null;
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONObject jsonObject = resultObject.getJSONObject("data");
				JSONObject infoObject = jsonObject.getJSONObject("info");
				JSONArray videoArray = jsonObject.getJSONArray("video");
				episodes = Episodes.parseDapianvideo(infoObject);
				// Replaces any list parseDapianvideo may have set, so the episode list always
				// comes from data.video.
				episodes.episodesps = new ArrayList<Video>();
				for (int k = 0; k < videoArray.length(); k++) {
					Video benefit = Video.parseDapiancomset(videoArray.getJSONObject(k));
					episodes.episodesps.add(benefit);
				}

				// Copies the first episode's id onto the show; with an empty video array the id
				// set by parseDapianvideo is kept.
				if (episodes.episodesps.size() > 0) {
					episodes.videoId = episodes.episodesps.get(0).videoId;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return episodes;

	}

	/**
	 * Accepts two layouts: when the top level has a data key, that object goes to paresChildVideo;
	 * otherwise the top-level object itself goes to paresCommonVideo. Returns null on empty input
	 * or failure.
	 */
	public static Episodes parseCommonVideoInfo(String jsonString) {
		Episodes episodes = null;
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();

				JSONObject jsonObject = null;
				// The has check lets the flat layout fall through to the else branch instead of
				// raising a JSONException from getJSONObject; a data value that is not an object
				// still throws and yields null.
				if (resultObject != null && resultObject.has("data")) {
					jsonObject = resultObject.getJSONObject("data");
				}

				if (jsonObject != null) {
					episodes = Episodes.paresChildVideo(jsonObject);
				} else {
					episodes = Episodes.paresCommonVideo(resultObject);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return episodes;

	}

	/**
	 * Expects a bare JSON array at the top level. Unlike most list parsers it returns null, not an
	 * empty list, for empty input or when the top level is not an array, because the cast fails
	 * before the list is created.
	 */
	public static ArrayList<Video> parseCommonVideoInfoRelation(String jsonString) {
		ArrayList<Video> videos = null;
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONArray resultObject = (JSONArray) json.nextValue();

				if (resultObject != null) {
					videos = new ArrayList<Video>();
					for (int i = 0; i < resultObject.length(); i++) {
						Video video = Video.parseCommontRelationcomset(resultObject.getJSONObject(i));
						videos.add(video);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return videos;
	}

	/**
	 * Items sit under data.value and are built by parseBluckBusterRelationcomset; the result is
	 * never null.
	 */
	public static ArrayList<Video> parseBlockBusterVideoInfoRelation(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONObject("data").getJSONArray("value");
				for (int i = 0; i < jsonArray.length(); i++) {
					Video video = Video.parseBluckBusterRelationcomset(jsonArray.getJSONObject(i));
					videos.add(video);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return videos;

	}

	/**
	 * Returns the string that parseBluckRelationcomsetThumbUrl produces from data.info, or null on
	 * empty input or any failure.
	 */
	public static String parseBlockBusterVideoInfoUrl(String jsonString) {
		String thumbnailUrl = null;
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();

				JSONObject infoObject = resultObject.getJSONObject("data").getJSONObject("info");
				thumbnailUrl = Video.parseBluckRelationcomsetThumbUrl(infoObject);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return thumbnailUrl;
	}

	/**
	 * Same path as the focus-image parser (result.data), with items built by parseNews.
	 */
	public static ArrayList<Video> parsePublicProgramInfo(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();
		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONObject("result").getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Video video = Video.parseNews(jsonArray.getJSONObject(i));
					videos.add(video);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return videos;

	}

	/**
	 * Here the top-level result key holds the array itself, not an object.
	 */
	public static ArrayList<Video> parseVideoUploadList(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();

		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					Video video = Video.parseUploadVideo(jsonArray.getJSONObject(i));
					videos.add(video);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return videos;
	}

	/**
	 * Does no parsing: returns the text unchanged, or "" for null or empty input, so callers never
	 * receive null.
	 */
	public static String parseVideoUpload(String jsonString) {

		return (jsonString != null && jsonString.length() != 0) ? jsonString : "";

	}

	/**
	 * Parses the inner data array of result.data through parseMusic only when pageStr.page holds a
	 * JSON string. A numeric or boolean page leaves the list empty. A missing page key makes get
	 * throw, which also yields an empty list.
	 */
	public static ArrayList<Video> parseMusicProgramInfo(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();

		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONObject jsonData = resultObject.getJSONObject("result").getJSONObject("data");
				JSONObject pageObject = jsonData.getJSONObject("pageStr");
				boolean isEnd = true;

				if (pageObject != null) {
					Object object = pageObject.get("page");
					// Compares the exact class, so only a String passes: a page of 2 stops
					// parsing, while "2" lets it go ahead.
					if (object != null && object.getClass() == String.class) {
						isEnd = false;
					}
				}

				if (!isEnd) {
					JSONArray jsonArray = jsonData.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						Video video = Video.parseMusic(jsonArray.getJSONObject(i));
						videos.add(video);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

		}
		return videos;

	}

	/**
	 * Reads result.data through LiveVideo.parseLiveVideo; unlike the other list parsers it
	 * tokenizes without first checking for null or empty input.
	 */
	public static ArrayList<LiveVideo> parseLiveVideo(String jsonString) {

		ArrayList<LiveVideo> videos = new ArrayList<LiveVideo>();
		JSONTokener json = new JSONTokener(jsonString);
		try {
			JSONObject resultObject = (JSONObject) json.nextValue();

			JSONArray jsonArray = resultObject.getJSONObject("result").getJSONArray("data");
			if (jsonArray != null)
				for (int i = 0; i < jsonArray.length(); i++) {
					LiveVideo video = LiveVideo.parseLiveVideo(jsonArray.getJSONObject(i));
					videos.add(video);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		return videos;

	}

	/**
	 * Reads result.status.code. A string code is returned as is; a numeric code becomes "0" only
	 * when it is 0, and any other number leaves "". For example, code 0 gives "0", code 5 gives
	 * "", and code "5" gives "5".
	 */
	public static String parseCommentReture(String jsonString) {

		String stateCode = "";

		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONObject statusObject = resultObject.getJSONObject("result").getJSONObject("status");

				if (statusObject != null) {
					Object object = statusObject.get("code");
					if (object != null && object.getClass() == String.class) {
						stateCode = statusObject.getString("code");
					} else {
						int code = statusObject.getInt("code");
						if (code == 0) {
							stateCode = "0";
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return stateCode;
	}
	
	/**
	 * Returns result.count.total as decimal text, so 42 becomes "42", or "" on empty input or
	 * failure; the raw input is logged first.
	 */
	public static String parseCommentNum(String jsonString) {

		String stateCode = "";
		
		Utility.LogD("test", "jsonString  = "+jsonString);

		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONObject statusObject = resultObject.getJSONObject("result").getJSONObject("count");

				if (statusObject != null) {
					int total = statusObject.getInt("total");

					stateCode = total + "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return stateCode;
	}

	/**
	 * Builds one Comment per entry of result.cmntlist after logging the raw input.
	 */
	public static ArrayList<Comment> parseCommentInfo(String jsonString) {
		Utility.LogD("test", "jsonString  = "+jsonString);
		ArrayList<Comment> comments = new ArrayList<Comment>();

		if (jsonString != null && jsonString.length() != 0) {
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject resultObject = (JSONObject) json.nextValue();
				JSONArray jsonArray = resultObject.getJSONObject("result").getJSONArray("cmntlist");

				for (int i = 0; i < jsonArray.length(); i++) {
					Comment comment = Comment.parseComment(jsonArray.getJSONObject(i));
					comments.add(comment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return comments;
	}

	/**
	 * Reads sp.result into one Episodes per entry and logs how many were parsed; both exception
	 * types are printed here.
	 */
	public static ArrayList<Episodes> parseSearchResult(String jsonString) {
		ArrayList<Episodes> videos = new ArrayList<Episodes>();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				JSONTokener json = new JSONTokener(jsonString);
				JSONObject infoObject = (JSONObject) json.nextValue();
				JSONArray dataArray = infoObject.getJSONObject("sp").getJSONArray("result");
				for (int i = 0; i < dataArray.length(); i++) {
					videos.add(Episodes.parseSearchResult(dataArray.getJSONObject(i)));
				}
				Utility.LogD("Debug", "SearchResultCount=" + videos.size());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return videos;
	}

	public static ArrayList<Video> parseTopVideo(String jsonString) {
		ArrayList<Video> videos = new ArrayList<Video>();
		// strip a JavaScript "var x = {...}" wrapper down to the JSON object
		if (jsonString != null && jsonString.startsWith("var") && jsonString.contains("{")) {
			// Keeps the text from the first '{' to the last '}' inclusive, e.g. "var a = {...};"
			// -> "{...}"; a wrapper with no object is left for the parse below to reject.
			jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
		}
		// After stripping, a plain JSON object reaches this point unchanged.
		if (jsonString != null && jsonString.length() > 0) {
			try {
				JSONTokener json = new JSONTokener(jsonString);
				JSONObject infoObject = (JSONObject) json.nextValue();
				// An object with a top-level data array is read as a top-video list. Otherwise the
				// text is parsed again from scratch by parseMusicProgramInfo, which expects the
				// result.data layout with a string page marker.
				if (infoObject.has("data")) {
					JSONArray dataArray = infoObject.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						videos.add(Video.parseTopVideo(dataArray.getJSONObject(i)));
					}
				} else {
					videos = parseMusicProgramInfo(jsonString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return videos;
	}

	/**
	 * Reads the top-level data array into EpgChannel objects via parseEpgChanel.
	 */
	public static ArrayList<EpgChannel> parseEpgChannel(String jsonString) {

		ArrayList<EpgChannel> epgs = new ArrayList<EpgChannel>();
		if (jsonString != null && jsonString.length() > 0) {
			try {

				JSONTokener json = new JSONTokener(jsonString);
				JSONArray dataArray = ((JSONObject) json.nextValue()).getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					epgs.add(EpgChannel.parseEpgChanel(dataArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

		}

		return epgs;
	}

	/**
	 * Splits the keyword string on semicolons and drops empty pieces, so "a;;b;" becomes [a, b].
	 * split already discards the trailing empty piece, and the length check removes the middle
	 * one.
	 */
	public static ArrayList<String> parseSearchKeywords(String jsonString) {
		ArrayList<String> words = new ArrayList<String>();

		if (jsonString != null && jsonString.length() > 0) {
			try {
				JSONTokener json = new JSONTokener(jsonString);
				JSONObject jsonObject = (JSONObject) json.nextValue();

				if (jsonObject != null) {
					String keywords = jsonObject.getString("keyword");
					if (keywords != null && keywords.length() > 0) {
						String[] strings = keywords.split(";");
						for (String word : strings) {
							if (word.length() > 0) {
								words.add(word);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

		}

		return words;
	}

}
