/*
 * Pairs each operation with a numeric code and a method name string, which are read through the
 * public code and method fields.
 */
package com.dy.hotel.service.entity;

public enum Methods {
		/**
		 * Codes are not contiguous and do not follow ordinal(): ADDROOM is 9 but DELROOM is 16,
		 * and ConfirmOrder is 32 right after OrderList at 25, so find a constant by its code
		 * field.
		 */
		REGISTER(0, "Regist"),
		LOGIN(1, "Login"),
		CHECKIN(2, "Checkin"),
		SEXDICT(3, "SexDict"),
		NATIONDICT(4, "NationDict"),
		SEARCH(5, "QueryPassenger"),
		CHANGE(6, "ChangeRoom"),
		CHECKOUT(7, "Checkout"),
		GETROOMS(8, "Rooms"),
		ADDROOM(9, "AddRoom"),
		DELROOM(16, "DelRoom"),
		UPDATEROOM(17, "UpdateRoom"),
		CHECKIN_P(18, "Checkinpic"),
		GETNOTICE(19, "Notice"),
		NOTICERECEIPT(20, "NoticeReciept"),
		NOTICECOUNT(21, "NoticeCount"),
		NOTICEAPP(22, "NoticeAppendix"),
		UPDATE(23, "CheckUpdate"),

        RoomOrders(24,"RoomOrders"),
		OrderList(25,"OrderList"),
		/**
		 * ConfirmOrder and CheckOutPay share simple names with entity classes in this package;
		 * outside the enum, write Methods.ConfirmOrder to mean the constant.
		 */
		ConfirmOrder(32,"ConfirmOrder"),
		NoticeOrder(33,"NoticeOrder"),
		Deposit(34,"Deposit"),
		CheckOutPay(35,"CheckOutPay"),
		CheckBill(36,"CheckBill"),
		CheckOutCashPay(37,"CheckOutCashPay"),
        ReturnMoney(38, "ReturnMoney"),
        RoomRate(39, "RoomRate"),
        RoomRateWeek(40, "RoomRateWeek"),
        RoomRateMonth(41, "RoomRateMonth"),
        QueryBillList(48,"QueryBillList"),
        QueryBillDetail(49,"QueryBillDetail"),

        ROOMTYPE(50, "ROOMTYPE"),
        MODIFYPRICE(51, "MODIFYPRICE"),

        getPublicKey(52, "getPublicKey");

        public int code;
		public String method;
		
		Methods(int code, String method) {
			this.code = code;
			this.method = method;
		}
	}
