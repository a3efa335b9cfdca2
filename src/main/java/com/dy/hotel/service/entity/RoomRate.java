/*
 * Serializable occupancy snapshot for one date: total, occupied, empty and newly occupied counts
 * plus the occupancy rate, all held as strings exactly as set. Nothing here derives checkinrate
 * from checkinnum and totalpeople or checks that checkinnum plus nullnum adds up, so each value
 * must be supplied.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class RoomRate implements Serializable {

    private static final long serialVersionUID = 1L;
    private String date;// 日期
    private String totalpeople; // 客房数量
    private String checkinnum;// 已入住数量
    private String nullnum; // 空房数量
    private String newcheckin; // 新增入住数量
    private String checkinrate; // 入住率

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalpeople() {
        return totalpeople;
    }

    public void setTotalpeople(String totalpeople) {
        this.totalpeople = totalpeople;
    }

    public String getCheckinnum() {
        return checkinnum;
    }

    public void setCheckinnum(String checkinnum) {
        this.checkinnum = checkinnum;
    }

    public String getNullnum() {
        return nullnum;
    }

    public void setNullnum(String nullnum) {
        this.nullnum = nullnum;
    }

    public String getNewcheckin() {
        return newcheckin;
    }

    public void setNewcheckin(String newcheckin) {
        this.newcheckin = newcheckin;
    }

    public String getCheckinrate() {
        return checkinrate;
    }

    public void setCheckinrate(String checkinrate) {
        this.checkinrate = checkinrate;
    }

    @Override
    public String toString() {
        // The output labels use camel case, e.g. checkInNum, while the fields and accessors are
        // lower case, so the log text differs from the field names for four of the six values.
        StringBuffer sb = new StringBuffer();
        sb.append("date=" + date + ", ");
        sb.append("totalpeople=" + totalpeople + ", ");
        sb.append("checkInNum=" + checkinnum + ", ");
        sb.append("nullNum=" + nullnum + ", ");
        sb.append("newCheckIn=" + newcheckin + ", ");
        sb.append("checkInRate=" + checkinrate);
        return sb.toString();
    }

}
