/*
 * Opens activation wizards on a worker thread, because showing the modal dialog blocks, and drives
 * them from the test thread by clicking named buttons, then checks the return code the future
 * completes with. The tests cover the full wizard built from parsed parameters, the contact dialog
 * with its phone table, the order of descriptor hooks on Next and Back through the recording Step
 * descriptor, the success page's end button, and a new flow model's defaults. Every window is
 * disposed after each test so later name lookups find only the next test's components.
 */
package com.ti.eps.activation.wizard;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.GuiTestSupport;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.ui.ActivationSuccessfulPanelDescriptor;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.ActivationParameterParser;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Opening the activation wizard and moving through it with Back, Next, Cancel and Contact. */
public class WizardNavigationTest {

    /**
     * Isolated home folder, used for the licence and log paths and for the licence-folder checks.
     */
    private static File home;

    @BeforeAll
    static void isolateHome() throws Exception {
        home = GuiTestSupport.isolate();
    }

    @AfterEach
    void closeWindows() {
        // Disposes every open window on the event thread, whichever test opened it.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private static JButton wizardButton(String which) {
        return named(JButton.class, "act.wizard." + which + ".button");
    }

    /**
     * Runs showModalDialog on a pool thread so the test thread stays free to click; the future
     * completes with the dialog's return code.
     */
    private static CompletableFuture<Integer> showOnThread(Wizard wizard) {
        return CompletableFuture.supplyAsync(wizard::showModalDialog);
    }

    /**
     * Queues the click on the event thread and returns at once, so the test can go on to look for
     * what the click opens.
     */
    private static void clickHidden(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    @Test
    public void concurrentActivationWalksWelcomeToInputAndBackAndCancelsWithOne() throws Exception {
        WizardFlowModel flowModel = new WizardFlowModel();
        ActivationUI aw = new ActivationUI();
        // Only licence and log folders are given, and the model stays concurrent, as the next
        // assertion checks.
        ActivationParameterParser.parse(" -l=" + new File(home, "lic") + " -d=" + new File(home, "logs"),
                new StringBuffer(), flowModel, aw);
        assertTrue(flowModel.isConcurrentActivation());
        // createActivationWizard blocks while its modal dialog is open, so it runs asynchronously.
        CompletableFuture<Integer> ret = CompletableFuture.supplyAsync(
                () -> aw.createActivationWizard(null, flowModel, false));

        JDialog dialog = named(JDialog.class, "act.wizard.dialog");
        assertTrue(dialog.isModal());
        assertEquals(ActivationMessageUtils.lookupMessage("app.activation.title"), dialog.getTitle());
        named(JPanel.class, "act.welcome.panel");
        assertFalse(wizardButton("back").isEnabled());
        // The contact button exists in this wizard but is hidden.
        assertFalse(findAll(c -> "act.customwizardlaunch.button".equals(c.getName())).get(0).isVisible());

        click(wizardButton("next"));
        named(JTextField.class, "act.activationserial1.field");
        assertTrue(wizardButton("back").isEnabled());

        // the input panel's help link opens the help dialog
        JLabel help = named(JLabel.class, "act.activationhelp.label");
        // The help label is not a button, so a MOUSE_CLICKED event with a click count of 1 is
        // posted to it on the event thread.
        SwingUtilities.invokeLater(() -> help.dispatchEvent(new java.awt.event.MouseEvent(help,
                java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        named(JDialog.class, "act.customwizardhelp.dialog");
        click(named(JButton.class, "act.customwizardok.button"));

        click(wizardButton("back"));
        named(JPanel.class, "act.welcome.panel");
        assertFalse(wizardButton("back").isEnabled(), "nothing before the first panel");

        click(wizardButton("cancel"));
        JOptionPane confirm = optionPane(ActivationMessageUtils.lookupMessage("app.cancel.error.msg"));
        // Option 1 answers No; after the pause the wizard is still showing and the future is still
        // pending.
        answer(confirm, confirm.getOptions()[1]);
        pause(500);
        assertTrue(dialog.isShowing(), "No keeps the wizard open");
        assertFalse(ret.isDone());

        click(wizardButton("cancel"));
        confirm = optionPane(ActivationMessageUtils.lookupMessage("app.cancel.error.msg"));
        // Option 0 closes the wizard and the call returns ActivationUI.CANCEL.
        answer(confirm, confirm.getOptions()[0]);
        assertEquals(ActivationUI.CANCEL, (int) ret.get(TIMEOUT_MS, TimeUnit.MILLISECONDS));
    }

    @Test
    public void contactButtonAndErrorDialogOpenThePhoneTableWithUsaFirst() throws Exception {
        // A bare CustomWizard with one plain panel is enough to show the contact button; the
        // static launch dialog gets a phone-information panel first.
        CustomWizard wizard = new CustomWizard(new WizardFlowModel());
        CustomWizard.getLaunchDialog().setLaunchDialogPanel(new com.ti.eps.activation.ui.PhoneInfoDialogPanel());
        WizardPanelDescriptor only = new WizardPanelDescriptor();
        only.setPanelComponent(new JPanel());
        wizard.registerWizardPanel("ONLY", only);
        wizard.setCurrentPanel("ONLY");
        showOnThread(wizard);
        // The lookup only serves to wait until the dialog's buttons exist.
        wizardButton("next");

        // The hidden launch button is found among all components and clicked without waiting,
        // because it opens a dialog.
        clickHidden((AbstractButton) findAll(c -> "act.customwizardlaunch.button".equals(c.getName())).get(0));
        assertEquals("USA", named(JTable.class, "act.phoneinfo.table").getValueAt(0, 0));
        click(named(JButton.class, "act.wizardlaunchok.button"));
        assertFalse(CustomWizard.getLaunchDialog().isShowing());

        // The error dialog is opened from a queued event-thread task so the test can answer it;
        // option 1 opens the same phone table.
        SwingUtilities.invokeLater(() -> CustomWizard.displayStandardErrorWithContactTI(wizard.getDialog(), "failed"));
        JOptionPane error = optionPane("failed");
        answer(error, error.getOptions()[1]);
        assertEquals("USA", named(JTable.class, "act.phoneinfo.table").getValueAt(0, 0));
    }

    /** A descriptor whose moves are set by the test, recording the hooks called on it. */
    private static class Step extends WizardPanelDescriptor {
        /**
         * Shared with the test, so hook calls from every step land in one ordered list.
         */
        final List<String> calls;
        Object next;
        Object back;

        Step(String id, List<String> calls) {
            this.calls = calls;
            setPanelDescriptorIdentifier(id);
            setPanelComponent(new JPanel());
        }

        /**
         * Returns whatever the test stored, so another id, the step's own id, EXIT or FINISH can
         * each be tried.
         */
        public Object getNextPanelDescriptor() {
            return next;
        }

        public Object getBackPanelDescriptor() {
            return back;
        }

        public void aboutToHidePanel() {
            calls.add("hide " + getPanelDescriptorIdentifier());
        }

        public void aboutToDisplayPanel() {
            calls.add("about " + getPanelDescriptorIdentifier());
        }

        public void displayingPanel() {
            calls.add("showing " + getPanelDescriptorIdentifier());
        }
    }

    @Test
    public void nextAndBackFollowTheDescriptorsAndFinishClosesWithZero() throws Exception {
        List<String> calls = new ArrayList<String>();
        Wizard wizard = new Wizard(null);
        Step a = new Step("A", calls);
        Step b = new Step("B", calls);
        wizard.registerWizardPanel("A", a);
        wizard.registerWizardPanel("B", b);
        // A leads to B, B goes back to A, and B names itself for Next.
        a.next = "B";
        b.back = "A";
        b.next = "B";
        wizard.setCurrentPanel("A");
        CompletableFuture<Integer> ret = showOnThread(wizard);

        click(wizardButton("next"));
        click(wizardButton("next")); // B names itself: stays
        click(wizardButton("back"));
        // Each move calls hide on the old panel, then about and showing on the new one; the Next
        // from B to B added nothing.
        assertEquals(List.of("about A", "showing A", "hide A", "about B", "showing B", "hide B", "about A",
                "showing A"), calls);

        // With EXIT the wizard does not close the dialog itself.
        a.next = WizardPanelDescriptor.EXIT;
        click(wizardButton("next"));
        assertTrue(wizard.getDialog().isShowing(), "EXIT leaves closing to the descriptor");

        a.next = WizardPanelDescriptor.FINISH;
        click(wizardButton("next"));
        // FINISH closes the dialog and the future gets FINISH_RETURN_CODE.
        assertEquals(Wizard.FINISH_RETURN_CODE, (int) ret.get(TIMEOUT_MS, TimeUnit.MILLISECONDS));
    }

    @Test
    public void endButtonOfTheSuccessPageFinishesAndTellsTheListeners() throws Exception {
        WizardFlowModel flowModel = new WizardFlowModel();
        CustomWizard wizard = new CustomWizard(flowModel);
        ActivationSuccessfulPanelDescriptor success = new ActivationSuccessfulPanelDescriptor(flowModel);
        wizard.registerWizardPanel(ActivationSuccessfulPanelDescriptor.IDENTIFIER, success);
        List<String> told = new ArrayList<String>();
        // The listener records the action command of each event the controller sends.
        wizard.getWizardController().addActivationListener(e -> told.add(e.getActionCommand()));
        onEdt(() -> wizard.setCurrentPanel(ActivationSuccessfulPanelDescriptor.IDENTIFIER));
        // A confirmation message is set, yet the end button finishes with no prompt for the test
        // to answer.
        wizard.setConfirmationMSG(ActivationMessageUtils.lookupMessage("app.cancel.error.msg"));
        CompletableFuture<Integer> ret = showOnThread(wizard);

        AbstractButton end = button(ActivationMessageUtils.lookupMessage("app.CustomWizard.endButtonText"));
        click(end);
        assertEquals(Wizard.FINISH_RETURN_CODE, (int) ret.get(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        // Exactly one event, carrying the finish command.
        assertEquals(List.of("FinishButtonActionCommand"), told);
    }

    @Test
    public void newFlowModelIsAConcurrentServerActivationWithAnEmptyLicenceFolder() {
        WizardFlowModel model = new WizardFlowModel();
        // A fresh model is concurrent, uses the server lock selector and has an empty licence
        // folder.
        assertTrue(model.isConcurrentActivation());
        assertEquals(SfntApi.TI_LOCK_SELECTOR_SERVER, model.getLockSelector());
        assertEquals("", model.getLicenseDir());
        // A folder that does not exist cannot be written to, while the isolated home can.
        model.setLicenseDir(new File(home, "no-such-folder").getPath());
        assertFalse(model.canWrtieToLicenseFile());
        model.setLicenseDir(home.getPath());
        assertTrue(model.canWrtieToLicenseFile());
    }
}
