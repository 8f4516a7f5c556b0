// Stand-in for the framework's HDivLayout (the maker's framework is not available): the gap between
// stacked children and the panel's margins.
package com.hh.frame.swingui.view.layout;

public class HDivLayout {
	private final int vgap;
	private int topHeight;
	private int leftWidth;
	private int bottomHeight;

	public HDivLayout() {
		this(0, 0);
	}

	/** hgap: a column of children has no horizontal gap to apply */
	public HDivLayout(int hgap, int vgap) {
		this.vgap = vgap;
	}

	public int getVgap() {
		return vgap;
	}

	public int getTopHeight() {
		return topHeight;
	}

	public void setTopHeight(int topHeight) {
		this.topHeight = topHeight;
	}

	public int getLeftWidth() {
		return leftWidth;
	}

	public void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
	}

	public int getBottomHeight() {
		return bottomHeight;
	}

	public void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}
}
