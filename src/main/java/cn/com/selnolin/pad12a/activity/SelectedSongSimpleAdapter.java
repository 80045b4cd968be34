/*
 * List adapter whose rows carry priority and delete buttons that act on that row's song. It keeps
 * its own reference to the data list so getView can read each row's songID. The priority button
 * sends aheadSong and the delete button sends delSong, each on a new SocketClient.
 */
package cn.com.selnolin.pad12a.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.service.SocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.List;
import java.util.Map;

/**
 * 已点歌曲列表的适配器：每行(selectedsong_item)有优先与删除按钮
 */
public class SelectedSongSimpleAdapter extends SimpleAdapter {

	/**
	 * This is the same list given to SimpleAdapter, so position indexes agree with the rows shown.
	 */
	private List<? extends Map<String, ?>> mData;

	public SelectedSongSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		// The resource argument is ignored; rows always use selectedsong_item.
		super(context, data, R.layout.selectedsong_item, from, to);
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The id is captured per row and cast to String; a row without "songID" gives null, and a
		// non-String value throws ClassCastException. The listeners are set again on every call
		// because convertView may be a recycled row that still holds another song's id.
		final String songID = (String) mData.get(position).get("songID");
		view.findViewById(R.id.btn_priority).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT).aheadSong(songID);
			}
		});
		view.findViewById(R.id.btn_delSong).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT).delSong(songID);
			}
		});
		return view;
	}
}
