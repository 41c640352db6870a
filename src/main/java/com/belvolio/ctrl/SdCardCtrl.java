/*
 * Resolves every path against the external storage root and offers directory creation, listing and
 * existence checks there.
 */
package com.belvolio.ctrl;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SD 卡上的目录:BelvoLio/cache、zip、res 都以 getSDPath() 为根。
 */
public class SdCardCtrl {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void createFile(String dir) {
		// mkdirs also creates missing parents, and it does nothing when the directory already
		// exists.
		new File(getSDPath(), dir).mkdirs();
	}

	public static List<String> getFilesName(String dir) {
		List<String> names = new ArrayList<String>();
		// listFiles gives null for an absent or unreadable directory, which leaves the list empty.
		File[] files = new File(getSDPath(), dir).listFiles();
		if (files != null) {
			// 只列文件夹:同一目录里的 jsondata(书目缓存)不是书
			for (File file : files) {
				if (file.isDirectory()) {
					names.add(file.getName());
				}
			}
		}
		return names;
	}

	/**
	 * True for files and directories alike.
	 */
	public static boolean hasPath(String path) {
		return new File(getSDPath(), path).exists();
	}
}
