/*
 * Lists a singer's songs from the local SQLite song table in pages of 20, and filters them by
 * song-name initials. onCreate resets the static paging counters. A LoadSongThread then runs the
 * first query off the main thread and posts to loadSongHandler, which builds the page_load layout
 * and wires search, scrolling and item clicks. Each query appends rows to the single mylist behind
 * the adapter, so later pages and searches change it in place and call notifyDataSetChanged. When
 * logged in, tapping a song sends its ID through SocketClient.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.service.SocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SingerSongListActivity extends Activity {
	
	SQLiteDatabase db;
	SongSimpleAdapter adapter;
	ListView listView;
	
	LayoutInflater inflater;
	View loadingView; // load view
	LinearLayout loading;
	TextView tv_msg;
	int lastItem;
	/**
	 * Set from the first getList call, which returns mylist itself, so later pages fill this same
	 * list.
	 */
	ArrayList<Map<String, Object>> list;
	ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
	public static HashMap<String, Object>[] mapArray = new HashMap[50];

	
	/**
	 * Static, so initState resets them on every create; pageNum is the next zero-based page
	 * getList will fetch.
	 */
	private static int pageNum = 0;
	private static int index = 0;
	private int pageSize = 20;
	/**
	 * Index of the last page, songCount / pageSize; e.g. 45 songs gives 2, so pages at offsets 0,
	 * 20 and 40 are loaded.
	 */
	private int totalPageNum = 0;
	boolean isLoading = false;
	
	public static UpdateListSingerSongViewHandler updateListSingerSongViewHandler;
	private String searchCondition = "";
	ImageButton addSongButton;
	ProgressDialog progressDialog;
	
	private void initState() {
		db = HomeActivity.getSQLiteDatabase();
		pageNum = 0;
		index = 0;
	}
	private void setUpViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(R.layout.loading, null);
		tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
		loading = (LinearLayout) loadingView.findViewById(R.id.loading);
		updateListSingerSongViewHandler = new UpdateListSingerSongViewHandler();
	}
	protected void setUpListeners() {
		tv_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the footer message is what fetches the next page: it swaps in the
				// spinner and posts to the handler.
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				updateListSingerSongViewHandler.sendMessage(new Message());
			}
		});
	}
	private SongSimpleAdapter getAdapter() {
		SongSimpleAdapter adapter = new SongSimpleAdapter(this, list, 
						R.layout.song_item, new String[] { "songID",
										"singerName", "songName" }, new int[] { R.id.songID, R.id.singerName, R.id.songName });
		return adapter;
	}
	
	private ArrayList<Map<String, Object>> getList() {
		Intent intent = getIntent();
    	Bundle myBundle = intent.getExtras();
    	// The intent's extras must carry "singerName"; if there are no extras at all, getExtras
    	// returns null and this line throws.
    	String singerName = myBundle.getString("singerName");
    	int songCount = getCount(singerName);
    	totalPageNum = songCount/pageSize;
    	System.out.println("songCount="+songCount);
    	System.out.println("totalPageNum="+totalPageNum);
    	System.out.println("pageNum="+pageNum);
		// Past the last page nothing is queried and null is returned.
		if (pageNum > totalPageNum) return null;
		String sql = "select song_id, song_name, singer_name from song where singer_name like ? ";
		sql = makeConditionSql(sql);
		// With a search active, the whole matching set is loaded in one query without a limit,
		// and no page follows it.
		if (searchCondition.isEmpty()) { // if has search condition, don't need add limit condition
			sql += " limit " + pageNum*pageSize + ", " + pageSize;
		} else {
			// Setting pageNum to the last page lets the increment below push it past totalPageNum,
			// so the scroll listener then shows the end message.
			pageNum = totalPageNum;
		}
		System.out.println("sql=>"+sql);
		// The bound pattern matches singer names that start with the given name followed by a
		// slash.
		Cursor cur = db.rawQuery(sql, new String[] {singerName + "/%"});
		while (cur.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("songID", cur.getString(0));
			map.put("songName", cur.getString(1));
			map.put("singerName", cur.getString(2));
			System.out.println(cur.getString(1));
			mylist.add(map);
		}
		cur.close();
		pageNum++;
		return mylist;
	}
	
	private void showProgressDialog(){
    	progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...", true, true);
    	progressDialog.getWindow().setWindowAnimations(-1);
    	progressDialog.getWindow().setGravity(Gravity.CENTER);
    	// Only an exact 720x1280 display gets the larger dialog.
    	if (GreatValue.DISPLAY_WIDTH == 720 && GreatValue.DISPLAY_HEIGHT == 1280) {
    		progressDialog.getWindow().setLayout(507, 355);
    	} else {     	
    		progressDialog.getWindow().setLayout(307, 205);
    	}
    	progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
    	progressDialog.setCancelable(false);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initState();
		setUpViews();
		setUpListeners();
		// The thread's message is handled on the main thread only after onCreate returns, so
		// progressDialog is already set when the handler dismisses it.
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
		showProgressDialog();
	}
	final Handler loadSongHandler = new  Handler() {
        public void handleMessage(Message msg) { 
        	super.handleMessage(msg);
        	progressDialog.dismiss();
        	setContentView(R.layout.page_load);
        	LinearLayout layout_listview = (LinearLayout)findViewById(R.id.layout_listview);
        	layout_listview.setBackgroundColor(Color.WHITE);
        	
    		// search by song name abbreviation
    		final EditText searchEditText = (EditText)findViewById(R.id.editText_songName);
    		ImageButton searchImageButton = (ImageButton)findViewById(R.id.btn_search);
    		searchImageButton.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				String songName = searchEditText.getText().toString().trim().toUpperCase();
    				// Doubling single quotes keeps the input inside the LIKE literal; the trailing
    				// % makes it a prefix match.
    				searchCondition = " and spell_first_letter_abbreviation like '" + songName.replace("'", "''") + "%'";
    				Toast.makeText(SingerSongListActivity.this, "search", Toast.LENGTH_SHORT).show();
    				mylist.clear();
    				pageNum = 0;
    				updateListSongView();
    				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				View localView = getCurrentFocus();
    				if(localView != null){
    					inputManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
    				}
    			}
    		});
    		
    		listView = (ListView) findViewById(R.id.pageLoadList);
    		TranslateAnimation anim = new TranslateAnimation(0, 0, 300, 0);
    		anim.setDuration(300);
    		listView.setAnimation(anim);
    		listView.setBackgroundResource(R.drawable.bg_white);
    		// The footer is added before setAdapter so the ListView wraps the adapter with it.
    		listView.addFooterView(loadingView);
    		listView.setAdapter(adapter);
    		listView.startAnimation(anim);
    		
    		// The click listener is attached only if the user is logged in when this layout is
    		// built.
    		if (GreatValue.LOGIN_STATE){
	    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//catch listView's item data
						@SuppressWarnings("unchecked")
						HashMap<String,Object> map = (HashMap<String,Object>)listView.getItemAtPosition(position);
						// the footer row has no song
						if (map == null) return;
						String songID = (String) map.get("songID");
						String songName = (String) map.get("songName");
						//return toast
						Toast.makeText(HomeActivityGroup.group, "请求选歌 ["+songName+"] 成功！", Toast.LENGTH_SHORT).show();
						//return message to server
						SocketClient sc = new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT);
						sc.selectSong(songID);
					} 	
	    		});
    		}
    		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    			}
    			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    				if (totalItemCount != 0){
						// The end is reached when first plus visible equals the total, footer
						// included; e.g. 15 + 6 = 21 for 20 songs plus the footer.
						if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
							System.out.println("loading...");
							// Once every page is loaded, removing the tap listener stops any
							// further load request.
							if (pageNum > totalPageNum) {
								tv_msg.setText("已无更多");
								tv_msg.setOnClickListener(null);
							}else {
								// Only the flag and footer change here; the fetch waits for a tap
								// on the footer message.
								isLoading = true;
								loadingView.setVisibility(View.VISIBLE);
							}
						}
    				}
    			}
    		});
        } 
	};
	public class UpdateListSingerSongViewHandler extends Handler{   
		public void handleMessage(Message msg){    
			super.handleMessage(msg); 
			updateListSongView();
		}
	}
	public class LoadSongThread extends Thread {
		@Override
		public void run() {
			list = getList();
			adapter = getAdapter();
			Message msg = new Message();
			loadSongHandler.sendMessage(msg);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("SingerSongList back()...");
			// Back is passed to the activity group instead of finishing this embedded activity.
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void updateListSongView(){
		System.out.println("SingerSongListActivity->updateListSongView()");
		isLoading = false;
		// getList fills mylist in place, so its return value is not needed before notifying the
		// adapter.
		getList();
		adapter.notifyDataSetChanged();
		tv_msg.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
    }
	
	public int getCount(String singerName) {
		int count = 0;
		String sql = "select count(*) from song where singer_name like ?";
		sql = makeConditionSql(sql);
		// Same singer pattern and search condition as the page query, so totalPageNum follows the
		// filtered count.
		Cursor cursor = db.rawQuery(sql, new String[] {singerName + "/%"});
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	private String makeConditionSql(String sql){
		if (!searchCondition.isEmpty()) {
			sql +=	searchCondition;
		}
		return sql;
	}
}
