/*
 * Theme grid page. It builds eight cells from two parallel arrays of drawables and strings, and a
 * tap opens SongListActivity inside HomeActivityGroup with that cell's theme code. The opened
 * page's view replaces the group's content and is added to HomeActivityGroup.idList, and the back
 * key also goes to the group.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主题九宫格，顺序与 THEME_DJ ... THEME_FOLK 一致。点击在 HomeActivityGroup 中打开该主题的歌曲列表
 */
public class ThemeActivity extends Activity {

	/**
	 * Index i pairs an image with a text, so both arrays must keep the same order as the theme
	 * codes; the loop is bounded by THEME_IMAGES, so a shorter THEME_TEXTS would throw.
	 */
	private static final int[] THEME_IMAGES = { R.drawable.btn_theme_dj, R.drawable.btn_theme_dance,
			R.drawable.btn_theme_army, R.drawable.btn_theme_duet, R.drawable.btn_theme_classic,
			R.drawable.btn_theme_children, R.drawable.btn_theme_bless, R.drawable.btn_theme_folk };
	private static final int[] THEME_TEXTS = { R.string.theme_dj, R.string.theme_dance, R.string.theme_army,
			R.string.theme_duet, R.string.theme_classic, R.string.theme_children, R.string.theme_bless,
			R.string.theme_folk };

	GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_page);
		gridview = (GridView) findViewById(R.id.gridView_theme);

		ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < THEME_IMAGES.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", THEME_IMAGES[i]);
			map.put("ItemText", getText(THEME_TEXTS[i]));
			menuList.add(map);
		}
		gridview.setAdapter(new NewSongNineSimpleAdapter(this, menuList, R.layout.item_nine,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText }));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ThemeActivity.this, SongListActivity.class);
				// The code is THEME_DJ plus the cell position, which assumes the theme codes are
				// consecutive in grid order: the duet cell at position 3 sends THEME_DJ + 3.
				intent.putExtra("selectSong", GreatValue.THEME_DJ + position);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Every theme uses the fixed id "themeSongList", so all of them target one slot,
				// and the intent's extra carries the chosen theme.
				Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("themeSongList",
						intent);
				View currentView = subActivity.getDecorView();
				gridview.clearFocus();
				// The view is recorded in idList before it is shown, as MainActivity does for the
				// selected-song page.
				HomeActivityGroup.idList.add(currentView);
				HomeActivityGroup.group.setContentView(currentView);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
