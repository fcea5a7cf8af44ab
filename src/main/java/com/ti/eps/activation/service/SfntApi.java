/*
 * Static facade over the RMS licensing helpers used during activation. createSFNTApi stores the
 * WizardFlowModel in a static field and, on first use only, runs RMS_init. RMS_init sets up either
 * a concurrent licence file and server or a local licence manager, then initializes the library.
 * Later calls such as getLockingCode and the app-id lookups read the stored model, so a create
 * call must come first. The helpers, the singleton, the last RMS status and the listener list are
 * all static and shared by every caller. Status codes go to checkStatus, which only logs nonzero
 * values.
 */
package com.ti.eps.activation.service;

import com.telbevo.rms.LSAPIHelper;
import com.telbevo.rms.LSDCODEAPIHelper;
import com.telbevo.rms.exception.LicenseEnforcementException;
import com.telbevo.rms.structs.Challenge;
import com.telbevo.rms.structs.Int32Buffer;
import com.telbevo.rms.structs.MachineId;
import com.telbevo.rms.structs.NativeStringBuffer;
import com.ti.eps.activation.ActivationListener;
import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAValidationEvent;
import com.ti.eps.sda.SDAValidationListener;
import com.ti.eps.sda.exception.SDAException;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SfntApi {
	

    public static String newline = System.getProperty ( "line.separator" );
    private static WizardFlowModel flowModel ; 

	/**
	 * Last status code returned by an RMS call in RMS_init or addLicense, shared across all
	 * callers.
	 */
	private static int status = 0;

	private static Logger LOG = Logger.getLogger(SfntApi.class.getName());

    private static final int VLS_GET_ETHERNET = 1;
    /**
     * Status values compared against in getLockingCode: 211 ends the enumeration, while 212 only
     * skips the current index.
     */
    private static final int VLS_ERROR_NO_MORE_FINGERPRINT_VALUE = 211;
    private static final int VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND = 212;

    /**
     * Evaluated once at class initialization by getClientSelector: 20, or 0x810 when os.name
     * starts with "mac os".
     */
    public static final int TI_LOCK_SELECTOR_CLIENT = getClientSelector();
    public static final int TI_LOCK_SELECTOR_SERVER = 28;
    public static int TI_LOCK_SELECTOR_COUNT = 4;

    /**
     * Set once by createSFNTApi and returned again on later calls.
     */
    static SfntApi INSTANCE;
    private static LSAPIHelper lsapihelper;
    private static LSDCODEAPIHelper lsdcodeapiHelper ; 

	/**
	 * Any exception while reading os.name, including a null from a missing property, is logged and
	 * the default selector 20 is kept.
	 */
	private static int getClientSelector() {
		
	    String os = null;
	    int selector = 20;
	    try {
	        os = System.getProperty ("os.name").toLowerCase();
	        if (os.startsWith("mac os")){
	            selector = 0x810;
	        }
	    } catch (Exception e) {
	        LOG.log(Level.SEVERE, "Error determining OS", e);
	    }
	    return selector;
    }
	
    private SfntApi() {
	}
    
    public static SfntApi createSFNTApi() throws Exception{
    	return createSFNTApi(new WizardFlowModel());
    }
    
    /**
     * flowModel is replaced on every call, even when INSTANCE already exists, so the static
     * helpers always use the latest model. RMS_init runs only on the first creation: for a
     * concurrent activation it sets the licence file and server, otherwise it loads the licence
     * manager for the product.
     */
    public static SfntApi createSFNTApi(WizardFlowModel flowModel) throws Exception{
    	SfntApi.flowModel =  flowModel ; 
    	if (INSTANCE == null) {
    		RMS_init(flowModel);
    		
    	     INSTANCE = new SfntApi();
    	     
		}
        return INSTANCE;
    }
		
    /**
     * @return the lsapihelper
     */
    public static LSAPIHelper getLSAPIHelper() {
        // Created on first request and then shared by all static and instance methods.
        if (lsapihelper == null){
            lsapihelper = new LSAPIHelper();
        }
      
        return lsapihelper;
    }
    
    public static LSDCODEAPIHelper getLSDCODEAPIHelper() {
        if (lsdcodeapiHelper == null){
        	lsdcodeapiHelper = new LSDCODEAPIHelper();
        }
      
        return lsdcodeapiHelper;
    }
 
	private static void RMS_init(WizardFlowModel flowModel) throws Exception {

		LOG.fine("RMS_init being called...");

		// Concurrent activation reads helper settings from rmscaffe.properties and points the
		// library at a licence file. Otherwise the local licence manager is loaded instead and no
		// file name is set here.
		if (flowModel.isConcurrentActivation()){
		
			getLSAPIHelper().init("rmscaffe.properties");
	
			SfntApi.checkStatus(status, "LSAPIHelper.init");
	
			String lcPath = ""; 
			// An empty licence directory means the file name is used as given, e.g. "lic.dat".
			// Otherwise the directory and the platform separator are prepended: "/opt/lic" gives
			// "/opt/lic/lic.dat".
			if ("".equals(flowModel.getLicenseDir())){
				 lcPath = flowModel.getLicenseFileName();
			}else {
				lcPath = flowModel.getLicenseDir() + File.separator + flowModel.getLicenseFileName(); 
			}
			
			LOG.info("Activation storage location: " + lcPath);
			
			status = getLSAPIHelper().VLSsetFileName(0, lcPath, (Object)null, (Object)null);
	
			SfntApi.checkStatus(status, "VLSsetFileName");
		}else {
			startLicenseManager();	
		}

		
		// In the concurrent case initialization runs after the file name is set. The contact
		// server is set only after initialization: the configured host for concurrent activation,
		// "no-net" otherwise.
		status = getLSAPIHelper().VLSinitialize();
		SfntApi.checkStatus(status, "VLSinitialize");

		if (flowModel.isConcurrentActivation()){
			status = getLSAPIHelper().VLSsetContactServer(flowModel.getHostName());
		}else {
			status = getLSAPIHelper().VLSsetContactServer("no-net");
		}
		
		SfntApi.checkStatus(status, "VLSsetContactServer");

        status = SfntApi.getLSAPIHelper().VLSerrorHandle(0);
        SfntApi.checkStatus(status, "VLSerrorHandle");

	}

	private static void startLicenseManager() {
		// An SDAException from loading is logged at fine level and swallowed, so RMS_init
		// continues to VLSinitialize even if the manager did not load.
		SDAClientIdentifier client = new SDAClientIdentifier(getAppId(), getAppName(),ClientActivationUI.getClientAppVersion(), getProductId(), null, null);
		try {
			SDALMAccess.loadLicenseMgr(ActivationUI.getFeatureName(), ActivationUI.getFeatureVersion(), new SDAClient(), client);
				
		}catch (SDAException sdae) {
			LOG.fine("Failed to load license manager...");
		}
	}

	private static int getProductId() {
		return flowModel.getProductId(); 
	}

	/**
	 * Maps the model's product id to an application id string. Ids 33 to 41 and 48 have names; any
	 * other id gives an empty string.
	 */
	private static String getAppId() {
		
		switch (getProductId()){
		case 33 :
			return "nonCAS";
		case 34	:
			return "CAS";
		case 35		:
			return "TE";
		case 36 :
			return "TECAS";
		case 37	:
			return "Navigator";
		case 38 :
			return "SmartView";
		case 39 :
			return "SmartView73";
		case 40 :
			return "SmartView83";
		case 41:
			return "College";
        case 48:
            return "NavigatorL";

		default: return "";	
		}
	}
	
	/**
	 * Same mapping as the no-argument form, for a product id given by the caller.
	 */
	private static String getAppId(int productId) {
		
		switch (productId){
		case 33 :
			return "nonCAS";
		case 34	:
			return "CAS";
		case 35		:
			return "TE";
		case 36 :
			return "TECAS";
		case 37	:
			return "Navigator";
		case 38 :
			return "SmartView";
		case 39 :
			return "SmartView73";
		case 40 :
			return "SmartView83";
		case 41:
			return "College";
        case 48:
            return "NavigatorL";

		default: return "";	
		}
	}
	
	/**
	 * Cuts the client app path at its first dot, then keeps the last path segment. With separator
	 * "/", "/opt/tools/Calc.bin" gives "Calc", but "/opt/app.v2/Calc.bin" gives "app" because the
	 * dot in the directory name comes first.
	 */
	private static String getAppName() {
		String exeName = flowModel.getClientApp() ;
		String [] fullName = exeName.split("\\.");
		String[] appName = fullName[0].split("\\" +File.separator); 
		return appName[appName.length-1] ;
	}

    public static void RMS_cleanup() throws Exception {
        getLSAPIHelper().VLS_CLEANUP();
    }

    /**
     * Adds the licence string to the licence file. On status 0 the configuration is written to
     * properties and ACTIVATION_SUCCESSFUL is returned; otherwise the raw RMS status is returned
     * for the caller to interpret.
     */
    public int addLicense(String license) throws Exception { 
    	
      	status = getLSAPIHelper().VLSaddFeatureToFile(license, null, null, (Challenge) null);
        SfntApi.checkStatus(status, "VLSaddFeatureToFile");
       
        
        if( status == 0 ) {
        	LOG.info("adding License was successful...");
        	ActivationGuiUtils.writeConfInProperties();

	        return ActivationUI.ACTIVATION_SUCCESSFUL;
	    
        }else{
        	LOG.fine ("adding License failed with status : " + status);
        	
        }
        return status;
    }

    /**
     * A nonzero status is only logged through printErrorMessage and nothing is thrown, so callers
     * that must stop on failure have to test the status themselves.
     */
    public static void checkStatus(int status, String callStack) throws Exception {
        if (status != 0){
            printErrorMessage(status, callStack);
        }
    }



    /**
     * Enumerates machine fingerprints by index and returns up to numOfLockCode lock-code strings
     * for the selector held in the flow model. A zero or negative count returns an empty list, as
     * does a failed VLSinitMachineID.
     */
    public ArrayList<String> getLockingCode(int numOfLockCode) throws Exception {
        int maxIndex = 400;
        int lockCodeFound = 0;
        LOG.fine("getLockingCode called with numOfLockCode " + numOfLockCode);
        LOG.fine("getLockingCode called wiht maxIndex " + maxIndex);

        MachineId machineId = new MachineId (true);
        Int32Buffer selector = new Int32Buffer ();
        Int32Buffer selectorCount = new Int32Buffer ();
        int TISelector = flowModel.getLockSelector();
        int status = getLSAPIHelper().VLSinitMachineID (machineId);
        
        ArrayList<String> codes = new ArrayList<String>();

        if (status != 0){
            printErrorMessage(status, "VLSinitMachineID");
            return codes; 
        }

		try {
            // Indexes are tried from 0 up to at most 399, stopping early once enough codes are
            // collected.
            for (int index = 0; index < maxIndex && lockCodeFound < numOfLockCode; ++ index) {
            	LOG.fine("Obtaining code at idx: " + index + " lockCodeFound : " + lockCodeFound);
				// An exception for one index is logged, and enumeration moves on to the next index
				// instead of ending.
				try {
    				status = getLSAPIHelper().VLSgetNumberedMachineID (TISelector, machineId, selector, 1, index, 0);
                } catch (LicenseEnforcementException e){
                	LOG.fine("Discarding index " + index );
                }
    	        
    	  		LOG.fine(" Status VLSgetNumberedMachineID : " + status);
    	        
    	        
                if (status != 0){
                    // Status 211 means the fingerprints are exhausted, so the codes gathered so
                    // far are returned. Other failures, including 212, move on to the next index.
                    if (status == VLS_ERROR_NO_MORE_FINGERPRINT_VALUE) {
                        printErrorMessage(status, "VLSgetNumberedMachineID"
                                + ":VLS_ERROR_NO_MORE_FINGERPRINT_VALUE");
                        return codes;
                    }
                    else if (status == VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND){
                        printErrorMessage(status, "VLSgetNumberedMachineID"
                                + ":VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND");
                    }
                    else {
                        printErrorMessage(status, "VLSgetNumberedMachineID");
                    }
                } else {
                    NativeStringBuffer lockCodeEx = new NativeStringBuffer ();
        			
    				int flag = 0;
                    // The buffer's own size is passed as its capacity. Status 19 is logged as
                    // unsupported and other failures are only logged, so the selector check below
                    // still runs.
                    status = getLSAPIHelper().VLSmachineIDToLockCodeEx (machineId, selector.get(), lockCodeEx, lockCodeEx.size(), flag);
        			LOG.fine("Status  VLSmachineIDToLockCodeEx: " + status);
                    if (status != 0){
                    	if (status == 19){
                    		LOG.severe("API is not yet supported");
                    	}else {
                    		checkStatus(status, "VLSmachineIDToLockCodeEx");
                    	} 

                    }

                	// A code is kept and counted only when the library reports the selector that
                	// was requested. A differing selector is logged and does not count toward
                	// numOfLockCode.
                	if (selector.get() == TISelector) {
       	
                		LOG.fine("Lock CodeEx ["+index+"]: \t" + lockCodeEx.buffer.get ());
                		LOG.fine("\tSelector : " + selector.get());
    					lockCodeFound ++;	
    					codes.add(lockCodeEx.buffer.get ());
	        	    } else {
	        	    	
		        	    	LOG.fine("\tThe selector has changed : " + selector.get());
		        	    	LOG.fine("\tTISelector : " + TISelector);
		        	    	LOG.fine("\tIgnoring locking code : \t" + lockCodeEx.buffer.get ());
		        	    
	        	    }
                	}
                	
            }                
        } catch (LicenseEnforcementException e){
        	// A LicenseEnforcementException from the conversion step escapes the inner try and
        	// ends the whole loop. The codes already collected are still returned below.
        	if (VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND == e.getErrorCode()){
        		LOG.fine("VLS_ERROR_FINGERPRINT_VALUE_NOT_FOUND" + "-" +"No more fingerprints to enumerate" );
        	}else {
        		LOG.fine("Error Code" + "-" + e.getErrorCode());
    				LOG.fine("Error Message" + "-" + e.getErrorMessage());
        	}
        }
        return codes;
	 
    }

    private static void printErrorMessage(int status, String where) throws Exception {
    
            LOG.info("Error Code: " + status + " while calling " + where );
    }

    public static String getApplicationDataFromLicense(String license){

      String pName = "PRODUCT_NAME";
      // The title comes from the message key app.<id>.title, where the id is taken from
      // ActivationGuiUtils rather than from the license argument.
      pName = ActivationMessageUtils.lookupMessage("app." + ActivationGuiUtils.getAppIDFromLicense() + ".title");
      return pName;

    }

    /**
     * Static, so listeners added through any instance are shared. No duplicate check is made, so
     * the same listener can be added twice.
     */
    private static ArrayList<ActivationListener> aListeners = new ArrayList<ActivationListener>();

    public void addActivationListener(ActivationListener aListener){
       aListeners.add(aListener);
    }

    /**
     * Validation listener with an empty body, handed to loadLicenseMgr, so validation events are
     * received and ignored.
     */
    static class SDAClient implements SDAValidationListener {
	       public void validationPerformed(SDAValidationEvent event) {
       }
    }

 }
