// Stand-in for the framework's JobStatus (the maker's framework is not available): the states of a background job.
package com.hh.frame.common.base;

public enum JobStatus {
	PREPARE, RUNNING, DONE
}
