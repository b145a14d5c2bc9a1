// Stand-in for the cube server's extended plugin of streams: the stream class of each query type.
package com.quartetfs.biz.pivot.streaming.impl;

import com.quartetfs.fwk.QuartetExtendedPlugin;
import com.quartetfs.fwk.types.impl.ExtendedPlugin;
import com.quartetfs.tech.streaming.IStream;

@SuppressWarnings("rawtypes")
@QuartetExtendedPlugin(intf = IStream.class, description = "Streams, by query type")
public class StreamExtendedPlugin extends ExtendedPlugin<IStream> {

	private static final long serialVersionUID = 1L;
}
