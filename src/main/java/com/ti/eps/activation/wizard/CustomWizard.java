package com.ti.eps.activation.wizard;

import com.ti.eps.activation.ui.PhoneInfoDialogPanel;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * 
 * CustomWizard can be used to comfortably show imported wizard panel
 * 
 */
public class CustomWizard extends Wizard implements ActionListener {


    /**
     * Looked up once, when the class is initialized.
     */
    static String LAUNCH_TEXT = ActivationMessageUtils.lookupMessage("app.CustomWizard.launchButtonText");

    static String LAUNCH_SHORTCUT;

    public static final int buttonPanelHeight = 30;
    public static final int buttonPanelHeightMac = 40;
    public static final int buttonPanelWidth = 393;
    public static final int leftSideBorderWidth = 170;
    public static final int wizardWidth = 506;
    public static final int wizardHeight = 393;
    public static final int titlePanelHeight = 69;

    public static final int TRIAL_SELECTED = 110;

    public final static String LAUNCH_BUTTON_ACTION_COMMAND = "LaunchButtonActionCommand";

    private static final Logger LOG = Logger.getLogger(CustomWizard.class.getName());

    private JButton launchButton;

    private WizardFlowModel flowMolde;

    /**
     * This dialog is shared by every CustomWizard. Each constructor replaces it, so it belongs to
     * the owner of the most recently constructed wizard.
     */
    private static WizardLaunchDialog launchDialog;

    private JFrame ownerFrame;

    public JDialog helpDialog;

    public String helpContent;

    JLabel helpLabel;
    static {
        if (ActivationGuiUtils.isMac()) {
            LAUNCH_SHORTCUT = "0";
        } else {
            LAUNCH_SHORTCUT = ActivationMessageUtils.lookupMessage("app.CustomWizard.launchButtonShortcut");
        }
    }

    public CustomWizard(WizardFlowModel flowModel) {
        // The cast picks the JFrame constructor, since a bare null would match both the Dialog and
        // JFrame overloads.
        this((JFrame) null, flowModel);
    }

    public CustomWizard(Dialog owner, WizardFlowModel flowModel) {
        super(owner);
        // This path leaves ownerFrame null, so close never disposes an owner.
        launchDialog = new WizardLaunchDialog(owner);
        initComponents(flowModel);
    }

    public JDialog createHelpDialog() {
        // This is rebuilt on every call, but the label text is set only when the dialog is first
        // created, so later content is not shown.
        helpContent = ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.methodHelp.content.single")
                      + ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.methodHelp.content.volume");
        if (helpDialog == null) {
            helpDialog = new JDialog(this.getDialog());
            helpDialog.setName("act.customwizardhelp.dialog");
            helpLabel = new JLabel(helpContent);
            helpLabel.setName("act.customwizardhelplabel.label");
            helpDialog.setResizable(false);
            helpDialog.setModal(true);

            JButton contactButton = new JButton(ActivationMessageUtils.lookupMessage("app.CustomWizard.launchButtonText"));
            contactButton.setName("act.customwizardcontact.button");
            JButton okButton = new JButton(ActivationMessageUtils.lookupMessage("app.activation.error.okButton"));
            okButton.setName("act.customwizardok.button");

            helpDialog.getContentPane().setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();

            c.gridy = 1;
            c.gridx = 2;
            c.insets = new Insets(0, 120, 10, 10);
            helpDialog.getContentPane().add(contactButton, c);

            c.insets = new Insets(0, 50, 10, 10);
            c.gridx = 3;
            helpDialog.getContentPane().add(okButton, c);
            // gridwidth, weightx and fill are set only after both buttons are added, so they apply
            // to the label alone. The buttons stay in row 1, columns 2 and 3.
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 5;
            c.weightx = 1.0;
            c.insets = new Insets(10, 10, 10, 10);
            c.fill = GridBagConstraints.HORIZONTAL;

            Dimension labelDimension = getPreferredDimension(helpContent, 360, 0);
            int labelHeight = (int) labelDimension.getHeight();

            helpLabel.setPreferredSize(labelDimension);
            helpLabel.setVerticalAlignment(JLabel.TOP);
            helpDialog.getContentPane().add(helpLabel, c);
            // Height is labelHeight + 90. A label 200 px tall gives 290, and one 260 px tall gives 350.
            // Width stays 400.
            helpDialog.setPreferredSize(new Dimension(400, 290 + (labelHeight - 200)));
            helpDialog.setSize(new Dimension(400, 290 + (labelHeight - 200)));

            contactButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    helpDialog.setVisible(false);
                    // A dialog made here has no owner and gets the phone panel. An existing shared
                    // dialog is reused as it is.
                    if (CustomWizard.getLaunchDialog() == null) {
                        launchDialog = new WizardLaunchDialog();
                        PhoneInfoDialogPanel phonePanel = new PhoneInfoDialogPanel();
                        phonePanel.setName("act.customwizardphone.panel");
                        launchDialog.setLaunchDialogPanel(phonePanel.getContentPanel());
                    }
                    CustomWizard.getLaunchDialog().showModalDialog();
                }
            });

            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    helpDialog.setVisible(false);
                }
            });
        }

        helpDialog.setTitle(ActivationMessageUtils.lookupMessage("app.activation.title"));
        return helpDialog;

    }

    /**
     * The text must start with "<html>". Otherwise the label has no HTML view and view is null.
     * Fixing the width at 360 makes the preferred Y span the wrapped height.
     */
    private Dimension getPreferredDimension(String html, int width, int height) {
        JLabel resizer = new JLabel(html);
        View view = (View) resizer.getClientProperty(BasicHTML.propertyKey);
        view.setSize(width, height);
        float w = view.getPreferredSpan(View.X_AXIS);
        float h = view.getPreferredSpan(View.Y_AXIS);
        return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
    }

    /**
     * This creates a Custom Wizard owned by the given frame.
     * 
     * @param owner
     * @param flowModel
     */
    public CustomWizard(JFrame owner, WizardFlowModel flowModel) {
        super(owner);
        ownerFrame = owner;
        if (owner != null) {
            owner.setResizable(false);
        }
        launchDialog = new WizardLaunchDialog(owner);
        initComponents(flowModel);
    }

    /**
     * Sets the flow model and adds the launch button to the wizard.
     */
    private void initComponents(WizardFlowModel flowModel) {
        this.flowMolde = flowModel;
        launchButton = new JButton();
        launchButton.setName("act.customwizardlaunch.button");

        launchButton.setMargin(new Insets(2, 4, 2, 4));
        this.setLaunchButtonText(LAUNCH_TEXT);
        launchButton.setActionCommand(LAUNCH_BUTTON_ACTION_COMMAND);
        // A null or empty shortcut leaves the launch button without a mnemonic. Otherwise only its
        // first character is used.
        if (LAUNCH_SHORTCUT != null && LAUNCH_SHORTCUT.length() > 0) {
            char c = LAUNCH_SHORTCUT.charAt(0);
            launchButton.setMnemonic(c);
        }
        launchButton.addActionListener(this);

        int buttonPanelHeightMode = buttonPanelHeight;

        if (ActivationGuiUtils.isMac()) {
            buttonPanelHeightMode = buttonPanelHeightMac;
        }

        setButtonPanelSize(new Dimension(buttonPanelWidth, buttonPanelHeightMode));

        getExtraButtonPanel().add(launchButton);
        // The button is added hidden, so callers have to make it visible.
        launchButton.setVisible(false);
    }

    @Override
    public void setButtonSize(Dimension d) {
        super.setButtonSize(d);
        // Keeps the launch button 40 px wider than the other buttons.
        Dimension d2 = new Dimension(d.width + 40, d.height);
        launchButton.setPreferredSize(d2);
    }

    public void setButtonSize() {
        Dimension d;
        // Outside Windows the full buttonHeight is used, and on Windows it is 8 px less. The
        // launch button is 45 px wider either way.
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") == -1) {
            d = new Dimension(buttonWidth, buttonHeight);
        } else {
            d = new Dimension(buttonWidth, buttonHeight - 8);
        }

        super.setButtonSize(d);
        Dimension d2;
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") == -1) {
            d2 = new Dimension(buttonWidth + 45, buttonHeight);
        } else {
            d2 = new Dimension(buttonWidth + 45, buttonHeight - 8);
        }
        launchButton.setPreferredSize(d2);
    }

    @Override
    public void setButtonOpaque(boolean opaque) {
        super.setButtonOpaque(opaque);
        launchButton.setOpaque(opaque);
    }

    /**
     * Returns the shared launch dialog.
     * 
     */
    public static WizardLaunchDialog getLaunchDialog() {
        return launchDialog;
    }

    @Override
    public void close(int returnCode) {
        this.returnCode = returnCode;

        if (this.returnCode != FINISH_RETURN_CODE) {
            // Only nonzero codes log the model: a limited form at SEVERE and the full form at
            // FINE.
            LOG.severe("returnCode on closing : " + this.returnCode);
            LOG.severe(this.flowMolde.toStringLimited());
            LOG.fine(this.flowMolde.toString());
        }
        // The dialog is disposed before the trial check. With a trial selected the owner frame
        // stays open, and on Mac it is never disposed here.
        wizardDialog.dispose();
        if (this.flowMolde.isTrialSelected()) {
            return;
        }

        if (!ActivationGuiUtils.isMac() && this.ownerFrame != null) {
            ownerFrame.dispose();
        }
    }

    /**
     * Displays the Modal Dialog
     * 
     * @return the return code, or TRIAL_SELECTED if a trial was selected
     */
    @Override
    public int showModalDialog() {
        wizardDialog.setModal(true);
        wizardDialog.pack();
        wizardDialog.setVisible(true);
        // setVisible on a modal dialog blocks until the dialog closes, so returnCode here is the
        // value set by close. A trial turns 0 into TRIAL_SELECTED (110), and any nonzero code is
        // returned unchanged.
        if (this.returnCode == 0 && getFlowMolde().isTrialSelected()) {
            this.returnCode = TRIAL_SELECTED;
        }
        return returnCode;
    }

    /**
     * Implements the java.awt.action Listener and checks if the Launch button has
     * been pressed.
     */
    public void actionPerformed(ActionEvent evt) {
        if ((evt.getActionCommand().equals(LAUNCH_BUTTON_ACTION_COMMAND))) {
            launchButtonPressed();
        }
    }

    /**
     * Shows the launch dialog when the Launch button is pressed
     */
    protected void launchButtonPressed() {
        getLaunchDialog().showModalDialog();
    }

    /**
     * Returns the "Launch" Button text
     * 
     * @return Object
     */
    Object getLaunchButtonText() {
        return launchButton.getText();
    }

    /**
     * Set the "Launch" Button text
     * 
     * @param newText
     */
    void setLaunchButtonText(String newText) {
        launchButton.setText(newText);
    }

    /**
     * Returns the Launch-button enabled state
     * 
     * @return the enabled state
     */
    public Boolean getLaunchButtonEnabled() {
        return Boolean.valueOf(launchButton.isEnabled());
    }

    /**
     * Set the Launch-button enabled state
     * 
     * @param newValue
     */
    public void setLaunchButtonEnabled(Boolean newValue) {
        // A null value fails on unboxing.
        launchButton.setEnabled(newValue.booleanValue());
    }

    public WizardFlowModel getFlowMolde() {
        return flowMolde;
    }

    public void setFlowMolde(WizardFlowModel flowMolde) {
        this.flowMolde = flowMolde;
    }

    /**
     * Displays an error message box to the end user with the standard error
     * title, an OK button, and a "Contact TI" button. The parameter message is
     * used as the primary text.
     * 
     * @param parent
     *            the parent component if any.
     * @param errorMsg
     *            the message to show.
     */
    public static void displayStandardErrorWithContactTI(Window parent, String errorMsg) {
        displayStandardErrorWithContactTI(parent, errorMsg, ActivationMessageUtils.lookupMessage("app.activation.error.title"), null);
    }

    /**
     * Displays an error message box to the end user with an OK button and a
     * "Contact TI" button. The parameter message is used as the primary text.
     * 
     * @param parent
     *            the parent component if any.
     * @param errorMsg
     *            the message to show.
     * @param title
     *            title of the error window
     * @param icon
     *            icon of the error window, may be null
     */
    public static void displayStandardErrorWithContactTI(Window parent, String errorMsg, String title, Icon icon) {
        int result;
        Object[] options = {ActivationMessageUtils.lookupMessage("app.activation.error.okButton"),
                            ActivationMessageUtils.lookupMessage("app.CustomWizard.launchButtonText") };

        // OK is option 0 (YES_OPTION) and the launch text is option 1 (NO_OPTION). Closing the
        // window returns CLOSED_OPTION and does nothing.
        result = JOptionPane.showOptionDialog(parent, errorMsg, title,
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, icon, options, options[0]);
        if (result == JOptionPane.YES_OPTION) {
            return;
        }
        if (result == JOptionPane.NO_OPTION) {
            // "Contact TI" pressed
            if (getLaunchDialog() == null) {
                // This dialog is created only when no shared dialog exists. It is then owned by
                // parent and keeps that owner for later calls.
                launchDialog = new WizardLaunchDialog(parent);
                PhoneInfoDialogPanel phonePanel = new PhoneInfoDialogPanel();
                phonePanel.setName("act.customwizardphone2.panel");
                launchDialog.setLaunchDialogPanel(phonePanel.getContentPanel());

            }
            getLaunchDialog().showModalDialog();
        }

    }

    /**
     * Displays an error message to the end user with an OK button.
     * 
     * @param parent
     *            the parent component for the dialog (if any)
     * @param errorMsg
     *            the error message
     */
    public static void displayStandardError(Window parent, String errorMsg) {

        Object[] options = {ActivationMessageUtils.lookupMessage("app.activation.error.okButton") };

        // With an options array the buttons come from that array, so only OK is shown despite
        // YES_NO_OPTION.
        int result = JOptionPane.showOptionDialog(parent, errorMsg,
                        ActivationMessageUtils.lookupMessage("app.activation.error.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
        if (result == JOptionPane.YES_OPTION) {
            return;
        }
    }

    /**
     * Displays an information message to the end user with an OK button.
     * 
     * @param parent
     *            the parent component for the dialog (if any)
     * @param errorMsg
     *            the information message
     */
    public static void displayStandardInfo(Window parent, String errorMsg) {

        Object[] options = {ActivationMessageUtils.lookupMessage("app.activation.error.okButton") };

        int result = JOptionPane.showOptionDialog(parent, errorMsg,
                        ActivationMessageUtils.lookupMessage("app.activation.error.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        if (result == JOptionPane.YES_OPTION) {
            return;
        }
    }

}
