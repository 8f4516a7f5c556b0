// Stand-in for the framework's HGridLayout (the maker's framework is not available).
package com.hh.frame.swingui.view.layout;

public class HGridLayout {
	private final int cellCount;
	private int xGap;
	private int maxWidth = Integer.MAX_VALUE;

	public HGridLayout(GridSplitEnum... cells) {
		this.cellCount = cells.length;
	}

	public int getCellCount() {
		return cellCount;
	}

	public int getxGap() {
		return xGap;
	}

	public void setxGap(int xGap) {
		this.xGap = xGap;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
