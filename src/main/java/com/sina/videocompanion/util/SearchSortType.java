package com.sina.videocompanion.util;

/**
 * 搜索页面（排序类型）
 * */
public enum SearchSortType {
	/**
	 * NONE is the no-sort choice listed with the sort values.
	 */
	NONE,
	Playtimes,//播放量
	Videolength,//时长
	Comments,//评论数
	Digitst//收藏数
}
