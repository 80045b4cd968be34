/*
 * Shows the home page of six image buttons, each of which opens a sub page inside
 * HomeActivityGroup, and chooses which song database the app reads. In onCreate the login flags in
 * GreatValue pick one of three paths. A fresh login asks whether to download the song database, a
 * relogin opens the copy already on external storage, and no login opens a local demo database.
 * The public static db field holds the current database and is reassigned on the main thread after
 * each download attempt. The static handlers let code outside this activity drive the progress
 * dialog and bring the download prompt back.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.download.DatabaseHelper;
import cn.com.selnolin.pad12a.download.FileUtils;
import cn.com.selnolin.pad12a.download.HttpDownloader;
import cn.com.selnolin.pad12a.service.PushSocketClient;
import cn.com.selnolin.pad12a.service.PushSocketServer;
import cn.com.selnolin.pad12a.service.SocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

public class HomeActivity extends Activity {

	private static final String TAB_TAG_NEXT = "tab_tag_next";

	ImageButton searchImageButton, singerImageButton, newSongImageButton,
			introductionImageButton, themeImageButton, topsongImageButton;
	InputMethodManager imm;
	LinearLayout topSongLayout, searchLayout, singerLayout, newSongLayout,
			introductionLayout, themeLayout;

	View.OnClickListener homeLayoutOnClickListener;

	private static DatabaseHelper helper = null;
	/**
	 * Starts as null, because the getter reads db while db is still being initialised. It only
	 * gets a database when onCreate, the cancel button, InitThread or DownHandler assigns it.
	 */
	public static SQLiteDatabase db = getSQLiteDatabase();

	/**
	 * Static so that DownHandler can update it. It is only created when the user chooses to update
	 * in loadDB.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * Created in setUpHandler. It is static so code outside this activity can post progress (0 to
	 * 99), success (100) or failure (200) to it.
	 */
	public static DownHandler downHandler = null;
	public static ShowDownDialogHandler showDownDialogHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		setUpViews();
		createListeners();
		setUpListeners();
		// Both handlers are built here on the main thread, so their messages are handled on that
		// thread.
		setUpHandler();
		// Fresh login: ask about the download first, then open the push channels on a background
		// thread, because the socket work connects over the network.
		if (GreatValue.LOGIN_STATE && !GreatValue.IS_RELOGIN) {
			loadDB();
			new Thread(new Runnable() {
				public void run() {
					// 启动Push Socket Client
					PushSocketClient pushSocketClient = new PushSocketClient(
							GreatValue.SOCKET_SERVER_IP, 1690);
					pushSocketClient.connectSocketServer();
					pushSocketClient.startSend();

					System.out.println("HomeActivity create()");

					// 启动Push Socket Server
					PushSocketServer pushSocketServer = new PushSocketServer();
					pushSocketServer.connectSocketServer();

					// Once the push channels are up, two separate one-shot clients ask the server
					// for the play status and then for the playlist.
					new SocketClient(GreatValue.SOCKET_SERVER_IP,
							GreatValue.SOCKET_SERVER_PORT).sendCMD(GreatValue.CLIENT_PLAYSTATUS);
					new SocketClient(GreatValue.SOCKET_SERVER_IP,
							GreatValue.SOCKET_SERVER_PORT).sendCMD(GreatValue.CLIENT_PLAYLIST);
				}
			}).start();
		} else if (GreatValue.IS_RELOGIN) {
			// A relogin with the same code reuses the earlier download, so the file on external
			// storage is opened without a prompt. The same socket start-up follows.
			helper = new DatabaseHelper(HomeActivity.this,
					Environment.getExternalStorageDirectory() + "/selnolin/shinektv.db", null, 1);
			db = helper.getReadableDatabase();

			new Thread(new Runnable() {
				public void run() {
					// 启动Push Socket Client
					PushSocketClient pushSocketClient = new PushSocketClient(
							GreatValue.SOCKET_SERVER_IP, 1690);
					pushSocketClient.connectSocketServer();
					pushSocketClient.startSend();

					System.out.println("HomeActivity create()");

					// 启动Push Socket Server
					PushSocketServer pushSocketServer = new PushSocketServer();
					pushSocketServer.connectSocketServer();

					new SocketClient(GreatValue.SOCKET_SERVER_IP,
							GreatValue.SOCKET_SERVER_PORT).sendCMD(GreatValue.CLIENT_PLAYSTATUS);
					new SocketClient(GreatValue.SOCKET_SERVER_IP,
							GreatValue.SOCKET_SERVER_PORT).sendCMD(GreatValue.CLIENT_PLAYLIST);
				}
			}).start();
		} else {
			// Not logged in: the demo database in the app's private database directory is used
			// instead.
			db = getDemoDataBase().getWritableDatabase();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUpViews() {
		searchImageButton = (ImageButton) findViewById(R.id.imageButton_home_search);
		singerImageButton = (ImageButton) findViewById(R.id.imageButton_home_singer);
		newSongImageButton = (ImageButton) findViewById(R.id.imageButton_home_newsong);
		introductionImageButton = (ImageButton) findViewById(R.id.imageButton_home_introduction);
		themeImageButton = (ImageButton) findViewById(R.id.imageButton_home_theme);
		topsongImageButton = (ImageButton) findViewById(R.id.imageButton_home_topsong);
	}

	private void createListeners() {
		// One listener serves all six buttons and picks the target page by the id of the clicked
		// view.
		homeLayoutOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ImageButton homeImageButton = (ImageButton) v;
				int buttonId = homeImageButton.getId();
				switch (buttonId) {
				case R.id.imageButton_home_search:
					intent.setClass(HomeActivity.this, SearchSongActivity.class);
					break;
				case R.id.imageButton_home_singer:
					intent.setClass(HomeActivity.this, SingerActivity.class);
					break;
				case R.id.imageButton_home_newsong:
					intent.setClass(HomeActivity.this, NewSongActivity.class);
					break;
				case R.id.imageButton_home_introduction:
					intent.setClass(HomeActivity.this,
							IntroductionActivity.class);
					break;
				case R.id.imageButton_home_topsong:
					intent.setClass(HomeActivity.this, TopSongActivity.class);
					break;
				case R.id.imageButton_home_theme:
					intent.setClass(HomeActivity.this, ThemeActivity.class);
					break;

				default:
					break;
				}
				// Sends what = 0 to MainActivity's home button handler. HomeActivityGroup sends
				// what = 1 when the stack returns to the home view.
				Message msg = new Message();
				msg.what = 0;
				MainActivity.homeButtonHandler.sendMessage(msg);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The page starts under the id "home", the same id HomeActivityGroup uses for this
				// activity. Its decor view is pushed on idList so the group's back() can pop back
				// to the view before it.
				Window subActivity = HomeActivityGroup.group
						.getLocalActivityManager().startActivity(
								"home", intent);
				View view = subActivity.getDecorView();
				Animation animation = AnimationUtils.loadAnimation(
						HomeActivity.this, R.anim.zoom_in);
				view.startAnimation(animation);
				HomeActivityGroup.idList.add(view);
				HomeActivityGroup.group.setContentView(view);
			}
		};
	}

	private void setUpListeners() {
		searchImageButton.setOnClickListener(homeLayoutOnClickListener);
		singerImageButton.setOnClickListener(homeLayoutOnClickListener);
		newSongImageButton.setOnClickListener(homeLayoutOnClickListener);
		introductionImageButton.setOnClickListener(homeLayoutOnClickListener);
		themeImageButton.setOnClickListener(homeLayoutOnClickListener);
		topsongImageButton.setOnClickListener(homeLayoutOnClickListener);
	}

	private void prepareIntent() {
	}

	private void setUpHandler() {
		downHandler = new DownHandler();
		showDownDialogHandler = new ShowDownDialogHandler();
	}

	private void loadDB() {
		// The temporary files are cleared before the question is asked, whichever answer follows.
		clearTempFile();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				HomeActivityGroup.group);
		builder.setMessage("是否要同步歌曲数据?").setCancelable(false).setPositiveButton(
				"更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The thread starts before progressDialog is assigned. DownHandler only
						// handles its messages on the main thread after this click returns, so
						// progressDialog is already set when it is read.
						InitThread initThread = new InitThread();
						initThread.start();
						progressDialog = new ProgressDialog(
								HomeActivityGroup.group);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setIndeterminate(false);
						progressDialog.setTitle("提示");
						progressDialog.setMessage("给力下载中,请等待...");
						progressDialog.getWindow().setGravity(
								Gravity.TOP);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining the download opens whatever shinektv.db is already on external
						// storage.
						db = getDataBase().getWritableDatabase();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static SQLiteDatabase getSQLiteDatabase() {
		return db;
	}

	public DatabaseHelper getDataBase() {
		// The first call just creates the helper. Each later call closes the previous helper and
		// builds a new one on the same external file.
		if (helper == null) {
			System.out.println("db=shinektv.db");
			helper = new DatabaseHelper(this,
					Environment.getExternalStorageDirectory() + "/selnolin/shinektv.db");
		} else {
			helper.close();
			helper = new DatabaseHelper(this, Environment.getExternalStorageDirectory() + "/selnolin/shinektv.db");
		}
		return helper;
	}
	
	public DatabaseHelper getDemoDataBase() {
		// Points the shared helper at demo.db under the app's private database path.
		helper = new DatabaseHelper(this, getDatabasePath("demo.db").getPath());
		return helper;
	}

	public void clearTempFile() {
		FileUtils fileUtils = new FileUtils();
		// Each file is checked first, so a file that is already gone is skipped.
		if (fileUtils.isFileExist("shine/buttonstate.xml")) {
			fileUtils.deleteFile("shine/buttonstate.xml");
		}
		if (fileUtils.isFileExist("shine/selectedsong.xml")) {
			fileUtils.deleteFile("shine/selectedsong.xml");
		}
		if (fileUtils.isFileExist("shine/image.xml")) {
			fileUtils.deleteFile("shine/image.xml");
		}
	}

	public class InitThread extends Thread {
		public void run() {

			// The open database is closed before the download starts on this background thread.
			if (db != null && db.isOpen()) {
				db.close();
			}

			HttpDownloader httpDownloader = new HttpDownloader();
			httpDownloader.downloadDBFromHttp();
			// Reopened on the main thread, where DownHandler also reopens it after the result
			// message, so the two never close each other's helper.
			runOnUiThread(new Runnable() {
				public void run() {
					db = getDataBase().getWritableDatabase();
				}
			});

		}
	}

	public class DownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Values below 100 set the horizontal bar. Both 100 (success) and 200 (failure) close
			// the dialog and reopen the database.
			if (msg.what < 100) {
				progressDialog.setProgress(msg.what);
			}
			if (msg.what == 100) {
				Toast.makeText(HomeActivityGroup.group, "下载成功！",
						Toast.LENGTH_SHORT).show();
				System.out.println("下载成功");
				progressDialog.dismiss();
				db = getDataBase().getWritableDatabase();
			}
			if (msg.what == 200) {
				Toast.makeText(HomeActivityGroup.group, "网络问题,请重试或联系管理员...",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				db = getDataBase().getWritableDatabase();
			}
		}
	}

	public class ShowDownDialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message brings the download prompt back, but only while a room is logged in.
			if (GreatValue.LOGIN_STATE) {
				loadDB();
			} else {
				Toast.makeText(HomeActivityGroup.group, "未登录房间不可以更新数据,请先登录。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
