/*
 * Serializable text record for one line of a bill: its id, name, unit price, quantity and total,
 * all kept as strings as set. setBillid returns this so it can start a chained build, while the
 * other setters return void.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class BillDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    private String billnum;// 账单数量
    private String billid;// 账单编号
    private String billname;// 账单名称
    /**
     * The total is stored, not computed from billunitprice times billnum, so the three values can
     * disagree if they are set separately.
     */
    private String billtotalprice;// 账单总额
    private String billunitprice;// 账单单价

    public String getBillid() {
        return billid;
    }

    public BillDetail setBillid(String billid) {
        this.billid = billid;
        return this;
    }

    public String getBillname() {
        return billname;
    }

    public void setBillname(String billname) {
        this.billname = billname;
    }

    public String getBillunitprice() {
        return billunitprice;
    }

    public void setBillunitprice(String billunitprice) {
        this.billunitprice = billunitprice;
    }

    public String getBillnum() {
        return billnum;
    }

    public void setBillnum(String billnum) {
        this.billnum = billnum;
    }

    public String getBilltotalprice() {
        return billtotalprice;
    }

    public void setBilltotalprice(String billtotalprice) {
        this.billtotalprice = billtotalprice;
    }

    @Override
    public String toString() {
        // The output order differs from the field order: billid, billname, billunitprice, billnum,
        // billtotalprice, joined by commas with no trailing separator.
        StringBuffer sb = new StringBuffer();
        sb.append("billid=" + billid + ",");
        sb.append("billname=" + billname + ",");
        sb.append("billunitprice=" + billunitprice + ",");
        sb.append("billnum=" + billnum + ",");
        sb.append("billtotalprice=" + billtotalprice);
        return sb.toString();
    }

}
