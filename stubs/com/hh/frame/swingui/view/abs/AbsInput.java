// Stand-in for the framework's AbsInput (the maker's framework is not available): a component that
// holds a text value.
package com.hh.frame.swingui.view.abs;

public abstract class AbsInput extends AbsHComp {
	public abstract String getValue();

	public abstract void setValue(String value);
}
