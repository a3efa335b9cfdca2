package com.dy.hotel;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dy.hotel.base.App;
import com.dy.hotel.service.HotelService;
import com.dy.hotel.service.entity.Bill;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.PassengerDeposit;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.entity.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The guests' and payments' tests start from a front desk already in use: a fresh account logged in as the
 * app does (dictionaries in SQLite, server key fetched), rooms 101 and 102 at 200.00, and guests and bookings
 * made through the app's own service layer and the backend's booking form.
 */
final class GuestDesk {
	/** valid resident ID numbers */
	static final String ID1 = "110105199001010010", ID2 = "110105198512310029", ID3 = "440304197706150031";

	static String user;
	private static String base;

	private GuestDesk() {
	}

	static void open() {
		base = TestSupport.backend();
		user = "desk" + System.nanoTime();
		User u = new User().setUsername(user).setUserpwd("secret1");
		ok(HotelService.startService(Methods.REGISTER, Collections.singletonList(u)));
		App.user = u;
		ok(HotelService.startService(Methods.LOGIN, null));
		ok(HotelService.startService(Methods.ADDROOM, Arrays.asList(new Room().setRoomno("101").setRoomtype("1"),
				new Room().setRoomno("102").setRoomtype("1"))));
		ok(HotelService.startService(Methods.MODIFYPRICE,
				Collections.singletonList(new Room().setRoomtype("1").setUnitprice("20000"))));
		App.publicKey = ok(HotelService.startService(Methods.getPublicKey, null)).getString("returnValue");
	}

	/** checks a guest in (intime yyyyMMddHHmm, null for now) with a cash deposit in fen; the guest as stored */
	static Passenger checkIn(String room, String name, String idcode, String intime, int deposit) {
		Passenger p = new Passenger().setRoomno(room);
		p.setName(name);
		p.setSex("1");
		p.setNation("01");
		p.setBirthdate(idcode.substring(6, 14));
		p.setIdname("11");
		p.setIdcode(idcode);
		p.setAddress("北京市东城区东华门大街1号");
		p.setIntime(intime);
		String id = ok(HotelService.startService(Methods.CHECKIN_P, Collections.singletonList(p)))
				.getString("returnValue");
		if (deposit > 0) {
			PassengerDeposit d = new PassengerDeposit();
			d.setPassengerId(id);
			d.setMoney(String.valueOf(deposit));
			d.setRoomno(room);
			d.setPayType("1");
			ok(HotelService.startService(Methods.Deposit, Collections.singletonList(d)));
		}
		return guest(room, name);
	}

	/** the guests staying in the room now */
	@SuppressWarnings("unchecked")
	static List<Passenger> guests(String room) {
		return (List<Passenger>) ok(HotelService.startService(Methods.SEARCH,
				Collections.singletonList(new Room().setRoomno(room)))).getSerializable("result");
	}

	static Passenger guest(String room, String name) {
		for (Passenger p : guests(room)) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

	/** the room's bills, newest first */
	@SuppressWarnings("unchecked")
	static List<Bill> bills(String room) {
		return (List<Bill>) ok(HotelService.startService(Methods.QueryBillList,
				Collections.singletonList(new Bill().setRoomno(room)))).getSerializable("result");
	}

	/** a guest's booking of the room from the booking channel, staying from today to tomorrow */
	static void book(String room, String name, String phone) throws Exception {
		String form = "user=" + user + "&roomno=" + room + "&checkname=" + URLEncoder.encode(name, "UTF-8")
				+ "&phone=" + phone + "&checkintime=" + LocalDate.now() + "&checkouttime=" + LocalDate.now().plusDays(1)
				+ "&price=200.00";
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/booking").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(c.getResponseCode() == 200);
	}

	private static Bundle ok(Bundle bundle) {
		assertTrue(bundle.getString("error"), bundle.getBoolean("requestOk"));
		return bundle;
	}
}
