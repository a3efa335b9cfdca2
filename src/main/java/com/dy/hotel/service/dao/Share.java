/*
 * Key names for values kept through BaseShareReference: a first-use flag, abc, the user's id and
 * name, and a notice count.
 */
package com.dy.hotel.service.dao;

import com.framework.service.database.BaseShareReference;

public class Share extends BaseShareReference {

	public static final String notFirstUse = "system.first";
	
	public static final String abc = "abc.abc";
	
	public static final String user_id = "user.id";
	
	public static final String userName = "user.name";

	public static final String notice_count = "notice.count";
	
}
