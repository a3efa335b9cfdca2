/*
 * Static shared state: the item numbers the recognition engine uses for fields and for a
 * parameter, the guest currently open, and an app-wide room list. Tapping a guest in the room list
 * sets passenger before the stay screen opens, and the tests set it directly before building that
 * screen with type 1.
 */
package com.idcard;

import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：识别引擎的字段编号与参数编号，应用共用的旅客和房间列表
 */
public class GlobalData {

	// 识别引擎字段编号（GetFieldString）
	public static final int NAME = 1;// 姓名
	public static final int SEX = 2;// 性别
	public static final int FOLK = 3;// 民族
	public static final int BIRTHDAY = 4;// 出生日期
	public static final int ADDRESS = 5;// 住址
	public static final int NUM = 6;// 身份证号
	/**
	 * These lowercase constants are ints like the others and are separate from CardInfo's fields
	 * of the same names.
	 */
	public static final int issue = 7;// 签发机关
	public static final int period = 8;// 有效期限

	// 识别引擎参数编号（SetParam）
	public static final int T_SET_HEADIMG = 9;// 返回人像信息

	// 当前查看的旅客
	public static Passenger passenger;

	// 房间列表
	public static List<Room> roomList = new ArrayList<Room>();
}
