// Stand-in for the framework's HGridPanel (the maker's framework is not available): one row of cells
// of equal width, numbered from 1.
package com.hh.frame.swingui.view.container;

import com.hh.frame.swingui.view.abs.AbsHComp;
import com.hh.frame.swingui.view.layout.HGridLayout;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class HGridPanel extends AbsHComp {
	public HGridPanel(HGridLayout layout) {
		comp = new JPanel(new GridLayout(1, layout.getCellCount(), layout.getxGap(), 0));
		for (int i = 0; i < layout.getCellCount(); i++) {
			comp.add(new JPanel());
		}
		comp.setMaximumSize(new Dimension(layout.getMaxWidth(), Integer.MAX_VALUE));
	}

	public void setComp(int cell, AbsHComp child) {
		comp.remove(cell - 1);
		comp.add(child.getComp(), cell - 1);
	}
}
