package com.ti.eps.activation.wizard;

import com.ti.eps.activation.ActivationListener;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Handles the wizard's Back, Next and Cancel buttons. Next and Back move to the panel the current
 * descriptor names; naming the current panel (or none) stays, FINISH closes with 0 and EXIT leaves
 * closing to the descriptor. Cancel asks the confirmation message and closes with 1. A cancel
 * button given another action command finishes the wizard after telling the activation listeners
 * that command.
 */
public class WizardController implements ActionListener {

    private static final Logger LOG = Logger.getLogger(WizardController.class.getName());

    private Wizard wizard;

    private List<ActivationListener> listeners = new ArrayList<ActivationListener>();

    WizardController(Wizard wizard) {
        this.wizard = wizard;
    }

    public void addActivationListener(ActivationListener listener) {
        listeners.add(listener);
    }

    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        LOG.fine("wizard button: " + command);
        if (Wizard.NEXT_BUTTON_ACTION_COMMAND.equals(command)) {
            nextButtonPressed();
        } else if (Wizard.BACK_BUTTON_ACTION_COMMAND.equals(command)) {
            backButtonPressed();
        } else if (Wizard.CANCEL_BUTTON_ACTION_COMMAND.equals(command)) {
            cancelButtonPressed();
        } else {
            // The cancel button was turned into a finish or end button.
            for (ActivationListener listener : new ArrayList<ActivationListener>(listeners)) {
                listener.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, command));
            }
            wizard.close(Wizard.FINISH_RETURN_CODE);
        }
    }

    private void nextButtonPressed() {
        WizardPanelDescriptor current = wizard.getCurrentPanelDescriptor();
        if (current == null) {
            return;
        }
        Object next = current.getNextPanelDescriptor();
        if (WizardPanelDescriptor.FINISH.equals(next)) {
            wizard.close(Wizard.FINISH_RETURN_CODE);
        } else if (!WizardPanelDescriptor.EXIT.equals(next)) {
            moveTo(current, next);
        }
    }

    private void backButtonPressed() {
        WizardPanelDescriptor current = wizard.getCurrentPanelDescriptor();
        if (current != null) {
            moveTo(current, current.getBackPanelDescriptor());
        }
    }

    private void moveTo(WizardPanelDescriptor current, Object id) {
        if (id != null && !id.equals(current.getPanelDescriptorIdentifier())) {
            wizard.setCurrentPanel(id);
        }
    }

    private void cancelButtonPressed() {
        String msg = wizard.getConfirmationMSG();
        if (msg != null) {
            Object[] options = {ActivationMessageUtils.lookupMessage("wizard.cancel.okButton"),
                                ActivationMessageUtils.lookupMessage("wizard.cancel.noButton") };
            int answer = JOptionPane.showOptionDialog(wizard.getDialog(), msg,
                            ActivationMessageUtils.lookupMessage("app.activation.title"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
        }
        wizard.close(Wizard.CANCEL_RETURN_CODE);
    }
}
