// Stand-in for the framework's HPanel (the maker's framework is not available): children stacked top
// to bottom, each as wide as the panel.
package com.hh.frame.swingui.view.container;

import com.hh.frame.swingui.view.abs.AbsHComp;
import com.hh.frame.swingui.view.layout.HDivLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class HPanel extends AbsHComp {
	private final JPanel column = new JPanel();
	private final HDivLayout layout;

	public HPanel(HDivLayout layout) {
		this.layout = layout;
		column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
		JPanel root = new JPanel(new BorderLayout());
		root.setBorder(BorderFactory.createEmptyBorder(layout.getTopHeight(), layout.getLeftWidth(), layout.getBottomHeight(), layout.getLeftWidth()));
		root.add(column, BorderLayout.NORTH);
		comp = root;
	}

	public void add(AbsHComp child) {
		if (column.getComponentCount() > 0) {
			column.add(Box.createVerticalStrut(layout.getVgap()));
		}
		child.getComp().setAlignmentX(0f);
		column.add(child.getComp());
	}
}
