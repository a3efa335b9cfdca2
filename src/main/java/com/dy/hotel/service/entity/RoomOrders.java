/*
 * Serializable type whose only member is its serialVersionUID.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

/**
 * 房间预订(RoomOrders 的返回行)；应用中没有发起该请求的地方，也没有读取它的成员
 */
public class RoomOrders implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
}
