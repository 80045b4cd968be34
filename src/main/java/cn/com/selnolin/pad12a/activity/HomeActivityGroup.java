/*
 * Hosts HomeActivity and the pages it opens as views inside one window. It keeps idList as a stack
 * of decor views with the home view at the bottom. Pages push their view onto idList and set it as
 * the group's content. back() pops one view, and backToHome() drops every view except the home
 * view. Both tell MainActivity's home button handler when the home view is shown again.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import cn.com.selnolin.pad12a.R;

import java.util.ArrayList;

public class HomeActivityGroup extends ActivityGroup {
	InputMethodManager imm;
	public static HomeActivityGroup group = null;
	public static View homeView = null;
	public static ArrayList<View> idList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("HomeGroup...Create...");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		idList = new ArrayList<View>();
		// group is assigned before HomeActivity starts, because that activity's listeners and
		// dialogs use it.
		group = this;
		System.out.println("HomeGroup...OnResume...");
		Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		Window window = group.getLocalActivityManager().startActivity("home",
				intent);
		homeView = window.getDecorView();
		idList.add(homeView);
		group.setContentView(homeView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public int back() {
		int result = -1;
		View view = this.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		System.out.println("idList.size() => "+idList.size());
		// A size of 2 means the pop below returns to the home view. For example, [home, search]
		// sends what = 1, drops search, shows home and returns 1.
		if (idList.size()==2) {
			Message msg = new Message();
			msg.what = 1;
			MainActivity.homeButtonHandler.sendMessage(msg);
		}
		Log.d("Group", "Back overridden");
		if (idList.size() > 1) {
			Log.d("Group", "History called");

			idList.remove(idList.size() - 1);
			View hisView = homeView;
			View curView = idList.get(idList.size() - 1);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.zoom_in);
			curView.startAnimation(animation);
			curView.setFocusable(true);
			curView.requestFocus();
			group.setContentView(curView);
			
			result = idList.size();
		} else {
			// With only the home view left, MainActivity is asked to show its quit dialog and -1
			// is returned.
			MainActivity.showQuitDialogHandler.sendMessage(new Message());
			result = -1;
		}
		return result;
	}

	public void backToHome() {
		View view = this.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		if (idList.size() > 1) {
			Log.d("Group", "History called");

			Animation animation = AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left);
			homeView.startAnimation(animation);
			group.setContentView(homeView);
			// Removing the list from itself empties it, so after the add only homeView remains.
			idList.removeAll(idList);
			idList.add(homeView);
			
			Message msg = new Message();
			msg.what = 1;
			MainActivity.homeButtonHandler.sendMessage(msg);
		}	
	}
}
