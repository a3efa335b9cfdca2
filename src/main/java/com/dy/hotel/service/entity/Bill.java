/*
 * Serializable holder for one bill, kept as text fields that are filled through setters and
 * printed by toString for logging. Every amount, date and identifier stays a String exactly as
 * set, so nothing here parses or checks values, and callers must convert unitprice or totalprice
 * before any arithmetic.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class Bill implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized Bill objects readable after fields are added,
     * since Java would otherwise derive a new id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String checkindata;
    private String idcard;
    private String gender;
    private String billtype;
    private String payname;
    private String paydeta;
    private String unitprice;
    private String paytype;
    private String roomno;
    private String totalprice;
    private String passenger;
    private String billid;

    public String getRoomno() {
        return roomno;
    }

    /**
     * Returns this, unlike the other setters, so a bill can be started as new Bill().setRoomno(no)
     * in one expression.
     */
    public Bill setRoomno(String roomno) {
        this.roomno = roomno;
        return this;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getPaydeta() {
        return paydeta;
    }

    public void setPaydeta(String paydeta) {
        this.paydeta = paydeta;
    }

    public String getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(String unitprice) {
        this.unitprice = unitprice;
    }

    public String getCheckindata() {
        return checkindata;
    }

    public void setCheckindata(String checkindata) {
        this.checkindata = checkindata;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    @Override
    public String toString() {
        // Prints key=value pairs joined by commas, with no trailing comma after totalprice; roomno
        // is not printed, so two bills that differ only by room produce the same text.
        StringBuffer sb = new StringBuffer();
        sb.append("billtype=" + billtype + ",");
        sb.append("paytype=" + paytype + ",");
        sb.append("payname=" + payname + ",");
        sb.append("paydeta=" + paydeta + ",");
        sb.append("unitprice=" + unitprice + ",");
        sb.append("checkindata=" + checkindata + ",");
        sb.append("idcard=" + idcard + ",");
        sb.append("gender=" + gender + ",");
        sb.append("passenger=" + passenger + ",");
        sb.append("billid=" + billid + ",");
        sb.append("totalprice=" + totalprice);
        return sb.toString();
    }

}
