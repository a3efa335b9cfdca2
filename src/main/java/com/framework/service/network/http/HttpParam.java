/*
 * Builds a POST body from the inherited parameter maps. Without file parameters, only string
 * values are form-encoded as UTF-8, and streams and byte arrays are not included. With files, a
 * MultipartEntity receives the string values, then each file, then each stream. Byte arrays are
 * again left out. The branch depends on files alone, so streams sent without any file take the
 * form-encoded path.
 */
package com.framework.service.network.http;

import com.framework.service.network.RequestParams;
import com.framework.service.network.StreamWeaper;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpParam extends RequestParams {

	public HttpParam(String methodName) {
		super(methodName);
	}

	/**
	 * 返回一个httpEntity对象，这个对象分为两类, UrlEncodeFormEntity类和MultipartEntity类.
	 * UrlEncodeFormEntity对象 url编码URL参数 MultipartEntity对象, 之直到末状态, 追加参数仅仅对状态有效
	 */
	@Override
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		if (fileParams.size() == 0) {// urlEntity
			List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : valueParams.entrySet()) {
				lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			return new UrlEncodedFormEntity(lparams, "UTF-8");

		} else {// 混合entity, 之需遍历一次,即到达末状态.
			HttpEntity httpEntity;
			MultipartEntity multipartEntity = new MultipartEntity();
			httpEntity = multipartEntity;
			for (String key : valueParams.keySet()) {
				multipartEntity.addPart(key, valueParams.get(key));
			}
			// 这个必须不成等于一次,追加文件时,需要标记文件的头和尾, 采用boolean标记
			int size = fileParams.size();
			int index = 0;
			// index is pre-incremented, so only the final entry of the loop gets true; for
			// example, three files get false, false, true.
			for (String key : fileParams.keySet())
				if (size == ++index) {
					multipartEntity.addPart(key, fileParams.get(key), true);
				} else
					multipartEntity.addPart(key, fileParams.get(key), false);

			// The counter and size are reset so the stream group gets its own final-entry flag,
			// independent of the files.
			size = streamParams.size();
			index = 0;
			for (String key : streamParams.keySet()) {
				StreamWeaper streamWeaper = streamParams.get(key);
				if (size == ++index) {
					multipartEntity.addPart(key, streamWeaper.fileName, streamWeaper.stream, streamWeaper.contentType,
							true);
				} else
					multipartEntity.addPart(key, streamWeaper.fileName, streamWeaper.stream, streamWeaper.contentType,
							false);
			}
			return httpEntity;
		}
	}

}
