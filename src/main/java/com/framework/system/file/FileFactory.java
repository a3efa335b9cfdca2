/*
 * Reads and writes files on external storage: it saves a bitmap as a JPEG, turns a file or stream
 * into Base64 text, finds an existing file, opens a stream on it and deletes a path. Each
 * path-based method first checks SysInfo.canRWSD(), and it reports refusal or failure by returning
 * false or null instead of throwing.
 */
package com.framework.system.file;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.framework.system.SysInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File 工具类<br> 
 * 功能说明: 
 * 该类主要功能为文件存取 <br>
 * 实现方案: <br>
 * 1.主要负责文件存取功能.<br>  
 */
public class FileFactory {
	
	/**
	 * 保存图片 <br> 
	 * 功能说明: 保存为JPEG格式图片<br>
	 * 参数说明: <br> 
	 * 			 1.Bitmap b 要存储的图片数据
	 * 			 2.String path 保存路径 
	 * 			 3.String filename 文件名 <br>
	 * 返回值:
	 * 			true 表示成功，false表示失败
	 */
	public static boolean SaveBitmap(Bitmap b, String path,String filename)
	{
		if (!SysInfo.canRWSD())return false;
		if (TextUtils.isEmpty(path) ||TextUtils.isEmpty(filename)) {
			return false;
		}
		boolean iss = false;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File filepath = new File(path + "/" + filename);
		try {
			if (!filepath.exists())
				filepath.createNewFile();
			FileOutputStream fos = new FileOutputStream(filepath);
			// Quality 100 is the top JPEG setting. True is returned only when compress succeeds. b
			// must be non-null, because only IO exceptions are caught.
			if (b.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
				iss = true;
			} else {
				fos.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return iss;
	}
	
	/** 
	 * 文件转换成字符串 <br>
	 * 功能说明: <br>
	 * 参数说明: <br>
	 * 			 1.file 要读取的文件对象
	 * 返回值: <br>
	 */
	public static String file2String(File file){
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// stream2String closes the stream, so the caller gets only the text, or null for a missing
		// or empty file.
		return stream2String(inputStream);
	}
	
	/**
	 * 输入流转换成字符串 base64编码
	 * @param stream
	 * @return
	 */
	public static String stream2String(InputStream stream){
		String result = null;
		try{
			// The buffer is sized by available() and filled by one read. For example, a 3-byte
			// file gives four Base64 characters plus the line terminator that Base64.DEFAULT
			// appends.
			int size = stream.available();
			/**
			 * 如果stream没有数据可读  则 size为0
			 */
			if(size > 0){
				byte [] buffer = new byte[size];
				int read = stream.read(buffer);
				if(read >= 0){
					result = new String(Base64.encode(buffer, Base64.DEFAULT));
				}
			}
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 根据给出绝对路径获得获取文件
	 * @param str_src_file_path
	 * @return
	 */
	public static File getFile(String str_src_file_path) {
		File result = null;
		if (SysInfo.canRWSD()&&!TextUtils.isEmpty(str_src_file_path)) {
			File file = new File(str_src_file_path);
			if (file.exists()) {
				result = file;
			}
		}
		return result;
	}
	
	/**
	 * 获得文件的输入流
	 * @param str_src_file_path
	 * @return
	 */
	public static InputStream getStream(String str_src_file_path) {
		InputStream result = null;
		if (SysInfo.canRWSD() && !TextUtils.isEmpty(str_src_file_path)) {
			File file = getFile(str_src_file_path);
			if (file != null) {
				try {
					// The caller must close the returned stream. A null result covers refused
					// access, an empty path, a missing file and a failed open.
					result = new FileInputStream(file);
				} catch (FileNotFoundException e) {
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 删除文件
	 * @param str_src_file
	 * @return
	 */
	public static boolean removeFile(String str_src_file) {
		boolean result = false;
		if (SysInfo.canRWSD() && !TextUtils.isEmpty(str_src_file)) {
			File file = new File(str_src_file);
			// File.delete also returns false for a missing file or a non-empty directory.
			result = file.delete();
		}
		return result;
	}
}
