/*
 * Drives WordActivity under Robolectric and checks spelling judgment, list filters, play mode,
 * tool dialogs and what is kept between entries. Each test enters the screen by opening the first
 * book's lesson list in word mode and tapping a row, as LessonActivityTest provides. The fields
 * controller and words hold the current screen; every helper reads through them, so enter must run
 * first, and a later enter replaces them. Helpers idle the main looper after each action so posted
 * work, including speech start and finish callbacks, has run before asserting, and spoken text is
 * read back from log lines tagged SpeechSynthesizer.
 */
package com.pelvaza.cjyylnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {
	/**
	 * Kept so tests can drive later lifecycle steps (pause, stop, destroy) on the same screen that
	 * words refers to.
	 */
	ActivityController<WordActivity> controller;
	WordActivity words;

	/** Opens the word screen from a row of the first book's lesson list in word mode (3 = whole book). */
	void enter(int row) {
		// Word mode is selected before the row is tapped, and the Intent that tap returns goes to
		// a fresh controller, which runs the whole setup lifecycle.
		LessonActivity lessons = LessonActivityTest.openFirstBook();
		lessons.findViewById(R.id.lesson_seg_btn_word).performClick();
		controller = Robolectric.buildActivity(WordActivity.class, LessonActivityTest.tap(lessons, row)).setup();
		words = controller.get();
		// Runs work posted during setup before any test reads the list.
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
		// A ListView creates child views only for positions that fit, so a 3000-pixel tall window
		// leaves room for every row the tests reach.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 3000);
		// getChildAt counts on-screen children, so the adapter position is shifted by the first
		// visible one; a position not laid out gives null.
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	WordData word(int position) {
		// Reads the model from the adapter, so it needs no layout; tests call it on word rows
		// only, since header positions hold UnitData items.
		return (WordData) list().getAdapter().getItem(position);
	}

	/** Types into a row's edit box and finishes the edit as the keyboard's done key does. */
	void type(int position, String input) {
		EditText edit = (EditText) row(position).findViewById(R.id.word_item_ename);
		edit.setText(input);
		// Firing the done action after setting the text lets the screen's editor-action handling
		// judge the entered word.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	void click(int id) {
		words.findViewById(id).performClick();
		idle();
	}

	static List<String> spoken() {
		List<String> texts = new ArrayList<String>();
		// substring(6) drops the six-character "speak " prefix, so "speak hi" yields "hi"; other
		// lines under the tag, such as spd=7.0, are skipped.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer"))
			if (item.msg.startsWith("speak "))
				texts.add(item.msg.substring(6));
		return texts;
	}

	@Test
	public void importListsUnitsAndJudgesSpelling() {
		// The whole-book entry copies four unit files into files/book1w and records nunit=4; only
		// Unit 1 starts expanded, so 1 header + 4 words + 3 headers = 8 rows.
		enter(3);
		File dir = new File(words.getFilesDir(), "book1w");
		for (int i = 0; i < 4; i++)
			assertTrue(new File(dir, "unit" + i + ".own").exists());
		assertEquals(4, words.getSharedPreferences("Starter English 1", 0).getInt("nunit", 0));
		assertEquals(8, list().getAdapter().getCount());
		assertEquals("Unit 1 Hello", text(0, R.id.word_item_group_name));
		// The header's counters start at 0, 0 and 4, the unit's word count; a first answer moves
		// one from the third counter to the first when right or to the second when wrong.
		assertEquals("对0 错0 剩4", text(0, R.id.word_item_group_count));
		// An unanswered word shows only its first letter in the edit box.
		assertEquals("h", text(1, R.id.word_item_ename));
		assertEquals("你好", text(1, R.id.word_item_cname));

		type(1, "hello");
		assertEquals("对1 错0 剩3", text(0, R.id.word_item_group_count));
		// After a right answer the next word, hi, is spoken.
		assertEquals("hi", spoken().get(spoken().size() - 1));
		// Submitting just the hint letter moves no counter.
		type(2, "h");
		assertEquals("对1 错0 剩3", text(0, R.id.word_item_group_count));

		type(3, "good evening");
		// A wrong answer opens a dialog with the meaning as title and the right spelling as
		// message, and marks the word for the wrong book and this session.
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("早上好", shadowOf(answer).getTitle().toString());
		assertEquals("good morning", shadowOf(answer).getMessage().toString());
		assertEquals("对1 错1 剩2", text(0, R.id.word_item_group_count));
		assertEquals("1", text(3, R.id.word_item_hiswrong));
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.word_item_imwrong).getVisibility());
		assertTrue(word(3).bWrongBook && word(3).bThisTime);
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog puts the hint letter g back in the box.
		assertEquals("g", text(3, R.id.word_item_ename));
		type(3, "good evening");
		assertEquals("对1 错1 剩2", text(0, R.id.word_item_group_count));
		// Retyping the wrong spelling adds no second history error.
		assertEquals(1, word(3).nHisWrong);
		// a word marked wrong stays wrong when later typed right, and again wrong moves no count
		type(3, "good morning");
		assertEquals(2, word(3).nPic);
		type(3, "good evening");
		assertEquals("对1 错1 剩2", text(0, R.id.word_item_group_count));

		// A header click toggles its unit: Unit 2 at row 5 expands its four words (8 to 12 rows),
		// then Unit 1 at row 0 collapses its four (12 to 8), leaving Unit 2 at row 1.
		list().performItemClick(null, 5, 5);
		assertEquals(12, list().getAdapter().getCount());
		list().performItemClick(null, 0, 0);
		assertEquals(8, list().getAdapter().getCount());
		assertEquals("Unit 2 Colours", text(1, R.id.word_item_group_name));
	}

	@Test
	public void modesVoiceSwitchAndDictionary() {
		enter(3);
		// A wrong answer to hi gives the wrong-book filter below one word; the dialog is dismissed
		// without confirming.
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
		// The wrong-book filter keeps the headers and only hi: Unit 1, hi, Unit 2, Unit 3, Unit 4.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("hi", word(1).sEName);
		click(R.id.word_seg_btn_wrong0);
		assertEquals(8, list().getAdapter().getCount());

		click(R.id.word_switch_voice);
		int said = spoken().size();
		type(1, "hello");
		// With the voice switch toggled, a right answer adds no speak line.
		assertEquals(said, spoken().size());

		row(1).findViewById(R.id.word_item_btntip).performClick();
		Intent dictionary = shadowOf(words).getNextStartedActivity();
		// The tip button starts an activity carrying the dictionary query for the row's English
		// word and this screen's name as the caller.
		assertEquals("http://dict.cn/mini.php?q=hello", dictionary.getStringExtra("uri"));
		assertEquals("WordActivity", dictionary.getStringExtra("from"));
		assertEquals(View.INVISIBLE, row(3).findViewById(R.id.word_item_btntip).getVisibility());
	}

	@Test
	public void playModeSpeaksEachWordAndStopsAtTheEnd() {
		enter(3);
		// a play stopped after one word starts the next play's count afresh
		click(R.id.word_tool_playbutton);
		click(R.id.word_tool_playbutton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		click(R.id.word_tool_playbutton);
		// Mode buttons are disabled while playing and enabled again once play ends.
		assertFalse(words.findViewById(R.id.word_seg_btn_mode1).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		List<String> said = spoken();
		// The first hello belongs to the play stopped at once; the restarted play speaks each of
		// Unit 1's four words twice and nothing follows goodbye, even after 60 seconds.
		assertEquals("[hello, hello, hello, hi, hi, good morning, good morning, goodbye, goodbye]", said.subList(said.indexOf("hello"), said.size()).toString());
		assertTrue(words.findViewById(R.id.word_seg_btn_mode1).isEnabled());
	}

	@Test
	public void playStoppedAndRestartedRunsOneChain() {
		enter(3);
		View play = words.findViewById(R.id.word_tool_playbutton);
		// restarted while the first word is still spoken, later again before the next step is due
		play.performClick();
		play.performClick();
		click(R.id.word_tool_playbutton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		click(R.id.word_tool_playbutton);
		click(R.id.word_tool_playbutton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		List<String> said = spoken();
		// The sequence is exact, so a second chain left running by the stop and start clicks would
		// add speak lines and fail this check.
		assertEquals("[hello, hello, hello, hi, hi, hi, good morning]", said.subList(said.indexOf("hello"), said.size()).toString());
	}

	@Test
	public void freeBookCheckEndsWithTheScreen() {
		enter(3);
		controller.pause().stop().destroy();
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ConnectivityManager) words.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// No new dialog appears after destroy, even with the default network reported inactive and
		// 30 seconds of delayed work run.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screenWorksWithoutSpeechOrWordFile() throws Exception {
		// the offline speech files cannot be copied: no speech, but typing, play and leaving work
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tts").createNewFile());
		enter(3);
		int said = spoken().size();
		type(2, "hx");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(R.id.word_tool_playbutton);
		// Neither the wrong answer nor play added a speak line.
		assertEquals(said, spoken().size());
		controller.pause().stop().destroy();

		// the unzipped word file cannot be opened: the book opens empty
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "book2w.atxt").mkdirs());
		LessonActivity lessons = LessonActivityTest.openFirstBook();
		lessons.findViewById(R.id.lesson_seg_btn_word).performClick();
		Intent intent = LessonActivityTest.tap(lessons, 3);
		// The book is taken out of the tapped Intent, pointed at book2w and put back, so only the
		// word path differs from a normal entry.
		BookModel book = (BookModel) intent.getSerializableExtra("curBook");
		book.wordpath = "book2w";
		intent.putExtra("curBook", book);
		controller = Robolectric.buildActivity(WordActivity.class, intent).setup();
		assertEquals(0, ((ListView) controller.get().findViewById(R.id.list_word)).getAdapter().getCount());
	}

	@Test
	public void laterEntriesLoadSavedWordsWithTheLessonRangeAndANewDayRollsMarksOver() {
		enter(3);
		type(2, "hx");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_no);
		controller.pause().stop().destroy();
		// A save from seven days away in the same month: the weekday matches, the date does not.
		Date today = new Date();
		long week = 7L * 24 * 3600 * 1000;
		// Going back a week after the 7th and forward otherwise keeps both dates in one month: on
		// the 20th the save reads the 13th, on the 3rd it reads the 10th.
		Date saved = new Date(today.getTime() + (today.getDate() > 7 ? -week : week));
		// Written after destroy so that no save by the closing screen replaces it.
		words.getSharedPreferences("Starter English 1", 0).edit().putString("sModifyTime", MyTool.getTime(saved)).commit();

		enter(3);
		// "hi" is hidden by the not-done filter kept from the last entry, yet its mark rolls over
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_last);
		assertEquals("hi", word(1).sEName);
		assertEquals(1, word(1).nHisWrong);
		// On a new day this session's wrong mark becomes last time's, and the current one is
		// cleared.
		assertTrue(word(1).bLastTime);
		assertFalse(word(1).bThisTime);
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_all);
		controller.pause().stop().destroy();

		enter(2);
		// Lesson row 2 covers Units 3 and 4 only: Unit 3's header and three words, then Unit 4's
		// header.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("Unit 3 Family", text(0, R.id.word_item_group_name));
		assertEquals("Unit 4 Friends", text(4, R.id.word_item_group_name));
	}

	@Test
	public void topBarBackButtonCallsItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built on a plain Activity with null attributes, the bar is tested apart from
		// WordActivity.
		WordTopBar bar = new WordTopBar(activity, null);
		// A one-element array lets the anonymous listener record the call, since captured locals
		// must be effectively final.
		final boolean[] called = { false };
		bar.setOnAllClickListener(new WordTopBar.OnAllClickListener() {
			public void OnBackButtonClick() {
				called[0] = true;
			}
		});
		bar.findViewById(R.id.leftButton).performClick();
		assertTrue(called[0]);
	}

	/** Opens a tool bar dialog and clicks one of its buttons, after filling in its edit boxes (id, text pairs). */
	AlertDialog tool(int toolId, int buttonId, Object... edits) {
		click(toolId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// edits alternates view ids and strings, so its length must be even.
		for (int i = 0; i < edits.length; i += 2)
			((EditText) dialog.findViewById((Integer) edits[i])).setText((String) edits[i + 1]);
		dialog.findViewById(buttonId).performClick();
		idle();
		// Returns the dialog even if the button closed it, so tests can ask whether it still
		// shows.
		return dialog;
	}

	/** Touches a row's edit box, which makes its word the current one. */
	void touch(int position) {
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN with no matching UP is dispatched; the add, set and wrong-book
		// actions that follow act on the word it made current.
		row(position).findViewById(R.id.word_item_ename).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void clearAndWrongBookDialogs() {
		enter(3);
		type(1, "hello");
		type(2, "hx");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Cancel leaves hello's right answer recorded (nPic 1).
		tool(R.id.word_tool_clearbutton, R.id.word_clearbtn_cancel);
		assertEquals(1, word(1).nPic);
		// Clearing the unit resets Unit 1's marks and counters; hi's box is back to its hint
		// letter.
		tool(R.id.word_tool_clearbutton, R.id.word_clearbtn_unit);
		assertEquals(0, word(1).nPic);
		assertEquals("h", text(2, R.id.word_item_ename));
		assertEquals("对0 错0 剩4", text(0, R.id.word_item_group_count));
		type(1, "hello");
		tool(R.id.word_tool_clearbutton, R.id.word_clearbtn_all);
		assertEquals(0, word(1).nPic);
		assertEquals("对0 错0 剩4", text(0, R.id.word_item_group_count));

		touch(4);
		// Outside the wrong-book filter the add tool marks the current word, goodbye, at once.
		click(R.id.word_tool_addbutton);
		assertTrue(word(4).bWrongBook);
		list().performItemClick(null, 5, 5);
		// Expanding Unit 2 puts red at row 6, where a wrong spelling adds it to the wrong book.
		type(6, "rex");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		click(R.id.word_seg_btn_wrong1);
		// rows: Unit 1, hi, goodbye, Unit 2, red, Unit 3, Unit 4
		assertEquals(7, list().getAdapter().getCount());
		touch(2);
		// Under the filter the add tool opens a dialog; its word choice takes goodbye out of the
		// list.
		tool(R.id.word_tool_addbutton, R.id.word_addwrong_word);
		assertEquals(6, list().getAdapter().getCount());
		assertEquals("red", word(3).sEName);
		touch(1);
		// The unit choice removes every Unit 1 word, leaving Unit 1, Unit 2, red, Unit 3, Unit 4.
		tool(R.id.word_tool_addbutton, R.id.word_addwrong_unit);
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("red", word(2).sEName);
		// nItemPos follows the new row positions after the removal.
		assertEquals(2, word(2).nItemPos);
		assertEquals(1, ((UnitData) list().getAdapter().getItem(1)).nItemPos);
		// The all choice leaves only the four headers.
		tool(R.id.word_tool_addbutton, R.id.word_addwrong_all);
		assertEquals(4, list().getAdapter().getCount());
		click(R.id.word_seg_btn_wrong0);
		// Leaving the filter shows red is no longer in the wrong book.
		assertFalse(word(2).bWrongBook);
	}

	@Test
	public void filterDialogKeepsItsChoiceAndNeedsACount() {
		enter(3);
		type(2, "hx");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The now choice keeps this session's wrong words: Unit 1, hi, and the three other
		// headers.
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_now);
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("hi", word(1).sEName);
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_all);
		assertEquals(8, list().getAdapter().getCount());
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_no);
		// The not-done choice drops the one answered word, hi, from the 8 rows.
		assertEquals(7, list().getAdapter().getCount());

		AlertDialog times = tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_times);
		// Pressed with its count box empty, the times button leaves the dialog open.
		assertTrue(times.isShowing());
		((EditText) times.findViewById(R.id.word_refreshedit_times)).setText("1");
		times.findViewById(R.id.word_refreshbtn_times).performClick();
		assertFalse(times.isShowing());
		assertEquals(5, list().getAdapter().getCount());
	}

	@Test
	public void searchRestoreAndWordEditingActOnTheTappedWord() {
		enter(3);
		type(1, "hello");
		// Hiding done words first keeps hello out of every list that follows, even after restore.
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_no);
		// Search matches English names containing good and keeps every unit header.
		tool(R.id.word_tool_searchbutton, R.id.word_searchbtn_ok, R.id.word_searchedit, "good");
		// rows: Unit 1, good morning, goodbye, Unit 2, Unit 3, Unit 4
		assertEquals(6, list().getAdapter().getCount());
		touch(2);
		tool(R.id.word_tool_setbutton, R.id.word_setbtn_modify);
		AlertDialog modify = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("goodbye", ((EditText) modify.findViewById(R.id.word_maintain_ename)).getText().toString());
		((EditText) modify.findViewById(R.id.word_maintain_ename)).setText("good night");
		modify.findViewById(R.id.word_maintain_ok).performClick();
		assertEquals("good night", word(2).sEName);

		// Search also matches the Chinese meaning, which only good morning has.
		tool(R.id.word_tool_searchbutton, R.id.word_searchbtn_ok, R.id.word_searchedit, "早上");
		assertEquals("good morning", word(1).sEName);
		assertEquals(5, list().getAdapter().getCount());
		tool(R.id.word_tool_searchbutton, R.id.word_searchbtn_restore);
		// rows: Unit 1, hi, good morning, good night, Unit 2, Unit 3, Unit 4
		assertEquals(7, list().getAdapter().getCount());
		touch(3);
		// Delete opens a confirmation dialog, and only its ok button removes the current word.
		tool(R.id.word_tool_setbutton, R.id.word_setbtn_delete);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.word_maintain_ok).performClick();
		idle();
		assertEquals(6, list().getAdapter().getCount());
		assertEquals("good morning", word(2).sEName);

		tool(R.id.word_tool_setbutton, R.id.word_setbtn_add);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增单词", ((TextView) add.findViewById(R.id.word_maintain_title)).getText().toString());
		((EditText) add.findViewById(R.id.word_maintain_ename)).setText("sun");
		((EditText) add.findViewById(R.id.word_maintain_cname)).setText("太阳");
		add.findViewById(R.id.word_maintain_ok).performClick();
		idle();
		assertEquals("sun", word(3).sEName);
		assertEquals("对0 错0 剩3", text(0, R.id.word_item_group_count));
		// an empty English name adds no word and changes none
		tool(R.id.word_tool_setbutton, R.id.word_setbtn_add);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.word_maintain_ok).performClick();
		tool(R.id.word_tool_setbutton, R.id.word_setbtn_modify);
		AlertDialog emptied = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) emptied.findViewById(R.id.word_maintain_ename)).setText("");
		emptied.findViewById(R.id.word_maintain_ok).performClick();
		idle();
		// Seven rows (Unit 1, hi, good morning, sun and three headers) show neither empty
		// submission changed the list.
		assertEquals(7, list().getAdapter().getCount());
		assertEquals("sun", word(3).sEName);

		// with no current word, modify opens nothing
		tool(R.id.word_tool_refreshbutton, R.id.word_refreshbtn_now);
		AlertDialog set = tool(R.id.word_tool_setbutton, R.id.word_setbtn_modify);
		assertSame(set, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void voiceSettingsAreTriedAndApplied() {
		enter(3);
		click(R.id.word_tool_voicesetbutton);
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) voice.findViewById(R.id.word_voiceset_speed)).setProgress(7);
		((SeekBar) voice.findViewById(R.id.word_voiceset_tune)).setProgress(3);
		((EditText) voice.findViewById(R.id.word_voiceset_times)).setText("3");
		((EditText) voice.findViewById(R.id.word_voiceset_time)).setText("1.5");
		voice.findViewById(R.id.word_voiceset_test).performClick();
		// Test speaks without closing the dialog, since ok is clicked on the same dialog next.
		assertEquals("test voice", spoken().get(spoken().size() - 1));
		voice.findViewById(R.id.word_voiceset_ok).performClick();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechSynthesizer");
		// Ok passes seek bar progress as float strings, speed before pitch: progress 7 becomes
		// spd=7.0.
		assertEquals("pit=3.0", logs.get(logs.size() - 1).msg);
		assertEquals("spd=7.0", logs.get(logs.size() - 2).msg);
		// cleared fields keep their values
		tool(R.id.word_tool_voicesetbutton, R.id.word_voiceset_ok, R.id.word_voiceset_times, "", R.id.word_voiceset_time, "");
		// Pausing writes the voice settings to the book's preferences, where the cleared fields
		// did not replace 3 and 1.5.
		controller.pause();
		assertEquals(3, words.getSharedPreferences("Starter English 1", 0).getInt("nVoiceTimes", 0));
		assertEquals(1.5f, words.getSharedPreferences("Starter English 1", 0).getFloat("nVoiceTime", 0), 0);
	}
}
