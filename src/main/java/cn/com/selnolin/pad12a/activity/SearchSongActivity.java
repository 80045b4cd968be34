/*
 * Looks up songs in the local song table by the leading letters of their first-letter abbreviation
 * and lists the matches. A logged-in user can request a listed song. On a search, the input is
 * trimmed and upper-cased, getList runs the query into mylist and getAdapter wraps that list. The
 * prompt layout is then replaced by an animated list. A row tap sends the song id through a new
 * SocketClient. The static updateListSearchSongViewHandler lets other classes rerun the last query
 * and refresh the list.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.service.SocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Function 首字母查询歌曲
 */
public class SearchSongActivity extends Activity {
	final Intent intent = new Intent();
	SQLiteDatabase db;
	View currentView;
	ListView listView;
	View loadingView;
	ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----SearchSongActivity page--------");
		//设置布局文件
		initUI();
		// The shared database must be open before a search, because getList queries it.
		db = HomeActivity.getSQLiteDatabase();
		
		//Bind getText Button with EditText
		imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		final EditText searchSongEditText = (EditText) findViewById(R.id.editText_songName);
		
		ImageButton searchImageButton = (ImageButton) findViewById(R.id.btn_search);
		searchImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input such as " ab " becomes "AB", which getList matches as the prefix AB%.
				songName = searchSongEditText.getText().toString()
						.trim().toUpperCase();
				// Empty input only shows a toast and leaves any earlier results on screen.
				if (songName.isEmpty()) {
					Toast.makeText(SearchSongActivity.this, "请输入查询条件...",
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SearchSongActivity.this, "search", Toast.LENGTH_SHORT).show();
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					 View view = getCurrentFocus();
					 // getCurrentFocus can be null when nothing has focus, so the keyboard is
					 // hidden only when a focused view exists.
					 if (view != null) {
					      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					    }
					 //设置列表
					 list = getList();
					 adapter = getAdapter();
					 
					//从布局中显示列表
					Animation anim = new TranslateAnimation(0, 0, 300, 0);
					anim.setDuration(300);
					listView.setAnimation(anim);
					listView.setBackgroundResource(R.drawable.bg_white);
					listView.setAdapter(adapter);
					
					//设置可见布局
					promptLayout.setVisibility(View.GONE);
					listViewLayout.setVisibility(View.VISIBLE);
					
					//开始动画
					listView.startAnimation(anim);
				}
			}
		});
	}

	InputMethodManager imm;
	LinearLayout listViewLayout;
	LinearLayout promptLayout;
	/**
	 * 初始化布局
	 */
    private void initUI(){
    	setContentView(R.layout.searchsong_page);
    	listViewLayout = (LinearLayout) findViewById(R.id.layout_searchSong_listView);
    	promptLayout = (LinearLayout) findViewById(R.id.layout_searchSong_prompt);
    	// The list stays hidden until the first search; the prompt layout shows instead.
    	listViewLayout.setVisibility(View.GONE);
    	
    	//初始化listView
    	listView = (ListView) findViewById(R.id.pageLoadList);
    	// A static field, so it always points to the handler of the most recently created instance
    	// of this page.
    	updateListSearchSongViewHandler = new UpdateListSearchSongViewHandler();
    	
    	// Login state is read only once, here, so logging in after the page is created does not
    	// make rows clickable.
    	if (GreatValue.LOGIN_STATE) {
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
        		public void onItemClick(AdapterView<?> adapterView, View view, int position,
        				long id) {
        			@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) listView
        					.getItemAtPosition(position);
        			// These keys are the ones getList puts into each row map.
        			String songID = (String) map.get("songID");
        			String songName = (String) map.get("songName");
        			Toast.makeText(HomeActivityGroup.group, "请求选歌 [" + songName + "] 成功！", Toast.LENGTH_SHORT).show();
        			SocketClient socketClient = new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT);
        			socketClient.selectSong(songID);
        		}
    		});
    	}
    }

	String songName;

	ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
	SongSimpleAdapter adapter;
	ArrayList<Map<String, Object>> list;
	/**
	 * 获取适配的数据集合
	 * */
	private SongSimpleAdapter getAdapter() {
		SongSimpleAdapter adapter = new SongSimpleAdapter(
				this,
				list,
				R.layout.song_item,
				new String[] { "songID", "singerName", "songName" },
				new int[] { R.id.songID, R.id.singerName, R.id.songName });
		return adapter;
	}

	/**
	 * 从本地获取数据
	 */
	private ArrayList<Map<String, Object>> getList() {
		// The single placeholder is bound to songName plus %, so the input AB matches
		// abbreviations that start with AB. Results are capped at 200 rows. SQLite's LIKE ignores
		// case for ASCII letters.
		String sql = "select song_id, song_name, singer_name"
				+ " from song where spell_first_letter_abbreviation like ? limit 200";
		System.out.println("sql => " + sql);
		Cursor cur = db.rawQuery(sql, new String[] { songName + "%" });
		// The list is cleared and refilled in place, so an adapter already built on mylist shows
		// the new rows once it is notified. updateListSongView relies on this.
		mylist.clear();
		while (cur.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("songID", cur.getString(0));
			map.put("songName", cur.getString(1));
			map.put("singerName", cur.getString(2));
			mylist.add(map);
		}
		cur.close();
		return mylist;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			System.out.println("SearchSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public class UpdateListSearchSongViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateListSongView();
		}
	}

	/**
	 * Static, so other classes can ask this page to rerun the last query. Before the first search
	 * there is no list to refresh.
	 */
	public static UpdateListSearchSongViewHandler updateListSearchSongViewHandler;
	public void updateListSongView() {
		// Before the first search there is no adapter, so a refresh request does nothing.
		if (adapter == null) {
			return;
		}
		getList();
		adapter.notifyDataSetChanged();
	}
	
}
