/*
 * A stand-in for the room's KTV box (the song server that plays the songs). It is not the box: it
 * only answers what the pad calls of it, on 127.0.0.1:
 *   TCP 1688  one 1024-byte command frame per connection (byte 3 the command, from byte 4
 *             "songID," for 150-152); keeps the playlist and mixer state, answers with a
 *             149 (playlist) or 38 (status) frame, logs the other commands, then closes.
 *   UDP 1689  logs each pad address it is sent.
 *   HTTP 2012 GET returns the file at that path under the folder it was given, 404 when none.
 * Start: java stubs/KtvBox.java <folder>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KtvBox {
	static final int STEP = 5;

	public final List<String> playlist = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public volatile int mic = 50, music = 50, track = 1;

	private final File folder;
	private final ServerSocket commandServer;
	private final DatagramSocket addressServer;
	private final HttpServer fileServer;

	private KtvBox(File folder) throws IOException {
		this.folder = folder;
		InetAddress host = InetAddress.getLoopbackAddress();
		commandServer = new ServerSocket();
		commandServer.setReuseAddress(true);
		commandServer.bind(new InetSocketAddress(host, 1688));
		addressServer = new DatagramSocket(new InetSocketAddress(host, 1689));
		fileServer = HttpServer.create(new InetSocketAddress(host, 2012), 0);
		fileServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
	}

	public static KtvBox start(File folder) throws IOException {
		final KtvBox box = new KtvBox(folder);
		box.fileServer.start();
		daemon(new Runnable() {
			public void run() {
				box.acceptCommands();
			}
		});
		daemon(new Runnable() {
			public void run() {
				box.receiveAddresses();
			}
		});
		box.say("KTV box stand-in on 127.0.0.1 (1688, 1689, 2012), files from " + folder);
		return box;
	}

	public void stop() {
		fileServer.stop(0);
		addressServer.close();
		try {
			commandServer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The file server's thread keeps the process running. */
	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "."));
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	private void say(String line) {
		log.add(line);
		System.out.println("[box] " + line);
	}

	private void acceptCommands() {
		while (!commandServer.isClosed()) {
			try {
				final Socket socket = commandServer.accept();
				daemon(new Runnable() {
					public void run() {
						answer(socket);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answer(Socket socket) {
		try {
			byte[] frame = new byte[1024];
			InputStream in = socket.getInputStream();
			int read = 0, n;
			while (read < frame.length && (n = in.read(frame, read, frame.length - read)) != -1) {
				read += n;
			}
			if (read == 0) {
				return; // the login's reachability check sends nothing
			}
			int cmd = frame[3] & 0xFF;
			int end = 4;
			while (end < frame.length && frame[end] != 0) {
				end++;
			}
			String songID = new String(frame, 4, end - 4, StandardCharsets.UTF_8).replace(",", "");
			byte[] reply = command(cmd, songID);
			if (reply != null) {
				OutputStream out = socket.getOutputStream();
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			say("connection error: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Applies one command and returns the frame to answer with, or null. */
	private synchronized byte[] command(int cmd, String songID) {
		switch (cmd) {
		case 150:
			playlist.add(songID);
			break;
		case 151:
			playlist.remove(songID);
			break;
		case 152:
			if (playlist.remove(songID)) {
				playlist.add(0, songID);
			}
			break;
		case 149:
			break;
		case 173:
		case 174:
			mic = level(mic, cmd == 173);
			return statusFrame();
		case 170:
		case 171:
			music = level(music, cmd == 170);
			return statusFrame();
		case 138:
			track = 1 - track;
			return statusFrame();
		case 38:
			return statusFrame();
		default:
			say("command " + cmd + (songID.isEmpty() ? "" : " " + songID));
			return null;
		}
		say("command " + cmd + (songID.isEmpty() ? "" : " " + songID) + ", playlist " + playlist);
		StringBuilder list = new StringBuilder();
		for (String id : playlist) {
			list.append(id).append(',');
		}
		byte[] frame = new byte[1024];
		frame[3] = (byte) 149;
		byte[] ids = list.toString().getBytes(StandardCharsets.UTF_8);
		System.arraycopy(ids, 0, frame, 4, Math.min(ids.length, 1000));
		return frame;
	}

	private static int level(int value, boolean up) {
		return Math.max(0, Math.min(100, value + (up ? STEP : -STEP)));
	}

	private byte[] statusFrame() {
		say("status: track " + track + ", music " + music + ", mic " + mic);
		byte[] frame = new byte[1024];
		frame[3] = 38;
		frame[102] = (byte) track;
		frame[103] = (byte) music;
		frame[104] = (byte) mic;
		return frame;
	}

	private void receiveAddresses() {
		byte[] buffer = new byte[256];
		while (!addressServer.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				addressServer.receive(packet);
			} catch (IOException e) {
				return;
			}
			say("pad address " + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile();
		say("GET " + path + (found ? "" : " (404)"));
		if (!found) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		OutputStream body = exchange.getResponseBody();
		Files.copy(file.toPath(), body);
		body.close();
	}
}
