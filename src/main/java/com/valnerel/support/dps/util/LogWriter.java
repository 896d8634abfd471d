package com.valnerel.support.dps.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends the push client's debug log to a file.
 */
public class LogWriter {
	private final Writer mWriter;

	private LogWriter(String path) throws IOException {
		mWriter = new FileWriter(path, true);
	}

	public static LogWriter open(String path) throws IOException {
		return new LogWriter(path);
	}

	public void print(String log) throws IOException {
		mWriter.write(log);
		mWriter.write('\n');
		mWriter.flush();
	}
}
