package com.ti.eps.activation.wizard;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Holds the texts, states and action command of the wizard's Back, Next and Cancel buttons and
 * shows each change on the button. Changes made off the event thread are applied on it.
 */
public class WizardModel {

    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;

    WizardModel(JButton backButton, JButton nextButton, JButton cancelButton) {
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.cancelButton = cancelButton;
    }

    private void apply(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void setNextFinishButtonText(final String text) {
        apply(new Runnable() {
            public void run() {
                nextButton.setText(text);
            }
        });
    }

    /**
     * A null value fails on unboxing, as with the launch button.
     */
    public void setNextFinishButtonEnabled(final Boolean enabled) {
        final boolean b = enabled.booleanValue();
        apply(new Runnable() {
            public void run() {
                nextButton.setEnabled(b);
            }
        });
    }

    public void setBackButtonEnabled(final Boolean enabled) {
        final boolean b = enabled.booleanValue();
        apply(new Runnable() {
            public void run() {
                backButton.setEnabled(b);
            }
        });
    }

    public void setCancelButtonEnabled(final Boolean enabled) {
        final boolean b = enabled.booleanValue();
        apply(new Runnable() {
            public void run() {
                cancelButton.setEnabled(b);
            }
        });
    }

    public void setCancelButtonText(final String text) {
        apply(new Runnable() {
            public void run() {
                cancelButton.setText(text);
            }
        });
    }

    /**
     * Any command other than Wizard.CANCEL_BUTTON_ACTION_COMMAND makes the cancel button finish
     * the wizard instead of cancelling it.
     */
    public void setCancelButtonAction(final String command) {
        apply(new Runnable() {
            public void run() {
                cancelButton.setActionCommand(command);
            }
        });
    }
}
