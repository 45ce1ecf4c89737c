/*
 * Stand-in for the maker's utility library (not served): stream copying.
 */
package cc.zuv.ios;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Resourcer {

	/** Writes the stream to the file, making its folder, and closes the stream. */
	public static void write_stream(File file, InputStream is) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
			copy(in, os);
		}
	}

	public static long copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
			total += n;
		}
		os.flush();
		return total;
	}

}
