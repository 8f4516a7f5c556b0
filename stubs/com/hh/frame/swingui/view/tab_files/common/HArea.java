// Stand-in for the framework's HArea (the maker's framework is not available): read-only wrapping text.
package com.hh.frame.swingui.view.tab_files.common;

import com.hh.frame.swingui.view.abs.AbsInput;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class HArea extends AbsInput {
	private final JTextArea area = new JTextArea();

	public HArea() {
		area.setLineWrap(true);
		area.setEditable(false);
		area.setOpaque(false);
		area.setFocusable(false);
		area.setBorder(BorderFactory.createEmptyBorder());
		comp = area;
	}

	@Override
	public String getValue() {
		return area.getText();
	}

	@Override
	public void setValue(String value) {
		area.setText(value);
	}
}
