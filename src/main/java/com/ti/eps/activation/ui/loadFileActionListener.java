/*
 * Handles the upload button of the activation input panel. It opens a file chooser that offers
 * only the web-file filter and the accept-all filter, then stores the chosen file in
 * ActivationInputPanel's static loadFilePath and path field. The file is then read into the
 * panel's flow model. A good read fills the serial number from the model's license number and
 * shows message A24. A failed read resets the panel data and shows A23 as an upload error.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

class loadFileActionListener implements ActionListener {

	ActivationInputPanel aip = null;

	ExampleFileFilter webFileFilter = null;

	public loadFileActionListener(ActivationInputPanel panel, ExampleFileFilter webFileFilter) {
		this.aip = panel;
		this.webFileFilter = webFileFilter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser fc = new JFileChooser() {
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				ActivationGuiUtils.adjustLocation(dialog, aip.descriptor.getWizard().getWizardFrame());
				dialog.setResizable(false);
				return dialog;
			}

			@Override
			public void addChoosableFileFilter(FileFilter filter) {
				// Any filter whose description differs from both the web filter (ignoring case)
				// and the accept-all filter (exact match) is dropped. This includes filters added
				// by JFileChooser itself, such as the accept-all filter that
				// setAcceptAllFileFilterUsed adds.
				if (filter.getDescription().equalsIgnoreCase(webFileFilter.getDescription())
						|| filter.getDescription().equals(getAcceptAllFileFilter().getDescription())) {
					super.addChoosableFileFilter(filter);
				}
			}
		};
		fc.setName("act.activationfile.filechooser");
		fc.setAcceptAllFileFilterUsed(true);
		fc.setApproveButtonMnemonic(ActivationMessageUtils.lookupMessage(
				"app.ActivationInputPanel.upload.button").charAt(0));
		fc.addChoosableFileFilter(webFileFilter);
		fc.showDialog(ActivationUI.getActivationFrame(), ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.upload.button"));
		ActivationInputPanel.loadFilePath = fc.getSelectedFile();
		// Check to see if a web file is specified
		if (ActivationInputPanel.loadFilePath != null) {
			ActivationInputPanel.pathField.setText(ActivationInputPanel.loadFilePath.getAbsolutePath());
		}
		boolean success = false;
		if (ActivationInputPanel.loadFilePath != null) {
			success = InternetActivation.readFromWebFile(ActivationInputPanel.loadFilePath.getAbsoluteFile(), aip.getDescriptor()
					.getFlowModel());
		}
		if (success) {
			aip.setSerialNumber(aip.getDescriptor().getFlowModel().getLicenseNumber());
			aip.setInputErrorLabel(ActivationMessageUtils.lookupMessage("A24"), false);
			aip.setUploadErrorLabel("", false);
		} else if (ActivationInputPanel.loadFilePath != null) {
			aip.resetData();
			aip.setInputErrorLabel("", false);
			aip.setUploadErrorLabel(ActivationMessageUtils.lookupMessage("A23"), true);
		}
		// This runs on every path, whether the read succeeded, failed or no file was chosen.
		aip.setNextButtonState(false, false);
	}
}
