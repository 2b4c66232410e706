/*
 * Names the kinds of a user's video lists, ten constants in one declaration.
 */
package com.sina.videocompanion.util;

public enum UserVideoType {

	WATCHLATER, FAVORITES, HISTORY, DOWNLOADISNOT, MYDOWNLOAD, MYUPLOAD,
	MYMOREDOWNLOAD, MYMOREFAVORITES, MYMOREUPLOAD, MYMOREWATCHLATER
}
