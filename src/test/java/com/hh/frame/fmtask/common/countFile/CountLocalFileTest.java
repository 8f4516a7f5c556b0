/*
 * Runs the local count over folder x and a.txt in a temporary folder and waits for DONE. Folders
 * add to the count but not to the size: six entries, and 5 + 3 + 2 = 10 bytes from one.txt,
 * two.txt and a.txt.
 */
package com.hh.frame.fmtask.common.countFile;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CountLocalFileTest {
	@TempDir
	File tmp;

	@Test
	void countsFilesAndFoldersAndTheirSize() throws Exception {
		File folder = new File(tmp, "x");
		write(new File(folder, "one.txt"), "12345");
		write(new File(folder, "deep/two.txt"), "123");
		new File(folder, "deep/empty").mkdirs();
		// write returns the file it wrote, so it can go straight into the source list.
		File file = write(new File(tmp, "a.txt"), "12");
		CountLocalFile count = new CountLocalFile(List.of(folder, file));
		count.startCount();
		waitDone(count::getStatus);
		assertNull(count.getErrMsg());
		// x, deep, empty, one.txt, two.txt and a.txt
		assertEquals(6, count.getCount());
		assertEquals(10, count.getSize());
	}
}
