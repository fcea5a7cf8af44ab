package com.ti.eps.activation.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document for one group of the licence number: it keeps letters and digits only, upper-cased,
 * and at most the given number of characters.
 */
public class AlphaNumCapDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final int max;

	public AlphaNumCapDocument(int max) {
		this.max = max;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		StringBuilder kept = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (Character.isLetterOrDigit(c) && getLength() + kept.length() < max) {
				kept.append(Character.toUpperCase(c));
			}
		}
		if (kept.length() > 0) {
			super.insertString(offs, kept.toString(), a);
		}
	}
}
