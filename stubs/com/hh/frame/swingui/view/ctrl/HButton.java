// Stand-in for the framework's HButton (the maker's framework is not available): a JButton that calls
// onClick() when pressed.
package com.hh.frame.swingui.view.ctrl;

import com.hh.frame.swingui.view.abs.AbsHComp;

import javax.swing.JButton;

public class HButton extends AbsHComp {
	public HButton(String text) {
		JButton button = new JButton(text);
		button.addActionListener(e -> onClick());
		comp = button;
	}

	protected void onClick() {
	}
}
