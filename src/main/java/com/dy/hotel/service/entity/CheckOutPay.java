/*
 * Serializable record of a checkout payment: passenger and room, fee parts, totals, payment type
 * and check-in and check-out values, all as strings. Only setPassengerId returns this, so a chain
 * must start with it, e.g. new CheckOutPay().setPassengerId(id), and the remaining fields are set
 * by separate calls. toString prints all ten fields for logging.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class CheckOutPay implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payType;
    private String passengerId;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public CheckOutPay setPassengerId(String passengerId) {
        this.passengerId = passengerId;
        return this;
    }

    public String getRoomno() {
        return roomno;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }

    public String getFoodFee() {
        return foodFee;
    }

    public void setFoodFee(String foodFee) {
        this.foodFee = foodFee;
    }

    public String getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }

    public String getRoomFee() {
        return roomFee;
    }

    public void setRoomFee(String roomFee) {
        this.roomFee = roomFee;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCheckin() {
        return checkin;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public String getCheckout() {
        return checkout;
    }

    public void setCheckout(String checkout) {
        this.checkout = checkout;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Most fields are declared here below the accessors; they are part of the same object state as
     * payType and passengerId and are all printed by toString.
     */
    private String roomno;
    private String foodFee;
    private String checkNum;
    private String roomFee;
    /**
     * total and money are independent strings; nothing here derives total from roomFee plus
     * foodFee, so callers must supply each value.
     */
    private String total;
    private String money;
    private String checkin;
    private String checkout;

    @Override
    public String toString() {
        // Separates pairs with a comma and a space, where Bill uses a bare comma; payType is
        // printed near the end, not first.
        StringBuffer sb = new StringBuffer();
        sb.append("passengerId=" + passengerId + ", ");
        sb.append("roomno=" + roomno + ", ");
        sb.append("foodFee=" + foodFee + ", ");
        sb.append("checkNum=" + checkNum + ", ");
        sb.append("roomFee=" + roomFee + ", ");
        sb.append("total=" + total + ", ");
        sb.append("money=" + money + ", ");
        sb.append("payType=" + payType + ", ");
        sb.append("checkin=" + checkin + ", ");
        sb.append("checkout=" + checkout);
        return sb.toString();
    }

}
