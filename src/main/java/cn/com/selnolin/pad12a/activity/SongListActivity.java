/*
 * Shows a paged list of songs from a local SQLite database for the category given by the
 * "selectSong" intent extra, and on a tap asks a socket server to select that song. onCreate
 * starts LoadSongThread, which builds the first page and the adapter off the UI thread and then
 * posts to loadSongHandler. That handler dismisses the progress dialog, inflates the page layout,
 * and wires the search box, item clicks, footer and scroll listener. Later pages come from the
 * footer's click, through UpdateListSongViewHandler into updateListSongView, which calls getList
 * to append rows to mylist, the list the adapter shows. getList, the scroll listener and the
 * search button all read and change the shared fields pageNum, totalPageNum, isLoading and
 * searchCondition.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class SongListActivity extends Activity {
	
	public static HashMap<String, Object>[] mapArray = new HashMap[50];
	SQLiteDatabase db;
	/**
	 * Static, so it is shared by every instance of this activity; initState resets it on each
	 * onCreate so a new list starts at page 0. It holds the index of the next page getList will
	 * fetch.
	 */
	private static int pageNum = 0;
	private static int index = 0;
	ListView listView;
	/**
	 * After LoadSongThread runs this is the same object as mylist, because getList returns mylist.
	 * Appending to mylist and calling notifyDataSetChanged therefore updates the shown rows.
	 */
	ArrayList<Map<String, Object>> list;
	SongSimpleAdapter adapter;
	ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
	ProgressDialog progressDialog;
	
	/**
	 * Static and created in setUpViews during onCreate, so its messages are handled on the UI
	 * thread; the footer click sends it an empty message to load the next page.
	 */
	public static UpdateListSongViewHandler updateListSongViewHandler ; 
	
	ImageButton addSongButton ; 
	
	View loadingView;
	
	TextView tv_msg;
	
	int lastItem ; 
	
	LinearLayout loading ; 

	/**
	 * Rows per page, used both as the LIMIT count in getList and as the divisor for totalPageNum.
	 */
	private int pageSize = 50;
	
	LayoutInflater inflater;
	
	/**
	 * Row count divided by pageSize with integer division: 120 rows give 2, and pages 0 to 2 cover
	 * offsets 0 to 149. The scroll listener stops offering pages once pageNum passes it.
	 */
	private int totalPageNum = 0;
	
	/**
	 * Set by the scroll listener when it shows the footer and cleared by updateListSongView, so
	 * the bottom check does not run again while a page is pending.
	 */
	boolean isLoading = false;
	
	/**
	 * Empty until the search button sets an SQL fragment. makeConditionSql appends it to both the
	 * row and count queries, and getList uses its emptiness to choose between paging and loading
	 * every match.
	 */
	private String searchCondition = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("SongList...");
		super.onCreate(savedInstanceState);
		
		// initState must run before the thread starts because getList reads db and pageNum;
		// setUpViews must run before setUpListeners because it creates tv_msg and the handler that
		// the listener uses.
		initState();
		setUpViews();
		
		setUpListeners();
		
		// The first page loads off the UI thread; the dialog shown next stays up until the thread
		// posts back and loadSongHandler dismisses it.
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
		
		showProgressDialog();
			
	}
	
	private void initState(){
		db = HomeActivity.getSQLiteDatabase() ; 
		pageNum = 0 ; 
		index = 0 ;
	}
	
	private void setUpViews(){
		// The footer view is inflated once here and added to the list in loadSongHandler. tv_msg
		// is its "load more" text and loading is its progress area; the click listener and
		// updateListSongView swap the two.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		loadingView = inflater.inflate(R.layout.loading, null);           
		
		tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
		loading = (LinearLayout) loadingView.findViewById(R.id.loading);

		updateListSongViewHandler = new UpdateListSongViewHandler();
	}
	
	protected void setUpListeners(){
		// Tapping the footer text hides it, shows the loading area and posts to
		// updateListSongViewHandler, which runs updateListSongView to fetch and append the next
		// page.
		tv_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("加载更多...");
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				updateListSongViewHandler.sendMessage(new Message());
			}
		});
	}

	/**
	 * Binds the songID, singerName and songName keys of each row map to the views in song_item, so
	 * these keys must match the ones getList puts.
	 */
	private SongSimpleAdapter getAdapter() {
		SongSimpleAdapter adapter = new SongSimpleAdapter(SongListActivity.this, list,
				R.layout.song_item, 
				new String[] { "songID", "singerName", "songName" }, 
				new int[] { R.id.songID, R.id.singerName,R.id.songName });
		return adapter;
	}

	/**
	 * Appends the rows for the current page to mylist and advances pageNum. It also recomputes
	 * totalPageNum from getCount for the same flag. An unknown flag leaves sql empty.
	 */
	private ArrayList<Map<String, Object>> getList() {
		String sql = "";
		
		int flag = getIntent().getIntExtra("selectSong", -1);
		
		// Each case sets a base query filtered by theme, type, top_song language or new_song_date,
		// and sets totalPageNum from getCount for the same filter and search condition. For
		// example, 230 matching rows give 230/50 = 4.
		switch(flag){
		case GreatValue.THEME_DJ:
			sql = "select song_id, song_name, singer_name from song where song_theme='1' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_DJ)/pageSize;
			System.out.println(getCount(GreatValue.THEME_DJ));
			break;
		case GreatValue.THEME_DANCE:
			sql = "select song_id, song_name, singer_name from song where song_theme='2' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_DANCE)/pageSize;
			break;
		case GreatValue.THEME_ARMY:
			sql = "select song_id, song_name, singer_name from song where song_theme='3' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_ARMY)/pageSize;
			break;
		case GreatValue.THEME_DUET:
			sql = "select song_id, song_name, singer_name from song where song_theme='4' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_DUET)/pageSize;
			break;
		case GreatValue.THEME_CLASSIC:
			sql = "select song_id, song_name, singer_name from song where song_theme='5' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_CLASSIC)/pageSize;
			break;
		case GreatValue.THEME_CHILDREN:
			sql = "select song_id, song_name, singer_name from song where song_theme='6' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_CHILDREN)/pageSize;
			break;
		case GreatValue.THEME_BLESS:
			sql = "select song_id, song_name, singer_name from song where song_theme='7' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_BLESS)/pageSize;
			break;
		case GreatValue.THEME_FOLK:
			sql = "select song_id, song_name, singer_name from song where song_type='17' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.THEME_FOLK)/pageSize;
			break;
		
		case GreatValue.TOPSONG_CHINESE:
			sql = "select song_id, song_name, singer_name from top_song where language='1' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_CHINESE)/pageSize;
			break;
		case GreatValue.TOPSONG_CANTONESE:
			sql = "select song_id, song_name, singer_name from top_song where language='2' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_CANTONESE)/pageSize;
			break;
		case GreatValue.TOPSONG_MINNAN:
			sql = "select song_id, song_name, singer_name from top_song where language='3' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_MINNAN)/pageSize;
			break;
		case GreatValue.TOPSONG_ENGLISH:
			sql = "select song_id, song_name, singer_name from top_song where language='4' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_ENGLISH)/pageSize;
			break;
		case GreatValue.TOPSONG_JAPAN:
			sql = "select song_id, song_name, singer_name from top_song where language='6' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_JAPAN)/pageSize;
			break;
		case GreatValue.TOPSONG_KOR:
			sql = "select song_id, song_name, singer_name from top_song where language='5' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_KOR)/pageSize;
			break;
		case GreatValue.TOPSONG_OTHER:
			sql = "select song_id, song_name, singer_name from top_song where language='10' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_OTHER)/pageSize;
			break;	
		case GreatValue.TOPSONG_ALL:
			sql = "select song_id, song_name, singer_name from top_song where 1=1 ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.TOPSONG_ALL)/pageSize;
			break;	
			
		case GreatValue.NEWSONG_MONTH:
			// The month, season and year lists compare new_song_date with SQLite's date('now',
			// ...) moved back 1, 3 and 12 months.
			sql = "select song_id, song_name, singer_name from song where new_song_date > date('now','-1 month')  ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.NEWSONG_MONTH)/pageSize;
			break;
			
		case GreatValue.NEWSONG_SEASON:
			sql = "select song_id, song_name, singer_name from song where new_song_date > date('now','-3 month') ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.NEWSONG_SEASON)/pageSize;
			break;
			
		case GreatValue.NEWSONG_YEAR:
			sql = "select song_id, song_name, singer_name from song where new_song_date > date('now','-12 month')  ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.NEWSONG_YEAR)/pageSize;
			break;

		}
		
		// Paging applies only without a search. With a search, every matching row is loaded at
		// once, in place of the rows before, and no page follows. The offset is pageNum*pageSize:
		// on page 2 this adds " limit 100, 50".
		if(searchCondition.isEmpty()){
			sql += " limit " + pageNum*pageSize + ", " + pageSize;
		}else{
			mylist.clear();
			// pageNum is set to totalPageNum so that the increment below leaves it one past
			// totalPageNum, which the scroll listener reads as no more pages.
			pageNum = totalPageNum;
		}

		System.out.println("sql=> " + sql);

		Cursor cur = db.rawQuery(sql, null);
		HashMap<String, Object> map;

		// Columns 0, 1 and 2 follow the select order song_id, song_name, singer_name; each row
		// becomes a new map appended to mylist.
		while (cur.moveToNext()) {
			map = new HashMap<String, Object>();
			map.put("songID", cur.getString(0));
			map.put("songName", cur.getString(1));
			map.put("singerName", cur.getString(2));
			mylist.add(map);
		}
		cur.close();
		// Advances to the next page even when the query returned no rows.
		pageNum++;
		return mylist;
	}
	

	
	/**
	 * 显示load界面
	 */
	final Handler loadSongHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss() ; 
			setContentView(R.layout.page_load);
			
			LinearLayout layout_listView = (LinearLayout) findViewById(R.id.layout_listview) ; 
			layout_listView.setBackgroundColor(Color.WHITE) ; 
			

			
			final EditText searchEditText = (EditText) findViewById(R.id.editText_songName) ; 
			ImageButton searchImageButton = (ImageButton) findViewById(R.id.btn_search) ; 
			searchImageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The input is trimmed and upper-cased, then matched as a prefix of
					// spell_first_letter_abbreviation: typing "ab" gives like 'AB%'.
					String songName = searchEditText.getText().toString().trim().toUpperCase() ; 
					//转义单引号，防止拼接进SQL时出错
					searchCondition = " and spell_first_letter_abbreviation like '" + songName.replace("'", "''") + "%'" ; 
					Toast.makeText(SongListActivity.this, "search", Toast.LENGTH_SHORT).show() ; 
					// Clearing mylist and resetting pageNum start the list afresh. Because
					// searchCondition is now non-empty, getList loads every match without a LIMIT.
					mylist.clear() ; 
					
					pageNum = 0 ; 
					updateListSongView() ; 

					//收起软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					View view = getCurrentFocus(); 
					if (view != null) {  
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
					} 
				}
			}) ; 
			
			//绑定listView
			listView = (ListView) findViewById(R.id.pageLoadList);
			
			// Item clicks are wired only if LOGIN_STATE is true when the list is built; otherwise
			// taps on songs do nothing.
			if(GreatValue.LOGIN_STATE){
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
							HashMap<String, Object> map = (HashMap<String, Object>)listView.getItemAtPosition(position);
							// the footer row has no song
							if (map == null) return;
							String songID = (String)map.get("songID");
							String songName = (String)map.get("songName");
							Toast.makeText(HomeActivityGroup.group, "请求选歌 [" + songName + "] 成功！", Toast.LENGTH_SHORT).show();
							
							//发送请求选歌命令
							SocketClient socketClient = new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT);
							socketClient.selectSong(songID) ; 
					}
				});
			}
			
			// The list slides up from 300 pixels below its place over 300 ms.
			Animation anim = new TranslateAnimation(0, 0, 300, 0); 
			anim.setDuration(300); 
			listView.setAnimation(anim);
			listView.setBackgroundResource(R.drawable.bg_white);
			
			//添加底部视图
	        listView.addFooterView(loadingView); 
	        listView.setAdapter(adapter);
	        
			//开始动画
			listView.startAnimation(anim);			
			
			
			listView.setOnScrollListener(new OnScrollListener(){

	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
                    // An empty list reports a totalItemCount of 0, and without this return the
                    // bottom check would match because 0+0 == 0.
                    if(totalItemCount == 0){  
                        return;  
                    }
                    
                    System.out.println("pageNum=" + pageNum);
                    System.out.println("totalPageNum=" + totalPageNum);
                    
                    // The total includes the footer, so this fires when the footer scrolls into
                    // view: with 50 songs plus the footer, totalItemCount is 51 and the check
                    // matches once firstVisibleItem+visibleItemCount reaches 51.
                    if(!isLoading && (firstVisibleItem+visibleItemCount)==totalItemCount ){  
                        System.out.println("loading...");  
                        
                        // With 120 rows totalPageNum is 2, so after pages 0, 1 and 2 have loaded
                        // pageNum is 3. The footer then reads "已无更多" and its click listener is
                        // removed, so no further page can be requested.
                        if(pageNum > totalPageNum){
                        	System.out.println("已无更多");
                        	tv_msg.setText("已无更多");
                        	tv_msg.setOnClickListener(null);
                        }else{
                        	// Only the footer is shown here; the next page loads when the user
                        	// taps tv_msg.
                        	isLoading = true;  
                        	loadingView.setVisibility(View.VISIBLE);
                        }
                    }  
				}
			});
		}
	};

	/**
	 * Runs getList and getAdapter off the UI thread, then posts an empty message so that
	 * loadSongHandler builds the views with both results in place.
	 */
	public class LoadSongThread extends Thread {
		@Override
		public void run() {
			list = getList();
			adapter = getAdapter();

			Message msg = new Message();
			loadSongHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles each message by running updateListSongView on the UI thread where this handler was
	 * created.
	 */
	public class UpdateListSongViewHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateListSongView();
		}
	}
	
	/**
	 * 创建一个progressDialog，在界面加载完成后，销毁它
	 */
	private void showProgressDialog(){
		// Shown in the context of HomeActivityGroup.group. The setCancelable(false) call at the
		// end overrides the cancelable flag passed here, so the dialog stays until loadSongHandler
		// dismisses it.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...", true, true);
        
        progressDialog.getWindow().setWindowAnimations(-1);	//取消gone/show动画	
        progressDialog.getWindow().setGravity(Gravity.CENTER);  //设置窗口的显示位置
        
        //720*1280
        if(GreatValue.DISPLAY_WIDTH == 720 && GreatValue.DISPLAY_HEIGHT == 1280){  
        	progressDialog.getWindow().setLayout(507, 355);  //设置自定义大小
        	
        }else{
        	progressDialog.getWindow().setLayout(307, 205);  //设置自定义大小
        }
        progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
        progressDialog.setCancelable(false);
	}

	/**
	 * Back is handed to HomeActivityGroup.group.back() and reported as consumed, so the default
	 * back handling for this activity does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Builds a count query with the same per-category filter as getList, plus the search
	 * condition, and returns the first column of the first row, or 0 when no row comes back. The
	 * finally block closes the cursor on both returns.
	 */
	public int getCount(int songCategory){
		String sql = "" ; 
		
		switch(songCategory){
			case GreatValue.THEME_DJ:
				sql = "select count(*) from song where song_theme='1' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_DANCE:
				sql = "select count(*) from song where song_theme='2' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_ARMY:
				sql = "select count(*) from song where song_theme='3' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_DUET:
				sql = "select count(*) from song where song_theme='4' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_CLASSIC:
				sql = "select count(*) from song where song_theme='5' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_CHILDREN:
				sql = "select count(*) from song where song_theme='6' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_BLESS:
				sql = "select count(*) from song where song_theme='7'";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.THEME_FOLK:
				sql = "select count(*) from song where song_type='17' ";
				sql = makeConditionSql(sql);
				break;
			
			case GreatValue.TOPSONG_CHINESE:
				sql = "select count(*) from top_song where language='1' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.TOPSONG_CANTONESE:
				sql = "select count(*) from top_song where language='2' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.TOPSONG_MINNAN:
				sql = "select count(*) from top_song where language='3' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.TOPSONG_ENGLISH:
				sql = "select count(*) from top_song where language='4' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.TOPSONG_JAPAN:
				sql = "select count(*) from top_song where language='6' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.TOPSONG_KOR:
				sql = "select count(*) from top_song where language='5' ";
				sql = makeConditionSql(sql);
				break;
			case GreatValue.TOPSONG_OTHER:
				sql = "select count(*) from top_song where language='10' ";
				sql = makeConditionSql(sql);
				break;		
			case GreatValue.TOPSONG_ALL:
				sql = "select count(*) from top_song where 1=1 ";
				sql = makeConditionSql(sql);
				break;	
				
			case GreatValue.NEWSONG_MONTH:
				sql = "select count(*) from song where new_song_date > date('now','-1 month') ";
				sql = makeConditionSql(sql);
				break;
				
			case GreatValue.NEWSONG_SEASON:
				sql = "select count(*) from song where new_song_date > date('now','-3 month') ";
				sql = makeConditionSql(sql);
				break;
				
			case GreatValue.NEWSONG_YEAR:
				sql = "select count(*) from song where new_song_date > date('now','-12 month') ";
				sql = makeConditionSql(sql);
				break;
		}
		
		System.out.println("sql=> " + sql);
		if(!db.isOpen()){
			HomeActivity.getSQLiteDatabase() ; 
		}
		Cursor cursor = db.rawQuery(sql,null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}else{
				return 0;
			}
		} finally {
			cursor.close();
		}
		
	}
	
	/**
	 * Clears isLoading so the scroll listener can react again, appends the next page through
	 * getList on the calling thread, refreshes the adapter, and puts the footer text back in place
	 * of the loading area.
	 */
	public void updateListSongView() {  
		isLoading = false;
		
		getList();
		adapter.notifyDataSetChanged();
		tv_msg.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}     
	
	/**
	 * Appends searchCondition unchanged. Every base query ends in a WHERE clause, so the " and
	 * ..." fragment extends that clause.
	 */
	private String makeConditionSql(String sql){
		if(!searchCondition.isEmpty()){
			sql += searchCondition;
		}
		
		return sql;
	}

}
