// Stand-in for the framework's REST URL builder: <host>/<prefix>/rest/v<version>/<path>, single slashes.
package com.selsaren.rest.urls.impl;

import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {

	protected String host;
	protected String prefix;
	protected boolean rest;
	protected String version;
	protected final List<String> paths = new ArrayList<>();

	public UrlBuilder withHost(String host) {
		this.host = host;
		return this;
	}

	public UrlBuilder withPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}

	public UrlBuilder asRestUrl() {
		this.rest = true;
		return this;
	}

	public UrlBuilder withVersion(String version) {
		this.version = version;
		return this;
	}

	public UrlBuilder addPath(String path) {
		this.paths.add(path);
		return this;
	}

	public String build() {
		String url = host;
		url = join(url, prefix);
		if (rest)
			url = join(url, "rest");
		if (version != null)
			url = join(url, "v" + version);
		for (String path : paths)
			url = join(url, path);
		return url;
	}

	/** Joins two parts with exactly one slash; a null or empty part adds nothing. */
	public static String join(String left, String right) {
		String tail = right == null ? "" : strip(right);
		if (left == null)
			return tail;
		String head = left;
		while (head.endsWith("/"))
			head = head.substring(0, head.length() - 1);
		return tail.isEmpty() ? head : head + "/" + tail;
	}

	/** Removes the leading and trailing slashes of a path. */
	protected static String strip(String path) {
		int start = 0;
		int end = path.length();
		while (start < end && path.charAt(start) == '/')
			start++;
		while (end > start && path.charAt(end - 1) == '/')
			end--;
		return path.substring(start, end);
	}
}
