package com.sina.videocompanion.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

/**
 * 微博登录、注销和分享。
 * Signing in gives Weibo.getInstance().getAccessToken() a token and stores the user's id in the
 * "uuid" preferences, where QueueView reads it for the upload list; signing out clears both.
 */
public class Weiboo {

	public static boolean login(Activity context, String user, String password) {
		try {
			String uid = Weibo.getInstance().login(user, password);
			SharedPreferences.Editor editor = context.getSharedPreferences("uuid", 0).edit();
			editor.putString("uuidString", uid);
			editor.commit();
			return true;
		} catch (WeiboException e) {
			Utility.LogE("Weiboo", e.toString());
			return false;
		}
	}

	public static void logout(Activity context) {
		Weibo.getInstance().logout();
		SharedPreferences.Editor editor = context.getSharedPreferences("uuid", 0).edit();
		editor.remove("uuidString");
		editor.commit();
	}

	public static void share(Activity context, String shareUrl, String title) throws WeiboException {
		try {
			Weibo.getInstance().updateStatus(title + " " + shareUrl);
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		} catch (WeiboException e) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			throw e;
		}
	}
}
