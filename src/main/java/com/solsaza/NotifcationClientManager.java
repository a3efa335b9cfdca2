/*
 * UDP push client built on the heartbeat service. start() checks its arguments and runs a receive
 * loop on a new thread; the loop logs in, starts the heartbeat, passes each datagram from the
 * server's address to readMessage(), then acknowledges it with REVEIVED. Login, heartbeat and
 * acknowledgment packets all reuse outPacket, which keeps the server address and only has its data
 * replaced before each send.
 */
package com.solsaza;

import android.text.TextUtils;

import com.framework.system.Logs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class NotifcationClientManager extends BaseClientManager {
	private DatagramSocket socket;
	DatagramPacket outPacket;
	private String token;
	private String userName;
	private String ip;
	private int port;
	private boolean runService = true;
	/**
	 * receive cuts incoming datagrams longer than 100 bytes to this size.
	 */
	byte[] inBuff = new byte[100];
	private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);

	public abstract void response(DataProtocol request, String content
			);

	public void start(final String userName, final String token, final String ip,
			final int port, final int defaultBreatTime, final int noResponseBreatTime,
			final boolean wakesUp) throws Exception {
		// Throws before any thread starts when ip, token or userName is empty or port is 0.
		if (TextUtils.isEmpty(ip)) {
			throw new Exception("ip can not be null");
		}
		if (port == 0) {
			throw new Exception("port can not be null or 0");
		}
		if (TextUtils.isEmpty(token)) {
			throw new Exception("token can not be null");
		}
		if (TextUtils.isEmpty(userName)) {
			throw new Exception("userName can not be null");
		}
		this.userName = userName;
		this.token = token;
		this.ip = ip;
		this.port = port;
		new Thread(new Runnable() {
			@Override
			public void run() {
				startService();
 			}
		}).start();
	}

 
	private void startService() {
		try {
			socket = new DatagramSocket();
			byte[] outBuff = new byte[100];
			// If ip cannot be resolved, getByName throws and the outer catch ends the thread
			// before login or heartbeat.
			outPacket = new DatagramPacket(outBuff, outBuff.length,
					InetAddress.getByName(ip), port);
			// 先发送登录包，让服务器得知本地使用的端口；发送失败时由 netChanged 在网络恢复后再登录
			try {
				login(userName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			startHeartBreating();
			while (runService) {
				try {
					socket.receive(inPacket);
					// Packets from any other address are dropped without an acknowledgment.
					if (!outPacket.getAddress().equals(inPacket.getAddress())) {
						continue;
					}
					String message= new String(inBuff, 0, inPacket.getLength());
					readMessage(message); 
					// 收到数据
					responseToService(userName); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() throws IOException {
		// Clearing the flag before closing the socket makes the blocked receive throw, so the loop
		// ends at its next check.
		runService = false;
		if (socket != null) {
			socket.close();
		}
	}
	/**
	 * 读取消息信息<BR>
	 * 功能说明:<BR>
	 * 参数说明:<BR>
	 * 
	 * @param message
	 */
	@Override
	protected void readMessage(String message) {
		DataProtocol dp = new DataProtocol(message);
		String content = dp.getContent();
		// REVEIVED packets only count as traffic for the heartbeat. All other messages go to
		// response() with their C: content.
		if (!dp.ResponseEQ(DataProtocol.REVEIVED)) {
			response(dp, content);
		}
		super.readMessage(message);
	}

	/**
	 * 登录<br>
	 * 功能说明:<br>
	 * 参数说明:<br>
	 * 
	 * @param userName
	 *            void
	 */
	public void login(String userName) throws IOException {
		DataProtocol dp = new DataProtocol();
		dp.setResponse(DataProtocol.LOGIN);
		dp.setToken(token);
		dp.setUserName(userName);
		byte[] buff = dp.encodeMessage().getBytes();
		outPacket.setData(buff);
		socket.send(outPacket);
	}

	/**
	 * 收到数据包 响应服务端<br>
	 * 功能说明:<br>
	 * 参数说明:<br>
	 * 
	 * @param userName
	 *            void
	 */
	private void responseToService(String userName) {
		DataProtocol dp = new DataProtocol();
		dp.setResponse(DataProtocol.REVEIVED);
		dp.setToken(token);
		dp.setUserName(userName);
		try {
			Logs.e("send received...");
			byte[] buff = dp.encodeMessage().getBytes();
			outPacket.setData(buff);
			socket.send(outPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * 网络改变
	 * @param stopDo
	 * void
	 */
	@Override
	protected void netChanged(boolean stopDo) {
		if(!stopDo){
			try {
				// Logs in again when a network becomes available. Any Exception is caught, so a
				// call made before startService has built the socket and outPacket is only logged.
				login(userName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 更新心跳
	 * void
	 */
	protected void breat() {
		DataProtocol dp = new DataProtocol();
		// A heartbeat is a packet whose R: value is H, sent with the same token and user name as
		// the login.
		dp.setResponse(DataProtocol.HeartBreating);
		dp.setToken(token);
		dp.setUserName(userName);
		try {
			byte[] buff = dp.encodeMessage().getBytes();
			outPacket.setData(buff);
			socket.send(outPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
