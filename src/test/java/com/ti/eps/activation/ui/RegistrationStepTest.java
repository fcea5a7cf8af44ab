/*
 * Checks the registration step in two ways: in this JVM, that values typed on the registration
 * panel are trimmed into the flow model and then appear among the request parameters built by
 * InternetActivation.getParameters; and in child JVMs, which panel the welcome panel's Next leads
 * to for several product ids. The child runs the nested Route class with this JVM's preference and
 * shared folders and a DEV activation URL, and the test matches its printed route lines. A local
 * activation server runs for the first child and is stopped in a finally block. The second child
 * also gets a proxy on port 1, which refuses connections.
 */
package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.GuiTestSupport;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.wizard.Wizard;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.soap.rpc.Parameter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The registration step: its details reach the flow model and the activation request; its routes. */
public class RegistrationStepTest {

    @BeforeAll
    static void home() throws Exception {
        isolate();
    }

    /**
     * Collects the parameters getParameters adds for this model into a name-to-value map, so a
     * test can tell an absent parameter from one sent with a null value.
     */
    private static Map<String, Object> sent(WizardFlowModel model) {
        Vector<Parameter> params = new Vector<Parameter>();
        InternetActivation.getParameters(model, "source", params, "1;0x14:00");
        Map<String, Object> byName = new HashMap<String, Object>();
        for (Parameter p : params) {
            byName.put(p.getName(), p.getValue());
        }
        return byName;
    }

    @Test
    public void detailsAreStoredAndSentWithTheActivation() {
        WizardFlowModel model = new WizardFlowModel();
        // One-element array so the wizard built inside the event-thread lambda can be used after
        // it.
        Wizard[] wizard = new Wizard[1];
        onEdt(() -> {
            wizard[0] = new Wizard((java.awt.Window) null);
            wizard[0].registerWizardPanel(WelcomePanelDescriptor.IDENTIFIER, new WelcomePanelDescriptor(model));
            wizard[0].registerWizardPanel(RegistrationInputPanelDescriptor.IDENTIFIER,
                    new RegistrationInputPanelDescriptor(model));
            wizard[0].registerWizardPanel(ActivationInputPanelDescriptor.IDENTIFIER,
                    new ActivationInputPanelDescriptor(model));
            wizard[0].getDialog().pack();
            wizard[0].getDialog().setVisible(true);
            wizard[0].setCurrentPanel(WelcomePanelDescriptor.IDENTIFIER);
            wizard[0].setCurrentPanel(RegistrationInputPanelDescriptor.IDENTIFIER);
        });
        AbstractButton next = named(AbstractButton.class, "act.wizard.next.button");

        // nothing typed: no registration details go with the activation
        click(next);
        // Waiting for the input panel confirms Next has moved on before the checks run.
        named(JPanel.class, "act.input.panel");
        // Read through a static method rather than from this wizard's descriptor instance.
        assertFalse(RegistrationInputPanelDescriptor.isRegistrationInfoEntered());
        assertFalse(sent(model).containsKey("firstName"));

        onEdt(() -> wizard[0].setCurrentPanel(RegistrationInputPanelDescriptor.IDENTIFIER));
        // The padded first name is expected back trimmed, both in the model and in the request.
        setText(named(JTextField.class, "act.registrationfirstname.field"), " Ada ");
        setText(named(JTextField.class, "act.registrationemail.field"), "ada@example.org");
        // Ticking the update checkbox is stored as Y in the model and sent as updateOption.
        click(named(AbstractButton.class, "act.registrationupdate.checkbox"));
        click(next);
        named(JPanel.class, "act.input.panel");
        assertTrue(RegistrationInputPanelDescriptor.isRegistrationInfoEntered());
        assertEquals("Ada", model.getFirstName());
        assertEquals("Y", model.getUpdateOption());
        Map<String, Object> sent = sent(model);
        assertEquals("Ada", sent.get("firstName"));
        assertEquals("ada@example.org", sent.get("email"));
        // An empty last name is still sent, as a key whose value is null.
        assertTrue(sent.containsKey("lastName"));
        assertNull(sent.get("lastName"));
        assertEquals(model.getLocationCode(), sent.get("location"));
        assertEquals("Y", sent.get("updateOption"));

        // Back returns to the welcome panel
        onEdt(() -> wizard[0].setCurrentPanel(RegistrationInputPanelDescriptor.IDENTIFIER));
        click(named(AbstractButton.class, "act.wizard.back.button"));
        named(JPanel.class, "act.welcome.panel");
        onEdt(() -> wizard[0].getDialog().dispose());
    }

    /** Prints where the welcome panel's Next leads for the products in route.products (-n: not from the app). */
    public static class Route {
        /**
         * Each comma-separated entry is a product id; a leading minus marks a launch from outside
         * the application and Math.abs strips it, so -36 is product 36 not launched from the app.
         */
        public static void main(String[] args) {
            for (String product : System.getProperty("route.products").split(",")) {
                WizardFlowModel model = new WizardFlowModel();
                model.setLaunchedFromApp(!product.startsWith("-"));
                model.setProductId(Math.abs(Integer.parseInt(product)));
                // Prints the object getNextPanelDescriptor returns, which the parent test matches
                // as text; System.exit then ends the child whatever threads remain.
                System.out.println("route " + product + " " + new WelcomePanelDescriptor(model).getNextPanelDescriptor());
            }
            System.exit(0);
        }
    }

    @Test
    public void registrationOpensForItsProductsWhenTheServiceAnswers() throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        // Passes this JVM's folder properties on so the child uses the same folders.
        props.put("sda.prefs.dir", System.getProperty("sda.prefs.dir"));
        props.put("sda.shared.dir", System.getProperty("sda.shared.dir"));
        props.put("route.products", "35,36,37,48,49,50,38,-36");
        Map<String, String> env = new HashMap<String, String>();
        env.put("ACTIVATION_URL", "DEV");
        activationserver.ActivationServer server = GuiTestSupport.startActivationServer();
        GuiTestSupport.Run up;
        // The finally block stops the server whether or not the child run succeeds.
        try {
            up = runJava(Route.class.getName(), props, env, 60);
        } finally {
            server.stop();
        }
        // Products 35, 36, 37, 48, 49 and 50 launched from the app go to registration while the
        // service answers; 38, and 36 launched outside the app, go straight to the licence number.
        for (String p : new String[] { "35", "36", "37", "48", "49", "50" }) {
            assertTrue(up.output.contains("route " + p + " REGISTRATION_INPUT_PANEL"), up.output);
        }
        assertTrue(up.output.contains("route 38 ACTIVATION_INPUT_PANEL"), up.output);
        assertTrue(up.output.contains("route -36 ACTIVATION_INPUT_PANEL"), up.output);

        // service not answering (through a proxy that refuses): straight to the licence number
        props.put("route.products", "36");
        env.put("TI.HttpProxy", "localhost:1");
        GuiTestSupport.Run down = runJava(Route.class.getName(), props, env, 60);
        assertTrue(down.output.contains("route 36 ACTIVATION_INPUT_PANEL"), down.output);
    }
}
