/*
 * Builds the navigation version of the welcome wizard page, which offers two choices, activate and
 * purchase, and fills its labels from message lookups. getContentPanel creates the labels and
 * radio buttons and lays them out in a three-row grid. initComponents then sets the label texts,
 * so it needs those labels to exist already. While setting the texts it tries to load the license,
 * and it shows the expired-subscription message only when that load fails with message code "c02".
 * The descriptor reads the user's choice through getSeletectedActionCommand.
 */
package com.ti.eps.activation.client.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.JXButtonPanel;
import com.ti.eps.activation.ui.WizardPanel;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.exception.SDAException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class ClientAppNavWelcomePanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    private ButtonGroup jButtonGroup;

    private JRadioButton jRadioButton1;

    private JRadioButton jRadioButton3;

    private JPanel welcomeTitlePanel;

    private JLabel welcomeTitle;

    private JLabel todoTitle;

    private JLabel todoOptions;

    /**
     * Action commands stored on the two radio buttons; the descriptor compares the selection
     * against these same fields.
     */
    public static String ACTIVATE_ACTION = "ACTIVATE";

    public static String PURCHASE_ACTION = "PURCHASE";

    public ClientAppNavWelcomePanel(ClientAppNavWelcomePanelDescriptor descriptor) {
        super(BorderLayout.WEST, descriptor);

        initComponents();

    }

    public void initComponents() {

        String intro = null;
        String todo = null;
        String options = null;

        String appWelcomePanelTitle = ActivationMessageUtils.lookupMessage("app.WelcomePanel.intro"
                + "." + Activation.getAppId());
        String title = ActivationMessageUtils.lookupMessage("app." + Activation.getAppId()
                + ".title");

        intro = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.intro");

        // check whether the subscription has expired
        boolean isSubsExpired = false;

        // The outer catch takes an IllegalStateException from the license load or the label
        // update; the to-do label then keeps its current text.
        try {
            try {
                SDALMAccess.loadLicense();
            } catch (SDAException sdae) {
                // Only an SDAException whose message code equals "c02", ignoring case, marks the
                // subscription as expired; any other SDAException, or a successful load, leaves
                // the to-do label unchanged.
                if ("c02".equalsIgnoreCase(sdae.getMsgCode())) {
                    isSubsExpired = true;
                }
            }

            if (isSubsExpired) {
                todo = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.subs");
                todoTitle.setText(todo);
            }
        } catch (IllegalStateException ise) {
            // license state cannot be checked, nothing to show
        }

        options = ActivationMessageUtils.lookupMessage("app.WelcomePanel.options");
        todoOptions.setText(options);

        // replaceAll reads its first argument as a regular expression, so the braces are escaped.
        intro = intro.replaceAll("\\{3\\}", appWelcomePanelTitle);

        // When the title lookup returns exactly "###", the intro is swapped for the bold template,
        // so the {3} substitution above is lost and must be repeated on the next step.
        if ("###".equals(title)) {
            intro = ActivationMessageUtils.lookupMessage("app.WelcomePanel.intro.bold");
        }

        intro = intro.replaceAll("\\{3\\}", appWelcomePanelTitle);

        intro = intro.replaceAll("\\{1\\}", ActivationUI.getVersion());
        welcomeTitle.setText(intro);

    }

    /**
     * Lays out title, to-do text and radio buttons as full-width rows at gridy 0, 1 and 2 of a
     * GridBagLayout. One constraints object is reused for all rows, which works because
     * GridBagLayout copies the constraints when each component is added; weighty 1.0 on every row
     * shares spare height equally.
     */
    @Override
    protected JPanel getContentPanel() {

        JPanel mainPanel = new JPanel();
        mainPanel.setName("act.clientwelcomemain.panel");

        JXButtonPanel buttonPanel = new JXButtonPanel();
        buttonPanel.setName("act.clientwelcomebutton.panel");

        welcomeTitle = new JLabel();
        welcomeTitle.setName("act.clientwelcometitle.label");

        todoTitle = new JLabel();
        todoTitle.setName("act.clientwelcometodotitle.label");

        todoOptions = new JLabel();
        todoOptions.setName("act.clientwelcometodooptions.label");

        jButtonGroup = new ButtonGroup();

        jRadioButton1 = new JRadioButton();
        jRadioButton1.setName("act.clientwelcome1.button");

        jRadioButton3 = new JRadioButton();
        jRadioButton3.setName("act.clientwelcome3.button");

        // The main panel have 3 panels: welcome title (topmost), todo panel
        // (middle) and button panel (bottom)
        mainPanel.setOpaque(false);
        mainPanel.setLayout(new GridBagLayout());

        // set constraints for gridbag layout
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 0;
        c.weighty = 1.0;

        welcomeTitlePanel = new JPanel();
        welcomeTitlePanel.setName("act.clientwelcometitle.panel");
        welcomeTitlePanel.setOpaque(false);
        welcomeTitlePanel.setLayout(new BorderLayout());
        welcomeTitlePanel.add(welcomeTitle, BorderLayout.NORTH);

        mainPanel.add(welcomeTitlePanel, c);

        // toDoPanel will have todoTitle and todoOptions
        JPanel todoPanel = new JPanel();
        todoPanel.setName("act.clientwelcometodo.panel");
        todoPanel.setOpaque(false);
        todoPanel.setLayout(new BorderLayout());
        todoPanel.add(todoTitle, BorderLayout.NORTH);
        todoPanel.add(todoOptions, BorderLayout.SOUTH);

        c.gridy++;
        mainPanel.add(todoPanel, c);

        // buttonPanels has 2 options for the user to choose: activate and purchase
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setOpaque(false);

        c.gridy++;
        c.weighty = 1.0;
        // Set after the first two rows were added, so only the button row is anchored to the top
        // of its cell.
        c.anchor = GridBagConstraints.PAGE_START;
        mainPanel.add(buttonPanel, c);

        // activate button and internet click
        jRadioButton1.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice1"));
        jRadioButton1.setOpaque(false);
        jRadioButton1.setVerticalTextPosition(SwingConstants.CENTER);
        jRadioButton1.setActionCommand(ACTIVATE_ACTION);
        jButtonGroup.add(jRadioButton1);
        buttonPanel.add(jRadioButton1);

        // purchase button
        jRadioButton3.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice3"));
        jRadioButton3.setOpaque(false);
        jRadioButton3.setVerticalTextPosition(SwingConstants.CENTER);
        jRadioButton3.setActionCommand(PURCHASE_ACTION);
        jButtonGroup.add(jRadioButton3);
        buttonPanel.add(jRadioButton3);

        // set the activate button to be default
        jButtonGroup.setSelected(jRadioButton1.getModel(), true);

        return mainPanel;
    }

    /**
     * Gets the selected action.
     * 
     * @return the selected action
     */
    public String getSeletectedActionCommand() {
        // Returns the selected button's action command, e.g. "PURCHASE" after purchase is chosen,
        // or an empty string when the group is not built yet or nothing is selected.
        if (jButtonGroup != null && jButtonGroup.getSelection() != null) {
            return jButtonGroup.getSelection().getActionCommand();
        }
        return "";
    }

    /**
     * Default the selection to be activate.
     */
    public void setActivateAction() {
        // Resets to activate only when a selection already exists; with no group or no selection
        // the call does nothing.
        if (jButtonGroup != null && jButtonGroup.getSelection() != null) {
            jButtonGroup.setSelected(jRadioButton1.getModel(), true);
        }
    }

}
