/*
 * Grid adapter for the introduction page; it adds nothing to NewSongNineSimpleAdapter and hands
 * every constructor argument straight to it.
 */
package cn.com.selnolin.pad12a.activity;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 介绍页九宫格的适配器，与新歌页相同
 */
public class IntroductionNineSimpleAdapter extends NewSongNineSimpleAdapter {

	public IntroductionNineSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
