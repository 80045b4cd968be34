/*
 * Displays promotional images in a ViewPager, fetched from a server one image at a time. Before
 * login it only shows a toast; after login onCreate starts LoadImageThread and shows a progress
 * dialog. The thread requests numbered images through HttpSendServer and posts each one as an
 * ImageView to LoadImageHandler, which runs on the main thread. That handler appends the view to
 * imageViews, attaches MyAdapter to the pager and refreshes it. imageViews, hasImg and currentItem
 * are shared by the loader thread, the main-thread handlers and the adapter. ScrollTask advances
 * currentItem and posts to handler, which moves the pager to that page.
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
import cn.com.selnolin.pad12a.service.LoadResourceSocketClient;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 功能：显示广告图片
 *
 */
public class PromotionActivity extends Activity
{
	final Intent intent = new Intent();
	private ViewPager viewPager;
	private TextView tv_title;
	ProgressDialog progressDialog;

	private List<ImageView> imageViews;
	private int[] imageResId;
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0;
	private boolean hasImg = false;

	/**
	 * The adapter reads imageViews in getCount, so it can only be attached once the loader thread
	 * has created that list.
	 */
	PagerAdapter adapter = new MyAdapter();
	public static Handler imageDownloadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("----fire page--------");
		//设置布局文件
		initUI();
		if (!GreatValue.LOGIN_STATE) {
			Toast.makeText(PromotionActivity.this, "请先登录...", 300).show();
		} else {
			Thread loadImageThread = new LoadImageThread();
			loadImageThread.start();

			// The handler that dismisses this dialog runs on the main looper, so it cannot run
			// before onCreate returns; by then progressDialog is assigned.
			this.showProgressDialog();
		}

	}

	private void showProgressDialog() {
		// The cancelable argument true is overridden by setCancelable(false) below, so only the
		// dismiss() in the handler closes the dialog.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...",
				true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		// Only an exact 720 by 1280 display gets the 507 by 355 box; any other size, such as 800
		// by 1280, gets 307 by 205.
		if (GreatValue.DISPLAY_WIDTH == 720 && GreatValue.DISPLAY_HEIGHT == 1280) {
			progressDialog.getWindow().setLayout(507, 355);
		} else {
			progressDialog.getWindow().setLayout(307, 205);
		}
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		progressDialog.setCancelable(false);
	}

	private void initUI() {
		// This layout must contain R.id.vp, which the image handler looks up.
		setContentView(R.layout.help_page);
		System.out.println("IntroductionActivity...initUI()...");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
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

	/**
	 * 切换图片任务
	 */
	private class ScrollTask implements Runnable
	{
		@Override
		public void run()
		{
			synchronized (viewPager)
			{
				System.out.println("currentItem: " + currentItem);
				// Wraps around: with 3 images, index 2 goes back to 0. At least one image is
				// needed, because a size of 0 would divide by zero.
				currentItem = (currentItem + 1) % imageViews.size();
				// The message is empty; the handler reads currentItem directly.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * 利用socket connection 加载服务器端图片
	 */
	HttpSendServer httpSendServer = new HttpSendServer(
			GreatValue.SOCKET_SERVICE_SERVER_IP, "2012");
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the main thread.
	 */
	Handler loadImageHandler = new LoadImageHandler();

	/**
	 * Runs once for each message the loader sends: once with every image, which it adds to the
	 * pager's list, and once when no further image comes back or a request fails. Each run
	 * dismisses the dialog; the adapter is set on the first image only.
	 */
	public class LoadImageHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			System.out.println("-------ImageDownloadHander-----------");
			progressDialog.dismiss();
			// The pager is looked up here rather than in initUI, so viewPager stays null until the
			// first load message arrives.
			viewPager = (ViewPager) findViewById(R.id.vp);
			if (msg.obj != null) {
				imageViews.add((ImageView) msg.obj);
			}

			// The loader sets hasImg before it posts an image, so this branch is taken once any
			// image has arrived. With two images the handler runs three times: two appends, then
			// one more refresh with nothing added. If no image arrives, the final message shows
			// the toast.
			if (hasImg) {
				if (viewPager.getAdapter() != adapter) {
					viewPager.setAdapter(adapter);
				}
				hasImg = true;
				adapter.notifyDataSetChanged();
				// 设置一个监听器，当ViewPager中的页面改变时调用
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			} else {
				Toast.makeText(PromotionActivity.this, "no images", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadImageThread extends Thread {
		@Override
		public void run() {
			// Created on this thread before any message is sent, so the handler and adapter always
			// find a list.
			imageViews = new ArrayList<ImageView>();
			int i = 1;
			// Requests outlets_image2/1.png, 2.png and onward, stopping at the first null bitmap
			// or exception. Either way a last message tells the handler.
			while (true) {
				// 连接socket
				LoadResourceSocketClient loadResourceSocketClient = new LoadResourceSocketClient();
				loadResourceSocketClient.connectSocketServer();
				Bitmap bitmap;
				try {
					bitmap = httpSendServer.requestImage("outlets_image2/" + i
							+ ".png");
				} catch (Exception e) {
					e.printStackTrace();
					loadImageHandler.sendMessage(new Message());
					return;
				}

				if (bitmap == null) {
					Message msg = new Message();
					loadImageHandler.sendMessage(msg);
					return;
				}

				// Set before the message is sent, so the handler's hasImg check sees it.
				hasImg = true;
				ImageView imageView = new ImageView(PromotionActivity.this);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				Message msg = new Message();
				// A non-null obj marks a new image; the final message leaves obj null.
				msg.obj = imageView;
				loadImageHandler.sendMessage(msg);
				i++;
			}
		}
	}

	/**
	 * ViewPager的PageChangeListener(页面改变的监听器)
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{

		private int oldPosition = 0;

		/**
		 * 当前操作的页面
		 */
		public void onPageSelected(int position)
		{
			// Keeps currentItem in step with manual swipes, so the next ScrollTask advance
			// continues from the page the user is on.
			currentItem = position;
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		public void onPageScrollStateChanged(int arg0)
		{
		}

	}

	/**
	 * 初始化viewpager的适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter
	{

		// 页面的数量
		@Override
		public int getCount()
		{
			// Follows the list size; the handler calls notifyDataSetChanged after each append.
			return imageViews.size();
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Each page is keyed by its ImageView, which instantiateItem returns as the key
			// object.
			return arg0 == arg1;
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View container, int position)
		{

			((ViewPager) container).addView(imageViews.get(position));

			return imageViews.get(position);
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// Returning null means no pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

	}

	/**
	 * 利用handler切换当前显示的image
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread and moves to the index set by ScrollTask or by the page
			// listener.
			viewPager.setCurrentItem(currentItem);
		}
	};

}
