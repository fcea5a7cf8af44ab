/*
 * Builds the content of the wizard panel shown after activation, including a reminder block that
 * lets single-user subscription licenses choose how many days before expiry to warn.
 * getContentPanel creates empty labels, then adds either the admin-tool checkbox and a contact
 * link (concurrent activation) or an empty reminderPanel placeholder. initGUI fills the label
 * texts on its first call. On each call where a single-user activation succeeded, it releases and
 * reloads the license and, when a subscription license is present, fills the placeholder. The
 * descriptor reads the user's choices back through getReminderDays, isCheckedReminder and
 * isOkToRunWlmAdmin.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.WizardLaunchDialog;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.exception.SDAException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ActivationSuccessfulPanel extends WizardPanel {
    private static final long serialVersionUID = 1L;
    private JPanel successTitlePanel;
    /**
     * Created empty in getContentPanel for non-concurrent activation; createReminderPanel adds
     * children to this same object, so it must exist before that call.
     */
    JPanel reminderPanel;
    private JLabel successTitle;
    private JLabel successPurpose;
    private JLabel instructionLabel;
    /**
     * Stays null until createReminderPanel runs; getReminderDays then returns 0.
     */
    JSpinner daysExpSpinner;
    /**
     * Stays null until createReminderPanel runs; isCheckedReminder then returns false.
     */
    JCheckBox remindCheckBox;
    
    private WizardLaunchDialog contactDialog;
    private JCheckBox runWlmadmin;
    static int numOfCharInOneLineForOptionTwo = 70;
    
    private static Logger LOG = Logger.getLogger(ActivationSuccessfulPanel.class.getName());
    
    /**
     * Guards only the text setup in initGUI; the subscription check after that block runs on every
     * call.
     */
    private boolean isGUIInitialized = false;

    public ActivationSuccessfulPanel(ActivationSuccessfulPanelDescriptor descriptor) {
        super("West", descriptor);
    }

    public void initGUI() {
    	if(!isGUIInitialized) {
	        String successMsg = null;
	        String instructionMsg = null;
	        
	        // Get Product Name parsed from License
	        String pName = SfntApi.getApplicationDataFromLicense(descriptor.getFlowModel().getActivationID());
	        // Concurrent activation uses the generic message keys; single-user activation uses the
	        // .client variants.
	        if (descriptor.getFlowModel().isConcurrentActivation()) {
	            successMsg = ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.purpose");
	            successMsg = successMsg.replaceAll("\\{1\\}", pName);
	            
	            instructionMsg = ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.instruction");
	            instructionMsg = instructionMsg.replaceAll("\\{1\\}", pName);
	            
	        } else {
	            successMsg = ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.purpose.client");
	            successMsg = successMsg.replaceAll("\\{1\\}", pName);
	            
	            instructionMsg = ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.instruction.client");
	            instructionMsg = instructionMsg.replaceAll("\\{1\\}", pName);
	        }
	        
	        successTitle.setText(ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.bold.intro"));
	        successPurpose.setText(successMsg);
	        instructionLabel.setText(instructionMsg);
	        
	        isGUIInitialized = true;
    	}
    	
        // This runs on every initGUI call, not only the first, so each display after a successful
        // single-user activation repeats the license release and reload.
        if(!descriptor.getFlowModel().isConcurrentActivation() && descriptor.getFlowModel().isActivationSuccessful()) {
        	showSubscriptionSettings();
        }
    }

    /**
     * Stacks the components top to bottom and creates the labels without text; initGUI fills them
     * later and depends on this method having created them. The concurrent-activation check here
     * fixes which branch of the layout is built.
     */
    @Override
    protected JPanel getContentPanel() {

        JPanel mainPanel = new JPanel();
        mainPanel.setName("act.successcontent.panel");
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        
        successTitle = new JLabel();
        successTitle.setName("act.successtitle.label");
        instructionLabel = new JLabel();
        instructionLabel.setName("act.instruct.label");
        successPurpose = new JLabel();
        successPurpose.setName("act.successpurpose.label");
        successTitlePanel = new JPanel();
        successTitlePanel.setName("act.successtitle.panel");
        successTitlePanel.setOpaque(false);
        successTitlePanel.setLayout(new BorderLayout());
        mainPanel.add(successTitle);
        mainPanel.add(successPurpose);
        mainPanel.add(successTitlePanel);
        

        // Created in both modes, so isOkToRunWlmAdmin can always read it; when it is not added to
        // the layout it stays unselected.
        runWlmadmin = new JCheckBox(ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.wlmadmin"));
        runWlmadmin.setName("act.runadmintool.checkbox");
        runWlmadmin.setOpaque(false);
        
        if(getDescriptor().getFlowModel().isConcurrentActivation()) {
            // Only show these options for concurrent activation
			mainPanel.add(runWlmadmin);
	
			mainPanel.add(Box.createVerticalStrut(20));
        
			mainPanel.add(createContactTIPanel());
    
			mainPanel.add(Box.createVerticalStrut(25));
        } else {
        	// This empty panel holds a place in the layout; createReminderPanel fills it later
        	// only if a subscription license is found.
        	reminderPanel = new JPanel();
        	reminderPanel.setOpaque(false);
            mainPanel.add(reminderPanel);
            mainPanel.add(Box.createVerticalStrut(50));
        }
        mainPanel.add(instructionLabel);
        mainPanel.add(Box.createVerticalStrut(20));

        return mainPanel;
    }

    public boolean isOkToRunWlmAdmin() {
    	LOG.fine("isOkToRunWlmAdmin " + runWlmadmin.isSelected());
        return runWlmadmin.isSelected();
    }

    /**
     * Builds a left-aligned row with an assistance label and a clickable contact label. The
     * contact dialog is created once here and reused on each click.
     */
    private JPanel createContactTIPanel() {
        contactDialog = new WizardLaunchDialog();
        contactDialog.setLaunchDialogPanel(new PhoneInfoDialogPanel()
                .getContentPanel());

        final JLabel contactTILabel = new JLabel(ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.contactTI"));
        contactTILabel.setName("act.contactti.label");
        MouseAdapter ma = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                contactTILabel.setCursor(Cursor
                        .getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                contactTILabel.setCursor(Cursor
                        .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // A click opens the modal dialog only when the wizard is a CustomWizard; otherwise it
            // does nothing.
            public void mouseClicked(MouseEvent e) {
                if (descriptor.getWizard() instanceof CustomWizard) {
                    contactDialog.showModalDialog();
                }
            }
        };

        contactTILabel.setOpaque(false);
        contactTILabel.addMouseListener(ma);        
        
        JLabel assistanceLabel = new JLabel(ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.assist"));
        assistanceLabel.setName("act.assistance.label");
        
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        JPanel contactPane = new JPanel(fl);
        contactPane.setName("act.contactti.panel");
        contactPane.setOpaque(false);
        contactPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        contactPane.add(assistanceLabel);
        contactPane.add(contactTILabel);

        return contactPane;
    }
    
    
    /**
     * Adds an expiration-date line and a row of checkbox, day spinner and label to the existing
     * reminderPanel, then returns that same panel object.
     */
    private JPanel createReminderPanel() {
    	JLabel expDateLabel = new JLabel();
    	expDateLabel.setName("act.expirationdate.label");
    	// The formatted date is appended after the looked-up prefix in bold red, followed by a
    	// closing html tag.
    	expDateLabel.setText(ActivationMessageUtils.lookupMessage("app.ActivationSuccessfulPanel.licExp") + " <font color=red><b>" + getExpirationDate() + "</b></font></html>");
    	
    	
    	
    	remindCheckBox = new JCheckBox(ActivationMessageUtils.lookupMessage("app.gui.reminderSettings.remindMe"));
    	remindCheckBox.setName("act.reminder.checkbox");
    	remindCheckBox.setOpaque(false);
    	remindCheckBox.setSelected(true);
    	
    	daysExpSpinner = new JSpinner();
    	daysExpSpinner.setName("act.daysexpiration.spinner");
    	
    	JLabel remSettingsLabel = new JLabel(ActivationMessageUtils.lookupMessage("app.gui.reminderSettings.settLabel"));
    	remSettingsLabel.setName("act.remindersettings.label");
    	
    	// The minimum is 1 and the maximum comes from getMaximumDaysToReminder. For example, 45
    	// days left gives a maximum of 44 and a default of 30, while 20 days left gives a maximum
    	// of 19 and a default of 18.
    	SpinnerNumberModel snm = new SpinnerNumberModel();
    	snm.setMinimum(1);
    	snm.setValue(getDaysToRemind());
    	snm.setMaximum(getMaximumDaysToReminder());
    	
    	daysExpSpinner.setModel(snm);

    	((JSpinner.NumberEditor)daysExpSpinner.getEditor()).getTextField().setOpaque(true);
    	((JSpinner.NumberEditor)daysExpSpinner.getEditor()).getTextField().setBackground(Color.WHITE);
    	
    	((JSpinner.NumberEditor)daysExpSpinner.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
    		// Only digits, backspace and delete are accepted; any other typed character beeps and
    		// is consumed before it reaches the field.
    		public void keyTyped(KeyEvent e) {
    			char c = e.getKeyChar();
    			if (!((c >= '0') && (c <= '9') || (c == KeyEvent.VK_BACK_SPACE) || (c == KeyEvent.VK_DELETE))) {
    				getToolkit().beep();
    				e.consume();
    			}
    		}
    	});
    	
    	// On Mac the spinner gets a larger fixed size than on other platforms.
    	if(ActivationGuiUtils.isMac()) {
    		daysExpSpinner.setPreferredSize(new Dimension(47, 25));
    		daysExpSpinner.setMaximumSize(new Dimension(47, 25));
    	} else {
    		daysExpSpinner.setPreferredSize(new Dimension(38, 20));
    		daysExpSpinner.setMaximumSize(new Dimension(38, 20));
    	}
    	
    	JPanel settingsPane = new JPanel();
    	settingsPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
    	settingsPane.setLayout(new BoxLayout(settingsPane, BoxLayout.X_AXIS));
    	settingsPane.setOpaque(false);
    	settingsPane.setName("act.remindersettings.panel");
    	
    	
    	settingsPane.add(remindCheckBox);
    	settingsPane.add(daysExpSpinner);
    	settingsPane.add(remSettingsLabel);
    	settingsPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    	settingsPane.setOpaque(false);
    	reminderPanel.setName("act.reminder.panel");
    	reminderPanel.setLayout(new BoxLayout(reminderPanel, BoxLayout.PAGE_AXIS));
    	
    	reminderPanel.add(expDateLabel);
    	reminderPanel.add(settingsPane);
    	
    	return reminderPanel;
    }
    
    /**
     * The cap is 99; below that it is one less than the days remaining. For example, 150 days
     * gives 99, 99 days gives 98 and 10 days gives 9.
     */
    private int getMaximumDaysToReminder() {
    	if(SDALMAccess.getLicenseExpirationDays()>99) {
    		return 99;
    	}
    	return SDALMAccess.getLicenseExpirationDays()-1;
    }
    
    /**
     * Returns the literal YYYY-MM-DD when the date lookup throws IllegalStateException or when
     * formatting a null date throws NullPointerException.
     */
    private String getExpirationDate() {
    	Date expDate = null;
    	String expirationDate = null;
		try {
			expDate = ActivationGuiUtils.getExpDateForActivation();
		} catch (IllegalStateException ise) {
			return "YYYY-MM-DD";
		}
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    	try {
    		expirationDate = dateFormatter.format(expDate);
    	} catch(NullPointerException npe) {
    		return "YYYY-MM-DD";
    	}
    	return expirationDate;
    }
    
    /**
     * The default is 30 days, or one below the maximum when the maximum is under 30, so the
     * default always stays under the cap.
     */
    private int getDaysToRemind() {
    	int days = 30;
    	if(getMaximumDaysToReminder()<30) {
    		days = getMaximumDaysToReminder()-1;
    	}
    	return days;
    }
    
    /**
     * The SpinnerNumberModel holds an Integer, so the cast matches; a result of 0 means the
     * reminder row was never built.
     */
    public int getReminderDays() {
    	if(daysExpSpinner!=null) {
    		return (Integer)daysExpSpinner.getValue();
    	}
    	return 0;
    }
    
    public boolean isCheckedReminder() {
    	if(remindCheckBox!=null) {
    		return remindCheckBox.isSelected();
    	}
    	return false;
    }
    
    /**
     * Failures to release or reload the license are only logged, so the subscription check still
     * runs on whatever license state remains.
     */
    private void showSubscriptionSettings() {
    	        try {
    				SDALMAccess.releaseLicense();
    			} catch (SDAException e1) {
    				LOG.severe("Failed to release license");
    			}
    	        
    			try {
    				SDALMAccess.loadLocalLicense();
    			} catch (SDAException e) {
    				LOG.severe("Failed to load local license");
    			}
    			
    	        if(SDALMAccess.hasSubscriptionLicense()) {
    	        	createReminderPanel();
    	        }
    	        // The activating flag is cleared whether or not a subscription license was found.
    	        ActivationGuiUtils.setActivatingProcess(false);
    }
}
