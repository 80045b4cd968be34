package cn.com.selnolin.pad12a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.selnolin.pad12a.activity.HomeActivityGroup;
import cn.com.selnolin.pad12a.activity.SelectedSongListActivity;
import cn.com.selnolin.pad12a.activity.SingerListActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Songs sent to the stand-in box, its answers and pushes, its pictures and the unreachable notice. */
public class BoxJobsTest extends AppTestSupport {

	/**
	 * One picture from the main resources serves as every picture the box or storage provides; its
	 * width of 56 pixels is checked in the storage test.
	 */
	private static final String PICTURE = "src/main/res/drawable/singer.png";
	private static final String SINGER_PICTURE = "singer_picture/E99988E6988E.jpg"; // 陈明

	private Activity main;

	/** Logs in to the stand-in with the room's songs already synced, and declines a new sync. */
	private void loginToTheBox() throws Exception {
		// tonePanelChangesTheBoxAndShowsItsAnswers starts the box itself to set mic before logging
		// in, so the box is started here only when absent.
		if (box == null) {
			startBox();
		}
		File synced = new File(Environment.getExternalStorageDirectory(), "selnolin/shinektv.db");
		synced.getParentFile().mkdirs();
		// Placing the demo database at selnolin/shinektv.db gives the pad a synced song database
		// to read without downloading one.
		Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.demo), synced.toPath());
		main = login("0A750A0A0B");
		// Login asks whether to sync; pressing the negative button declines, so the copied file is
		// used as it is.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// 149 is also the frame type used for the playlist push below, so login is complete only
		// once the box has logged that command.
		waitForBox("command 149");
	}

	private void waitForSelected(final String... songIDs) throws Exception {
		waitUntil("the box's playlist " + Arrays.toString(songIDs), new Callable<Boolean>() {
			public Boolean call() {
				// Arrays.equals requires the same order and length, so both an extra song and a
				// reordered list fail the wait.
				return Arrays.equals(songIDs, GreatValue.SELECTED_SONGS);
			}
		});
	}

	private static String songID(ListView list, int position) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("songID");
	}

	/** Goes home, searches "yl" on the search page and chooses a row; returns its song's id. */
	private static String chooseFoundSong(int position) {
		HomeActivityGroup.group.backToHome();
		Activity search = openSection(R.id.imageButton_home_search);
		search(search, "yl");
		ListView found = (ListView) search.findViewById(R.id.pageLoadList);
		String songID = songID(found, position);
		tapRow(found, position);
		return songID;
	}

	private View toneView() {
		main.findViewById(R.id.btn_popmenu_tone).performClick();
		PopupWindow tone = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tone.isShowing());
		return tone.getContentView();
	}

	private void waitForText(final View view, final String text) throws Exception {
		waitUntil(text + " on screen", new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) view).getText().toString());
			}
		});
	}

	@Test
	public void songsChosenOnTheSongListSingersSongsAndSearchGoToTheBox() throws Exception {
		loginToTheBox();
		// The second ranking cell opens a song list, and its first row is the first song chosen.
		ListView topSongs = listOf(tapCellImage(openSection(R.id.imageButton_home_topsong), R.id.gridView_topsong, 1));
		String first = songID(topSongs, 0);
		tapRow(topSongs, 0);
		waitForSelected(first);
		// The last item is the list's footer; tapping it must add nothing, which the exact
		// two-song wait below confirms.
		tapRow(topSongs, topSongs.getAdapter().getCount() - 1); // the footer chooses nothing

		HomeActivityGroup.group.backToHome();
		// Cell 7 of the singer grid opens a singer list; its first singer opens that singer's
		// songs.
		Activity singers = tapCellImage(openSection(R.id.imageButton_home_singer), R.id.GridView, 7);
		tapRow(listOf(singers), 0);
		ListView singerSongs = listOf(page());
		String second = songID(singerSongs, 0);
		tapRow(singerSongs, singerSongs.getAdapter().getCount() - 1);
		tapRow(singerSongs, 0);
		waitForSelected(first, second);

		String third = chooseFoundSong(1);
		waitForSelected(first, second, third);
		// The box's own playlist must hold the three choices in the order they were made.
		assertEquals(Arrays.asList(first, second, third), box.playlist);
	}

	@Test
	public void selectedListFollowsTheBoxThroughPriorityAndDelete() throws Exception {
		loginToTheBox();
		// The songs are seeded directly into the box, so the list can only show them by asking the
		// box.
		box.playlist.addAll(Arrays.asList("1001", "1002", "1003"));
		main.findViewById(R.id.btn_main_selected).performClick();
		final Activity selected = page();
		assertEquals(SelectedSongListActivity.class, selected.getClass());
		waitUntil("the box's three songs", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(listOf(selected)) == 3;
			}
		});
		ListView list = listOf(selected);
		assertEquals("1001;1002;1003;", column(list, "songID"));

		// Priority on the third row, 1001;1002;1003, moves 1003 to the front, giving
		// 1003;1001;1002 on both the box and the list.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_priority).performClick();
		waitForSelected("1003", "1001", "1002");
		waitUntil("the list to follow the priority", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return column(listOf(selected), "songID").equals("1003;1001;1002;");
			}
		});

		list = listOf(selected);
		// After the reorder, row 1 holds 1001, so deleting it leaves 1003;1002.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delSong).performClick();
		waitForSelected("1003", "1002");
		waitUntil("the list to follow the delete", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return column(listOf(selected), "songID").equals("1003;1002;");
			}
		});
		assertEquals(Arrays.asList("1003", "1002"), box.playlist);
	}

	@Test
	public void selectedListShowsAfterTheSearchPageWasOpenedWithoutASearch() throws Exception {
		loginToTheBox();
		box.playlist.addAll(Arrays.asList("1001", "1002"));
		// The search page is opened and left without a search, and then the selected list must
		// still fill from the box.
		openSection(R.id.imageButton_home_search);
		HomeActivityGroup.group.back();
		main.findViewById(R.id.btn_main_selected).performClick();
		final Activity selected = page();
		waitUntil("the box's two songs", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return column(listOf(selected), "songID").equals("1001;1002;");
			}
		});

		// chooseFoundSong runs before the wait begins, so its id is the third expected entry.
		waitForSelected("1001", "1002", chooseFoundSong(0));
	}

	@Test
	public void tonePanelChangesTheBoxAndShowsItsAnswers() throws Exception {
		startBox();
		// Set before login so the first status the pad reads shows 70 rather than the default.
		box.mic = 70;
		loginToTheBox();
		View tone = toneView();
		waitForText(tone.findViewById(R.id.textView_micNum), "70");

		tone.findViewById(R.id.btn_tone_macadd).performClick();
		// Each press moves a level by 5: mic goes 70, 75, 70, and music goes from 50 to 45 and
		// back to 50.
		waitForText(tone.findViewById(R.id.textView_micNum), "75");
		tone.findViewById(R.id.btn_tone_musicsub).performClick();
		waitForText(tone.findViewById(R.id.textView_musicNum), "45");
		tone.findViewById(R.id.btn_tone_macsub).performClick();
		waitForText(tone.findViewById(R.id.textView_micNum), "70");
		tone.findViewById(R.id.btn_tone_musicadd).performClick();
		waitForText(tone.findViewById(R.id.textView_musicNum), "50");
		// The box starts in track 1, which shows as 伴唱; the toggle sets track 0, IS_TRACK "true"
		// and the label 原唱.
		assertEquals(1, box.track);
		tone.findViewById(R.id.btn_tone_original).performClick();
		waitForText(tone.findViewById(R.id.btn_tone_original), "原唱");
		assertEquals(0, box.track);
		assertEquals("true", GreatValue.IS_TRACK);
		// A second press of the same button dismisses the popup that toneView opened.
		main.findViewById(R.id.btn_popmenu_tone).performClick();
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void framesPushedToThePadUpdateItAsAnswersDo() throws Exception {
		loginToTheBox();
		View tone = toneView();
		byte[] list = new byte[1024];
		// A 1024-byte frame: byte 3 holds the type, 149 for the playlist, and from byte 4 a list
		// of ids, each ending in a comma.
		list[3] = (byte) 149;
		System.arraycopy("1007,1008,".getBytes("utf-8"), 0, list, 4, 10);
		push(list, list.length);
		waitForSelected("1007", "1008");
		// a frame that comes in two reads counts as one
		System.arraycopy("1009,1010,".getBytes("utf-8"), 0, list, 4, 10);
		// With a split at 11, the first write carries the type and the first id, and the other
		// 1013 bytes arrive 100 ms later; the pad must still treat them as one frame.
		push(list, 11);
		waitForSelected("1009", "1010");

		byte[] status = new byte[1024];
		// Type 38 is a status frame; with bytes 102 to 104 set to 0, 61 and 33, the pad must show
		// 原唱, music 61 and mic 33.
		status[3] = 38;
		status[102] = 0;
		status[103] = 61;
		status[104] = 33;
		push(status, status.length);
		waitForText(tone.findViewById(R.id.textView_micNum), "33");
		assertEquals("61", ((TextView) tone.findViewById(R.id.textView_musicNum)).getText().toString());
		assertEquals("原唱", ((TextView) tone.findViewById(R.id.btn_tone_original)).getText().toString());
	}

	/**
	 * The box's side of a push: one frame to the pad's port 1690, which listens once logged in, in
	 * two writes split at the given byte.
	 */
	private static void push(byte[] frame, int split) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Only ConnectException is retried, for up to ten seconds, because the pad starts
			// listening only after login.
			try (Socket socket = new Socket("127.0.0.1", 1690)) {
				OutputStream out = socket.getOutputStream();
				out.write(frame, 0, split);
				out.flush();
				// The pauses keep the two halves in separate reads and give the pad time to handle
				// the frame before the socket closes.
				Thread.sleep(100);
				out.write(frame, split, frame.length - split);
				out.flush();
				Thread.sleep(100);
				return;
			} catch (java.net.ConnectException e) {
				assertTrue("the pad never listened on 1690", System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void introductionPagesShowTheBoxsPicturesOrSayThereAreNone() throws Exception {
		loginToTheBox();
		new File(boxFolder, "outlets_image2").mkdirs();
		new File(boxFolder, "outlets_image4").mkdirs();
		Files.copy(Paths.get(PICTURE), new File(boxFolder, "outlets_image2/1.png").toPath());
		Files.copy(Paths.get(PICTURE), new File(boxFolder, "outlets_image2/2.png").toPath());
		Files.copy(Paths.get(PICTURE), new File(boxFolder, "outlets_image4/1.png").toPath());
		Activity introduction = openSection(R.id.imageButton_home_introduction);
		// Cells 1, 2 and 3 should show 2 pictures, none and 1 picture; none is checked through the
		// "no images" toast instead of the pager.
		int[] pictures = { 2, 0, 1 };
		for (int i = 1; i <= 3; i++) {
			// Cleared on each pass, so an earlier cell's toast cannot satisfy a later check.
			ShadowToast.reset();
			GridView grid = (GridView) introduction.findViewById(R.id.gridView_introudction);
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			idle();
			final Activity page = page();
			final int expected = pictures[i - 1];
			waitUntil("the pictures of " + page.getClass().getSimpleName(), new Callable<Boolean>() {
				public Boolean call() {
					if (expected == 0) {
						return "no images".equals(ShadowToast.getTextOfLatestToast());
					}
					ViewPager pager = (ViewPager) page.findViewById(R.id.vp);
					return pager.getAdapter() != null && pager.getAdapter().getCount() == expected;
				}
			});
			HomeActivityGroup.group.back();
		}
	}

	@Test
	public void singerPicturesComeFromTheBoxWhenLoggedIn() throws Exception {
		// SingerImageMap is static, so it is cleared first; otherwise a picture left from an
		// earlier test would pass without the box.
		SingerListActivity.SingerImageMap.clear();
		loginToTheBox();
		new File(boxFolder, "singer_picture").mkdirs();
		Files.copy(Paths.get(PICTURE), new File(boxFolder, SINGER_PICTURE).toPath());
		Activity singers = tapCellImage(openSection(R.id.imageButton_home_singer), R.id.GridView, 7);
		final ListView list = listOf(singers);
		waitUntil("陈明's picture from the box", new Callable<Boolean>() {
			public Boolean call() {
				return SingerListActivity.SingerImageMap.containsKey("陈明");
			}
		});
		ImageView picture = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.singerImage);
		// The row must show the very Bitmap held in the cache, not a separate copy.
		assertEquals(SingerListActivity.SingerImageMap.get("陈明"), ((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void singerPicturesComeFromExternalStorageWhenNotLoggedIn() throws Exception {
		// Demo mode means the pad is not logged in, so pictures come from shine/ on external
		// storage rather than from the box.
		startFromLauncher(R.id.btn_start_demo);
		File picture = new File(Environment.getExternalStorageDirectory(), "shine/" + SINGER_PICTURE);
		picture.getParentFile().mkdirs();
		Files.copy(Paths.get(PICTURE), picture.toPath());
		ListView list = listOf(tapCellImage(openSection(R.id.imageButton_home_singer), R.id.GridView, 7));
		// the picture's own size: a missing file would not give it
		assertEquals(56, ((Bitmap) ((Map<?, ?>) list.getAdapter().getItem(0)).get("singerImage")).getWidth());
	}

	@Test
	public void moreThanThreeFailedConnectionsInARowShowTheUnreachableNotice() throws Exception {
		loginToTheBox();
		View tone = toneView();
		tone.findViewById(R.id.btn_tone_macadd).performClick();
		// From the default mic level of 50, one press gives 55, which shows the box answered
		// before it is stopped.
		waitForText(tone.findViewById(R.id.textView_micNum), "55");
		box.stop();
		// Set to null so stopBox after the test does not stop the box a second time.
		box = null;
		ShadowToast.reset();
		for (int i = 1; i <= 4; i++) {
			// Checked before each press, so the notice must not appear after one, two or three
			// failures, only after the fourth.
			assertNotEquals(ShadowToast.getTextOfLatestToast(), "无法连接包厢点歌机,请检查网络或联系服务员...");
			tone.findViewById(R.id.btn_tone_macadd).performClick();
			// The pause lets the failing connection attempt finish on its thread; idle then
			// delivers any toast it posted.
			Thread.sleep(300);
			idle();
		}
		assertEquals("无法连接包厢点歌机,请检查网络或联系服务员...", ShadowToast.getTextOfLatestToast());
	}
}
