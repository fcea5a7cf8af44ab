/*
 * Starts the client launcher's Main with no arguments on a daemon thread and passes once a JPanel
 * named act.clientwelcome.panel is found.
 */
package com.ti.eps.activation.client;

import com.ti.eps.activation.GuiTestSupport;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The client launcher opens on its welcome panel. */
public class ClientStartTest {

    @Test
    public void showsTheWelcomePanel() throws Exception {
        GuiTestSupport.isolate();
        Thread program = new Thread(() -> Main.main(new String[0]));
        program.setDaemon(true);
        program.start();

        GuiTestSupport.named(JPanel.class, "act.clientwelcome.panel");
    }
}
