/*
 * Marks the client Main as activated when the command is ACTIVATE; every other command, FREEZE and
 * UNFREEZE included, is ignored.
 */
package com.ti.eps.activation.client;

import com.ti.eps.activation.ActivationListener;

import java.awt.event.ActionEvent;

class ActivationListenerAdapter implements ActivationListener {
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ActivationListener.ACTIVATE)) {
            Main.setSoftwareActivated(true);
        }
    }
}
