/*
 * Robolectric tests that drive the first book's lesson list in its three modes, check the intent
 * each row tap starts, and then open the phrase page such an intent leads to. openFirstBook and
 * tap are shared with MusicActivityTest, which builds its player intents from them. Expected
 * names, counts and paths come from the first book's data.
 */
package com.pelvaza.cjyylnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

	/** Opens the shelf, taps the first book and starts the lesson list from the intent it sent. */
	static LessonActivity openFirstBook() {
		// The shelf's grid click only records the started intent under Robolectric; that intent is
		// replayed into a new LessonActivity so it carries the chosen book.
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) shelf.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(LessonActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
	}

	/**
	 * Clicks a row with the row as both position and id, and returns the intent the activity
	 * started, or null if it started none.
	 */
	static Intent tap(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.list_lesson);
		list.performItemClick(null, row, row);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String row(LessonActivity activity, int row) {
		// Reads through whatever adapter the current mode installed, so the same helper checks all
		// three modes.
		return ((LessonModel) ((ListView) activity.findViewById(R.id.list_lesson)).getAdapter().getItem(row)).lessonname;
	}

	@Test
	public void modesOpenPhrasePageWordScreenAndPlayer() {
		LessonActivity activity = openFirstBook();
		ListView list = (ListView) activity.findViewById(R.id.list_lesson);
		// Phrase mode lists three lessons for the first book, and the header shows the book's
		// name.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Unit 3-4 Family and friends", row(activity, 2));
		assertEquals("Starter English Book 1", ((TextView) activity.findViewById(R.id.lesson_name)).getText().toString());

		// Row 1 is the second unit: its page uri is book1_1 and its title joins the book name with
		// Unit 2.
		Intent phrase = tap(activity, 1);
		assertEquals(WebViewActivity.class.getName(), phrase.getComponent().getClassName());
		assertEquals("book1_1", phrase.getStringExtra("uri"));
		assertEquals("Starter English Book 1 - Unit 2", phrase.getStringExtra("title"));
		assertEquals("MusicActivity", phrase.getStringExtra("from"));

		activity.findViewById(R.id.lesson_seg_btn_word).performClick();
		// Word mode adds one last row for the whole book; its book carries no curLesson and a
		// loading toast is shown, while row 2's book carries a lesson whose nLessonNoMax is 4.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("全册单词", row(activity, 3));
		Intent words = tap(activity, 3);
		assertEquals(WordActivity.class.getName(), words.getComponent().getClassName());
		assertNull(((BookModel) words.getSerializableExtra("curBook")).curLesson);
		assertEquals("单词装载中...", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((BookModel) tap(activity, 2).getSerializableExtra("curBook")).curLesson.nLessonNoMax);

		activity.findViewById(R.id.lesson_seg_btn_music).performClick();
		// Music mode goes back to three rows; row 0 hands the player a list of two lessons, the
		// second with mp3path book1_u1b.
		assertEquals(3, list.getAdapter().getCount());
		Intent music = tap(activity, 0);
		assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
		List<?> lessons = (List<?>) music.getSerializableExtra("listMusic");
		assertEquals(2, lessons.size());
		assertEquals("book1_u1b", ((LessonModel) lessons.get(1)).mp3path);

		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		// The back button finishes the lesson list.
		activity.findViewById(R.id.lesson_backbutton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void phrasePageIsUnpackedShownWithAdsAndDeleted() throws Exception {
		Intent phrase = tap(openFirstBook(), 0);
		// The page book1_0 is expected to be unpacked into the cache directory as an htm file with
		// its bg.png beside it, loaded through a file URL, and shown with the ad banner visible.
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, phrase).setup();
		WebViewActivity page = controller.get();
		File html = new File(page.getCacheDir(), "book1_0.htm");
		assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("Hello"));
		assertTrue(new File(page.getCacheDir(), "bg.png").exists());
		assertEquals("file://" + html.getAbsolutePath(), shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
		assertEquals("Starter English Book 1 - Unit 1", ((TextView) page.findViewById(R.id.web_name)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_banner).getVisibility());

		assertNull(ShadowDialog.getLatestDialog());
		// The main looper runs delayed tasks only when idled, so advancing it three minutes lets a
		// delayed dialog appear; destroying the page then deletes the unpacked htm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		controller.pause().stop().destroy();
		assertFalse(html.exists());
	}

	@Test
	public void dictionaryPageDropsItsLabels() {
		// A dictionary page opened from WordActivity gets a fixed title and a hidden banner.
		Intent in = new Intent().putExtra("uri", "http://dict.cn/mini.php?q=hello").putExtra("from", "WordActivity");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
		WebView view = (WebView) page.findViewById(R.id.wv);
		assertEquals("单词详细解释", ((TextView) page.findViewById(R.id.web_name)).getText().toString());
		assertEquals("http://dict.cn/mini.php?q=hello", shadowOf(view).getLastLoadedUrl());
		// The test calls onPageFinished itself; the page is expected to answer by loading a script
		// that removes a label from the page.
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://dict.cn/mini.php?q=hello");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("replace(/加入生词本/g,'')"));
		assertEquals(View.GONE, page.findViewById(R.id.web_banner).getVisibility());
	}
}
