/*
 * Defines a checked exception that carries the parts needed to show an error later instead of a
 * text message: a message code, optional message parameters, a dialog type and a message category.
 * Every constructor chains to the four-argument one. The other constructors that take a dialog
 * type first pass it through checkDialogType.
 */
package com.ti.eps.activation.exception;

public class ActException extends Exception {
    private static final long serialVersionUID = 0l;

    public static final int DLG_ERR1 = 0;

    public static final int DLG_ERR2 = 1;

    public static final int DLG_ERR3 = 2;

    public static final int DLG_DEFAULT = DLG_ERR1;

    /**
     * The validating constructors accept only 0, 1 and 2. The four-argument constructor and
     * setDialogType store any value as given.
     */
    protected int dialogType = DLG_DEFAULT;

    /**
     * No constructor sets the category, so it stays 0 unless setMsgCat is called.
     */
    protected int msgCat = 0;

    protected String msgCode = null;

    protected Object[] msgParms = null;

    public ActException(String msgCode, Object[] msgParms, int dialogType, Throwable cause) {
        // No detail message is passed to Exception, so getMessage returns null, or the cause's
        // toString when a cause is given. The message code is held only in msgCode.
        super(cause);
        this.msgCode = msgCode;
        this.msgParms = msgParms;
        this.dialogType = dialogType;
    }

    public ActException(String msgCode, Object[] msgParms, int dialogType) {
        this(msgCode, msgParms, checkDialogType(dialogType), null);
    }

    public ActException(String msgCode, int dialogType, Throwable cause) {
        this(msgCode, null, checkDialogType(dialogType), cause);
    }

    public ActException(String msgCode, Object[] msgParms, Throwable cause) {
        this(msgCode, msgParms, DLG_DEFAULT, cause);
    }

    public ActException(String msgCode, Object[] msgParms) {
        this(msgCode, msgParms, DLG_DEFAULT, null);
    }

    public ActException(String msgCode, int dialogType) {
        this(msgCode, null, checkDialogType(dialogType), null);
    }

    public ActException(String msgCode, Throwable cause) {
        this(msgCode, null, DLG_DEFAULT, cause);
    }

    public ActException(String msgCode) {
        this(msgCode, null, DLG_DEFAULT, null);
    }

    public ActException(Throwable cause) {
        this(null, null, DLG_DEFAULT, cause);
    }

    public ActException() {
        this(null, null, DLG_DEFAULT, null);
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getMsgCat() {
        return msgCat;
    }

    public void setMsgCat(int msgCat) {
        this.msgCat = msgCat;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public Object[] getMsgParms() {
        return msgParms;
    }

    public void setMsgParms(Object[] msgParms) {
        this.msgParms = msgParms;
    }

    /**
     * Maps any value other than the three DLG constants to DLG_DEFAULT. For example, 5 or -1
     * becomes 0, while 2 is kept.
     */
    private static final int checkDialogType(int dialogType) {
        if (dialogType == DLG_ERR1 || dialogType == DLG_ERR2 || dialogType == DLG_ERR3)
            return dialogType;
        else
            return DLG_DEFAULT;
    }
}
