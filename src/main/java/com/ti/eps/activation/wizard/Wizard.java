package com.ti.eps.activation.wizard;

import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A modal wizard dialog. Panels are registered with their descriptors and shown one at a time;
 * the Back, Next and Cancel buttons are handled by the {@link WizardController}, and their texts
 * and states are set through the {@link WizardModel}. Return codes are 0 Finish, 1 Cancel and
 * 2 Error.
 */
public class Wizard {

    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;
    public static final int ERROR_RETURN_CODE = 2;

    public static final String BACK_BUTTON_ACTION_COMMAND = "BackButtonActionCommand";
    public static final String NEXT_BUTTON_ACTION_COMMAND = "NextButtonActionCommand";
    public static final String CANCEL_BUTTON_ACTION_COMMAND = "CancelButtonActionCommand";

    public static final String BACK_TEXT = ActivationMessageUtils.lookupMessage("app.CustomWizard.backButtonText");
    public static final String NEXT_TEXT = ActivationMessageUtils.lookupMessage("app.CustomWizard.nextButtonText");
    public static final String CANCEL_TEXT = ActivationMessageUtils.lookupMessage("app.CustomWizard.cancelButtonText");

    private static final Logger LOG = Logger.getLogger(Wizard.class.getName());

    /**
     * Set by a welcome panel that closes the wizard to have the Activator started afterwards.
     */
    private static boolean activatorInstanceRequired = false;

    protected int buttonWidth = 95;
    protected int buttonHeight = 30;

    /**
     * Stays ERROR_RETURN_CODE unless close sets it.
     */
    protected int returnCode = ERROR_RETURN_CODE;

    protected JDialog wizardDialog;

    private Window owner;
    private WizardModel wizardModel;
    private WizardController wizardController;
    private Map<Object, WizardPanelDescriptor> descriptors = new HashMap<Object, WizardPanelDescriptor>();
    private WizardPanelDescriptor currentDescriptor;
    private Object currentId;
    /** Identifiers of the panels shown before the current one, oldest first. */
    private List<Object> shownBefore = new ArrayList<Object>();
    private String confirmationMSG;

    private JPanel cardPanel;
    private CardLayout cardLayout;
    private JPanel buttonPanel;
    private JPanel navigationPanel;
    private JPanel extraButtonPanel;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;

    /**
     * Creates a wizard whose dialog is owned by the given window, which may be null.
     * 
     * @param owner
     *            the owner frame or dialog
     */
    public Wizard(Window owner) {
        this.owner = owner;
        wizardDialog = new JDialog(owner);
        wizardDialog.setName("act.wizard.dialog");
        wizardController = new WizardController(this);
        initComponents();
        wizardModel = new WizardModel(backButton, nextButton, cancelButton);
    }

    private void initComponents() {
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.setName("act.wizard.card.panel");

        backButton = createButton("act.wizard.back.button", BACK_TEXT, BACK_BUTTON_ACTION_COMMAND,
                        "app.CustomWizard.backButtonShortcut");
        nextButton = createButton("act.wizard.next.button", NEXT_TEXT, NEXT_BUTTON_ACTION_COMMAND,
                        "app.CustomWizard.nextButtonShortcut");
        cancelButton = createButton("act.wizard.cancel.button", CANCEL_TEXT, CANCEL_BUTTON_ACTION_COMMAND,
                        "app.CustomWizard.cancelButtonShortcut");
        backButton.setEnabled(false);

        extraButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        extraButtonPanel.setName("act.wizard.extrabutton.panel");

        // BoxLayout keeps the buttons at their own height, centred in the button panel.
        navigationPanel = new JPanel();
        navigationPanel.setName("act.wizard.navigation.panel");
        navigationPanel.setLayout(new BoxLayout(navigationPanel, BoxLayout.X_AXIS));
        navigationPanel.add(backButton);
        navigationPanel.add(Box.createHorizontalStrut(5));
        navigationPanel.add(nextButton);
        navigationPanel.add(Box.createHorizontalStrut(10));
        navigationPanel.add(cancelButton);
        navigationPanel.add(Box.createHorizontalStrut(10));

        buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setName("act.wizard.button.panel");
        buttonPanel.add(extraButtonPanel, BorderLayout.WEST);
        buttonPanel.add(navigationPanel, BorderLayout.EAST);

        wizardDialog.getContentPane().setLayout(new BorderLayout());
        wizardDialog.getContentPane().add(cardPanel, BorderLayout.CENTER);
        wizardDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Closing the window counts as pressing the cancel button, while it is enabled.
        wizardDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        wizardDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (cancelButton.isEnabled()) {
                    wizardController.actionPerformed(new ActionEvent(cancelButton,
                                    ActionEvent.ACTION_PERFORMED, cancelButton.getActionCommand()));
                }
            }
        });
    }

    private JButton createButton(String name, String text, String command, String shortcutKey) {
        JButton button = new JButton(text);
        button.setName(name);
        button.setActionCommand(command);
        button.addActionListener(wizardController);
        if (!ActivationGuiUtils.isMac()) {
            setShortcut(button, ActivationMessageUtils.lookupMessage(shortcutKey));
        }
        return button;
    }

    /**
     * Uses the first character of the shortcut as the mnemonic. A null or empty shortcut leaves
     * the mnemonic unchanged.
     */
    private void setShortcut(JButton button, String shortcut) {
        if (shortcut != null && shortcut.length() > 0) {
            button.setMnemonic(shortcut.charAt(0));
        }
    }

    public static void setActivatorInstanceRequired(boolean required) {
        activatorInstanceRequired = required;
    }

    public static boolean isActivatorInstanceRequired() {
        return activatorInstanceRequired;
    }

    public JDialog getDialog() {
        return wizardDialog;
    }

    /**
     * Returns the window that was given as owner, or null.
     */
    public Window getOwner() {
        return owner;
    }

    /**
     * Returns the window the wizard is shown in; file choosers are placed relative to it.
     */
    public JDialog getWizardFrame() {
        return wizardDialog;
    }

    public WizardModel getModel() {
        return wizardModel;
    }

    public WizardController getWizardController() {
        return wizardController;
    }

    /**
     * Adds the descriptor's panel under the given identifier, replacing an earlier registration.
     */
    public void registerWizardPanel(Object id, WizardPanelDescriptor descriptor) {
        descriptor.setWizard(this);
        descriptors.put(id, descriptor);
        cardPanel.add(descriptor.getPanelComponent(), id.toString());
    }

    WizardPanelDescriptor getCurrentPanelDescriptor() {
        return currentDescriptor;
    }

    /**
     * Shows the panel registered under id: the current panel is told it is about to be hidden,
     * then the new one that it is about to be displayed and, once shown, that it is displayed.
     * Next and Cancel are enabled, and Back is enabled when another panel was shown before this
     * one (returning to an earlier panel forgets those shown after it); descriptors may change
     * this in their hooks.
     */
    public void setCurrentPanel(Object id) {
        WizardPanelDescriptor next = descriptors.get(id);
        if (next == null) {
            LOG.severe("No wizard panel registered as " + id);
            return;
        }
        WizardPanelDescriptor old = currentDescriptor;
        if (old != null) {
            old.aboutToHidePanel();
        }
        int shown = shownBefore.indexOf(id);
        if (shown >= 0) {
            shownBefore.subList(shown, shownBefore.size()).clear();
        } else if (old != null && old != next) {
            shownBefore.add(currentId);
        }
        currentDescriptor = next;
        currentId = id;
        wizardModel.setBackButtonEnabled(Boolean.valueOf(!shownBefore.isEmpty()));
        wizardModel.setNextFinishButtonEnabled(Boolean.TRUE);
        wizardModel.setCancelButtonEnabled(Boolean.TRUE);
        next.aboutToDisplayPanel();
        cardLayout.show(cardPanel, id.toString());
        next.displayingPanel();
    }

    public void setBackButtonEnabled(boolean enabled) {
        wizardModel.setBackButtonEnabled(Boolean.valueOf(enabled));
    }

    public void setNextFinishButtonEnabled(boolean enabled) {
        wizardModel.setNextFinishButtonEnabled(Boolean.valueOf(enabled));
    }

    public void setCancelButtonEnabled(boolean enabled) {
        wizardModel.setCancelButtonEnabled(Boolean.valueOf(enabled));
    }

    public void setNextFinishButtonShortcut(String shortcut) {
        setShortcut(nextButton, shortcut);
    }

    public void setCancelButtonShortcut(String shortcut) {
        setShortcut(cancelButton, shortcut);
    }

    public void requestNextFinishButtonFocused() {
        nextButton.requestFocusInWindow();
    }

    /**
     * Sets the background of the dialog and its panels; a null color makes them use their
     * parent's.
     */
    public void setBackground(Color color) {
        wizardDialog.getContentPane().setBackground(color);
        cardPanel.setBackground(color);
        buttonPanel.setBackground(color);
        navigationPanel.setBackground(color);
        extraButtonPanel.setBackground(color);
    }

    public void setButtonOpaque(boolean opaque) {
        backButton.setOpaque(opaque);
        nextButton.setOpaque(opaque);
        cancelButton.setOpaque(opaque);
    }

    public void setButtonSize(Dimension d) {
        for (JButton button : new JButton[] {backButton, nextButton, cancelButton }) {
            button.setPreferredSize(d);
            button.setMinimumSize(d);
            button.setMaximumSize(d);
        }
    }

    public void setButtonPanelSize(Dimension d) {
        buttonPanel.setPreferredSize(d);
    }

    /**
     * The panel left of the navigation buttons, for buttons of subclasses.
     */
    public JPanel getExtraButtonPanel() {
        return extraButtonPanel;
    }

    /**
     * Sets the question asked before Cancel closes the wizard; null closes without asking.
     */
    public void setConfirmationMSG(String msg) {
        confirmationMSG = msg;
    }

    public String getConfirmationMSG() {
        return confirmationMSG;
    }

    /**
     * Closes the dialog; showModalDialog then returns the code.
     */
    public void close(int code) {
        returnCode = code;
        wizardDialog.dispose();
    }

    /**
     * Shows the dialog modally and returns the code given to close.
     */
    public int showModalDialog() {
        wizardDialog.setModal(true);
        wizardDialog.pack();
        wizardDialog.setVisible(true);
        return returnCode;
    }
}
