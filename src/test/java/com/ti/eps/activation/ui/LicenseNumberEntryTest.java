/*
 * Types and pastes licence numbers into the six serial fields with java.awt.Robot, so the input
 * panel receives real key and mouse events. It then checks the text in each field and either the
 * error label or the next panel that Next leads to. The helpers build on each other: keys presses
 * codes in order and releases them in reverse, type maps each character to a key, paste clicks
 * into the first field and sends Ctrl+V, and fields joins the six texts with dashes. The sample
 * numbers come from LicenseNumberRulesTest, and Robot needs a display it can act on.
 */
package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static com.ti.eps.activation.utils.LicenseNumberRulesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.Wizard;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Typing and pasting a licence number into the six fields (real key events), and what Next does. */
public class LicenseNumberEntryTest {

    /**
     * Created inside the test, so the helpers that use it only work after that point.
     */
    private Robot robot;

    private static JTextField field(int i) {
        return named(JTextField.class, "act.activationserial" + i + ".field");
    }

    /**
     * Joins fields 1 to 6 with a dash before each later field: six empty fields give five dashes,
     * and BEBK in field 1 with the rest empty gives BEBK-----.
     */
    private static String fields() {
        String s = field(1).getText();
        for (int i = 2; i <= 6; i++) {
            s += "-" + field(i).getText();
        }
        return s;
    }

    /**
     * Releasing in reverse order keeps a modifier such as Control held until the key pressed with
     * it is released, which Ctrl+V needs.
     */
    private void keys(int... codes) {
        for (int c : codes) {
            robot.keyPress(c);
        }
        for (int i = codes.length - 1; i >= 0; i--) {
            robot.keyRelease(codes[i]);
        }
    }

    private void type(String s) {
        for (char c : s.toCharArray()) {
            // A backspace character in the string stands for the Backspace key; every other
            // character is sent as its unshifted key code, so the upper case seen later comes from
            // the field itself.
            keys(c == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c));
        }
        pause(300);
    }

    /**
     * Clicks inside the first field to focus it and puts the number on the system clipboard; an
     * empty number only sets that focus, which the test uses before typing into field 1.
     */
    private void paste(String number) {
        Point p = field(1).getLocationOnScreen();
        robot.mouseMove(p.x + 40, p.y + 8);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(number), null);
        pause(300);
        if (!number.isEmpty()) {
            keys(KeyEvent.VK_CONTROL, KeyEvent.VK_V);
        }
        // Types nothing and only adds the pause after the paste.
        type("");
    }

    /**
     * Asserts Next is enabled, clicks it and returns the error label's text; it is used here for
     * numbers the panel rejects.
     */
    private static String nextGives() {
        AbstractButton next = named(AbstractButton.class, "act.wizard.next.button");
        assertTrue(next.isEnabled());
        click(next);
        return named(JLabel.class, "act.activationinputerror.label").getText();
    }

    @Test
    public void typingPastingAndNext() throws Exception {
        isolate();
        robot = new Robot();
        robot.setAutoDelay(50); // about a person's pace: focus moves before the next key
        WizardFlowModel model = new WizardFlowModel();
        // Product 36 and single-user are the settings the number is compared with when Next is
        // pressed.
        model.setProductId(36);
        model.setConcurrentActivation(false);
        onEdt(() -> {
            Wizard wizard = new Wizard((java.awt.Window) null);
            wizard.registerWizardPanel(ActivationInputPanelDescriptor.IDENTIFIER, new ActivationInputPanelDescriptor(model));
            wizard.registerWizardPanel(LicensePanelDescriptor.IDENTIFIER, new LicensePanelDescriptor(model));
            wizard.getDialog().pack();
            wizard.getDialog().setVisible(true);
            wizard.setCurrentPanel(ActivationInputPanelDescriptor.IDENTIFIER);
        });
        pause(800);
        // upper-cased, focus moves on after five; Backspace empties the second field and moves back
        paste("");
        // Ten characters: five fill field 1, focus moves on, and the next five fill field 2.
        type("bebk7m2qx4");
        assertEquals("BEBK7-M2QX4----", fields());
        // Six backspaces: five empty field 2 and the sixth moves back and deletes the last
        // character of field 1, leaving BEBK.
        type("\b\b\b\b\b\b");
        assertEquals("BEBK-----", fields());
        // Twenty-six characters: one brings field 1 back to five, and five each fill fields 2 to
        // 6, thirty in all; Next stays off because field 6 needs one more.
        type("7m2qx4pr9tcw3nz5hj8ld6fga9");
        assertFalse(named(AbstractButton.class, "act.wizard.next.button").isEnabled(), "30 characters");
        // The extra 9 gives field 6 six characters and completes the number, but its CRC fails, so
        // Next shows message A17 in red.
        type("9");
        assertEquals(BAD_CRC, fields());
        assertEquals(ActivationMessageUtils.lookupMessage("A17"), nextGives());
        assertEquals(Color.RED, named(JLabel.class, "act.activationinputerror.label").getForeground());

        // a full paste into the first field is spread over all six
        paste(PRODUCT_35.replace("-", ""));
        assertEquals(PRODUCT_35, fields());
        assertEquals(ActivationMessageUtils.lookupMessage("A20"), nextGives());
        paste(CONCURRENT_36);
        // The label is cleared first so the A20 text read back is what this Next sets, not what
        // the previous click left.
        named(JLabel.class, "act.activationinputerror.label").setText("");
        assertEquals(ActivationMessageUtils.lookupMessage("A20"), nextGives());
        // Still on the input panel: a rejected number does not move the wizard on.
        named(ActivationInputPanel.class, "act.input.panel");

        // A companion number for product 36 passes; Next moves to the licence panel and the model
        // records the number and the companion flag.
        paste(COMPANION_36);
        click(named(AbstractButton.class, "act.wizard.next.button"));
        named(LicensePanel.class, "act.licensenumber.panel");
        assertTrue(model.isCompanion());
        assertEquals(COMPANION_36, model.getLicenseNumber());
    }
}
