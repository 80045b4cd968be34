/*
 * Turns the entered verification code into the server's IPv4 address, then connects and opens the
 * main screen. A click checks the code, stores the derived address and the code in GreatValue, and
 * starts ConnectSocketTask. LoginHandler is static so other classes can post to it. It records
 * whether the code matches the one last saved in shared preferences, which HomeActivity reads
 * through GreatValue.IS_RELOGIN. If the socket connects, it finishes any old HomeActivityGroup and
 * starts MainActivity.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.service.ConnectSocketTask;
import cn.com.selnolin.pad12a.service.SocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

public class LoginActivity extends Activity {
	public static Handler loginHandler;
	
	EditText passwdEditText;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	String verificationCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);
		loginHandler = new LoginHandler();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		passwdEditText = (EditText) findViewById(R.id.editText_login_passwd);

		findViewById(R.id.btn_login_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = passwdEditText.getText().toString().trim();
				if (!checkVerificationCode(code)) {
					Toast.makeText(LoginActivity.this, "验证码错误,请重新输入...", Toast.LENGTH_SHORT).show();
					return;
				}
				GreatValue.SOCKET_SERVER_IP = verificationCode2IP(code);
				GreatValue.VERIFICATION_CODE = code;
				// Kept in a field so LoginHandler can compare it with the saved code when its
				// message arrives.
				verificationCode = code;
				new ConnectSocketTask(LoginActivity.this).execute();
			}
		});
		findViewById(R.id.btn_login_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The first hex pair is a key that is XORed with each of the next four pairs to give one
	 * octet. For example, 0A0B0C0D0E gives key 10 and octets 10^11=1, 10^12=6, 10^13=7 and
	 * 10^14=4, so 1.6.7.4. Fewer than ten characters make substring throw, and a non-hex pair
	 * makes parseInt throw.
	 */
	private String verificationCode2IP(String verificationCode) {
		String strIP;

		String str_xor = verificationCode.toUpperCase();
		int int_xor1 = Integer.parseInt(str_xor.substring(2, 4), 16);
		int int_xor2 = Integer.parseInt(str_xor.substring(4, 6), 16);
	    int int_xor3 = Integer.parseInt(str_xor.substring(6, 8), 16);
		int int_xor4 = Integer.parseInt(str_xor.substring(8, 10), 16);
					
		int int_ipv4a = Integer.parseInt(str_xor.substring(0, 2), 16);
					
	    int int_ipv4b = int_ipv4a ^ int_xor1;
	    int int_ipv4c = int_ipv4a ^ int_xor2;
	    int int_ipv4d = int_ipv4a ^ int_xor3;
	    int int_ipv4e = int_ipv4a ^ int_xor4;
		strIP = int_ipv4b + "." + int_ipv4c + "." + int_ipv4d + "."
				+ int_ipv4e;
	    return strIP;
	}
	
	/**
	 * Rejects a code that contains any letter in noStr. The check is case-sensitive and runs on
	 * the trimmed text before it is uppercased.
	 */
	private boolean checkVerificationCode(String verificationCode) {
		boolean blnFlag = false;
		String noStr = "HIGKLIMOPQRSTUVWXYZ";
		char[] noChar = noStr.toCharArray();
		for (char detect : noChar) {
			if (verificationCode.indexOf(detect) != -1) {
				System.out.println(detect);
				return blnFlag;
			}
		}
		blnFlag = true;
		return blnFlag;
	}
	
	class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String oldVerificationCode = preferences.getString("oldVerificationCode", "");
			// The same code as last time marks a relogin, so HomeActivity opens the existing
			// database without prompting. A new code is saved for the next login.
			if (oldVerificationCode.equals(verificationCode)) {
				GreatValue.IS_RELOGIN = true;
			} else {
				GreatValue.IS_RELOGIN = false;
				editor.putString("oldVerificationCode", verificationCode);
				editor.commit();
			}
			
		 	SocketClient socketClient = new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT);
		 	socketClient.connectSocketServer();
		 	// If the connection fails, nothing happens and the login screen stays open.
		 	if (socketClient!=null&&socketClient.isConnected()) {
		 		// 连接成功
		 		socketClient.sendCMD(GreatValue.REQUEST_SERVER_IP);
		 		//结束HomeActivityGroup
		 		if (HomeActivityGroup.group!=null) {
		 			HomeActivityGroup.group.finish();
		 		}		 		
		 		//结束当前Activity		 		
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
		 	} 
		}
	}
}
