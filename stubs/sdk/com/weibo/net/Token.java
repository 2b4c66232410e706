/* Stand-in for the microblog SDK's access token (see Weibo.java). */
package com.weibo.net;

public class Token {
	private final String _token;

	public Token(String token) {
		_token = token;
	}

	public String getToken() {
		return _token;
	}
}
