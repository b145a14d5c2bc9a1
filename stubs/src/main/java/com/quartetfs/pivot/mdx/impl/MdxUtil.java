// Stand-in for the cube server's MDX helpers: quoting names into a unique name.
package com.quartetfs.pivot.mdx.impl;

public class MdxUtil {

	private MdxUtil() {
	}

	/** @return the parts quoted and joined with dots: [a].[b] (a ']' in a part is doubled, as MDX escapes it) */
	public static String quote(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append('[').append(part.replace("]", "]]")).append(']');
		}
		return sb.toString();
	}
}
