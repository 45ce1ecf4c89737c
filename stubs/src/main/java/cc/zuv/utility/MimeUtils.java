/*
 * Stand-in for the maker's utility library (not served): MIME types of file names.
 */
package cc.zuv.utility;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class MimeUtils {

	private static final String DEFAULT_MIME = "application/octet-stream";

	private static final List<String> IMAGE_EXTS = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".tif", ".tiff");

	public static String guessMimeByFileName(String filename) {
		String mime = filename == null ? null : URLConnection.getFileNameMap().getContentTypeFor(filename);
		return mime != null ? mime : DEFAULT_MIME;
	}

	/** The type the system sees in the file, else the one its name gives. */
	public static String guessFileMimeType(String path) {
		try {
			String mime = Files.probeContentType(Paths.get(path));
			return mime != null ? mime : guessMimeByFileName(path);
		} catch (IOException e) {
			return guessMimeByFileName(path);
		}
	}

	/** Whether an extension with its dot names an image. */
	public static boolean isImageExt(String ext) {
		return ext != null && IMAGE_EXTS.contains(ext.toLowerCase());
	}

}
