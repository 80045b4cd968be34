/*
 * Shows the singer-category grid and routes the back key to HomeActivityGroup instead of
 * finishing.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import cn.com.selnolin.pad12a.R;

import java.util.Collections;
import java.util.HashMap;

/**
 * 歌星分类九宫格，八个分类的图片、文字和点击由 SingerNineSimpleAdapter 提供
 */
public class SingerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_page);
		GridView gridView = (GridView) findViewById(R.id.GridView);
		// One empty map repeated eight times only sets the cell count to eight; no from key finds
		// a value in it, so SingerNineSimpleAdapter must supply each cell's content by position.
		gridView.setAdapter(new SingerNineSimpleAdapter(this, Collections.nCopies(8, new HashMap<String, Object>()),
				R.layout.item_nine, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText }));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed here, so Activity's default back handling never runs, and the group
		// chooses the page to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
