/*
 * Notice record that DataBase maps to a table, with rq as the primary key; TableInject marks
 * filecontent and reciepttime as unInject and gives readed a default of "0". Three flags are
 * stored as strings and exposed as booleans, each with a different encoding, and notices sort
 * newest-first by rq read as a number.
 */
package com.dy.hotel.service.entity;

import com.framework.context.inject.TableInject;

import java.io.Serializable;

public class Notice implements Serializable, Comparable<Notice> {

	@TableInject(primaryKey = true)
	private String rq;
	private String nr;
	private String bt;
	private String fsr;
	private String userunit;
	private String hzflag;
	private String filename;
	private String hasapp;
	private String count;
	private String filepath;	//路径
	
	@TableInject(unInject = true)
	private String filecontent;
	
	@TableInject(unInject = true)
	private String reciepttime;
	
	@TableInject(defaultParam = "0")
	private String readed;
	
	public Notice() {}
	
	public Notice(String rq) {
		this.rq = rq;
	}

	public String getRq() {
		return rq;
	}

	public Notice setRq(String rq) {
		this.rq = rq;
		return this;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getFsr() {
		return fsr;
	}

	public void setFsr(String fsr) {
		this.fsr = fsr;
	}

	public String getUserunit() {
		return userunit;
	}

	public void setUserunit(String userunit) {
		this.userunit = userunit;
	}

	/**
	 * Here "0" means true, the opposite of readed: setHzflag(true) stores "0" and setHzflag(false)
	 * stores "1".
	 */
	public boolean getHzflag() {
		return hzflag.equals("0");
	}

	public Notice setHzflag(boolean hz) {
		this.hzflag = hz ? "0" : "1";
		return this;
	}

	/**
	 * Only "1" means read; any other stored value, including the default "0", reads as false.
	 */
	public boolean getReaded() {
		return readed.equals("1");
	}

	public Notice setReaded(boolean readed) {
		this.readed = readed ? "1" : "0";
		return this;
	}

	/**
	 * True for any value other than "0", e.g. "1" or "2"; the setter takes the raw string, not a
	 * boolean.
	 */
	public boolean getHasapp() {
		return !hasapp.equals("0");
	}

	public void setHasapp(String hasapp) {
		this.hasapp = hasapp;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getReciepttime() {
		return reciepttime;
	}

	public Notice setReciepttime(String reciepttime) {
		this.reciepttime = reciepttime;
		return this;
	}

	public String getFilecontent() {
		return filecontent;
	}

	public void setFilecontent(String filecontent) {
		this.filecontent = filecontent;
	}

	@Override
	public int compareTo(Notice another) {
		// Reverse numeric order on rq: rq 200 compares before rq 100, so a sorted list starts with
		// the largest rq; rq must parse as a long.
		return Long.parseLong(rq) > Long.parseLong(another.rq) ? -1 :
			Long.parseLong(rq) < Long.parseLong(another.rq) ? 1 : 0;
	}

	public int getCount() {
		// Falls back to 0 when count is null or not an integer, because parseInt throws and the
		// exception is swallowed.
		int i = 0;
		try {
			i = Integer.parseInt(count);
		} catch (Exception e) {}
		return i;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("rq=" + rq + ", ");
		sb.append("nr=" + nr + ", ");
		sb.append("bt=" + bt + ", ");
		sb.append("fsr=" + fsr + ", ");
		sb.append("userunit=" + userunit + ", ");
		sb.append("hzflag=" + hzflag + ", ");
		sb.append("hasapp=" + hasapp + ", ");
		sb.append("filename=" + filename + ", ");
		sb.append("filepath=" + filepath + ", ");
		sb.append("filecontent=" + filecontent + ", ");
		sb.append("count=" + count + ", ");
		sb.append("readed=" + readed);
		return sb.toString();
	}
	
}
