/*
 * Integer channel codes, with lookups that turn a code into a category name or a comment channel
 * name.
 */
package com.sina.videocompanion.util;

public final class ChannelType {
    public static final int ALL = 0x001f;

    public static final int TELEPLAY = 0x0b;
    public static final int MOVIE = 0x0c;
    public static final int CARTOON = 0x0d;
    public static final int ARTS = 0x0e;
    public static final int JLP = 0x0f;


    public static final int MUSIC = 0x10;
    public static final int NEWS = 0x11;
    public static final int SPORTS = 0x12;
    public static final int PLAYGAME = 0x13;
    public static final int FASHION = 0x14;
    public static final int CHILDCARE = 0x15;
    public static final int PAIKE = 0x16;
    public static final int SOFTVIDEO = 0x17;
    public static final int FUNNY = 0x18;
    public static final int GKK = 0x19;
    public static final int ORIGINAL = 0x1a;
    /**
     * ECONOMIC has the same value as ORIGINAL, and RUMOR the same as GAME, so any code comparing
     * these ints cannot tell them apart.
     */
    public static final int ECONOMIC = 0x1a;
    public static final int EDUCATION = 0x1b;
    public static final int TECHNOLOGY = 0x1c;
    public static final int CAR = 0x1d;
    public static final int GAME = 0x1e;
    public static final int RUMOR = 0x1e;


    /**
     * Only the five codes from 0x0b to 0x0f have names, with JLP giving "documentary"; any other
     * code, ALL included, yields an empty string.
     */
    public static String convert(int tn) {
        String str = "";
        if (tn == MOVIE) {
            str="movie";
        } else if (tn == TELEPLAY) {
            str="teleplay";
        } else if (tn== ARTS) {
            str="arts";
        } else if (tn == CARTOON) {
            str="cartoon";
        } else if (tn== JLP) {
            str="documentary";
        } 
        return str;
    }
    
    //获取评论频道名称
    public static String getCommentChannel(int tn){
    	// Six codes have comment channel names; CARTOON, JLP and every other code give an empty
    	// string.
    	String channel = "";    	
    	if (tn == MOVIE) {
    		channel = "dy";
    	} else if (tn == TELEPLAY) {
    		channel = "dsj";
    	} else if (tn == ARTS) {
    		channel = "zy";
    	} else if (tn == NEWS) {
    		channel = "xw";
    	} else if (tn == SPORTS) {
    		channel = "ty";
    	} else if (tn == PLAYGAME) {
    		channel = "yl";
    	}
    	return channel;
    }
    

}
