/*
 * Robolectric tests that run MusicActivity and MusicService together. Robolectric only records the
 * service intents the activity sends, so forward plays Android's part: it builds one MusicService
 * from the first intent, hands each pending intent to onStartCommand, and destroys the service
 * when the activity stopped it. Every mp3 is reported one minute long through ShadowMediaPlayer,
 * and play advances the main looper to stand in for time passing. Each test enters the player with
 * an intent from the lesson list's music mode and then reads labels, lists and the intents sent.
 */
package com.pelvaza.cjyylnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
	/**
	 * Hold the current screen, its controller and the service forward built; each test instance
	 * starts with none.
	 */
	private ActivityController<MusicActivity> controller;
	private MusicActivity player;
	private MusicService service;

	/** The music mode's intent for a row of the first book's lesson list. */
	private static Intent musicIntent(int row) {
		// Builds the intent through the real lesson screen so its extras match what the app sends.
		LessonActivity lessons = LessonActivityTest.openFirstBook();
		lessons.findViewById(R.id.lesson_seg_btn_music).performClick();
		return LessonActivityTest.tap(lessons, row);
	}

	/** Enters the player; as the device, reports each lesson's mp3 as one minute long. */
	@SuppressWarnings("unchecked")
	private void enter(Intent in) {
		// ShadowMediaPlayer needs media info for a data source before it can prepare it; the key
		// is the cache path each mp3 is expected to be unpacked to, and MediaInfo(60000, 0) means
		// a 60,000 ms track with no preparation delay.
		for (LessonModel lesson : (List<LessonModel>) in.getSerializableExtra("listMusic")) {
			String mp3 = RuntimeEnvironment.getApplication().getCacheDir() + "/" + lesson.mp3path + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(mp3)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		controller = Robolectric.buildActivity(MusicActivity.class, in).setup();
		player = controller.get();
	}

	/** Android's part: hands the intents the player sent to MusicService; returns the last. */
	private Intent forward() {
		// A stop request ends the current service, so the next start intent builds a new one as
		// Android would after stopService.
		if (shadowOf(player).getNextStoppedService() != null && service != null) {
			service.onDestroy();
			service = null;
		}
		Intent last = null;
		Intent in;
		// Drains the queued start intents in order into the same instance; the idle afterwards
		// lets replies posted back through the messenger reach the activity.
		while ((in = shadowOf(player).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(MusicService.class, in).create().get();
			service.onStartCommand(in, 0, 1);
			last = in;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	private Intent play(long seconds) {
		// Advancing the looper moves the activity's timers and the player's clock together, then
		// any intents sent meanwhile are delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return forward();
	}

	private Intent click(int id) {
		player.findViewById(id).performClick();
		return forward();
	}

	private String label(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** A lesson list holding one lesson whose pack is damaged. */
	private static ArrayList<LessonModel> damaged() {
		// A lesson whose pack cannot be read; the player is expected to show an error dialog and
		// start no service.
		LessonModel damaged = new LessonModel();
		damaged.mp3path = "damaged";
		damaged.lessonname = "Unit 9 Damaged";
		damaged.inipath = "/book1/damaged.ini";
		ArrayList<LessonModel> list = new ArrayList<LessonModel>();
		list.add(damaged);
		return list;
	}

	private int ranges() {
		// The repeat list starts at one row in these tests and each added range adds one, so 1
		// means no saved range and 2 means one.
		return ((ListView) player.findViewById(R.id.music_list_repeat)).getAdapter().getCount();
	}

	@Test
	public void entersPlaysAndSendsEachControl() {
		enter(musicIntent(0));
		// The pack is unpacked into a tmp file and the lesson's mp3, with these exact sizes.
		assertEquals(103, new File(player.getCacheDir(), "tmp").length());
		assertEquals(7344, new File(player.getCacheDir(), "book1_u1a.mp3").length());
		Intent start = forward();
		assertEquals("start", start.getStringExtra("option"));
		assertEquals("book1_u1a.mp3", start.getStringExtra("name"));
		assertNotNull(start.getParcelableExtra("messenger"));
		// The one-minute media info gives an end label of 0:01:00 and a seek bar max of 60, so
		// progress counts seconds.
		assertEquals("0:01:00", label(R.id.music_seek_end));
		assertEquals(60, ((SeekBar) player.findViewById(R.id.music_seek)).getMax());
		assertEquals("Hello", ((TextView) ((ListView) player.findViewById(R.id.music_list_lrc)).getAdapter().getView(0, null, null).findViewById(R.id.music_item_lrcname)).getText().toString());

		// After 30 s the banner is shown and the top bar hidden; music_showad swaps them back.
		play(30);
		assertEquals("0:00:30", label(R.id.music_seek_start));
		assertEquals(View.VISIBLE, player.findViewById(R.id.music_banner).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.music_topbar).getVisibility());
		click(R.id.music_showad);
		assertEquals(View.GONE, player.findViewById(R.id.music_banner).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.music_topbar).getVisibility());
		// From 30 s the three seek buttons send 10, then 5, then 25, each starting where the
		// previous seek left the player.
		Intent seek = click(R.id.music_tool_ppre);
		assertEquals("seek", seek.getStringExtra("option"));
		assertEquals(10, seek.getIntExtra("progress", -1));
		assertEquals(5, click(R.id.music_tool_pre).getIntExtra("progress", -1));
		assertEquals(25, click(R.id.music_tool_next).getIntExtra("progress", -1));

		assertEquals("pause", click(R.id.music_tool_play).getStringExtra("option"));
		// While paused five seconds pass and the position stays at 25.
		play(5);
		assertEquals("0:00:25", label(R.id.music_seek_start));
		assertEquals("continue", click(R.id.music_tool_play).getStringExtra("option"));
		// Stop resets the shown position and disables stop, so the next play sends start rather
		// than continue.
		assertEquals("stop", click(R.id.music_tool_stop).getStringExtra("option"));
		assertEquals("0:00:00", label(R.id.music_seek_start));
		assertFalse(player.findViewById(R.id.music_tool_stop).isEnabled());
		assertEquals("start", click(R.id.music_tool_play).getStringExtra("option"));

		click(R.id.music_wordbtn);
		assertEquals(WordActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		click(R.id.music_phrasebtn);
		assertEquals("book1_0", shadowOf(player).getNextStartedActivity().getStringExtra("uri"));
	}

	@Test
	public void repeatRangeHoldsThePlayerInsideIt() {
		enter(musicIntent(0));
		forward();
		// Repeat mode 1 shows the repeat bar.
		click(R.id.music_seg_btn_mode1);
		assertEquals(View.VISIBLE, player.findViewById(R.id.music_repeat_bar).getVisibility());
		assertEquals(1, ranges());

		// Marks a range from 5 s to 10 s and adds it, growing the list to two rows.
		play(5);
		click(R.id.music_repeat_startb);
		play(5);
		click(R.id.music_repeat_endb);
		assertEquals("0:00:10", label(R.id.music_repeat_ende));
		click(R.id.music_repeat_add);
		assertEquals(2, ranges());

		// After 1.5 s more the position is past the range end of 10 s, so the player is sent a
		// seek back to the range start, 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent back = forward();
		assertEquals("seek", back.getStringExtra("option"));
		assertEquals(5, back.getIntExtra("progress", -1));
		// Moving only the end and adding again does not add another row.
		play(1);
		click(R.id.music_repeat_endb);
		click(R.id.music_repeat_add);
		assertEquals(2, ranges());

		// The first delete removes the range; a second delete leaves the last row in place.
		click(R.id.music_repeat_del);
		assertEquals(1, ranges());
		click(R.id.music_repeat_del);
		assertEquals(1, ranges());
	}

	@Test
	public void lessonListSwitchesAndContinuousModeWrapsToTheNext() {
		enter(musicIntent(0));
		forward();
		((ListView) player.findViewById(R.id.music_list_lrc)).performItemClick(null, 1, 1);
		assertEquals("book1_u1b.mp3", forward().getStringExtra("name"));
		assertEquals("Unit 1 Let's talk", label(R.id.music_unitname));
		assertEquals("book1_u1a.mp3", play(62).getStringExtra("name"));
		assertEquals("Unit 1 Hello", label(R.id.music_unitname));
		assertEquals("book1_u1b.mp3", play(62).getStringExtra("name"));
	}

	@Test
	public void switchingLessonLetsTheStoppedServicesPlayerGo() {
		enter(musicIntent(0));
		forward();
		// The service's player is read by reflection to check its state directly.
		MediaPlayer first = ReflectionHelpers.getField(service, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		((ListView) player.findViewById(R.id.music_list_lrc)).performItemClick(null, 1, 1);
		forward();
		// Switching lessons releases the first player and abandons audio focus with the same
		// listener that requested it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void eachLessonShowsOnlyItsOwnRanges() {
		enter(musicIntent(0));
		forward();
		// A range added to the first lesson shows only there: the second lesson lists one row, and
		// going back shows two.
		play(5);
		click(R.id.music_repeat_startb);
		play(5);
		click(R.id.music_repeat_endb);
		click(R.id.music_repeat_add);
		ListView lessons = player.findViewById(R.id.music_list_lrc);
		lessons.performItemClick(null, 1, 1);
		forward();
		assertEquals(1, ranges());
		lessons.performItemClick(null, 0, 0);
		forward();
		assertEquals(2, ranges());
	}

	@Test
	public void settingsAreSavedOnPauseAndReadOnEntry() {
		Intent in = musicIntent(0);
		enter(in);
		forward();
		click(R.id.music_seg_btn_mode1);
		play(5);
		click(R.id.music_repeat_startb);
		play(5);
		click(R.id.music_repeat_endb);
		click(R.id.music_repeat_add);
		// The speed choice goes straight to the service as a speed option whose value is the radio
		// button id; the pause, stop and destroy that follow are expected to save the settings.
		player.findViewById(R.id.music_rate_btn0).performClick();
		Intent speed = shadowOf(player).getNextStartedService();
		assertEquals("speed", speed.getStringExtra("option"));
		assertEquals(R.id.music_rate_btn0, speed.getIntExtra("speed", 0));
		controller.pause().stop().destroy();

		// Entering again with the same intent restores the speed, which the first start intent
		// carries, together with the mode and the saved range.
		enter(in);
		Intent start = shadowOf(player).getNextStartedService();
		assertEquals(R.id.music_rate_btn0, start.getIntExtra("speed", 0));
		assertEquals(R.id.music_rate_btn0, ((RadioGroup) player.findViewById(R.id.music_rate)).getCheckedRadioButtonId());
		assertEquals(R.id.music_seg_btn_mode1, ((RadioGroup) player.findViewById(R.id.music_seg_mode)).getCheckedRadioButtonId());
		assertEquals(2, ranges());
	}

	@Test
	public void lyricOutlastingItsMp3UnpacksAndAShortPackIsRefused() {
		// Row 1 unpacks into larger files and starts its mp3 with no error dialog.
		enter(musicIntent(1));
		assertEquals(11116, new File(player.getCacheDir(), "tmp").length());
		assertEquals(5544, new File(player.getCacheDir(), "book1_u2.mp3").length());
		assertEquals("book1_u2.mp3", shadowOf(player).getNextStartedService().getStringExtra("name"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A damaged pack instead shows the parse error dialog and sends no service intent.
		enter(musicIntent(0).putExtra("listMusic", damaged()));
		assertEquals("文件解析错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(player).getNextStartedService());
	}

	@Test
	public void playStartsAgainAfterAnotherAppTookTheFocus() {
		enter(musicIntent(0));
		forward();
		// as on a device, a call in a wrong state (here on a released player) throws
		shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// A lasting focus loss goes through the service's own listener; play must then send start
		// again and leave a playing player, read again by reflection.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		forward();
		assertEquals("start", click(R.id.music_tool_play).getStringExtra("option"));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).isPlaying());
	}

	/** As on a device: a non-zero speed set on a prepared or paused player starts it. */
	@Implements(MediaPlayer.class)
	public static class ShadowSpeedPlayer extends ShadowMediaPlayer {
		@Implementation
		protected PlaybackParams getPlaybackParams() {
			// Default params let code that reads, changes and sets them run under this shadow.
			return new PlaybackParams();
		}

		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			// Setting params in any other state does nothing here.
			if (getState() == State.PREPARED || getState() == State.PAUSED)
				start();
		}
	}

	@Test
	@Config(shadows = ShadowSpeedPlayer.class)
	public void aSpeedChangeKeepsAPausedTrackPaused() {
		enter(musicIntent(0));
		forward();
		// Pausing and then changing the speed must leave the player paused; only play resumes it.
		click(R.id.music_tool_play);
		click(R.id.music_rate_btn0);
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).isPlaying());
		click(R.id.music_tool_play);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).isPlaying());
	}

	@Test
	public void adLoopsEndWithTheScreen() {
		enter(musicIntent(0));
		// iad is still null 130 s after the resume at 60 s and set 60 s later.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofSeconds(60));
		controller.pause().resume();
		looper.idleFor(Duration.ofSeconds(130));
		assertNull(ReflectionHelpers.getField(player, "iad"));
		looper.idleFor(Duration.ofSeconds(60));
		assertNotNull(ReflectionHelpers.getField(player, "iad"));

		// After the screen is destroyed and the network is reported inactive, 30 s pass with no
		// alert dialog, so no ad timer is left firing for the closed screen.
		controller.pause().stop().destroy();
		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		looper.idleFor(Duration.ofSeconds(30));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void afterADamagedPackStopSeekAndAnotherLessonWork() {
		// The damaged lesson comes first and a good lesson second.
		Intent in = musicIntent(0);
		ArrayList<LessonModel> list = damaged();
		list.add(((ArrayList<LessonModel>) in.getSerializableExtra("listMusic")).get(0));
		enter(in.putExtra("listMusic", list));
		// Stop and a seek bar release are sent while no track is loaded; picking row 1 must still
		// start book1_u1a.
		click(R.id.music_tool_stop);
		SeekBar seek = player.findViewById(R.id.music_seek);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		((ListView) player.findViewById(R.id.music_list_lrc)).performItemClick(null, 1, 1);
		assertEquals("book1_u1a.mp3", forward().getStringExtra("name"));
		// Destroying the screen is expected to stop the service.
		controller.pause().stop().destroy();
		assertNotNull(shadowOf(player).getNextStoppedService());
	}
}
