// Stand-in for the framework's UnCompressTool (the maker's framework is not available): extracts
// .zip, .tar and .tar.gz archives through commons-compress.
package com.hh.frame.common.util.compress;

import com.hh.frame.common.util.compress.base.AbsCompressTool;
import com.hh.frame.common.util.compress.base.CompressException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;

public class UnCompressTool extends AbsCompressTool {
	/** 用户对同名文件的答复 */
	public enum ClientReply {
		replace, all_replace, autoRename, skip, all_skip, stop
	}

	private final File archive;
	private final File destDir;

	public UnCompressTool(File archive, File destDir) {
		this.archive = archive;
		this.destDir = destDir;
	}

	@Override
	protected void work() throws Exception {
		String name = archive.getName().toLowerCase();
		try (FileInputStream fin = new FileInputStream(archive)) {
			InputStream in = new BufferedInputStream(fin);
			ArchiveInputStream<?> ais;
			if (name.endsWith(".zip")) {
				ais = new ZipArchiveInputStream(in);
			} else if (name.endsWith(".tar")) {
				ais = new TarArchiveInputStream(in, "UTF-8");
			} else if (name.endsWith(".tar.gz")) {
				ais = new TarArchiveInputStream(new GzipCompressorInputStream(in), "UTF-8");
			} else {
				throw new CompressException("不支持的压缩格式: " + archive.getName());
			}
			String base = destDir.getCanonicalPath() + File.separator;
			ArchiveEntry entry;
			while ((entry = ais.getNextEntry()) != null) {
				File out = new File(destDir, entry.getName());
				if (!(out.getCanonicalPath() + File.separator).startsWith(base)) {
					throw new CompressException("非法条目: " + entry.getName());
				}
				step(entry.getName(), fin.getChannel().position(), archive.length());
				if (entry.isDirectory()) {
					FileUtils.forceMkdir(out);
				} else {
					FileUtils.forceMkdirParent(out);
					Files.copy(ais, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
