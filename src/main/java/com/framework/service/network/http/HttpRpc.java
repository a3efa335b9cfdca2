/*
 * Sends RequestParams through one Apache HttpClient per instance. A GET goes to the method name
 * plus the query string, and a POST goes to the method name with the body from getEntity().
 * requestContent() buffers a successful body and parses it with Parser. requestStream() hands the
 * open body to a StreamWeaper, resuming from its current size through a Range header. Both go
 * through sendRequest(), which retries some socket failures, while the interceptors set in
 * initHttpClient() ask for gzip and decompress gzip responses.
 */
package com.framework.service.network.http;

import com.framework.service.network.RequestParams;
import com.framework.service.network.StreamWeaper;
import com.framework.service.network.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRpc {
	public enum RequestType {
		POST, GET
	};

	private DefaultHttpClient httpClient;
	private HttpContext httpContext;
	private RequestType requestType = RequestType.POST;
	private final static int TIMEOUT = 6000;// ms
	private final static String UTF_8 = "UTF-8";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final String USER_AGENT = "UserAgent";
	private static final String VERSION = "1.1";
	private static final String HEADER_CHARSET = "charset";
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
	/**
	 * The retry loop counts down from this value to 0, so 1 means at most two attempts.
	 */
	private int maxRetryTimes = 1;

	public HttpRpc() {
		initHttpClient();
	}

	public HttpRpc(RequestType requestType) {
		this.requestType = requestType;
		initHttpClient();
	}

	@SuppressWarnings("unchecked")
    public <T> List<T> requestContent(RequestParams requestParams) throws Exception {
        try {
            HttpResponse httpResponse = sendRequest(requestParams);
            if (httpResponse == null) {
                throw new Exception();
            }
            StatusLine statusLine = httpResponse.getStatusLine();
            // Any status of 300 or more, redirects included, releases the connection by consuming
            // the body and is reported as a SocketException.
            if (statusLine.getStatusCode() >= 300) {
			EntityUtils.consume(httpResponse.getEntity());
			throw new SocketException();
		}
		// The whole body is buffered in memory. EntityUtils uses the response's declared charset
		// and falls back to UTF-8. The text goes to Parser.parse, whose result is cast unchecked
		// to List<T>.
		String content = EntityUtils.toString(new BufferedHttpEntity(httpResponse.getEntity()), UTF_8);
		return Parser.parse(content);
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * Writes the open body stream and its length into the wrapper's fields instead of returning
	 * them. On an error status or any exception, the fields are left unchanged.
	 */
	public void requestStream(RequestParams requestParams, StreamWeaper streamWeaper) {
		if (streamWeaper == null) {
			streamWeaper = new StreamWeaper();
		}
		try {
			// The bytes already received become the Range start; for example, currentSize 4096
			// sends "bytes=4096-".
			requestParams.setReloadSize(streamWeaper.currentSize);
			HttpResponse httpResponse = sendRequest(requestParams);
			if (httpResponse.getStatusLine().getStatusCode() < 300) {
				long length = httpResponse.getEntity().getContentLength();
				InputStream stream = httpResponse.getEntity().getContent();
				// The length is -1 when unknown, as with gzip bodies from InflatingEntity.
				// available() then counts only the bytes readable without blocking.
				if (length == -1) {
					length = stream.available();
				}
				// The stream is left open for the caller, who must read or close it so the pooled
				// connection is released.
				streamWeaper.stream = stream;
				streamWeaper.totalSize = length;
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 请求Parameter参数类型组成Request
	 */
	private HttpUriRequest getHttpUriRequest(RequestParams parameter) throws UnsupportedEncodingException {
		HttpUriRequest httpUriRequest;
		if (requestType == RequestType.GET) {

			httpUriRequest = new HttpGet(parameter.getMethodName() + parameter.toString());
		} else {// default POST
			HttpPost httpPost = new HttpPost(parameter.getMethodName());
			httpPost.setEntity(parameter.getEntity());
			// 此处默认使用编码的URL，如果URL中含有中文，没有编码，在获取URI时候，就Invalid了
			// TODO 解决URL没有转码，就被创建出URL的问题
			httpUriRequest = httpPost;
		}
		return httpUriRequest;
	}

	private HttpResponse sendRequest(RequestParams parameter) throws Exception {
		HttpUriRequest httpUriRequest = getHttpUriRequest(parameter);
		// 添加RANGE参数，请求断点文件 bytes=StartPosition-EndPosition //StartPosition 0表示文件起始位置
		// EndPosition 0 or not exists 表示文件结尾
		if (parameter.getReloadSize() > 0) {
			httpUriRequest.addHeader("RANGE", "bytes=" + parameter.getReloadSize() + "-");
		}

		HttpResponse httpResponse = null;
		// 对Socket异常进行重试， 会有一个重试原则 retryTimes
		for (int retryTimes = maxRetryTimes; retryTimes >= 0; retryTimes--) {
			long time = System.currentTimeMillis();
			try {
				httpResponse = httpClient.execute(httpUriRequest, httpContext);
				break;
			} catch (SocketException e) {
				if (retryTimes == 0) {
					throw e;
				}
			} catch (SocketTimeoutException e) {
				if (System.currentTimeMillis() - time > 3000) {
					throw e;
				} else if (retryTimes == 0) {
					throw e;
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return httpResponse;
	}

	private void initHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		// The same 6000 ms limit bounds waiting for a pooled connection, connecting, and each
		// socket read.
		ConnManagerParams.setTimeout(params, TIMEOUT); // 设定连接池获得连接的timeout
		HttpConnectionParams.setSoTimeout(params, TIMEOUT); // 设置socket通讯等待时间
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT); // 设置链接超时
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, UTF_8);
		// Produces the agent string "UserAgent/1.1".
		HttpProtocolParams.setUserAgent(params, String.format("UserAgent/%s", VERSION));

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager lets this one client serve concurrent calls.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		// Shared by every execute call on this instance; the synchronized wrapper guards its
		// attributes across threads.
		httpContext = new SyncBasicHttpContext(new BasicHttpContext());

		httpClient = new DefaultHttpClient(manager, params);
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(final HttpRequest request, final HttpContext context) {
				// A "charset: UTF-8" header is added to every request. gzip is requested only when
				// the caller set no Accept-Encoding header.
				request.addHeader(HEADER_CHARSET, UTF_8);
				// 添加 "Accept-Encoding: gzip"头
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);// 要求返回数据时采用gzip压缩
				}
			}
		});
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(final HttpResponse response, final HttpContext context) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Content-Encoding elements are compared case-insensitively, and a gzip match
					// wraps the entity so callers read decompressed bytes.
					Header encoding = entity.getContentEncoding();
					if (encoding != null) {
						for (HeaderElement element : encoding.getElements()) {
							if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
								response.setEntity(new InflatingEntity(response.getEntity()));
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Each getContent() call wraps a fresh GZIPInputStream around the wrapped stream. The length
	 * is reported as -1 because the decompressed size is unknown.
	 */
	private class InflatingEntity extends HttpEntityWrapper {
		public InflatingEntity(final HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			return -1;
		}
	}

}
