// Stand-in for the framework's HFrame (the maker's framework is not available): a plain JFrame.
package com.hh.frame.swingui.view.container;

import java.awt.Window;

import javax.swing.JFrame;

public class HFrame implements HWindow {
	private final JFrame frame = new JFrame();

	@Override
	public Window getWindow() {
		return frame;
	}

	public void dispose() {
		frame.dispose();
	}
}
