/*
 * Routes each Methods value to one SOAP call and returns the Bundle that SoapOperator.post
 * produces. Each case builds a new SoapOperator and passes the method, the caller's list or null,
 * and the entity class used to read the reply, or null when none is read. A successful LOGIN also
 * fetches three dictionaries in turn and stores them through the app database. loadCityTable
 * replays SQL from a bundled asset inside one transaction.
 */
package com.dy.hotel.service;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dy.hotel.base.App;
import com.dy.hotel.service.entity.Bill;
import com.dy.hotel.service.entity.BillDetail;
import com.dy.hotel.service.entity.CheckBill;
import com.dy.hotel.service.entity.CheckOutPay;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Notice;
import com.dy.hotel.service.entity.OrderList;
import com.dy.hotel.service.entity.Passenger;
import com.dy.hotel.service.entity.PassengerDeposit;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.entity.RoomOrders;
import com.dy.hotel.service.entity.RoomRate;
import com.dy.hotel.service.entity.Update;
import com.dy.hotel.service.util.SoapOperator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class HotelService extends BaseService
{
	/**
	 * There is no default branch: a Methods value without a case leaves bundle null, and the
	 * caller gets null.
	 */
	public static <T> Bundle startService(Methods method, List<T> list)
	{
		Bundle bundle = null;
		switch (method)
		{
			case REGISTER:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, null);
				break;
			}
			case LOGIN:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				// Dictionaries are fetched only after a successful login, in the order sex,
				// nation, room type, each with a fresh SoapOperator and no arguments.
				if (bundle.getBoolean("requestOk"))
				{
					// 下载数据字典
					App.getDatabase().clearDate(Dict.class);
					// 获取性别字典
					SoapOperator soap = new SoapOperator();
					Bundle sexBundle = soap.post(Methods.SEXDICT, null, Dict.class);
					if (sexBundle.getBoolean("requestOk"))
					{
						@SuppressWarnings("unchecked")
						List<Dict> sex = (List<Dict>) sexBundle.getSerializable("result");
						// Each list is stored with its own type tag, so entries from the three
						// downloads can be told apart.
						updateDict(sex, "sex");
					}
					else
					{
						// On failure the login bundle is replaced and break leaves the switch,
						// skipping the rest. If nation fails, sex entries are already stored, room
						// types are never requested, and the caller gets nationBundle instead of
						// the login result.
						bundle = sexBundle;
						break;
					}
					// 获取民族字典
					soap = new SoapOperator();
					Bundle nationBundle = soap.post(Methods.NATIONDICT, null, Dict.class);
					if (nationBundle.getBoolean("requestOk"))
					{
						@SuppressWarnings("unchecked")
						List<Dict> nation = (List<Dict>) nationBundle.getSerializable("result");
						updateDict(nation, "nation");
					}
					else
					{
						bundle = nationBundle;
						break;
					}
					// 获取房间类型字典
					soap = new SoapOperator();
					Bundle roomTypeBundle = soap.post(Methods.ROOMTYPE, null, Dict.class);
					if (roomTypeBundle.getBoolean("requestOk"))
					{
						@SuppressWarnings("unchecked")
						List<Dict> roomType = (List<Dict>) roomTypeBundle.getSerializable("result");
						updateDict(roomType, "roomType");
					}
					else
					{
						bundle = roomTypeBundle;
						break;
					}
				}
				break;
			}
			case CHECKIN:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case CHANGE:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case CHECKOUT:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case SEARCH:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, Passenger.class);
				break;
			}
			case GETROOMS:
			{
				SoapOperator operator = new SoapOperator();
				// Room listing ignores the caller's list and sends no arguments. The notice,
				// room-order and rate queries that pass null do the same.
				bundle = operator.post(method, null, Room.class);
				break;
			}
			case ADDROOM:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case DELROOM:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case UPDATEROOM:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case CHECKIN_P:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case GETNOTICE:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, null, Notice.class);
				break;
			}
			case NOTICECOUNT:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, null, Notice.class);
				break;
			}
			case NOTICEAPP:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, Notice.class);
				break;
			}
			case NOTICERECEIPT:
			{
				SoapOperator operator = new SoapOperator();
				bundle = operator.post(method, list, null);
				break;
			}
			case UPDATE:
			{
				SoapOperator soapOperator = new SoapOperator();
				bundle = soapOperator.post(method, list, Update.class);
				break;
			}
			case RoomOrders:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, null, RoomOrders.class);
				break;
			}
			case OrderList:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, OrderList.class);
				break;
			}
			case ConfirmOrder:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, null);
				break;
			}
			case Deposit:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, PassengerDeposit.class);
				break;
			}
			case CheckOutPay:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, CheckOutPay.class);
				break;
			}
			case CheckBill:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, CheckBill.class);
				break;
			}
			case CheckOutCashPay:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, CheckOutPay.class);
				break;
			}
			case ReturnMoney:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, CheckOutPay.class);
				break;
			}
			case RoomRate:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, null, RoomRate.class);
				break;
			}
			case RoomRateWeek:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, null, RoomRate.class);
				break;
			}
			case RoomRateMonth:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, null, RoomRate.class);
				break;
			}
			case QueryBillList:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, Bill.class);
				break;
			}
			case QueryBillDetail:
			{
				SoapOperator soap = new SoapOperator();
				bundle = soap.post(method, list, BillDetail.class);
				break;
			}
			case MODIFYPRICE:
			{
				SoapOperator soapOperator = new SoapOperator();
				// A price change is read back as Room entities, while the other room edits pass no
				// result class.
				bundle = soapOperator.post(method, list, Room.class);
				break;
			}
			case getPublicKey:
			{
				SoapOperator soap = new SoapOperator();
				// Neither arguments nor a result class are passed, and nothing here stores the
				// reply in App.publicKey.
				bundle = soap.post(method, null, null);
				break;
			}
		}
		return bundle;
	}

	/**
	 * Sets the type on every item before writing it with the app database's update. An empty list
	 * writes nothing. A successful bundle whose result is null would throw NullPointerException at
	 * the loop.
	 */
	private static void updateDict(List<Dict> dict, String type)
	{
		for (Dict item : dict)
		{
			item.setType(type);
			App.getDatabase().update(item);
		}
	}

	@SuppressWarnings("unused")
	private void loadCityTable()
	{
		AssetManager assets = App.getApplication().getResources().getAssets();

		BufferedReader reader;
		String temp;
		StringBuffer contentSql = new StringBuffer();

		SQLiteDatabase db = App.getDatabase().getWritableDatabase();
		db.beginTransaction();
		try
		{
			reader = new BufferedReader(new InputStreamReader(assets.open("CountrySQL.txt")));
			// step counts the lines in the buffered statement. Trace: line A is appended with step
			// 1, so step becomes 2. Line B is appended with step 2, so A+B runs, the buffer is
			// emptied and step returns to 1. An odd final line is never executed.
			int step = 1;
			while ((temp = reader.readLine()) != null)
			{
				contentSql.append(temp);
				if (step == 2)
				{
					db.execSQL(contentSql.toString());
					contentSql.delete(0, contentSql.length());
					step = 1;
					continue;
				}
				step++;
			}
			// Reached only after the whole file is read. If an exception skips it, endTransaction
			// in finally discards every statement run so far.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}

}
