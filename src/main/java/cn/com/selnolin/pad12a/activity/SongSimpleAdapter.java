/*
 * List adapter for song_item rows; it passes every argument to SimpleAdapter unchanged and adds no
 * behaviour.
 */
package cn.com.selnolin.pad12a.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 歌曲列表(song_item)的适配器
 */
public class SongSimpleAdapter extends SimpleAdapter {

	public SongSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
