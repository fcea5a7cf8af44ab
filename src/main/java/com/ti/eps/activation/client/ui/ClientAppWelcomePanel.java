/*
 * Builds the main welcome wizard page, which offers activate and purchase, plus a trial choice
 * while trial days remain; its texts depend on how much license time is left. getContentPanel
 * first reads the remaining trial and subscription days from SDALMAccess into static fields, then
 * creates the labels and buttons. The constructor then uses those values and labels to choose and
 * fill the message texts. When no trial days remain, the to-do area also shows a clickable link
 * label. Because tLeft and subLeft are static, every instance sees the values stored by the latest
 * getContentPanel call on any instance.
 */
package com.ti.eps.activation.client.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.JXButtonPanel;
import com.ti.eps.activation.ui.WizardPanel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This panel is used to introduce users different activation methods, which included activate,
 * trial and purchase.
 */
public class ClientAppWelcomePanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    private ButtonGroup jButtonGroup;

    private JRadioButton jRadioButton1;

    private JRadioButton jRadioButton2;

    private JRadioButton jRadioButton3;

    private JPanel welcomeTitlePanel;

    private JLabel welcomeTitle;

    private JLabel todoTitle;

    private JLabel todoLink;

    private JLabel todoOptions;

    /**
     * Remaining trial days and subscription days: 0 when the matching license is absent, and left
     * at their previous value when SDALMAccess throws IllegalStateException.
     */
    private static int tLeft = 0;

    private static int subLeft = 0;

    public static String ACTIVATE_ACTION = "ACTIVATE";

    public static String TRIAL_ACTION = "TRIAL";

    public static String PURCHASE_ACTION = "PURCHASE";

    public static String CONFIGURE_SERVER_ACTION = "CONFIGURE";

    static int numOfCharInOneLineForOptionTwo = 70;

    /**
     * Welcome panel with up to 3 buttons: activate using internet, trial and purchase.
     * 
     * @param descriptor
     *            a wizard descriptor
     */
    public ClientAppWelcomePanel(ClientAppWelcomePanelDescriptor descriptor) {
        // Everything after this line reads tLeft, subLeft and the labels that getContentPanel
        // assigns, so that method must already have run.
        super(BorderLayout.WEST, descriptor);

        // Captured once, so the same day count fills both the to-do text and the trial button;
        // e.g. tLeft 12 gives "12".
        String trialLeft = Integer.toString(tLeft);
        String intro = null;
        String todo = null;
        String link = null;
        String options = null;

        String appWelcomePanelTitle = ActivationMessageUtils.lookupMessage("app.WelcomePanel.intro"
                + "." + Activation.getAppId());
        String title = ActivationMessageUtils.lookupMessage("app." + Activation.getAppId()
                + ".title");

        // This branch runs only when neither trial nor subscription days remain; e.g. tLeft 0 and
        // subLeft 30 takes the else branch, where no to-do title is set.
        if (tLeft <= 0 && subLeft <= 0) {
            // both trial and subs are expired, therefore disable the evaluation mode
            intro = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.intro");

            // check whether the subscription has expired
            boolean isSubsExpired = false;

            // A license load that fails with message code "c02" (any case) selects the
            // subscription-expired text; any other SDAException, a successful load or an
            // IllegalStateException selects the general expired text.
            try {
                try {
                    SDALMAccess.loadLicense();
                } catch (SDAException sdae) {
                    if ("c02".equalsIgnoreCase(sdae.getMsgCode())) {
                        isSubsExpired = true;
                    }
                }

                if (isSubsExpired) {
                    todo = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.subs");
                } else {
                    todo = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.todo");
                }
            } catch (IllegalStateException ise) {
                // license state cannot be checked
                todo = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.todo");
            }
            // {2} in the chosen to-do text becomes the product title looked up above.
            todo = todo.replaceAll("\\{2\\}", title);

            link = SDAUtil.getPurchaseUrl();
            // The purchase address is wrapped as HTML so that the JLabel renders it underlined in
            // blue.
            link = "<html><u><font color=blue>" + link + "</html>";

            options = ActivationMessageUtils.lookupMessage("app.WelcomePanel.options");

            todoTitle.setText(todo);

            try {
                // The link text is set only when the subscription has not expired; for code "c02"
                // the link label keeps no text.
                if (!isSubsExpired) {
                    todoLink.setText(link);
                }
            } catch (IllegalStateException ise) {
                todoLink.setText(link);
            }
            todoOptions.setText(options);

            intro = intro.replaceAll("\\{3\\}", appWelcomePanelTitle);

            // A product title of exactly "###" swaps the intro for the bold template, whose {3} is
            // filled after the branches.
            if ("###".equals(title)) {
                intro = ActivationMessageUtils.lookupMessage("app.WelcomePanel.intro.bold");
            }

            jRadioButton2.setEnabled(false);
            jRadioButton2.setForeground(Color.GRAY);
        } else {
            // intro
            intro = ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.intro");

            intro = intro.replaceAll("\\{3\\}", appWelcomePanelTitle);

            // todo
            if (tLeft > 0) {
                todo = ActivationMessageUtils.lookupMessage("app.WelcomePanel.notExpired.todo");
                todo = todo.replaceAll("\\{0\\}", trialLeft);
                todoTitle.setText(todo);

            }
            options = ActivationMessageUtils.lookupMessage("app.WelcomePanel.options");

            todoOptions.setText(options);

            if ("###".equals(title)) {
                intro = ActivationMessageUtils.lookupMessage("app.WelcomePanel.intro.bold");
            }
        }

        // This runs after getContentPanel set the raw choice2 text, so the button ends up with {0}
        // replaced by the day count.
        String choice2 = ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice2");
        choice2 = choice2.replaceAll("\\{0\\}", trialLeft);
        jRadioButton2.setText(choice2);

        // Repeated so that a bold template chosen above also gets its {3}; on an intro that is
        // already filled it matches nothing. {1} then becomes the version from ActivationUI.
        intro = intro.replaceAll("\\{3\\}", appWelcomePanelTitle);

        intro = intro.replaceAll("\\{1\\}", ActivationUI.getVersion());
        welcomeTitle.setText(intro);
    }

    /**
     * The day counts are read before any component is built, because both the layout choice below
     * and the constructor's texts depend on them.
     */
    @Override
    protected JPanel getContentPanel() {

        try {
            // If hasTrialLicense or getTrialRemainingDays throws, neither field changes; if only
            // the subscription calls throw, tLeft is updated and subLeft keeps its old value.
            tLeft = SDALMAccess.hasTrialLicense() ? SDALMAccess.getTrialRemainingDays() : 0;
            subLeft = SDALMAccess.hasSubscriptionLicense() ? SDALMAccess.getLicenseExpirationDays()
                    : 0;
        } catch (IllegalStateException ise) {
            // license state cannot be checked
        }

        JPanel mainPanel = new JPanel();
        mainPanel.setName("act.clientwelcomemain.panel");

        JXButtonPanel buttonPanel = new JXButtonPanel();
        buttonPanel.setName("act.clientwelcomebutton.panel");

        welcomeTitle = new JLabel();
        welcomeTitle.setName("act.clientwelcometitle.label");

        todoTitle = new JLabel();
        todoTitle.setName("act.clientwelcometodotitle.label");

        todoLink = new JLabel();
        todoLink.setName("act.clientwelcometodolink.label");

        todoOptions = new JLabel();
        todoOptions.setName("act.clientwelcometodooptions.label");

        jButtonGroup = new ButtonGroup();

        jRadioButton1 = new JRadioButton();
        jRadioButton1.setName("act.clientwelcome1.button");

        jRadioButton2 = new JRadioButton();
        jRadioButton2.setName("act.clientwelcome2.button");

        jRadioButton3 = new JRadioButton();
        jRadioButton3.setName("act.clientwelcome3.button");

        // The main panel have 3 panels: welcome title (top), todo panel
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

        // With no trial days left, the link label is placed in the to-do panel between the title
        // and the options; only this branch gives the label a place in the layout.
        if (tLeft <= 0) {

            JPanel linkPanel = new JPanel();
            linkPanel.setName("act.clientwelcomelink.panel");

            // toDoPanel will have todoTitle, todoLink and todoOptions
            JPanel todoPanel = new JPanel();
            todoPanel.setName("act.clientwelcometodo.panel");
            todoPanel.setOpaque(false);
            linkPanel.setOpaque(false);

            linkPanel.add(todoLink);
            todoLink.setBorder(new EmptyBorder(5, 0, 5, 0));

            todoPanel.setLayout(new BorderLayout());
            todoPanel.add(todoTitle, BorderLayout.NORTH);
            todoPanel.add(todoLink, BorderLayout.WEST);
            todoPanel.add(todoOptions, BorderLayout.SOUTH);

            c.gridy++;
            mainPanel.add(todoPanel, c);

            // Shows a hand cursor while the link label is hovered and, on click, opens the default
            // browser at a fixed address; the click does not read the label's text.
            MouseAdapter ma = new MouseAdapter() {

                @Override
                public void mouseEntered(MouseEvent e) {
                    ClientAppWelcomePanel.this.todoLink.setCursor(Cursor
                            .getPredefinedCursor(Cursor.HAND_CURSOR));

                }

                @Override
                public void mouseExited(MouseEvent e) {

                    ClientAppWelcomePanel.this.todoLink.setCursor(Cursor
                            .getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                }

                @Override
                public void mouseClicked(MouseEvent e) {

                    ActivationGuiUtils.launchDefaultBrowser("http://education.example");

                }

            };
            todoLink.addMouseListener(ma);

        } else {
            // toDoPanel will have todoTitle and todoOptions only
            JPanel todoPanel = new JPanel();
            todoPanel.setOpaque(false);

            todoLink.setBorder(new EmptyBorder(5, 0, 5, 0));

            todoPanel.setLayout(new BorderLayout());
            todoPanel.add(todoTitle, BorderLayout.NORTH);
            todoPanel.add(todoOptions, BorderLayout.SOUTH);

            c.gridy++;
            mainPanel.add(todoPanel, c);

        }

        // buttonPanels has up to 3 options for the user to choose: activate,
        // trial and purchase
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setOpaque(false);

        c.gridy++;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.PAGE_START;
        mainPanel.add(buttonPanel, c);

        // activate button and internet click
        jRadioButton1.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice1"));
        jRadioButton1.setOpaque(false);
        jRadioButton1.setVerticalTextPosition(SwingConstants.CENTER);
        jRadioButton1.setActionCommand(ACTIVATE_ACTION);
        jButtonGroup.add(jRadioButton1);
        buttonPanel.add(jRadioButton1);

        // trial button
        if (tLeft > 0) {
            jRadioButton2.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice2"));
            jRadioButton2.setOpaque(false);
            jRadioButton2.setVerticalTextPosition(SwingConstants.CENTER);
            jRadioButton2.setActionCommand(TRIAL_ACTION);
            jButtonGroup.add(jRadioButton2);
            buttonPanel.add(jRadioButton2);
        }

        // purchase button
        jRadioButton3.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice3"));
        jRadioButton3.setOpaque(false);
        jRadioButton3.setVerticalTextPosition(SwingConstants.CENTER);
        jRadioButton3.setActionCommand(PURCHASE_ACTION);
        jButtonGroup.add(jRadioButton3);
        buttonPanel.add(jRadioButton3);

        // set the selected button to be activate button
        jButtonGroup.setSelected(jRadioButton1.getModel(), true);

        return mainPanel;
    }

    /**
     * Gets the seletected action command.
     * 
     * @return the seletected action command
     */
    public String getSeletectedActionCommand() {
        // Returns the selected button's action command, such as "TRIAL", or an empty string before
        // getContentPanel builds the group or when nothing is selected.
        if (jButtonGroup != null && jButtonGroup.getSelection() != null) {
            return jButtonGroup.getSelection().getActionCommand();
        }
        return "";
    }

    /**
     * Sets the activate action.
     */
    public void setActivateAction() {
        // Reselects activate only when some selection already exists; otherwise nothing changes.
        if (jButtonGroup != null && jButtonGroup.getSelection() != null) {
            jButtonGroup.setSelected(jRadioButton1.getModel(), true);
        }
    }
}
