// Stand-in for the framework's CheckBoxInput (the maker's framework is not available): a JCheckBox.
package com.hh.frame.swingui.view.input;

import com.hh.frame.swingui.view.abs.AbsHComp;

import javax.swing.JCheckBox;

public class CheckBoxInput extends AbsHComp {
	private final JCheckBox box = new JCheckBox();

	public CheckBoxInput(String name) {
		box.setName(name);
		comp = box;
	}

	public void setText(String text) {
		box.setText(text);
	}

	public boolean isChecked() {
		return box.isSelected();
	}
}
