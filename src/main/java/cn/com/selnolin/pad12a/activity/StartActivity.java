/*
 * Launcher screen. It records the display size into GreatValue, makes sure the demo database file
 * exists, then sends the user either to MainActivity in demo mode or to LoginActivity to log in to
 * a room.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页：记录屏幕尺寸，准备演示数据库，进入演示或登录房间
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// The size is stored in static fields, so other pages can read it only after this activity
		// has been created.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		GreatValue.DISPLAY_WIDTH = dm.widthPixels;
		GreatValue.DISPLAY_HEIGHT = dm.heightPixels;
		// The copy runs synchronously before the buttons are wired, so the demo file is in place
		// before demo mode can be entered.
		copyDemoDataBase();

		findViewById(R.id.btn_start_demo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, MainActivity.class));
			}
		});
		findViewById(R.id.btn_start_room).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, LoginActivity.class));
			}
		});
	}

	/**
	 * 演示数据库不存在时，从 res/raw/demo 复制到 databases/demo.db
	 */
	private void copyDemoDataBase() {
		File demoDB = getDatabasePath("demo.db");
		// An existing file is never overwritten, so a changed res/raw/demo reaches only installs
		// that have no copy yet.
		if (demoDB.exists()) {
			return;
		}
		// On a first run the databases folder may not exist, and FileOutputStream cannot create
		// missing parent folders.
		demoDB.getParentFile().mkdirs();
		try {
			InputStream input = getResources().openRawResource(R.raw.demo);
			OutputStream output = new FileOutputStream(demoDB);
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end, and only len bytes are written, because the last read
			// may fill part of the buffer: a 10000-byte resource is copied as 4096, 4096 and 1808.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
