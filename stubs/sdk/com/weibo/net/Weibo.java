/*
 * Stand-in for the microblog sign-in SDK (com.weibo.net), which is its maker's and not served.
 * It signs in only the accounts listed in accounts.properties beside it (user=password,uid),
 * keeps the token in memory and keeps posted statuses in memory.
 */
package com.weibo.net;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class Weibo {
	private static Weibo _instance;
	private Token _accessToken;
	private final List<String> _statuses = new ArrayList<String>();

	public static synchronized Weibo getInstance() {
		if (_instance == null)
			_instance = new Weibo();
		return _instance;
	}

	/** Null while signed out. */
	public Token getAccessToken() {
		return _accessToken;
	}

	/** Signs in and returns the user's id; a wrong user or password throws. */
	public String login(String user, String password) throws WeiboException {
		Properties accounts = new Properties();
		try {
			InputStream in = Weibo.class.getResourceAsStream("accounts.properties");
			accounts.load(in);
			in.close();
		} catch (Exception e) {
			throw new WeiboException("no accounts: " + e);
		}
		String entry = accounts.getProperty(user);
		if (entry == null || !entry.split(",")[0].equals(password))
			throw new WeiboException("wrong user or password");
		_accessToken = new Token(UUID.randomUUID().toString().replace("-", ""));
		return entry.split(",")[1];
	}

	public void logout() {
		_accessToken = null;
	}

	/** Posts a status for the signed-in user and returns its number. */
	public int updateStatus(String status) throws WeiboException {
		if (_accessToken == null)
			throw new WeiboException("not signed in");
		if (status == null || status.trim().length() == 0)
			throw new WeiboException("empty status");
		synchronized (_statuses) {
			_statuses.add(status);
			return _statuses.size();
		}
	}

	public List<String> getStatuses() {
		synchronized (_statuses) {
			return new ArrayList<String>(_statuses);
		}
	}
}
