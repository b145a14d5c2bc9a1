package com.selsaren.snl.agent.impl;

import com.quartetfs.fwk.QuartetRuntimeException;

/**
 * Exception for when an agent encounters an error while handling a continuous mdx query.
 */
public class MdxContinuousQueryException extends QuartetRuntimeException {
    /**
     * Fixed serial version, so serialized instances stay readable while the class's fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 201504151454L;

    public MdxContinuousQueryException() {
        super();
    }

    public MdxContinuousQueryException(String message) {
        super(message);
    }

    public MdxContinuousQueryException(Throwable cause) {
        super(cause);
    }

    public MdxContinuousQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
