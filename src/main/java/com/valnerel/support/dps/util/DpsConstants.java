package com.valnerel.support.dps.util;

public class DpsConstants {

	public static boolean isValidString(String str) {
		return str != null && str.length() > 0 && !"null".equals(str);
	}
}
