package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.assertSameTree;
import static com.hh.frame.fmtask.TestFiles.read;
import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCopyTest {
	@TempDir
	File tmp;
	File folder;
	File file;

	@BeforeEach
	void tree() throws IOException {
		folder = new File(tmp, "x");
		write(new File(folder, "one.txt"), "one");
		write(new File(folder, "deep/two.txt"), "two");
		new File(folder, "empty").mkdirs();
		file = write(new File(tmp, "a.txt"), "a");
	}

	private FileCopy copy(List<File> srcs, File dir) throws InterruptedException {
		FileCopy copy = new FileCopy(srcs, dir, null);
		copy.startTask();
		waitDone(copy::getStatus);
		return copy;
	}

	@Test
	void copiesIntoAnotherFolder() throws Exception {
		File dest = new File(tmp, "dest");
		dest.mkdirs();
		FileCopy copy = copy(List.of(folder, file), dest);
		assertNull(copy.getErrMsg());
		assertEquals(100, copy.getProgress());
		assertSameTree(folder, new File(dest, "x"));
		assertSameTree(file, new File(dest, "a.txt"));
	}

	@Test
	void copiesIntoTheSourcesOwnFolderUnderANewName() throws Exception {
		FileCopy copy = copy(List.of(folder, file), tmp);
		assertNull(copy.getErrMsg());
		assertSameTree(folder, new File(tmp, "x_副本(1)"));
		assertSameTree(file, new File(tmp, "a_副本(1).txt"));
	}

	@Test
	void leavesASameNameFileAloneWithoutAConfirm() throws Exception {
		File dest = new File(tmp, "dest");
		File existing = write(new File(dest, "x/one.txt"), "old");
		FileCopy copy = copy(List.of(folder), dest);
		assertNull(copy.getErrMsg());
		assertEquals("old", read(existing));
		assertEquals("two", read(new File(dest, "x/deep/two.txt")));
	}

	@Test
	void refusesAMissingSourceAndACopyIntoItself() throws Exception {
		File missing = new File(tmp, "missing.txt");
		assertEquals("File not exist:" + missing.getAbsolutePath(), copy(List.of(missing), tmp).getErrMsg());
		FileCopy copy = copy(List.of(folder), new File(folder, "deep"));
		assertTrue(copy.getErrMsg().startsWith("Cannot copy to a subdirectory"), copy.getErrMsg());
	}
}
