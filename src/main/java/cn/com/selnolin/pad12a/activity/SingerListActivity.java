/*
 * Shows a searchable list of singers for one region, read from the local SQLite database in pages
 * of twenty rows. onCreate starts a background thread that queries the first page and builds the
 * adapter. A main-thread handler then sets the layout and wires up the search box, the footer and
 * item clicks. Each page query appends rows to the shared mylist and advances the static pageNum.
 * A footer click loads the next page, and a new search prefix clears the list and restarts at page
 * 0. Pictures come from a static bitmap cache filled by network threads when logged in, or from
 * external-storage files named by the hex of each name's UTF-8 bytes.
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.download.HttpDownloader;
import cn.com.selnolin.pad12a.service.HttpSendServer;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingerListActivity extends Activity {
	/**
	 * Index of the next page to query, because getList increments it after every query. It is
	 * static, so it outlives an instance and must be reset in initState and on each new search.
	 */
	private static int pageNum = 0; // PageNum
	/**
	 * Singer bitmaps keyed by singer name. The static map lives across activity instances,
	 * download threads lock on it while filling it, and getView reads from it.
	 */
	public static HashMap<String, Bitmap> SingerImageMap = new HashMap<String, Bitmap>();
	static SQLiteDatabase db;
	ProgressDialog progressDialog;
	TextView tv_msg;
	ImageButton searchImageButton;
	EditText searchEditText;
	LayoutInflater inflater;
	View loadingView;
	ListView listView;
	View currentview;
	ImageSimpleAdapter adapter;
	HttpDownloader httpDownloader = new HttpDownloader();
	/**
	 * getList returns mylist itself, so after the first load list and mylist are the same object.
	 * The adapter is built over it, so adding to or clearing mylist changes the rows shown once
	 * the adapter is notified.
	 */
	ArrayList<HashMap<String, Object>> list, mylist = new ArrayList<HashMap<String, Object>>();
	LinearLayout loading;
	/**
	 * Used by PreDownLoadSingerImageThread to request one singer's bitmap by name.
	 */
	HttpSendServer httpSendServer = new HttpSendServer(GreatValue.SOCKET_SERVICE_SERVER_IP, "2012");
	/**
	 * Set when the list is scrolled to the bottom and more pages remain, and cleared by
	 * updateListSingerView. While it is true, onScroll returns at once.
	 */
	boolean isLoading = false;
	private int pageSize = 20;
	/**
	 * Integer division of the filtered row count by pageSize, recomputed on every getList call.
	 * For example, 45 rows give 45 / 20 = 2, so pages 0 to 2 exist.
	 */
	private int totalPageNum = 0;
	/**
	 * SQL fragment that makeConditionSql appends to both the page query and the count query, so
	 * page bounds match the filtered rows. An empty value means no filter.
	 */
	private String searchCondition = "";
	/**
	 * Last submitted search text. A click with unchanged text does nothing, which keeps repeated
	 * clicks from duplicating rows.
	 */
	private String oldSearchName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUpViews must run before setUpListeners, because the listener is attached to tv_msg,
		// which setUpViews creates.
		initState();
		setUpViews();
		setUpListeners();
		LoadSingerThread loadSingerThread = new LoadSingerThread();
		loadSingerThread.start();
		// The dialog is created after the thread starts. This works because loadSingerHandler runs
		// on the main looper, which cannot process the message until onCreate returns, so
		// progressDialog is already assigned when dismiss is called.
		showProgressDialog();
	}

	/**
	 * 初始状态
	 */
	private void initState() {
		db = HomeActivity.getSQLiteDatabase(); // 得到数据库的连接
		// Needed because the static counter may still hold the page count from an earlier
		// instance.
		pageNum = 0;
	}

	/**
	 * Created on the main thread, so download threads can post here to redraw rows on the UI
	 * thread once a bitmap is cached. The null check covers images that arrive before the adapter
	 * exists.
	 */
	public Handler loadSingerImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs the first page query off the main thread, then posts an empty message so the views are
	 * built on the main thread.
	 */
	public class LoadSingerThread extends Thread {

		@Override
		public void run() {
			list = getList();
			adapter = getAdapter();
			Message msg = new Message();
			loadSingerHandler.sendMessage(msg);
		}
	}

	final Handler loadSingerHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			// The content view is set only here, so until the first page loads the activity shows
			// nothing but the progress dialog. Every findViewById lookup in this handler depends
			// on this call.
			setContentView(R.layout.page_load);
			searchEditText = (EditText) findViewById(R.id.editText_songName);
			searchEditText.setHint("搜索歌星");
			searchImageButton = (ImageButton) findViewById(R.id.btn_search);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_listview);
			layout.setBackgroundColor(Color.WHITE);
			searchImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Trimmed and upper-cased before matching as a prefix of the abbreviation
					// column. For example, " ab " becomes "AB" and gives the condition like 'AB%'.
					// Clearing the box after an earlier search gives like '%'.
					String singerName = searchEditText.getText().toString().trim().toUpperCase();
					if (!singerName.equals(oldSearchName)) {
						pageNum = 0;
						// 转义单引号，防止拼接的sql被篡改
						searchCondition = " and spell_first_letter_abbreviation like '" + singerName.replace("'", "''") + "%'";
						oldSearchName = singerName;
						Toast.makeText(SingerListActivity.this, "search", Toast.LENGTH_SHORT).show();
						// Cleared so that page 0 of the new search replaces the old rows rather
						// than being appended to them.
						mylist.clear();
						// the footer may have turned into "no more" at the end of the last list
						tv_msg.setText("加载更多");
						// Re-attaches the footer click listener, because onScroll removes it once
						// the last page of the previous search has been passed.
						setUpListeners();
						// Loads page 0 under the new condition. getList also recomputes
						// totalPageNum through getCount, using the same condition.
						updateListSingerView();

						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// 获取当前获得焦点的View
						View view = getCurrentFocus();
						if (view != null) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					}
				}
			});
			// 得到ListView控件
			listView = (ListView) findViewById(R.id.pageLoadList);
			// Slides the list up from 300 pixels below its place over 300 ms.
			Animation anim = new TranslateAnimation(0.0f, 0.0f, 300.0f, 0.0f);
			anim.setDuration(300);
			listView.setAnimation(anim);
			// Older Android versions require footers to be added before setAdapter.
			listView.addFooterView(loadingView); // set listView footer
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount == 0 || isLoading)
						return;
					// 滚动到底部时显示加载页脚
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						System.out.println("loading...");

						// pageNum has already been incremented past the last page queried. With 45
						// rows, totalPageNum is 2, and "no more" shows once pages 0, 1 and 2 have
						// been loaded.
						if (pageNum > totalPageNum) {
							tv_msg.setText("已无更多");
							// With no listener left, taps on the footer run no further queries
							// until a new search re-attaches one.
							tv_msg.setOnClickListener(null);
						} else {
							// Reaching the bottom only shows the footer. The next page is loaded
							// when tv_msg is clicked, and updateListSingerView then clears
							// isLoading.
							isLoading = true;
							loadingView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) listView.getItemAtPosition(position);
					if (hashMap != null) {
						String singerName = hashMap.get("singername");
						Intent intent = new Intent();
						intent.putExtra("singerName", singerName);
						intent.setClass(SingerListActivity.this, SingerSongListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Starts the song list inside HomeActivityGroup's local activity manager
						// under the id "singerSongList", with CLEAR_TOP. Its decor view is then
						// animated in, recorded in idList and set as the group's content.
						Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("singerSongList", intent);
						View view = subActivity.getDecorView();
						Animation hyperspaceJump = AnimationUtils.loadAnimation(SingerListActivity.this, R.anim.push_left_in);
						view.startAnimation(hyperspaceJump);
						HomeActivityGroup.idList.add(view);
						HomeActivityGroup.group.setContentView(view);

					}
				}
			});
		}
	};

	/**
	 * 显示自定义对话框
	 */
	private void showProgressDialog() {
		// Shown with HomeActivityGroup.group as the context rather than this activity. The
		// cancelable flag passed here is overridden by setCancelable(false) below, so only
		// loadSingerHandler dismisses the dialog.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...", true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		// Fixed pixel size: 507x355 on a 720x1280 display, 307x205 on any other.
		if (GreatValue.DISPLAY_WIDTH == 720 && GreatValue.DISPLAY_HEIGHT == 1280)
			progressDialog.getWindow().setLayout(507, 355);
		else
			progressDialog.getWindow().setLayout(307, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		progressDialog.setCancelable(false);
	}

	private ImageSimpleAdapter getAdapter() {
		// Maps the singername, singerImage and singerRegion keys to the row's views. Rows are
		// drawn by the getView override below, which handles images itself.
		ImageSimpleAdapter adapter = new ImageSimpleAdapter(this, list, R.layout.singer_item, new String[] { "singername", "singerImage",
				"singerRegion" }, new int[] { R.id.singername, R.id.singerImage, R.id.singerRegion });
		return adapter;
	}

	/**
	 * 分页查询当前区域的歌星列表
	 */

	private ArrayList<HashMap<String, Object>> getList() {
		String sql = "";
		// The region code comes from the launching intent. For any other value, including the -1
		// default, sql stays empty and totalPageNum is unchanged.
		int flag = getIntent().getIntExtra("selectedRegion", -1);
		switch (flag) {
		case GreatValue.SINGER_CHINESE_MAN:
			sql = "select singer_name,singer_region_new from singer where singer_region_new='1' ";
			sql = makeConditionSql(sql);
			// The count uses the same region and search condition as the page query, so
			// totalPageNum matches the filtered rows.
			totalPageNum = getCount(GreatValue.SINGER_CHINESE_MAN) / pageSize;
			break;
		case GreatValue.SINGER_CHINESE_WOMAN:
			sql = "select singer_name,singer_region_new from singer where singer_region_new='2' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_CHINESE_WOMAN) / pageSize;
			break;
		case GreatValue.SINGER_CHINESE_GROUP:
			sql = "select singer_name,singer_region_new from singer where singer_region_new='3' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_CHINESE_GROUP) / pageSize;
			break;
		case GreatValue.SINGER_JPKOR:
			sql = "select singer_name,singer_region_new from singer where singer_region_new = '4' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_JPKOR) / pageSize;
			break;
		case GreatValue.SINGER_EUROPE:
			sql = "select singer_name,singer_region_new from singer where singer_region_new='5' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_EUROPE) / pageSize;
			break;
		case GreatValue.SINGER_FOREIGN:
			sql = "select singer_name,singer_region_new from singer where singer_region_new='6' ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_FOREIGN) / pageSize;
			break;
		case GreatValue.SINGER_HOT:
			sql = "select singer_name,singer_region_new from singer where popular_singer=1 ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_HOT) / pageSize;
			break;
		case GreatValue.SINGER_ALL:
			sql = "select singer_name,singer_region_new from singer where 1=1 ";
			sql = makeConditionSql(sql);
			totalPageNum = getCount(GreatValue.SINGER_ALL) / pageSize;
			break;
		default:
			break;
		}
		// In this class searchCondition is only ever empty or a spelling filter, so a limit is
		// appended in every case. SQLite's "limit offset, count" with pageNum 2 gives " limit 40,
		// 20", which is rows 41 to 60.
		if ((searchCondition.isEmpty()) || searchCondition.contains("spell_first_letter_abbreviation")) {
			sql += " limit " + pageNum * pageSize + ", " + pageSize;
		}
		System.out.println("sql=> " + sql);
		// Column 0 is the singer name and column 1 is the numeric region code.
		Cursor cur = db.rawQuery(sql, null);
		int i = 0;
		while (cur.moveToNext()) {
			String singerName = cur.getString(0);
			System.out.println(singerName);
			int singerRegionID = cur.getInt(1);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// When logged in, no image goes into the row map. A download thread starts for each
			// name not yet cached, and getView reads the cache later. The URI is only printed.
			if (GreatValue.LOGIN_STATE) {
				String imgUri = "http://" + GreatValue.HTTP_SERVER_IP + ":" + GreatValue.HTTP_SERVER_PORT + "/SINGERIMAGE=" + singerName;
				System.out.println(imgUri); // 输出图片的Uri
				if (!SingerImageMap.containsKey(singerName)) {
					PreDownLoadSingerImageThread preDownLoadSingerImageThread = new PreDownLoadSingerImageThread(singerName);
					preDownLoadSingerImageThread.start();
				}
			} else {
				// Offline, the file name is the upper-case hex of the name's UTF-8 bytes, so "A"
				// maps to 41.jpg. decodeFile gives null when the file is missing or unreadable,
				// and then the default resource id is stored. getView tells the two apart with
				// instanceof Bitmap.
				String path = Environment.getExternalStorageDirectory() + "/shine/singer_picture/" + SingerListActivity.byte2hex(singerName) + ".jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null)
					map.put("singerImage", R.drawable.singer);
				else
					map.put("singerImage", bitmap);
			}
			map.put("singername", singerName);
			String singerRegion = "";
			// Turns the region code into its display label. Codes outside 1 to 6 leave the label
			// empty.
			switch (singerRegionID) {
			case 1:
				singerRegion = "华人男星";
				break;
			case 2:
				singerRegion = "华人女星";
				break;
			case 3:
				singerRegion = "华人组合";
				break;
			case 4:
				singerRegion = "韩日歌星";
				break;
			case 5:
				singerRegion = "欧美歌星";
				break;
			case 6:
				singerRegion = "外国组合";
				break;
			default:
				break;
			}
			map.put("singerRegion", singerRegion);
			// Appending to the shared list is what makes each call add a page below the rows
			// already shown.
			mylist.add(map);
			++i;
		}
		cur.close();
		// Advanced even when the page returned no rows, which is how the pageNum > totalPageNum
		// check in onScroll eventually becomes true.
		++pageNum;
		return mylist;
	}

	/**
	 * Fetches one singer's bitmap off the main thread and caches it under the singer's name.
	 */
	class PreDownLoadSingerImageThread extends Thread {
		public String singerName;

		public PreDownLoadSingerImageThread(String singerName) {
			this.singerName = singerName;
		}

		public void run() {
			// The network request runs while the map lock is held, so downloads run one at a time.
			// The containsKey check inside the lock keeps a later thread from replacing a name
			// already stored.
			synchronized (SingerImageMap) {
				Bitmap bitmap = httpSendServer.requestSingerImage(singerName);
				if (bitmap != null && !SingerImageMap.containsKey(singerName)) {
					// Sets the bitmap's density to 240 dpi, which changes how it is scaled when
					// drawn.
					bitmap.setDensity(240);
					SingerImageMap.put(singerName, bitmap);
					// Posts to the main-thread handler so the visible rows redraw with the new
					// bitmap.
					loadSingerImageHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Inflates the footer once and keeps its two children. Both setUpListeners and
	 * loadSingerHandler, which adds the footer to the list, rely on these fields.
	 */
	private void setUpViews() {

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); // 创建页脚
		loadingView = inflater.inflate(R.layout.loading, null); // 得到加载view
		tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
		loading = (LinearLayout) loadingView.findViewById(R.id.loading);
	}

	private void setUpListeners() {
		/**
		 * 更多加载事件响应
		 */
		tv_msg.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Hides the footer's text and spinner, then posts to a new handler created on the
				// main thread. The page query therefore runs in a later pass of the main loop, and
				// updateListSingerView shows the text again.
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Handler updateListSingerViewHandler = new UpdateListSingerViewHandler();
				updateListSingerViewHandler.sendMessage(new Message());
			}
		});
	}

	// 事件响应菜单
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 内部类
	 * 
	 */
	public class UpdateListSingerViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handled on the thread whose looper the handler was created with. In the footer click
			// that is the main thread.
			updateListSingerView();
		}
	}

	/**
	 * updateListSingerView
	 */
	public void updateListSingerView() {
		// Appends the next page to the shared list and advances pageNum. The return value is not
		// needed, because it is the same list the adapter holds. The query runs on the calling
		// thread.
		getList();
		isLoading = false;
		// Notifying the adapter makes the list pick up the rows appended by getList.
		adapter.notifyDataSetChanged(); // 通知并更新列表
		tv_msg.setVisibility(View.VISIBLE); // 更多可见
		loading.setVisibility(View.GONE);
	}

	/**
	 * 自定义简单适配器
	 */
	class ImageSimpleAdapter extends SimpleAdapter {

		/**
		 * Copies of the constructor arguments, which bindView and getView need because
		 * SimpleAdapter keeps its own copies private.
		 */
		private List<? extends Map<String, ?>> mData;
		private int mResource;
		private int mDropDownResource;
		private LayoutInflater mInflater;
		private String[] mFrom;
		private int[] mTo;
		private ViewGroup listView;
		private ViewBinder mViewBinder;

		public ImageSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mTo = to;
			mFrom = from;
			mData = data;
			mResource = mDropDownResource = resource;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		public final class ViewHolder {
			public ImageView singerImage;
			public TextView singerName;
			public TextView singerCategory;
		}

		class DownLoadSingerImageThread extends Thread {
			public ImageView imageView;
			public String singerName;

			public DownLoadSingerImageThread(ImageView imageView, String singerName) {
				this.imageView = imageView;
				this.singerName = singerName;
			}

			public void run() {
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the root layout's own layout parameters are not
				// applied.
				convertView = mInflater.inflate(R.layout.singer_item, null); // Inflater a View
				listView = (ViewGroup) convertView;
				holder.singerImage = (ImageView) convertView.findViewById(R.id.singerImage);
				holder.singerName = (TextView) convertView.findViewById(R.id.singername);
				holder.singerCategory = (TextView) convertView.findViewById(R.id.singerRegion);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String singerName = (String) mData.get(position).get("singername");
			holder.singerName.setText(singerName);
			holder.singerCategory.setText((String) mData.get(position).get("singerRegion"));

			if (GreatValue.LOGIN_STATE) {
				// A bitmap is present only after a download thread has stored it. Otherwise the
				// placeholder is shown until loadSingerImageHandler triggers a redraw.
				if (SingerImageMap.containsKey(singerName)) {
					holder.singerImage.setImageBitmap(SingerImageMap.get(singerName));
				} else {
					holder.singerImage.setImageResource(R.drawable.singer);
					DownLoadSingerImageThread downLoadSingerImageThread = new DownLoadSingerImageThread(holder.singerImage, singerName);
					downLoadSingerImageThread.start();
				}
			} else {
				// Offline rows carry either a decoded Bitmap or the default drawable's resource
				// id, stored by getList.
				if (mData.get(position).get("singerImage") instanceof Bitmap) {
					holder.singerImage.setImageBitmap((Bitmap) mData.get(position).get("singerImage"));
				} else {
					holder.singerImage.setImageResource(R.drawable.singer);
				}
			}

			return convertView;
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down rows go through the generic binding in bindView rather than through
			// getView.
			return createViewFromResource(position, convertView, parent, mDropDownResource);
		}

		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
			View v;
			if (convertView == null) {
				v = mInflater.inflate(resource, parent, false); // Inflater a View
			} else {
				v = convertView;
			}

			bindView(position, v); // 将数据绑定数据

			return v;
		}

		/**
		 * For each from/to pair, this finds the child view and sets it by type. A binder, if one
		 * is set, is asked first. A Checkable gets a Boolean, a TextView gets the value's text,
		 * and an ImageView gets a resource id, a Bitmap or a string. Any other view type throws
		 * IllegalStateException, and a null value becomes empty text.
		 */
		private void bindView(int position, View view) {
			final Map dataSet = mData.get(position);
			if (dataSet == null) {
				return;
			}

			final ViewBinder binder = mViewBinder;
			final String[] from = mFrom;
			final int[] to = mTo;

			final int count = to.length;

			for (int i = 0; i < count; i++) {
				final View v = view.findViewById(to[i]);
				if (v != null) {
					final Object data = dataSet.get(from[i]);
					String text = data == null ? "" : data.toString();
					if (text == null) {
						text = "";
					}

					boolean bound = false;
					if (binder != null) {
						bound = binder.setViewValue(v, data, text);

					}

					if (!bound) {
						if (v instanceof Checkable) {
							if (data instanceof Boolean) {
								((Checkable) v).setChecked((Boolean) data);
							} else if (v instanceof TextView) {
								// Note: keep the instanceof TextView check at
								// the bottom of these
								// ifs since a lot of views are TextViews (e.g.
								// CheckBoxes).
								setViewText((TextView) v, text);
							} else {
								throw new IllegalStateException(v.getClass().getName()
										+ " should be bound to a Boolean, not a "
										+ (data == null ? "<unknown type>" : data.getClass()));
							}
						} else if (v instanceof TextView) {
							// Note: keep the instanceof TextView check at the
							// bottom of these
							// ifs since a lot of views are TextViews (e.g.
							// CheckBoxes).
							setViewText((TextView) v, text);
						} else if (v instanceof ImageView) {
							// A resource id, as stored by getList when no picture file could be
							// decoded.
							if (data instanceof Integer) {
								setViewImage((ImageView) v, (Integer) data);
							} else if (data instanceof Bitmap) {
								// A decoded Bitmap goes to the overload below, because
								// SimpleAdapter only offers int and String versions of
								// setViewImage.
								setViewImage((ImageView) v, (Bitmap) data);
							} else {
								setViewImage((ImageView) v, text);
							}
						} else {
							throw new IllegalStateException(v.getClass().getName()
									+ " is not a view that can be bounds by this SimpleAdapter");
						}
					}
				}
			}
		}

		public void setViewImage(ImageView v, Bitmap bitmap) {
			v.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns the external storage root path when it is mounted. Otherwise sdDir stays null, and
	 * the toString call throws NullPointerException.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();
	}

	// 将字符串的UTF-8字节转为十六进制字符串(大写)
	public static String byte2hex(String str) {
		byte[] b;
		String hs = "";
		try {
			b = str.getBytes("utf-8");
			String stmp = "";
			for (int n = 0; n < b.length; n++) {
				// Each byte is masked to 0 to 255 and written as two hex digits. A byte 0x0a gives
				// "a", which is padded to "0a" and upper-cased at the end to "0A".
				stmp = Integer.toHexString(b[n] & 0XFF);
				hs += stmp.length() == 1 ? "0" + stmp : stmp;
				hs += "";
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch is not expected to run. If it did,
			// the empty string would be returned.
			e.printStackTrace();
		}
		return hs.toUpperCase();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the activity group's back handling, and returning true consumes the
		// key so this activity is not finished directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 得到当前区域的歌星总人数
	 * 
	 * @param singerCategory
	 * @return
	 */
	private int getCount(int singerCategory) {
		String sql = "";
		// Uses the same region cases and search condition as getList, but counts the rows. An
		// unknown category leaves the SQL empty.
		switch (singerCategory) {
		case GreatValue.SINGER_CHINESE_MAN:
			sql = "select count(*) from singer where singer_region_new='1' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_CHINESE_WOMAN:
			sql = "select count(*) from singer where singer_region_new='2' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_CHINESE_GROUP:
			sql = "select count(*) from singer where singer_region_new='3' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_JPKOR:
			sql = "select count(*) from singer where singer_region_new = '4' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_EUROPE:
			sql = "select count(*) from singer where singer_region_new='5' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_FOREIGN:
			sql = "select count(*) from singer where singer_region_new='6' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_HOT:
			sql = "select count(*) from singer where popular_singer=1 ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_ALL:
			sql = "select count(*) from singer where 1=1 ";
			sql = makeConditionSql(sql);
			break;
		default:
			break;
		}
		Cursor cursor = db.rawQuery(sql, null);
		int i = 0;
		// count(*) returns a single row. If no row is read, the count stays 0.
		if (cursor.moveToNext())
			i = cursor.getInt(0);
		cursor.close();
		return i;
	}

	/**
	 * 融入混合条件sql
	 * 
	 * @param sql
	 * @return
	 */
	private String makeConditionSql(String sql) {
		// The fragment is appended as is and begins with " and ", so each base query must end in a
		// WHERE condition, which is why the all-singers query uses "1=1".
		return ((!searchCondition.isEmpty()) ? (sql + searchCondition) : sql);
	}
}
