/*
 * Stand-in for the analytics SDK (com.umeng.analytics), which no registry here serves.
 * Nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
