package cn.com.selnolin.pad12a;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.selnolin.pad12a.activity.HomeActivityGroup;
import cn.com.selnolin.pad12a.activity.SearchSongActivity;
import cn.com.selnolin.pad12a.activity.SelectedSongListActivity;
import cn.com.selnolin.pad12a.activity.SingerSongListActivity;
import cn.com.selnolin.pad12a.activity.SongListActivity;
import cn.com.selnolin.pad12a.activity.StartActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.KtvBox;

/** Drives the app as a person would: from the launcher, through its own buttons and lists. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void pointAtThisMachine() {
		// GreatValue and the page handlers are statics that outlive a test, so all are reset. Both
		// addresses point here so every socket the app opens reaches the box from startBox.
		GreatValue.SOCKET_SERVER_IP = "127.0.0.1";
		GreatValue.SOCKET_SERVICE_SERVER_IP = "127.0.0.1";
		GreatValue.LOGIN_STATE = false;
		GreatValue.IS_RELOGIN = false;
		GreatValue.SELECTED_SONGS = new String[0];
		GreatValue.IS_TRACK = "false";
		// pages of an earlier test must not be told of this test's answers
		SongListActivity.updateListSongViewHandler = null;
		SingerSongListActivity.updateListSingerSongViewHandler = null;
		SearchSongActivity.updateListSearchSongViewHandler = null;
		SelectedSongListActivity.updateListSongViewHandler = null;
		// Cleared so a test sees only the group its own activities create.
		HomeActivityGroup.group = null;
	}

	protected KtvBox box;
	protected File boxFolder;

	/** Starts the stand-in box on this machine, serving files from a folder of its own. */
	protected void startBox() throws IOException {
		boxFolder = Files.createTempDirectory("box").toFile();
		box = KtvBox.start(boxFolder);
	}

	@After
	public void stopBox() {
		if (box != null) {
			box.stop();
		}
	}

	/** Logs in on the login page with the room's code, as the launcher's room button leads to. */
	protected Activity login(String code) throws Exception {
		final Activity login = startFromLauncher(R.id.btn_start_room);
		((EditText) login.findViewById(R.id.editText_login_passwd)).setText(code);
		login.findViewById(R.id.btn_login_login).performClick();
		final Intent[] next = new Intent[1];
		// The login answer comes on another thread, so wait rather than check once.
		waitUntil("the login to open the pad", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return startIntent(next[0]);
	}

	/** Waits until the stand-in box has logged a line that contains the text. */
	protected void waitForBox(final String text) throws Exception {
		waitUntil("the box to log " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Locked because the box appends to log from its own threads.
				synchronized (box.log) {
					for (String line : box.log) {
						if (line.contains(text)) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/** Starts the launcher, presses one of its buttons and starts what it opens. */
	protected Activity startFromLauncher(int buttonId) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(buttonId).performClick();
		// Robolectric only records the started intent; startIntent builds that activity.
		Intent next = shadowOf(start).getNextStartedActivity();
		return startIntent(next);
	}

	@SuppressWarnings("unchecked")
	protected static Activity startIntent(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The page HomeActivityGroup shows now. */
	protected static Activity page() {
		return HomeActivityGroup.group.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens a section from the home page's buttons. */
	protected static Activity openSection(int buttonId) {
		HomeActivityGroup.homeView.findViewById(buttonId).performClick();
		idle();
		return page();
	}

	/** Taps the image of a cell whose adapter sets its own listener on it. */
	protected static Activity tapCellImage(Activity page, int gridId, int position) {
		GridView grid = (GridView) page.findViewById(gridId);
		// A fresh view from the adapter carries the listener the adapter sets on ItemImage. The
		// grid's item click would not reach it.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.ItemImage).performClick();
		idle();
		return page();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// 15 s limit, checked every 20 ms. Each round idles the main looper so messages posted by
		// app threads get handled.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the page's list (built once its thread has read the database) and returns it. */
	protected static ListView listOf(final Activity page) throws Exception {
		waitUntil("the list of " + page.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) page.findViewById(R.id.pageLoadList);
				// The adapter is set only after the page's thread has read the database, so null
				// means not ready yet.
				return list != null && list.getAdapter() != null;
			}
		});
		return (ListView) page.findViewById(R.id.pageLoadList);
	}

	/** The value of one column in every row of the list, footer left out. */
	protected static String column(ListView list, String key) {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Footer rows are not maps and are skipped.
			if (row instanceof Map) {
				values.append(((Map<?, ?>) row).get(key)).append(';');
			}
		}
		return values.toString();
	}

	protected static int rows(ListView list) {
		// The adapter's count includes footer views, so they come off here.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	protected static void search(Activity page, String text) {
		((EditText) page.findViewById(R.id.editText_songName)).setText(text);
		page.findViewById(R.id.btn_search).performClick();
		idle();
	}

	protected static void tapRow(ListView list, int position) {
		// Built afresh so the click carries a view bound to this position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}
}
