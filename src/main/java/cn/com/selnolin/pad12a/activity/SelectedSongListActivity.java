/*
 * Lists the songs whose ids are in GreatValue.SELECTED_SONGS, reading each song's name and singer
 * from the local song table. onCreate opens the shared database, registers the static refresh
 * handler, shows a progress dialog and starts LoadSongThread. That thread builds the row list and
 * a SelectedSongSimpleAdapter, then posts to loadSongHandler. The handler dismisses the dialog,
 * switches to the page_load layout and attaches the adapter. A message to
 * updateListSongViewHandler records the shown row count in GreatValue.SELECTED_SONG_COUNT and
 * reloads the list.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectedSongListActivity extends Activity {
	boolean isLoading = false;
	ProgressDialog progressDialog;
	ListView listView;
	ImageButton addSongButton;
	View loadingView;
	int lastItem;
	SQLiteDatabase db;
	
	private void initUI(){
		System.out.println("SelectedSongListActivity...initUI()...");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("SingerSongList...");
		super.onCreate(savedInstanceState);
		
		// Opened before the thread starts, because getList queries it.
		db = HomeActivity.getSQLiteDatabase();
		
		//创建刷新列表的Handler
		updateListSongViewHandler = new UpdateListSongViewHandler();
		
		initUI();
		// The cancelable argument true is overridden by setCancelable(false) below, so only
		// loadSongHandler closes the dialog.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...",
				true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		// Only an exact 720 by 1280 display gets the 507 by 355 box; any other size gets 307 by
		// 205.
		if (GreatValue.DISPLAY_WIDTH == 720 && GreatValue.DISPLAY_HEIGHT == 1280) {
			progressDialog.getWindow().setLayout(507, 355);
		} else {
			progressDialog.getWindow().setLayout(307, 205);
		}
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		progressDialog.setCancelable(false);
		
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
	}
	
	final Handler loadSongHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			// The content view is set only here, after loading; initUI sets no layout.
			setContentView(R.layout.page_load);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_listview);
			layout.setBackgroundColor(android.graphics.Color.WHITE);
			
			listView = (ListView) findViewById(R.id.pageLoadList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
				}
			});
			listView.setBackgroundResource(R.drawable.bg_white);
			listView.setAdapter(adapter);
		}
	};
	
	/**
	 * 自开启线程来加载数据
	 * */
	public class LoadSongThread extends Thread {
		public void run() { 
			System.out.println("getList start...");
			// Times getList in milliseconds, and the result is only printed.
			int t2 = (int) System.currentTimeMillis();  
			list = getList();
			int t3 = (int) System.currentTimeMillis();  
			System.out.println("getList end  ...");
			System.out.println("getList--> " + (t3 - t2));
			// Built after the list, so the adapter wraps the rows just loaded.
			adapter = getAdapter();
			Message msg = new Message();
			// The message is empty; the handler uses the adapter field this thread has set.
			loadSongHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 获取适配的数据集合
	 * */
	SimpleAdapter adapter;
	ArrayList<Map<String, Object>> list;
	private SimpleAdapter getAdapter() {
		SimpleAdapter adapter = new SelectedSongSimpleAdapter(this, list, R.layout.song_item,
				new String[] { "songID", "singerName", "songName" }, new int[] {
						R.id.songID, R.id.singerName, R.id.songName });
		return adapter;
	}
	
	ArrayList<Map<String, Object>> mylist;
	/**
	 * 从本地获取数据
	 */
	private ArrayList<Map<String, Object>> getList(){
		// A new list is built on each call. A null SELECTED_SONGS gives an empty list. An id with
		// no matching row adds nothing, and an id matching several rows adds one entry for each.
		mylist = new ArrayList<Map<String, Object>>();
		if (GreatValue.SELECTED_SONGS != null) {
			for (int i = 0; i < GreatValue.SELECTED_SONGS.length; i++) {
				String sql = "select song_name, singer_name from song "
						+ "where song_id=?";
				System.out.println("sql=> " + sql);
				Cursor cur = db.rawQuery(sql, new String[] { GreatValue.SELECTED_SONGS[i] });
				while (cur.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The id comes from the selected array, not from the query result.
					map.put("songID", GreatValue.SELECTED_SONGS[i]);
					map.put("songName", cur.getString(0));
					map.put("singerName", cur.getString(1));
					mylist.add(map);
				}
				cur.close();
			}
			return mylist;
		}
		return mylist;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public static Handler updateListSongViewHandler;
 
    public class UpdateListSongViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Before the first load has set listView, refresh messages are ignored.
            if (listView != null) {
                // The count is read before reloading, so it is the number of rows shown when the
                // message arrives.
                GreatValue.SELECTED_SONG_COUNT = listView.getCount();
                System.out.println("-------updateListSongView();-----------");
                updateListSongView();
            }
        }
    }
    
    public void updateListSongView() {
        // The load thread started below builds the list and adapter again, and its message resets
        // the layout and attaches the newer adapter.
        getList();
        adapter.notifyDataSetChanged();
        LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
    }

}
