// Stand-in for the framework's HWindow (the maker's framework is not available).
package com.hh.frame.swingui.view.container;

import java.awt.Window;

public interface HWindow {
	Window getWindow();
}
