package com.ti.eps.activation.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A panel of buttons, such as a group of radio buttons, in which the arrow keys move the focus
 * to the previous or next enabled, visible button and select it.
 */
public class JXButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public JXButtonPanel() {
		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke("UP"), "selectPrevious");
		im.put(KeyStroke.getKeyStroke("LEFT"), "selectPrevious");
		im.put(KeyStroke.getKeyStroke("DOWN"), "selectNext");
		im.put(KeyStroke.getKeyStroke("RIGHT"), "selectNext");
		ActionMap am = getActionMap();
		am.put("selectPrevious", new MoveAction(-1));
		am.put("selectNext", new MoveAction(1));
	}

	/**
	 * Moves from the focused button by step, wrapping around.
	 */
	void moveSelection(int step) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		for (Component c : getComponents()) {
			if (c instanceof AbstractButton && c.isEnabled() && c.isVisible()) {
				buttons.add((AbstractButton) c);
			}
		}
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		int index = buttons.indexOf(focused);
		if (index < 0 || buttons.size() < 2) {
			return;
		}
		AbstractButton button = buttons.get((index + step + buttons.size()) % buttons.size());
		button.requestFocusInWindow();
		button.setSelected(true);
	}

	private class MoveAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final int step;

		MoveAction(int step) {
			this.step = step;
		}

		public void actionPerformed(ActionEvent e) {
			moveSelection(step);
		}
	}
}
