/*
 * Enumerates three live categories, SPORTS, INTERVIEW and TV, with no extra data.
 */
package com.sina.videocompanion.util;

public enum LiveType {

	SPORTS,
	INTERVIEW,
	TV;

}
