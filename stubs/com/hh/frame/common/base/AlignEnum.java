// Stand-in for the framework's AlignEnum (the maker's framework is not available).
package com.hh.frame.common.base;

public enum AlignEnum {
	LEFT
}
