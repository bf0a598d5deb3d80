package com.pelvaza.cjyylnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {
	ActivityController<WordActivity> controller;
	WordActivity words;

	/** Opens the word screen from a row of the first book's lesson list in word mode (3 = whole book). */
	void enter(int row) {
		LessonActivity lessons = LessonActivityTest.openFirstBook();
		lessons.findViewById(R.id.lesson_seg_btn_word).performClick();
		controller = Robolectric.buildActivity(WordActivity.class, LessonActivityTest.tap(lessons, row)).setup();
		words = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView list() {
		return (ListView) words.findViewById(R.id.list_word);
	}

	/** Lays the window out so that the list has its rows, and returns the row at a position. */
	View row(int position) {
		View root = words.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 3000);
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	WordData word(int position) {
		return (WordData) list().getAdapter().getItem(position);
	}

	/** Types into a row's edit box and finishes the edit as the keyboard's done key does. */
	void type(int position, String input) {
		EditText edit = (EditText) row(position).findViewById(R.id.word_item_ename);
		edit.setText(input);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	void click(int id) {
		words.findViewById(id).performClick();
		idle();
	}

	static List<String> spoken() {
		List<String> texts = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer"))
			if (item.msg.startsWith("speak "))
				texts.add(item.msg.substring(6));
		return texts;
	}

	@Test
	public void importListsUnitsAndJudgesSpelling() {
		enter(3);
		File dir = new File(words.getFilesDir(), "book1w");
		for (int i = 0; i < 4; i++)
			assertTrue(new File(dir, "unit" + i + ".own").exists());
		assertEquals(4, words.getSharedPreferences("Starter English 1", 0).getInt("nunit", 0));
		assertEquals(8, list().getAdapter().getCount());
		assertEquals("Unit 1 Hello", text(0, R.id.word_item_group_name));
		assertEquals("对0 错0 剩4", text(0, R.id.word_item_group_count));
		assertEquals("h", text(1, R.id.word_item_ename));
		assertEquals("你好", text(1, R.id.word_item_cname));

		type(1, "hello");
		assertEquals("对1 错0 剩3", text(0, R.id.word_item_group_count));
		assertEquals("hi", spoken().get(spoken().size() - 1));
		type(2, "h");
		assertEquals("对1 错0 剩3", text(0, R.id.word_item_group_count));

		type(3, "good evening");
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("早上好", shadowOf(answer).getTitle().toString());
		assertEquals("good morning", shadowOf(answer).getMessage().toString());
		assertEquals("对1 错1 剩2", text(0, R.id.word_item_group_count));
		assertEquals("1", text(3, R.id.word_item_hiswrong));
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.word_item_imwrong).getVisibility());
		assertTrue(word(3).bWrongBook && word(3).bThisTime);
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("g", text(3, R.id.word_item_ename));
		type(3, "good evening");
		assertEquals("对1 错1 剩2", text(0, R.id.word_item_group_count));
		assertEquals(1, word(3).nHisWrong);

		list().performItemClick(null, 5, 5);
		assertEquals(12, list().getAdapter().getCount());
		list().performItemClick(null, 0, 0);
		assertEquals(8, list().getAdapter().getCount());
		assertEquals("Unit 2 Colours", text(1, R.id.word_item_group_name));
	}

	@Test
	public void modesVoiceSwitchAndDictionary() {
		enter(3);
		type(2, "hx");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		click(R.id.word_seg_btn_mode1);
		assertEquals("hello", text(1, R.id.word_item_ename));
		click(R.id.word_seg_btn_mark1);
		assertEquals("[int.]-你好", text(1, R.id.word_item_cname));
		assertEquals("早上好", text(3, R.id.word_item_cname));
		click(R.id.word_seg_btn_mode0);
		assertEquals("[int.]", text(1, R.id.word_item_cname));

		click(R.id.word_seg_btn_wrong1);
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("hi", word(1).sEName);
		click(R.id.word_seg_btn_wrong0);
		assertEquals(8, list().getAdapter().getCount());

		click(R.id.word_switch_voice);
		int said = spoken().size();
		type(1, "hello");
		assertEquals(said, spoken().size());

		row(1).findViewById(R.id.word_item_btntip).performClick();
		Intent dictionary = shadowOf(words).getNextStartedActivity();
		assertEquals("http://dict.cn/mini.php?q=hello", dictionary.getStringExtra("uri"));
		assertEquals("WordActivity", dictionary.getStringExtra("from"));
		assertEquals(View.INVISIBLE, row(3).findViewById(R.id.word_item_btntip).getVisibility());
	}

	@Test
	public void playModeSpeaksEachWordAndStopsAtTheEnd() {
		enter(3);
		click(R.id.word_tool_playbutton);
		assertFalse(words.findViewById(R.id.word_seg_btn_mode1).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		List<String> said = spoken();
		assertEquals("[hello, hi, hi, good morning, good morning, goodbye, goodbye]", said.subList(said.indexOf("hello"), said.size()).toString());
		assertTrue(words.findViewById(R.id.word_seg_btn_mode1).isEnabled());
	}

	@Test
	public void laterEntriesLoadSavedWordsWithTheLessonRangeAndANewDayRollsMarksOver() {
		enter(3);
		type(2, "hx");
		controller.pause().stop().destroy();
		// A save from seven days away in the same month: the weekday matches, the date does not.
		Date today = new Date();
		long week = 7L * 24 * 3600 * 1000;
		Date saved = new Date(today.getTime() + (today.getDate() > 7 ? -week : week));
		words.getSharedPreferences("Starter English 1", 0).edit().putString("sModifyTime", MyTool.getTime(saved)).commit();

		enter(3);
		assertEquals("hi", word(2).sEName);
		assertEquals(1, word(2).nHisWrong);
		assertTrue(word(2).bLastTime);
		assertFalse(word(2).bThisTime);
		controller.pause().stop().destroy();

		enter(2);
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("Unit 3 Family", text(0, R.id.word_item_group_name));
		assertEquals("Unit 4 Friends", text(4, R.id.word_item_group_name));
	}

	@Test
	public void topBarBackButtonCallsItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WordTopBar bar = new WordTopBar(activity, null);
		final boolean[] called = { false };
		bar.setOnAllClickListener(new WordTopBar.OnAllClickListener() {
			public void OnBackButtonClick() {
				called[0] = true;
			}
		});
		bar.findViewById(R.id.leftButton).performClick();
		assertTrue(called[0]);
	}
}
