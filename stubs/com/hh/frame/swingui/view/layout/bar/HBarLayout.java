// Stand-in for the framework's HBarLayout (the maker's framework is not available).
package com.hh.frame.swingui.view.layout.bar;

import com.hh.frame.common.base.AlignEnum;

public class HBarLayout {
	private AlignEnum align;

	public AlignEnum getAlign() {
		return align;
	}

	public void setAlign(AlignEnum align) {
		this.align = align;
	}
}
