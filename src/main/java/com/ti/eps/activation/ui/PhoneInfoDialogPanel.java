/*
 * Builds the contents of a support-contact dialog: a row with a selectable email address above a
 * scrollable, read-only two-column table of countries and telephone numbers. All text comes from
 * message keys. The country rows are sorted with the default locale's collator, and then one fixed
 * entry is put in front.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

/**
 * <code>PhoneInfoDialogPanel</code> is contents pane of phone information 
 * dialog. 
 * 		
 * It provides the Telephone number and Email for Support Call Center 
 * for respective countries  
 * 
 */
public class PhoneInfoDialogPanel extends JPanel{
	
	/**
	 * Serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set to USER_CANCEL in the constructor and returned as is by getUserChoice.
	 */
	private int userChoice;
	
	public static int USER_CANCEL 	= -1;
	public static int USER_NEXT 	= 1;
	
	/**
	 * Preferred size of the whole panel, in pixels.
	 */
	int phoneDialogWidth = 341;
	int phoneDialogHeight= 265;
		
	/**
	 * With resize off, these widths total 320 pixels, a little more than the 315-pixel viewport.
	 */
	int countryColumnWidth = 150;
	int numberColumnWidth = 170;

	JTextField emailLabel;
	
	/**
	 * Custom Constructor
	 */
	public PhoneInfoDialogPanel(){
		
		userChoice = PhoneInfoDialogPanel.USER_CANCEL;
		
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		JPanel emailPanel=new JPanel();		 
		emailPanel.setName("act.mainemailcontainer.panel");
		emailPanel.setLayout(new BoxLayout(emailPanel,BoxLayout.X_AXIS));
		// email contact string
		JLabel staticEmailLabel = new JLabel(ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.email"));
		staticEmailLabel.setName("act.emailstring.label");
		// XOR toggles bold, e.g. PLAIN (0) ^ BOLD (1) gives BOLD, while a font that is already
		// bold becomes plain.
		staticEmailLabel.setFont(staticEmailLabel.getFont().deriveFont(staticEmailLabel.getFont().getStyle()^Font.BOLD));
		JPanel emPanel = new JPanel();
		emPanel.setName("act.emailstringcontainer.panel");
		emPanel.setLayout(new BorderLayout());
		emPanel.add(staticEmailLabel);
		emailPanel.add(emPanel);		
		staticEmailLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		// Email id
		emailLabel = new JTextField(ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.emailContact"));
		emailLabel.setName("act.email.field");
		emailLabel.setBorder(BorderFactory.createEmptyBorder());
		emailLabel.setEditable(false);
		emailLabel.setOpaque(false);
		emailLabel.setFont(emailLabel.getFont().deriveFont(emailLabel.getFont().getStyle()^Font.BOLD));
		
		// Shows the text cursor over the address while the mouse is on it, to hint that it can be
		// selected.
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				emailLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				emailLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};
		 	
		emailLabel.addMouseListener(ma);			
		// email contact field 
		JPanel emPanel2 = new JPanel();
		emPanel2.setName("act.emailfieldcontainer.panel");
		emPanel2.setLayout(new BorderLayout());
		emPanel2.add(emailLabel);
		emailPanel.add(emPanel2);		
		add(emailPanel);
		
		add(getContentPanel());
		
		    	
		setPreferredSize(new Dimension(phoneDialogWidth,phoneDialogHeight));
		
	}
		
	/**
	 * 
	 * Creates JScrollPanel and adds table to display contact info
	 *  
	 * @return panel holding the scrollable contact table
	 */
	public JPanel getContentPanel(){
					
		BorderLayout layout = new BorderLayout();
		JPanel panel = new JPanel(layout);
		panel.setName("act.scrollpanecontainer.panel");
		// Throws NumberFormatException if the count message is not an integer; countries are read
		// from index 0 to count-1.
		int rows = Integer.parseInt(ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.countryCount"));
		// A zero-row model, so rows are added only by the loop below.
		JTable jtable = new JTable(0,2){ 
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int rowIndex, int vColIndex) { 
	        	return false; 
	    	}
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				return  new Dimension(315, 223);
			}
		}; 
		jtable.setName("act.phoneinfo.table");
		JScrollPane scrollPane = new JScrollPane(jtable);
		scrollPane.setName("act.tablecontainer.scrollpane");
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);		
	
		DefaultTableModel dtm = (DefaultTableModel) jtable.getModel();
		
		// Keeps the fixed column widths instead of stretching them to the viewport.
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		jtable.getColumnModel().getColumn(0).setPreferredWidth(countryColumnWidth);
		jtable.getColumnModel().getColumn(0).setHeaderValue(ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.tableHeader.country"));
		jtable.getColumnModel().getColumn(1).setPreferredWidth(numberColumnWidth);
		jtable.getColumnModel().getColumn(1).setHeaderValue(ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.tableHeader.telephone"));
				
		
		String countryName = "";
		String telNum = "";
		
		String countries[] = new String[rows];
		HashMap<String,String> countryTelMap = new HashMap<String,String>();

		for(int i = 0; i < rows; i++) {
			countryName = ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.country."+i+".name");
			countries[i]= countryName;
			telNum = ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.country."+i+".telNum");
			// Keyed by name: if two indices share a name, the later number wins and both rows show
			// it.
			countryTelMap.put(countryName, telNum);
		}
		
		// sort country names by the default locale
		Collator localeCollator = Collator.getInstance(Locale.getDefault());
		sortStrings(localeCollator, countries);
		// Called after the sort, so the prepended entry stays at the top whatever its collation
		// order.
		countries = putUSAFirst(countries);
		
		for(int i = 0; i < countries.length; i++) {
			// The map gives the number for each name; a name not read in the loop gets null.
			dtm.addRow(new Object[]{countries[i], countryTelMap.get(countries[i])});
		}
		 
		
		panel.add(scrollPane);

		
		return panel;
			
	}
	
	/**
	 * An in-place exchange sort. For example, ["Spain","Austria","France"] becomes
	 * ["Austria","Spain","France"] when i=0, then ["Austria","France","Spain"] when i=1.
	 */
	private void sortStrings(Collator collator, String[] words) {  
        for(int i = 0; i < words.length; i++) {  
            for(int j = i + 1; j < words.length; j++) {  
                if(collator.compare(words[i], words[j]) > 0) {  
                    String tmp = words[i];  
                    words[i] = words[j];  
                    words[j] = tmp;  
                }  
            }  
        }  
    }  
	
	/**
	 * Returns a new array one element longer, holding the name from the country 26 key followed by
	 * the sorted names. The sorted list is not changed.
	 */
	private String[] putUSAFirst(String countries[]) {
		String usa = ActivationMessageUtils.lookupMessage("app.PhoneInfoDialogPanel.country.26.name");
		String[] tempCountries = new String[countries.length+1];
		tempCountries[0] = usa;
		for(int i = 0; i < countries.length; i++) {
			tempCountries[i+1] = countries[i];
		}
		countries = new String[tempCountries.length];
		return tempCountries;
	}
	
	public int getUserChoice() {
		return userChoice;
	}
		
}
