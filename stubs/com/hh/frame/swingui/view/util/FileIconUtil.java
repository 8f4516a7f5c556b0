// Stand-in for the framework's FileIconUtil (the maker's framework is not available): it has no icon
// art, so every icon is a blank placeholder of the asked size.
package com.hh.frame.swingui.view.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FileIconUtil {
	public enum IconSize {
		S_32
	}

	public static Icon getIcon(String type, IconSize size) {
		return new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
	}
}
