/*
 * Shows the room introduction layout and sends the back key to HomeActivityGroup instead of
 * finishing this page.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.com.selnolin.pad12a.R;

/**
 * 包厢介绍页
 */
public class SpaceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_page);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the key from the default handling, which would finish this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
