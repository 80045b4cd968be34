/*
 * Drives the app's demo mode under Robolectric. startDemo taps the launcher's demo button and
 * shifts the new-song dates in demo.db so that the newest is a week before today. Each test then
 * opens a home section and checks the page classes, list row counts, footer texts and toasts that
 * follow. Several tests use addRows to insert rows into the database the pages read, so that a
 * list runs past its first page, and then tap the footer to see whether more rows arrive.
 * HomeActivityGroup.group.back() returns to the section between taps, and HomeActivityGroup.idList
 * grows and shrinks with the page depth.
 */
package cn.com.selnolin.pad12a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selnolin.pad12a.activity.FireActivity;
import cn.com.selnolin.pad12a.activity.HelpActivity;
import cn.com.selnolin.pad12a.activity.HomeActivity;
import cn.com.selnolin.pad12a.activity.HomeActivityGroup;
import cn.com.selnolin.pad12a.activity.IntroductionActivity;
import cn.com.selnolin.pad12a.activity.MainActivity;
import cn.com.selnolin.pad12a.activity.NewSongActivity;
import cn.com.selnolin.pad12a.activity.PromotionActivity;
import cn.com.selnolin.pad12a.activity.SearchSongActivity;
import cn.com.selnolin.pad12a.activity.SingerActivity;
import cn.com.selnolin.pad12a.activity.SingerListActivity;
import cn.com.selnolin.pad12a.activity.SingerSongListActivity;
import cn.com.selnolin.pad12a.activity.SongListActivity;
import cn.com.selnolin.pad12a.activity.SpaceActivity;
import cn.com.selnolin.pad12a.activity.ThemeActivity;
import cn.com.selnolin.pad12a.activity.TopSongActivity;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs the pad does offline, on the demo database, from the launcher's demo button. */
public class DemoJobsTest extends AppTestSupport {

	/**
	 * Set by startDemo. Tests use it to reach the top bar's back and home buttons, which stay on
	 * this activity while section pages change.
	 */
	private Activity main;

	private void startDemo() {
		// startOpensHomeWithItsSixSections asserts that this is a MainActivity.
		main = startFromLauncher(R.id.btn_start_demo);
		// the demo data is static: move its new-song dates so that the newest is a week old
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("demo.db").getPath(), null, 0);
		// The subquery gives the days from the newest date to a week ago, as a fraction, because
		// julianday('now') carries the time of day. date() adds that offset to every date after
		// '2021' and drops the time. If the newest is 100.4 days before a week ago, each row moves
		// forward 100.4 days, the newest lands on the date a week ago, and the gaps between rows
		// stay the same.
		db.execSQL("update song set new_song_date = date(new_song_date, (select julianday('now', '-7 days')"
				+ " - julianday(max(new_song_date)) from song where new_song_date > '2021') || ' days')"
				+ " where new_song_date > '2021'");
		db.close();
	}

	/** Taps a cell of a grid whose adapter hands taps to the grid's OnItemClickListener. */
	private static Activity tapCell(Activity page, int gridId, int position) {
		// getView with a null convertView builds a new cell from the adapter, so the tap needs no
		// layout pass and works for any position.
		GridView grid = (GridView) page.findViewById(gridId);
		View cell = grid.getAdapter().getView(position, null, grid);
		// performItemClick reaches only the grid's OnItemClickListener. A clickable ItemImage
		// would take a real finger's tap first, so the test fails there.
		assertFalse("the cell's image must leave the tap to the grid", cell.findViewById(R.id.ItemImage).isClickable());
		// The position also serves as the item id.
		grid.performItemClick(cell, position, position);
		idle();
		// Read after idle(), so the caller gets the page the tap opened, not the grid's page.
		return page();
	}

	/** Adds rows to the database the pages read: an id of their own, then the values given. */
	private static void addRows(String sql, int count, Object... values) {
		for (int i = 0; i < count; i++) {
			Object[] row = new Object[values.length + 1];
			// The first placeholder gets ids 80000, 80001 and so on. addRows(sql, 21, 1, "ZZ")
			// therefore inserts rows from ("80000", 1, "ZZ") to ("80020", 1, "ZZ").
			row[0] = String.valueOf(80000 + i);
			System.arraycopy(values, 0, row, 1, values.length);
			// Writes through the app's own open database, so the next query a page makes sees
			// these rows.
			HomeActivity.getSQLiteDatabase().execSQL(sql, row);
		}
	}

	private static TextView footer(ListView list) {
		// Takes the adapter's last position, where the list keeps its footer with the tv_msg text.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_msg);
	}

	/** Taps the footer and gives the rows that the list has then. */
	private static int rowsAfterTappingTheFooter(ListView list) {
		footer(list).performClick();
		idle();
		// After a first page of 20 singers, singersPageThroughACategoryAndSearch expects 25 here.
		return rows(list);
	}

	private static void scrollToEnd(ListView list) {
		// Selects the last item, the footer. idleFor then advances the paused main looper by 500
		// ms and runs what falls due, so the footer text shows the list's state at its end.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void startOpensHomeWithItsSixSections() {
		startDemo();
		assertTrue(main instanceof MainActivity);
		// The screen size is filled in by the time MainActivity is up.
		assertTrue(GreatValue.DISPLAY_WIDTH > 0 && GreatValue.DISPLAY_HEIGHT > 0);
		View homeButton = main.findViewById(R.id.top_btn_home);
		int[] buttons = { R.id.imageButton_home_search, R.id.imageButton_home_singer, R.id.imageButton_home_newsong,
				R.id.imageButton_home_introduction, R.id.imageButton_home_topsong, R.id.imageButton_home_theme };
		Class<?>[] sections = { SearchSongActivity.class, SingerActivity.class, NewSongActivity.class,
				IntroductionActivity.class, TopSongActivity.class, ThemeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Checked on every pass, so each back press must bring home back and hide the home
			// button again.
			assertEquals(View.INVISIBLE, homeButton.getVisibility());
			// The buttons and the classes pair by index: the search button must open
			// SearchSongActivity, and so on.
			assertEquals(sections[i], openSection(buttons[i]).getClass());
			assertEquals(View.VISIBLE, homeButton.getVisibility());
			main.findViewById(R.id.top_btn_back).performClick();
			idle();
		}
	}

	@Test
	public void searchByInitialsListsMatchingSongsAndEmptyInputOnlyPrompts() throws Exception {
		startDemo();
		Activity search = openSection(R.id.imageButton_home_search);
		// Two spaces count as empty input: only a toast asking for a condition appears, and the
		// list layout stays GONE.
		search(search, "  ");
		assertEquals("请输入查询条件...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.layout_searchSong_listView).getVisibility());

		search(search, "yl");
		ListView list = (ListView) search.findViewById(R.id.pageLoadList);
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_searchSong_listView).getVisibility());
		// "yl" is matched against the songs' initials. The expected strings show that column gives
		// each row's value followed by ';'.
		assertEquals(6, rows(list));
		assertTrue(column(list, "songName").startsWith("月亮;"));
	}

	@Test
	public void singersPageThroughACategoryAndSearch() throws Exception {
		startDemo();
		Activity singers = tapCellImage(openSection(R.id.imageButton_home_singer), R.id.GridView, 0);
		assertEquals(SingerListActivity.class, singers.getClass());
		ListView list = listOf(singers);
		// The first page holds 20 singers, all in the first category's region.
		assertEquals(20, rows(list));
		assertTrue(column(list, "singerRegion").matches("(华人男星;){20}"));
		assertTrue(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.singerImage)).getDrawable() != null);

		// The footer brings the last 5 of the category's 25 singers.
		assertEquals(25, rowsAfterTappingTheFooter(list));
		scrollToEnd(list);
		// "已无更多" means no more. The footer says this once every row is loaded.
		assertEquals("已无更多", footer(list).getText().toString());

		search(singers, "cm");
		assertEquals("陈明;", column(list, "singername"));
		// a new search with more than a page loads its next page from the footer again
		addRows("insert into singer(singer_name, singer_region_new, spell_first_letter_abbreviation) values(?, ?, ?)", 21, 1, "ZZ");
		search(singers, "zz");
		// A search pages like the category does: 20 rows first, and the footer adds the 21st.
		assertEquals(20, rows(list));
		assertEquals(21, rowsAfterTappingTheFooter(list));
	}

	@Test
	public void aSingersSongsAndTheirSearch() throws Exception {
		startDemo();
		// Category cell 7 lists 陈明 first, and the singer's song page shows only that singer's
		// songs.
		Activity singers = tapCellImage(openSection(R.id.imageButton_home_singer), R.id.GridView, 7);
		ListView singerList = listOf(singers);
		tapRow(singerList, 0);
		Activity songs = page();
		assertEquals(SingerSongListActivity.class, songs.getClass());
		ListView list = listOf(songs);
		assertEquals("陈明/;陈明/;陈明/;陈明/;陈明/;", column(list, "singerName"));

		search(songs, "xg");
		assertEquals("新歌花开10;新歌月亮60;新歌时光200;", column(list, "songName"));
		// a search over more than a page loads all its songs at once: the footer adds none twice
		addRows("insert into song(song_id, song_name, singer_name, spell_first_letter_abbreviation) values(?, ?, ?, ?)", 21, "整整", "陈明/", "ZZ");
		HomeActivityGroup.group.back();
		tapRow(singerList, 0);
		songs = page();
		list = listOf(songs);
		search(songs, "zz");
		assertEquals(21, rows(list));
		// Unlike the singer search, this one returns all 21 songs at once, and the footer adds
		// nothing.
		assertEquals(21, rowsAfterTappingTheFooter(list));
	}

	@Test
	public void newSongsOfTheMonthSeasonAndYear() throws Exception {
		startDemo();
		Activity newSongs = openSection(R.id.imageButton_home_newsong);
		// Row counts for the first three new-song cells. They rely on startDemo having moved the
		// newest date to a week ago.
		int[] expected = { 2, 4, 6 };
		for (int i = 0; i < 3; i++) {
			Activity songs = tapCell(newSongs, R.id.gridView_newsong, i);
			assertEquals(SongListActivity.class, songs.getClass());
			// The cells pass selectSong codes 4001, 4002 and 4003.
			assertEquals(4001 + i, songs.getIntent().getIntExtra("selectSong", -1));
			assertEquals(expected[i], rows(listOf(songs)));
			HomeActivityGroup.group.back();
		}
	}

	@Test
	public void topSongsOfALanguage() throws Exception {
		startDemo();
		Activity topSongs = openSection(R.id.imageButton_home_topsong);
		GridView grid = (GridView) topSongs.findViewById(R.id.gridView_topsong);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("日语", ((TextView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.ItemText)).getText());
		// 50 top songs in language "6", the language of cell 4 (日语).
		addRows("insert into top_song(song_id, song_name, language) values(?, ?, ?)", 50, "日语歌", "6");
		Activity songs = tapCellImage(topSongs, R.id.gridView_topsong, 4);
		// Cell 4 passes selectSong 3005.
		assertEquals(3005, songs.getIntent().getIntExtra("selectSong", -1));
		ListView list = listOf(songs);
		// This list's first page holds 50 rows, not 20 as for singers.
		assertEquals(50, rows(list));
		// the count follows the list's language, so the page after the first is still there
		scrollToEnd(list);
		assertEquals("加载更多", footer(list).getText().toString());
		// 53 is the 50 rows added plus the three demo songs in language "6", so the footer brings
		// exactly 3.
		assertEquals(53, rowsAfterTappingTheFooter(list));
	}

	@Test
	public void themesListTheirSongs() throws Exception {
		startDemo();
		Activity themes = openSection(R.id.imageButton_home_theme);
		GridView grid = (GridView) themes.findViewById(R.id.gridView_theme);
		assertEquals("民歌", ((TextView) grid.getAdapter().getView(7, null, grid).findViewById(R.id.ItemText)).getText());
		// "民歌" (folk) lists its two demo songs before any rows are added.
		assertEquals("民歌月亮;民歌星空;", column(listOf(tapCell(themes, R.id.gridView_theme, 7)), "songName"));
		HomeActivityGroup.group.back();
		// the count follows the list's song type, so the page after the first is still there
		addRows("insert into song(song_id, song_name, song_type) values(?, ?, ?)", 50, "民歌新", "17");
		ListView folk = listOf(tapCell(themes, R.id.gridView_theme, 7));
		scrollToEnd(folk);
		assertEquals("加载更多", footer(folk).getText().toString());
		// 52 is the 50 added songs of type "17" plus the two demo folk songs.
		assertEquals(52, rowsAfterTappingTheFooter(folk));
		HomeActivityGroup.group.back();
		// Cell 0 still lists its own songs after the back press.
		assertEquals("主题1星空;主题1海风;", column(listOf(tapCell(themes, R.id.gridView_theme, 0)), "songName"));
	}

	@Test
	public void songListLoadsMoreThenSaysNoMoreAndSearches() throws Exception {
		startDemo();
		Activity topSongs = openSection(R.id.imageButton_home_topsong);
		Activity songs = tapCellImage(topSongs, R.id.gridView_topsong, 0);
		ListView list = listOf(songs);
		assertEquals(50, rows(list));
		// "加载更多" means load more: the footer still has rows to fetch.
		assertEquals("加载更多", footer(list).getText().toString());
		// The first language's list holds 60 songs, 10 more than its first page.
		assertEquals(60, rowsAfterTappingTheFooter(list));
		scrollToEnd(list);
		assertEquals("已无更多", footer(list).getText().toString());

		search(songs, "ylzg");
		assertTrue(rows(list) > 0);
		// Every row the "ylzg" search returns is 月亮之歌.
		assertTrue(column(list, "songName").matches("(月亮之歌;)+"));

		// a search over more than a page loads all its songs at once: the footer adds none twice
		addRows("insert into top_song(song_id, song_name, language, spell_first_letter_abbreviation) values(?, ?, ?, ?)", 50, "整整", "1", "ZZ");
		HomeActivityGroup.group.back();
		songs = tapCellImage(topSongs, R.id.gridView_topsong, 0);
		list = listOf(songs);
		search(songs, "zz");
		assertEquals(50, rows(list));
		// The 50 search results arrive at once, and a footer tap must not add them again.
		assertEquals(50, rowsAfterTappingTheFooter(list));
	}

	@Test
	public void introductionShowsTheSpaceAndAsksToLogInForTheRest() {
		startDemo();
		Activity introduction = openSection(R.id.imageButton_home_introduction);
		// Cell 0 opens SpaceActivity. The toast is not checked for this cell.
		Activity space = tapCell(introduction, R.id.gridView_introudction, 0);
		assertEquals(SpaceActivity.class, space.getClass());
		HomeActivityGroup.group.back();
		Class<?>[] pages = { PromotionActivity.class, FireActivity.class, HelpActivity.class };
		for (int i = 1; i <= 3; i++) {
			// Clears earlier toasts, so the toast checked next can only come from this tap.
			ShadowToast.reset();
			assertEquals(pages[i - 1], tapCell(introduction, R.id.gridView_introudction, i).getClass());
			// Promotion, fire and help pages each open, but the demo is not logged in, so each
			// shows "请先登录..." (log in first).
			assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
			HomeActivityGroup.group.back();
		}
	}

	@Test
	public void backHomeAndTheQuitDialog() throws Exception {
		startDemo();
		Activity newSongs = openSection(R.id.imageButton_home_newsong);
		listOf(tapCell(newSongs, R.id.gridView_newsong, 2));
		// Three levels: home, the new-song section and its song list.
		assertEquals(3, HomeActivityGroup.idList.size());

		main.findViewById(R.id.top_btn_back).performClick();
		idle();
		assertEquals(2, HomeActivityGroup.idList.size());
		// The home button drops straight back to one level, not one step at a time.
		main.findViewById(R.id.top_btn_home).performClick();
		idle();
		assertEquals(1, HomeActivityGroup.idList.size());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.top_btn_home).getVisibility());

		// A back press at home level opens a quit dialog instead of leaving a page.
		main.findViewById(R.id.top_btn_back).performClick();
		idle();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		// The positive button finishes MainActivity itself.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
