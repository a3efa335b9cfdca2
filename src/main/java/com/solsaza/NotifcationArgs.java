/*
 * Holds the connection and heartbeat settings for the push service, and defines the key names used
 * to pass them. NotifyService.startService copies each getter into an intent extra under these
 * keys.
 */
package com.solsaza;

/**
 * 用来定义推送参数<br>
 * 
 * 
 */
public class NotifcationArgs {
	private String token = "", userName = "", ip = "";
	private int port = 0, defaultBreatTime, noResponseBreatTime;
	private boolean wakesUp;
	// ---------key------------
	public static final String Ip = "Ip", Push="push.",Port = "Port", UserName = "UserName",
			Token = "Token", DefaultBreatTime = "DefaultBreatTime",
			NoResponseBreatTime = "NoResponseBreatTime", WakesUp = "WakesUp";

	public NotifcationArgs(String token, String userName, String ip, int port) {
		this.token = token;
		this.userName = userName;
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 设置心跳参数<br>
	 * 
	 * @param defaultBreatTime
	 * @param noResponseBreatTime
	 * @param wakesUp
	 * @return NotifcationArgs
	 */
	public NotifcationArgs setHeartBreating(int defaultBreatTime,
			int noResponseBreatTime, boolean wakesUp) {
		this.defaultBreatTime = defaultBreatTime;
		this.noResponseBreatTime = noResponseBreatTime;
		this.wakesUp = wakesUp;
		// Returns this so it can be chained after the constructor. If it is not called, the three
		// heartbeat fields stay 0 and false.
		return this;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getDefaultBreatTime() {
		return defaultBreatTime;
	}

	public int getNoResponseBreatTime() {
		return noResponseBreatTime;
	}

	public boolean isWakesUp() {
		return wakesUp;
	}

}
