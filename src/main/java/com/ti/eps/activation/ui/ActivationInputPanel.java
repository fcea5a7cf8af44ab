/*
 * Builds the wizard page where a license number is typed into six segment fields, or a file is
 * chosen for upload instead. The KeyListener methods drive entry: they advance focus between
 * segments, step back on backspace, and spread a pasted whole number across the fields through
 * setSerialNumber. After each typed key they recompute the wizard's Next/Finish button from the
 * character count. validateSerialNumber joins the segments with dashes, checks length, CRC and
 * product match through ActivationGuiUtils, and records the companion flag in the flow model. The
 * error labels, upload button, its listener and pathField are static and shared by every instance.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.KeyConfFileReader;
import com.ti.eps.activation.wizard.CustomWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

/**
 * This class is used to define panel for user input license number
 */
public class ActivationInputPanel extends WizardPanel implements KeyListener {

	private static final long serialVersionUID = 1L;
	
	private static final Logger LOG = Logger.getLogger(ActivationInputPanel.class.getName());

	/**
	 * The character that marks a companion number when it appears at index CONF_POS; see
	 * isCompanionNumber.
	 */
	private static final char LIC_COMP = 'H';
	private static final int CONF_POS = 2;

	/**
	 * Static like the button it is attached to; createLoadFilePanel replaces it on each build, so
	 * the shared button carries only the listener of the most recently built panel.
	 */
	private static loadFileActionListener lfal = null;

	/**
	 * The segment fields are assigned only in getContentPanel, so every method that touches them
	 * throws NullPointerException if called before the content panel has been built.
	 */
	private JTextField serialNum1;
	private JTextField serialNum2;
	private JTextField serialNum3;
	private JTextField serialNum4;
	private JTextField serialNum5;
	private JTextField serialNum6;

	/**
	 * Both labels are shared by all instances, and Container.add removes a component from its
	 * previous parent, so each build of a content panel moves them into the newest panel.
	 */
	private static JLabel inputErrorLabel = new JLabel("    ");
	private static JLabel uploadErrorLabel = new JLabel("    ");
	private JDialog helpDialog;

	public boolean activated = false;

	// Activation option
	public static int INTERNET_ACTIVATE = 0;
	public static int PORTAL_ACTIVATE = 1;
	public static int PHONE_ACTIVATE = 2;
	public static int TRIAL_ACTIVATE = 3;
	public static int LEAST_INPUT_LENGTH = 15;
	/**
	 * setSerialNumber splits a whole number into groups of 5, 5, 5, 5, 5 and 6, which is 31
	 * characters; isSerialNumberEntered works from MAX_INPUT_LENGTH - 1 = 31.
	 */
	public static int MAX_INPUT_LENGTH = 32;

	private static int INPUT_FIELD_HEIGHT1 = 28;
	private static int INPUT_FIELD_HEIGHT2 = 20;
	private static int INPUT_FIELD_MAX_HEIGHT = INPUT_FIELD_HEIGHT1;
	private static int INP_LABEL_PREF_WIDTH = 128;
	/**
	 * Computed during static initialization; this calls calculateMaxWidth, which logs through LOG,
	 * and that works only because LOG is declared above, since static fields initialize in textual
	 * order.
	 */
	private static int INP_LABEL_MAX_WIDTH = calculateMaxWidth();

	/**
	 * Passed as a regular expression to replaceAll; line separators contain no regex
	 * metacharacters, so the pattern matches literally.
	 */
	public static String newline = System.getProperty("line.separator");

	/* User upload file stuff */
	private static JButton loadFileButton = new JButton(
			ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.loadFile"));

	public static File loadFilePath;

	public static JTextField pathField = new JTextField();

	static {
		inputErrorLabel.setName("act.activationinputerror.label");
		uploadErrorLabel.setName("act.activationuploaderror.label");
		loadFileButton.setName("act.activationloadfile.button");
		pathField.setName("act.activationpath.field");
	}

	/**
	 * Hands BorderLayout.NORTH and the descriptor to WizardPanel and sets both title lines from
	 * the message bundle; no input widgets exist until getContentPanel runs.
	 */
	public ActivationInputPanel(final ActivationInputPanelDescriptor descriptor) {
		super(BorderLayout.NORTH, descriptor);
		setTitle(
				ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.title1"),
				ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.title2"));
	}

	/**
	 * Width grows with the length of the label text: characters times 7 on a Mac or 5 elsewhere,
	 * plus 45 pixels. For example, a 14-character label on a non-Mac system gives 14 * 5 + 45 =
	 * 115.
	 */
	public static int calculateMaxWidth() {
		int labelLength = ActivationMessageUtils
				.lookupMessage("app.ActivationInputPanel.licenseNumber").length();
		int legroom = 45;
		int offset = ActivationGuiUtils.isMac() ? 7 : 5;

		LOG.fine(" calculateMaxWidth " + ((labelLength * offset) + legroom));
		return (labelLength * offset) + legroom;
	}
	
	/**
	 * Acts on the static button, so this enables or disables the upload button for every instance
	 * at once.
	 */
	public void setLoadFileButtonState(final boolean enable) {
		loadFileButton.setEnabled(enable);
	}
	
	public void setInputFieldEditable(final boolean editable) {
		serialNum1.setEditable(editable);
		serialNum2.setEditable(editable);
		serialNum3.setEditable(editable);
		serialNum4.setEditable(editable);
		serialNum5.setEditable(editable);
		serialNum6.setEditable(editable);
	}

	public void setTitile(final String title1, final String title2) {
		setTitle(title1, title2);
	}

	/**
	 * Clears the fields and the flow model's license number. A later getSerialNumber then yields
	 * "-----", which validateSerialNumber rejects. setText fires no key events, so the Next button
	 * state is not recomputed here.
	 */
	public void resetData() {
		serialNum1.setText("");
		serialNum2.setText("");
		serialNum3.setText("");
		serialNum4.setText("");
		serialNum5.setText("");
		serialNum6.setText("");

		getDescriptor().getFlowModel().setLicenseNumber("");
	}

	/**
	 * Stacks, top to bottom: the input error label, the row of segment fields, the help link, the
	 * "or" divider, the upload error label, and the upload box.
	 */
	@Override
	protected JPanel getContentPanel() {

		JPanel contentPanel = new JPanel();
		contentPanel.setName("act.activationcontent.panel");
		contentPanel.setLayout(new BorderLayout());

		JPanel optionPanel = new JPanel();
		optionPanel.setName("act.activationoption.panel");
		optionPanel.setBorder(new EmptyBorder(10, 0, 0, 10));
		optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.Y_AXIS));
		optionPanel.setOpaque(false);

		// Each field needs its own caret instance because setCaret installs the caret on one
		// component; the blink rate is in milliseconds.
		Caret caretSN1 = new DefaultCaret();
		caretSN1.setBlinkRate(500);
		Caret caretSN2 = new DefaultCaret();
		caretSN2.setBlinkRate(500);
		Caret caretSN3 = new DefaultCaret();
		caretSN3.setBlinkRate(500);
		Caret caretSN4 = new DefaultCaret();
		caretSN4.setBlinkRate(500);
		Caret caretSN5 = new DefaultCaret();
		caretSN5.setBlinkRate(500);
		Caret caretSN6 = new DefaultCaret();
		caretSN6.setBlinkRate(500);

		Caret caretLN1 = new DefaultCaret();
		caretLN1.setBlinkRate(500);

		JLabel serialNumLabel = new JLabel(ActivationMessageUtils
				.lookupMessage("app.ActivationInputPanel.licenseNumber"));
		serialNumLabel.setName("act.activationserial.label");

		serialNumLabel.setPreferredSize(new Dimension(INP_LABEL_PREF_WIDTH,
				INPUT_FIELD_HEIGHT1));
		serialNumLabel.setMaximumSize(new Dimension(INP_LABEL_MAX_WIDTH,
				INPUT_FIELD_MAX_HEIGHT));

		serialNum1 = new JTextField();
		serialNum1.setName("act.activationserial1.field");
		// Only the first segment is tied to the label, so the label's accessibility and mnemonic
		// target serialNum1.
		serialNumLabel.setLabelFor(serialNum1);
		serialNum2 = new JTextField();
		serialNum2.setName("act.activationserial2.field");
		serialNum3 = new JTextField();
		serialNum3.setName("act.activationserial3.field");
		serialNum4 = new JTextField();
		serialNum4.setName("act.activationserial4.field");
		serialNum5 = new JTextField();
		serialNum5.setName("act.activationserial5.field");
		serialNum6 = new JTextField();
		serialNum6.setName("act.activationserial6.field");

		// All six fields share this panel as KeyListener; keyTyped and keyPressed tell them apart
		// by comparing the event source.
		serialNum1.setDocument(new AlphaNumCapDocument(5));
		serialNum1.addKeyListener(this);
		Font f = new Font("Courier New", Font.PLAIN, 12);
		serialNum1.setFont(f);
		serialNum1.setCaret(caretSN1);
		serialNum1.setBorder(new BevelBorder(BevelBorder.LOWERED));

		serialNum2.setDocument(new AlphaNumCapDocument(5));
		serialNum2.setFont(f);
		serialNum2.addKeyListener(this);
		serialNum2.setCaret(caretSN2);
		serialNum2.setBorder(new BevelBorder(BevelBorder.LOWERED));

		serialNum3.setDocument(new AlphaNumCapDocument(5));
		serialNum3.setFont(f);
		serialNum3.addKeyListener(this);
		serialNum3.setCaret(caretSN3);
		serialNum3.setBorder(new BevelBorder(BevelBorder.LOWERED));

		serialNum4.setDocument(new AlphaNumCapDocument(5));
		serialNum4.setFont(f);
		serialNum4.addKeyListener(this);
		serialNum4.setCaret(caretSN4);
		serialNum4.setBorder(new BevelBorder(BevelBorder.LOWERED));

		serialNum5.setDocument(new AlphaNumCapDocument(5));
		serialNum5.setFont(f);
		serialNum5.addKeyListener(this);
		serialNum5.setCaret(caretSN5);
		serialNum5.setBorder(new BevelBorder(BevelBorder.LOWERED));

		// The last segment takes 6 where the others take 5, matching the 5-5-5-5-5-6 grouping that
		// setSerialNumber produces.
		serialNum6.setDocument(new AlphaNumCapDocument(6));
		serialNum6.setFont(f);
		serialNum6.addKeyListener(this);
		serialNum6.setCaret(caretSN6);
		serialNum6.setBorder(new BevelBorder(BevelBorder.LOWERED));

		int boxLength1 = 46;
		// The wider box is for the six-character last segment.
		int boxLength2 = 53;

		serialNum1.setMaximumSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum1.setPreferredSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum2.setMaximumSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum2.setPreferredSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum3.setMaximumSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum3.setPreferredSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum4.setMaximumSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum4.setPreferredSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum5.setMaximumSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum5.setPreferredSize(new Dimension(boxLength1, INPUT_FIELD_HEIGHT2));
		serialNum6.setMaximumSize(new Dimension(boxLength2, INPUT_FIELD_HEIGHT2));
		serialNum6.setPreferredSize(new Dimension(boxLength2, INPUT_FIELD_HEIGHT2));

		// Label, six fields separated by 10-pixel struts, then glue that absorbs any extra width
		// so the fields keep their maximum sizes and stay at the left.
		JPanel serialNumPanel = new JPanel();
		serialNumPanel.setName("act.activationserial.panel");
		serialNumPanel.setLayout(new BoxLayout(serialNumPanel, BoxLayout.X_AXIS));
		serialNumPanel.setOpaque(false);
		serialNumPanel.add(serialNumLabel);
		serialNumPanel.add(serialNum1);
		serialNumPanel.add(Box.createHorizontalStrut(10));
		serialNumPanel.add(serialNum2);
		serialNumPanel.add(Box.createHorizontalStrut(10));
		serialNumPanel.add(serialNum3);
		serialNumPanel.add(Box.createHorizontalStrut(10));
		serialNumPanel.add(serialNum4);
		serialNumPanel.add(Box.createHorizontalStrut(10));
		serialNumPanel.add(serialNum5);
		serialNumPanel.add(Box.createHorizontalStrut(10));
		serialNumPanel.add(serialNum6);
		serialNumPanel.add(Box.createHorizontalGlue());

		// The error label sits above the field row; setInputErrorLabel later changes its text and
		// colour.
		optionPanel.add(createErrorLabel(inputErrorLabel));
		optionPanel.add(serialNumPanel);
		optionPanel.add(Box.createVerticalStrut(5));

		JPanel basePanel = new JPanel();
		basePanel.setName("act.activationbase.panel");
		basePanel.setLayout(new GridLayout(1, 1));
		basePanel.add(createInfoLinkPanel(
				ActivationMessageUtils.lookupMessage(
						"app.ActivationInputPanel.methodHelp.label"),
				ActivationMessageUtils.lookupMessage(
						"app.ActivationInputPanel.methodHelp.url")));

		optionPanel.add(basePanel);
		optionPanel.add(createOrDevider());
		optionPanel.add(createErrorLabel(uploadErrorLabel));
		optionPanel.add(createLoadFilePanel());

		optionPanel.add(Box.createVerticalStrut(10));
		optionPanel.add(Box.createVerticalGlue());
		optionPanel.setBackground(Color.BLUE);

		if (activated) {
		}
		optionPanel.setVisible(true);

		contentPanel.add(optionPanel, BorderLayout.CENTER);
		return contentPanel;
	}

	private JPanel createOrDevider() {
		JLabel label = new JLabel(
				ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.OR"));
		label.setName("act.activationor.label");

		JPanel basePanel = new JPanel();
		basePanel.setOpaque(false);
		basePanel.setName("act.activationor.panel");
		label.setBorder(new EmptyBorder(0, 0, 0, 10));
		basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.X_AXIS));
		// Derives an 11-point copy of the look-and-feel label font; UIManager.getFont returns null
		// for a missing key, which would make deriveFont throw.
		Font labelFont = UIManager.getFont("Label.font");
		label.setFont(labelFont.deriveFont(11f));

		basePanel.add(Box.createHorizontalStrut(5));
		basePanel.add(label);

		return basePanel;
	}

	private JPanel createErrorLabel(JLabel label) {

		JPanel basePanel = new JPanel();
		basePanel.setName("act.activationerror.panel");
		basePanel.setOpaque(false);

		label.setBorder(new EmptyBorder(0, 0, 0, 10));

		basePanel.setLayout(new BorderLayout());
		Font labelFont = UIManager.getFont("Label.font");
		label.setFont(labelFont.deriveFont(11f));
		// The starting colour only; setInputErrorLabel and setUploadErrorLabel switch it between
		// red and DARK_GREEN.
		label.setForeground(Color.RED);
		basePanel.add(label, BorderLayout.NORTH);

		return basePanel;
	}

	private JPanel createLoadFilePanel() {

		pathField.setMaximumSize(new Dimension(350, 20));
		pathField.setMinimumSize(new Dimension(350, 20));
		pathField.setPreferredSize(new Dimension(350, 20));

		// charAt(0) throws StringIndexOutOfBoundsException if the shortcut message is empty.
		char c = ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.upload.shortcut")
				.charAt(0);
		loadFileButton.setMnemonic(c);

		ExampleFileFilter webFileFilter = new ExampleFileFilter(ActivationMessageUtils.lookupMessage("app.fileFilter.input.ext"));
		// Adds txt to whatever the filter was built with from the message bundle.
		webFileFilter.addExtension("txt");
		webFileFilter.setDescription(ActivationMessageUtils.lookupMessage("app.fileFilter.input"));

		// The button is static and outlives each panel, so the previous listener is removed first;
		// without this each rebuild would stack another listener and one click would run all of
		// them.
		if (lfal != null) {
			loadFileButton.removeActionListener(lfal);
		}

		lfal = new loadFileActionListener(this, webFileFilter);
		loadFileButton.addActionListener(lfal);

		JLabel instructionLabel = new JLabel(
				ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.upload.instruction"));
		instructionLabel.setName("act.activationinstruct.label");
		instructionLabel.setMaximumSize(new Dimension(400, 28));
		instructionLabel.setMinimumSize(new Dimension(400, 28));
		instructionLabel.setPreferredSize(new Dimension(400, 28));

		JPanel basePanel = new JPanel();
		basePanel.setName("act.activationinstruct.panel");
		basePanel.setOpaque(false);

		JPanel spacer = new JPanel();
		spacer.setName("act.activationinstructspacer.panel");
		spacer.setMaximumSize(new Dimension(400, 20));
		spacer.setMinimumSize(new Dimension(400, 20));
		spacer.setPreferredSize(new Dimension(400, 20));

		basePanel.setLayout(new BorderLayout());
		basePanel.setBorder(BorderFactory.createTitledBorder(ActivationMessageUtils.lookupMessage("app.ActivationInputPanel.upload.title")));
		basePanel.add(instructionLabel, BorderLayout.NORTH);

		JPanel pathPanel = new JPanel();
		pathPanel.setName("act.activationpath.panel");
		pathPanel.setOpaque(false);
		pathPanel.setLayout(new BoxLayout(pathPanel, BoxLayout.X_AXIS));
		// A 300-pixel strut followed by glue pushes the button toward the right side of the titled
		// box.
		pathPanel.add(Box.createHorizontalStrut(300));
		pathPanel.add(Box.createHorizontalGlue());
		pathPanel.add(loadFileButton);
		pathPanel.add(Box.createHorizontalGlue());

		basePanel.add(pathPanel, BorderLayout.SOUTH);

		return basePanel;
	}

	/**
	 * Builds a right-aligned label that acts as a link: the cursor turns into a hand over it, and
	 * a click opens the wizard's help dialog.
	 */
	private JPanel createInfoLinkPanel(String label, final String link) {

		final JLabel helpActivateLabel = new JLabel(label);
		helpActivateLabel.setName("act.activationhelp.label");

		MouseAdapter ma = new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				helpActivateLabel
						.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				helpActivateLabel
						.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			@Override
			public void mouseClicked(MouseEvent e) {

				// Only a CustomWizard can supply the dialog; with any other wizard the click does
				// nothing. A new dialog is created on every click and only the latest is kept in
				// helpDialog.
				if (descriptor.getWizard() instanceof CustomWizard) {
					helpDialog = ((CustomWizard) descriptor.getWizard())
							.createHelpDialog();
					ActivationGuiUtils.adjustLocation(helpDialog, null);
					helpDialog.setVisible(true);
				}
			}
		};

		JPanel linkContainerPanel = new JPanel();
		linkContainerPanel.setName("act.activationlinkcontainer.panel");
		linkContainerPanel.setOpaque(true);
		linkContainerPanel.setBackground(Color.WHITE);

		JPanel linkPanel = new JPanel();
		linkPanel.setName("act.activationlink.panel");
		linkPanel.setOpaque(false);
		linkPanel.setLayout(new BorderLayout());
		linkPanel.add(helpActivateLabel, BorderLayout.EAST);
		helpActivateLabel.addMouseListener(ma);

		linkContainerPanel.setLayout(new BoxLayout(linkContainerPanel, BoxLayout.X_AXIS));
		linkContainerPanel.add(linkPanel);
		linkContainerPanel.add(Box.createHorizontalStrut(5));
		linkContainerPanel.setBorder(new EmptyBorder(0, 0, 10, 0));

		return linkContainerPanel;
	}

	/**
	 * Deferred to the event queue so the request runs after events already queued, such as those
	 * that display the panel; a focus request on a component that is not yet showing does not take
	 * effect.
	 */
	public void setDefaultFocus() {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				serialNum1.requestFocus();
			}
		});
	}

	/**
	 * isRed selects red for errors, otherwise DARK_GREEN. The label is static, so the text appears
	 * in whichever panel last built its content.
	 */
	public void setInputErrorLabel(String text, boolean isRed) {
		if (isRed) {
			inputErrorLabel.setForeground(Color.RED);
		} else {
			inputErrorLabel.setForeground(DARK_GREEN);
		}
		inputErrorLabel.setText(text);
	}
	
	public void setUploadErrorLabel(String text, boolean isRed) {
		if (isRed) {
			uploadErrorLabel.setForeground(Color.RED);
		} else {
			uploadErrorLabel.setForeground(DARK_GREEN);
		}
		uploadErrorLabel.setText(text);
	}

	/**
	 * Returns true only for a number that is long enough, passes the CRC and matches the flow
	 * model's product number and type, unless the KeyConfFileReader override below applies.
	 * Failures show message A17 or A20 on the input error label.
	 */
	public boolean validateSerialNumber() {

		boolean isValid = false;
		// getSerialNumber always inserts five dashes, so length 5 means all six fields are empty.
		// This case returns false at once, with no message and without reaching the override
		// check.
		if (getSerialNumber() != null && getSerialNumber().length() == 5) {
			isValid = false;
			return false;
		} else if (getSerialNumber() != null && getSerialNumber().length() >= 30
				&& ActivationGuiUtils.isCheckCRCPassed(getSerialNumber())) {
			// Reached only when the dashed string is at least 30 long, which means 25 or more
			// characters besides the dashes, and the CRC passes. A full entry is 31 + 5 = 36.
			if (ActivationGuiUtils.isLicenseNumberMatchesProductNumber(
					getSerialNumber(),
					getDescriptor().getFlowModel()) &&
					ActivationGuiUtils.isLicenseNumberMatchesProductType(
							getSerialNumber(), getDescriptor().getFlowModel())) {
				isValid = true;
				LOG.fine("ActivationInputPanel.isLicenseNumberMatchesProductNumber() was successful...");
				// Check if serial number is a companion number.
				boolean isComp = isCompanionNumber(getSerialNumber());
				// The companion flag is written only on this success path; every failure leaves
				// the earlier value in the flow model.
				getDescriptor().getFlowModel().setCompanion(isComp);
				return true;
			} else {
				LOG.severe("Fail to validate SerialNumber: " + getSerialNumber());
				// A20 covers a number that passes length and CRC but matches the wrong product;
				// A17 below covers a number that is too short or fails the CRC.
				setInputErrorLabel(ActivationMessageUtils.lookupMessage("A20"), true);
			}
		} else {
			LOG.severe("Fail to validate SerialNumber: " + getSerialNumber());
			setInputErrorLabel(ActivationMessageUtils.lookupMessage("A17"), true);
			isValid = false;
		}
		
		LOG.fine("validateSerialNumber .... isValid? " + isValid);
		// When this returns true, the method reports success even though an error message may
		// already be showing and the companion flag was not updated.
		if (KeyConfFileReader.isCorrectKeyFalseActivation()) {
			return true;
		}
		
		return isValid;
	}
	
	/**
	 * @param ln a License Number.
	 * @return true if ln was a companion number
	 */
	public static boolean isCompanionNumber(String ln) {
		// Index 2 is the third character of the first group, since the first dash sits at index 5.
		// Both callers (this panel and Utils.validateSerialNumberSilent) pass a checked number.
		LOG.finest("License configuration: " + ln.charAt(CONF_POS));
		
		// Throws StringIndexOutOfBoundsException for a string shorter than three characters. For
		// example, "ABH12-..." counts as a companion number and "ABC12-..." does not.
		return ln.charAt(CONF_POS) == LIC_COMP;
	}

	/**
	 * Removes dashes, spaces, the platform line separator, CR and LF, but keeps tabs; for example
	 * "AB-CD E" becomes "ABCDE". A null input throws NullPointerException.
	 */
	public static String removeUnwantedCharacters(String input) {
		LOG.fine("removeUnwantedCharacters before " + input);
		input = input.replaceAll("-", "");
		input = input.replaceAll(" ", "");
		input = input.replaceAll(newline, "");
		input = input.replaceAll("\n", "");
		input = input.replaceAll("\r", "");
		input = input.replaceAll("\r\n", "");
		input = input.replaceAll("\n\r", "");

		LOG.fine("removeUnwantedCharacters after " + input);
		return input;
	}

	/**
	 * The result always holds exactly five dashes, even when fields are empty: all empty gives
	 * "-----", and a full entry gives 36 characters.
	 */
	public String getSerialNumber() {
		String SN = serialNum1.getText() + "-" + serialNum2.getText() + "-" +
				serialNum3.getText() + "-" + serialNum4.getText() + "-" +
				serialNum5.getText() + "-" + serialNum6.getText();

		LOG.fine("getSerialNumber Length " + SN.length() + " : " + SN);
		return SN;

	}

	/**
	 * Sums the characters in all six fields and compares the total with a threshold derived from
	 * MAX = 31. A typed key lowers the threshold to 30, because a key listener runs before the
	 * field inserts the character. A backspace raises it to 32, overriding keyTyped.
	 */
	public boolean isSerialNumberEntered(boolean keyTyped, boolean backSpaced) {
		int MAX = MAX_INPUT_LENGTH - 1;
		int maxLength = MAX;

		if (keyTyped) {
			maxLength = MAX - 1;
		}

		if (backSpaced) {
			maxLength = MAX + 1;
		}

		int length = serialNum1.getText().length() +
				serialNum2.getText().length() + serialNum3.getText().length() +
				serialNum4.getText().length() + serialNum5.getText().length() +
				serialNum6.getText().length();

		LOG.fine(" isSerialNumberEntered " + length + " maxLength " + maxLength);

		// The backspace case passes only when the count is exactly 31; otherwise the result is
		// length >= maxLength. For example, with 30 characters present and a letter being typed,
		// 30 >= 30 gives true. With a backspace and 30 characters, 30 >= 32 gives false.
		return backSpaced && length == MAX ? true : maxLength > length ? false : true;

	}

	/**
	 * Both key handlers call this, so the Next/Finish button follows the running character count.
	 */
	public void setNextButtonState(boolean keyTyped, boolean backSpaced) {
		if (isSerialNumberEntered(keyTyped, backSpaced)) {
			getDescriptor().getWizard().setNextFinishButtonEnabled(true);
		} else {
			getDescriptor().getWizard().setNextFinishButtonEnabled(false);
		}
	}

	public void keyTyped(KeyEvent e) {
		// Every key-typed event, including Enter and Alt combinations, marks the license
		// information as no longer coming from a file.
		getDescriptor().getFlowModel().setInfoReadFromFile(false);

		// keyPressed sets the flag after a whole-number paste. Consuming the key-typed event that
		// follows the paste keystroke keeps the field from inserting its character, and the reset
		// makes only one event get swallowed.
		if (specialPaste) {
			e.consume();
			specialPaste = false;
			return;
		}

		if (e.isAltDown()) {
			return;
		}

		int position = 0;
		int selectionLength = 0;
		// Compares characters with key-code constants; VK_BACK_SPACE and VK_ENTER have the values
		// of '\b' and '\n'.
		boolean backSpaced = e.getKeyChar() == KeyEvent.VK_BACK_SPACE;
		boolean entered = e.getKeyChar() == KeyEvent.VK_ENTER;
		if (entered) {
			// Enter returns before the Next button is recomputed.
			return;
		}

		LOG.fine("keyTyped " + e.paramString());
		LOG.fine("e.getKeyChar()" + e.getKeyChar());

		if (e.getSource() instanceof JTextField) {
			JTextField source = (JTextField) e.getSource();
			position = source.getCaretPosition();

			if (source.getSelectedText() == null) {
				selectionLength = 0;
			} else {
				selectionLength = source.getSelectedText().length();
			}

			// A caret at 5 or 6 with nothing selected means the field already has a full group
			// before the caret, so focus moves to the next field. serialNum6 has no successor, so
			// typing there never advances.
			if (!backSpaced && (position == 5 || position == 6) &&
					selectionLength == 0) {

				if (e.getSource() == serialNum1) {
					serialNum2.requestFocus();
				}

				if (e.getSource() == serialNum2) {
					serialNum3.requestFocus();
				}

				if (e.getSource() == serialNum3) {
					serialNum4.requestFocus();
				}

				if (e.getSource() == serialNum4) {
					serialNum5.requestFocus();
				}

				if (e.getSource() == serialNum5) {
					serialNum6.requestFocus();
				}
			}

			// This repeats the focus move and also replaces the next field's entire text with the
			// typed character. For example, if field 1 holds "ABCDE" with the caret at the end and
			// the user types F, field 2 becomes "F", whatever it held before.
			if (!backSpaced && (position == 5 || position == 6) &&
					selectionLength == 0) {

				if (e.getSource() == serialNum1) {
					serialNum2.requestFocus();
					serialNum2.setText(String.valueOf(e.getKeyChar()));
				}
				if (e.getSource() == serialNum2) {
					serialNum3.requestFocus();
					serialNum3.setText(String.valueOf(e.getKeyChar()));
				}
				if (e.getSource() == serialNum3) {
					serialNum4.requestFocus();
					serialNum4.setText(String.valueOf(e.getKeyChar()));
				}
				if (e.getSource() == serialNum4) {
					serialNum5.requestFocus();
					serialNum5.setText(String.valueOf(e.getKeyChar()));
				}
				if (e.getSource() == serialNum5) {
					serialNum6.requestFocus();
					serialNum6.setText(String.valueOf(e.getKeyChar()));
				}
			}

			// Backspace with the caret at the start of a field only moves focus to the previous
			// field; nothing there is deleted. serialNum1 has no predecessor.
			if (position == 0 && backSpaced) {
				if (e.getSource() == serialNum6) {
					serialNum5.requestFocus();
				}

				if (e.getSource() == serialNum5) {
					serialNum4.requestFocus();
				}
				if (e.getSource() == serialNum4) {
					serialNum3.requestFocus();
				}
				if (e.getSource() == serialNum3) {
					serialNum2.requestFocus();
				}
				if (e.getSource() == serialNum2) {
					serialNum1.requestFocus();
				}
			}
		}

		// keyTyped is passed as true because the count does not yet include the character being
		// typed; see isSerialNumberEntered.
		setNextButtonState(true, backSpaced);

	}

	/**
	 * Set by keyPressed and cleared by the next keyTyped, linking the two events of a single paste
	 * keystroke.
	 */
	boolean specialPaste = false;

	/**
	 * Intercepts paste keystrokes in any segment field so the clipboard text is placed by this
	 * code rather than by the field's default paste.
	 */
	public void keyPressed(KeyEvent e) {

		LOG.fine(" keyPressed " + e.paramString());
		int position = 0;
		boolean backSpaced = e.getKeyChar() == KeyEvent.VK_BACK_SPACE;

		if (e.getSource() instanceof JTextField) {
			JTextField source = (JTextField) e.getSource();
			position = source.getCaretPosition();

			Clipboard clipboard = getToolkit().getSystemClipboard();

			String content = "";

			// && binds tighter than ||, so the test is the Paste key, or Ctrl+V anywhere, or
			// Meta+V only with the caret at position 0.
			if (e.getKeyCode() == KeyEvent.VK_PASTE ||
					e.getKeyCode() == KeyEvent.VK_V && e.isControlDown() ||
					e.getKeyCode() == KeyEvent.VK_V && e.isMetaDown() && position == 0) {

				try {
					Object data = clipboard.getData(DataFlavor.stringFlavor);

					if (data != null) {
						content = (String) data;
						// Clipboard text of 31 or more characters pasted into the first field is
						// treated as a whole license number and spread across the six fields.
						if (source == serialNum1 && content.length() >= 31) {

							setSerialNumber(content);
							getDescriptor().getFlowModel().setInfoReadFromFile(false);
							specialPaste = true;

							setNextButtonState(false, backSpaced);
							e.consume();

						}
					}

					// For a shorter paste, or one into another field, dashes are removed and the
					// result replaces the field's whole text instead of being inserted at the
					// caret.
					content = content.replaceAll("-", "");

					LOG.fine("content " + content);

					if (!specialPaste) {
						source.setText(content);
					}

					// A consumed key press is not passed to the field's key bindings, so its own
					// paste does not insert the clipboard a second time.
					e.consume();

				} catch (Exception ex) {
					// Failures such as non-text clipboard content, I/O errors or an unavailable
					// clipboard are only logged. The event is then left unconsumed, so the field's
					// default paste still runs.
					LOG.log(Level.FINE, "KeyPress Error", ex);
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Normalizes the text, adds dashes when there are none, fills the fields if exactly six groups
	 * result, and stores the dashed string in the flow model.
	 */
	public void setSerialNumber(String content) {

		LOG.fine(" setSerialNumber " + content);

		// Strips whitespace, tabs and line breaks but keeps dashes, unlike
		// removeUnwantedCharacters, because dashes mark the groups below.
		content = content.trim();
		content = content.replaceAll(" ", "");
		content = content.replaceAll("\t", "");
		content = content.replaceAll(newline, "");
		content = content.replaceAll("\n", "");
		content = content.replaceAll("\r", "");
		content = content.replaceAll("\r\n", "");
		content = content.replaceAll("\n\r", "");

		int max = content.length();
		StringBuffer result = new StringBuffer(content);

		if (!content.contains("-")) {

			// Inserts a dash after each five-character group, stepping by 6 because every insert
			// shifts later text by one. For 31 characters, dashes go in at 5, 11, 17 and 23; at 29
			// the loop stops because 29 < 25 is false.
			for (int i = 5; i < max - 6; i += 6) {
				result = result.insert(i, "-");
				LOG.fine(result.toString());
			}

			if (max + 4 - 6 <= content.length()) {
				// max + 4 - 6 counts the four dashes from the loop and sits six characters before
				// the end. For 31 characters the dash goes in at 29, leaving a six-character last
				// group and a 36-character string.
				result = result.insert(max + 4 - 6, "-");
			}

			content = result.toString();
		}

		LOG.fine(" setSerialNumber 2 : " + content);
		// String.split drops trailing empty strings, so "A-B-C-D-E-" yields five parts and is not
		// accepted.
		String[] inputs = content.split("-");

		// Any other number of groups leaves the fields untouched; for example, a 10-character
		// input becomes "ABCDEFGH-IJ" and splits into two parts.
		if (inputs != null && inputs.length == 6) {

			serialNum1.setText(inputs[0]);
			serialNum2.setText(inputs[1]);
			serialNum3.setText(inputs[2]);
			serialNum4.setText(inputs[3]);
			serialNum5.setText(inputs[4]);
			serialNum6.setText(inputs[5]);
		}

		// Runs even when the fields were not filled, so the flow model can hold a string that
		// differs from what getSerialNumber returns.
		getDescriptor().getFlowModel().setLicenseNumber(content);

	}

	/**
	 * Used by setInputErrorLabel and setUploadErrorLabel whenever isRed is false.
	 */
	public static Color DARK_GREEN = new Color(0, 64, 0);
}
