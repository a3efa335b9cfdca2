/*
 * Serializable room record whose identity is its roomno: equals and hashCode both compare it
 * without regard to case, so rooms can be found in lists and kept in hash sets by number. The
 * nested Type enum maps the numeric roomtype ids to a label and a drawable resource. Three setters
 * return this for chaining.
 */
package com.dy.hotel.service.entity;

import com.dy.hotel.R;

import java.io.Serializable;
import java.util.Locale;

public class Room implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String xh;				//xh	房间序号
	private String roomno;			//roomno	房间编号
	private String bednum;			//bednum	床位数
	private String isallupdate;
	private String roomtel;			//roomtel	房间电话
	private String roomtype;		//roomtype	房间类型(单人房1，双人房2，三人房3，多人间4，套房8，其他9)
	private String inside;			//inside	房间所处位置
	private String unitprice;		//unitprice	房间单价
	private String stat;			//stat	房间状态（入住0,未入住1,停用2）
	
	
	public String getIsallupdate() {
		return isallupdate;
	}

	public void setIsallupdate(String isallupdate) {
		this.isallupdate = isallupdate;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public Room setUnitprice(String unitprice) {
		this.unitprice = unitprice;
		return this;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public Room() {}
	
	/**
	 * Sets only xh; every other field stays null until it is set.
	 */
	public Room(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getRoomno() {
		return roomno;
	}

	public Room setRoomno(String roomno) {
		this.roomno = roomno;
		return this;
	}

	public String getBednum() {
		return bednum;
	}

	public void setBednum(String bednum) {
		this.bednum = bednum;
	}

	public String getRoomtel() {
		return roomtel;
	}

	public void setRoomtel(String roomtel) {
		this.roomtel = roomtel;
	}

	public String getRoomtype() {
		return roomtype;
	}

	public Room setRoomtype(String roomtype) {
		this.roomtype = roomtype;
		return this;
	}

	public String getInside() {
		return inside;
	}

	public void setInside(String inside) {
		this.inside = inside;
	}
	
	/**
	 * Returns the same roomno as getRoomno; the two spellings are interchangeable.
	 */
	public String getRoomNo(){
		return roomno;
	}
	
	/**
	 * 房间类型枚举
	 */
	public enum Type {
		SINGLE("单人房", 1, R.drawable.room1),DOUBLE("双人房", 2, R.drawable.room2),TRIPLE("三人房", 3, R.drawable.room3), 
			DORM("多人间", 4, R.drawable.roommany), SUITE("套房", 8, R.drawable.roomsuite), OTHER("其他", 9, R.drawable.roomother);
		
		private String calld;
		private int id;
		private int resource;
		
		Type(String calld, int id, int resource) {
			this.calld = calld;
			this.id = id;
			this.resource = resource;
		}
		
		/**
		 * Returns the Chinese label, so a Type displays as its name when shown as text.
		 */
		@Override
		public String toString() {
			return calld;
		}
		
		public int getId() {
			return id;
		}
		
		public int getResource() {
			return resource;
		}
		
		/**
		 * Linear search over the six constants; an id with no constant, such as 5, returns null,
		 * so callers must check before calling getResource.
		 */
		public static Type getType(int id){
			Type[] types = Type.values();
			for (Type type : types) {
				if (type.getId() == id) {
					return type;
				}
			}
			return null;
		}
		
	}
	
	@Override
	public boolean equals(Object o) {
		// Two rooms are equal when their roomno values match ignoring case, e.g. "A101" and
		// "a101"; other fields such as stat are ignored.
		return o instanceof Room ? 
				roomno.equalsIgnoreCase(((Room) o).getRoomno()) : false;
	}
	
	@Override
	public int hashCode() {
		// Lowercases with Locale.ROOT so that "A101" and "a101" hash alike whatever the device
		// locale; a null roomno hashes to 0.
		return roomno == null ? 0 : roomno.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("xh=" + xh + ", ");
		sb.append("roomno=" + roomno + ", ");
		sb.append("bednum=" + bednum + ", ");
		sb.append("roomtel=" + roomtel + ", ");
		sb.append("roomtype=" + roomtype + ", ");
		sb.append("inside=" + inside + ", ");
		sb.append("unitprice=" + unitprice + ", ");
		sb.append("isallupdate=" + isallupdate + ", ");
		sb.append("stat=" + stat);
		return sb.toString();
	}

}
