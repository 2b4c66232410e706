/*
 * Eleven function kinds from NONE to DELETEHISTORY, with no behaviour attached.
 */
package com.sina.videocompanion.util;

public enum FunctionType
{
	NONE,
	PLAY,
	OPENURL,
	COMMENT,
	SHARE,
	SUBSCRIBE,
	WISH,
	DELETEWISH,
	FAVORITE,
	DELETEFAVORITE,
	DELETEHISTORY
}
