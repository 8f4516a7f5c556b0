// Stand-in for the framework's HHSwingUi (the maker's framework is not available).
package com.hh.frame.swingui.view.ui;

import javax.swing.UIManager;

public class HHSwingUi {
	/** 设置 Swing 外观 */
	public static void init() throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}
}
