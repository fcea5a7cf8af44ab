/*
 * Declares a final subtype of ActException that adds no fields or methods, so callers can catch it
 * separately while reading the same message code, parameters and dialog type. Each constructor
 * forwards its arguments unchanged to the ActException constructor with the same parameter list.
 */
package com.ti.eps.activation.exception;

public final class ActMultiDeviceException extends ActException {
    private static final long serialVersionUID = 0l;

    /**
     * Like the base constructor it calls, this one stores dialogType without a range check.
     */
    public ActMultiDeviceException(String msgCode, Object[] msgParms, int dialogType, Throwable cause) {
        super(msgCode, msgParms, dialogType, cause);
    }

    /**
     * The base constructor validates dialogType here, so a value outside 0 to 2 becomes
     * DLG_DEFAULT.
     */
    public ActMultiDeviceException(String msgCode, Object[] msgParms, int dialogType) {
        super(msgCode, msgParms, dialogType);
    }

    public ActMultiDeviceException(String msgCode, int dialogType, Throwable cause) {
        super(msgCode, dialogType, cause);
    }

    public ActMultiDeviceException(String msgCode, Object[] msgParms, Throwable cause) {
        super(msgCode, msgParms, cause);
    }

    public ActMultiDeviceException(String msgCode, Object[] msgParms) {
        super(msgCode, msgParms);
    }

    public ActMultiDeviceException(String msgCode, int dialogType) {
        super(msgCode, dialogType);
    }

    public ActMultiDeviceException(String msgCode, Throwable cause) {
        super(msgCode, cause);
    }

    public ActMultiDeviceException(String msgCode) {
        super(msgCode);
    }

    public ActMultiDeviceException(Throwable cause) {
        super(cause);
    }

    public ActMultiDeviceException() {
        super();
    }
}
