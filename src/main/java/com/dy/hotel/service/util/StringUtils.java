/*
 * String, money, date, resource and payment-reply helpers that work independently of each other;
 * money values arrive either as integer fen or as decimal strings, and the two formats use
 * different helpers.
 */
package com.dy.hotel.service.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.dy.hotel.service.entity.CheckOutPayBack;
import com.dy.hotel.service.entity.Dict;
import com.dy.hotel.service.entity.OrderNotice;
import com.example.test.RsaHelper;
import com.framework.context.BaseApplication;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringUtils {

	/**
	 * 判断字符串是否为null
	 * 
	 */
	public static boolean isNull(String str) {
		// Whitespace-only strings are not treated as null.
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断密码的长度是否不小于6
	 * 
	 * @param str
	 * @return
	 */
	public static boolean PWLength(String str) {
		if (isNull(str)) {
			return false;
		} else {
			if (str.length() < 6) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Reads the whole file in 1 KB chunks and returns one unwrapped Base64 line; an empty path, a
	 * missing file or a read error gives "".
	 */
	public static String file2String(String filePath) {
		String str = "";
		byte[] b = new byte[1024];
		if (!TextUtils.isEmpty(filePath)) {
			File imageFile = new File(filePath);
			if (imageFile.exists()) {
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(imageFile);
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					int len = -1;
					while ((len = inputStream.read(b)) != -1) {
						outputStream.write(b, 0, len);
						outputStream.flush();
					}

					outputStream.close();

					str = Base64.encodeToString(outputStream.toByteArray(),
							Base64.NO_WRAP);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		return str;
	}

	public static String formatPrice(int Price) {
		// Pads to at least three digits so there is always a yuan digit: 5 becomes "005" and then
		// "0.05", 12345 becomes "123.45".
		DecimalFormat df = new DecimalFormat("000");
		String PriceStr = df.format(Price);
		int priceLen = PriceStr.length();
		String priceYuan = PriceStr.substring(0, priceLen - 2);
		String priceJiao = PriceStr.substring(priceLen - 2);

		return priceYuan + "." + priceJiao;
	}

	/**
	 * 格式化金额(保留两位小数)
	 * 
	 * @param money
	 * @return
	 */
	public static String formatMoney(String money) {
		// Null throws here.
		money = money.trim();
		int inde = money.indexOf(".");
		if (money.indexOf(".") > -1) {
			if (inde == 0) {
				money = "0" + money;
				inde += 1;
			}
			// Cuts, without rounding, to two decimals: "12.345" becomes "12.34"; a leading dot
			// gets a zero first.
			money = money.substring(0, money.length() > (inde + 3) ? (inde + 3)
					: money.length());
			int len = money.length();
			// Pads to two decimals: "0.5" has len 3 and inde 1, so i starts at 1 and one "0" is
			// added, giving "0.50".
			for (int i = len - inde - 1; i < 2; i++) {
				money += "0";
			}
		} else {
			// "7" becomes "7.00", while "" stays "".
			if (money.length() != 0) {
				money += ".00";
			}
		}
		return money;
	}

	/**
	 * 将分转换为元（保留两位小数）
	 * 
	 * @param fen
	 * @return
	 */
	public static String fenToYuan(String fen) {
		if ("0".equals(fen)) {
			fen = "0.00";
		} else {
			// "123" gives "1.23" and "5" gives "0.05"; "" is returned unchanged, and null throws.
			int len = fen.length();
			if (len > 2) {
				fen = fen.substring(0, fen.length() - 2) + "."
						+ fen.substring(fen.length() - 2, fen.length());
			} else if (len == 2) {
				fen = "0." + fen;
			} else if (len == 1) {
				fen = "0.0" + fen;
			}
		}
		return fen;
	}

	public static CheckOutPayBack getCheckOutPayBack(String value) {
		// The prefix test ignores case, but the url= and orderId= keys are matched
		// case-sensitively; e.g. "error=OK;url=u;orderId=7" fills both, and a repeated key keeps
		// its last value.
		if (value == null || !value.toLowerCase().startsWith("error=ok")) {
			return null;
		}
		String[] arrays = value.split(";");
		String url_flag = "url=";
		String orderId_flag = "orderId=";
		CheckOutPayBack pay = new CheckOutPayBack();
		for (String string : arrays) {
			if (string.startsWith(url_flag)) {
				String url = string.substring(url_flag.length());
				pay.setUrl(url);
				continue;
			}
			if (string.startsWith(orderId_flag)) {
				String orderId = string.substring(orderId_flag.length());
				pay.setOrderId(orderId);
			}
		}
		return pay;
	}

	/**
	 * 计算两个日期之间相差的天数
	 * 
	 * @param smdate
	 *            较小的时间
	 * @param bdate
	 *            较大的时间
	 * @return 相差天数
	 */
	public static int daysBetween(Date smdate, Date bdate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting to yyyy-MM-dd and parsing back moves both dates to midnight, so time of
			// day is ignored; an earlier bdate gives a negative count.
			smdate = sdf.parse(sdf.format(smdate));
			bdate = sdf.parse(sdf.format(bdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		// Turns the long into an int; a value outside the int range throws NumberFormatException.
		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * 
	 * @param in
	 *            图片名
	 * @return
	 */
	public static int getIconId(String in) {
		PackageManager pm = BaseApplication.getContext().getPackageManager();
		// 获取当前的包名
		try {
			PackageInfo info = pm.getPackageInfo(BaseApplication.getContext()
					.getPackageName(), 0);
			// Reflects over the R class under the application's package name, taking the first
			// nested class whose name ends in "drawable" and reading its static int field named
			// in; any failure, such as a missing field, gives 0.
			Class<?> c = Class.forName(info.packageName + ".R");
			Class<?>[] subcls = c.getClasses();
			if (subcls == null) {
				return 0;
			}
			for (int i = 0; i < subcls.length; i++) {
				if (subcls[i].getName().endsWith("drawable")) {
					return subcls[i].getField(in).getInt(null);
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 得到房型的位置
	 * 
	 * @param code
	 * @param dict
	 * @return
	 */
	public static int getRoomtypeIndex(String code, List<Dict> dict) {
		for (int i = 0; i < dict.size(); i++) {
			if (code.equals(dict.get(i).getCode())) {
				return i;
			}
		}
		// A missing code also gives 0, the same as a match at the first entry; a null code throws.
		return 0;
	}

	/**
	 * 解析orderNotice的数据
	 * 
	 * @param jsonString
	 * @return
	 */
	public static OrderNotice getOrderNotice(String jsonString) {
		OrderNotice orders = new OrderNotice();
		Gson gson = new Gson();
		// The new instance made above is replaced by Gson's result, which is null for null input.
		orders = gson.fromJson(jsonString, OrderNotice.class);
		return orders;

	}

	public static String jiami(String str, String publickey) {
		String paramEn = null;
		// A null key returns str unchanged; if encryption throws, the result is null.
		if (publickey != null) {
			try {
				paramEn = RsaHelper.jiami(str, publickey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			paramEn = str;
		}
		return paramEn;
	}
}
