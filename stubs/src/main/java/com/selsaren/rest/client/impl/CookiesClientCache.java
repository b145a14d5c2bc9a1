// Stand-in for the framework's client cookie cache: the cookies kept for a client, by name.
package com.selsaren.rest.client.impl;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.Cookie;

public class CookiesClientCache {

	protected final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

	public void put(Cookie cookie) {
		cookies.put(cookie.getName(), cookie);
	}

	public void remove(String name) {
		cookies.remove(name);
	}

	public Collection<Cookie> getCookies() {
		return cookies.values();
	}
}
