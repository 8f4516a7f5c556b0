// Stand-in for the framework's LabelInput (the maker's framework is not available): a JLabel.
package com.hh.frame.swingui.view.input;

import com.hh.frame.common.base.AlignEnum;
import com.hh.frame.swingui.view.abs.AbsInput;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LabelInput extends AbsInput {
	private final JLabel label = new JLabel();

	public LabelInput() {
		comp = label;
	}

	public LabelInput(String value, AlignEnum align) {
		this();
		setValue(value);
		setAlign(align);
	}

	public void setAlign(AlignEnum align) {
		label.setHorizontalAlignment(align == AlignEnum.LEFT ? SwingConstants.LEADING : SwingConstants.CENTER);
	}

	@Override
	public String getValue() {
		return label.getText();
	}

	@Override
	public void setValue(String value) {
		label.setText(value);
	}
}
