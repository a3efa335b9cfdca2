package com.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import com.dy.hotel.TestSupport;
import com.dy.hotel.service.entity.Dict;
import com.framework.context.BaseActivity;
import com.framework.context.BaseApplication;
import com.framework.service.database.BaseSQLiteOpenHelper;
import com.framework.service.database.BaseShareReference;
import com.framework.service.network.ConnectHelper;
import com.framework.service.network.ResultException;
import com.framework.service.network.StreamWeaper;
import com.framework.service.network.http.HttpParam;
import com.framework.service.network.http.HttpRpc;
import com.framework.service.network.soap.SoapParams;
import com.framework.service.network.soap.SoapRpc;
import com.framework.system.FUtil;
import com.framework.system.Logs;
import com.framework.system.SysInfo;
import com.framework.system.file.FileFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The framework's services: RPC over HTTP and SOAP, ConnectHelper, files, time, logs, preferences, SQLite, crash report. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * msgcode 0 means success. Each property name is a setter name, so this parses into one Dict
	 * with code "1" and called "男".
	 */
	static final String ANSWER = "<root><msgcode>0</msgcode><class name=\"com.server.Dict\"><property name=\"setCode\">1</property>"
			+ "<property name=\"setCalled\">男</property></class></root>";

	/** a server on 127.0.0.1 that keeps the request body and answers with the given text */
	static HttpServer server(String[] answer, ByteArrayOutputStream request) throws Exception {
		// Port 0 lets the system choose a free port, which the tests read back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The request body is copied into the caller's buffer before the reply is sent. The reply
		// is read from a one-element array, so a test can change it between calls, as the SOAP
		// test does.
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(request);
			}
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void httpRpcPostsAFilePartAndParsesTheAnswer() throws Exception {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		HttpServer server = server(new String[] { ANSWER }, request);
		try {
			File photo = File.createTempFile("idcard", ".jpg");
			Files.write(photo.toPath(), "JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
			HttpParam param = new HttpParam("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
			param.put("name", "张三");
			param.put("photo", photo);
			// A File value makes the request multipart. The checks cover the plain part, the file
			// part with its filename, the raw file bytes, and the closing boundary ending in "--".
			List<Dict> answer = new HttpRpc().requestContent(param);
			assertEquals(1, answer.size());
			assertEquals("1", answer.get(0).getCode());
			assertEquals("男", answer.get(0).getCalled());
			String sent = request.toString("UTF-8");
			assertTrue(sent, sent.contains("name=\"name\"\r\n\r\n张三\r\n"));
			assertTrue(sent, sent.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
			assertTrue(sent, sent.contains("\r\n\r\nJPEG-BYTES\r\n"));
			assertTrue(sent, sent.trim().endsWith("--"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void httpRpcEncodesAQueryReleasesErrorsAndResumesAGzippedDownload() throws Exception {
		String[] query = { null };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Routing: /error answers 500. A Range header of the form "bytes=N-" gets 206 with the
			// bytes from N onward, and that check comes before /file, so a resumed download is not
			// gzipped. /file otherwise gets a gzipped body. Everything else gets 200.
			String path = exchange.getRequestURI().getPath(), range = exchange.getRequestHeaders().getFirst("Range");
			query[0] = exchange.getRequestURI().getRawQuery();
			byte[] body = (path.equals("/dict") ? ANSWER : "0123456789").getBytes(StandardCharsets.UTF_8);
			if (path.equals("/error")) {
				exchange.sendResponseHeaders(500, body.length);
			} else if (range != null && range.matches("bytes=\\d+-")) {
				// For "bytes=3-", substring(6, length − 1) is "3", so the body becomes "3456789".
				body = Arrays.copyOfRange(body, Integer.parseInt(range.substring(6, range.length() - 1)), body.length);
				exchange.sendResponseHeaders(206, body.length);
			} else if (path.equals("/file")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				// A length of 0 makes the JDK server send the body chunked, with no
				// Content-Length.
				exchange.sendResponseHeaders(200, 0);
			} else {
				exchange.sendResponseHeaders(200, body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			HttpParam param = new HttpParam(url + "/dict");
			// The value contains a space, "&" and "=", so the GET query has to escape them.
			param.put("name", "张 三&x=1");
			List<Dict> answer = new HttpRpc(HttpRpc.RequestType.GET).requestContent(param);
			assertEquals("男", answer.get(0).getCalled());
			// Values are percent-encoded as UTF-8, the space becomes %20 rather than "+", and
			// every pair ends with "&".
			assertEquals("name=%E5%BC%A0%20%E4%B8%89%26x%3D1&", query[0]);

			HttpRpc rpc = new HttpRpc();
			// A 500 makes requestContent throw SocketException, while requestStream returns
			// without throwing. Running the round three times on the same HttpRpc shows that a
			// failed call does not spoil the next one.
			for (int i = 0; i < 3; i++) {
				try {
					rpc.requestContent(new HttpParam(url + "/error"));
					fail("no error");
				} catch (SocketException e) {
				}
				rpc.requestStream(new HttpParam(url + "/error"), null);
			}
			StreamWeaper download = new StreamWeaper();
			rpc.requestStream(new HttpParam(url + "/file"), download);
			assertEquals("0123456789", new String(download.stream.readAllBytes(), StandardCharsets.UTF_8));
			// Setting currentSize to 3 makes the client send Range: bytes=3-. The server answers
			// 206 with the last 7 bytes, which the stream then yields.
			download.currentSize = 3;
			rpc.requestStream(new HttpParam(url + "/file"), download);
			assertEquals("3456789", new String(download.stream.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Wraps the answer as text inside <return> of a SOAP envelope. Escaping & and < is enough for
	 * text content.
	 */
	private static String soap(String answer) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:QueryDictResponse xmlns:ns=\"http://hotel/\"><return>" + answer.replace("&", "&amp;").replace("<", "&lt;")
				+ "</return></ns:QueryDictResponse></soap:Body></soap:Envelope>";
	}

	@Test
	public void soapRpcCallsTheOperationAndParsesTheAnswerOrItsError() throws Exception {
		String[] answer = { soap(ANSWER) };
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		HttpServer server = server(answer, request);
		try {
			SoapRpc rpc = new SoapRpc("http://127.0.0.1:" + server.getAddress().getPort() + "/services", "http://hotel/");
			SoapParams params = new SoapParams("QueryDict");
			params.put("type", "sex");
			Dict dict = rpc.requestObject(params);
			assertEquals("男", dict.getCalled());
			String sent = request.toString("UTF-8");
			// The body must name the operation and carry the parameter as a <type> element.
			assertTrue(sent, sent.contains("QueryDict") && sent.contains(">sex</type>"));

			// msgcode 2 with msginfo turns into a ResultException with that code and message.
			answer[0] = soap("<root><msgcode>2</msgcode><msginfo>无此字典</msginfo></root>");
			try {
				rpc.request(params);
				fail("no error");
			} catch (ResultException e) {
				assertEquals("2", e.getCode());
				assertEquals("无此字典", e.getMessage());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void connectHelperAnswersOnTheMainThread() {
		BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
		Object[] answer = new Object[2];
		// connect() shows a dialog and runs request() off the main thread, so result is false. It
		// then calls response() on the main thread, so answer[1] is true, and closes the dialog.
		new ConnectHelper(activity) {
			@Override
			public Object request() throws ResultException {
				return Looper.myLooper() == Looper.getMainLooper();
			}

			@Override
			public void response(Object result, ResultException e) {
				answer[0] = result;
				answer[1] = Looper.myLooper() == Looper.getMainLooper();
			}
		}.connect();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitFor(() -> answer[1] != null);
		assertEquals(false, answer[0]);
		assertEquals(true, answer[1]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ResultException[] failed = { null };
		// connectWithOutDialog still passes the ResultException thrown by request() to response(),
		// and the app toasts its message.
		new ConnectHelper(activity) {
			@Override
			public Object request() throws ResultException {
				throw new ResultException("房间不存在");
			}

			@Override
			public void response(Object result, ResultException e) {
				failed[0] = e;
			}
		}.connectWithOutDialog();
		TestSupport.waitFor(() -> failed[0] != null);
		assertFalse(ResultException.isSuccess(failed[0]));
		assertEquals("房间不存在", ShadowToast.getTextOfLatestToast());

		failed[0] = null;
		// Integer.valueOf("") throws NumberFormatException, not ResultException, yet response()
		// still receives a non-null ResultException and the dialog from connect() is closed.
		new ConnectHelper(activity) {
			@Override
			public Object request() throws ResultException {
				return Integer.valueOf("");
			}

			@Override
			public void response(Object result, ResultException e) {
				failed[0] = e;
			}
		}.connect();
		TestSupport.waitFor(() -> failed[0] != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fileFactoryStoresReadsAndRemovesFiles() throws Exception {
		// With external storage reported as mounted, FileFactory writes below the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = Environment.getExternalStorageDirectory() + "/photos";
		assertTrue(FileFactory.SaveBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), dir, "id.jpg"));
		File saved = FileFactory.getFile(dir + "/id.jpg");
		assertNotNull(saved);
		// file2String returns the file's bytes in Base64 with DEFAULT flags, or null for a file
		// that does not exist.
		assertEquals(Base64.encodeToString(Files.readAllBytes(saved.toPath()), Base64.DEFAULT), FileFactory.file2String(saved));
		assertNull(FileFactory.file2String(new File(dir, "none.jpg")));
		FileFactory.getStream(saved.getPath()).close();
		// After removeFile returns true, getFile gives null for the removed path instead of a
		// File.
		assertTrue(FileFactory.removeFile(saved.getPath()));
		assertNull(FileFactory.getFile(saved.getPath()));
	}

	@Test
	public void fUtilAndSysInfoConvertTimesAndKnowTheDevice() {
		// getFormatMillis returns the date's digits as a yyyyMMddHHmmss number, not epoch
		// milliseconds. getFormatDbString turns such digits back into the given pattern.
		assertEquals(20160315102000L, FUtil.getFormatMillis("2016-03-15 10:20", "yyyy-MM-dd HH:mm"));
		assertEquals("2016-03-15 10:20", FUtil.getFormatDbString("20160315102000", "yyyy-MM-dd HH:mm"));
		assertEquals("2016-03-15", FUtil.getFormatTime(String.valueOf(FUtil.getTimeMillis("2016-03-15", FUtil.Format)), null));
		// A time of 0 formats as an empty string.
		assertEquals("", FUtil.getFormatTime(0, null));
		assertEquals(FUtil.getTimeMillis("2016-03-15", FUtil.Format), SysInfo.getFormatTime("2016-03-15", null));
		// SysInfo.getFormatTime accepts 12 digits for DBFormat and reads them with seconds at 00.
		assertEquals(FUtil.getTimeMillis("20160315102000", FUtil.DBFormat), SysInfo.getFormatTime("201603151020", FUtil.DBFormat));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), SysInfo.getCurrentTime("yyyy"));
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 15 o'clock: the default format counts the hours of the day from 0 to 23
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY)) % 24));
		try {
			String now = SysInfo.getCurrentTime(null);
			assertTrue(now, now.substring(8, 10).compareTo("15") >= 0);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertTrue(SysInfo.screenWidth > 0);
		assertEquals("1.0", SysInfo.versionName);
		// dp rounds half up: density 1.5 gives (int)(15 + 0.5) = 15.
		assertEquals((int) (10 * SysInfo.density + 0.5f), SysInfo.dp(10));
	}

	@Test
	public void logsDumpAnObjectsFieldsInADebugBuild() {
		// Logs only prints when flag holds FLAG_DEBUGGABLE; the old value is put back in finally
		// so other tests see it unchanged.
		int flag = ReflectionHelpers.getStaticField(Logs.class, "flag");
		ReflectionHelpers.setStaticField(Logs.class, "flag", ApplicationInfo.FLAG_DEBUGGABLE);
		try {
			Dict dict = new Dict();
			dict.setCode("1");
			// An object is logged as "Class:" plus its simple name, then one indented "name:value"
			// line per field; a String is logged as is. Both go to the "PoliceCheck" tag, and only
			// the last two entries are checked, because other code may log there too.
			Logs.e(dict);
			Logs.e("plain");
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PoliceCheck");
			assertTrue(logs.get(logs.size() - 2).msg.startsWith("Class:Dict\n"));
			assertTrue(logs.get(logs.size() - 2).msg.contains("    code:1\n"));
			assertEquals("plain", logs.get(logs.size() - 1).msg);
		} finally {
			ReflectionHelpers.setStaticField(Logs.class, "flag", flag);
		}
	}

	@Test
	public void baseShareReferenceKeepsValuesByFileAndKey() {
		// "file.key" keys split at the dot, so "hotel.weburl" and delete("hotel", "weburl") reach
		// the same entry. Saved strings come back trimmed, and a missing int returns the given
		// default (5 here).
		BaseShareReference.save("hotel.weburl", " http://127.0.0.1 ");
		BaseShareReference.save("hotel.remember", true);
		assertEquals("http://127.0.0.1", BaseShareReference.getString("hotel.weburl"));
		assertTrue(BaseShareReference.getBoolean("hotel.remember"));
		assertEquals(5, BaseShareReference.getInt("hotel.none", 5));
		BaseShareReference.save("hotel.rooms", 12);
		BaseShareReference.save("hotel.since", 20160315L);
		BaseShareReference.save("hotel.rate", 0.5f);
		BaseShareReference.saveData("hotel", "floors", 3);
		assertEquals(12, BaseShareReference.getInt("hotel.rooms"));
		assertEquals(20160315L, BaseShareReference.getLong("hotel.since"));
		assertEquals(0.5f, BaseShareReference.getFloat("hotel.rate"), 0f);
		assertEquals(3, BaseShareReference.getInt("hotel", "floors", 0));
		BaseShareReference.delete("hotel", "weburl");
		// A deleted string reads back as "" rather than null.
		assertEquals("", BaseShareReference.getString("hotel.weburl"));
		BaseShareReference.deleteAll("hotel");
		assertTrue(BaseShareReference.getAll("hotel").isEmpty());
	}

	private static Dict dict(String code, String called) {
		Dict dict = new Dict();
		dict.setCode(code);
		dict.setCalled(called);
		dict.setType(Dict.SEX);
		return dict;
	}

	@Test
	public void baseSQLiteOpenHelperStoresFindsAndDeletesEntities() {
		// update() is used here for both inserts. The count of 2 relies on no other Dict rows
		// being in the database, which has shared state for the app.
		BaseSQLiteOpenHelper db = BaseApplication.getDatabase();
		Dict male = dict("1", "男");
		db.update(male);
		db.update(dict("2", "女"));
		assertTrue(db.contains(male));
		assertEquals(2, db.select(Dict.class).size());
		// A select by example with called null matches on code alone and returns the 女 row.
		assertEquals("女", db.select(dict("2", null)).get(0).getCalled());
		assertEquals("男", db.get(Dict.class, "select * from t_Dict where code = ?", new String[] { "1" }).getCalled());
		db.delete(male);
		assertFalse(db.contains(male));
		// After the delete, get(Dict.class) returns the one row left, code 2.
		assertEquals("2", db.get(Dict.class).getCode());
	}

	@Test
	public void aCrashWritesItsReportAndFinishesTheActivities() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
		// The app's default handler is called directly. It writes a report into SysInfo.crashPath
		// with "STACK_TRACE:" followed by the trace, finishes the activity, and kills the process,
		// which Robolectric only records. listFiles gives no order, so reports[0] is whichever
		// file comes first.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("房态同步失败"));
		File[] reports = new File(SysInfo.crashPath).listFiles();
		assertNotEquals(0, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("STACK_TRACE:\njava.lang.IllegalStateException: 房态同步失败"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
