package com.pelvaza.cjyylnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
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

		activity.findViewById(R.id.main_backbutton).performClick();
		assertTrue(activity.isFinishing());
	}
}
