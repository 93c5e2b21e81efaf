/*
 * Copies until read returns -1 and returns the total number of bytes moved.
 */
package com.brilazo.pack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy; neither stream is closed.
 */
public class IOUtils {

	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		// A read may fill only part of the buffer, so each pass writes just n bytes.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}
}
