/*
 * Hosts child activities inside one ActivityGroup and exposes itself and a list of shown root
 * views through static fields. Each resume starts the "singer" child, appends its decor view to
 * idList and shows it. back() drops the newest view and slides to the one before, or finishes when
 * one view is left. The back key instead restarts "singer" from the class of the running "singer"
 * child. onCreate must run first, since every other method relies on group and idList.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class SingerActivityGroup extends ActivityGroup{
	public static SingerActivityGroup group;
	public static ArrayList<View> idList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idList = new ArrayList<View>();
		group = this;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//判断是否按下回退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//重新获得根视图，并且将主界面显示出来
			Intent intent=new Intent(group.getLocalActivityManager().getActivity("singerList"),group.getLocalActivityManager().getActivity("singer").getClass());
			Window window=group.getLocalActivityManager().startActivity("singer", intent);
			View view=window.getDecorView();
			Animation sliderLeft=AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
			view.startAnimation(sliderLeft);
			group.setContentView(view);
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void back() {
		Log.d("Group", "Back overridden");
		if (idList.size() > 1) {
			Log.d("Group", "History called");
			// The view just removed is the one on screen, so the new last entry is the view to
			// restore.
			idList.remove(idList.size() - 1);
			View view=idList.get(idList.size()-1);
			Animation sliderLeft=AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			view.startAnimation(sliderLeft);
			group.setContentView(view);
		} else {
			Log.d("Group", "Program finished");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent i = new Intent(this, SingerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = group.getLocalActivityManager().startActivity("singer", i);
		View view = window.getDecorView();
		// Every resume appends, so the list grows by one on each resume even if the same view
		// returns.
		idList.add(view);
		group.setContentView(view);
	}
}
