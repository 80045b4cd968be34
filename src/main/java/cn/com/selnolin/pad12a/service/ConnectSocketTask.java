/*
 * Tests that the socket server can be reached, off the UI thread. doInBackground builds a
 * SocketClient from the server IP and port in GreatValue and connects it. onPostExecute then runs
 * on the UI thread: on success it finishes HomeActivityGroup.group if it is set, shows a toast and
 * signals LoginActivity; on failure it shows a toast naming the IP.
 */
package cn.com.selnolin.pad12a.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import cn.com.selnolin.pad12a.activity.HomeActivityGroup;
import cn.com.selnolin.pad12a.activity.LoginActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

/**
 * 测试与socket服务器的连接并完成登录的异步线程
 */
public class ConnectSocketTask extends AsyncTask<String, Integer, SocketClient> {

	private Context context; //上下文
	SocketClient socketClient;
	String roomName;


	public ConnectSocketTask(Context context) {
		this.context = context;
	}


	@Override
	protected SocketClient doInBackground(String... params) {
		socketClient = new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT);
		socketClient.connectSocketServer();
		return socketClient;

	}


	@Override
	protected void onPostExecute(SocketClient result) {
		super.onPostExecute(result);

		// Checks the field rather than result, but both refer to the same object because
		// doInBackground returns the field it just assigned.
		if (socketClient.isConnected()) {

			if (HomeActivityGroup.group != null) {
				HomeActivityGroup.group.finish();
			}
			Toast.makeText(context, "登录成功! ", Toast.LENGTH_SHORT).show();

			// LoginActivity is notified before LOGIN_STATE is set. The connection is closed
			// straight after, so it serves only as a reachability check.
			LoginActivity.loginHandler.sendMessage(new Message());
			GreatValue.LOGIN_STATE = true;
			socketClient.disconnectSocketServer();

		} else {
			Toast.makeText(context, "socket 连接["+GreatValue.SOCKET_SERVER_IP+"] 失败!", Toast.LENGTH_SHORT).show();
		}

	}

}
