package com.ti.eps.activation.wizard;

import java.awt.Component;

/**
 * Describes one panel of a {@link Wizard}: its identifier, its component, the panels Next and
 * Back lead to, and hooks called around showing it. getNextPanelDescriptor and
 * getBackPanelDescriptor are called only when Next or Back is pressed.
 */
public class WizardPanelDescriptor {

    /**
     * Returned by getNextPanelDescriptor to close the wizard with the finish code.
     */
    public static final String FINISH = "FINISH";

    /**
     * Returned by getNextPanelDescriptor when the descriptor has already closed the wizard.
     */
    public static final String EXIT = "EXIT";

    private Wizard wizard;
    private Component targetPanel;
    private Object panelIdentifier;

    public void setPanelDescriptorIdentifier(Object id) {
        panelIdentifier = id;
    }

    public Object getPanelDescriptorIdentifier() {
        return panelIdentifier;
    }

    public void setPanelComponent(Component panel) {
        targetPanel = panel;
    }

    public Component getPanelComponent() {
        return targetPanel;
    }

    public Wizard getWizard() {
        return wizard;
    }

    void setWizard(Wizard w) {
        wizard = w;
    }

    /**
     * @return the identifier of the panel Next leads to, FINISH, EXIT, or null to stay
     */
    public Object getNextPanelDescriptor() {
        return null;
    }

    /**
     * @return the identifier of the panel Back leads to, or null to stay
     */
    public Object getBackPanelDescriptor() {
        return null;
    }

    public void aboutToDisplayPanel() {
    }

    public void displayingPanel() {
    }

    public void aboutToHidePanel() {
    }
}
