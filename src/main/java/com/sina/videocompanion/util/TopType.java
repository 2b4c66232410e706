/*
 * Names the two play-ranking kinds, HOT and WEIBO, that a sub-tab shows.
 */
package com.sina.videocompanion.util;

/**
 * “微博热榜”sub_tab下的播放排行类型
 */
public enum TopType {
	HOT,
	/**
	 * 微博
	 */
	WEIBO
}
