/*
 * Points at one named file: the constructor only resolves the path, cacheData writes the bytes and
 * creates missing folders, and isCacheHTMLFile compares the file's age with the reload time.
 */
package ekim.cart.gamecardsvn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A page kept on the app's external storage under Define.CACHE_HTML_FOLDER (path taken through
 * Define.CURACT). isCacheHTMLFile tells whether the page has to be fetched again: it is missing or
 * older than Define.RELOAD_CACHE_HTML_TIME.
 */
public class Cache {
	private final String type;
	private final File file;

	public Cache(String type, String fileName) {
		this.type = type;
		this.file = new File(Utilities.getExternalPath(Define.CURACT) + File.separator + Define.CACHE_HTML_FOLDER, fileName);
	}

	public boolean isCacheHTMLFile() {
		if (!file.exists()) return true;
		// Both sides are in milliseconds; an age exactly equal to the limit still counts as fresh.
		return System.currentTimeMillis() - file.lastModified() > Define.RELOAD_CACHE_HTML_TIME;
	}

	public void cacheData(byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			System.out.println("Cache " + type + " " + file + " error: " + e.getMessage());
		}
	}
}
