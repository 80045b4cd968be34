/*
 * Sends this device's IP address to a server over UDP at a fixed interval. The constructor stores
 * the server address and creates a Timer. connectSocketServer opens the static DatagramSocket with
 * a 3-second timeout and connects it to port 1689 on that address. startSend then runs
 * sendClientIP every 10 seconds, after a 1-second delay; it finds the first non-loopback address
 * and sends its text as one datagram. connectSocketServer must run before startSend, because
 * sendClientIP uses the static socket without creating it.
 */
package cn.com.selnolin.pad12a.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时向socket服务器发送本机IP的类
 */

public class PushSocketClient {

	/** DatagramSocket Client */
	public static DatagramSocket datagramsocketClient;

	Timer timer;

	/** Socket 服务IP */
	String socketServerIP;

	/** Socket 服务端口 */
	int socketServerPort;

	InputStream inputStream;

	public PushSocketClient(String serverIP, int serverPort) {
		socketServerIP = serverIP;
		socketServerPort = serverPort;

		// A Timer runs its tasks on its own background thread, so each send happens off the
		// caller's thread.
		timer = new Timer();
	}

	/**
	 * 与Socket服务器建立连接
	 * 
	 * @return
	 */
	public boolean connectSocketServer() {

		boolean connectStatus = false;

		try {

			datagramsocketClient = new DatagramSocket();

			datagramsocketClient.setSoTimeout(3000);

			datagramsocketClient.connect(new InetSocketAddress(socketServerIP,
					1689));

			connectStatus = true;

		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return connectStatus;
	}

	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			sendClientIP();
		}
	};

	public void startSend() {
		// Timer throws IllegalStateException if the same TimerTask is scheduled twice, so
		// startSend can succeed only once per instance.
		timer.schedule(timerTask, 1000, 10000);
	}

	/**
	 * 向socket服务端发送 客户端本机的IP地址
	 */
	public void sendClientIP() {

		String myIP = getLocalIpAddress();
		if (myIP != null) {
			System.out.println("MyIP => " + myIP);
			byte[] data = myIP.getBytes();
			// Connects again only when the socket is no longer connected, using the same port 1689
			// as connectSocketServer.
			if (!datagramsocketClient.isConnected()) {
				try {
					datagramsocketClient.connect(new InetSocketAddress(
							socketServerIP, 1689));
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}
			DatagramPacket datagramPacket = new DatagramPacket(data,
					data.length);
			try {
				datagramsocketClient.send(datagramPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 返回第一个非回环地址
	 */
	public String getLocalIpAddress() {

		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface

			.getNetworkInterfaces(); en.hasMoreElements();) {

				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {

					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {

						// Returns the first match, so the order in which interfaces and addresses
						// are listed decides which IP is sent, and it may be an IPv6 address.
						return inetAddress.getHostAddress();

					}
				}

			}

		} catch (SocketException ex) {

			ex.printStackTrace();

		}

		return null;

	}

}
