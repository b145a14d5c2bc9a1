// Stand-in for the cube server's MDX stream register: the continuous MDX streams, kept up to date with their cube.
package com.quartetfs.biz.pivot.streaming;

import com.quartetfs.biz.pivot.streaming.impl.MdxStream;

public interface IMdxStreamRegister {

	/**
	 * Makes a stream continuous on its cube: it gets the whole current result of its query at once (a
	 * failure to get it is thrown, the stream staying registered), then the changes of each commit.
	 *
	 * @param stream the stream
	 */
	void register(MdxStream stream);

	/**
	 * @param stream a stream that gets no more commits
	 */
	void unregister(MdxStream stream);

	boolean isRegistered(MdxStream stream);
}
