package com.ti.eps.activation.wizard;

import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog launched from the wizard, showing a given panel above an OK button; used for
 * the contact information.
 */
public class WizardLaunchDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel launchDialogPanel;

    public WizardLaunchDialog() {
        this(null);
    }

    /**
     * @param owner
     *            the owner frame or dialog, may be null
     */
    public WizardLaunchDialog(Window owner) {
        super(owner);
        setName("act.wizardlaunch.dialog");
        setTitle(ActivationMessageUtils.lookupMessage("app.CustomWizard.launchButtonText"));
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());

        JButton okButton = new JButton(ActivationMessageUtils.lookupMessage("app.activation.error.okButton"));
        okButton.setName("act.wizardlaunchok.button");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okPanel.setName("act.wizardlaunchok.panel");
        okPanel.add(okButton);
        getContentPane().add(okPanel, BorderLayout.SOUTH);
    }

    /**
     * Replaces the panel the dialog shows.
     */
    public void setLaunchDialogPanel(JPanel panel) {
        if (launchDialogPanel != null) {
            getContentPane().remove(launchDialogPanel);
        }
        launchDialogPanel = panel;
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * Shows the dialog modally over the active window (the wizard), and returns once it is closed.
     */
    public void showModalDialog() {
        setModal(true);
        pack();
        setLocationRelativeTo(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        setVisible(true);
    }
}
