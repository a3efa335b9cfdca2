package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend replacement (stands in for the hotel backend's data of one hotel account): the
 * account's rooms, room prices by type, guests and their stays, deposits, settlements and refunds with
 * their bills, notices and guests' bookings, and the operations of the web service on them. Parameters come
 * as maps of lower-cased tag to text; amounts are in fen; times of stays are yyyyMMddHHmm.
 * Not thread-safe: HotelBackend calls it under its lock.
 */
final class Hotel {

	static final DateTimeFormatter RAW = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter RQ = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	static final class Room {
		String xh, roomno, bednum, roomtel, roomtype;
	}

	static final class Guest {
		String id, roomno, name, sex, nation, birthdate, idname, idcode, address, intime, outtime, picture;
		long money;
	}

	static final class Bill {
		String billid, roomno, billtype, paytype, paydeta, unitprice, guestId;
		long total;
		List<String[]> lines = new ArrayList<>(); // billname, billunitprice, billnum, billtotalprice
	}

	static final class Notice {
		String rq, nr, bt, fsr, userunit, filename, reciepttime;
		byte[] file;
		boolean fetched;
	}

	static final class Booking {
		String id, roomno, checkname, phone, checkintime, checkouttime, ordertime, price, flag = "0";
	}

	final String username;
	final String password;
	final Map<String, String> registration;
	final List<Room> rooms = new ArrayList<>();
	final Map<String, String> prices = new HashMap<>();
	final List<Guest> guests = new ArrayList<>();
	final List<Bill> bills = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Booking> bookings = new ArrayList<>();
	private final HotelBackend backend;

	Hotel(HotelBackend backend, Map<String, String> registration) {
		this.backend = backend;
		this.registration = registration;
		this.username = registration.get("username");
		this.password = registration.get("userpwd");
	}

	// ---------- rooms ----------

	Answer rooms() {
		Answer answer = Answer.ok().rows();
		List<Room> sorted = new ArrayList<>(rooms);
		sorted.sort(Comparator.comparing((Room r) -> r.roomno.length()).thenComparing(r -> r.roomno));
		for (Room r : sorted) {
			answer.row("xh", r.xh, "roomno", r.roomno, "bednum", r.bednum, "roomtel", r.roomtel,
					"roomtype", r.roomtype, "inside", String.valueOf(staying(r.roomno).size()),
					"unitprice", prices.getOrDefault(r.roomtype, "-1"), "stat", stat(r.roomno));
		}
		return answer;
	}

	/** -1 no booking, 1 a booking waits for confirmation, 0 a confirmed booking */
	private String stat(String roomno) {
		String stat = "-1";
		for (Booking b : currentBookings(roomno)) {
			if ("0".equals(b.flag)) {
				return "1";
			}
			stat = "0";
		}
		return stat;
	}

	Answer addRooms(List<Map<String, String>> params) {
		Set<String> numbers = new HashSet<>();
		for (Map<String, String> p : params) {
			String roomno = trim(p.get("roomno"));
			if (roomno.isEmpty() || trim(p.get("roomtype")).isEmpty()) {
				return Answer.error("请完善房间信息");
			}
			if (room(roomno) != null || !numbers.add(roomno)) {
				return Answer.error("房间已存在：" + roomno);
			}
		}
		for (Map<String, String> p : params) {
			Room r = new Room();
			r.xh = backend.nextId();
			r.roomno = trim(p.get("roomno"));
			r.bednum = nullToEmpty(p.get("bednum"));
			r.roomtel = nullToEmpty(p.get("roomtel"));
			r.roomtype = trim(p.get("roomtype"));
			rooms.add(r);
		}
		return Answer.ok();
	}

	/** UpdateRoom: the room's beds, telephone and type (its number stays) */
	Answer updateRoom(Map<String, String> p) {
		Room r = roomByXh(p.get("xh"));
		if (r == null) {
			return Answer.error("房间不存在");
		}
		if (p.get("bednum") != null) {
			r.bednum = p.get("bednum");
		}
		if (p.get("roomtel") != null) {
			r.roomtel = p.get("roomtel");
		}
		if (!trim(p.get("roomtype")).isEmpty()) {
			r.roomtype = trim(p.get("roomtype"));
		}
		return Answer.ok();
	}

	Answer deleteRooms(List<Map<String, String>> params) {
		List<Room> gone = new ArrayList<>();
		for (Map<String, String> p : params) {
			Room r = roomByXh(p.get("xh"));
			if (r == null) {
				return Answer.error("房间不存在");
			}
			if (!staying(r.roomno).isEmpty()) {
				return Answer.error("房间" + r.roomno + "内有旅客入住，退宿后才能删除");
			}
			gone.add(r);
		}
		rooms.removeAll(gone);
		return Answer.ok();
	}

	Answer modifyPrice(Map<String, String> p) {
		String type = trim(p.get("roomtype"));
		String price = trim(p.get("unitprice"));
		if (type.isEmpty() || !price.matches("\\d+")) {
			return Answer.error("请输入正确的房价");
		}
		prices.put(type, String.valueOf(Long.parseLong(price)));
		return Answer.ok().rows();
	}

	// ---------- guests ----------

	/** Checkinpic: the fields come RSA-encrypted once the app has the key (decrypt leaves plain text as it is) */
	Answer checkin(Map<String, String> p) {
		Guest g = new Guest();
		g.roomno = trim(backend.decrypt(p.get("roomno")));
		g.intime = trim(backend.decrypt(p.get("intime")));
		g.name = trim(backend.decrypt(p.get("name")));
		g.sex = trim(backend.decrypt(p.get("sex")));
		g.nation = trim(backend.decrypt(p.get("nation")));
		g.birthdate = trim(backend.decrypt(p.get("birthdate")));
		g.idname = trim(backend.decrypt(p.get("idname")));
		g.idcode = trim(backend.decrypt(p.get("idcode"))).toUpperCase();
		g.address = trim(backend.decrypt(p.get("address")));
		g.picture = p.get("picture");
		if (g.roomno.isEmpty() || g.name.isEmpty() || g.idcode.isEmpty()) {
			return Answer.error("请完善入住信息");
		}
		if (room(g.roomno) == null) {
			return Answer.error("房间不存在：" + g.roomno);
		}
		if (g.intime.isEmpty()) {
			g.intime = LocalDateTime.now().format(RAW);
		}
		g.id = backend.nextId();
		guests.add(g);
		return Answer.ok().ret(g.id);
	}

	/** QueryPassenger: the guests staying now who match every field given (name in part) */
	Answer query(Map<String, String> p) {
		String roomno = trim(p.get("roomno")), name = trim(p.get("name")), idcode = trim(p.get("idcode")),
				sex = trim(p.get("sex"));
		Answer answer = Answer.ok().rows();
		for (Guest g : staying(null)) {
			if ((roomno.isEmpty() || roomno.equals(g.roomno)) && (name.isEmpty() || g.name.contains(name))
					&& (idcode.isEmpty() || idcode.equalsIgnoreCase(g.idcode)) && (sex.isEmpty() || sex.equals(g.sex))) {
				answer.row("id", g.id, "roomno", g.roomno, "name", g.name, "sex", g.sex, "nation", g.nation,
						"birthdate", g.birthdate, "idname", g.idname, "idcode", g.idcode, "address", g.address,
						"intime", g.intime, "picture", g.picture, "money", String.valueOf(g.money));
			}
		}
		return answer;
	}

	Answer changeRoom(Map<String, String> p) {
		Guest g = stayingGuest(p.get("id"));
		String roomno = trim(p.get("roomno"));
		if (g == null) {
			return Answer.error("旅客不存在或已退宿");
		}
		if (room(roomno) == null) {
			return Answer.error("房间不存在：" + roomno);
		}
		g.roomno = roomno;
		return Answer.ok();
	}

	Answer checkout(Map<String, String> p) {
		Guest g = stayingGuest(p.get("id"));
		if (g == null) {
			return Answer.error("旅客不存在或已退宿");
		}
		g.outtime = trim(p.get("outtime")).isEmpty() ? LocalDateTime.now().format(RAW) : trim(p.get("outtime"));
		return Answer.ok();
	}

	// ---------- money ----------

	/**
	 * Deposit: payType 1 is cash, recorded at once; any other goes to scan payment. A cash failure is an
	 * error; a scan failure is "error=reason" in the return value, which the app shows.
	 */
	Answer deposit(Map<String, String> p) {
		boolean cash = "1".equals(p.get("paytype"));
		Guest g = stayingGuest(p.get("passengerid"));
		String money = trim(p.get("money"));
		String reason = g == null ? "旅客不存在或已退宿" : !money.matches("\\d+") || Long.parseLong(money) <= 0 ? "请输入正确的金额" : null;
		if (reason != null) {
			return cash ? Answer.error(reason).ret("error=" + reason) : Answer.ok().ret("error=" + reason);
		}
		if (cash) {
			recordDeposit(g, Long.parseLong(money), "现金");
			return Answer.ok().ret("error=ok");
		}
		return Answer.ok().ret(backend.scanPayment(this, "Deposit", p, Long.parseLong(money)));
	}

	void recordDeposit(Guest g, long money, String paytype) {
		g.money += money;
		Bill bill = bill(g, "押金", paytype, money);
		bill.lines.add(new String[] { "押金", String.valueOf(money), "1", String.valueOf(money) });
	}

	/**
	 * CheckOutPay: payType 1 is cash: the settlement is recorded and the stay ends; any other goes to scan
	 * payment of the difference (money). Failures as for Deposit.
	 */
	Answer checkOutPay(Map<String, String> p) {
		boolean cash = "1".equals(p.get("paytype"));
		Guest g = stayingGuest(p.get("passengerid"));
		String reason = g == null ? "旅客不存在或已退宿" : amounts(p);
		if (reason != null) {
			return cash ? Answer.error(reason).ret("error=" + reason) : Answer.ok().ret("error=" + reason);
		}
		if (cash) {
			settle(g, p, "现金");
			return Answer.ok().ret("error=ok");
		}
		return Answer.ok().ret(backend.scanPayment(this, "CheckOutPay", p, fen(p.get("money"))));
	}

	/** the settlement: bill 退宿 with its room and food lines; the stay ends at the checkout time */
	void settle(Guest g, Map<String, String> p, String paytype) {
		Bill bill = bill(g, "退宿", paytype, fen(p.get("total")));
		addCostLines(bill, p);
		endStay(g, p);
	}

	/** ReturnMoney: refunds the deposit left over (money is the negative difference); "error=…" otherwise */
	Answer returnMoney(Map<String, String> p) {
		Guest g = stayingGuest(p.get("passengerid"));
		String reason = g == null ? "旅客不存在或已退宿" : amounts(p);
		if (reason == null && fen(p.get("money")) >= 0) {
			reason = "没有需要退还的押金";
		}
		if (reason == null && -fen(p.get("money")) > g.money) {
			reason = "退款金额超过已交押金";
		}
		if (reason != null) {
			return Answer.ok().ret("error=" + reason);
		}
		long refund = -fen(p.get("money"));
		Bill bill = bill(g, "退押金", "现金", refund);
		addCostLines(bill, p);
		bill.lines.add(new String[] { "已交押金", String.valueOf(g.money), "1", String.valueOf(g.money) });
		bill.lines.add(new String[] { "退押金", String.valueOf(refund), "1", String.valueOf(refund) });
		endStay(g, p);
		return Answer.ok().ret("error=ok");
	}

	private String amounts(Map<String, String> p) {
		for (String key : new String[] { "roomfee", "foodfee", "total", "money" }) {
			if (!trim(p.get(key)).matches("(-?\\d+)?")) {
				return "金额不正确";
			}
		}
		return null;
	}

	private void addCostLines(Bill bill, Map<String, String> p) {
		String days = trim(p.get("checknum")).isEmpty() ? "1" : trim(p.get("checknum"));
		long roomFee = fen(p.get("roomfee"));
		long food = fen(p.get("foodfee"));
		bill.unitprice = String.valueOf(roomFee);
		bill.lines.add(new String[] { "房费", String.valueOf(roomFee), days,
				String.valueOf(Math.round(roomFee * Double.parseDouble(days))) });
		bill.lines.add(new String[] { "餐费", String.valueOf(food), "1", String.valueOf(food) });
	}

	private void endStay(Guest g, Map<String, String> p) {
		String out = trim(p.get("checkout"));
		g.outtime = out.isEmpty() ? LocalDateTime.now().format(RAW) : out;
	}

	private Bill bill(Guest g, String type, String paytype, long total) {
		Bill bill = new Bill();
		bill.billid = backend.nextId();
		bill.roomno = g.roomno;
		bill.guestId = g.id;
		bill.billtype = type;
		bill.paytype = paytype;
		bill.paydeta = LocalDateTime.now().format(SHOWN);
		bill.total = total;
		bills.add(bill);
		return bill;
	}

	Answer billList(Map<String, String> p) {
		String roomno = trim(p.get("roomno"));
		Answer answer = Answer.ok().rows();
		for (int i = bills.size() - 1; i >= 0; i--) {
			Bill b = bills.get(i);
			if (b.roomno.equals(roomno)) {
				Guest g = guest(b.guestId);
				answer.row("billid", b.billid, "roomno", b.roomno, "billtype", b.billtype, "paytype", b.paytype,
						"payname", g.name, "paydeta", b.paydeta, "unitprice", b.unitprice,
						"totalprice", String.valueOf(b.total), "passenger", g.name, "idcard", g.idcode,
						"gender", HotelBackend.called(HotelBackend.SEX, g.sex),
						"checkindata", shown(g.intime));
			}
		}
		return answer;
	}

	Answer billDetail(Map<String, String> p) {
		Answer answer = Answer.ok().rows();
		for (Bill b : bills) {
			if (b.billid.equals(p.get("billid"))) {
				for (String[] line : b.lines) {
					answer.row("billid", b.billid, "billname", line[0], "billunitprice", line[1], "billnum", line[2],
							"billtotalprice", line[3]);
				}
			}
		}
		return answer;
	}

	// ---------- statistics ----------

	/** RoomRate (days), RoomRateWeek, RoomRateMonth: the latest periods first */
	Answer roomRate(String kind) {
		Answer answer = Answer.ok().rows();
		LocalDate today = LocalDate.now();
		int count = "RoomRate".equals(kind) ? 7 : "RoomRateWeek".equals(kind) ? 4 : 6;
		for (int i = 0; i < count; i++) {
			LocalDate start, end;
			String date;
			if ("RoomRate".equals(kind)) {
				start = today.minusDays(i);
				end = start.plusDays(1);
				date = start.toString();
			} else if ("RoomRateWeek".equals(kind)) {
				start = today.with(DayOfWeek.MONDAY).minusWeeks(i);
				end = start.plusWeeks(1);
				date = start.format(DateTimeFormatter.ofPattern("MM-dd")) + "~"
						+ end.minusDays(1).format(DateTimeFormatter.ofPattern("MM-dd"));
			} else {
				start = today.withDayOfMonth(1).minusMonths(i);
				end = start.plusMonths(1);
				date = start.format(DateTimeFormatter.ofPattern("yyyy-MM"));
			}
			LocalDateTime from = start.atStartOfDay(), to = end.atStartOfDay();
			Set<String> occupied = new HashSet<>();
			int newGuests = 0;
			for (Guest g : guests) {
				LocalDateTime in = time(g.intime), out = g.outtime == null ? null : time(g.outtime);
				if (in.isBefore(to) && (out == null || out.isAfter(from)) && room(g.roomno) != null) {
					occupied.add(g.roomno);
				}
				if (!in.isBefore(from) && in.isBefore(to)) {
					newGuests++;
				}
			}
			int total = rooms.size();
			answer.row("date", date, "totalpeople", String.valueOf(total), "checkinnum", String.valueOf(occupied.size()),
					"nullnum", String.valueOf(total - occupied.size()), "newcheckin", String.valueOf(newGuests),
					"checkinrate", String.valueOf(total == 0 ? 0 : Math.round(occupied.size() * 100.0 / total)));
		}
		return answer;
	}

	// ---------- notices and bookings ----------

	Notice addNotice(String bt, String nr, String fsr, String userunit, String filename, byte[] file) {
		Notice n = new Notice();
		n.rq = backend.nextRq();
		n.bt = bt;
		n.nr = nr;
		n.fsr = fsr;
		n.userunit = userunit;
		n.filename = file == null ? null : filename;
		n.file = file;
		notices.add(n);
		return n;
	}

	int waiting() {
		int count = 0;
		for (Notice n : notices) {
			if (!n.fetched) {
				count++;
			}
		}
		return count;
	}

	/** Notice: the notices not fetched yet, which are fetched from then on */
	Answer fetchNotices() {
		Answer answer = Answer.ok().rows();
		for (Notice n : notices) {
			if (!n.fetched) {
				n.fetched = true;
				answer.row("rq", n.rq, "nr", n.nr, "bt", n.bt, "fsr", n.fsr, "userunit", n.userunit,
						"hzflag", n.reciepttime == null ? "1" : "0", "filename", n.filename, "hasapp", n.file == null ? "0" : "1");
			}
		}
		return answer;
	}

	Answer noticeCount() {
		return Answer.ok().row("count", String.valueOf(waiting()));
	}

	Answer noticeReceipt(Map<String, String> p) {
		Notice n = notice(p.get("rq"));
		if (n == null) {
			return Answer.error("通知不存在");
		}
		n.reciepttime = trim(p.get("reciepttime")).isEmpty() ? LocalDateTime.now().format(RAW) : trim(p.get("reciepttime"));
		return Answer.ok();
	}

	Answer noticeAppendix(Map<String, String> p) {
		Notice n = notice(p.get("rq"));
		if (n == null || n.file == null) {
			return Answer.error("通知没有附件");
		}
		return Answer.ok().row("filecontent", Base64.getEncoder().encodeToString(n.file), "filename", n.filename);
	}

	Notice notice(String rq) {
		for (Notice n : notices) {
			if (n.rq.equals(rq)) {
				return n;
			}
		}
		return null;
	}

	Booking addBooking(String roomno, String checkname, String phone, String checkintime, String checkouttime, String price) {
		Booking b = new Booking();
		b.id = backend.nextId();
		b.roomno = roomno;
		b.checkname = checkname;
		b.phone = phone;
		b.checkintime = checkintime;
		b.checkouttime = checkouttime;
		b.ordertime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		b.price = price;
		bookings.add(b);
		return b;
	}

	/** the room's bookings whose stay has not ended (a booking runs until its check-out day) */
	private List<Booking> currentBookings(String roomno) {
		List<Booking> list = new ArrayList<>();
		for (Booking b : bookings) {
			if (b.roomno.equals(roomno) && !day(b.checkouttime).isBefore(LocalDate.now())) {
				list.add(b);
			}
		}
		return list;
	}

	/** OrderList: one booking by id, else the room's bookings */
	Answer orderList(Map<String, String> p) {
		Answer answer = Answer.ok().rows();
		String id = trim(p.get("id"));
		for (Booking b : id.isEmpty() ? currentBookings(trim(p.get("roomno"))) : bookings) {
			if (id.isEmpty() || id.equals(b.id)) {
				answer.row("id", b.id, "roomno", b.roomno, "checkname", b.checkname, "phone", b.phone,
						"checkintime", b.checkintime, "checkouttime", b.checkouttime, "ordertime", b.ordertime,
						"price", b.price, "flag", b.flag);
			}
		}
		return answer;
	}

	/** ConfirmOrder: command 0 accepts the booking, 1 refuses it (it is gone) */
	Answer confirmOrder(Map<String, String> p) {
		for (Booking b : bookings) {
			if (b.id.equals(p.get("id"))) {
				if ("0".equals(p.get("command"))) {
					b.flag = "1";
				} else if ("1".equals(p.get("command"))) {
					bookings.remove(b);
				} else {
					return Answer.error("未知的订单操作");
				}
				return Answer.ok();
			}
		}
		return Answer.error("该订单已经被取消");
	}

	// ---------- look-ups ----------

	Room room(String roomno) {
		for (Room r : rooms) {
			if (r.roomno.equals(roomno)) {
				return r;
			}
		}
		return null;
	}

	private Room roomByXh(String xh) {
		for (Room r : rooms) {
			if (r.xh.equals(xh)) {
				return r;
			}
		}
		return null;
	}

	/** the guests staying now, in the room or (null) anywhere */
	List<Guest> staying(String roomno) {
		List<Guest> list = new ArrayList<>();
		for (Guest g : guests) {
			if (g.outtime == null && (roomno == null || g.roomno.equals(roomno))) {
				list.add(g);
			}
		}
		return list;
	}

	Guest stayingGuest(String id) {
		Guest g = guest(id);
		return g == null || g.outtime != null ? null : g;
	}

	private Guest guest(String id) {
		for (Guest g : guests) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	// ---------- text ----------

	static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** an amount in fen; none given is 0 */
	private static long fen(String s) {
		return trim(s).isEmpty() ? 0 : Long.parseLong(trim(s));
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** a yyyyMMddHHmm time (now when it is not one) */
	static LocalDateTime time(String raw) {
		try {
			return LocalDateTime.parse(trim(raw), RAW);
		} catch (RuntimeException e) {
			return LocalDateTime.now();
		}
	}

	private static String shown(String raw) {
		return time(raw).format(SHOWN);
	}

	/** the day a booking's time (yyyy-MM-dd …) falls on; today when it is not one */
	private static LocalDate day(String text) {
		try {
			return LocalDate.parse(trim(text).substring(0, 10));
		} catch (RuntimeException e) {
			return LocalDate.now();
		}
	}
}
