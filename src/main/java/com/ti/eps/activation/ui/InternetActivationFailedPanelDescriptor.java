/*
 * Connects the failed-activation page to the wizard flow and writes the offline activation
 * web-form file when the user presses the relabelled Save button. aboutToDisplayPanel arms the
 * page and turns Next into Save. getNextPanelDescriptor then checks whether the file exists, asks
 * before overwriting, and calls saveWebFormFile, which writes license, installation, host and
 * product fields taken from the flow model. A successful write moves to the saved-success page. A
 * failed write, a refusal or a closed dialog keeps the wizard on this page. aboutToHidePanel
 * disarms the page and restores the Next label.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.ReadWriteTextFile;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.Wizard;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class InternetActivationFailedPanelDescriptor extends WizardFlowPanelDescriptor
{
	public static final String IDENTIFIER = "INTERNET_ACTIVATION_FAILED_PANEL";
	private static final Logger LOG = Logger
			.getLogger(InternetActivationFailedPanelDescriptor.class.getName());
	InternetActivationFailedPanel internetActivationFailedPanel;
	/**
	 * True only between aboutToDisplayPanel and aboutToHidePanel, and the save logic in
	 * getNextPanelDescriptor runs only while it is true.
	 */
	private boolean isAboutToHide = false;

	public InternetActivationFailedPanelDescriptor(WizardFlowModel flowModel)
	{
		super(flowModel);
		// The panel constructor stores this descriptor in a static field that its file chooser
		// dialogs use.
		internetActivationFailedPanel = new InternetActivationFailedPanel(this);
		internetActivationFailedPanel.setName("act.failure.panel");
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(internetActivationFailedPanel);
	}

	@Override
	public Object getNextPanelDescriptor()
	{

		// set the previous descriptor to this panel
		if (isAboutToHide)
		{
			getFlowModel()
					.setPreviousDescriptor(InternetActivationFailedPanelDescriptor.IDENTIFIER);
			int overwrite = 0;
			if (internetActivationFailedPanel.getSaveFilePath().exists())
			{
				String errorMsg = ActivationMessageUtils
						.lookupMessage("app.warning.overwrite.msg");
				Object[] options = { ActivationMessageUtils.lookupMessage("wizard.cancel.okButton"),
						ActivationMessageUtils.lookupMessage("wizard.cancel.noButton") };
				// Returns the index of the button pressed: 0 for the OK text, 1 for the No text
				// (the default), or CLOSED_OPTION if the dialog is closed, which matches neither
				// branch below.
				overwrite = JOptionPane.showOptionDialog(getWizard().getDialog(),
						internetActivationFailedPanel.getSaveFilePath() + " " + errorMsg,
						ActivationMessageUtils.lookupMessage("app.activation.error.title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
						options[1]);
				if (overwrite == JOptionPane.YES_OPTION)
				{
					File file = internetActivationFailedPanel.getSaveFilePath();
					if (file != null && saveWebFormFile(file))
					{ // file saved and transition to WEB_FORM_SAVED_SUCCESS_PANEL
						return "WEB_FORM_SAVED_SUCCESS_PANEL";
					} else
					{
						return InternetActivationFailedPanelDescriptor.IDENTIFIER;
					}
				} else
					if (overwrite == JOptionPane.NO_OPTION)
					{
						// After the chooser closes, control falls through to return IDENTIFIER, so
						// the user stays on this page and must press Save again to write the new
						// file.
						InternetActivationFailedPanel.openLoadFilePanel();
					}
			} else
			{
				File file = internetActivationFailedPanel.getSaveFilePath();
				if (file != null && saveWebFormFile(file))
				{ // file saved and transition to WEB_FORM_SAVED_SUCCESS_PANEL
					return "WEB_FORM_SAVED_SUCCESS_PANEL";
				} else
				{
					return InternetActivationFailedPanelDescriptor.IDENTIFIER;
				}
			}
		}
		// Reached when the page is not armed, after choosing another file, or when the overwrite
		// dialog is closed.
		return IDENTIFIER;
	}

	final static String lineSeparator = System.getProperty("line.separator");

	public boolean saveWebFormFile(File file)
	{

		StringBuffer content = new StringBuffer();
		content.append("#_License.Number = " + getFlowModel().getLicenseNumber() + lineSeparator
				+ "#_Installation.ID = " + getFlowModel().getLockingCodes() + lineSeparator
				+ "#_Host.Name = " + getFlowModel().getHostName() + lineSeparator + "#_OS = "
				+ getFlowModel().getOS() + lineSeparator + "#_Product.ID="
				+ getFlowModel().getProductId() + lineSeparator + "#_Version="
				+ getFlowModel().getProductVersion() + lineSeparator);
		// Companion installs add two handheld lines after the six common ones.
		if (getFlowModel().isCompanion())
		{
			content.append("#_Handheld.ID=" + getFlowModel().getDeviceID() + lineSeparator
					+ "#_Handheld.OS=" + getFlowModel().getDeviceVersion() + lineSeparator);
		}

		try
		{
			LOG.fine("saveWebFormFile : " + lineSeparator + content.toString());
			// The whole text is written in one call, and any IOException goes to the catch below.
			ReadWriteTextFile.setContents(file, content.toString());
		} catch (IOException ioe)
		{
			String errorMsg = ActivationMessageUtils.lookupMessage("A22");
			ioe.printStackTrace();
			// The error is shown here, so callers only act on the false result by staying on this
			// page.
			CustomWizard.displayStandardError(getWizard().getDialog(), errorMsg);
			return false;
		}
		return true;
	}

	@Override
	public Object getBackPanelDescriptor()
	{
		// Going back clears the internet-activation flag in the flow model before returning to the
		// input page.
		getFlowModel().setInternetActivation(false);
		return "ACTIVATION_INPUT_PANEL";
	}

	@Override
	public void aboutToDisplayPanel()
	{
		isAboutToHide = true;
		// While this page is shown, the Next button acts as Save and gets its own label and
		// shortcut.
		getWizard().getModel().setNextFinishButtonText(
				ActivationMessageUtils.lookupMessage("app.CustomWizard.saveButtonText"));
		getWizard()
				.setNextFinishButtonShortcut(
						ActivationMessageUtils.lookupMessage("app.CustomWizard.saveButtonShortcut"));
		getWizard().setCancelButtonEnabled(true);
	}

	@Override
	public void aboutToHidePanel()
	{
		isAboutToHide = false;
		// Records this page as the previous one on every exit, including exits by Back or Cancel
		// that skip getNextPanelDescriptor.
		getFlowModel()
				.setPreviousDescriptor(InternetActivationFailedPanelDescriptor.IDENTIFIER);
		getWizard().getModel().setNextFinishButtonText(Wizard.NEXT_TEXT);
	}
}
