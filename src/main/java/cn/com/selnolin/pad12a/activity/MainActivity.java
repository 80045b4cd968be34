/*
 * Builds the pad's outer frame and embeds HomeActivityGroup's window in the middle LinearLayout,
 * so every page opened through that group appears inside this frame. Other pages reach this
 * activity through four static Handlers, which run on the main thread: one toggles the home
 * button, one asks before quitting, one shows the unreachable-box toast, and one copies the tone
 * values from GreatValue into the tone popup. The tone buttons and the selected-songs button each
 * open a new SocketClient to GreatValue.SOCKET_SERVER_IP and SOCKET_SERVER_PORT for their command.
 * The handlers are null until onCreate has run setUpHandlers.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.service.SocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

/**
 * 主框架：标题栏(返回、首页)、中间显示 HomeActivityGroup、底部栏(已点歌曲、调音面板)
 */
public class MainActivity extends ActivityGroup {

	/**
	 * A what of 0 shows the home button, and any other value hides it.
	 */
	public static Handler homeButtonHandler;
	public static Handler showQuitDialogHandler;
	public static Handler showSocketErrorHandler;
	/**
	 * Ignores the message's content and re-reads GreatValue.MIC_NUM, MUSIC_NUM and IS_TRACK, so
	 * whoever updates those fields must send a message here to refresh the popup.
	 */
	public static Handler buttonStateHandler;

	/**
	 * Holds the embedded HomeActivityGroup window and also anchors the tone popup.
	 */
	LinearLayout groupLayout;
	Button homeButton;
	PopupWindow tonePopupWindow;
	/**
	 * These belong to the inflated pop_tone view, not to the main layout, so they can only be
	 * found through toneView.
	 */
	TextView micNumTextView, musicNumTextView;
	Button originalButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setUpViews();
		// Views must exist first, because the handlers and listeners use homeButton, the popup and
		// its text views.
		setUpHandlers();
		setUpListeners();
		// 首页显示在 mygroup 中
		Window window = getLocalActivityManager().startActivity("homeActivityGroup",
				new Intent(this, HomeActivityGroup.class));
		groupLayout.addView(window.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.string.mp3list_update, Menu.NONE, R.string.mp3list_update);
		return true;
	}

	// 更新数据：交给首页，登录时询问同步，未登录时提示
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is the string resource id that onCreateOptionsMenu registered, so this check
		// matches that single menu entry.
		if (item.getItemId() == R.string.mp3list_update) {
			// HomeActivity.showDownDialogHandler is static and must already be set, or this call
			// throws a NullPointerException.
			HomeActivity.showDownDialogHandler.sendEmptyMessage(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setUpViews() {
		groupLayout = (LinearLayout) findViewById(R.id.mygroup);
		homeButton = (Button) findViewById(R.id.top_btn_home);
		// The first page shown is home, so the home button starts hidden until homeButtonHandler
		// gets a what of 0.
		homeButton.setVisibility(View.INVISIBLE);
		View toneView = getLayoutInflater().inflate(R.layout.pop_tone, null);
		micNumTextView = (TextView) toneView.findViewById(R.id.textView_micNum);
		musicNumTextView = (TextView) toneView.findViewById(R.id.textView_musicNum);
		originalButton = (Button) toneView.findViewById(R.id.btn_tone_original);
		// The popup is created once here and reused; the tone button only shows or dismisses it.
		tonePopupWindow = new PopupWindow(toneView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		View.OnClickListener toneListener = new View.OnClickListener() {
			public void onClick(View v) {
				int cmd;
				switch (v.getId()) {
				case R.id.btn_tone_macadd:
					cmd = GreatValue.CLIENT_MIC_UP;
					break;
				case R.id.btn_tone_macsub:
					cmd = GreatValue.CLIENT_MIC_DOWN;
					break;
				case R.id.btn_tone_musicadd:
					cmd = GreatValue.CLIENT_MUSIC_UP;
					break;
				case R.id.btn_tone_musicsub:
					cmd = GreatValue.CLIENT_MUSIC_DOWN;
					break;
				// originalButton is the only other view given this listener, so the default case
				// stands for the original/accompany toggle.
				default:
					cmd = GreatValue.SONG_ACCOMPANY_ORIGINAL;
					break;
				}
				// Only the command is sent, and the popup text is not changed here; the displayed
				// values change when buttonStateHandler is told to re-read GreatValue.
				new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT).sendCMD(cmd);
			}
		};
		toneView.findViewById(R.id.btn_tone_macadd).setOnClickListener(toneListener);
		toneView.findViewById(R.id.btn_tone_macsub).setOnClickListener(toneListener);
		toneView.findViewById(R.id.btn_tone_musicadd).setOnClickListener(toneListener);
		toneView.findViewById(R.id.btn_tone_musicsub).setOnClickListener(toneListener);
		originalButton.setOnClickListener(toneListener);
	}

	private void setUpHandlers() {
		// what 0: 显示子页面，首页按钮可见；what 1: 回到首页，首页按钮隐藏
		homeButtonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				homeButton.setVisibility(msg.what == 0 ? View.VISIBLE : View.INVISIBLE);
			}
		};
		showQuitDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				new AlertDialog.Builder(MainActivity.this).setMessage("确定要退出吗?")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// finish closes only this frame activity, along with the group
								// embedded in it.
								finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		};
		showSocketErrorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This handler does not count failures; it shows the toast each time a message
				// arrives, and the sender decides when to send one.
				Toast.makeText(MainActivity.this, "无法连接包厢点歌机,请检查网络或联系服务员...", Toast.LENGTH_LONG).show();
			}
		};
		buttonStateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				micNumTextView.setText(GreatValue.MIC_NUM);
				musicNumTextView.setText(GreatValue.MUSIC_NUM);
				// IS_TRACK is a String, and parseBoolean returns true only for "true" in any
				// letter case, so null or any other text shows 伴唱.
				originalButton.setText(Boolean.parseBoolean(GreatValue.IS_TRACK) ? "原唱" : "伴唱");
			}
		};
	}

	private void setUpListeners() {
		findViewById(R.id.top_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HomeActivityGroup.group.back();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HomeActivityGroup.group.backToHome();
			}
		});
		findViewById(R.id.btn_main_selected).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request for the box's playlist goes out before the page opens; the list
				// fills later, once the answer arrives.
				new SocketClient(GreatValue.SOCKET_SERVER_IP, GreatValue.SOCKET_SERVER_PORT).getSelectedSongs();
				Intent intent = new Intent(MainActivity.this, SelectedSongListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The fixed id "selectedSong" makes every press target the same slot in the
				// group's LocalActivityManager.
				Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("selectedSong",
						intent);
				View view = subActivity.getDecorView();
				view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in));
				// Added to HomeActivityGroup.idList, the same list the other pages append to,
				// before the group shows the view.
				HomeActivityGroup.idList.add(view);
				HomeActivityGroup.group.setContentView(view);
				// A sub page is now on screen, so the home button is made visible.
				homeButtonHandler.sendEmptyMessage(0);
			}
		});
		findViewById(R.id.btn_popmenu_tone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The one button both opens and closes the popup, in the centre of groupLayout.
				if (tonePopupWindow.isShowing()) {
					tonePopupWindow.dismiss();
				} else {
					tonePopupWindow.showAtLocation(groupLayout, Gravity.CENTER, 0, 0);
				}
			}
		});
	}
}
