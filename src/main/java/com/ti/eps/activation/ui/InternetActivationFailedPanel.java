/*
 * Builds the wizard page shown when internet activation fails, where the user picks the file that
 * the activation web form is written to. getContentPanel lays out a title block and a row holding
 * a path text field and a Browse button, and the constructor then fills in the message texts. The
 * path is kept in static fields (pathField, saveFilePath, descriptor) shared with the static
 * openLoadFilePanel, which the descriptor calls to reopen a chooser. createJFileChooser resets
 * both path fields to a default file each time it runs. getSaveFilePath reads the text field, so
 * the file that gets saved is whatever path the field holds.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class InternetActivationFailedPanel extends WizardPanel
{

	private static final long serialVersionUID = 1L;

	private JPanel methodTitlePanel; // activation method title container
	private JLabel methodTitle;
	private JLabel methodPurpose;

	private JTextField linkLabel;

	public static String ACTIVATE_ACTION = "ACTIVATE";
	public static String TRIAL_ACTION = "TRIAL";
	public static String PURCHASE_ACTION = "PURCHASE";

	static int numOfCharInOneLineForOptionTwo = 70;

	/**
	 * Shared by all instances and set by three writers: createJFileChooser sets it to the default
	 * file, and each chooser sets it when the user approves a file.
	 */
	public static File saveFilePath = null;
	/**
	 * Static so the static openLoadFilePanel and createJFileChooser can reach it. Each
	 * getContentPanel call replaces it, so the most recently built panel owns it.
	 */
	public static JTextField pathField;
	/**
	 * Set by the constructor and read by the chooser's createDialog to place its dialogs over the
	 * wizard frame.
	 */
	public static InternetActivationFailedPanelDescriptor descriptor;

	JButton saveFileButton;

	/**
	 * Class Constructor.
	 * 
	 */
	public InternetActivationFailedPanel(InternetActivationFailedPanelDescriptor iafDescriptor)
	{
		super("West", iafDescriptor);
		descriptor = iafDescriptor;

		// The three labels are null until getContentPanel builds them, so it must have run before
		// this line.
		methodTitle.setText(ActivationMessageUtils
				.lookupMessage("app.InternetActivationFailedPanel.bold.intro"));
		methodPurpose.setText(ActivationMessageUtils
				.lookupMessage("app.InternetActivationFailedPanel.purpose"));

		linkLabel.setText(ActivationMessageUtils
				.lookupMessage("app.InternetActivationFailedPanel.activateLink"));

	}

	@Override
	protected JPanel getContentPanel()
	{
		// Created first because createLoadFilePanel, called further down, sizes it and
		// createJFileChooser writes the default path into it.
		pathField = new JTextField();
		pathField.setName("act.failurepath.field");
		JPanel mainPanel = new JPanel();
		mainPanel.setName("act.failuremain.panel");
		mainPanel.setLayout(new BorderLayout());
		// create a panel which will be used hold the title and error messages
		methodTitlePanel = new JPanel();
		methodTitlePanel.setName("act.failuremethodtitle.panel");
		methodTitlePanel.setOpaque(false);
		methodTitlePanel.setLayout(new BoxLayout(methodTitlePanel, BoxLayout.Y_AXIS));

		methodTitle = new JLabel();
		methodTitle.setName("act.failuremethodtitle.label");
		methodPurpose = new JLabel();
		methodPurpose.setName("act.failuremethodpurpose.label");

		linkLabel = new JTextField();
		linkLabel.setName("act.failurelink.label");
		linkLabel.setBorder(BorderFactory.createEmptyBorder());
		linkLabel.setEditable(false);
		linkLabel.setOpaque(false);
		// XOR flips the bold bit. A plain font (style 0) becomes bold (1), while a font that is
		// already bold becomes plain.
		linkLabel.setFont(linkLabel.getFont().deriveFont(linkLabel.getFont().getStyle() ^ Font.BOLD));

		methodTitlePanel.add(methodTitle);
		methodTitlePanel.add(methodPurpose);
		methodTitlePanel.add(linkLabel);

		mainPanel.add(methodTitlePanel, BorderLayout.NORTH);
		mainPanel.add(createLoadFilePanel(), BorderLayout.SOUTH);

		// Shows a text cursor over the read-only link field, since its text can be selected, and
		// restores the default cursor when the pointer leaves.
		MouseAdapter ma = new MouseAdapter()
		{

			@Override
			public void mouseEntered(MouseEvent e)
			{
				linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};
		linkLabel.addMouseListener(ma);

		return mainPanel;

	}

	/**
	 * This is static and uses the static pathField and descriptor, so both must be set before it
	 * is called. Each call also resets pathField and saveFilePath to the default file, before any
	 * dialog is shown.
	 */
	private static JFileChooser createJFileChooser()
	{
		// The filter's extension comes from the same message used to build the default file name
		// below.
		final ExampleFileFilter webFileFilter = new ExampleFileFilter(ActivationMessageUtils
				.lookupMessage("app.fileFilter.output.ext"));
		webFileFilter.setDescription(ActivationMessageUtils.lookupMessage("app.fileFilter.output"));

		JFileChooser fc = new JFileChooser()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException
			{
				JDialog dialog = super.createDialog(parent);
				// descriptor is read only here, when a dialog is shown, so the chooser can be
				// built before the constructor has stored it.
				ActivationGuiUtils.adjustLocation(dialog, descriptor.getWizard().getWizardFrame());
				dialog.setResizable(false);
				return dialog;
			}

			@Override
			public void addChoosableFileFilter(FileFilter filter)
			{
				// Only the web-form filter (matched by description, ignoring case) and the
				// accept-all filter are kept. Any other filter added to this chooser is silently
				// dropped.
				if (filter.getDescription().equalsIgnoreCase(webFileFilter.getDescription())
						|| filter.getDescription().equals(getAcceptAllFileFilter().getDescription()))
				{
					super.addChoosableFileFilter(filter);
				}
			} // end addChoosableFileFilter
		}; // end JFileChooser
		fc.setName("act.failurewebfile.filechooser");
		fc.addChoosableFileFilter(webFileFilter);
		fc.setAcceptAllFileFilterUsed(true);

		// The mnemonic is the first character of the message, so that message must not be empty.
		fc.setApproveButtonMnemonic(ActivationMessageUtils.lookupMessage(
				"app.InternetActivationFailedPanel.select.shortcut").charAt(0));

		// Select a default save path.
		File defaultLocation = fc.getFileSystemView().getDefaultDirectory();
		// If the default directory does not exist, nothing is preselected and pathField and
		// saveFilePath keep their earlier values.
		if (defaultLocation.exists())
		{
			// For example, directory D, prefix P and extension E give D, the platform separator,
			// then P.E.
			File defFile = new File(defaultLocation.getAbsoluteFile() + File.separator
					+ ActivationMessageUtils.lookupMessage("app.webPortalFileNamePrefix") + "."
					+ ActivationMessageUtils.lookupMessage("app.fileFilter.output.ext"));
			fc.setSelectedFile(defFile);
			pathField.setText(defFile.getAbsolutePath());
			saveFilePath = defFile;

		}

		return fc;
	}

	public static void openLoadFilePanel()
	{
		// A fresh chooser is built on each call, so it starts from the default file instead of the
		// last selection. Cancelling it keeps the path that was in the field.
		File current = new File(pathField.getText());
		// Must come after the field is read above, because this call overwrites the field with the
		// default file.
		JFileChooser fc = createJFileChooser();

		if (fc.showDialog(ActivationUI.getActivationFrame(), ActivationMessageUtils
				.lookupMessage("app.InternetActivationFailedPanel.select.button")) != JFileChooser.APPROVE_OPTION)
		{
			// Reselecting the saved path makes getSelectedFile return it, so the field is
			// rewritten with its old value instead of the default.
			fc.setSelectedFile(current);
		}

		// On approval this is the file the user chose.
		saveFilePath = fc.getSelectedFile();

		if (saveFilePath != null && !"".equals(saveFilePath))
		{
			pathField.setText(saveFilePath.getAbsolutePath());
		}
	}

	private JPanel createLoadFilePanel()
	{
		// These sizes fix the width of the path field and the instruction label, so a long path
		// does not widen the row.
		int width = 215;
		int height = 20;
		pathField.setMaximumSize(new Dimension(width, height));
		pathField.setMinimumSize(new Dimension(width, height));
		pathField.setPreferredSize(new Dimension(width, height));

		saveFileButton = new JButton(ActivationMessageUtils.lookupMessage(
				"app.InternetActivationFailedPanel.browse.button"));
		saveFileButton.setName("act.failuresave.button");

		char c = ActivationMessageUtils.lookupMessage(
				"app.InternetActivationFailedPanel.browse.shortcut").charAt(0);
		saveFileButton.setMnemonic(c);

		// Create a file chooser to show dialog when button is selected

		final JFileChooser fc = createJFileChooser();

		// This chooser is built once, with the panel, and reused, so unlike openLoadFilePanel it
		// reopens on the last selection. Building it also writes the default path into pathField
		// when the panel is created.
		saveFileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				// Cancelling the dialog keeps the path in the field.
				if (fc.showDialog(ActivationUI.getActivationFrame(), ActivationMessageUtils
						.lookupMessage("app.InternetActivationFailedPanel.select.button")) != JFileChooser.APPROVE_OPTION)
					return;

				// Only approved choices reach this point, so saveFilePath changes only when the
				// user confirms a file.
				saveFilePath = fc.getSelectedFile();
				if (saveFilePath != null && !"".equals(saveFilePath))
					pathField.setText(saveFilePath.getAbsolutePath());
			}
		});

		JLabel instructionLabel = new JLabel(ActivationMessageUtils
				.lookupMessage("app.InternetActivationFailedPanel.upload.instruction"));
		instructionLabel.setName("act.failureinstruct.label");
		instructionLabel.setMaximumSize(new Dimension(width, height));
		instructionLabel.setMinimumSize(new Dimension(width, height));
		instructionLabel.setPreferredSize(new Dimension(width, height));

		JPanel basePanel = new JPanel();
		basePanel.setName("act.failurebase.panel");
		basePanel.setOpaque(false);

		JPanel spacer = new JPanel();
		spacer.setName("act.failurespacer.panel");
		spacer.setOpaque(false);

		spacer.setMaximumSize(new Dimension(width, height - 10));
		spacer.setMinimumSize(new Dimension(width, height - 10));
		spacer.setPreferredSize(new Dimension(width, height - 10));

		basePanel.setLayout(new BorderLayout());
		basePanel.add(instructionLabel, BorderLayout.NORTH);

		JPanel pathPanel = new JPanel();
		pathPanel.setName("act.failurepath.panel");
		pathPanel.setOpaque(false);
		pathPanel.setLayout(new BoxLayout(pathPanel, BoxLayout.X_AXIS));
		pathPanel.add(pathField);
		// Puts a fixed 10-pixel gap between the path field and the Browse button.
		pathPanel.add(Box.createHorizontalStrut(10));
		pathPanel.add(saveFileButton);

		basePanel.add(pathPanel, BorderLayout.CENTER);

		// These sizes replace the ones set earlier, so the spacer ends up 215 by 30 instead of 215
		// by 10.
		spacer.setMaximumSize(new Dimension(width, height + 10));
		spacer.setMinimumSize(new Dimension(width, height + 10));
		spacer.setPreferredSize(new Dimension(width, height + 10));
		basePanel.add(spacer, BorderLayout.SOUTH);

		return basePanel;
	}

	public File getSaveFilePath()
	{
		// Reads the text field rather than saveFilePath, so a path typed by hand is the one that
		// gets used.
		return new File(pathField.getText());
	}
}
