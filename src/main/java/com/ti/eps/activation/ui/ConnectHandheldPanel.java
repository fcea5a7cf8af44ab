package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.exception.ActException;
import com.ti.eps.activation.exception.ActMultiDeviceException;
import com.ti.eps.activation.exception.ActNoDeviceException;
import com.ti.eps.activation.navnet.DeviceUtil;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.CustomWizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A panel to instruct the user how to connect the handheld via USB and
 * confirm that it's been connected.
 * 
 */
public class ConnectHandheldPanel extends WizardPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JLabel error;
	private JCheckBox checkUSB;
	private static final Logger LOG = Logger.getLogger(LicensePanelDescriptor.class.getName());

	public static final String NAV_SUCCESS = "N00";
	public static final String NAV_DEVICE_ALREADY_ACTVATED = "N01";
	public static final String NAV_NO_DEVICE_DETECTED = "N02";
	public static final String NAV_MORE_THAN_ONE_DEVICE_DETECTED = "N03";
	public static final String NAV_ERROR = "N04";
	/**
	 * Shared by every panel instance; getDeviceInfo resets it to NAV_SUCCESS at the start of each
	 * lookup.
	 */
	public static String currentStatus = "N00";

	private static final int MAX_CONNECTION_TRIES = 3;
	/**
	 * Counts no-device failures across all instances. Only the no-device handler in getDeviceInfo
	 * increments it, so once it reaches MAX_CONNECTION_TRIES every later no-device failure also
	 * shows the contact dialog.
	 */
	private static int CONNECTION_TRIES = 0;
	/**
	 * Set true only after both the ID and the version reads finish; getDeviceInfo sets it back to
	 * false at the start of each lookup.
	 */
	private static boolean isDeviceInfoRetrived = false;
	public Thread deviceInfoThread;

	public ConnectHandheldPanel(ConnectHandheldPanelDescriptor descriptor) {
		super(BorderLayout.NORTH, descriptor);
	}

	/**
	 * Gets the content of the connect handheld panel.
	 * 
	 * @return the content of the panel
	 */
	@Override
	protected JPanel getContentPanel() {

		// Create our main content panel with the instructions and image on
		// top, the check box and error label below.

		JPanel mainPanel = new JPanel();
		mainPanel.setName("act.connectcontent.panel");
		JLabel instructions = new JLabel(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.instructions"));
		instructions.setName("act.connectinstruncions.label");

		checkUSB = new JCheckBox(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.connectionCheck"));
		checkUSB.setName("act.connectcheck.checkbox");
		checkUSB.setOpaque(false);

		error = new JLabel();
		error.setName("act.connecterror.label");

		// Read in our usb image.

		ImageIcon bkgrnd = null;
		try {
			// The image is resolved relative to this class's package. On IOException the icon
			// stays null and the label shows no image.
			bkgrnd = new ImageIcon(ImageIO.read(getClass().getResource("USB.bmp")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		JLabel imageLabel = new JLabel(bkgrnd);

		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		error.setBorder(new EmptyBorder(10, 10, 10, 10));
		imageLabel.setName("act.connectimagelabel.label");

		// Set our layout and add to content panel.
		mainPanel.setLayout(new GridBagLayout());

		// The instructions stretch in column 0 and the image keeps its natural width in column 2.
		// The constraints object is reused, so fill stays HORIZONTAL, and weighty 1.0 on the last
		// row lets the error label take the spare height.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(instructions, c);

		c.gridx = 2;
		c.weightx = 0;
		mainPanel.add(imageLabel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		mainPanel.add(checkUSB, c);

		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 1.0;
		mainPanel.add(error, c);

		checkUSB.addActionListener(this);

		return mainPanel;
	}

	public void setPanelEnable(boolean enabled) {
		this.checkUSB.setEnabled(enabled);
	}

	public void setCheckSelected(boolean selected) {
		this.checkUSB.setSelected(selected);
	}

	public boolean getIsCheckSelected() {
		return this.checkUSB.isSelected();
	}

	/**
	 * Retrieves the device id and version on a background thread.
	 * 
	 */
	public void getDeviceInfo() {
		currentStatus = NAV_SUCCESS;
		isDeviceInfoRetrived = false;
		InternetActivation.showProgress(InternetActivation.getWizard().getDialog());
		deviceInfoThread = new Thread() {
			@Override
			public void run() {
				try {

					// Init runs until it succeeds, and again after a NavNet shutdown. The 3 second
					// pause runs only after a fresh init, before the device is queried.
					if (!DeviceUtil.isInitialized()) {

						LOG.info("Navnet Init");
						InternetActivation.setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status7"));
						DeviceUtil.init(ActivationUI.getLogDir());
						Thread.sleep(3000);
					}

					LOG.info("Getting DeviceID Navnet");
					InternetActivation.setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status5"));
					// Any exception from the ID read is logged and swallowed, so the version read
					// below still runs.
					try {
						getDescriptor().getFlowModel().setDeviceID(DeviceUtil.getDeviceId());
					} catch (Exception e) {
						e.printStackTrace();
						LOG.info("Continuing with Activation");
					}
					LOG.info("Device ID : " + getDescriptor().getFlowModel().getDeviceID());
					Thread.sleep(500);
					InternetActivation.setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status6"));
					// If this throws, the flag below is not set and the matching handler runs
					// instead.
					getDescriptor().getFlowModel().setDeviceVersion(DeviceUtil.getDeviceVersion());
					LOG.info("Getting Device Version Navnet");
					LOG.info("Device Version : " + getDescriptor().getFlowModel().getDeviceVersion());
					isDeviceInfoRetrived = true;
					Thread.sleep(500);

				} catch (ActNoDeviceException act) {
					InternetActivation.hideProgress();
					LOG.severe("NavNet No Device Detected");
					// Example: the first and second failures show only the label; the third and
					// later ones also open the contact dialog.
					CONNECTION_TRIES = CONNECTION_TRIES + 1;
					LOG.info("Connect to Device try : " + CONNECTION_TRIES);
					// The label is changed on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							displayErrorMessage(NAV_NO_DEVICE_DETECTED);
						}
					});
					if (CONNECTION_TRIES >= MAX_CONNECTION_TRIES) {
						CustomWizard.displayStandardErrorWithContactTI(getDescriptor().getWizard().getDialog(),
								ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.error.message"));
					}
				} catch (ActMultiDeviceException act) {
					InternetActivation.hideProgress();
					LOG.severe("NavNet More Than One Devices Detected");
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							displayErrorMessage(NAV_MORE_THAN_ONE_DEVICE_DETECTED);
						}
					});
				} catch (ActException e) {
					InternetActivation.hideProgress();
					LOG.severe("NavNet Initialization failed");
					e.printStackTrace();
				} catch (InterruptedException iex) {
				}
			}
		};
		deviceInfoThread.start();
	}

	public boolean isDeviceInfoRetrived() {
		return isDeviceInfoRetrived;
	}

	/**
	 * This method will display appropriate error message on panel
	 * 
	 * @param msgID
	 */
	public void displayErrorMessage(String msgID) {
		// Codes match case-insensitively. Any other code, NAV_ERROR included, leaves the label
		// text as it is.
		if (NAV_NO_DEVICE_DETECTED.equalsIgnoreCase(msgID)) {
			error.setText(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.label.notDevice"));
		} else if (NAV_MORE_THAN_ONE_DEVICE_DETECTED.equalsIgnoreCase(msgID)) {
			error.setText(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.label.moreThanOneDevice"));
		} else if (NAV_DEVICE_ALREADY_ACTVATED.equalsIgnoreCase(msgID)) {
			// The {5} placeholder in the message is replaced by the stored device ID.
			error.setText(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.label.alreadyActivated").replaceAll("\\{5\\}",
					getDescriptor().getFlowModel().getDeviceID()));
		} else if (NAV_SUCCESS.equalsIgnoreCase(msgID)) {
			error.setText("");
		}
	}

	/**
	 * This method will enable the wizard's next button when the checkbox is
	 * selected
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		// Only ticking the box clears the error. Unticking keeps the text and disables Next.
		boolean selected = checkUSB.isSelected();
		if (selected) {
			displayErrorMessage(NAV_SUCCESS);
		}
		getDescriptor().getWizard().getModel().setNextFinishButtonEnabled(selected);
	}

	/**
	 * This method will initialise NAVNET
	 * 
	 */
	public void initConnection() {
		try {
			// Same guard as the background lookup, followed by the same 3 second pause. An
			// interrupt ends the pause early and is ignored.
			if (!DeviceUtil.isInitialized()) {
				DeviceUtil.init(ActivationUI.getLogDir());
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {

				}
			}
		} catch (ActException e) {
			LOG.severe("NavNet Initialization failed");
			e.printStackTrace();
		}
	}

	public void reportNoDevice() {
		// JCheckBox.setSelected fires no ActionEvent, so Next is disabled here as actionPerformed
		// would.
		if (checkUSB.isSelected()) {
			checkUSB.setSelected(false);
			getDescriptor().getWizard().getModel().setNextFinishButtonEnabled(false);
		}
		displayErrorMessage(NAV_NO_DEVICE_DETECTED);
	}

}
