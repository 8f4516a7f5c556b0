// Stand-in for the framework's common base of what panels hold (the maker's framework is not
// available): wraps one Swing component.
package com.hh.frame.swingui.view.abs;

import javax.swing.JComponent;

public abstract class AbsHComp {
	protected JComponent comp;

	public JComponent getComp() {
		return comp;
	}
}
