/*
 * Shows a pager of images fetched one by one from the server, but only once the user is logged in.
 * onCreate starts LoadImageThread and opens a wait dialog. The thread requests numbered PNGs and
 * posts each one as an ImageView to LoadImageHandler. That handler runs on the main thread, closes
 * the dialog, appends the view to imageViews and attaches MyAdapter. A last message with a null
 * obj marks the end of the images or a failed request. imageViews, hasImg and currentItem are
 * shared between the loader thread, the handlers and the pager callbacks.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.service.HttpSendServer;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class FireActivity extends Activity {
	
	public static Handler imageDownloadHandler;
	final Intent intent = new Intent();
	
	private ViewPager viewPager; 
	private List<ImageView> imageViews; 
	private int[] imageResId; 
	
	private TextView tv_title;

	private ScheduledExecutorService scheduledExecutorService; 
	
	private int currentItem = 0; 
	/**
	 * Set by the loader thread before it posts an image; LoadImageHandler reads it to tell an
	 * empty result from a loaded one.
	 */
	private boolean hasImg = false;
	
	PagerAdapter adapter = new MyAdapter();
	
	/**
	 * Moves the pager to currentItem on the main thread after ScrollTask has advanced it.
	 */
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			viewPager.setCurrentItem(currentItem); 
		}
		
	}; 
	
	Handler loadImageHandler = new LoadImageHandler();
	ProgressDialog progressDialog;
	HttpSendServer httpSendServer = new HttpSendServer(GreatValue.SOCKET_SERVICE_SERVER_IP, "2012");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----fire page--------");
		this.initUI();
		// Without a login nothing is requested, so the pager never gets an adapter and stays
		// blank.
		if(!GreatValue.LOGIN_STATE){
			Toast.makeText(this, "请先登录...", 300).show();
		}else {
			//load images from server
			Thread loadImageThread = new LoadImageThread();
			loadImageThread.start(); 	
			//show wait progressdialog
			this.showProgressDialog();
		}
	}
	
	/**
	 * Builds the wait dialog on HomeActivityGroup.group rather than on this activity; 720x1280
	 * displays get a 507x355 window and all others get 307x205.
	 */
	private void showProgressDialog(){
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, 
				"提示", "正在加载,请稍后...", true,true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		if(GreatValue.DISPLAY_WIDTH == 720 && GreatValue.DISPLAY_HEIGHT == 1280){
			progressDialog.getWindow().setLayout(507, 355);
		}else{
			progressDialog.getWindow().setLayout(307, 205);
		}
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		// Overrides the cancelable flag passed to show(), so the back key cannot close the dialog
		// and only LoadImageHandler dismisses it.
		progressDialog.setCancelable(false);
	}
	
	private void initUI(){
		this.setContentView(R.layout.help_page);
		System.out.println("IntroductionActivity...initUI()...");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Back is passed to HomeActivityGroup.group.back() and reported as handled, so the activity's
	 * own back handling never runs; other keys get the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			handled = true;
		}else{			
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	
	
	/**
	 * Advances currentItem cyclically, for example with 3 images 2 becomes (2+1)%3 = 0, then asks
	 * handler to show that page; it needs a non-empty imageViews, since a size of 0 divides by
	 * zero.
	 */
	private class ScrollTask implements Runnable { 
		public void run() { 
			synchronized (viewPager) { 
				System.out.println("currentItem: " + currentItem); 
				currentItem = (currentItem + 1) % imageViews.size(); 
				handler.obtainMessage().sendToTarget(); 
			} 
		} 

	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener { 
		private int oldPosition = 0; 
		public void onPageScrollStateChanged(int arg0) {
		} 
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
		} 
		/**
		 * Keeps currentItem on the page the user swiped to, so ScrollTask continues from there.
		 */
		public void onPageSelected(int position) { 
			currentItem = position; 
			oldPosition = position;
		}
	}
	
	/**
	 * Runs on the main thread for each message from LoadImageThread: one per image with the
	 * ImageView in obj, then one with a null obj when the server returns no image or a request
	 * throws.
	 */
	public class LoadImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// dismiss() runs on every message, so the dialog closes when the first image or the
			// end message arrives.
			System.out.println("-------ImageDownloadHander-----------");
			//stop progressbar
			progressDialog.dismiss();
			viewPager =  (ViewPager) findViewById(R.id.vp);
			// the loader hands each image over here, so the pager's list changes on this thread only
			if(msg.obj != null){
				imageViews.add((ImageView) msg.obj);
			}
			// hasImg is already true once any image was posted, so the closing null message also
			// refreshes the adapter; it stays false only when the first request brought no image,
			// and then the toast is shown.
			if(hasImg){
				// set once: setting it again for each image would send the user back to the first page
				if(viewPager.getAdapter() != adapter){
					viewPager.setAdapter(adapter);
				}
				hasImg = true;
				adapter.notifyDataSetChanged();
				// A new listener replaces the previous one with each image.
				viewPager.setOnPageChangeListener(new MyPageChangeListener()); 
			}else{
				Toast.makeText(FireActivity.this,"no images", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Requests outlets_image3/1.png, 2.png and so on in order; i advances only after a bitmap has
	 * been posted.
	 */
	class LoadImageThread extends Thread{
		Bitmap bitmap;
		@Override
		public void run() {
			// The list is replaced when loading starts; LoadImageHandler adds each image to it.
			imageViews = new ArrayList<ImageView>();
			//load numbered images one by one until the server returns none
			int i = 1;
			boolean flag = true;
			while(flag){
				try {
					bitmap = httpSendServer.requestImage("outlets_image3/"+i+".png");
				} catch (Exception e) {
					e.printStackTrace();
					// the handler closes the progress dialog
					FireActivity.this.loadImageHandler.sendMessage(new Message());
					break;
				}
				if(bitmap == null){
					//return message
					FireActivity.this.loadImageHandler.sendMessage(new Message());
					flag = false;
					break;
				}
				// Set before the message is sent, so the handler finds it true when it receives
				// that image.
				hasImg = true;
				ImageView view = new ImageView(FireActivity.this); 
				view.setImageBitmap(bitmap); 
				// CENTER_INSIDE scales an oversized bitmap down to fit the page and never enlarges
				// a small one.
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				Message message = new Message();
				message.obj = view;
				FireActivity.this.loadImageHandler.sendMessage(message);
				i++;
			}
		}
	}
	
	/**
	 * Serves the views in imageViews directly; each page's key object is its own ImageView, so
	 * isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter { 

		@Override
		public int getCount() { 
			return imageViews.size(); 
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) { 
			return arg0 == arg1; 
		}

		@Override
		public void destroyItem(View container, int position, Object object) { 
			((ViewPager) container).removeView((View) object); 
		}

		/**
		 * Adds the ImageView at position to the pager and returns that same view as the page key
		 * that destroyItem later removes.
		 */
		@Override
		public Object instantiateItem(View container, int position) { 
			((ViewPager)container).addView(imageViews.get(position)); 
			return imageViews.get(position); 
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { 
		} 
		@Override
		public Parcelable saveState() { 
			return null; 
		} 
		@Override
		public void startUpdate(View container) { 
		} 
		@Override
		public void finishUpdate(View container) { 
		} 
		
	}

}
