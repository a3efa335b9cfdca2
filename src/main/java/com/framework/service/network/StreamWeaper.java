/*
 * Mutable public-field holder that pairs an InputStream with upload details (file name, MIME type)
 * or download progress (bytes done and total). The three-argument constructor fills only the
 * upload fields and leaves both sizes at 0.
 */
package com.framework.service.network;

import java.io.InputStream;

/**
 * 包装一个文件流: 上传时的文件名与MIME类型, 下载时的已下载大小(断点续传)与总大小
 */
public class StreamWeaper {
	public InputStream stream;
	public String fileName;
	public String contentType;
	public long currentSize;
	public long totalSize;

	public StreamWeaper() {
	}

	public StreamWeaper(InputStream stream, String fileName, String contentType) {
		this.stream = stream;
		this.fileName = fileName;
		this.contentType = contentType;
	}
}
