package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The backend replacement: stands in for the hotel front desk's backend (its SOAP web service, its UDP push
 * server, the outside systems that send notices and guests' bookings, the billing service of scan payment
 * and the update download), which can't be had. Plain JDK; all state is in memory, per hotel account.
 * <p>
 * On 127.0.0.1, one HTTP port (8018 by default):
 * <ul>
 * <li>POST /MobileService/services/Mobile: SOAP 1.1, operation GetResponse in any namespace, one string
 * parameter GetResponseRequest holding the app's {@code <Request name="…">} XML; the answer's one property
 * holds the {@code <Response error="…" return="…">} XML. Every operation of the app's Methods that the
 * backend serves is answered from what was sent before.</li>
 * <li>GET /: a small form for the outside systems.</li>
 * <li>POST /notice (form-urlencoded, or multipart/form-data with an attachment): a notice for a hotel.
 * Fields: {@code user} (the hotel's user name, required), {@code bt} (title, required), {@code nr} (content,
 * HTML, required), {@code fsr} (sender), {@code userunit} (sending unit), {@code file} (optional attachment,
 * multipart only). Answers 200 with "pushed" when the hotel's app got the push, "stored" when it is not
 * online; 400 with the reason otherwise.</li>
 * <li>POST /booking (form-urlencoded or multipart): a guest's booking of one of the hotel's rooms; it also
 * becomes a notice from "android_wx" whose content is the JSON {"id","name"} of the booking. Fields:
 * {@code user}, {@code roomno}, {@code checkname} (guest's name), {@code phone}, {@code checkintime} and
 * {@code checkouttime} (yyyy-MM-dd), {@code price} (yuan, e.g. 198.00); all required. Answers as /notice,
 * with the booking's id as "id=…" on the second line.</li>
 * <li>GET /pay?orderId=…: the page behind a scan payment's pay URL (shows the order; it pays nothing).</li>
 * <li>GET /update/NAME: the file offered by CheckUpdate, when the backend was started with one.</li>
 * </ul>
 * UDP push on its own port (4567 by default): see {@link Push}; when that port is taken the backend runs
 * without push (and says so on stderr).
 * <p>
 * Billing stand-in: Deposit and CheckOutPay by scan hand out a pay URL and an order id; CheckBill asks
 * {@link #billing}, which says unpaid. Only test code may set another Billing (for instance
 * {@code HotelBackend.billing = orderId -> true}); once CheckBill sees an order paid, the deposit or the
 * settlement is recorded as a cash one would be.
 * <p>
 * Run: {@code java backend.HotelBackend [--port 8018] [--udp 4567] [--update FILE]}.
 */
public final class HotelBackend {

	/** The billing service's answer whether a scan payment's order has been paid. */
	public interface Billing {
		boolean paid(String orderId);
	}

	/** Stand-in billing: no order is ever paid. Only test code sets another. */
	public static volatile Billing billing = orderId -> false;

	public static final String PATH = "/MobileService/services/Mobile";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	static final String[][] SEX = { { "1", "男" }, { "2", "女" } };
	static final String[][] NATION = { { "01", "汉族" }, { "02", "蒙古族" }, { "03", "回族" }, { "04", "藏族" },
			{ "05", "维吾尔族" }, { "06", "苗族" }, { "07", "彝族" }, { "08", "壮族" }, { "09", "布依族" }, { "10", "朝鲜族" },
			{ "11", "满族" }, { "12", "侗族" }, { "13", "瑶族" }, { "14", "白族" }, { "15", "土家族" }, { "16", "哈尼族" },
			{ "17", "哈萨克族" }, { "18", "傣族" }, { "19", "黎族" }, { "20", "傈僳族" }, { "21", "佤族" }, { "22", "畲族" },
			{ "23", "高山族" }, { "24", "拉祜族" }, { "25", "水族" }, { "26", "东乡族" }, { "27", "纳西族" }, { "28", "景颇族" },
			{ "29", "柯尔克孜族" }, { "30", "土族" }, { "31", "达斡尔族" }, { "32", "仫佬族" }, { "33", "羌族" }, { "34", "布朗族" },
			{ "35", "撒拉族" }, { "36", "毛南族" }, { "37", "仡佬族" }, { "38", "锡伯族" }, { "39", "阿昌族" }, { "40", "普米族" },
			{ "41", "塔吉克族" }, { "42", "怒族" }, { "43", "乌孜别克族" }, { "44", "俄罗斯族" }, { "45", "鄂温克族" },
			{ "46", "德昂族" }, { "47", "保安族" }, { "48", "裕固族" }, { "49", "京族" }, { "50", "塔塔尔族" }, { "51", "独龙族" },
			{ "52", "鄂伦春族" }, { "53", "赫哲族" }, { "54", "门巴族" }, { "55", "珞巴族" }, { "56", "基诺族" }, { "97", "其他" },
			{ "98", "外国血统中国籍人士" } };
	/** code, called, icon (the app's drawable), as the app's Room.Type */
	static final String[][] ROOMTYPE = { { "1", "单人房", "room1" }, { "2", "双人房", "room2" }, { "3", "三人房", "room3" },
			{ "4", "多人间", "roommany" }, { "8", "套房", "roomsuite" }, { "9", "其他", "roomother" } };

	/** a scan payment waiting for the billing service */
	private static final class Payment {
		Hotel hotel;
		String kind;
		Map<String, String> params;
		long money;
		boolean done;
	}

	private final HttpServer server;
	private final Push push;
	private final File updateFile;
	private final KeyPair keys;
	private final Map<String, Hotel> accounts = new HashMap<>();
	private final Map<String, Payment> payments = new HashMap<>();
	private long ids;
	private LocalDateTime lastRq = LocalDateTime.MIN;

	private HotelBackend(int httpPort, int udpPort, File updateFile) throws IOException {
		this.updateFile = updateFile;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		Push udp = null;
		try {
			udp = new Push(udpPort);
		} catch (SocketException e) {
			System.err.println("hotel backend: UDP port " + udpPort + " is not free, running without push: " + e);
		}
		push = udp;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		server.createContext(PATH, this::soap);
		server.createContext("/", this::form);
		server.createContext("/notice", this::notice);
		server.createContext("/booking", this::booking);
		server.createContext("/pay", this::pay);
		server.createContext("/update/", this::update);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "hotel-backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	/** Starts the backend on 127.0.0.1: HTTP on httpPort (0: any free one), UDP push on udpPort; updateFile may be null. */
	public static HotelBackend start(int httpPort, int udpPort, File updateFile) throws IOException {
		return new HotelBackend(httpPort, udpPort, updateFile);
	}

	public int httpPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		if (push != null) {
			push.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 8018, udp = 4567;
		File update = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port":
				port = Integer.parseInt(args[i + 1]);
				break;
			case "--udp":
				udp = Integer.parseInt(args[i + 1]);
				break;
			case "--update":
				update = new File(args[i + 1]);
				break;
			default:
				System.err.println("usage: java backend.HotelBackend [--port 8018] [--udp 4567] [--update FILE]");
				System.exit(2);
			}
		}
		HotelBackend backend = start(port, udp, update);
		System.out.println("SOAP:   http://127.0.0.1:" + backend.httpPort() + PATH);
		System.out.println("form:   http://127.0.0.1:" + backend.httpPort() + "/");
		System.out.println("push:   " + (backend.push == null ? "none" : "udp 127.0.0.1:" + backend.push.port()));
		System.out.println("update: " + (update == null ? "none offered" : update.getAbsolutePath()));
	}

	// ---------- the web service ----------

	private void soap(HttpExchange exchange) throws IOException {
		String namespace = "";
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", "POST a SOAP 1.1 envelope here");
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Element body = (Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0);
			Element operation = body == null ? null : firstElement(body);
			if (operation == null || !"GetResponse".equals(operation.getLocalName())) {
				fault(exchange, "unknown operation");
				return;
			}
			namespace = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
			Element request = null;
			for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "GetResponseRequest".equals(n.getLocalName())) {
					request = (Element) n;
				}
			}
			if (request == null) {
				fault(exchange, "GetResponseRequest missing");
				return;
			}
			String answer = answer(request.getTextContent());
			send(exchange, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
					+ "<ns:GetResponseResponse xmlns:ns=\"" + Answer.escape(namespace) + "\">"
					+ "<return>" + Answer.escape(answer) + "</return>"
					+ "</ns:GetResponseResponse></soap:Body></soap:Envelope>");
		} catch (Exception e) {
			fault(exchange, String.valueOf(e));
		}
	}

	private static void fault(HttpExchange exchange, String text) throws IOException {
		send(exchange, 500, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>" + Answer.escape(text) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>");
	}

	/** answers one request of the app ({@code <Request name="…">} XML) */
	synchronized String answer(String requestXml) {
		String name, username, password;
		List<Map<String, String>> params = new ArrayList<>();
		try {
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(requestXml))).getDocumentElement();
			name = request.getAttribute("name");
			username = childText(request, "Username");
			password = childText(request, "Userpwd");
			for (Node set = request.getFirstChild(); set != null; set = set.getNextSibling()) {
				if ("Parametersset".equalsIgnoreCase(set.getNodeName())) {
					for (Node p = set.getFirstChild(); p != null; p = p.getNextSibling()) {
						if (p instanceof Element) {
							Map<String, String> param = new LinkedHashMap<>();
							for (Node f = p.getFirstChild(); f != null; f = f.getNextSibling()) {
								if (f instanceof Element) {
									param.put(f.getNodeName().toLowerCase(), f.getTextContent());
								}
							}
							params.add(param);
						}
					}
				}
			}
		} catch (Exception e) {
			return Answer.error("请求格式错误").xml();
		}
		Map<String, String> param = params.isEmpty() ? new HashMap<>() : params.get(0);
		switch (name) {
		case "Regist":
			return regist(param).xml();
		case "SexDict":
			return dict(SEX).xml();
		case "NationDict":
			return dict(NATION).xml();
		case "ROOMTYPE":
			return dict(ROOMTYPE).xml();
		case "getPublicKey":
			return Answer.ok().ret(publicKeyXml()).xml();
		default:
			break;
		}
		Hotel hotel = username == null ? null : accounts.get(username);
		if (hotel == null) {
			return Answer.error(username == null ? "请先登录" : "用户名不存在").xml();
		}
		if (!hotel.password.equals(password)) {
			return Answer.error("密码错误").xml();
		}
		return operate(hotel, name, params, param).xml();
	}

	private Answer operate(Hotel hotel, String name, List<Map<String, String>> params, Map<String, String> param) {
		switch (name) {
		case "Login":
			return Answer.ok();
		case "Rooms":
			return hotel.rooms();
		case "AddRoom":
			return hotel.addRooms(params);
		case "UpdateRoom":
			return hotel.updateRoom(param);
		case "DelRoom":
			return hotel.deleteRooms(params);
		case "MODIFYPRICE":
			return hotel.modifyPrice(param);
		case "Checkinpic":
			return hotel.checkin(param);
		case "QueryPassenger":
			return hotel.query(param);
		case "ChangeRoom":
			return hotel.changeRoom(param);
		case "Checkout":
			return hotel.checkout(param);
		case "Deposit":
			return hotel.deposit(param);
		case "CheckOutPay":
			return hotel.checkOutPay(param);
		case "ReturnMoney":
			return hotel.returnMoney(param);
		case "CheckBill":
			return checkBill(hotel, param);
		case "RoomRate":
		case "RoomRateWeek":
		case "RoomRateMonth":
			return hotel.roomRate(name);
		case "QueryBillList":
			return hotel.billList(param);
		case "QueryBillDetail":
			return hotel.billDetail(param);
		case "Notice":
			return hotel.fetchNotices();
		case "NoticeCount":
			return hotel.noticeCount();
		case "NoticeReciept":
			return hotel.noticeReceipt(param);
		case "NoticeAppendix":
			return hotel.noticeAppendix(param);
		case "CheckUpdate":
			return updateFile == null ? Answer.ok().rows()
					: Answer.ok().row("url", "http://127.0.0.1:" + httpPort() + "/update/"
							+ URLEncoder.encode(updateFile.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
		case "OrderList":
			return hotel.orderList(param);
		case "ConfirmOrder":
			return hotel.confirmOrder(param);
		default:
			return Answer.error("不支持的请求：" + name);
		}
	}

	private Answer regist(Map<String, String> user) {
		String username = Hotel.trim(user.get("username"));
		if (username.isEmpty() || Hotel.trim(user.get("userpwd")).isEmpty()) {
			return Answer.error("请填写用户名和密码");
		}
		if (accounts.containsKey(username)) {
			return Answer.error("用户名已被注册");
		}
		user.put("username", username);
		accounts.put(username, new Hotel(this, user));
		return Answer.ok();
	}

	private static Answer dict(String[][] dict) {
		Answer answer = Answer.ok().rows();
		for (String[] d : dict) {
			answer.row("code", d[0], "called", d[1], "icon", d.length > 2 ? d[2] : null);
		}
		return answer;
	}

	/** the name of a dictionary code (the code itself when unknown) */
	static String called(String[][] dict, String code) {
		for (String[] d : dict) {
			if (d[0].equals(code)) {
				return d[1];
			}
		}
		return code;
	}

	String nextId() {
		return String.valueOf(++ids);
	}

	/** a notice's rq: its time, yyyyMMddHHmmss, one second on from the last when taken */
	String nextRq() {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		lastRq = now.isAfter(lastRq) ? now : lastRq.plusSeconds(1);
		return lastRq.format(Hotel.RQ);
	}

	// ---------- RSA ----------

	/** the public key as the app's RsaHelper reads it */
	private String publicKeyXml() {
		RSAPublicKey key = (RSAPublicKey) keys.getPublic();
		return "<RSAKeyValue><Modulus>" + base64(key.getModulus()) + "</Modulus><Exponent>"
				+ base64(key.getPublicExponent()) + "</Exponent></RSAKeyValue>";
	}

	private static String base64(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes[0] == 0) {
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		}
		return Base64.getEncoder().encodeToString(bytes);
	}

	/** a field as the app encrypted it with the public key (RSA/ECB/PKCS1Padding, base64); text that does not decrypt is plain */
	String decrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value.trim())), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return value;
		}
	}

	// ---------- billing stand-in ----------

	/** starts a scan payment; its return value for the app */
	String scanPayment(Hotel hotel, String kind, Map<String, String> params, long money) {
		Payment payment = new Payment();
		payment.hotel = hotel;
		payment.kind = kind;
		payment.params = params;
		payment.money = money;
		String orderId = LocalDateTime.now().format(Hotel.RQ) + nextId();
		payments.put(orderId, payment);
		return "error=ok;url=http://127.0.0.1:" + httpPort() + "/pay?orderId=" + orderId + ";orderId=" + orderId;
	}

	private Answer checkBill(Hotel hotel, Map<String, String> param) {
		String orderId = Hotel.trim(param.get("orderid"));
		Payment payment = payments.get(orderId);
		if (payment == null || payment.hotel != hotel) {
			return Answer.error("支付订单不存在");
		}
		boolean paid = billing.paid(orderId);
		if (paid && !payment.done) {
			payment.done = true;
			Hotel.Guest guest = hotel.stayingGuest(payment.params.get("passengerid"));
			if (guest != null && "Deposit".equals(payment.kind)) {
				hotel.recordDeposit(guest, payment.money, "扫码支付");
			} else if (guest != null) {
				hotel.settle(guest, payment.params, "扫码支付");
			}
		}
		return Answer.ok().row("status", paid ? "1" : "0");
	}

	// ---------- the outside systems' form ----------

	private void form(HttpExchange exchange) throws IOException {
		if (!"/".equals(exchange.getRequestURI().getPath())) {
			send(exchange, 404, "text/plain;charset=utf-8", "not found");
			return;
		}
		send(exchange, 200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<title>旅业通知与预订</title></head><body>"
				+ "<h2>发布通知</h2><form method=\"post\" action=\"/notice\" enctype=\"multipart/form-data\">"
				+ "<p>酒店用户名 <input name=\"user\"></p><p>标题 <input name=\"bt\"></p>"
				+ "<p>内容 <textarea name=\"nr\"></textarea></p><p>发送人 <input name=\"fsr\" value=\"公安局\"></p>"
				+ "<p>发布单位 <input name=\"userunit\" value=\"治安管理支队\"></p>"
				+ "<p>附件 <input type=\"file\" name=\"file\"></p><p><button>发布</button></p></form>"
				+ "<h2>客人预订</h2><form method=\"post\" action=\"/booking\">"
				+ "<p>酒店用户名 <input name=\"user\"></p><p>房间号 <input name=\"roomno\"></p>"
				+ "<p>预订人 <input name=\"checkname\"></p><p>电话 <input name=\"phone\"></p>"
				+ "<p>入住日期 <input name=\"checkintime\" placeholder=\"yyyy-MM-dd\"></p>"
				+ "<p>离店日期 <input name=\"checkouttime\" placeholder=\"yyyy-MM-dd\"></p>"
				+ "<p>总价(元) <input name=\"price\"></p><p><button>预订</button></p></form></body></html>");
	}

	private void notice(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		if (!readForm(exchange, fields, files)) {
			return;
		}
		String text;
		synchronized (this) {
			Hotel hotel = accounts.get(Hotel.trim(fields.get("user")));
			String bt = Hotel.trim(fields.get("bt")), nr = Hotel.trim(fields.get("nr"));
			if (hotel == null || bt.isEmpty() || nr.isEmpty()) {
				send(exchange, 400, "text/plain;charset=utf-8", hotel == null ? "no such hotel user" : "bt and nr are required");
				return;
			}
			byte[] file = files.get("file");
			hotel.addNotice(bt, nr, Hotel.trim(fields.get("fsr")), Hotel.trim(fields.get("userunit")),
					fields.get("file"), file == null || file.length == 0 ? null : file);
			text = delivered(hotel);
		}
		send(exchange, 200, "text/plain;charset=utf-8", text);
	}

	private void booking(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		if (!readForm(exchange, fields, new HashMap<>())) {
			return;
		}
		String text;
		synchronized (this) {
			Hotel hotel = accounts.get(Hotel.trim(fields.get("user")));
			String reason = null;
			for (String field : new String[] { "roomno", "checkname", "phone", "checkintime", "checkouttime", "price" }) {
				if (reason == null && Hotel.trim(fields.get(field)).isEmpty()) {
					reason = field + " is required";
				}
			}
			String price = Hotel.trim(fields.get("price"));
			if (hotel == null) {
				reason = "no such hotel user";
			} else if (reason == null && hotel.room(Hotel.trim(fields.get("roomno"))) == null) {
				reason = "no such room";
			} else if (reason == null && !price.matches("\\d+(\\.\\d{1,2})?")) {
				reason = "price is yuan, e.g. 198.00";
			}
			if (reason != null) {
				send(exchange, 400, "text/plain;charset=utf-8", reason);
				return;
			}
			Hotel.Booking b = hotel.addBooking(Hotel.trim(fields.get("roomno")), Hotel.trim(fields.get("checkname")),
					Hotel.trim(fields.get("phone")), Hotel.trim(fields.get("checkintime")),
					Hotel.trim(fields.get("checkouttime")),
					new BigDecimal(price).movePointRight(2).toBigInteger().toString());
			hotel.addNotice("预订通知", "{\"id\":\"" + b.id + "\",\"name\":\"" + b.checkname.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}",
					"android_wx", "android_wx", null, null);
			text = delivered(hotel) + "\nid=" + b.id;
		}
		send(exchange, 200, "text/plain;charset=utf-8", text);
	}

	/** pushes the count of waiting notices to the hotel's app */
	private String delivered(Hotel hotel) {
		if (push == null || !push.online(hotel.username)) {
			return "stored";
		}
		push.send(hotel.username, String.valueOf(hotel.waiting()));
		return "pushed";
	}

	private void pay(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> fields = new HashMap<>();
		parseUrlEncoded(query == null ? "" : query, fields);
		Payment payment;
		synchronized (this) {
			payment = payments.get(Hotel.trim(fields.get("orderId")));
		}
		if (payment == null) {
			send(exchange, 404, "text/plain;charset=utf-8", "no such order");
			return;
		}
		send(exchange, 200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>扫码支付</title>"
				+ "</head><body><h2>" + ("Deposit".equals(payment.kind) ? "押金" : "退宿结算") + "</h2><p>订单号 "
				+ Answer.escape(fields.get("orderId")) + "</p><p>金额 ￥" + String.format("%d.%02d", payment.money / 100,
						Math.abs(payment.money % 100)) + "</p><p>" + (billing.paid(fields.get("orderId")) ? "已支付" : "未支付")
				+ "</p></body></html>");
	}

	private void update(HttpExchange exchange) throws IOException {
		String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/update/".length()), StandardCharsets.UTF_8);
		if (updateFile == null || !updateFile.getName().equals(name) || !updateFile.isFile()) {
			send(exchange, 404, "text/plain;charset=utf-8", "no such update");
			return;
		}
		byte[] data = Files.readAllBytes(updateFile.toPath());
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(data);
		}
	}

	// ---------- HTTP helpers ----------

	/** reads a POSTed form (urlencoded or multipart); false when it answered an error already */
	private static boolean readForm(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain;charset=utf-8", "POST the form; see GET /");
			return false;
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			int at = type.indexOf("boundary=");
			if (at < 0) {
				send(exchange, 400, "text/plain;charset=utf-8", "multipart without boundary");
				return false;
			}
			parseMultipart(body, type.substring(at + "boundary=".length()).replace("\"", ""), fields, files);
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
		}
		return true;
	}

	private static void parseUrlEncoded(String text, Map<String, String> fields) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** multipart/form-data: a part with a filename goes to files (its name to fields), others to fields */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			partStart += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)); // CRLF before the delimiter
			String name = attribute(headers, "name"), filename = attribute(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, content);
					fields.put(name, filename);
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		in.transferTo(bos);
		return bos.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(data);
		}
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equalsIgnoreCase(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}
