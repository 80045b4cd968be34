/*
 * Listens for connections on port 1690 on a background thread and hands each accepted socket to a
 * new SocketClient's SocketThreadForSky reader. The method returns right away, and the listening
 * loop has no exit.
 */
package cn.com.selnolin.pad12a.service;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * 接收点歌机推送(1690端口)的类，每个连接交给 SocketClient 的读取线程处理
 */
public class PushSocketServer {

	/**
	 * 在后台监听，立即返回
	 */
	public void connectSocketServer() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The port is bound once; if binding fails, or any accept throws, the
					// IOException ends the listening thread and only a stack trace is printed.
					ServerSocket serverSocket = new ServerSocket(1690);
					while (true) {
						// No host is given, because this client never connects out; its socket is
						// the one returned by accept.
						SocketClient socketClient = new SocketClient(null, 1690);
						socketClient.socketClient = serverSocket.accept();
						socketClient.new SocketThreadForSky().start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
