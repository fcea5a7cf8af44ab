package com.ti.eps.activation.ui;

import com.ti.eps.activation.wizard.WizardPanelDescriptor;

/**
 * A wizard panel descriptor that shares the flow model with the other panels.
 */
public class WizardFlowPanelDescriptor extends WizardPanelDescriptor {

	private WizardFlowModel flowModel;

	public WizardFlowPanelDescriptor(WizardFlowModel flowModel) {
		this.flowModel = flowModel;
	}

	public WizardFlowModel getFlowModel() {
		return flowModel;
	}
}
