package com.hh.frame.fmtask;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.base.JobStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;

/** Shared test helpers: files on disk and a bounded wait for a task. */
public final class TestFiles {
	public static File write(File file, String content) throws IOException {
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}

	public static String read(File file) throws IOException {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	/** Polls until DONE, failing after 30 seconds. */
	public static void waitDone(Supplier<JobStatus> status) throws InterruptedException {
		long end = System.currentTimeMillis() + 30_000;
		while (status.get() != JobStatus.DONE) {
			assertTrue(System.currentTimeMillis() < end, "task did not finish in time");
			Thread.sleep(20);
		}
	}

	/** Every file and folder under expected stands under actual, files with equal bytes. */
	public static void assertSameTree(File expected, File actual) throws IOException {
		assertTrue(actual.exists(), actual + " missing");
		if (expected.isDirectory()) {
			assertTrue(actual.isDirectory(), actual + " is not a folder");
			for (File child : expected.listFiles()) {
				assertSameTree(child, new File(actual, child.getName()));
			}
		} else {
			assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()), actual.toString());
		}
	}
}
