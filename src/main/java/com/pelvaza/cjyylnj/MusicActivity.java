/*
 * Plays the lessons of one book through a background MusicService and shows progress, a lesson
 * list and a list of A-B repeat ranges. onCreate reads the book and lesson list from the launching
 * intent, builds the views in initBtn, then calls loadData. loadData restores the lesson's saved
 * settings, unpacks the lesson asset into two cache files and starts the service with a Messenger.
 * The service reports back to musicHandler, and the controls send commands to it by reusing one
 * intent with a changed "option" extra. For books not owned, timers show banner and interstitial
 * ads, and a periodic check of permissions and network gates the playback controls.
 */
package com.pelvaza.cjyylnj;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaza.cjyylnj.segmented.SegmentedGroup;
import com.pelvaza.cjyylnj.util.Switch;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicActivity extends Activity {

	/**
	 * One intent is reused for every service command: each call overwrites "option" and any extras
	 * it needs, and earlier extras such as "speed" stay on it. Null until the first successful
	 * loadData.
	 */
	private Intent intentService = null;

	public static final int ADD_MAX = 10;
	
	private BookModel curBook = null;

	/**
	 * Lessons passed in by the caller, shown by LrcAdapter; lrcadp.curPosition indexes this list.
	 */
	public ArrayList<LessonModel> listMusic = null;
	private List<MusicLrcModel> plLrc = null;
	/**
	 * Repeat ranges of the current lesson, loaded and saved per lesson. Entry 0 is the default
	 * range that the delete button never removes.
	 */
	private List<MusicRepeatModel> plRepeat = null;

	private ListView lrcView = null;
	private ListView rptView = null;
	private RepeatAdapter rptadp = null;
	private LrcAdapter lrcadp = null;

	private TextView tvStartPlay = null;
	private TextView tvEndPlay = null;
	/**
	 * Both positions use the units the service reports in MUSIC_CURPOS and MUSIC_START; the seek
	 * buttons step by 5 and 20 of these units.
	 */
	private int nCurrentPlay = 0;
	private int nDurPlay = 0;
	private SeekBar seekPlay = null;
	/**
	 * Tracks whether the service is playing, so the play button can act as a toggle and other
	 * screens can pause first.
	 */
	private Boolean bPlayNow = false;

	private SegmentedGroup segMode = null;
	private SegmentedGroup segRate = null;
	private Switch switchLrc = null;

	private TextView rptStart = null;
	private TextView rptEnd = null;
	private View lrcFrame = null;
	private Button btnPlay = null;
	private Button btnStop = null;

	private Button btnShowAd = null;

	/**
	 * nMode and nRate hold the resource ID of the checked segment button, and those raw IDs are
	 * what saveSet writes to disk.
	 */
	private int nMode = R.id.music_seg_btn_mode0;
	private int nRate = R.id.music_rate_btn3;

	private MusicRepeatModel curRpt = null;
	/**
	 * Index into plRepeat of the selected range; RepeatAdapter marks this row. Stays -1 until
	 * loadSet picks one.
	 */
	public int nRepeatSel = -1;
	/**
	 * Last reported position, written by saveSet; loadSet reads it back but then resets it to 0.
	 */
	private int nLastPlayTime = 0;
	private int nSeekPlayMax = 0;

	private Messenger messenger = null;
	/**
	 * Taken from the clock on each loadData and sent to the service; musicHandler drops messages
	 * whose arg2 differs, so reports about a lesson that was switched away from are ignored.
	 */
	private int messageID = 0;
	private String sFileMusic;

	private int nLrcPosition = 0;
	private float fLastLRCTime = 0;

	private View viewTopBar = null;
	private ViewGroup bannerContainer;
	private BannerView bv;

	private Handler showBADTimer = null;
	private Runnable showBADTask = null;

	private InterstitialAD iad = null;
	private Handler showIADTimer = null;
	private Runnable showIADTask = null;

	private Handler checkPTimer = null;
	private Runnable checkPTask = null;
	private Boolean bPermited = true;
	private Boolean bShowCheckPTip = false;
	/**
	 * Keeps checkPNet from stacking a new network dialog on each timer tick; cleared when the user
	 * confirms the dialog.
	 */
	private Boolean bShowCheckNTip = false;

	/**
	 * Cache files written by unzipFile; after a lesson switch they point at the newest lesson's
	 * files.
	 */
	private File flrc = null;
	private File fmp3 = null;
	/**
	 * Result of the first loadData only; a later lesson switch does not update it.
	 */
	private Boolean bInital = false;
	
	/**
	 * True from the moment "start" is sent until a stop. Seek commands go to the service only
	 * while it is set, and doToolPlay chooses "continue" over a fresh start by it.
	 */
	private Boolean bStarted = false;
	
	/**
	 * Replaces intentService with a new intent, so extras from the previous lesson are dropped.
	 * The start time sent is always 0, and messageID and messenger must already be set by
	 * loadData.
	 */
	private void startPlay(){
		bStarted = true;
		intentService = new Intent(MusicActivity.this, MusicService.class);
		intentService.putExtra("option", "start");
		intentService.putExtra("messenger", messenger);
		intentService.putExtra("name", sFileMusic);
		intentService.putExtra("speed", nRate);
		
		intentService.putExtra("starttime", 0);
		intentService.putExtra("messageID", messageID);
		startService(intentService);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.activity_music);

		Intent in = getIntent();

		// The caller must supply both extras; playback always begins with the first lesson, so an
		// empty list throws here.
		curBook = (BookModel) in.getSerializableExtra("curBook");

		listMusic = (ArrayList<LessonModel>) in.getSerializableExtra("listMusic");

		curBook.curLesson = listMusic.get(0);

		plLrc = new ArrayList<MusicLrcModel>();
		plRepeat = new ArrayList<MusicRepeatModel>();
		lrcadp = new LrcAdapter(this, R.layout.music_item_lrc, listMusic);

		lrcView = (ListView) findViewById(R.id.music_list_lrc);
		lrcView.setAdapter(lrcadp);
		lrcView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doSelLrc(view, position);
			}

		});

		rptadp = new RepeatAdapter(this, R.layout.music_item_repeat, plRepeat);

		rptView = (ListView) findViewById(R.id.music_list_repeat);
		rptView.setAdapter(rptadp);
		rptView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curRpt = plRepeat.get(position);
				nRepeatSel = position;
				rptadp.notifyDataSetChanged();
			}

		});

		// initBtn must run before loadData, because loadData calls updateBtn, which uses the views
		// that initBtn looks up.
		initBtn();
		bInital = loadData();

		if (!curBook.bOwned.booleanValue()) {

			bannerContainer = (ViewGroup) this.findViewById(R.id.music_banner);

			bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");

			bv.setRefresh(Constants.BANNER_REFRESH);
			bv.setADListener(new AbstractBannerADListener() {
				@Override
				public void onNoAD(AdError error) {
					// retry loading the banner shortly after a failure
					Handler bTimer = new Handler();
					Runnable bTask = new Runnable() {

						@Override
						public void run() {
							bv.loadAD();
						}
					};
					bTimer.postDelayed(bTask, Constants.ADASKAGAIN_TIMER);
				}

				@Override
				public void onADReceiv() {
				}
			});
			bannerContainer.addView(bv);
			bv.loadAD();
			// The banner loads at once but stays hidden until showBADTask makes it visible.
			bannerContainer.setVisibility(View.GONE);

			setBADTimer(3);

			showIADTimer = new Handler();
			showIADTask = new Runnable() {

				@Override
				public void run() {
					// onPause removes the pending run and nulls showIADTimer, so this task stops
					// until onResume starts a new one.
					if (showIADTimer != null) {
						showIADTimer.postDelayed(this, Constants.MUSIC_TIMER_INSERT);
						showInsertAD();
					}
				}
			};
			// The task starts here, so the first onResume sees a non-null showIADTimer and does
			// not schedule a second copy.
			showIADTimer.postDelayed(showIADTask, Constants.MUSIC_TIMER_INSERT);

			checkPTimer = new Handler();
			checkPTask = new Runnable() {
				@Override
				public void run() {
					if (checkPTimer != null) {
						checkPTimer.postDelayed(this, Constants.CHECKP_TIMER);
						checkPNet();
					}
				}
			};
			// Runs the check at once; the run itself schedules the next check every CHECKP_TIMER.
			checkPTask.run();
		} else {
			bannerContainer = (ViewGroup) this.findViewById(R.id.music_banner);
			bannerContainer.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		// With the timer fields null, any task still queued does nothing when it runs.
		showBADTimer = null;
		showIADTimer = null;
		if (checkPTimer != null) checkPTimer.removeCallbacks(checkPTask);
		// The cache files exist only if the first load succeeded; the final "finish" goes to the
		// service whenever one was started.
		if (bInital){
			flrc.delete();
			fmp3.delete();
		}
		super.onDestroy();
		if (intentService != null){
			// The service gets a "finish" command first and is then stopped.
			intentService.putExtra("option", "finish");
			startService(intentService);
			stopService(intentService);
		}
	}

	@Override
	protected void onPause() {
		if (showBADTimer != null) showBADTimer.removeCallbacks(showBADTask);
		if (showIADTimer != null) showIADTimer.removeCallbacks(showIADTask);
		showBADTimer = null;
		showIADTimer = null;
		super.onPause();
		// Persists the current lesson's mode, rate and repeat ranges on every pause.
		saveSet();

		if (iad != null) {
			iad.closePopupWindow();
			// The interstitial is released here; getIAD builds a new one on the next show.
			iad.destroy();
			iad = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!curBook.bOwned.booleanValue()) {
			// Only a pause nulls these fields, so the tasks are rebuilt after a pause and never
			// doubled on the first resume.
			if (showIADTimer == null) {
				showIADTimer = new Handler();
				showIADTask = new Runnable() {

					@Override
					public void run() {
						if (showIADTimer != null) {
							showIADTimer.postDelayed(this, Constants.MUSIC_TIMER_INSERT);
							showInsertAD();
						}
					}
				};
				showIADTimer.postDelayed(showIADTask, Constants.MUSIC_TIMER_INSERT);
			}

			if (showBADTimer == null) {
				setBADTimer(3);
			}

		}

	}

	/**
	 * Lazily creates the interstitial so that onPause can destroy it and the next show can start
	 * fresh.
	 */
	private InterstitialAD getIAD() {
		if (iad == null) {
			iad = new InterstitialAD(this, "YOUR_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
		}
		return iad;
	}

	private void showInsertAD() {
		// A new listener is set on each show, and the ad pops up only once it has loaded.
		getIAD().setADListener(new AbstractInterstitialADListener() {

		    @Override
		    public void onNoAD(AdError error) {
		        Log.i(
		                "AD_DEMO",
		                String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
		                        error.getErrorCode(), error.getErrorMsg()));
		    }
			
			@Override
			public void onADReceive() {
				iad.showAsPopupWindow();
			}
		});
		iad.loadAD();
	}

	/**
	 * ratio multiplies the banner delay; each call replaces showBADTimer and showBADTask with new
	 * ones.
	 */
	private void setBADTimer(int ratio) {
		showBADTimer = new Handler();
		showBADTask = new Runnable() {

			@Override
			public void run() {
				if (showBADTimer != null) {

					// Showing the banner hides the top bar and reveals the button that lets the
					// user dismiss the banner.
					btnShowAd.setVisibility(View.VISIBLE);
					viewTopBar.setVisibility(View.GONE);
					bannerContainer.setVisibility(View.VISIBLE);

				}
			}
		};
		// The banner appears after ratio × 5 seconds: 15 s at start or resume, 5 s after the user
		// hides it.
		showBADTimer.postDelayed(showBADTask, ratio * Constants.MUSIC_TIMER_BANNER);
	}

	/**
	 * Runs on MUSIC_START, once the duration is known. Ranges saved with an end of 0 mean "to the
	 * end of the track" and get the duration here, so a 0 end never reaches the repeat check.
	 */
	private void refreshRpt() {

		if (rptEnd.getText().toString().equals("0:00:00")) {
			rptEnd.setText(MyTool.transTime(nDurPlay));
		}

		// curRpt must be non-null here; loadSet leaves it null only when a saved file holds no
		// ranges.
		if (curRpt.nEnd == 0) {
			curRpt.nEnd = nDurPlay;
		}

		int ns = plRepeat.size();
		for (int i = 0; i < ns; i++) {
			MusicRepeatModel rpt = plRepeat.get(i);
			if (rpt.nEnd == 0) {
				rpt.nEnd = nDurPlay;
			}
		}
		rptadp.notifyDataSetChanged();
	}

	/**
	 * Splits the asset "m/<mp3path>" into a lyrics file "tmp" and "<mp3path>.mp3" in the cache
	 * directory. Returns false on a short header, an I/O error, or when the byte counts written
	 * differ from the header sizes.
	 */
	private Boolean unzipFile() {
		String slrc = "tmp";
		String smp3 = curBook.curLesson.mp3path + ".mp3";
		flrc = new File(getCacheDir().getAbsolutePath(), slrc);
		fmp3 = new File(getCacheDir().getAbsolutePath(), smp3);
		InputStream in = null;

		try {
			String s = "m/" + curBook.curLesson.mp3path;
			in = getAssets().open(s);

			// 40-byte header: lrc size at 30, mp3 size at 34, chunk size at 38
			byte[] b = new byte[40];
			// The code treats a count below the requested length as the end of the stream.
			if (MyTool.readall(in, b, 40) < 40) {
				in.close();
				return false;
			}

			int[] nb = new int[4];

			for (int i = 0; i < 4; i++) {
				nb[i] = (b[i + 30] & 255);
			}

			// The sizes are big-endian: header bytes 00 00 01 F4 at offset 30 give 1*256 + 244 =
			// 500.
			int nslrc = (nb[0] << 24) | (nb[1] << 16) | (nb[2] << 8) | (nb[3]);
			for (int i = 0; i < 4; i++) {
				nb[i] = (b[i + 34] & 255);
			}
			int nsmp3 = (nb[0] << 24) | (nb[1] << 16) | (nb[2] << 8) | (nb[3]);
			nb[0] = (b[38] & 255);
			nb[1] = (b[39] & 255);
			// Unsigned 16-bit chunk size, so at most 65535 bytes per chunk.
			int inter = (nb[0] << 8) | (nb[1]);

			byte[] tmp = new byte[inter];
			Boolean bwriteL = true;
			Boolean blrcover = false;
			Boolean bmp3over = false;
			int lrchave = 0;
			int mp3have = 0;

			OutputStream outlrc = new FileOutputStream(flrc);
			OutputStream outmp3 = new FileOutputStream(fmp3);
			// With an empty lyrics part, every chunk goes to the mp3; with an empty mp3 part,
			// every chunk goes to the lyrics.
			if (nslrc == 0) {
				bwriteL = false;
				blrcover = true;
			}
			if (nsmp3 == 0) {
				bwriteL = true;
				bmp3over = true;
			}

			// chunks alternate between the lrc and the mp3 data
			while (true) {
				int get = MyTool.readall(in, tmp, inter);
				// A short read is the last chunk and goes wholly to the current side. Trace with
				// lyrics 500, mp3 3000 and chunk 1024: chunk 1 gives 500 bytes to the lyrics and
				// 524 to the mp3, chunks 2 and 3 give 1024 each to the mp3, since the lyrics are
				// done, and the short 428-byte chunk 4 brings the mp3 to 3000.
				if (get < inter) {
					if (get > 0) {
						if (bwriteL) {
							outlrc.write(tmp, 0, get);
							lrchave += get;
						} else {
							outmp3.write(tmp, 0, get);
							mp3have += get;
						}
					}
					break;
				}
				if (bwriteL) {
					int need = nslrc - lrchave;
					// The chunk does not finish the lyrics, so all of it is written and the turn
					// passes to the mp3 unless the mp3 is already complete.
					if (need > get) {
						outlrc.write(tmp, 0, get);
						lrchave += get;
						if (!bmp3over) {
							bwriteL = false;
						}
						continue;
					}

					blrcover = true;
					if (need > 0) {
						outlrc.write(tmp, 0, need);
						lrchave += need;
					}
					// This chunk completes the lyrics; the bytes past "need" belong to the mp3.
					if (!bmp3over) {
						bwriteL = false;
						int left = get - need;
						if (left > 0) {
							outmp3.write(tmp, need, left);
							mp3have += left;
						}
						continue;
					}
				} else {
					int need = nsmp3 - mp3have;
					if (need > get) {
						outmp3.write(tmp, 0, get);
						mp3have += get;
						if (!blrcover) {
							bwriteL = true;
						}
						continue;
					}
					bmp3over = true;
					if (need > 0) {
						outmp3.write(tmp, 0, need);
						mp3have += need;
					}
					// This chunk completes the mp3; the bytes past "need" belong to the lrc, and
					// the turn passes to the lrc side.
					if (!blrcover) {
						bwriteL = true;
						int left = get - need;
						if (left > 0) {
							outlrc.write(tmp, need, left);
							lrchave += left;
						}
						continue;
					}
				}

				// Reached only when both parts are complete, which ends the loop.
				break;
			}

			outlrc.close();
			outmp3.close();

			in.close();

			// A truncated asset shows up here as a size mismatch and is reported as a failure.
			if (lrchave != nslrc || mp3have != nsmp3) {
				return false;
			}

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * Called on create and on each lesson switch. On success it builds a new messageID and
	 * messenger and starts the service; on failure it shows an error dialog and no service is
	 * started.
	 */
	private Boolean loadData() {

		// Settings load first, so updateBtn can check the restored mode and rate.
		loadSet();
		Boolean b = true;
		if (!unzipFile()) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.set)
					.setTitle("文件解析错误")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();

			b = false;
		} else {
			sFileMusic = curBook.curLesson.mp3path + ".mp3";

			rptadp.notifyDataSetChanged();

			updateBtn();

			Date dt = new Date();

			messageID = (int) dt.getTime();
			messenger = new Messenger(musicHandler);
			
			
			startPlay();
		}
		return b;
	}

	private void updateBtn() {

		TextView tv = (TextView) findViewById(R.id.music_unitname);
		tv.setText(curBook.curLesson.lessonname);

		tvStartPlay.setText(MyTool.transTime(nLastPlayTime));
		seekPlay.setProgress(nLastPlayTime);

		// Only the two mode buttons are valid; any other saved ID falls back to mode0.
		if (nMode != R.id.music_seg_btn_mode0 && nMode != R.id.music_seg_btn_mode1) {
			nMode = R.id.music_seg_btn_mode0;
		}
		// check fires the mode listener, which shows or hides the repeat bar to match.
		segMode.check(nMode);

		// The bounds check relies on the rate button IDs lying between btn0 and btn5 in numeric
		// order. A saved value outside that range resets to btn3.
		if (nRate < R.id.music_rate_btn0 || nRate > R.id.music_rate_btn5) {
			nRate = R.id.music_rate_btn3;
		}
		segRate.check(nRate);

	}

	private void initBtn() {

		viewTopBar = this.findViewById(R.id.music_topbar);

		lrcFrame = findViewById(R.id.music_repeat_bar);

		seekPlay = (SeekBar) findViewById(R.id.music_seek);
		seekPlay.setOnSeekBarChangeListener(new SeekBarListeners());
		tvEndPlay = (TextView) findViewById(R.id.music_seek_end);
		tvStartPlay = (TextView) findViewById(R.id.music_seek_start);

		segMode = (SegmentedGroup) findViewById(R.id.music_seg_mode);
		segRate = (SegmentedGroup) findViewById(R.id.music_rate);
		segMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				nMode = checkedId;
				if (nMode == R.id.music_seg_btn_mode0) {
					lrcFrame.setVisibility(View.GONE);
				} else {
					lrcFrame.setVisibility(View.VISIBLE);
				}
			}

		});

		segRate.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Below Android 6.0 only btn3 is allowed; any other choice is reverted and a
				// dialog is shown.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (checkedId != R.id.music_rate_btn3) {
						segRate.check(R.id.music_rate_btn3);
						nRate = R.id.music_rate_btn3;
						new AlertDialog.Builder(MusicActivity.this)
								.setIcon(R.drawable.set)
								.setTitle("调速需要安卓6.0以上")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();
					}
				} else {
					nRate = checkedId;
					// On newer versions a change is sent to the running service right away; before
					// the first start the new rate is sent with startPlay instead.
					if (intentService!=null){
					intentService.putExtra("option", "speed");
					intentService.putExtra("speed", nRate);
					startService(intentService);
					}
				}
			}

		});

		switchLrc = (Switch) findViewById(R.id.music_switch_lrc);
		switchLrc.setVisibility(View.GONE);
		switchLrc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchLrc.onClick(v);
				Constants.bShowCLrc = switchLrc.isOpen();
				lrcadp.notifyDataSetChanged();
			}
		});

		rptStart = (TextView) findViewById(R.id.music_repeat_starte);
		rptEnd = (TextView) findViewById(R.id.music_repeat_ende);

		Button btn = (Button) findViewById(R.id.music_backbtn);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 finish();
			}
		});

		btn = (Button) findViewById(R.id.music_wordbtn);
		// A negative lesson number hides the word button.
		if (curBook.curLesson.nLessonNo < 0) {
			btn.setVisibility(View.INVISIBLE);
		}

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the word and phrase buttons pause playback before leaving, through the play
				// toggle.
				if (bPlayNow) {
					doToolPlay();
				}
				Toast.makeText(MusicActivity.this, "单词装载中...", Toast.LENGTH_LONG).show();

				Intent in = new Intent();
				in.setClass(MusicActivity.this, WordActivity.class);
				in.putExtra("curBook", curBook);

				startActivity(in);
			}

		});

		btn = (Button) findViewById(R.id.music_phrasebtn);
		// && binds tighter than ||, so the button is hidden for lessons below 5 of that one book,
		// or for any lesson whose name contains "Revision".
		if (curBook.dicname.equals("wyss1") && curBook.curLesson.nLessonNo < 5 || curBook.curLesson.lessonname.contains("Revision")) {
			btn.setVisibility(View.INVISIBLE);
		}
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bPlayNow) {
					doToolPlay();
				}
				
				Intent in = new Intent();
				in.setClass(MusicActivity.this, WebViewActivity.class);

				// The page key uses the lesson number minus one: for dicname "abc" and lesson 3,
				// the uri is "abc_2" and the title is "<subname> - Unit 3".
				String s = String.format("%s_%d", curBook.dicname, curBook.curLesson.nLessonNo - 1);
				String t = String.format("%s - Unit %d", curBook.subname, curBook.curLesson.nLessonNo);
				 in.putExtra("showAD", !curBook.bOwned);
				 in.putExtra("uri", s);
				 in.putExtra("title", t);
				 in.putExtra("from", "MusicActivity");

				startActivity(in);

			}

		});

		btnShowAd = (Button) findViewById(R.id.music_showad);
		if (curBook.bOwned) {
			btnShowAd.setVisibility(View.GONE);
		}
		// Dismissing the banner brings the top bar back and schedules the banner to return after
		// one banner interval.
		btnShowAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewTopBar.setVisibility(View.VISIBLE);
				bannerContainer.setVisibility(View.GONE);
				setBADTimer(1);
				btnShowAd.setVisibility(View.GONE);
			}

		});

		btn = (Button) findViewById(R.id.music_tool_ppre);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doToolPpre();
			}

		});

		btn = (Button) findViewById(R.id.music_tool_pre);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doToolPre();
			}

		});

		btnPlay = (Button) findViewById(R.id.music_tool_play);
		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doToolPlay();
			}

		});

		btn = (Button) findViewById(R.id.music_tool_next);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doToolNext();
			}

		});

		btnStop = (Button) findViewById(R.id.music_tool_stop);
		btnStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doToolStop();
			}

		});

		btn = (Button) findViewById(R.id.music_repeat_startb);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The range buttons store the current position as formatted text; the add button
				// parses that text back.
				rptStart.setText(MyTool.transTime(nCurrentPlay));
			}

		});

		btn = (Button) findViewById(R.id.music_repeat_endb);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rptEnd.setText(MyTool.transTime(nCurrentPlay));
			}

		});

		btn = (Button) findViewById(R.id.music_repeat_add);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicRepeatModel rpt = new MusicRepeatModel();

				String s = rptStart.getText().toString();
				rpt.nStart = MyTool.transTime(s);
				rpt.nEnd = MyTool.transTime(rptEnd.getText().toString());

				// Only ranges with start before end are added, and the new range becomes the
				// selection.
				if (rpt.nStart < rpt.nEnd) {

					plRepeat.add(rpt);
					nRepeatSel = plRepeat.size() - 1;
					curRpt = rpt;

					rptadp.notifyDataSetChanged();
				}
			}

		});

		btn = (Button) findViewById(R.id.music_repeat_del);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The default entry at index 0 can't be deleted; after a delete the selection
				// moves to index 0.
				if (curRpt != null && nRepeatSel != 0) {
					plRepeat.remove(curRpt);
					curRpt = plRepeat.get(0);
					nRepeatSel = 0;
					rptadp.notifyDataSetChanged();
				}
			}

		});

	}

	private void showLRC() {

	}

	/**
	 * Tapping the lesson already playing does nothing. saveSet runs before curLesson changes, so
	 * the old lesson's settings go to the old lesson's file.
	 */
	private void doSelLrc(View view, int position) {
		saveSet();

		LessonModel lrc = listMusic.get(position);
		if (lrc != curBook.curLesson) {
			curBook.curLesson = lrc;
			lrcadp.curPosition = position;
			
			// The old service is stopped before loadData builds a new intent and starts again.
			if (intentService != null) stopService(intentService);
			loadData();
			lrcadp.notifyDataSetChanged();
		}
	}


	/**
	 * Writes, in order: mode, rate, last position, selected index, range count, then start, end
	 * and description for each range. loadSet must read in the same order. The path is files dir
	 * plus inipath joined as strings, so inipath needs a leading separator. Errors are ignored
	 * silently.
	 */
	private void saveSet() {
		String s = getFilesDir() + curBook.curLesson.inipath;
		ObjectOutputStream out;

		try {
			out = new ObjectOutputStream(new FileOutputStream(s));
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}

		try {

			out.writeInt(nMode);
			out.writeInt(nRate);
			out.writeInt(nLastPlayTime);
			out.writeInt(nRepeatSel);

			int ns = plRepeat.size();

			out.writeInt(ns);
			for (int i = 0; i < ns; i++) {
				MusicRepeatModel rpt = plRepeat.get(i);
				out.writeInt(rpt.nStart);
				out.writeInt(rpt.nEnd);
				out.writeUTF(rpt.sDes);
			}

			if (out != null) {
				out.close();
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Rebuilds plRepeat and curRpt from the lesson's settings file. Without a file it creates the
	 * parent directory and one default range whose end of 0 refreshRpt later sets to the duration.
	 */
	private void loadSet() {
		String s = getFilesDir() + curBook.curLesson.inipath;

		File file = new File(s);
		plRepeat.clear();
		curRpt = null;

		if (!file.exists()) {
			int n = s.lastIndexOf("/");
			s = s.substring(0, n);
			file = new File(s);
			if (!file.exists()) {
				file.mkdir();
			}

			curRpt = new MusicRepeatModel();
			curRpt.nEnd = 0;
			nRepeatSel = 0;
			plRepeat.add(curRpt);

		} else {

			ObjectInputStream in;
			try {

				try {
					in = new ObjectInputStream(new FileInputStream(s));
				} catch (FileNotFoundException e1) {
					return;
				}

				nMode = in.readInt();
				nRate = in.readInt();
				nLastPlayTime = in.readInt();

				// The saved position is read only to keep the stream in step; every lesson
				// restarts from 0.
				nLastPlayTime = 0;
				
				int nCur = in.readInt();

				int ns = in.readInt();

				for (int i = 0; i < ns; i++) {
					MusicRepeatModel rpt = new MusicRepeatModel();
					rpt.nStart = in.readInt();
					rpt.nEnd = in.readInt();
					rpt.sDes = in.readUTF();

					// A saved index outside the list matches no entry; the fallback below then
					// selects entry 0.
					if (i == nCur) {
						curRpt = rpt;
						nRepeatSel = nCur;
					}
					plRepeat.add(rpt);
				}

				if (in != null) {
					in.close();
				}

				if (curRpt == null && ns > 0) {
					curRpt = plRepeat.get(0);
					nRepeatSel = 0;
				}

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

		}

	}

	/**
	 * Lists the lessons and colours the one at curPosition blue; MUSIC_OVER and doSelLrc move
	 * curPosition.
	 */
	public class LrcAdapter extends ArrayAdapter<LessonModel> {

		private int resourceId;
		private int curPosition = 0;

		public LrcAdapter(Context context, int textViewResourceId, List<LessonModel> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LessonModel lrc = getItem(position);
			View view;

			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			} else {
				view = convertView;
			}

			TextView txt = (TextView) view.findViewById(R.id.music_item_lrcname);
			TextView txtc = (TextView) view.findViewById(R.id.music_item_lrccname);
			// The second text view is always hidden, so only the colour applied to it changes.
			txtc.setVisibility(View.GONE);

			if (curPosition == position) {
				txt.setTextColor(Color.BLUE);
				txtc.setTextColor(Color.BLUE);

			} else {
				txt.setTextColor(Color.BLACK);
				txtc.setTextColor(Color.BLACK);
			}

			// Shows the lesson name without its first seven characters; a shorter name throws.
			String s = lrc.lessonname.substring(7);

			txt.setText(s);

			return view;
		}
	}

	/**
	 * Shows each repeat range as formatted start, end and description, and marks the row at
	 * nRepeatSel.
	 */
	public class RepeatAdapter extends ArrayAdapter<MusicRepeatModel> {

		private int resourceId;

		public RepeatAdapter(Context context, int textViewResourceId, List<MusicRepeatModel> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicRepeatModel rpt = getItem(position);

			View view;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			} else {
				view = convertView;
			}

			TextView txt = (TextView) view.findViewById(R.id.music_repeatitem_start);
			txt.setText(MyTool.transTime(rpt.nStart));

			txt = (TextView) view.findViewById(R.id.music_repeatitem_end);
			txt.setText(MyTool.transTime(rpt.nEnd));

			txt = (TextView) view.findViewById(R.id.music_repeatitem_des);
			txt.setText(rpt.sDes);

			ImageView im = (ImageView) view.findViewById(R.id.music_repeatitem_imsel);
			if (nRepeatSel == position) {
				im.setVisibility(View.VISIBLE);
			} else {
				im.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	/**
	 * One A-B repeat range; an end of 0 stands for the whole track until refreshRpt fills in the
	 * duration.
	 */
	public class MusicRepeatModel implements Serializable {

		public String sDes = "————————————";
		public int nStart = 0;
		public int nEnd = 0;

	}

	/**
	 * Receives service reports sent to the Messenger that loadData builds: arg1 carries a duration
	 * or position and arg2 the messageID of the load that started the service.
	 */
	private Handler musicHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (msg.arg2!=messageID)
				return;
			
			switch (msg.what) {
			case Constants.MUSIC_START: //开始
				// The duration also sets the seek bar maximum, which bounds the progress updates
				// below.
				nSeekPlayMax = msg.arg1;
				seekPlay.setMax(nSeekPlayMax);
				nDurPlay = msg.arg1;
				tvEndPlay.setText(MyTool.transTime(nDurPlay));
				btnPlay.setBackgroundResource(R.drawable.pause);
				refreshRpt();
				bPlayNow = true;
				break;

			case Constants.MUSIC_CURPOS: //进度
				if (!bPlayNow){
					bPlayNow = true;
					btnPlay.setBackgroundResource(R.drawable.pause);
				}
				// Progress past the max reported with MUSIC_START is ignored, so the seek bar never
				// runs beyond its range.
				if (msg.arg1 <= nSeekPlayMax){
					nCurrentPlay = msg.arg1;
					
					nLastPlayTime = nCurrentPlay;
					
					tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
					seekPlay.setProgress(msg.arg1);
					showLRC();
					bPlayNow = true;
					// In repeat mode, leaving the selected range seeks back to its start. For
					// range 10 to 30, a report of 30 or of 5 sends a seek to 10.
					if (nMode == R.id.music_seg_btn_mode1 && curRpt!=null && curRpt.nEnd!=0 &&
						((nCurrentPlay >= curRpt.nEnd) || (nCurrentPlay < curRpt.nStart))){
						intentService.putExtra("option", "seek");
						intentService.putExtra("progress", curRpt.nStart);
						startService(intentService);
					}
				}
				break;

			case Constants.MUSIC_OVER: //播完
				// Only in mode0 does the end of a track move to the next lesson, wrapping to the
				// first after the last; in repeat mode nothing happens here.
				if (nMode == R.id.music_seg_btn_mode0) {
					// Saved before curLesson changes, so the finished lesson's settings go to its
					// own file.
					saveSet();
					
					lrcadp.curPosition++;
					if (lrcadp.curPosition >= listMusic.size()){
						lrcadp.curPosition = 0;
					}
					
					LessonModel lrc = listMusic.get(lrcadp.curPosition);
					
					curBook.curLesson = lrc;
					
					stopService(intentService);
					
					loadData();
					
					lrcadp.notifyDataSetChanged();
					
				}
				break;
				
			case Constants.MUSIC_PAUSE: //暂停
				btnPlay.setBackgroundResource(R.drawable.play);
				bPlayNow = false;
				break;
				
			case Constants.MUSIC_STOP: //停
				btnPlay.setBackgroundResource(R.drawable.play);
				
				nCurrentPlay = 0;
				
				nLastPlayTime = nCurrentPlay;
				
				tvStartPlay.setText(MyTool.transTime(0));
				seekPlay.setProgress(0);
				showLRC();
				bPlayNow = false;
				bStarted = false;
				
				break;	
				
			}
		}
	};
	
	/**
	 * Steps back 20 units, clamped at 0; for example, 12 becomes 0. At position 0 nothing happens.
	 * When not started, only the display moves.
	 */
	private void doToolPpre() {

		if (!hasPermit()) {
			return;
		}
		
		if (nCurrentPlay != 0) {
			nCurrentPlay -= 20;
			if (nCurrentPlay < 0) {
				nCurrentPlay = 0;
			}
			tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
			seekPlay.setProgress(nCurrentPlay);
			if (bStarted){
				intentService.putExtra("option", "seek");
				intentService.putExtra("progress", nCurrentPlay);
				startService(intentService);
			}
		}
	}

	private void doToolPre() {
		if (!hasPermit()) {
			return;
		}
		
        if (nCurrentPlay != 0) {
			nCurrentPlay -= 5;
			if (nCurrentPlay < 0) {
				nCurrentPlay = 0;
			}
			tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
			seekPlay.setProgress(nCurrentPlay);
			if (bStarted){
				intentService.putExtra("option", "seek");
				intentService.putExtra("progress", nCurrentPlay);
				startService(intentService);
			}
		}
	}

	/**
	 * Pausing is never gated; resuming or starting requires hasPermit. A stopped player gets a
	 * fresh startPlay, while a paused one gets "continue".
	 */
	private void doToolPlay() {
		
		if (bPlayNow) {
			bPlayNow = false;
			btnPlay.setBackgroundResource(R.drawable.play);
			
			intentService.putExtra("option", "pause");
			startService(intentService);
		} else {
			
			
			if (!hasPermit()) {
				return;
			}

			if (!bStarted){
				bStarted = true;
				// Records the seek bar position; startPlay itself always sends a start time of 0.
				nLastPlayTime = seekPlay.getProgress();
				startPlay();
			
			btnPlay.setBackgroundResource(R.drawable.pause);
			btnStop.setEnabled(true);
			
			}else{
			
			bPlayNow = true;
			btnPlay.setBackgroundResource(R.drawable.pause);
			btnStop.setEnabled(true);
			intentService.putExtra("option", "continue");
			startService(intentService);
			}
		}
	}

	private void doToolNext() {
		
		if (!hasPermit()) {
			return;
		}
		
		// Steps forward 20 units but stops 2 short of the duration: with a duration of 100,
		// position 90 becomes 98. Before MUSIC_START the duration is 0, so nothing happens.
		if (nCurrentPlay < nDurPlay && nCurrentPlay < nDurPlay - 2) {
			nCurrentPlay += 20;
			if (nCurrentPlay >= nDurPlay - 2) {
				nCurrentPlay = nDurPlay - 2;
			}
			tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
			seekPlay.setProgress(nCurrentPlay);
			if (bStarted){
				intentService.putExtra("option", "seek");
				intentService.putExtra("progress", nCurrentPlay);
				startService(intentService);
			}
		}
	}

	private void doToolStop() {
		// In repeat mode a stop rewinds to the selected range's start; otherwise it rewinds to 0.
		if (nMode == R.id.music_seg_btn_mode1 && curRpt != null) {
			nCurrentPlay = curRpt.nStart;
		} else {
			nCurrentPlay = 0;
		}
		tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
		seekPlay.setProgress(nCurrentPlay);

		bStarted = false;
		bPlayNow = false;
		btnPlay.setBackgroundResource(R.drawable.play);
		btnStop.setEnabled(false);
		
		if (intentService != null) {
			intentService.putExtra("option", "stop");
			startService(intentService);
		}
	}

	/**
	 * Calls the Android 6.0 requestPermissions API; checkPNet calls it only after checking the
	 * version.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void RequestPermissions(String[] requestPermissions, int sz) {
		requestPermissions(requestPermissions, sz);
	}

	// 检查是否所有权限都已授予
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1024 is the request code checkPNet sends as 0x400. Any other code or any denial shows a
		// dialog that opens the app's settings page and closes this activity.
		if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
			bPermited = true;
		} else {
			TextView msg = new TextView(this);
			msg.setText("当前有需要的权限没有打开，请设置应用权限！");
			new AlertDialog.Builder(this).setIcon(R.drawable.set).setTitle("权限设置提示").setView(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Toast.makeText(MusicActivity.this, "请开放应用所需权限", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + MusicActivity.this.getPackageName()));
					startActivity(intent);
					finish();
				}
			}).create().show();
		}

	}

	/**
	 * Runs on the checkPTimer schedule for books not owned. bPermited ends true only when the
	 * network is up and none of the three permissions is missing.
	 */
	public void checkPNet() {
		// 6.0权限处理
		boolean permission = false;
		String strPackname = getPackageName();
		List<String> lackedPermission = new ArrayList<String>();

		PackageManager pm = getPackageManager();
		if (pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, strPackname) != PackageManager.PERMISSION_GRANTED) {
			lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
		}

		if (pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, strPackname) != PackageManager.PERMISSION_GRANTED) {
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, strPackname) != PackageManager.PERMISSION_GRANTED) {
			lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		if (lackedPermission.size() == 0) {
			permission = true;
		} else {
			// On Android 6.0 and later the missing permissions are requested again on every tick
			// while they stay missing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] requestPermissions = new String[lackedPermission.size()];
				requestPermissions = lackedPermission.toArray(requestPermissions);
				RequestPermissions(requestPermissions, 0x400);
			} else {
				TextView msg = new TextView(this);
				msg.setText("当前有需要的权限没有打开，请设置应用权限！");
				new AlertDialog.Builder(this).setIcon(R.drawable.set).setTitle("权限设置提示").setView(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(MusicActivity.this, "请开放应用所需权限", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + MusicActivity.this.getPackageName()));
						startActivity(intent);
						finish();
					}
				}).create().show();
			}
		}

		Boolean bNet = false;

		if (!MyTool.isNetworkAvalible(this)) {
			if (!bShowCheckNTip) {
				bPermited = false;
				
				TextView msg = new TextView(this);

				msg.setText("免费版需要网络，当前无网络，请设置网络！");
				new AlertDialog.Builder(this).setIcon(R.drawable.set).setTitle("网络设置提示").setView(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						bShowCheckNTip = false;

						startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);

						// Confirming the network dialog opens the wireless settings and pauses
						// playback if it is running.
						if (bPlayNow) {
							doToolPlay();
						}
					}
				}).create().show();
				bShowCheckNTip = true;
			}
		} else {
			bNet = true;
		}
		if (bNet && permission) {
			bPermited = true;
		} else {
			bPermited = false;
		}
	}

	/**
	 * Owned books always pass. Otherwise a false flag is rechecked against the network alone, so a
	 * restored network unlocks the controls before the next checkPNet. A dialog is shown on
	 * failure.
	 */
	private Boolean hasPermit() {
		if (curBook.bOwned || bPermited) {
			return true;
		}
		bPermited = MyTool.isNetworkAvalible(this);
		if (bPermited) {
			return true;
		} else {

			TextView msg = new TextView(this);

			msg.setText("免费版需要网络，当前无网络，请设置网络！");
			new AlertDialog.Builder(this).setIcon(R.drawable.set).setTitle("网络设置提示").setView(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
				}
			}).create().show();
			return false;
		}
	}

	/**
	 * Holds one timed lyrics line split into its Latin part and the rest.
	 */
	public class MusicLrcModel {

		public float fTime = 0;
		public float fTimeEnd = 0;
		public String sELrc = "";
		public String sCLrc = "";
		public TextView tv = null;

		public MusicLrcModel(float fset, String s) {
			fTime = fset;

			int t;
			int ns = s.length();
			int i = 0;

			// split at the first non-Latin character (the check mark counts as Latin)
			for (i = 0; i < ns; i++) {
				t = s.charAt(i);
				// Splits at the first character above code 256: "Hello 你好" gives sELrc "Hello "
				// and sCLrc "你好". A line with no such character stays whole in sELrc.
				if (t > 256 && t != '\u221a') {
					break;
				}
			}
			sELrc = s.substring(0, i);
			sCLrc = s.substring(i);
		}

	}

	final class SeekBarListeners implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Also fires for progress set by code, so the label follows service updates as well as
			// drags.
			tvStartPlay.setText(MyTool.transTime(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drop within 2 units of the end rewinds to 0: with a duration of 100, a drop at 99
			// seeks to 0. The seek is sent whenever an intent exists, without the bStarted or
			// permission checks.
			nCurrentPlay = seekBar.getProgress();

			if (nCurrentPlay >= nDurPlay - 2) {
				nCurrentPlay = 0;
			}
			
			if (intentService != null) {
				intentService.putExtra("option", "seek");
				intentService.putExtra("progress", nCurrentPlay);
				startService(intentService);
			}
		}

	}

}
