// Stand-in for the framework's BaseFile (the maker's framework is not available): one entry of a
// remote file system.
package com.hh.frame.file_client;

public class BaseFile {
	public enum fileType {
		dir, file
	}

	private final IFile ifile;
	private String name;
	private boolean dir;
	private long size;
	private String absolutePath;
	private long accessTime;
	private long createTime;
	private String permissionsString;
	private fileType type;

	public BaseFile(IFile ifile) {
		this.ifile = ifile;
	}

	public IFile getIfile() {
		return ifile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setPermissionsString(String permissionsString) {
		this.permissionsString = permissionsString;
	}

	public void setType(fileType type) {
		this.type = type;
	}
}
