/*
 * Stores string values on disk, one UTF-8 file per key inside a directory that get creates if
 * needed. A missing or unreadable entry reads as null, and write errors are only printed.
 */
package com.belvolio.ctrl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 磁盘上的简单键值缓存,一个键一个文件。
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(File cacheDir) {
		cacheDir.mkdirs();
		return new ACache(cacheDir);
	}

	public void put(String key, String value) {
		try {
			Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public void remove(String key) {
		file(key).delete();
	}

	/**
	 * The file name is the decimal hashCode of the key, so a negative hash gives a name starting
	 * with '-'.
	 */
	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
