/*
 * Shows the ranking grid and sends the back key to HomeActivityGroup instead of finishing.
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
 * 排行榜九宫格，八个语种的图片、文字和点击由 TopSongNineSimpleAdapter 提供
 */
public class TopSongActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topsong_page);
		GridView gridView = (GridView) findViewById(R.id.gridView_topsong);
		// The eight copies of one empty map only set the cell count; TopSongNineSimpleAdapter must
		// fill each cell by position, since the from keys find nothing.
		gridView.setAdapter(new TopSongNineSimpleAdapter(this, Collections.nCopies(8, new HashMap<String, Object>()),
				R.layout.item_nine, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText }));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed so the page is not finished; the group decides what to show.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
