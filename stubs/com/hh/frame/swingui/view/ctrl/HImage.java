// Stand-in for the framework's HImage (the maker's framework is not available): shows an icon.
package com.hh.frame.swingui.view.ctrl;

import com.hh.frame.swingui.view.abs.AbsHComp;

import javax.swing.Icon;
import javax.swing.JLabel;

public class HImage extends AbsHComp {
	public HImage(Icon icon) {
		comp = new JLabel(icon);
	}
}
