/*
 * multipart/form-data entity based on httpmime's MultipartEntity, with convenience addPart
 * overloads for a text value, a File and a named InputStream. Each overload wraps its value in the
 * matching body type and passes it to the inherited addPart, which records parts in the order they
 * are added.
 */
package com.framework.service.network.http;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * multipart/form-data请求体: addPart加入的文本, 文件和文件流依次写成各个part (由httpmime写出)
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity() {
		// A null boundary lets httpmime generate one; browser-compatible mode with UTF-8 keeps
		// non-ASCII field and file names readable.
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
	}

	public void addPart(String key, String value) {
		// Text parts are declared as text/plain with charset UTF-8, so Chinese values arrive
		// intact.
		addPart(key, new StringBody(value, ContentType.create("text/plain", "UTF-8")));
	}

	public void addPart(String key, File file, boolean isLast) {
		addPart(key, new FileBody(file));
	}

	public void addPart(String key, String fileName, InputStream fin, String type, boolean isLast) {
		// The stream is only read when the entity is written out, so it has to stay open until the
		// request is sent; fileName becomes the part's file name and type its content type, with
		// no charset.
		addPart(key, new InputStreamBody(fin, ContentType.create(type), fileName));
	}
}
