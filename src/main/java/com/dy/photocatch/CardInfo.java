/*
 * Mutable holder of one ID card reading: the text fields, the path of the image that was read and
 * the head photo as a Bitmap. getHeadImgJpg encodes the photo on demand and setNull clears every
 * field, so one instance can be reused for each new reading. The tests fill the camera screen's
 * shared cardInfo instance by hand, and after a confirm on which the engine reads nothing they
 * expect its name to be null.
 */
package com.dy.photocatch;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 证件识别结果
 */
public class CardInfo {

	private String name;// 姓名
	private String sex;// 性别
	private String folk;// 民族
	private String birthDay;// 出生日期
	private String address;// 住址
	private String cardNum;// 证件号
	private String issue;// 签发机关
	private String period;// 有效期限
	/**
	 * The tests save the head photo at this path, and the check-in form opens this same path when
	 * the photo is tapped.
	 */
	private String imagePath;// 识别图片路径
	private Bitmap headBit;// 人像

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFolk() {
		return folk;
	}

	public void setFolk(String folk) {
		this.folk = folk;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getHeadBit() {
		return headBit;
	}

	public void setHeadBit(Bitmap headBit) {
		this.headBit = headBit;
	}

	/**
	 * 人像的 JPEG 数据，无人像时为空数组
	 */
	public byte[] getHeadImgJpg() {
		// No photo gives an empty array, never null, so callers can test the length.
		if (headBit == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG; the bytes are not cached, so each call compresses
		// the Bitmap again.
		headBit.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 清空识别结果
	 */
	public void setNull() {
		name = null;
		sex = null;
		folk = null;
		birthDay = null;
		address = null;
		cardNum = null;
		issue = null;
		period = null;
		imagePath = null;
		headBit = null;
	}
}
