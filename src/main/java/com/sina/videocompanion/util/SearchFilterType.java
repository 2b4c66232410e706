package com.sina.videocompanion.util;

/**
 * 搜索页面，筛选类型
 * */
public enum SearchFilterType {
	/**
	 * NONE is the no-filter choice listed with the category values.
	 */
	NONE,
	DSJ,//电视剧
	DY,//电影
	XW,//新闻
	WYFX,
	DSJM,
	JBLT,
	JLP,
	DH,//动画
	YC
}
