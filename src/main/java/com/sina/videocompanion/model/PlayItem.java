/*
 * Reads playlist segments from XML nodes and writes a list of them as an M3U8 playlist file in the
 * video cache, returning the file's absolute path. Segments are written in list order; their order
 * field is not used when writing.
 */
package com.sina.videocompanion.model;

import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.XmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class PlayItem {
	public int order;
	public int length;	//milsecond
	public String url;
	
	/**
	 * Returns null when the url text is empty, so callers receive only segments that carry a URL.
	 */
	public static PlayItem parserPlayItem(Node itemNode){
		if(itemNode == null){
			return null;
		}
		
		PlayItem playItem = new PlayItem();
		playItem.order = Utility.parseInt(XmlParser.getNodeText(itemNode, "order"));
		playItem.length = Utility.parseInt(XmlParser.getNodeText(itemNode, "length"));
		playItem.url = XmlParser.getNodeText(itemNode, "url");
		if(Utility.stringIsEmpty(playItem.url)){
			return null;
		}else{
			return playItem;
		}
	}
	
	public static String toM3U8File(ArrayList<PlayItem> urlList,int vid){
		if(urlList == null || urlList.size() <= 0){
			return null;
		}
		
		String textHeader = "#EXTM3U\n";
		String textHLV = "#EXT-MOLI-SEEKMODE:sinahlv\n";
		String textTailer = "#EXT-X-ENDLIST";
		String textInf = "#EXTINF:%d,%s\n";
		String textOpts = "#EXT-MOLI-OPTS:%d\n";
		String textUrl = "%s\n";
		
		boolean getVideoSize = false;
		
		String extension = null;
		String text = textHeader;

        // The extension comes from the first segment only, taken after its last dot and
        // lowercased, so a first URL ending in ".HLV" adds the seek-mode line for the whole
        // playlist.
        if(urlList.size()>0){
            String url = urlList.get(0).url.toLowerCase();
            int start = url.lastIndexOf(".");
            if(start>0 && start < url.length()){
                extension = url.substring(start);
            }
        }
		//hlv特殊标记
		if((extension != null) && extension.startsWith(".hlv")){
			text += textHLV;
		}
		
		for(PlayItem item:urlList){
			// Segment length is in milliseconds, so 12500 is written as 12 seconds; the title
			// after the comma is left empty.
			text += String.format(textInf, item.length/1000, "");
			int size = 0;
			if(getVideoSize){
				try{
					URL url = new URL(item.url);
					try{
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5 * 1000);
						conn.setReadTimeout(3 * 1000);
						conn.setRequestMethod("HEAD");
						size = conn.getHeaderFieldInt("Content-Length",0);
						conn.disconnect();
					}catch(IOException e){e.printStackTrace();}
				}catch(MalformedURLException e){e.printStackTrace();}
				text += String.format(textOpts, size);
			}
			text += String.format(textUrl, item.url);
		}
		
		text += textTailer;
		
		Utility.LogD("Debug", text);
		
		
		// The file lives at cache folder/vid/vid.m3u8. An existing file is never rewritten, so its
		// path is returned with the old content, while a failed mkdirs or write returns null.
		File folder = new File(Setting.getVideoCacheFolder());
		folder = new File(folder,String.valueOf(vid));
		boolean good = true;
		if(!folder.exists()) {
			good = folder.mkdirs();
		}
		if(good) {
			File file = new File(folder,String.valueOf(vid)+".m3u8");
            if(!file.exists()) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(text.getBytes("utf-8"));
                    outputStream.close();
                }catch (Exception e) {
                    return null;
                }
            }
            return file.getAbsolutePath();
        }else{
			return null;
		}
	}
}
