// Stand-in for the video SDK's utilities, and the chunked copy that its transfers share.
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.net.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SDKUtil {

	private static final int CHUNK = 1024;
	private static final long CHUNK_MILLIS = 20;

	/** The stack trace's text, its first maxLines lines, or all of them for -1. */
	public static String getExceptionFullMessage(Throwable t, int maxLines) {
		StringWriter text = new StringWriter();
		t.printStackTrace(new PrintWriter(text));
		String[] lines = text.toString().split("\n");
		int count = maxLines < 0 ? lines.length : Math.min(maxLines, lines.length);
		return String.join("\n", java.util.Arrays.copyOf(lines, count));
	}

	/**
	 * Copies a file in chunks, paced like a transfer, telling progress after each chunk. Returns
	 * false when the thread is interrupted before the end.
	 */
	public static boolean copy(File from, File to, Progress progress) throws IOException {
		long total = from.length();
		long done = 0;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[CHUNK];
			for (int n; ; done += n) {
				try {
					Thread.sleep(CHUNK_MILLIS);
				} catch (InterruptedException e) {
					return false;
				}
				if ((n = in.read(buffer)) < 0) {
					return true;
				}
				out.write(buffer, 0, n);
				progress.run(done + n, total);
			}
		}
	}
}
