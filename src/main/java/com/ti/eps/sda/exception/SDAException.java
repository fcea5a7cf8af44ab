package com.ti.eps.sda.exception;

/**
 * Error of the SDA layer. The message code tells callers what went wrong; "c02" means an expired
 * subscription.
 */
public class SDAException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The licence manager could not be loaded. */
    public static final String LM_NOT_LOADED = "c00";

    /** The licence manager granted no licence. */
    public static final String NO_LICENSE = "c01";

    /** The subscription licence has expired. */
    public static final String SUBSCRIPTION_EXPIRED = "c02";

    /** Preferences could not be read or written. */
    public static final String PREFERENCES = "c10";

    private final String msgCode;

    public SDAException(String msgCode, String message, Throwable cause) {
        super(message, cause);
        this.msgCode = msgCode;
    }

    public SDAException(String msgCode, String message) {
        this(msgCode, message, null);
    }

    public String getMsgCode() {
        return msgCode;
    }
}
