package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.service.SfntApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the wizard panels, the command-line parser and the activation code share. A new
 * model describes a concurrent activation with the server lock selector until a product id or a
 * client application is given. Text fields start empty rather than null.
 */
public class WizardFlowModel {

	/**
	 * China product id mapped to the product id it is activated as on the activation server.
	 */
	public static final Map<Integer, Integer> chinaBindings = new HashMap<Integer, Integer>();

	static {
		chinaBindings.put(ActivationUI.PROD_ID_NAVTSCH, ActivationUI.PROD_ID_NAVTS);
		chinaBindings.put(ActivationUI.PROD_ID_NAVTSNCCH, ActivationUI.PROD_ID_NAVTSNC);
	}

	/** Name of the license file written for a concurrent activation, inside the license directory */
	private static final String LICENSE_FILE_NAME = "activation.lic";

	// how the activator was started
	private boolean concurrentActivation = true;
	private boolean silentActivation = false;
	private boolean launchedFromApp = false;
	private boolean purchaseAction = false;
	private int lockSelector = SfntApi.TI_LOCK_SELECTOR_SERVER;
	private int productId = 0;
	private int configurationId = 0;
	/** An empty directory means the license file name is used as given */
	private String licenseDir = "";
	private String clientApp = "";
	private String productName = "";
	private String productVersion = "";

	// wizard state
	private String previousDescriptor = "";
	private boolean licenseAgreed = false;
	private boolean trialSelected = false;
	private boolean internetActivation = false;
	private boolean infoReadFromFile = false;
	private boolean activationSuccessful = false;
	private boolean companion = false;

	// activation data
	private String licenseNumber = "";
	private String activationID = "";
	private String lockingCodes = "";
	private String hostName = "";
	private String hostNameInLicense = "";
	private String OS = "";
	private String deviceID = "";
	private String deviceVersion = "";

	// registration data
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String locationCode = "";
	private String updateOption = "";

	public WizardFlowModel() {
	}

	/**
	 * @return true when the license file can be written, or, when it cannot, its folder can
	 */
	public boolean canWrtieToLicenseFile() {
		File licenseFile;
		if ("".equals(licenseDir)) {
			licenseFile = new File(getLicenseFileName());
		} else {
			licenseFile = new File(licenseDir, getLicenseFileName());
		}
		if (licenseFile.canWrite()) {
			return true;
		}
		File folder = licenseFile.getAbsoluteFile().getParentFile();
		return folder != null && folder.isDirectory() && folder.canWrite();
	}

	public String getLicenseFileName() {
		return LICENSE_FILE_NAME;
	}

	public String getLicenseDir() {
		return licenseDir;
	}

	public void setLicenseDir(String licenseDir) {
		this.licenseDir = licenseDir;
	}

	public boolean isChinaProduct() {
		return chinaBindings.containsKey(productId);
	}

	/**
	 * @return true when the configuration is the single user license
	 */
	public boolean isSingleUser() {
		return configurationId == ClientActivationUI.CONF_SYNGLE_USER_LICENSE;
	}

	public boolean isConcurrentActivation() {
		return concurrentActivation;
	}

	public void setConcurrentActivation(boolean concurrentActivation) {
		this.concurrentActivation = concurrentActivation;
	}

	public boolean isSilentActivation() {
		return silentActivation;
	}

	public void setSilentActivation(boolean silentActivation) {
		this.silentActivation = silentActivation;
	}

	public boolean isLaunchedFromApp() {
		return launchedFromApp;
	}

	public void setLaunchedFromApp(boolean launchedFromApp) {
		this.launchedFromApp = launchedFromApp;
	}

	public boolean isPurchaseAction() {
		return purchaseAction;
	}

	public void setPurchaseAction(boolean purchaseAction) {
		this.purchaseAction = purchaseAction;
	}

	public int getLockSelector() {
		return lockSelector;
	}

	public void setLockSelector(int lockSelector) {
		this.lockSelector = lockSelector;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setConfigurationId(int configurationId) {
		this.configurationId = configurationId;
	}

	public String getClientApp() {
		return clientApp;
	}

	public void setClientApp(String clientApp) {
		this.clientApp = clientApp;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getPreviousDescriptor() {
		return previousDescriptor;
	}

	public void setPreviousDescriptor(String previousDescriptor) {
		this.previousDescriptor = previousDescriptor;
	}

	public boolean isLicenseAgreed() {
		return licenseAgreed;
	}

	public void setLicenseAgreed(boolean licenseAgreed) {
		this.licenseAgreed = licenseAgreed;
	}

	public boolean isTrialSelected() {
		return trialSelected;
	}

	public void setTrialSelected(boolean trialSelected) {
		this.trialSelected = trialSelected;
	}

	public void setInternetActivation(boolean internetActivation) {
		this.internetActivation = internetActivation;
	}

	public boolean isInfoReadFromFile() {
		return infoReadFromFile;
	}

	public void setInfoReadFromFile(boolean infoReadFromFile) {
		this.infoReadFromFile = infoReadFromFile;
	}

	public boolean isActivationSuccessful() {
		return activationSuccessful;
	}

	public void setActivationSuccessful(boolean activationSuccessful) {
		this.activationSuccessful = activationSuccessful;
	}

	public boolean isCompanion() {
		return companion;
	}

	public void setCompanion(boolean companion) {
		this.companion = companion;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getActivationID() {
		return activationID;
	}

	/**
	 * @param activationID the license string to install
	 * @param append every caller passes false: the stored license string is replaced
	 */
	public void setActivationID(String activationID, boolean append) {
		this.activationID = activationID;
	}

	public String getLockingCodes() {
		return lockingCodes;
	}

	public void setLockingCodes(String lockingCodes) {
		this.lockingCodes = lockingCodes;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Host name read from an activation file; the host name of this machine is kept apart.
	 */
	public void setHostNameInLicense(String hostNameInLicense) {
		this.hostNameInLicense = hostNameInLicense;
	}

	public String getOS() {
		return OS;
	}

	public void setOS(String OS) {
		this.OS = OS;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getUpdateOption() {
		return updateOption;
	}

	public void setUpdateOption(String updateOption) {
		this.updateOption = updateOption;
	}

	/**
	 * Every value, for the fine log.
	 */
	public String toString() {
		return toStringLimited()
				+ ", licenseNumber=" + licenseNumber
				+ ", activationID=" + activationID
				+ ", lockingCodes=" + lockingCodes
				+ ", hostNameInLicense=" + hostNameInLicense
				+ ", deviceID=" + deviceID
				+ ", firstName=" + firstName
				+ ", lastName=" + lastName
				+ ", email=" + email
				+ ", locationCode=" + locationCode
				+ ", updateOption=" + updateOption;
	}

	/**
	 * The flow settings without license data, codes or personal data, for the severe log.
	 */
	public String toStringLimited() {
		return "WizardFlowModel: productId=" + productId
				+ ", productName=" + productName
				+ ", productVersion=" + productVersion
				+ ", configurationId=" + configurationId
				+ ", concurrentActivation=" + concurrentActivation
				+ ", silentActivation=" + silentActivation
				+ ", launchedFromApp=" + launchedFromApp
				+ ", purchaseAction=" + purchaseAction
				+ ", lockSelector=0x" + Integer.toHexString(lockSelector)
				+ ", licenseDir=" + licenseDir
				+ ", clientApp=" + clientApp
				+ ", previousDescriptor=" + previousDescriptor
				+ ", licenseAgreed=" + licenseAgreed
				+ ", trialSelected=" + trialSelected
				+ ", internetActivation=" + internetActivation
				+ ", infoReadFromFile=" + infoReadFromFile
				+ ", activationSuccessful=" + activationSuccessful
				+ ", companion=" + companion
				+ ", hostName=" + hostName
				+ ", OS=" + OS
				+ ", deviceVersion=" + deviceVersion;
	}
}
