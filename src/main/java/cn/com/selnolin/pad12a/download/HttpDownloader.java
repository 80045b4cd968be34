/*
 * Fetches data over HTTP into external storage or memory. downloadDBFromHttp deletes any existing
 * selnolin/shinektv.db and then calls downloadDB. downloadDB streams the server's ktv10.db to a
 * file and posts the percentage done as Message.what to HomeActivity.downHandler after each chunk.
 * A one-shot timer posts 200 after five seconds if no progress has been made, and failures also
 * post 200. downloadImg reads an image fully into memory and decodes it, and download copies a URL
 * stream to a file through FileUtils. hasRead, size, index and the single TimerTask are instance
 * state, and java.util.Timer accepts a task only once, so each instance supports one downloadDB
 * call.
 */
package cn.com.selnolin.pad12a.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;

import cn.com.selnolin.pad12a.activity.HomeActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class HttpDownloader {
	private URL url = null;

	/**
	 * Port 2012 on the server whose IP is in GreatValue.
	 */
	private String downloadDBURI = "http://" + GreatValue.SOCKET_SERVICE_SERVER_IP + ":2012/ktv10.db";

	/**
	 * Replaced by getContentLength, which returns -1 when the server sends no length; index then
	 * comes out negative.
	 */
	private int size = 1;
	/**
	 * Running byte total; downloadDB does not reset it.
	 */
	private int hasRead = 0;
	private int len = 0;
	private byte[] buffer = new byte[4096];
	private int index = 0;
	private Message message = null;

	InputStream dbInputStream;
	OutputStream dbOutputStream;

	public boolean downloadDB(String downUri, String fileName) {
		this.index = 0;
		System.out.println("downloadDB....");
		// 到时仍未收到数据则通知下载失败(200)
		timer.schedule(timerTask, 5000);
		try {
			URL url = new URL(downUri);
			System.out.println("downUri=> " + downUri);

			HttpURLConnection httpUrl = (HttpURLConnection) url
					.openConnection();

			httpUrl.setConnectTimeout(5000);
			this.size = httpUrl.getContentLength();
			dbInputStream = httpUrl.getInputStream();

			FileUtils fileUtils = new FileUtils();
			String dbFilePath = Environment.getExternalStorageDirectory()
					+ "/selnolin/";

			if (!fileUtils.isFileExist(dbFilePath)) {
				fileUtils.createSDDir(dbFilePath);
			}

			File dbFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + fileName);
			dbOutputStream = new FileOutputStream(dbFile);

			while ((len = dbInputStream.read(buffer)) != -1) {
				dbOutputStream.write(buffer, 0, len);

				this.hasRead += len;

				// Example: with size 20000, a hasRead of 4096 gives 4096 / 200.0 = 20.48, which
				// truncates to 20. When floating-point error makes the last chunk give 99.99, the
				// index is 99 and the check below raises it to 100.
				this.index = (int) (hasRead / (size * 0.01));
				if (index == 99 && hasRead == size) {
					index = 100;
				}

				System.out.println("index=" + this.index);
				// A new Message is created for each chunk, because a Message already queued must
				// not be sent again.
				message = new Message();
				message.what = this.index;

				HomeActivity.downHandler.sendMessage(message);
			}

			// The streams are closed only on this success path.
			dbOutputStream.flush();
			dbOutputStream.close();
			dbInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			// told here as the timer tells it (200), unless the timer has told it already
			if (timerTask.cancel() || index > 0) {
				HomeActivity.downHandler.sendEmptyMessage(200);
			}
			// cancel() is evaluated first, so a pending timer is stopped on every failure. It
			// returns true only when it prevented the scheduled run.
			return false;
		}

		return true;
	}

	public Bitmap downloadImg(String downUri) {

		URL imgUrl = null;
		Bitmap bitmap = null;
		try {
			imgUrl = new URL(downUri);
		} catch (MalformedURLException err) {

			err.printStackTrace();

		}

		try {
			HttpURLConnection imgCon = (HttpURLConnection) imgUrl
					.openConnection();
			imgCon.setDoInput(true);
			imgCon.connect();

			InputStream imgIo = imgCon.getInputStream();

			int fileSize = imgCon.getContentLength();
			// An unknown length (-1) skips the read and returns null.
			if (fileSize != -1) {

				ByteArrayOutputStream imgOut = new ByteArrayOutputStream();
				int nread = 0;
				int curPos = 0;
				byte[] buffer = new byte[512];
				// Each read is capped at the bytes remaining, so the loop never reads past the
				// content length, and it stops early at end of stream; for example, a length of
				// 1300 is read as 512, 512 and 276.
				while (curPos < fileSize
						&& (nread = imgIo.read(buffer, 0,
								Math.min(buffer.length, fileSize - curPos))) > 0) {

					imgOut.write(buffer, 0, nread);
					curPos += nread;
				}
				byte[] imgArr = imgOut.toByteArray();
				// decodeByteArray returns null if the bytes cannot be decoded.
				bitmap = BitmapFactory.decodeByteArray(imgArr, 0,
						imgArr.length);

			}
			imgIo.close();
		} catch (IOException e1) {

			e1.printStackTrace();

		}

		return bitmap;
	}

	public Bitmap downloadImgFromHttp(String downUri) {

		FileUtils fileUtils = new FileUtils();
		Bitmap bitmap = null;
		String helpPicPath = "shine/pic/help/help.png";

		if (!fileUtils.isFileExist("selnolin/")) {
			makeSDDir();
		}

		if (fileUtils.isFileExist(helpPicPath)) {
			System.out.println("help.png 已经存在...");

			// If the delete fails, nothing is downloaded and null is returned.
			boolean deleteImgOk = fileUtils.deleteFile(helpPicPath);
			if (deleteImgOk) {
				System.out.println("help.png 删除成功...");
				System.out.println("help.png 开始从新下载...");
				bitmap = downloadImg(downUri);

			}

		} else {
			System.out.println("help.png 开始从新下载...");
			bitmap = downloadImg(downUri);

		}

		return bitmap;

	}

	public boolean downloadDBFromHttp() {

		boolean downloadDBOk = false;

		System.out.println("downloadDBFromHttp....");

		FileUtils fileUtils = new FileUtils();

		String dbPath = "selnolin/shinektv.db";

		if (!fileUtils.isFileExist("selnolin/")) {
			makeSDDir();
		}

		if (fileUtils.isFileExist(dbPath)) {
			System.out.println("shinektv.db已经存在...");

			// If the delete fails, downloadDB is not called and false is returned.
			boolean deleteOk = fileUtils.deleteFile(dbPath);

			if (deleteOk) {
				System.out.println("shinektv.db 删除成功...");

				System.out.println("shinektv.db 开始从新下载...");

				downloadDBOk = downloadDB(downloadDBURI, dbPath);

			}

		} else {
			downloadDBOk = downloadDB(downloadDBURI, dbPath);

		}

		return downloadDBOk;

	}

	Timer timer = new Timer();
	/**
	 * Runs once, five seconds after downloadDB schedules it. It posts 200 only when index is still
	 * at most 0, which covers the case where no chunk has arrived.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			message = new Message();

			System.out.println("timerTask=>");
			System.out.println("index=" + message.what);

			if (index <= 0) {
				try {
					message.what = 200;
					System.out.println("HomeActivity.downHandler.sendMessage()");

					HomeActivity.downHandler.sendMessage(message);
				} catch (Exception e) {

				}

			}

		}
	};

	/**
	 * Returns -1 if fileName already exists, if the write yields no file, or on any exception, and
	 * returns 0 on success. The existence check uses fileName alone, without path.
	 */
	public int download(String urlStr, String path, String fileName) {
		int result = -1;
		System.out.println("down url==> " + urlStr);

		InputStream inputStream = null;
		FileUtils fileUtils = new FileUtils();

		try {
			if (fileUtils.isFileExist(fileName)) {

				return result;
			} else {

				inputStream = getInputStreamFromURL(urlStr);

				File resultFile = fileUtils.write2SDFromInput(path, fileName,
						inputStream);
				if (resultFile == null) {
					result = -1;
					return result;
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
			return result;

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();

				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}

		result = 0;
		return result;

	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public InputStream getInputStreamFromURL(String urlStr) throws IOException {
		InputStream inputStream = null;
		URL url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

		inputStream = urlConn.getInputStream();

		return inputStream;
	}

	private boolean makeSDDir() {

		boolean result = true;

		String sdPath;
		sdPath = Environment.getExternalStorageDirectory() + "/";

		FileUtils fileUtils = new FileUtils();

		if (!fileUtils.isFileExist("selnolin/")) {
			String sdDirName = fileUtils.createSDDir("selnolin/");
			// false only when createSDDir returns null.
			if (sdDirName == null) {
				result = false;
				System.out.println("创建SD卡目录 /selnolin/ 失败...");
			}
		}

		return result;
	}

	/**
	 * Each UTF-8 byte becomes two uppercase hex digits; for example, "A" gives "41" and "é" (bytes
	 * C3 A9) gives "C3A9". An encoding failure returns what was built so far.
	 */
	public static String byte2hex(String str) {
		String hs = "";
		try {
			byte[] b = str.getBytes("utf-8");
			String stmp;
			for (int n = 0; n < b.length; n++) {
				stmp = Integer.toHexString(b[n] & 0xFF);
				hs += ((stmp.length() == 1) ? "0" + stmp : stmp);
				hs += "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hs.toUpperCase();
	}

	/**
	 * Big-endian over at most four bytes; for example, {0,0,1,2} gives 258. A shorter array fills
	 * the high bytes, so {1} gives 16777216.
	 */
	public static int byte2Int(byte[] b) {
		int intValue = 0;
		for (int i = 0; i < b.length; i++) {
			intValue += (b[i] & 0xFF) << (8 * (3 - i));
		}
		return intValue;
	}

}
