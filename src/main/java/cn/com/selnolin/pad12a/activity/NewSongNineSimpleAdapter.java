/*
 * SimpleAdapter for the nine-cell grids; it forwards every argument unchanged, so the caller's
 * from keys and to view ids decide what each cell binds.
 */
package cn.com.selnolin.pad12a.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 九宫格(item_nine)的适配器：由数据绑定 ItemImage 与 ItemText，点击交给 GridView 的 OnItemClickListener
 */
public class NewSongNineSimpleAdapter extends SimpleAdapter {

	public NewSongNineSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
