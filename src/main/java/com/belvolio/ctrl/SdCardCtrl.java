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
		new File(getSDPath(), dir).mkdirs();
	}

	public static List<String> getFilesName(String dir) {
		List<String> names = new ArrayList<String>();
		String[] files = new File(getSDPath(), dir).list();
		if (files != null) {
			for (String name : files) {
				names.add(name);
			}
		}
		return names;
	}

	public static boolean hasPath(String path) {
		return new File(getSDPath(), path).exists();
	}
}
