/*
 * Declares another final, state-free subtype of ActException, distinct from
 * ActMultiDeviceException, so a catch block can tell the two cases apart. Every constructor passes
 * its arguments straight to the matching ActException constructor, so dialog-type validation and
 * cause handling are the same as in the base class.
 */
package com.ti.eps.activation.exception;

public final class ActNoDeviceException extends ActException {
    private static final long serialVersionUID = 0l;

    /**
     * This form keeps dialogType exactly as given, even when it is outside 0 to 2.
     */
    public ActNoDeviceException(String msgCode, Object[] msgParms, int dialogType, Throwable cause) {
        super(msgCode, msgParms, dialogType, cause);
    }

    public ActNoDeviceException(String msgCode, Object[] msgParms, int dialogType) {
        super(msgCode, msgParms, dialogType);
    }

    public ActNoDeviceException(String msgCode, int dialogType, Throwable cause) {
        super(msgCode, dialogType, cause);
    }

    public ActNoDeviceException(String msgCode, Object[] msgParms, Throwable cause) {
        super(msgCode, msgParms, cause);
    }

    public ActNoDeviceException(String msgCode, Object[] msgParms) {
        super(msgCode, msgParms);
    }

    /**
     * The base class check applies here, so for example a dialogType of 7 is stored as
     * DLG_DEFAULT.
     */
    public ActNoDeviceException(String msgCode, int dialogType) {
        super(msgCode, dialogType);
    }

    public ActNoDeviceException(String msgCode, Throwable cause) {
        super(msgCode, cause);
    }

    public ActNoDeviceException(String msgCode) {
        super(msgCode);
    }

    public ActNoDeviceException(Throwable cause) {
        super(cause);
    }

    public ActNoDeviceException() {
        super();
    }
}
