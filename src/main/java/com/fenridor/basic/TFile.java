/*
 * Writes replace a file's whole content after creating any missing parent folders; reads hand the
 * stream to TStream and decode it as UTF-8.
 */
package com.fenridor.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Whole-file reads and writes (UTF-8 for text); parent folders are made on write. */
public class TFile {

	public static void write(File file, String str) {
		write(file, str.getBytes(StandardCharsets.UTF_8));
	}

	/** Throws an unchecked exception wrapping the IOException on failure. */
	public static void write(File file, byte[] data) {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			// FileOutputStream truncates an existing file; the stream is closed even when the
			// write fails.
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(data);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike write, this passes IOException to the caller; the stream is closed whether or not
	 * reading succeeds.
	 */
	public static String read2Str(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return TStream.read2Str(is);
		} finally {
			is.close();
		}
	}
}
