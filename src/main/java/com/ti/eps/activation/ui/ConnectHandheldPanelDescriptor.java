package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.exception.ActException;
import com.ti.eps.activation.navnet.DeviceUtil;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.sda.SDAUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

/**
 * The connect hand held panel <br/>
 * This detects if the Device is connected via USB. If connected, it will
 * fetch the device id from the device. If not it will walk users through
 * connecting the device following the instructions in
 * {@link ConnectHandheldPanel#ConnectHandheldPanel}
 * 
 */
public class ConnectHandheldPanelDescriptor extends WizardFlowPanelDescriptor {

	private ConnectHandheldPanel connectPanel;
	public static final String IDENTIFIER = "CONNECT_PANEL";
	/**
	 * True between aboutToDisplayPanel and aboutToHidePanel. It decides whether Next starts
	 * activation or routes onward.
	 */
	private boolean isAboutToHide = false;
	public static boolean isActivating = false;
	/**
	 * Static and shared. It stays ACTIVATION_STATUS_UNKNOWN until a background activation run
	 * assigns it.
	 */
	public static int status = ActivationUI.ACTIVATION_STATUS_UNKNOWN;
	/** The connection timer of the current display, cancelled when the panel is hidden. */
	private Timer timer;

	private static final Logger LOG = Logger.getLogger(LicensePanelDescriptor.class.getName());

	public ConnectHandheldPanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);

		// create the Panel component
		connectPanel = new ConnectHandheldPanel(this);
		connectPanel.setName("act.connect.panel");

		// set the panel identifier
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(connectPanel);
		LOG.info("Is About to HIDE : " + isAboutToHide);
	}

	/**
	 * Starts the activation while the panel is shown, otherwise returns the
	 * next panel depending on the activation status.
	 * 
	 */
	@Override
	@SneakyThrows
	public Object getNextPanelDescriptor() {
		// While the panel is shown, Next starts activation and returns IDENTIFIER, so the wizard
		// stays on this panel.
		if (isAboutToHide) {
			if (getFlowModel().isInfoReadFromFile()) {
				// With info read from a file, activation runs on the calling thread without any
				// device lookup. A failed result falls through and returns IDENTIFIER.
				int ret = InternetActivation.doActivation(getFlowModel());
				if (ret == ActivationUI.ACTIVATION_SUCCESSFUL) {
					SDAUtil.saveLicenseAgreement();
					return "SUCCESS_PANEL";
				}
			} else {
				Callable<String> task = new Callable<String>() {

					public String call() throws Exception {

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setPanelEnable(false);
							}
						});
						isActivating = true;
						boolean isDevicePresent = false;
						connectPanel.getDeviceInfo();
						// Waits for the panel's lookup to end. The ID is then read again, and only
						// a successful second read counts as the device being present.
						connectPanel.deviceInfoThread.join();
						try {
							getFlowModel().setDeviceID(DeviceUtil.getDeviceId());
							isDevicePresent = true;
						} catch (ActException e) {
							LOG.info("Error while getting Device ID");
						}
						// The activation callback runs only when both reads succeed. Otherwise the
						// status becomes a device error.
						if (connectPanel.isDeviceInfoRetrived() && isDevicePresent) {
							try {
								LOG.info("Saving Device ID...");
								// A failed save is logged, and activation continues anyway.
								DeviceUtil.saveDeviceId();
							} catch (ActException e) {
								LOG.info("Error while saving Device ID");
							}
							status = InternetActivation.callBack(getFlowModel(), getWizard());
						} else {
							status = ActivationUI.ACTIVATION_DEVICE_ERROR;

						}

						if (ActivationUI.ACTIVATION_DEVICE_ALREADY_ACTIVATED == status) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									connectPanel.displayErrorMessage("N01");
								}
							});
						}

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setPanelEnable(true);
							}
						});
						return Thread.currentThread() + " thread finished.";
					}

				};
				// The task runs off the calling thread, so this method returns before activation
				// finishes.
				ExecutorService executorService = Executors.newFixedThreadPool(2);
				executorService.submit(task);
				// Lets the pool thread end once the task is done, so it does not keep the JVM alive.
				executorService.shutdown();
			}
			return IDENTIFIER;
		} else {
			isActivating = false;
			// A known status without success leads to the input panel. An unknown status, or a
			// successful one, leads to the failed panel.
			if ((status != ActivationUI.ACTIVATION_STATUS_UNKNOWN) && (!getFlowModel().isActivationSuccessful())) {
				return "ACTIVATION_INPUT_PANEL";
			} else {
				return "INTERNET_ACTIVATION_FAILED_PANEL";
			}
		}
	}

	/**
	 * The "back" panel descriptor is the activation input panel; the internet
	 * activation failed panel is recorded as the previous one.
	 * 
	 */
	@Override
	public Object getBackPanelDescriptor() {
		getFlowModel().setPreviousDescriptor("INTERNET_ACTIVATION_FAILED_PANEL");
		connectPanel.displayErrorMessage(ConnectHandheldPanel.NAV_SUCCESS);
		return "ACTIVATION_INPUT_PANEL";
	}

	@Override
	public void aboutToHidePanel() {
		getWizard().getModel().setNextFinishButtonText(Wizard.NEXT_TEXT);
		isAboutToHide = false;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Check to see if the USB connection exists, else instruct the user to
	 * plug in the handheld.
	 * 
	 */
	@Override
	public void aboutToDisplayPanel() {
		getWizard().getModel().setNextFinishButtonEnabled(false);
		getWizard().getModel().setNextFinishButtonText(ActivationMessageUtils.lookupMessage("app.CustomWizard.activateButtonText"));
		connectPanel.setCheckSelected(false);
		String title2 = ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.title2");
		String applicationTitle = ActivationMessageUtils.lookupMessage("app." + ActivationGuiUtils.getAppIDFromLicense() + ".title");
		title2 = title2.replaceAll("\\{2\\}", applicationTitle);
		connectPanel.setTitle(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.title1"), title2);

		// Set before initConnection, which may block the calling thread for 3 seconds on its first
		// call.
		isAboutToHide = true;

		connectPanel.initConnection();
		TimerTask expTask = new ConnectTimerTask(connectPanel);
		// Each display creates a new one-shot timer, cancelled when the panel is hidden. After 30 s
		// it reports no device, but only if none is connected at that moment. Its thread is a
		// daemon, so it never keeps the program running once the wizard has closed.
		timer = new Timer("connection-timer", true);
		// 30 seconds...
		long delay = 30 * 1000L;
		timer.schedule(expTask, delay);
	}

	private void setPanelEnable(boolean state) {
		LOG.info("setPanelEnable...  " + state);
		this.getWizard().setCancelButtonEnabled(state);
		this.getWizard().setBackButtonEnabled(state);
		connectPanel.setPanelEnable(state);
	}

	final class ConnectTimerTask extends TimerTask {
		private ConnectHandheldPanel pnl = null;

		ConnectTimerTask(ConnectHandheldPanel pnl) {
			this.pnl = pnl;
		}

		@Override
		public void run() {
			if (!DeviceUtil.isConnected()) {
				// The panel is changed on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pnl.reportNoDevice();
					}
				});
			}
		}
	}
}
