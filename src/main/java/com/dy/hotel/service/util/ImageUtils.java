/*
 * Static image helpers that can be chained: scaleImage decodes a file into a Bitmap of an exact
 * size, compressImage2Stream encodes a Bitmap as JPEG bytes in memory, and save2File writes those
 * bytes to a path. None of them keeps state between calls.
 */
package com.dy.hotel.service.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {

	/**
	 * 读取图片文件并缩放到指定大小
	 * 
	 * @param path
	 *            图片路径
	 * @return 图片不存在时为null
	 */
	public static Bitmap scaleImage(String path, int width, int height) {
		// decodeFile returns null for a missing or undecodable file, which is turned into a null
		// result instead of a crash in createScaledBitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// Scales to exactly width by height, so the aspect ratio is not kept; true turns on
		// filtering for smoother output.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把图片压缩成JPEG数据
	 * 
	 * @param quality
	 *            压缩质量 0-100
	 */
	public static ByteArrayOutputStream compressImage2Stream(Bitmap bitmap,
			int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null bitmap gives an empty stream rather than an exception.
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out;
	}

	/**
	 * 把数据写入文件
	 */
	public static void save2File(ByteArrayOutputStream stream, String path) {
		FileOutputStream fos = null;
		try {
			// Errors while opening or writing are printed and swallowed, so the method returns
			// normally whether or not the file was written.
			fos = new FileOutputStream(path);
			stream.writeTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// fos is null when the constructor threw, so there is nothing to close in that case.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
