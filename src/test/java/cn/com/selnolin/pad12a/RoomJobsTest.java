/*
 * Tests room mode against KtvBox, which serves files from boxFolder. A test logs in with ROOM_CODE
 * from the launcher, gets the sync prompt, and answers yes or no. putRoomDatabase copies demo.db
 * with one extra song, either as ktv10.db in the box's folder or straight to the synced file.
 * searchedSongs then searches the song's initials, TBZG, to show which database copy the app
 * reads. The failure cases stop the box, or answer on port 2012 with a socket that breaks off
 * mid-body. They expect the network toast and a closed progress dialog. waitForToast waits on the
 * toast text, since the result arrives after the tap returns.
 */
package cn.com.selnolin.pad12a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.selnolin.pad12a.activity.HomeActivity;
import cn.com.selnolin.pad12a.activity.HomeActivityGroup;
import cn.com.selnolin.pad12a.activity.MainActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.KtvBox;

/** Room login against the stand-in box, and the sync of the room's song database. */
public class RoomJobsTest extends AppTestSupport {

	private static final String ROOM_CODE = "0A750A0A0B"; // 127.0.0.1

	private File syncedFile() {
		return new File(Environment.getExternalStorageDirectory(), "selnolin/shinektv.db");
	}

	/** The room's database on the box: the demo songs and one more. */
	private void putRoomDatabase(Activity activity, File file, String songName) throws Exception {
		// Files.copy throws if the target already exists, so each test needs a file that is not
		// there yet.
		Files.copy(activity.getDatabasePath("demo.db").toPath(), file.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
		// Song 9001 is the only row with initials TBZG, so searchedSongs returns "name;" from this
		// copy and nothing else.
		db.execSQL("insert into song(song_id, song_name, singer_name, spell_first_letter_abbreviation) values(?, ?, ?, ?)",
				new Object[] { "9001", songName, "陈明/", "TBZG" });
		db.close();
	}

	private AlertDialog syncPrompt() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要同步歌曲数据?", shadowOf(prompt).getMessage().toString());
		return prompt;
	}

	private String searchedSongs() throws Exception {
		// Goes through the home view's search button, so it works from any page the test was on.
		HomeActivityGroup.homeView.findViewById(R.id.imageButton_home_search).performClick();
		idle();
		Activity search = page();
		search(search, "tbzg");
		return column((ListView) search.findViewById(R.id.pageLoadList), "songName");
	}

	private void waitForToast(final String text) throws Exception {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void roomCodeLogsInAndAsksToSync() throws Exception {
		startBox();
		Activity main = login(ROOM_CODE);
		assertTrue(main instanceof MainActivity);
		assertTrue(GreatValue.LOGIN_STATE);
		assertEquals("127.0.0.1", GreatValue.SOCKET_SERVER_IP);
		assertEquals(ROOM_CODE, GreatValue.VERIFICATION_CODE);
		assertTrue(syncPrompt().isShowing());
		// KtvBox logs every command it has no case for as "command N". This waits for command 40
		// from the logged-in pad.
		waitForBox("command 40");
	}

	@Test
	public void codeWithARejectedLetterOnlyGetsAMessage() throws Exception {
		startBox();
		Activity login = startFromLauncher(R.id.btn_start_room);
		((EditText) login.findViewById(R.id.editText_login_passwd)).setText("0A750A0A0Z");
		login.findViewById(R.id.btn_login_login).performClick();
		Thread.sleep(300);
		idle();
		assertEquals("验证码错误,请重新输入...", ShadowToast.getTextOfLatestToast());
		// A rejected code leaves the code empty, the pad logged out, and no next activity started.
		assertEquals("", GreatValue.VERIFICATION_CODE);
		assertFalse(GreatValue.LOGIN_STATE);
		assertNull(shadowOf(login).getNextStartedActivity());

		login.findViewById(R.id.btn_login_back).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void syncDownloadsTheRoomDatabaseAndTheSongScreensListIt() throws Exception {
		startBox();
		Activity main = login(ROOM_CODE);
		// Put in place after login but before the yes tap, so the download finds it.
		putRoomDatabase(main, new File(boxFolder, "ktv10.db"), "同步之歌");
		syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Taken straight after the tap, so the latest dialog is the download's progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitForToast("下载成功！");
		// The dialog has closed by the time "下载成功！" (download succeeded) shows.
		assertFalse(progress.isShowing());
		assertTrue(syncedFile().isFile());
		assertEquals("同步之歌;", searchedSongs());
	}

	@Test
	public void cancelOpensTheFileAlreadyThereAndReloginOpensItWithoutAsking() throws Exception {
		startBox();
		// Started only to get an activity whose demo.db can be copied before any login.
		Activity start = startFromLauncher(R.id.btn_start_demo);
		// Files.copy creates no parent folders.
		syncedFile().getParentFile().mkdirs();
		putRoomDatabase(start, syncedFile(), "已有之歌");

		login(ROOM_CODE);
		// No sync: the pad opens the copy already on storage.
		syncPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(syncedFile().getPath(), HomeActivity.db.getPath());
		assertEquals("已有之歌;", searchedSongs());

		// Clears the dialog record, so the null check at 484 holds only if relogin asks nothing.
		ShadowAlertDialog.reset();
		login(ROOM_CODE);
		assertTrue(GreatValue.IS_RELOGIN);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("已有之歌;", searchedSongs());
	}

	@Test
	public void syncWithTheBoxStoppedSaysSoAndClosesItsDialog() throws Exception {
		startBox();
		Activity main = login(ROOM_CODE);
		box.stop();
		box = null;
		syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitForToast("网络问题,请重试或联系管理员...");
		assertFalse(progress.isShowing());

		// a connection lost partway through the file
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		// Port 2012 is free once the box has stopped. The test takes it with a plain socket, and
		// accept waits up to 10 s.
		try (ServerSocket server = new ServerSocket(2012)) {
			server.setSoTimeout(10000);
			pickUpdateFromTheMenu(main);
			syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			Socket pad = server.accept();
			pad.getInputStream().read(new byte[1024]);
			// Promises 100000 bytes but sends only 5000.
			pad.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
			pad.getOutputStream().write(new byte[5000]);
			Thread.sleep(300);
			// SO_LINGER with 0 makes close() reset the connection rather than end it cleanly, so
			// the pad's read fails partway through instead of seeing the end of the stream.
			pad.setSoLinger(true, 0);
			pad.close();
		}
		waitForToast("网络问题,请重试或联系管理员...");
		assertFalse(progress.isShowing());
	}

	/** Picks "更新数据" from the options menu that MainActivity offers, as its window would. */
	private void pickUpdateFromTheMenu(Activity main) {
		// Builds the options menu as the window would, so the item comes from MainActivity's own
		// menu code.
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		// The item's id is the same as its title's string resource id.
		MenuItem update = menu.findItem(R.string.mp3list_update);
		assertEquals("更新数据", update.getTitle().toString());
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, update));
		idle();
	}

	@Test
	public void updateMenuAsksToLogInFirstInDemoAndSyncsAgainAfterAFailedSync() throws Exception {
		Activity demo = startFromLauncher(R.id.btn_start_demo);
		pickUpdateFromTheMenu(demo);
		assertEquals("未登录房间不可以更新数据,请先登录。", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// No prompt appears in demo mode, and the app keeps reading demo.db.
		assertEquals(demo.getDatabasePath("demo.db").getPath(), HomeActivity.db.getPath());

		startBox();
		Activity main = login(ROOM_CODE);
		box.stop();
		syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("网络问题,请重试或联系管理员...");

		// A new box on the same folder replaces the stopped one in the field, so later box calls
		// reach it.
		box = KtvBox.start(boxFolder);
		putRoomDatabase(main, new File(boxFolder, "ktv10.db"), "重试之歌");
		// The reset keeps the prompt from the earlier sync from passing the check below.
		ShadowAlertDialog.reset();
		pickUpdateFromTheMenu(main);
		syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载成功！");
		assertEquals("重试之歌;", searchedSongs());
	}

	@Test
	public void theLoggedInPadSendsItsAddressToTheBox() throws Exception {
		startBox();
		login(ROOM_CODE);
		// KtvBox logs "pad address " only for a datagram it receives on UDP port 1689.
		waitForBox("pad address ");
	}
}
