// Stand-in for the framework's WindowUtil (the maker's framework is not available).
package com.hh.frame.swingui.view.util;

import com.hh.frame.swingui.view.container.HWindow;

import java.awt.Image;
import java.util.List;

public class WindowUtil {
	/** 窗口的第一个图标，没有则为 null */
	public static Image getImageFromWindow(HWindow window) {
		List<Image> images = window.getWindow().getIconImages();
		return images.isEmpty() ? null : images.get(0);
	}
}
