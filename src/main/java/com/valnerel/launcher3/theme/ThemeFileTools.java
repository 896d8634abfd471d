/*
 * Copies theme data into the app's private files directory from assets, from a filesystem path or
 * from another app's private files. It also saves bitmaps as PNG into a directory and reads every
 * file of a directory back as bitmaps. The methods share no state, so calls may come in any order,
 * and each one catches and prints its failures and returns false or an empty list instead of
 * throwing.
 */
package com.valnerel.launcher3.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeFileTools {

	/**
	 * 从assets或sd卡读取主题文件，并复制到应用私有目录
	 * 
	 * @param fileName
	 * @param path
	 * @param isSdcard
	 * @return
	 */
	public  boolean retrieveApkFromAssets(Context context, String fileName,
			String path, boolean isSdcard) {
		// Stays false unless every byte was copied and both streams closed; any IOException,
		// including a missing source, leaves it false.
		boolean bRet = false;

		try {

			InputStream is;
			// With isSdcard true, fileName is a filesystem path; otherwise it names an entry in
			// the app's assets.
			if (isSdcard) {
				File f = new File(fileName);
				is = new FileInputStream(f);
			} else {

				is = context.getAssets().open(fileName);
			}
			// The previous copy is deleted before openFileOutput recreates it; path must be a
			// plain file name, since openFileOutput rejects path separators.
			deleteThemeFile(context, path);
			FileOutputStream fs = context.openFileOutput(path,
					Context.MODE_PRIVATE);

			// Copies in 1 KB chunks: a 2500-byte source takes reads of 1024, 1024 and 452 bytes
			// before read returns -1.
			byte[] temp = new byte[1024];
			int len = 0;
			while ((len = is.read(temp)) > 0) {
				fs.write(temp, 0, len);
			}
			fs.flush();
			fs.close();
			is.close();
			bRet = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	public boolean retrieveApkFromAssets(Context context, String fileName,
			String path) {
		return retrieveApkFromAssets(context, fileName, path, false);
	}

	public boolean saveBitmap(String filePath, String bitName, Bitmap mbitmap) {
		boolean result = false;
		File dir = new File(filePath);
		File file = new File(filePath, bitName);
		// mkdir creates only the last directory level, so the parent of filePath must already
		// exist or the method returns false.
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				return false;
			}
		}

		if (file.exists()) {
			file.delete();
		}

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			// PNG is lossless, so compress ignores the quality value 90.
			mbitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
			outStream.flush();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != outStream) {
				try {
					outStream.close();
					outStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return result;
	}

	public ArrayList<IconCache.ThemeBitmap> loadBitmap(String filePath) {

		ArrayList<IconCache.ThemeBitmap> BitmapList;
		BitmapList = new ArrayList<IconCache.ThemeBitmap>();
		File pathFile = new File(filePath);
		// listFiles returns null when filePath is not a readable directory, which leaves the list
		// empty; file order is not guaranteed.
		File[] files = pathFile.listFiles();
		if (files != null) {
			int size = files.length;
			FileInputStream fis = null;
			for (int index = 0; index < size; index++) {
				File file = files[index];
				String path = file.getPath();
				try {
					IconCache.ThemeBitmap themeBitmap = new IconCache.ThemeBitmap();
					fis = new FileInputStream(path);
					// decodeStream returns null for a file that isn't an image, and that file
					// still adds an entry with a null icon.
					Bitmap bmap = BitmapFactory.decodeStream(fis);
					themeBitmap.icon = bmap;
					themeBitmap.name = file.getName();
					BitmapList.add(themeBitmap);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return BitmapList;
	}

	public boolean loadFromOtherApp(Context otherAppContext,
			Context myAppContext, String filename) {

		boolean loaded = false;
		try {
			int bytesum = 0;
			int byteread = 0;

			// Reads from the other context's private files directory, so otherAppContext must
			// belong to the app that owns the file.
			FileInputStream inStream = otherAppContext.openFileInput(filename);
			// The copy always lands in launcher.theme and replaces any earlier copy there.
			FileOutputStream fs = myAppContext.openFileOutput(
					"launcher.theme", Context.MODE_PRIVATE);

			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; // 字节数 文件大小
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loaded;
	}

	public  boolean loadFromOtherApp(Context myAppContext, String filename) {

		boolean loaded = false;
		try {

			int bytesum = 0;
			int byteread = 0;

			// Here filename is a filesystem path, not a private-file name.
			FileInputStream inStream = new FileInputStream(filename);
			FileOutputStream fs = myAppContext.openFileOutput(
					"launcher.theme", Context.MODE_PRIVATE);

			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; // 字节数 文件大小
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loaded;

	}

	private void deleteThemeFile(Context context, String path) {
		// This is the location openFileOutput uses for the same name, so the old copy is removed
		// before it is rewritten.
		String mpath = context.getFilesDir() + "/" + path;
		File apkfile = new File(mpath);
		if (apkfile.exists()) {
			apkfile.delete();
		}
	}
}
