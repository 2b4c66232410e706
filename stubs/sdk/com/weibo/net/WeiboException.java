/* Stand-in for the microblog SDK's exception (see Weibo.java). */
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
