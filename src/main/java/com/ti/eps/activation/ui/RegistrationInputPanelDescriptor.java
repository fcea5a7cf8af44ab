package com.ti.eps.activation.ui;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Descriptor for the registration step, shown before the license number entry for some products
 * launched from the application. Next stores the details in the flow model; InternetActivation
 * then sends them with the activation.
 */
public class RegistrationInputPanelDescriptor extends WizardFlowPanelDescriptor {

	private static final Logger LOG = Logger.getLogger(RegistrationInputPanelDescriptor.class.getName());

	public static final String IDENTIFIER = "REGISTRATION_INPUT_PANEL";

	/** Static, as InternetActivation asks without a descriptor at hand. */
	private static boolean registrationInfoEntered = false;

	private RegistrationInputPanel registrationInputPanel;

	public RegistrationInputPanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);
		registrationInputPanel = new RegistrationInputPanel(this);
		registrationInputPanel.setName("act.registration.panel");
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(registrationInputPanel);
	}

	/**
	 * Stores the details in the flow model. They count as entered once a name or e-mail was typed.
	 */
	public Object getNextPanelDescriptor() {
		getFlowModel().setFirstName(registrationInputPanel.getFirstName());
		getFlowModel().setLastName(registrationInputPanel.getLastName());
		getFlowModel().setEmail(registrationInputPanel.getEmail());
		getFlowModel().setLocationCode(registrationInputPanel.getLocationCode());
		getFlowModel().setUpdateOption(registrationInputPanel.getUpdateOption());
		registrationInfoEntered = !"".equals(registrationInputPanel.getFirstName())
				|| !"".equals(registrationInputPanel.getLastName())
				|| !"".equals(registrationInputPanel.getEmail());
		LOG.fine("Registration info entered " + registrationInfoEntered);
		return ActivationInputPanelDescriptor.IDENTIFIER;
	}

	public Object getBackPanelDescriptor() {
		return WelcomePanelDescriptor.IDENTIFIER;
	}

	public void displayingPanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getWizard().setNextFinishButtonEnabled(true);
			}
		});
	}

	/**
	 * @return true once a name or e-mail was entered in the registration step
	 */
	public static boolean isRegistrationInfoEntered() {
		return registrationInfoEntered;
	}
}
