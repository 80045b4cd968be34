/*
 * Fetches files from a media server, using one TCP connection per use. connectSocketServer opens a
 * socket to GreatValue.SOCKET_SERVICE_SERVER_IP on port 2012 and keeps its streams in fields. A
 * download method then writes a SKYVODGETFILE command and reads the reply until the server ends
 * the stream. downloadDB saves the reply to external storage and reports progress to
 * HomeActivity.downHandler, while downloadImg and downloadIntroductionImg decode it into a Bitmap.
 * Every download closes the socket's input stream, which closes the socket, so connectSocketServer
 * must run again before the next download.
 */
package cn.com.selnolin.pad12a.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;

import cn.com.selnolin.pad12a.activity.HomeActivity;
import cn.com.selnolin.pad12a.download.FileUtils;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 客户端向socket服务器 请求信息的类，连接一次，用一次
 */
public class LoadResourceSocketClient {
	
	/** Socket Client */
	public Socket socketClient;

	/** Socket 服务IP */
	String socketServerIP;

	/** Socket 服务端口 */
	int socketServerPort;
	
	InputStream inputStream;
	OutputStream outputStream;

	InputStream inputStreamForSky;
	OutputStream outputStreamForSky;
	InputStream dbInputStream;
	OutputStream dbOutputStream;
	BufferedReader br = null;
	private int len = 0;
	/**
	 * Sized to the 256-byte header block that downloadDB fills completely before it reads any
	 * content.
	 */
	private byte[] bufferInfo=new byte[256];
	private byte[] buffer = new byte[4096];
	private int index = 0;
	private Message message = null;
	/**
	 * size is the file length taken from the header and hasRead is the running count of bytes
	 * written; together they give the progress percentage.
	 */
	private int size = 0;
	private int hasRead = 0;

	/**
	 * 与Socket服务器建立连接
	 * 
	 * @return
	 */
	public boolean connectSocketServer() {

		boolean connectStatus = false;

		try {

			socketClient = new Socket();
			socketClient.getKeepAlive();

			System.out.println("ServerIP => " + GreatValue.SOCKET_SERVICE_SERVER_IP);
			// The port is fixed here, and the address comes from GreatValue; the socketServerIP
			// and socketServerPort fields play no part.
			socketClient.connect(new InetSocketAddress(GreatValue.SOCKET_SERVICE_SERVER_IP,
					2012));

			inputStream=socketClient.getInputStream();
			outputStream = socketClient.getOutputStream();
			
			// dbInputStream reads from the same socket as inputStream and is the stream that
			// downloadDB consumes.
			dbInputStream = socketClient.getInputStream();

			connectStatus = true;

		} catch (UnknownHostException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		// True only when the connect and the stream lookups all succeed; any exception is printed
		// and false is returned.
		return connectStatus;
	}


	/**
	 * Returns false when the write, the read or the file creation throws. Progress is reported
	 * through HomeActivity.downHandler.
	 */
	public boolean downloadDB() {

		String fileName = "selnolin/shinektv.db";
		String cmd = "SKYVODGETFILE absolutely=d:\\cache\\Ktv\\ktv10.db";
		System.out.println(cmd);
		try {
			outputStream.write(cmd.getBytes());


			FileUtils fileUtils = new FileUtils();
			if (!fileUtils.isFileExist(Environment.getExternalStorageDirectory()
					+ "/selnolin/")) {
				fileUtils.createSDDir(Environment.getExternalStorageDirectory()
						+ "/selnolin/");
			}
			File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ fileName);

			// Opening the stream creates or truncates <external storage>/selnolin/shinektv.db, and
			// the directory is created just above so that this open can succeed.
			dbOutputStream = new FileOutputStream(Environment
					.getExternalStorageDirectory() + "/" + fileName);

			// The file size is stored in bytes 80-83 of the header block
			// (bufferInfo), so read it from there first.
			int i;
			byte[] intEg = new byte[4];
			// The header block comes first, whole, however many reads it takes. Every later read
			// is file content.
			if ((len = dbInputStream.read(bufferInfo)) != -1) {
				new DataInputStream(dbInputStream).readFully(bufferInfo, len, bufferInfo.length - len);
				for (i = 80; i < 84; i++) {
					intEg[i - 80] = bufferInfo[i];
				}

				// byte2Int reads the four bytes big-endian, so the header bytes 00 01 00 00 give a
				// size of 65536.
				size = byte2Int(intEg);

			}

			while ((len = dbInputStream.read(buffer)) != -1) {
				dbOutputStream.write(buffer, 0, len);
				hasRead = hasRead + len;
				// Percentage is hasRead over one percent of size, truncated: with size 200000 and
				// hasRead 150000 this is 150000 / 2000.0 = 75. A size of 0 gives Infinity, which
				// the cast turns into Integer.MAX_VALUE.
				index = (int) (hasRead / (size * 0.01));
				// Floating-point division can leave a complete download just under 100, for
				// example 99.9999 truncating to 99, so this case is forced to 100 once every byte
				// has arrived.
				if (index == 99 && hasRead == size) {
					index = 100;
				}
				System.out.println("index=" + index);
				message = new Message();
				message.what = index;
				HomeActivity.downHandler.sendMessage(message);
			}

			dbOutputStream.flush();
			dbOutputStream.close();
			dbInputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public Bitmap downloadImg(String imgName) {

		// The name is sent as the uppercase hex of its UTF-8 bytes, so any characters in it become
		// plain hex digits in the path.
		String cmd = "SKYVODGETFILE absolutely=d:\\cache\\Ktv\\singer_picture\\"+byte2hex(imgName)+".jpg";
		byte[] data = null;
		System.out.println(cmd);
		try {
			outputStream.write(cmd.getBytes());
			data = readInputStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the request or the read throws; BitmapFactory also returns null for
		// bytes it cannot decode.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0,
				data.length);
	}

	/**
	 * Unlike downloadImg, this sends the name as given, appends .png, and rethrows any failure
	 * after printing it.
	 */
	public Bitmap downloadIntroductionImg(String imgName) throws Exception {
		String cmd = "SKYVODGETFILE absolutely=d:\\cache\\Ktv\\"+imgName + ".png";
		System.out.println(cmd);
		byte[] data;
		try {
			outputStream.write(cmd.getBytes());
			data = readInputStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);

	}

	public byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int len = 0;

		// the first block is a header and is only printed
		if ((len = inStream.read(buffer)) != -1) {
			System.out.println(new String(buffer));

		}
		// Collects every later block until end of stream; closing the stream afterwards also
		// closes the socket.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 字符串(utf-8)转化16进制
	 * @param str
	 * @return
	 */
	public static String byte2hex(String str) { // 一个字节的数，
		// 转成16进制字符串

		String hs = ""; //表示(十六进制)例如18就变成12

		try {
			byte[] b = str.getBytes("utf-8");
			for (int n = 0; n < b.length; n++) {
				// Masking to 0-255 and padding to two digits: "A" is byte 0x41 and gives "41", and
				// byte 0x0A gives "a", padded to "0a" and uppercased at the end to "0A".
				String stmp = Integer.toHexString(b[n] & 0XFF);
				hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp);
				hs = hs + ("");

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		return hs.toUpperCase();

	}


	public static int byte2Int(byte[] b) {
		int intValue = 0;
		for (int i = 0; i < b.length; i++) {
			// Byte i is shifted left by 8*(3-i), so {0x00, 0x00, 0x01, 0x02} gives 256 + 2 = 258;
			// a first byte of 0x80 or more gives a negative result.
			intValue += (b[i] & 0xFF) << (8 * (3 - i));
		}
		return intValue;
	}

}
