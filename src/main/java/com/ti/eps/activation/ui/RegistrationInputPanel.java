/*
 * Builds the registration form and hands its values to the step's descriptor, which reads them on
 * Next. Names and e-mail come back trimmed, the location as a country code, and the update choice
 * as a flag string. Labels and inputs are paired by addField into a four-row grid, with the update
 * check box placed below it.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The registration step: first name, last name, e-mail, location and the product-update choice.
 */
public class RegistrationInputPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * GridLayout gives every cell the largest preferred size, so these set the cell size of the
	 * whole field grid unless a label's text is wider.
	 */
	private static int INPUT_FIELD_WIDTH = 220;
	private static int INPUT_FIELD_HEIGHT = 20;

	/** Created in getContentPanel, which the super constructor calls. */
	private JTextField firstNameField;
	private JTextField lastNameField;
	private JTextField emailField;
	private JComboBox<Location> locationCombo;
	private JCheckBox updateCheckBox;

	/** A location entry: an ISO 3166 country code shown by its name in the default locale. */
	private static class Location {
		private final String code;

		Location(String code) {
			this.code = code;
		}

		/**
		 * The language is empty, so only the country is named, in the default locale's language;
		 * the sort and the combo both show this text.
		 */
		public String toString() {
			return new Locale("", code).getDisplayCountry();
		}
	}

	public RegistrationInputPanel(RegistrationInputPanelDescriptor descriptor) {
		super(TOP, descriptor);
		setTitle(ActivationMessageUtils.lookupMessage("app.RegistrationInputPanel.title1"),
				ActivationMessageUtils.lookupMessage("app.RegistrationInputPanel.title2"));
	}

	@Override
	protected JPanel getContentPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setName("act.registrationmain.panel");
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 30));

		firstNameField = new JTextField();
		firstNameField.setName("act.registrationfirstname.field");
		lastNameField = new JTextField();
		lastNameField.setName("act.registrationlastname.field");
		emailField = new JTextField();
		emailField.setName("act.registrationemail.field");

		// countries sorted by name, the default locale's country preselected
		Location[] locations = new Location[Locale.getISOCountries().length];
		for (int i = 0; i < locations.length; i++) {
			locations[i] = new Location(Locale.getISOCountries()[i]);
		}
		// Sorting by display name means the order follows the user's language rather than the
		// codes.
		Arrays.sort(locations, Comparator.comparing(Location::toString));
		locationCombo = new JComboBox<Location>(locations);
		locationCombo.setName("act.registrationlocation.combo");
		// Codes are unique, so at most one entry matches; with no country in the default locale
		// none does, and the combo keeps its first item, which the array constructor selects.
		for (Location location : locations) {
			if (location.code.equals(Locale.getDefault().getCountry())) {
				locationCombo.setSelectedItem(location);
			}
		}

		JPanel fieldPanel = new JPanel();
		fieldPanel.setName("act.registrationfield.panel");
		fieldPanel.setOpaque(false);
		// With the rows fixed at four, a fifth addField call would add columns rather than a new
		// row.
		fieldPanel.setLayout(new GridLayout(4, 2, 10, 6));
		addField(fieldPanel, "app.RegistrationInputPanel.firstName", "act.registrationfirstname.label", firstNameField);
		addField(fieldPanel, "app.RegistrationInputPanel.lastName", "act.registrationlastname.label", lastNameField);
		addField(fieldPanel, "app.RegistrationInputPanel.email", "act.registrationemail.label", emailField);
		addField(fieldPanel, "app.RegistrationInputPanel.location", "act.registrationlocation.label", locationCombo);

		updateCheckBox = new JCheckBox(ActivationMessageUtils.lookupMessage("app.RegistrationInputPanel.updateOption"));
		updateCheckBox.setName("act.registrationupdate.checkbox");
		updateCheckBox.setOpaque(false);

		JPanel formPanel = new JPanel();
		formPanel.setName("act.registrationform.panel");
		formPanel.setOpaque(false);
		formPanel.setLayout(new BorderLayout(0, 10));
		formPanel.add(fieldPanel, BorderLayout.NORTH);
		formPanel.add(updateCheckBox, BorderLayout.SOUTH);

		// NORTH keeps the form at its preferred height, and any extra space stays empty below it.
		mainPanel.add(formPanel, BorderLayout.NORTH);
		return mainPanel;
	}

	private void addField(JPanel panel, String key, String name, JComponent field) {
		JLabel label = new JLabel(ActivationMessageUtils.lookupMessage(key));
		label.setName(name);
		label.setLabelFor(field);
		field.setPreferredSize(new Dimension(INPUT_FIELD_WIDTH, INPUT_FIELD_HEIGHT));
		panel.add(label);
		panel.add(field);
	}

	/**
	 * Trimming makes a blank-only entry empty, so the descriptor does not count it as registration
	 * info.
	 */
	public String getFirstName() {
		return firstNameField.getText().trim();
	}

	public String getLastName() {
		return lastNameField.getText().trim();
	}

	public String getEmail() {
		return emailField.getText().trim();
	}

	/** The ISO 3166 code of the chosen country. */
	public String getLocationCode() {
		// The combo starts with an item selected and is not editable, so the cast reads a
		// Location.
		return ((Location) locationCombo.getSelectedItem()).code;
	}

	/** "Y" when the user asked for product updates, else "N". */
	public String getUpdateOption() {
		return updateCheckBox.isSelected() ? "Y" : "N";
	}
}
