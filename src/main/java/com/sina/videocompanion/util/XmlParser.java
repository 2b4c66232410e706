/*
 * Turns XML strings into DOM documents, reads nodes, attributes and text from them, and builds
 * model objects for live videos, play items, an ad entry and hand-picked videos. Each parse method
 * first calls getDocument, which yields null for empty or malformed input. It then walks elements
 * by tag name and hands each node to the model's own parser or, for hand-picked videos, reads
 * child text through getNodeText. Parse methods swallow exceptions and return what was built so
 * far: a possibly empty list, or null for the ad.
 */
package com.sina.videocompanion.util;

import com.sina.videocompanion.model.AdEntry;
import com.sina.videocompanion.model.LiveVideo;
import com.sina.videocompanion.model.PlayItem;
import com.sina.videocompanion.model.Video;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParser {

	/**
	 * Returns null for null or empty input and for any parse failure, whose stack trace is
	 * printed; a new factory is built on every call.
	 */
	public static Document getDocument(String xml) {
		Document doc = null;
		if (xml != null && !xml.isEmpty()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved
			dbf.setExpandEntityReferences(false);
			// A factory that does not support these features throws, and parsing then goes on
			// without them.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource isrc = new InputSource(new StringReader(xml));
				doc = db.parse(isrc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	/**
	 * Searches the whole document, not just the root's children, and returns the first match in
	 * document order; the tag name match is case-sensitive.
	 */
	public static Node getNode(Document xmlDoc, String nodeName) {
		if (xmlDoc == null)
			return null;
		NodeList nodes = xmlDoc.getElementsByTagName(nodeName);
		if (nodes.getLength() == 0)
			return null;
		else
			return nodes.item(0);
	}

	/**
	 * Unlike the document overload, only direct children are checked and names compare
	 * case-insensitively, so a child written Title still matches title.
	 */
	public static Node getNode(Node parent, String nodeName) {
		if (parent == null || !parent.hasChildNodes())
			return null;
		NodeList ns = parent.getChildNodes();
		for (int i = 0; i < ns.getLength(); i++) {
			if (ns.item(i).getNodeName().equalsIgnoreCase(nodeName)) {
				return ns.item(i);
			}
		}
		return null;
	}

	/**
	 * Returns an empty string, never null, when the node or the attribute is missing, so callers
	 * test for emptiness instead of null.
	 */
	public static String getAttribute(Node n, String attName) {
		if (n == null)
			return "";
		NamedNodeMap nnm = n.getAttributes();
		Node att = nnm.getNamedItem(attName);
		if (att == null)
			return "";
		else
			return att.getNodeValue();
	}

	public static String getNodeText(Node parent, String nodeName) {
		Node n = getNode(parent, nodeName);
		if (n != null && n.hasChildNodes()) {
			// Only the first child's value is read, so text split across several child nodes comes
			// back as just its first piece.
			return n.getFirstChild().getNodeValue();
		} else
			return "";
	}
	
	/**
	 * 解析直播xml
	 */
	public static ArrayList<LiveVideo> parseLiveVideoList(String xml) {
		ArrayList<LiveVideo> liveVideos = new ArrayList<LiveVideo>();
		try {
			Document doc = XmlParser.getDocument(xml);
			if (doc != null) {
				// Video elements at any depth are collected; ones the model returns as null or
				// marks invalid are dropped, and an exception ends the loop but keeps the videos
				// already added.
				NodeList videoNodes = doc.getElementsByTagName("video");
				for (int i = 0; i < videoNodes.getLength(); i++) {
					LiveVideo liveVideo = LiveVideo.parseLiveVideo(videoNodes
							.item(i));
					if (liveVideo != null && liveVideo.isValid()) {
						liveVideos.add(liveVideo);
					}
				}
			}

		} catch (Exception e) {
		}
		return liveVideos;
	}
	
	/**
	 * 解析播放列表
	 */
	public static ArrayList<PlayItem> parsePlayList(String xml) {
		ArrayList<PlayItem> playItems = new ArrayList<PlayItem>();
		try {
			Document doc = XmlParser.getDocument(xml);
			if (doc != null) {
				NodeList urls = doc.getElementsByTagName("durl");
				for (int i = 0; i < urls.getLength(); i++) {
					// Each durl element becomes one item in document order; null results are
					// skipped.
					PlayItem item = PlayItem.parserPlayItem(urls.item(i));
					if (item != null) {
						playItems.add(item);
					}
				}
			}
		} catch (Exception e) {
		}
		return playItems;
	}
	
	/**
	 * 解析广告
	 */
	public static AdEntry parseAdEntry(String xml) {
		AdEntry ad = null;
		try {
			Document doc = XmlParser.getDocument(xml);
			if (doc != null) {
				// Only the first entry element is used; when none exists, a null node is still
				// passed on to the model parser.
				Node entryNode = getNode(doc, "entry");
				ad = AdEntry.parseAdEntry(entryNode);
			}
		} catch (Exception e) {

		}
		return ad;
	}
	
	/**
	 * 解析人工采编推荐的视频
	 */
	public static ArrayList<Video> parseManualVideos(String xml){
		ArrayList<Video> videos=new ArrayList<Video>();
		try {
			Document doc = XmlParser.getDocument(xml);
			if (doc != null) {
				// Title, url and img are read from each item's direct children only.
				NodeList nodes = doc.getElementsByTagName("item");
				for (int i = 0; i < nodes.getLength(); i++) {
					Video video=new Video();
					video.title=XmlParser.getNodeText(nodes.item(i),"title");
					video.shareUrl=XmlParser.getNodeText(nodes.item(i), "url");
					if (!Utility.stringIsEmpty(video.shareUrl)) {
						// Live addresses serve directly as the playable address and get no info
						// lookup address.
						if (Setting.isLiveVideoUrl(video.shareUrl)) {
							video.videoUrl = video.shareUrl;
							video.sourceType = JsonType.MANUALCOMMENT;
							video.channelType = "手动推荐";
						} else if (Pattern.compile("^http://video\\.sina\\.com\\.cn/v/b/([0-9]+)-([0-9]+)\\.html$", Pattern.CASE_INSENSITIVE).matcher(video.shareUrl).matches()) {
							//http://video.sina.com.cn/v/b/88904495-1828639640.html 
							String v_url=video.shareUrl;
							// Splitting on slash, hyphen and dot turns a path ending in
							// 111-222.html into [..., "111", "222", "html"], so the third piece
							// from the end, 111, becomes the video id.
							String[] u_sp=v_url.split("/|-|\\.");
							video.videoId=Utility.parseInt(u_sp[u_sp.length-3]);
							video.videoInfoUrl="http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(v_url);
						} else if (Pattern.compile("^http://video\\.sina\\.com\\.cn/m/[a-z]+_[0-9]+\\.html$", Pattern.CASE_INSENSITIVE).matcher(video.shareUrl).matches()) {
							String v_url=video.shareUrl;
							// A path ending in abc_123.html splits into [..., "abc", "123",
							// "html"]: abc becomes name_fl and 123 the sid in the play address.
							String[] u_sp=v_url.split("/|_|\\.");
							video.name_fl=u_sp[u_sp.length-3];
							video.videoInfoUrl="http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?name_fl="+video.name_fl;
							video.videoUrl="http://video.sina.com.cn/interface/movie/openapi/getVideo.php?sid="+u_sp[u_sp.length-2];
						} else if (Pattern.compile("^http://video\\.sina\\.com\\.cn/p/news/s/v/[0-9]+-[0-9]+-[0-9]+/[0-9]+\\.html$", Pattern.CASE_INSENSITIVE).matcher(video.shareUrl).matches()) {
							//http://video.sina.com.cn/p/news/s/v/2014-04-10/175173103265.html
							String v_url=video.shareUrl;
							// This form gets only an info lookup address; the id and play address
							// are not set here.
							video.videoInfoUrl="http://video.sina.com.cn/api/getVideoInfo.php?url="+URLEncoder.encode(v_url);
						} 
					}
					video.thumbnailUrl=XmlParser.getNodeText(nodes.item(i),"img");
					// These are set again for every item, so every branch, including unmatched
					// addresses, ends with the same channel and source type.
					video.channelType="手动推荐";
					video.sourceType=JsonType.MANUALCOMMENT;
					// Items without an address are dropped; unmatched addresses are still kept,
					// with only title, share address and thumbnail filled in.
					if (!Utility.stringIsEmpty(video.shareUrl)) {
						videos.add(video);
					}
				}
			}
		} catch (Exception e) {

		}
		return videos;
	}
}
