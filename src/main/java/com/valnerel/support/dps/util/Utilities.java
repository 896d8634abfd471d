package com.valnerel.support.dps.util;

import java.net.URI;

public class Utilities {

	/** The parts of the string between the separators, without empty ones. */
	public static String[] splitString(String str, String separator) {
		if (str == null || str.trim().length() == 0) {
			return new String[0];
		}
		String[] parts = str.split(separator);
		int count = 0;
		for (String part : parts) {
			if (part.trim().length() > 0) {
				parts[count++] = part.trim();
			}
		}
		String[] result = new String[count];
		System.arraycopy(parts, 0, result, 0, count);
		return result;
	}

	/** Whether the URI can be fetched: an http(s) URI with a host. */
	public static boolean isUrlAvailable(URI uri) {
		return uri != null && uri.getHost() != null
				&& ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
	}
}
