package com.ti.eps.activation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Focused on GUI operations.
 *
 */
public interface ActivationListener extends ActionListener {

    /**
     * These command strings are compared with equals against the event's action command by the
     * listener adapters.
     */
    public static final String ACTIVATE = "ACTIVATE";

    public static final String FREEZE = "FREEZE";

    public static final String UNFREEZE = "UNFREEZE";

    /**
     * handle the actions 1. Activate 2. Freeze the GUI 3. Unfreeze the GUI When
     * needed.
     * 
     * @param e
     *            the event prompts some action to be taken.
     */
    public void actionPerformed(ActionEvent e);
}
