/*
 * Helpers for files and text: String2File decodes Base64 into a file under the app's external
 * files directory, openFile hands a file to another app through a VIEW intent typed by
 * getMIMEtype, and compareInput checks a string against comma-separated byte values built from its
 * UTF-16 code units.
 */
package com.dy.hotel.service.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.dy.hotel.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CommonUtils {
	
	/**
	 * Writes only when the file does not exist yet, so an existing file is returned untouched even
	 * if its content differs; a failed write is printed and the File is still returned.
	 */
	public static File String2File(String UnicodeString, String fileName) {
		byte[] data = Base64.decode(UnicodeString, Base64.DEFAULT);
		File f = new File(App.getContext().getExternalFilesDir(null)
				.getAbsolutePath() + File.separator + fileName);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				fos.write(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return f;
	}
	
	public static boolean openFile(Context context, File file){
		boolean flag = false;
		// The do/while(false) block lets break skip to return false for a missing, empty or
		// non-regular file.
		do {
			//检查文件是否存在
			if (file == null || file.length() <= 0 || !file.exists() ||
					!file.isFile()){
				break;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// 获取文件file的MIME类型
			String type = getMIMEtype(file.getName());
			// 设置intent的data和Type属性
			intent.setDataAndType(Uri.fromFile(file), type);
			// 跳转
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			flag = true;
		} while(false);
		return flag;
	}
	
	public static boolean openFile(Context context, String path){
		if (TextUtils.isEmpty(path))
			return false;
		File file = new File(path);
		return CommonUtils.openFile(context, file);
	}
	
	public static String getMIMEtype(String name) { 
		String type = "";
		// The extension is read as if from a URL, where a space empties the result: "my
		// report.pdf" becomes "my_report.pdf", giving "pdf".
		name = name.replace(" ", "_");
		// 取得扩展名
		String end = MimeTypeMap.getFileExtensionFromUrl(name);
		type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		if (TextUtils.isEmpty(type)){
			// Fallback treats the whole name as an extension, so a bare "pdf" still resolves;
			// otherwise the wildcard type is used.
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name);
			if (TextUtils.isEmpty(type))
				type = "*/*";
		}
		return type;
	} 
	
	/**
	 * @param s 中文汉字，十六进制 
	 * @param uencode 1,0,2,3
	 * @return
	 */
	public static boolean compareInput(String s, String uencode){
		boolean flag = false;
		do {
			if (TextUtils.isEmpty(s) || TextUtils.isEmpty(uencode)){
				break;
			}
			String[] strA = uencode.split(",", -1);
			byte[] byteA = new byte[strA.length];
			for (int i = 0; i < strA.length; i++) {
				// Entries must be signed bytes from -128 to 127; anything else throws
				// NumberFormatException out of this method.
				byteA[i] = Byte.parseByte(strA[i]);
			}
			if (Arrays.equals(byteA, Unicode2Byte(s))) {
				flag = true;
			}
		} while(false);

		return flag;
	}
	
	/**
	 * Little-endian UTF-16: "A" (0x0041) gives 65,0, so compareInput("A", "65,0") returns true.
	 */
	private static byte[] Unicode2Byte(String s) {
		int l = s.length();
		byte buf[] = new byte[l << 1];
		for (int i = 0, j = 0; i < l; i++) {
			char c = s.charAt(i);
			buf[j++] = (byte) (c & 0xff);
			buf[j++] = (byte) (c >> 8);
		}
		return buf;
	}

}
