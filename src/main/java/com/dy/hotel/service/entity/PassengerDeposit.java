/*
 * Serializable text record of a deposit, holding money, passengerId, payType, roomno and checkNum,
 * with plain setters that return void. toString prints passengerId, roomno, checkNum, payType and
 * money, in that order, for logging.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class PassengerDeposit implements Serializable {

    /**
     * A fixed serialVersionUID, as in the other serializable entities, keeps stored or passed
     * instances readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Money stays a string, so a caller must parse it before comparing or summing deposits.
     */
    private String money;

    private String passengerId;
    private String payType;
    private String roomno;
    private String checkNum;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public String getRoomno() {
        return roomno;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }

    public String getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("passengerId=" + passengerId + ", ");
        sb.append("roomno=" + roomno + ", ");
        sb.append("checkNum=" + checkNum + ", ");
        sb.append("payType=" + payType + ", ");
        sb.append("money=" + money);
        return sb.toString();
    }

}
