package com.sina.videocompanion.util;

/**
 * 常量值类
 */
public class Const {
	
	/* Setting Property */ 
	
	/** 配置信息名 下次发送请求的时间间隔 */
	public static final String CONFIG_SETTINGREQUESTINTERVAL = "setting_ri";
	/** 配置信息名 上次发送请求的时间 */
	public static final String CONFIG_SETTINGREQUESTTIME = "setting_rt";
	/** 配置信息名 APK假设检查版本 */
	public static final String CONFIG_SETTINGVERSION = "setting_version";

	/** 配置信息名 搜索和测辑模块页大小 */
	public static final String CONFIG_WEBVIDEOPAGESIZE = "webvideo_pagesize";
		
	/** JSON关键字 解析器 */
	public static final String JSON_PARSER = "parser";
	/** JSON关键字 解析器版本 */
	public static final String JSON_PARSERVERSION = "pv";
	/** JSON关键字 版本 */
	public static final String JSON_VERSION = "version";
	
	/** 无父节点的视频分类 父级id定义 */
	public static final int WEBVIDEO_UNKNOWNPARENT = -999;
	
	/** "我的收藏" 的父ID定义*/
	public static final int MYFAVORITE_PARENTID = -10;	
	
	/** "我的收藏" 常量*/
	public static final int MYFAVOURITE = 500;
	
	/** "我的上传" 常量*/
	public static final int MYUPLOAD = 501;
	
	/** "稍后再看" 常量*/
	public static final int MYWATCHLATER = 502;
	
	/*
	 * 数据请求 回调编号
	 * */
	public static final int REQUESTCONTEXT_VIDEO = 1001; 
	/**
	 * These callback numbers tell data requests apart, so each must stay distinct.
	 */
	public static final int REQUESTCONTEXT_POSTER = 1002; 
	public static final int REQUESTCONTEXT_SYNCVIDEO = 1003; 
	public static final int REQUESTCONTEXT_REFRESHVIDEO = 1004;
	
	public static final int DEFAULTWEBVIDEOPAGESIZE = 10;
	
	/*
	 * Handler message 
	 * */
	/* 显示处理进度条 */
	public static final int MSG_PROGRESSBAR_SHOW = 80;
	/* 关闭处理进度条 */
	public static final int MSG_PROGRESSBAR_CLOSE = 81;
	/* 视频分类查询 */
	public static final int MSG_VIEWWEBVIDEO = 82;
	/* 显示分类图片 */
	public static final int MSG_SHOWTHUMBNAIL = 83;
    /* 局部显示广告Bar*/
	public static final int MSG_SHOWADBAR = 84;
	/* 清除过期内容时间 */
	public static final int CLEANINTERVAL = 604800;
	/*配置信息 清除内容时间*/
	public static final String CONFIG_CLEANTIME = "CleanTime";
	/*配置信息 空间上限*/
	public static final String CONFIG_LIMITSPACE = "LimitSpace";
	/*配置信息 书签提示*/
	public static final String CONFIG_MARKALERT = "MarkAlert";
	/*配置信息 网络优化配置*/
	public static final String CONFIG_NETWORK = "NetworkConfig";
	
	/**	品牌版隐私权等级 1-播放  2-浏览  4-搜索 */
	public static final int PRIVACYTYPEPLAY = 1;
	/**
	 * Privacy levels are separate bits and combine as a mask: play plus search gives 1 | 4 = 5.
	 */
	public static final int PRIVACYTYPEBROWSE = 2;
	public static final int PRIVACYTYPESEARCH = 4;
}
