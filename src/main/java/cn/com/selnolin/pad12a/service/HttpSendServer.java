/*
 * Builds HTTP URLs on the box's file server from a host and a port and downloads them as Bitmaps
 * through HttpDownloader. Singer pictures are a special case of requestImage, with the name turned
 * into a file name by HttpDownloader.byte2hex.
 */
package cn.com.selnolin.pad12a.service;

import android.graphics.Bitmap;

import cn.com.selnolin.pad12a.download.HttpDownloader;

/**
 * 向点歌机的 HTTP 文件服务请求图片
 */
public class HttpSendServer {

	String httpServerIP;
	String httpServerPort;

	public HttpSendServer(String ip, String port) {
		httpServerIP = ip;
		httpServerPort = port;
	}

	/**
	 * 返回 http://ip:port/path 的图片；服务器没有该图片时返回 null
	 */
	public Bitmap requestImage(String path) {
		// The port is kept as text and joined directly; path should have no leading slash, or the
		// URL would contain a double slash.
		return new HttpDownloader().downloadImg("http://" + httpServerIP + ":" + httpServerPort + "/" + path);
	}

	/**
	 * 歌星图片以歌星名 UTF-8 字节的大写十六进制命名
	 */
	public Bitmap requestSingerImage(String singerName) {
		// Singer pictures are looked up under singer_picture/ with a .jpg extension.
		return requestImage("singer_picture/" + HttpDownloader.byte2hex(singerName) + ".jpg");
	}
}
