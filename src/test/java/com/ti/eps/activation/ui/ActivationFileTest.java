/*
 * Tests reading an activation reply file and saving an activation request. show builds a fresh
 * Wizard on the event thread from the given descriptors, links it to the model through
 * initInternetActivation, and first disposes the dialog shown by the previous test. choose presses
 * a button and approves a file in the named chooser. The first test loads files through the input
 * panel, fileRules calls readFromWebFile directly, and the last test saves, overwrites and fails
 * to write through the failure panel.
 */
package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static com.ti.eps.activation.utils.ActivationMessageUtils.lookupMessage;
import static com.ti.eps.activation.utils.LicenseNumberRulesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.activation.wizard.WizardPanelDescriptor;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Loading an activation file, its rules, and saving the activation request when internet activation failed. */
public class ActivationFileTest {

    private static File home;
    /**
     * The dialog currently shown; show disposes it before building the next one, so only one stays
     * open.
     */
    private static Wizard wizard;

    static {
        try {
            home = isolate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File write(String name, String content) throws Exception {
        // No charset is given, so the platform default encodes the content.
        return Files.write(new File(home, name).toPath(), content.getBytes()).toFile();
    }

    private static String activationFile(String licenceLine) {
        // Example: activationFile("*C 9ZX") gives the licence, host and OS comment lines followed
        // by "*C 9ZX\n"; an empty argument leaves an empty last line.
        return "#_License.Number = " + VALID_36 + "\n#_Host.Name = host1\n#_OS = Linux amd64\n" + licenceLine + "\n";
    }

    private static void show(WizardFlowModel m, String first, WizardPanelDescriptor... panels) {
        // Product 36, non-concurrent, and home as the licence folder are set before the wizard is
        // built.
        m.setProductId(36);
        m.setConcurrentActivation(false);
        m.setLicenseDir(home.getPath());
        onEdt(() -> {
            if (wizard != null) {
                wizard.getDialog().dispose();
            }
            wizard = new Wizard((java.awt.Window) null);
            for (WizardPanelDescriptor d : panels) {
                wizard.registerWizardPanel(d.getPanelDescriptorIdentifier(), d);
            }
            InternetActivation.initInternetActivation(wizard, m);
            wizard.getDialog().pack();
            wizard.getDialog().setVisible(true);
            wizard.setCurrentPanel(first);
        });
        // Gives the dialog time to show and to switch to the first panel.
        pause(500);
    }

    private static void choose(String button, String chooser, File file) {
        click(named(AbstractButton.class, button));
        JFileChooser fc = named(JFileChooser.class, chooser);
        onEdt(() -> {
            fc.setSelectedFile(file);
            // approveSelection closes the chooser as if the user had pressed its approve button.
            fc.approveSelection();
        });
        pause(300);
    }

    private static AbstractButton button(String which) {
        return named(AbstractButton.class, "act.wizard." + which + ".button");
    }

    @Test
    public void loadedFileFillsTheFieldsAndNextInstallsWhichTheLicenceManagerRefuses() throws Exception {
        WizardFlowModel m = new WizardFlowModel();
        show(m, ActivationInputPanelDescriptor.IDENTIFIER, new ActivationInputPanelDescriptor(m), new LicensePanelDescriptor(m));
        JLabel input = named(JLabel.class, "act.activationinputerror.label");
        JLabel upload = named(JLabel.class, "act.activationuploaderror.label");

        // A plain notes file is refused: A23 shows in red on the upload label.
        choose("act.activationloadfile.button", "act.activationfile.filechooser", write("notes.txt", "notes\n"));
        assertEquals(lookupMessage("A23"), upload.getText());
        assertEquals(Color.RED, upload.getForeground());

        // A reply file is accepted: A24 shows in DARK_GREEN, the upload error is cleared, and the
        // sixth serial field is filled.
        choose("act.activationloadfile.button", "act.activationfile.filechooser", write("reply.act", activationFile("*B 7Q2KX9")));
        assertEquals(lookupMessage("A24"), input.getText());
        assertEquals(ActivationInputPanel.DARK_GREEN, input.getForeground());
        assertEquals("", upload.getText());
        assertEquals("6FGA88", named(JTextField.class, "act.activationserial6.field").getText());

        // Next tries to install the licence; the refusal pane A0 is answered, the licence number
        // panel shows again, and activation stays unsuccessful.
        click(button("next"));
        JOptionPane refused = optionPane(lookupMessage("A0"));
        answer(refused, refused.getOptions()[0]);
        named(LicensePanel.class, "act.licensenumber.panel");
        assertFalse(m.isActivationSuccessful());
    }

    @Test
    public void fileRules() throws Exception {
        WizardFlowModel m = new WizardFlowModel();
        // From the accepted file, the model takes the activation ID from the last line and the
        // licence number and OS from the comment lines.
        assertTrue(InternetActivation.readFromWebFile(write("reply.properties", activationFile("*C 9ZX")), m));
        assertEquals("*C 9ZX", m.getActivationID());
        assertEquals(VALID_36 + "Linux amd64", m.getLicenseNumber() + m.getOS());

        String big = activationFile("*B 7Q2");
        // Adds "# padding\n" until the text is longer than 1080 characters.
        while (big.length() <= 1080) {
            big += "# padding\n";
        }
        // Five files, each differing from an accepted one in a single way: a .doc name, more than
        // 1080 characters, an empty licence line, no file at all, and no host line; each must be
        // refused.
        for (File f : new File[] { write("reply.doc", activationFile("*B 7Q2")), write("big.txt", big),
                write("nolic.txt", activationFile("")), new File(home, "absent.txt"),
                write("nohost.txt", activationFile("*B 7Q2").replace("#_Host.Name = host1\n", "")) }) {
            assertFalse(InternetActivation.readFromWebFile(f, m), f.getName());
        }
    }

    @Test
    public void saveWritesTheRequestAsksBeforeOverwritingAndReportsAWriteFailure() throws Exception {
        WizardFlowModel m = new WizardFlowModel();
        InternetActivationFailedPanelDescriptor failed = new InternetActivationFailedPanelDescriptor(m);
        show(m, InternetActivationFailedPanelDescriptor.IDENTIFIER, failed, new WebFormSavedSuccessfulPanelDescriptor(m));
        // The panel found must hold the very descriptor that was registered.
        assertSame(failed, named(InternetActivationFailedPanel.class, "act.failure.panel").getDescriptor());
        m.setLicenseNumber(COMPANION_36);
        m.setCompanion(true);
        m.setDeviceID("0C1B2C3D4E5F6071");
        m.setDeviceVersion("4.5.0");
        m.setProductVersion("3.1");
        // Host name and OS come from this machine, so the expected file below reads them back from
        // the model.
        InternetActivation.setHostNameParameter(m);
        InternetActivation.setOSParameter(m);
        String codes = InternetActivation.getLockingCodes(m);
        // The locking codes must start with "1;0x".
        assertTrue(codes.startsWith("1;0x"), codes);
        JTextField path = named(JTextField.class, "act.failurepath.field");
        // The default save path ends in the prefix and extension taken from the message lookup.
        assertTrue(path.getText().endsWith(File.separator + lookupMessage("app.webPortalFileNamePrefix") + "."
                + lookupMessage("app.fileFilter.output.ext")), path.getText());

        File request = new File(home, "request.txt");
        choose("act.failuresave.button", "act.failurewebfile.filechooser", request);
        // After choosing, the field holds the chosen file's absolute path.
        assertEquals(request.getAbsolutePath(), path.getText());
        click(button("next"));
        named(WebFormSavedSuccessfulPanel.class, "act.webformsavesuccess.panel");
        String n = System.lineSeparator();
        // Eight lines in this order, each ended by the platform line separator; the product,
        // version and handheld lines have no spaces around "=".
        assertEquals("#_License.Number = " + COMPANION_36 + n + "#_Installation.ID = " + codes + n
                + "#_Host.Name = " + m.getHostName() + n + "#_OS = " + m.getOS() + n + "#_Product.ID=36" + n
                + "#_Version=3.1" + n + "#_Handheld.ID=0C1B2C3D4E5F6071" + n + "#_Handheld.OS=4.5.0" + n,
                new String(Files.readAllBytes(request.toPath())));

        click(button("back"));
        // Replacing the saved content makes the next save meet an existing file, which triggers
        // the overwrite question.
        Files.write(request.toPath(), "old".getBytes());
        click(button("next"));
        JOptionPane ask = optionPane(lookupMessage("app.warning.overwrite.msg"));
        // Answering with the first option overwrites, so the file again starts with the licence
        // line.
        answer(ask, ask.getOptions()[0]);
        named(WebFormSavedSuccessfulPanel.class, "act.webformsavesuccess.panel");
        assertTrue(new String(Files.readAllBytes(request.toPath())).startsWith("#_License.Number"));

        click(button("back"));
        // A path inside a folder that does not exist cannot be written: A22 is answered and the
        // failure panel stays.
        setText(path, new File(home, "no-such-folder/request.txt").getPath());
        click(button("next"));
        answer(optionPane(lookupMessage("A22")), 0);
        named(InternetActivationFailedPanel.class, "act.failure.panel");
    }
}
