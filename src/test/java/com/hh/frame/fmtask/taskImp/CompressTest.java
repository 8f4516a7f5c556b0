/*
 * Round-trips a tree through each archive format and checks the task names, cancel and a missing
 * archive. Folder 项目 and loose.txt are compressed, then unpacked into out. assertSameTree then
 * requires both entries with equal bytes, including the empty folder and the 25000-byte b.bin.
 * Success shows here as an empty error message rather than null.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.assertSameTree;
import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.fmtask.FmTaskType;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class CompressTest {
	@TempDir
	File tmp;
	File folder;
	File loose;

	@BeforeEach
	void tree() throws IOException {
		folder = new File(tmp, "src/项目");
		write(new File(folder, "a.txt"), "alpha");
		write(new File(folder, "sub/b.bin"), "beta ".repeat(5000));
		new File(folder, "empty").mkdirs();
		loose = write(new File(tmp, "src/loose.txt"), "loose");
	}

	/**
	 * Each archive name is tried in turn, and the same two sources must survive every one.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "out.zip", "out.tar", "out.tar.gz" })
	void compressesAndUncompressesEachFormat(String name) throws Exception {
		File archive = new File(tmp, name);
		FileCompress compress = new FileCompress(archive, folder, loose);
		compress.startTask();
		waitDone(compress::getStatus);
		assertEquals("", compress.getErrMsg());
		assertEquals(100, compress.getProgress());

		File out = new File(tmp, "out");
		FileUnCompress unCompress = new FileUnCompress(archive, out);
		assertEquals(FmTaskType.UNCOMPRESS, unCompress.getTaskType());
		unCompress.startTask();
		waitDone(unCompress::getStatus);
		assertEquals("", unCompress.getErrMsg());
		assertSameTree(folder, new File(out, folder.getName()));
		assertSameTree(loose, new File(out, loose.getName()));
	}

	@Test
	void nameUsesTheTexts() {
		File archive = new File(tmp, "out.zip");
		// With one source the name holds only that source's name; with two it also holds the count
		// 2.
		assertEquals("压缩 项目 到 out.zip", new FileCompress(archive, folder).getName());
		assertEquals("压缩 项目 等 2 个文件到 out.zip", new FileCompress(archive, folder, loose).getName());
	}

	@Test
	void aCancelStopsTheCompressAndIsNoError() throws Exception {
		FileCompress compress = new FileCompress(new File(tmp, "out.tar.gz"), folder);
		// Cancelling before startTask still lets the task reach DONE, with no error and progress
		// under 100.
		compress.cancelTask();
		compress.startTask();
		waitDone(compress::getStatus);
		assertEquals("", compress.getErrMsg());
		assertTrue(compress.getProgress() < 100);
	}

	@Test
	void reportsAMissingArchive() throws Exception {
		FileUnCompress unCompress = new FileUnCompress(new File(tmp, "missing.zip"), new File(tmp, "out"));
		unCompress.startTask();
		waitDone(unCompress::getStatus);
		assertTrue(unCompress.getErrMsg().contains("missing.zip"), unCompress.getErrMsg());
		// The missing archive's name appears in the message, and the output folder is never
		// created.
		assertFalse(new File(tmp, "out").exists());
	}
}
