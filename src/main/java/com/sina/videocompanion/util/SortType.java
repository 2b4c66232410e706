package com.sina.videocompanion.util;

/**
 * 频道二级tab排序方式
 */
public enum SortType {
	/*
	 * 此在tab显示最新
	 */
	TIME,//时间
	/*
	 * 此在tab显示收藏
	 */
	FAVORITE,//收藏
	/*
	 * 此在tab显示评论
	 */
	COMMENT,//评论
	/*
	 * 此在tab显示播放
	 */
	MOSTPLAY,//播放
	/*
	 * 此在tab显示微博排行标签
	 */
	WEIBOHOT,//微博排行
	
	/**
	 * Reordering these values changes their ordinal() and compareTo results.
	 */
	MOSTGRADE//评分
}
