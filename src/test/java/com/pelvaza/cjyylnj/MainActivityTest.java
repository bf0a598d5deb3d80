/*
 * Robolectric tests for the bookshelf and its update check. The check reads the object
 * update/sys_ylnj of bucket educationdata through Constants.con; the tests point it at a local
 * folder through the scs.root system property, written by serve or prepared in a folder named scs,
 * or replace Constants.con with a stub. reopenThreeDaysLater ages nAskFileTime so the next start
 * checks again, and waits until the check has ended. The prompts that follow are read through text
 * and ShadowDialog.
 */
package com.pelvaza.cjyylnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvaza.cjyylnj.alertdlg.SweetAlertDialog;

import com.sina.cloudstorage.services.scs.SCS;
import com.sina.cloudstorage.services.scs.model.S3Object;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A started shelf whose posted startup work has already run.
	 */
	private static MainActivity start() {
		return shelf().get();
	}

	private static ActivityController<MainActivity> shelf() {
		// setup runs create, start and resume; idling the main looper afterwards runs work posted
		// during startup.
		ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shelf;
	}

	@Test
	public void shelfShowsBooksAndOpensLessonsAndHelp() {
		MainActivity activity = start();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(2, adapter.getCount());
		Map<?, ?> second = (Map<?, ?>) adapter.getItem(1);
		assertEquals("Starter English 2", second.get("name"));
		assertEquals("Starter English Book 2", second.get("subname"));
		assertEquals(activity.getResources().getIdentifier("book2", "drawable", activity.getPackageName()), second.get("icon"));

		grid.performItemClick(null, 1, 1);
		Intent lesson = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("book2", ((BookModel) lesson.getSerializableExtra("curBook")).dicname);

		activity.findViewById(R.id.main_help).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/readme.html", help.getStringExtra("uri"));
		assertEquals("MainActivity", help.getStringExtra("from"));

		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		activity.findViewById(R.id.main_backbutton).performClick();
		assertTrue(activity.isFinishing());
	}

	@After
	public void stopServing() {
		// Each test may set scs.root; clearing it keeps the next test from reading a folder left
		// by this one.
		System.clearProperty("scs.root");
	}

	/** Serves update/sys_ylnj of bucket educationdata from a folder; null serves nothing. */
	private static void serve(String... lines) throws Exception {
		// nanoTime gives a new folder on each call, so a later serve never sees an earlier one's
		// file; with null lines the folder stays empty and the object is absent.
		File root = new File("target/scs-" + System.nanoTime());
		if (lines != null) {
			File file = new File(root, "educationdata/update/sys_ylnj");
			file.getParentFile().mkdirs();
			FileWriter out = new FileWriter(file);
			for (String line : lines)
				out.write(line + "\n");
			out.close();
		}
		System.setProperty("scs.root", root.getAbsolutePath());
	}

	/** Leaves the shelf with its last check three days old and opens it again. */
	private static ActivityController<MainActivity> reopenThreeDaysLater(ActivityController<MainActivity> shelf) throws Exception {
		// Three days are 3 × 24 × 3600 × 1000 = 259,200,000 ms, computed as long by the L; the
		// aged time is set before the teardown so the new shelf is expected to treat the last
		// check as stale and check again.
		shelf.get().nAskFileTime = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
		shelf.pause().stop().destroy();
		shelf = shelf();
		// Polls for up to 500 × 10 ms = 5 s, idling the looper each time, until bNeedAnaFile is
		// set or a dialog appears; when the object is missing neither happens and the loop runs
		// the full 5 s, after which the last sleep and idle let posted results land.
		for (int i = 0; i < 500 && !shelf.get().bNeedAnaFile && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return shelf;
	}

	/**
	 * Returns null for a hidden view, so a hidden cancel button can be asserted as null.
	 */
	private static String text(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void updatePromptDeclinedWithoutReminderStaysAwayThenNoticeShowsOnce() throws Exception {
		// This test reads the prepared scs folder in the working directory instead of a folder
		// from serve.
		System.setProperty("scs.root", new File("scs").getAbsolutePath());
		ActivityController<MainActivity> shelf = reopenThreeDaysLater(shelf());
		MainActivity activity = shelf.get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("新版本更新提示", text(prompt, R.id.title_text));
		assertEquals("有新的版本发布了，您需要更新吗？2.0版 新增复读功能", text(prompt, R.id.content_text));
		// The expected URL holds a comma, so this also checks that the URL is not cut at it.
		assertEquals("https://example.com/app?v=2,beta", Sysconfig.sAppUrl);

		// The first cancel asks whether to be reminded of this version; the second declines,
		// records version 2 in noAskVersion and moves the same dialog on to the notice.
		prompt.findViewById(R.id.cancel_button).performClick();
		assertEquals("下次提醒该版本吗！", text(prompt, R.id.content_text));
		prompt.findViewById(R.id.cancel_button).performClick();
		assertEquals(2, activity.noAskVersion);
		// the notice follows, with its link button
		assertEquals("通知", text(prompt, R.id.title_text));
		assertEquals("新课本上线了, 欢迎试用", text(prompt, R.id.content_text));
		assertEquals("去看看", text(prompt, R.id.confirm_button));
		prompt.findViewById(R.id.confirm_button).performClick();
		assertEquals("https://example.com/notice.html", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(prompt.isShowing());

		// After the reset getLatestDialog reports only dialogs from the reopen; with the version
		// declined and the notice already shown, none appears.
		ShadowDialog.reset();
		reopenThreeDaysLater(shelf);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateBlocksOpeningBooks() throws Exception {
		// The served record is expected to make the update mandatory, so the prompt shows no
		// cancel button.
		serve("false,true,true,true,false,true,true,false", "3,3,3.0版,https://example.com/app", "0,0", "");
		ActivityController<MainActivity> shelf = reopenThreeDaysLater(shelf());
		MainActivity activity = shelf.get();
		// Pausing and resuming runs onResume again while the prompt is open; the loop below counts
		// showing dialogs to check that only one is open.
		shelf.pause().resume();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您的版本太低，无法运行，需要 立即更新！3.0版", text(prompt, R.id.content_text));
		assertNull(text(prompt, R.id.cancel_button));
		// coming back to the open prompt shows it once, not stacked over the first
		int open = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			open += dialog.isShowing() ? 1 : 0;
		assertEquals(1, open);

		ShadowDialog.reset();
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
	}

	@Test
	public void forcedUpdateIsEnforcedAgainAfterItsUpdateButton() throws Exception {
		serve("false,true,true,true,false,true,true,false", "3,3,3.0版,https://example.com/app", "0,0", "");
		ActivityController<MainActivity> shelf = reopenThreeDaysLater(shelf());
		// Confirm opens the update link and finishes the shelf; a fresh start, whose check time is
		// not aged, still shows the prompt and blocks the books.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertEquals("https://example.com/app", shadowOf(shelf.get()).getNextStartedActivity().getDataString());
		assertTrue(shelf.get().isFinishing());
		shelf.pause().stop().destroy();

		ShadowDialog.reset();
		MainActivity activity = start();
		assertEquals("您的版本太低，无法运行，需要 立即更新！3.0版", text(ShadowDialog.getLatestDialog(), R.id.content_text));
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadBrokenOffIsNotTakenForTheNewSettings() throws Exception {
		MainActivity activity = start();
		long asked = activity.nAskFileTime;
		// Two readable lines and then an IOException, as a download cut off part way.
		final InputStream brokenOff = new SequenceInputStream(new ByteArrayInputStream("false,true\n3,3,3.0版\n".getBytes("UTF-8")), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// The stub returns that stream for any bucket and key.
		Constants.con = new SCS() {
			@Override
			public S3Object getObject(String bucketName, String key) {
				return new S3Object(brokenOff);
			}
		};
		// The test sleeps before idling to give the check time to end; an unchanged nAskFileTime
		// and no dialog show that the partial record was dropped.
		activity.askNewVersion();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, activity.nAskFileTime);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void plainNoticeWithoutUpdateAndMissingObject() throws Exception {
		// A notice line with no newer version is expected to give a plain notice with a single
		// exit button and no cancel.
		serve("false,true,true,true,false,true,true,false", "1,1,,", "7,1,课本已更新", "");
		reopenThreeDaysLater(shelf());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("课本已更新", text(notice, R.id.content_text));
		assertEquals("退出", text(notice, R.id.confirm_button));
		assertNull(text(notice, R.id.cancel_button));

		ShadowDialog.reset();
		// With no object served, no dialog appears and tapping a book opens the lesson list as
		// usual.
		serve((String[]) null);
		MainActivity activity = reopenThreeDaysLater(shelf()).get();
		assertNull(ShadowDialog.getLatestDialog());
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertEquals(LessonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
