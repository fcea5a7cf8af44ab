package com.ti.eps.activation.client;

import com.ti.eps.activation.client.ui.ClientAppNavWelcomePanelDescriptor;
import com.ti.eps.activation.wizard.WizardPanelDescriptor;

import java.util.logging.Logger;

/**
 * <code>ClientActivationNavUI</code> encapsulates functionality applicable to
 * navigating through an activation sequence.
 *
 * @see ClientActivationUI
 *
 *
 */
public class ClientActivationNavUI extends ClientActivationUI {

    /** A reference to the Logger for this class... */
    private static Logger LOG = Logger.getLogger(ClientActivationNavUI.class.getName());
    /**
     * This is static, so it is shared by every instance. It lasts until
     * resetWelcomePanelDescriptor clears it.
     */
    private static WizardPanelDescriptor	descriptor;

    /**
     * @param resetPanels Is a full reset wanted? As opposed to just resetting the current panel that is,
     * 			 for instance, currently displayed.
     */
    public ClientActivationNavUI(boolean resetPanels)
    {
		// A full reset unloads all panels. Otherwise the existing panels are kept.
		if (resetPanels) {
			unloadPanels();
		}
    }

	@Override
	protected void setUpWelcomePanel()
	{
		// The descriptor is built once, on first use, with the flowModel of that moment. Later
		// calls reuse it.
		if (descriptor == null)
		{
			LOG.finest("Creating ClientAppNavWelcomePanelDescriptor descriptor... ");
			descriptor = new ClientAppNavWelcomePanelDescriptor(flowModel);
			wizard.registerWizardPanel("CLIENT_APP_NAV_WELCOME_PANEL", descriptor);
		}
		else
		{
			// we need to register since we may have unRegistered "CLIENT_APP_NAV_WELCOME_PANEL" during an unload
			LOG.finest("Registering ClientAppNavWelcomePanelDescriptor descriptor... ");
			wizard.registerWizardPanel("CLIENT_APP_NAV_WELCOME_PANEL", descriptor);
		}
		// The panel is registered above before it is made current, because an unload may have
		// removed it.
		wizard.setCurrentPanel("CLIENT_APP_NAV_WELCOME_PANEL");
	}

    @Override
    protected void resetWelcomePanelDescriptor()
    {
    	// The next setUpWelcomePanel then builds a fresh descriptor from the current flowModel.
    	descriptor = null;
    
    }

}
