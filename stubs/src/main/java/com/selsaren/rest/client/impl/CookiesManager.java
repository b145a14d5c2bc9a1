// Stand-in for the framework's cookies manager: keeps the cookies that responses set and sends them back.
package com.selsaren.rest.client.impl;

import java.util.StringJoiner;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.NewCookie;

public class CookiesManager implements ClientRequestFilter, ClientResponseFilter {

	protected final CookiesClientCache cache;

	public CookiesManager(CookiesClientCache cache) {
		this.cache = cache;
	}

	@Override
	public void filter(ClientRequestContext request) {
		final StringJoiner header = new StringJoiner("; ");
		for (Cookie cookie : cache.getCookies())
			header.add(cookie.getName() + "=" + cookie.getValue());
		if (header.length() > 0)
			request.getHeaders().putSingle(HttpHeaders.COOKIE, header.toString());
	}

	@Override
	public void filter(ClientRequestContext request, ClientResponseContext response) {
		for (NewCookie cookie : response.getCookies().values()) {
			// A cookie set with a zero max age is the server deleting it.
			if (cookie.getMaxAge() == 0)
				cache.remove(cookie.getName());
			else
				cache.put(cookie.toCookie());
		}
	}
}
