// Stand-in for the framework's SleepUtil (the maker's framework is not available).
package com.hh.frame.common.util;

public class SleepUtil {
	public static void sleep10() {
		sleep(10);
	}

	public static void sleep100() {
		sleep(100);
	}

	public static void sleep1000() {
		sleep(1000);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
