package com.ti.eps.activation.ui;

import com.ti.eps.activation.wizard.CentredBackgroundBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class WizardPanel extends JPanel {
	private final static long serialVersionUID = 1L;

	// Private variables
	private JPanel contentPanel;
	private JPanel titlePanel;
	// Defines the orientation of the title bar, TOP or SIDE
	private String orientation;

	private JLabel titleLable1;
	private JLabelShrinkText titleLable2;
	private JPanel westPanel;
	// Panel descriptor
	protected WizardFlowPanelDescriptor descriptor;

	public static Color bgColor;
	// constants
	public static final String SIDE = "West";
	public static final String TOP = "North";

	private static Logger LOG = Logger.getLogger(WizardPanel.class.getName());

	/**
	 * Constructor for WizardPanel. Takes the orientation and PanelDescriptor as
	 * parameters. The orientation is one of SIDE or TOP. The description is a
	 * pointer to the WizardFlowPanelDescriptor which handles this panel.
	 *
	 * @param orientation
	 *            SIDE or TOP orientation
	 * @param descriptor
	 *            WizardFlowPanelDescriptor
	 */
	public WizardPanel(String orientation, WizardFlowPanelDescriptor descriptor) {
		// Save the descriptor
		this.descriptor = descriptor;
		setLayout(new BorderLayout());

		// initialize top title
		initTopTitle();

		// save the orientation
		this.orientation = orientation;

		westPanel = new JPanel();
		westPanel.setName("act.wizardwest.panel");
		bgColor = new Color(0xff, 0xff, 0xff);
		contentPanel = getContentPanel();
		contentPanel.setOpaque(false);

		// Set preference size for each region
		// West Panel(Left panel) 393
		if (SIDE.equals(orientation)) {
			westPanel.setPreferredSize(new Dimension(170, 393));
			contentPanel.setMaximumSize(new Dimension(393, 393));
		} else {
			// West Panel(Left panel) 393
			westPanel.setPreferredSize(new Dimension(30, 393));
			titlePanel.setOpaque(false);
			titlePanel.setPreferredSize(new Dimension(506, 69));
			titlePanel.setMaximumSize(new Dimension(506, 69));
			add(titlePanel, TOP);
		}

		westPanel.setOpaque(false);
		add(westPanel, SIDE);

		Border bkgrnd = new CentredBackgroundBorder(getBackgroundImage());
		Runnable r = new Runnable() {
			public void run() {
				setOpaque(false);
				if (SIDE.equals(orientation)) {
					setBorder(bkgrnd);
				} else {
					titlePanel.setBorder(bkgrnd);
				}
				repaint();
			}
		};
		SwingUtilities.invokeLater(r);
		// Content panel
		add(contentPanel, BorderLayout.CENTER);
	}

	public void setWestBorder(int b) {
		// West Panel(Left panel) 393
		westPanel.setPreferredSize(new Dimension(b, 393));
	}

	/**
	 * Loads the background image for the panel: the top image for TOP
	 * orientation, the side image otherwise.
	 *
	 * @return the image, or null if it could not be read
	 */
	private BufferedImage getBackgroundImage() {
		BufferedImage bg = null;
		try {
			String lookupTop = "activationTopImage.bmp";
			String lookupSide = "activationSideImage.bmp";
			LOG.fine(lookupTop);
			LOG.fine(lookupSide);
			LOG.fine("(URL)getResource(lookupTop)..." + getResource(lookupTop));
			if (TOP.equals(orientation)) {
				bg = ImageIO.read((URL) getResource(lookupTop));
			} else {
				bg = ImageIO.read((URL) getResource(lookupSide));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bg;
	}

	private Object getResource(String key) {
		URL url = null;

		if (key != null) {
			try {
				Class<?> c = Class.forName("com.ti.eps.activation.ui.WizardPanel");
				url = c.getResource(key);
			} catch (java.lang.ClassNotFoundException cnfe) {
				System.err.println("Unable to find WizardPanel class");
			}
			return (url);
		} else {
			return null;
		}

	} // end getResource

	/**
	 * Returns the component for the main content area of the panel. This method
	 * creates a default JPanel as contentPanel and should be overwritten by
	 * derived classes.
	 *
	 * @return JPanel the panel component
	 */

	protected JPanel getContentPanel() {
		contentPanel = new JPanel();
		contentPanel.setName("act.wizardcontent.panel");
		return contentPanel;
	}

	protected void initTopTitle() {
		titlePanel = new JPanel();
		titlePanel.setName("act.wizardtitle.panel");
		titlePanel.setLayout(new BorderLayout());

		titlePanel.setOpaque(false);

		titleLable1 = new JLabel();
		titleLable1.setName("act.wizardtitle1.label");
		titleLable2 = new JLabelShrinkText();
		titleLable2.setName("act.wizardtitle2.label");

		int labelPanelWidth = 455;

		int labelPanelHeight = 28;

		// Get and set the title Label panel layout
		JPanel labelPanel = new JPanel();
		labelPanel.setName("act.wizardlabel.panel");
		labelPanel.setLayout(new BorderLayout());
		labelPanel.setOpaque(false);

		titleLable1.setMaximumSize(new Dimension(labelPanelWidth, labelPanelHeight));
		titleLable1.setPreferredSize(new Dimension(labelPanelWidth, labelPanelHeight));
		titleLable1.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		JPanel jPanel1 = new JPanel();
		jPanel1.setName("act.wizardtitle1.panel");
		jPanel1.setOpaque(false);
		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));

		jPanel1.setMaximumSize(new Dimension(labelPanelWidth, labelPanelHeight));
		jPanel1.setPreferredSize(new Dimension(labelPanelWidth, labelPanelHeight));
		jPanel1.add(Box.createHorizontalStrut(5));
		jPanel1.add(titleLable1);
		jPanel1.add(Box.createHorizontalGlue());
		JPanel jPanel2 = new JPanel();

		jPanel2.setName("act.wizardtitle2.panel");
		jPanel2.setOpaque(false);
		jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.X_AXIS));
		jPanel2.setMaximumSize(new Dimension(labelPanelWidth, 50));
		jPanel2.setPreferredSize(new Dimension(labelPanelWidth, 50));

		jPanel2.add(Box.createHorizontalStrut(10));
		titleLable2.setMaximumSize(new Dimension(labelPanelWidth, 50));
		titleLable2.setPreferredSize(new Dimension(labelPanelWidth, 50));
		jPanel2.add(titleLable2);
		jPanel2.add(Box.createHorizontalGlue());

		labelPanel.add(jPanel1, BorderLayout.NORTH);
		labelPanel.add(jPanel2, BorderLayout.CENTER);

		titlePanel.add(labelPanel, BorderLayout.CENTER);

	}

	public void setTitle(String boldTitle, String title) {
		titleLable1.setText(boldTitle);
		titleLable2.setText(title);
	}

	public WizardFlowPanelDescriptor getDescriptor() {
		return descriptor;
	}

}
