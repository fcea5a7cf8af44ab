package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.SDAUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * The license agreement step: a country/language choice, the agreement document of that choice
 * and the Agree / Disagree buttons, whose action commands go to the descriptor.
 */
public class LicensePanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger.getLogger(LicensePanel.class.getName());

	public static final String AGREE = "AGREE";
	public static final String DISAGREE = "DISAGREE";

	/**
	 * True until a language is chosen in the panel last built. While true, the descriptor selects
	 * the choice of the default locale (getLocaleIndex).
	 */
	public static boolean firstTimeLicenseSelected = true;

	/**
	 * The choices of the combo, in the order the bundle's app.LicensePanel.license.<locale>.index
	 * keys count them. Each names its document <eula filename>_<locale>.rtf.
	 */
	private static final String[] LICENSE_LOCALES = { "en_AllOther", "en_US", "en_GB", "fr_FR",
			"de_DE", "it_IT", "es_ES" };
	private static final String FRANCE = "fr_FR";
	private static final String DEFAULT_LOCALE = "en_AllOther";

	/** The documents sit in this folder beside the ui classes, or under the installation path. */
	private static final String LICENSE_FOLDER = "license";

	/** Created in getContentPanel, which the super constructor calls. */
	private JComboBox<LicenseChoice> licenceCombo;
	private JEditorPane editor;
	private JScrollPane licenseScrollPane;
	private JRadioButton agreeButton;
	private JRadioButton disagreeButton;
	private ButtonGroup agreeGroup;
	private JLabel comboLabel;

	private boolean languageSelected;

	/** A combo entry: the locale extension of a document and the name shown for it. */
	private static class LicenseChoice {
		private final String locale;

		LicenseChoice(String locale) {
			this.locale = locale;
		}

		public String toString() {
			return ActivationMessageUtils.lookupMessage("app.LicensePanel.license." + locale + ".name");
		}
	}

	public LicensePanel(LicensePanelDescriptor descriptor) {
		super(TOP, descriptor);
		setTitle(ActivationMessageUtils.lookupMessage("app.LicensePanel.title1"),
				ActivationMessageUtils.lookupMessage("app.LicensePanel.title2"));
		firstTimeLicenseSelected = true;
		languageSelected = false;

		agreeButton.addActionListener(descriptor);
		disagreeButton.addActionListener(descriptor);
		licenceCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removing items also fires, with nothing selected.
				if (licenceCombo.getSelectedIndex() >= 0) {
					languageSelected = true;
					firstTimeLicenseSelected = false;
					loadDocument();
				}
			}
		});
	}

	@Override
	protected JPanel getContentPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setName("act.licensemain.panel");
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 30));

		// country and language choice; nothing is selected until the descriptor picks the default
		comboLabel = new JLabel(ActivationMessageUtils.lookupMessage("app.LicensePanel.language"));
		comboLabel.setName("act.licenselanguage.label");
		licenceCombo = new JComboBox<LicenseChoice>();
		licenceCombo.setName("act.licenselanguage.combo");
		for (String locale : LICENSE_LOCALES) {
			licenceCombo.addItem(new LicenseChoice(locale));
		}
		licenceCombo.setSelectedIndex(-1);
		comboLabel.setLabelFor(licenceCombo);

		JPanel comboPanel = new JPanel();
		comboPanel.setName("act.licenselanguage.panel");
		comboPanel.setOpaque(false);
		comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
		comboPanel.add(comboLabel);
		comboPanel.add(Box.createHorizontalStrut(10));
		comboPanel.add(licenceCombo);
		comboPanel.add(Box.createHorizontalGlue());

		// the agreement document
		editor = new JEditorPane();
		editor.setName("act.licensedocument.editor");
		editor.setEditorKit(new RTFEditorKit());
		editor.setEditable(false);
		licenseScrollPane = new JScrollPane(editor);
		licenseScrollPane.setName("act.licensedocument.scrollpane");
		licenseScrollPane.setPreferredSize(new Dimension(440, 170));

		// Agree / Disagree
		agreeButton = new JRadioButton(ActivationMessageUtils.lookupMessage("app.LicensePanel.agree"));
		agreeButton.setName("act.licenseagree.radio");
		agreeButton.setActionCommand(AGREE);
		agreeButton.setOpaque(false);
		disagreeButton = new JRadioButton(ActivationMessageUtils.lookupMessage("app.LicensePanel.disagree"));
		disagreeButton.setName("act.licensedisagree.radio");
		disagreeButton.setActionCommand(DISAGREE);
		disagreeButton.setOpaque(false);
		agreeGroup = new ButtonGroup();
		agreeGroup.add(agreeButton);
		agreeGroup.add(disagreeButton);

		JPanel agreePanel = new JPanel();
		agreePanel.setName("act.licenseagree.panel");
		agreePanel.setOpaque(false);
		agreePanel.setLayout(new BoxLayout(agreePanel, BoxLayout.X_AXIS));
		agreePanel.add(agreeButton);
		agreePanel.add(Box.createHorizontalStrut(20));
		agreePanel.add(disagreeButton);
		agreePanel.add(Box.createHorizontalGlue());

		mainPanel.add(comboPanel, BorderLayout.NORTH);
		mainPanel.add(licenseScrollPane, BorderLayout.CENTER);
		mainPanel.add(agreePanel, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * The folder of the agreement documents, ending with a separator. Run from class folders
	 * (the build, the tests) it is the "license" folder beside this class; from a jar it is the
	 * "license" folder under the installation path.
	 */
	public static String getLicensePath() {
		URL url = LicensePanel.class.getResource(LICENSE_FOLDER + "/");
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI()).getPath() + File.separator;
			} catch (URISyntaxException e) {
				LOG.severe("Bad license folder " + url);
			}
		}
		return ActivationGuiUtils.getInstallationPath() + LICENSE_FOLDER + File.separator;
	}

	public JComboBox<?> getLicenceCombo() {
		return licenceCombo;
	}

	public boolean isLanguageSelected() {
		return languageSelected;
	}

	/**
	 * Shows the agreement of the selected choice, <eula filename>_<locale>.rtf, or the
	 * _en_AllOther.rtf one when that file is missing, followed by the open-source notice if there
	 * is one (as ActivationUI.saveEulaDocSilent combines them).
	 */
	public void loadDocument() {
		LicenseChoice choice = (LicenseChoice) licenceCombo.getSelectedItem();
		String path = getLicensePath();
		String filename = ActivationMessageUtils.lookupMessage("app.LicensePanel.eula.filename") + "_";
		File license = new File(path + filename + (choice == null ? DEFAULT_LOCALE : choice.locale) + ".rtf");
		if (!license.exists()) {
			LOG.fine("License file (" + license + ") is missing, defaulting to English...");
			license = new File(path + filename + DEFAULT_LOCALE + ".rtf");
		}
		File openSource = new File(path
				+ ActivationMessageUtils.lookupMessage("app.LicensePanel.eula.openSource.filename") + ".rtf");

		RTFEditorKit rtf = (RTFEditorKit) editor.getEditorKit();
		Document document = rtf.createDefaultDocument();
		for (File file : new File[] { license, openSource }) {
			if (!file.exists()) {
				LOG.severe("License file (" + file + ") is missing");
				continue;
			}
			try (InputStream in = new FileInputStream(file)) {
				rtf.read(in, document, document.getLength());
			} catch (IOException | BadLocationException e) {
				LOG.severe("Cannot read license file " + file + ": " + e);
			}
		}
		editor.setDocument(document);
		editor.setCaretPosition(0);
		// the agreement shown is the one saved once it is accepted (SDAUtil.saveLicenseAgreement)
		SDAUtil.saveDataForEULA(document);
	}

	public void setLicenseVisible(boolean visible) {
		licenseScrollPane.setVisible(visible);
		revalidate();
	}

	public boolean isLicenseVisible() {
		return licenseScrollPane.isVisible();
	}

	/** Leaves France as the only choice, and selects it. */
	public void limitContrytoFrance() {
		if (licenceCombo.getItemCount() == 1) {
			return;
		}
		licenceCombo.removeAllItems();
		licenceCombo.addItem(new LicenseChoice(FRANCE));
		if (licenceCombo.getSelectedIndex() != 0) {
			licenceCombo.setSelectedIndex(0);
		}
	}

	/** Disagreement clean up: a Disagree choice is cleared, so neither button is selected. */
	public void resetDisagreeButton() {
		if (disagreeButton.isSelected()) {
			agreeGroup.clearSelection();
		}
	}

	/** Greys the panel's controls (false) while an activation runs, or enables them again. */
	public void setPanelEnable(boolean state) {
		comboLabel.setEnabled(state);
		licenceCombo.setEnabled(state);
		editor.setEnabled(state);
		agreeButton.setEnabled(state);
		disagreeButton.setEnabled(state);
	}
}
