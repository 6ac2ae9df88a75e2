/*
 * Pairs the data key used in request hashes with the cookie store that holds the server session.
 * UserSession.logout loads both into HttpRemote, so the logout is signed and sent within that
 * session. The no-argument constructor leaves both null.
 */
package com.lantaria.icv.module;

import org.apache.http.client.CookieStore;

public class Session {
	private String dataKey = null;
	private CookieStore cookieStore = null;

	public Session(String dataKey, CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		this.dataKey = dataKey;
	}

	public Session() {

	}

	public CookieStore getCookieStore() {
		return this.cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public String getDataKey() {
		return this.dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
}
