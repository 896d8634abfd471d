/*
 * Holds a theme package's descriptive fields; toString prints only packName and name.
 */
package com.valnerel.launcher3.theme;

public class ThemeVersion {
	public String packName;
	public String name;
	public String author;
	public int type;
	public int version;

	@Override
	public String toString() {
		return "packName:" + packName + "--" + name;

	}
}
