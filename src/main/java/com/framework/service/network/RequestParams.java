/*
 * Collects request parameters by kind in four maps: strings, files, streams with a file name and
 * MIME type, and byte arrays. It also holds the target method name and a resume offset. Subclasses
 * turn the maps into a request body by overriding getEntity(), and toString() renders only the
 * string values as a query string. Because the maps are HashMaps, a repeated key replaces the
 * earlier value and iteration order is unspecified.
 */
package com.framework.service.network;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 存储参数，参数的参数值通过Map传入，要追加参数，可以通过put（）方法向Map插入参数
 * 
 */
public abstract class RequestParams {
	protected Map<String, String> valueParams = new HashMap<String, String>();
	protected Map<String, File> fileParams = new HashMap<String, File>();
	protected Map<String, StreamWeaper> streamParams = new HashMap<String, StreamWeaper>();
	protected Map<String, byte[]> byteParams = new HashMap<String, byte[]>();
	/**
	 * Byte offset to resume from, where 0 means none. The sender adds a Range header only when it
	 * is above 0. setReloadSize and setFileReload both write it.
	 */
	private long reload = 0;
	private String methodName;

	public RequestParams(String methodName) {
		this.methodName = methodName;
	}

	public long getReloadSize() {
		return reload;
	}

	public void setReloadSize(long size) {
		this.reload = size;
	}

	/**
	 * 下载文件时，重新下载的文件大小
	 * 
	 * @param size
	 */
	public void setFileReload(long size) {
		this.reload = size;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * 加入 key ， value 到connector中，如果已有相同的key，就替换原来的值
	 */
	public void put(String key, String value) {
		valueParams.put(key, value);
	}

	/**
	 * 向connector 加入file类型的参数
	 * 
	 * @param key
	 * @param file
	 */
	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	public void put(String key, byte[] b) {
		byteParams.put(key, b);
	}

	/**
	 * 加入一个文件流
	 * 
	 * @param key
	 * @param inputStream
	 * @param name 文件名
	 * @param mimeType MIME类型
	 * 
	 */
	public void put(String key, InputStream inputStream, String name, String mimeType) {
		streamParams.put(key, new StreamWeaper(inputStream, name, mimeType));
	}

	/**
	 * 加入一个文件流
	 * 
	 * @param key
	 * @param inputStream
	 * 
	 */
	public void put(String key, InputStream inputStream) {
		streamParams.put(key, new StreamWeaper(inputStream, "FILE", "application/octet-stream"));
	}

	public HttpEntity getEntity() throws UnsupportedEncodingException {
		// The base returns null, so a POST built from a plain RequestParams carries no body.
		return null;
	};

	// 此Api只能将String, 类型的参数改为URL格式
	@Override
	public String toString() {
		if (valueParams.size() == 0) {
			return "";
		}
		// Each pair ends with "&", so {a: "x y"} gives "?a=x%20y&". An empty map gives "", which
		// leaves an appended URL unchanged.
		StringBuffer params = new StringBuffer("?");
		for (String key : valueParams.keySet()) {
			params.append(Uri.encode(key)).append("=").append(Uri.encode(valueParams.get(key))).append("&");
		}
		return params.toString();
	}
}
