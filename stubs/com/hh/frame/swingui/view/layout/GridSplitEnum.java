// Stand-in for the framework's GridSplitEnum (the maker's framework is not available): a cell's width
// in twelfths of the row.
package com.hh.frame.swingui.view.layout;

public enum GridSplitEnum {
	C4
}
