package com.valnerel.support.dps.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 * 
 */
public class FileUtil {

	public static boolean copyFile(InputStream inputStream, OutputStream newStream) {
		boolean success = true;
		BufferedOutputStream outputStream = null;
		if (inputStream != null) {
			try {
				outputStream = new BufferedOutputStream(newStream);

				int byteread = 0;
				byte[] buffer = new byte[1024];
				while ((byteread = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, byteread);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	public static boolean copyFile(InputStream inputStream, String newPath) {
		boolean success = true;
		BufferedOutputStream outputStream = null;
		if (inputStream != null) {
			try {
				File newFile = new File(newPath);
				deleteFile(newPath);
				newFile.createNewFile();
				outputStream = new BufferedOutputStream(new FileOutputStream(newFile));

				int byteread = 0;
				byte[] buffer = new byte[1024];
				while ((byteread = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, byteread);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/test.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/test.txt
	 * @return 复制出错时为 false，否则为 true
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		boolean success = true;
		InputStream inStream = null;
		BufferedOutputStream outputStream = null;
		try {
			if (oldPath == null || oldPath.isEmpty()) {
				return success;
			}
			File oldfile = new File(oldPath);
			File newFile = new File(newPath);
			if (oldfile.exists()) { // 文件存在时
				deleteFile(newPath);
				newFile.createNewFile();
				inStream = new FileInputStream(oldPath); // 读入原文件
				outputStream = new BufferedOutputStream(new FileOutputStream(newFile));

				int byteread = 0;
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, byteread);
				}
				outputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public static void deleteFile(String filePath) {
		File apkfile = new File(filePath);
		if (apkfile.exists()) {
			apkfile.delete();
		}
	}

}
