package com.ti.eps.activation.ui;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;

/**
 * A label that paints plain text in a smaller font, down to MIN_FONT_SIZE, when the text is
 * wider than the label. HTML text wraps by itself and keeps the font.
 */
public class JLabelShrinkText extends JLabel {
	private static final long serialVersionUID = 1L;

	public static final float MIN_FONT_SIZE = 8f;

	/**
	 * The font set from outside; the shrunk fonts are derived from it. Not initialised here,
	 * because JLabel's constructor already sets it.
	 */
	private Font baseFont;

	public JLabelShrinkText() {
		super();
	}

	@Override
	public void setFont(Font font) {
		baseFont = font;
		super.setFont(font);
	}

	/**
	 * Returns the largest font, from the base font down, in which the text fits the label's width.
	 */
	Font getFittingFont() {
		String text = getText();
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		if (baseFont == null || text == null || width <= 0 || BasicHTML.isHTMLString(text)) {
			return baseFont;
		}
		Font font = baseFont;
		while (getFontMetrics(font).stringWidth(text) > width && font.getSize2D() > MIN_FONT_SIZE) {
			font = baseFont.deriveFont(Math.max(MIN_FONT_SIZE, font.getSize2D() - 1f));
		}
		return font;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Font font = getFittingFont();
		if (font != null && !font.equals(super.getFont())) {
			// super.setFont keeps baseFont, so later texts start from the full size again
			super.setFont(font);
		}
		super.paintComponent(g);
	}
}
