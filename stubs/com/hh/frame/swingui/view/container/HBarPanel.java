// Stand-in for the framework's HBarPanel (the maker's framework is not available): a row; the last
// component, when set, takes the rest of the row.
package com.hh.frame.swingui.view.container;

import com.hh.frame.common.base.AlignEnum;
import com.hh.frame.swingui.view.abs.AbsHComp;
import com.hh.frame.swingui.view.layout.bar.HBarLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class HBarPanel extends AbsHComp {
	private final JPanel row;

	public HBarPanel() {
		this(new HBarLayout());
	}

	public HBarPanel(HBarLayout layout) {
		row = new JPanel(new FlowLayout(layout.getAlign() == AlignEnum.LEFT ? FlowLayout.LEADING : FlowLayout.CENTER, 5, 0));
		comp = new JPanel(new BorderLayout());
		comp.add(row, BorderLayout.CENTER);
	}

	public void add(AbsHComp child) {
		row.add(child.getComp());
	}

	public void setLastHComp(AbsHComp child) {
		comp.add(row, BorderLayout.WEST);
		comp.add(child.getComp(), BorderLayout.CENTER);
	}
}
