/*
 * Copies a stream in 8 KB reads until read returns -1 and returns all the bytes, or their UTF-8
 * text; the stream is left open for the caller to close.
 */
package com.fenridor.basic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a stream to its end. */
public class TStream {

	public static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	public static String read2Str(InputStream is) throws IOException {
		return new String(read(is), StandardCharsets.UTF_8);
	}
}
