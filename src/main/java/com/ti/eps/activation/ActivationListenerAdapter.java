package com.ti.eps.activation;

import java.awt.event.ActionEvent;

/**
 * this class is used to listen to activation actions.
 * 
 */
class ActivationListenerAdapter implements ActivationListener {

    /**
     * this function marks the software as activated or freezes/unfreezes the GUI.
     * the operation depends on the command sent to the function.
     * 
     * @param e
     *            action event passed to the method.
     * 
     */
    public void actionPerformed(ActionEvent e) {
        // A null action command would throw here. Unknown commands are ignored.
        if (e.getActionCommand().equals(ActivationListener.ACTIVATE)) {
            // This sets Main's static flag, not Activator's.
            Main.setSoftwareActivated(true);
        } else if (e.getActionCommand().equals(ActivationListener.FREEZE)) {
            // The argument is the enabled state, so FREEZE disables the frames and UNFREEZE
            // enables them.
            Main.frezeGUI(false);
        } else if (e.getActionCommand().equals(ActivationListener.UNFREEZE)) {
            Main.frezeGUI(true);
        }
    }
}
