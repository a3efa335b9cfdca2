package backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend replacement (stands in for the backend's UDP push server). Datagrams are lines
 * "U:user", "R:response", "C:content", "S:token", each ended by "\n\r" (the app's com.solsaza.DataProtocol).
 * LOGIN and H (heartbeat) from a user keep the address they came from (REVEIVED, the app's acknowledgement
 * of a push, needs no answer). A push to a user is "R:NOTICE" with the count of notices waiting as content,
 * sent to the kept address.
 */
final class Push implements Runnable {

	private static final String LS = "\n\r";

	private final DatagramSocket socket;
	private final Map<String, SocketAddress> addresses = new ConcurrentHashMap<>();

	Push(int port) throws SocketException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(this, "push-udp-" + socket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				continue;
			}
			String user = null, response = null;
			for (String line : new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).split(LS)) {
				if (line.startsWith("U:")) {
					user = line.substring(2);
				} else if (line.startsWith("R:")) {
					response = line.substring(2);
				}
			}
			if (user == null || response == null) {
				continue;
			}
			if ("LOGIN".equals(response) || "H".equals(response)) {
				addresses.put(user, packet.getSocketAddress());
			}
		}
	}

	/** whether the user has logged in to the push (an address is kept for it) */
	boolean online(String user) {
		return addresses.containsKey(user);
	}

	/** pushes to the user's kept address; no address, no push */
	void send(String user, String content) {
		SocketAddress address = addresses.get(user);
		if (address == null) {
			return;
		}
		byte[] data = ("R:NOTICE" + LS + "C:" + content + LS + "U:" + user + LS).getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, address));
		} catch (IOException e) {
			System.err.println("push to " + user + " failed: " + e);
		}
	}
}
