/*
 * Builds a Serializable comment from a JSON object, where a null object gives null. nick, time,
 * content and mid each have their own try, so a missing key leaves only that field null and prints
 * a stack trace. The avatar is taken from the config string.
 */
package com.sina.videocompanion.model;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable{
    public String userName;
    public String userAvatar;
    public String postTime;
    public String content;
    public String mid;
    public int totalNum;

    public static Comment parseComment(JSONObject comentObj) {
        Comment comment = null;
        if (comentObj == null) {
            return comment;
        }
        comment = new Comment();
        try {
            comment.userName = comentObj.getString("nick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            comment.postTime = comentObj.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            comment.content = comentObj.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            comment.mid = comentObj.getString("mid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            String configStr = comentObj.getString("config");
            // config holds &-separated key=value pairs. For example,
            // "a=1&wb_profile_img=%2Fimg%2Fp.jpg" yields the avatar "/img/p.jpg".
            String[] tempStr = configStr.split("&");
            String s;
            for (int i = 0; i < tempStr.length; i++) {
                s = tempStr[i];
                // This is a substring test, so the first pair whose text contains the name
                // anywhere wins.
                if (s.contains("wb_profile_img")) {
                    String pair = tempStr[i];
                    // Takes the text between the first and second '='. A pair with no '=' throws,
                    // the exception is caught below, and userAvatar stays null.
                    String encodedAvatar = pair.split("=")[1];
                    String avatarStr = URLDecoder.decode(encodedAvatar);
                    comment.userAvatar = avatarStr;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }
}
