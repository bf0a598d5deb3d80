/*
 * Runs the word study screen for one book, passed in the intent as "curBook". Each unit is a
 * collapsible category in one ListView. The user types spellings that are checked against the
 * stored words, words are spoken by the offline speech synthesizer, and right, wrong and left
 * counts are kept per unit and in total. The first open imports the book's word file into per-unit
 * files; later opens load those files plus settings from SharedPreferences named after the book,
 * and onPause writes them back. The current word is curBook.nSection (index into units) with
 * curBook.nCurrentShow (index into that unit's showWords), mirrored by beforeShowAlertWord. Most
 * list operations rebuild showWords and renumber nItemPos, nSection and nPosition so these stay
 * consistent.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.pelvaza.cjyylnj.segmented.SegmentedGroup;
import com.pelvaza.cjyylnj.util.OfflineResource;
import com.pelvaza.cjyylnj.util.Switch;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearly all state lives in fields shared by the lifecycle callbacks, the list adapters and the
 * dialog listeners, and everything runs on the main thread.
 */
public class WordActivity extends Activity {
	private ListView mListView = null;
	private View topBar = null;
	private View bottomBar = null;
	private ViewGroup bannerContainer1 = null;
	private BannerView bv1 = null;
	private ViewGroup bannerContainer2 = null;
	private BannerView bv2 = null;
	/**
	 * Changed by almost every operation here and written to SharedPreferences by saveFile; the
	 * code assumes the intent always carries it.
	 */
	private BookModel curBook;//the current book which is in use
	/**
	 * Units in display order after lesson filtering, so an index here is the nSection used by
	 * words and by curBook, not the number in the unit's file name.
	 */
	private List<UnitData> units = new ArrayList<UnitData>();
	private List<String> mPcList = new ArrayList<String>();
	private List<String> mMobileList = new ArrayList<String>();
	private UnitAdapter mAdapter = null;
	/**
	 * Play count and timer settings; they are round-tripped through SharedPreferences as
	 * "playtimes" and "playtimer".
	 */
	private int m_nSetPlayTimes = 2;
	private float m_fSetTimer = 3;
	/**
	 * Totals over the shown words of all units, split by nPic: 1 right, 2 wrong, anything else
	 * left. Each change to a word's nPic must update these and the matching unit counters
	 * together.
	 */
	private int m_nRight = 0;
	private int m_nWrong = 0;
	private int m_nLeft = 0;
	/**
	 * Set after the first wrong answer on the current word, so further wrong tries on that word
	 * are shown again but not counted again.
	 */
	private Boolean m_bCheckMode = false;
	private Boolean m_bShowAd = false;
	protected SpeechSynthesizer baiduTts = null;//speech synthesizer
	private WordData beforeShowAlertWord = null;//which word in list last time
	/**
	 * Posts showADTask, which swaps the top and bottom bars for the two banners.
	 */
	private Handler showADTimer = null;
	private Runnable showADTask = null;
	/**
	 * Filter codes for refreshList. Any value below SHOW_ALL is read instead as a minimum history
	 * wrong count.
	 */
	static final int SHOW_ALL = 1000;
	static final int SHOW_AUTO = 1001;
	static final int SHOW_THISTIME = 1002;
	static final int SHOW_LASTTIME = 1003;
	static final int SHOW_NODO = 1004;
	private SegmentedGroup segMode = null;
	private SegmentedGroup segMark = null;
	private SegmentedGroup segWrong = null;
	private Switch switchVoice = null;
	private AlertDialog clearDialog = null;
	private AlertDialog searchDialog = null;
	private AlertDialog voicesetDialog = null;
	private AlertDialog wordsetDialog = null;
	private AlertDialog refreshDialog = null;
	private AlertDialog addWrongDialog = null;
	private AlertDialog maintainDialog = null;
	private Button playBtn = null;
	private Button addWrongBtn = null;
	/**
	 * True while playback walks the words. It also blocks unit toggling, search, refresh, voice
	 * and word-set dialogs, and clearing.
	 */
	private Boolean bPlayMode = false;
	/**
	 * Playback handler. A null value means stopped: playTask and the speech listener both check it
	 * before acting.
	 */
	Handler playTimer = null;
	Runnable playTask = null;
	int m_nPlayTimes = 0;
	/**
	 * Repeating permission and network check; it is created only for books whose bOwned is false.
	 */
	private Handler checkPTimer = null;
	private Runnable checkPTask = null;
	/**
	 * Result of the last permission and network check; hasPermit reads it to gate actions.
	 */
	private Boolean bPermited = true;
	private Boolean bShowCheckPTip = false;
	/**
	 * True while the no-network dialog from checkPNet is up, so the repeating check does not stack
	 * copies of it.
	 */
	private Boolean bShowCheckNTip = false;
	/**
	 * True when no showADTask is pending, so the next touch may post one; set false right after
	 * posting.
	 */
	private Boolean bHaveRunTask = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT >= 19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }
		setContentView(R.layout.activity_word);
		topBar = findViewById(R.id.word_topbar);
		bottomBar = findViewById(R.id.word_bottombar); 
		curBook = (BookModel) getIntent().getSerializableExtra("curBook");
		mListView = (ListView) findViewById(R.id.list_word);
		// initData runs before initTts because LoadFile fills curBook.nVoiceRate and nVoicePitch,
		// which initTts passes to the synthesizer. It runs before initBtn because the button
		// handlers use mAdapter.
		initData();		
		initBtn();
		initBanner();
		initTts();
		if(!curBook.bOwned){
			checkPTimer = new Handler();
			checkPTask = new Runnable(){
				// Each run reposts itself before checking, so one call starts an endless cycle.
				// onDestroy removes the callback and nulls checkPTimer, which stops it.
				public void run(){
					if(checkPTimer!=null){
						checkPTimer.postDelayed(this,Constants.CHECKP_TIMER);//wake every 15 secs
						checkPNet();
					}
				}
			};
			checkPTask.run();
		}
	}
	
	/**
	 * Sets up the shared synthesizer: offline text and speech model files from OfflineResource,
	 * the listener that drives playback, and speed and pitch from the book. It then initializes in
	 * mixed mode. If OfflineResource throws IOException, baiduTts stays null, which is why every
	 * use below checks it for null.
	 */
	private void initTts() {
    	OfflineResource offlineResource = null;
		try {
			offlineResource = new OfflineResource(WordActivity.this, "F");
		    baiduTts = SpeechSynthesizer.getInstance();
		    baiduTts.setContext(WordActivity.this);
		    baiduTts.setSpeechSynthesizerListener(ttsListener);
		    baiduTts.setAppId("YOUR_BAIDU_APP_ID");
		    baiduTts.setApiKey("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");
		    baiduTts.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
		    baiduTts.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
		    baiduTts.setParam(SpeechSynthesizer.PARAM_SPEED,String.valueOf(curBook.nVoiceRate));
		    baiduTts.setParam(SpeechSynthesizer.PARAM_PITCH,String.valueOf(curBook.nVoicePitch));
		    baiduTts.initTts(TtsMode.MIX);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saving on every pause means progress survives even if the process is killed later.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(baiduTts!=null)
			baiduTts.pause();
		saveFile();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The free-book check reschedules itself, so it is removed here with the screen.
		if(checkPTimer!=null){
			checkPTimer.removeCallbacks(checkPTask);
			checkPTimer = null;
		}
		if(baiduTts!=null){
			baiduTts.stop();
			baiduTts.release();
		}
	}
	@Override
	protected void onStop(){
		// Stopping the activity also ends playback mode. The pending playTask is removed, and
		// clearing playTimer stops onSpeechFinish from scheduling it again.
		super.onStop();
		if(baiduTts!=null)
			baiduTts.stop();
		segMode.setEnabled(true);
		segMark.setEnabled(true);
		segWrong.setEnabled(true);
		switchVoice.setEnabled(true);
		bPlayMode = false;
		playBtn.setBackgroundResource(R.drawable.play);
		if(playTimer!=null)
			playTimer.removeCallbacks(playTask);
		playTimer = null;
	}	
	@Override
	protected void onResume(){
		super.onResume();
		bHaveRunTask = true;
		if(baiduTts!=null)
			baiduTts.resume();
		// sModifyTime holds the time of the last save, because saveFile stamps it on each pause.
		// If that time was not today, each word's bThisTime moves to bLastTime and is cleared. For
		// example, a word missed yesterday shows under SHOW_LASTTIME today and no longer under
		// SHOW_THISTIME.
		Boolean bNewDay = !MyTool.IsToday(curBook.sModifyTime);
		int nsize = units.size();
		for(int i=0;i<nsize;i++){
			UnitData unit = units.get(i);
			int nws = unit.words.size();
			for(int j=0;j<nws;j++){
				WordData word = unit.words.get(j);
				if(bNewDay){//It's a new day,show word last day
					word.bLastTime = word.bThisTime;
					word.bThisTime = false;
				}
			}
		}
	}
	
    /**
     * Only books whose bOwned is false get banners. Both banners are loaded and then hidden at
     * once. After 15 seconds showADTask hides the toolbars and shows the banners. A list touch or
     * row click shows the toolbars again and, through bHaveRunTask, schedules the swap once more.
     */
    private void initBanner() {
    	if(!curBook.bOwned){
            bannerContainer1 = (ViewGroup) this.findViewById(R.id.word_banner1);
            bv1 = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_ID_1");
            bv1.setRefresh(Constants.BANNER_REFRESH);
            bv1.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                	// When no ad arrives, a new request is posted after
                	// Constants.ADASKAGAIN_TIMER, so an empty banner keeps retrying.
                	Handler bTimer = new Handler();
                	Runnable bTask = new Runnable() {
    					@Override
    					public void run() {
                			bv1.loadAD();
    					}
                	};
        			bTimer.postDelayed(bTask, Constants.ADASKAGAIN_TIMER);		
                }
                @Override
                public void onADReceiv() {
                }
            });
            bannerContainer1.addView(bv1);   
            
            bannerContainer2 = (ViewGroup) this.findViewById(R.id.word_banner2);
            bv2 = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_ID_2");
            bv2.setRefresh(Constants.BANNER_REFRESH);
            bv2.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                	Handler bTimer = new Handler();
                	Runnable bTask = new Runnable() {
    					@Override
    					public void run() {
                			bv2.loadAD();
    					}
                	};
        			bTimer.postDelayed(bTask, Constants.ADASKAGAIN_TIMER);		
                }
                @Override
                public void onADReceiv() {
                }
            });
            bannerContainer2.addView(bv2);      
            bv1.loadAD();
            bv2.loadAD();
            bannerContainer1.setVisibility(View.GONE);
            bannerContainer2.setVisibility(View.GONE);
            showADTimer = new Handler();
            showADTask = new Runnable(){
            	public void run() {
            		try{
            			bHaveRunTask = true;
            			topBar.setVisibility(View.GONE);
            			bottomBar.setVisibility(View.GONE);
                        bannerContainer1.setVisibility(View.VISIBLE);
                        bannerContainer2.setVisibility(View.VISIBLE);
            		}catch( Exception e){	        		
            		}
            	}
            };
            showADTimer.postDelayed(showADTask ,15*1000);
            bHaveRunTask = false;
		}
	}

	/**
     * 合成回调监听。不需要合成回调功能时，无需构造
     */
    private SpeechSynthesizerListener ttsListener = new SpeechSynthesizerListener() {

        public void onSynthesizeStart(String utteranceId) {
        }

        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        }

        public void onSynthesizeFinish(String utteranceId) {
        }

        public void onSpeechStart(String utteranceId) {
        }

        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        // Each finished utterance posts the next playback step after nVoiceTime seconds; for
        // example, 2.0 gives a 2000 ms delay. Outside playback playTimer is null, so ordinary
        // speak calls post nothing.
        public void onSpeechFinish(String utteranceId) {
            if(playTimer!=null && playTask!=null)
            	playTimer.postDelayed(playTask, (long) (curBook.nVoiceTime*1000));
        }

        // Errors also post the next step, so one failed utterance does not halt playback.
        public void onError(String utteranceId, SpeechError error) {            
            if(playTimer!=null && playTask!=null)
            	playTimer.postDelayed(playTask, (long) (curBook.nVoiceTime*1000));
        }

    };
    private void hideInput(){
    	//just close the input mode
		if(beforeShowAlertWord!=null && beforeShowAlertWord.edit!=null){
			// Closes the soft keyboard only when a current word with a bound EditText exists, and
			// only for the view that has focus.
			InputMethodManager imm = (InputMethodManager) beforeShowAlertWord.edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			View vw = getCurrentFocus();
			if (vw != null)
				imm.hideSoftInputFromWindow(vw.getWindowToken(),0);//强制隐藏键盘
		}
    }
    /**
     * Unit indexes are 0-based, while the lesson numbers are 1-based and inclusive. For example,
     * nLessonNo 3 and nLessonNoMax 5 keep indexes 2 to 4. With no curLesson every unit is kept.
     */
    private boolean JudgUnitIsShouldAdd( int unitNo) {
		return (curBook.curLesson==null || (unitNo >= curBook.curLesson.nLessonNo-1 && unitNo<=curBook.curLesson.nLessonNoMax-1));
	}

    /**
     * Returns the shown word at curBook.nSection and nCurrentShow, or null when either index is
     * out of range, for example after nSection was set to -1.
     */
    private WordData getCurWord(){
    	//get the current word
    	WordData data = null;
    	if(curBook.nSection>=0 && curBook.nSection< units.size()){
    		UnitData unit = units.get(curBook.nSection);
    		if((unit!=null||unit.m_bShow) && curBook.nCurrentShow>=0 && curBook.nCurrentShow < unit.showWords.size()){
    			data = unit.showWords.get(curBook.nCurrentShow);
    		}
    	}
    	return data;   	
    }
    /**
     * Advances nCurrentShow. When that passes the end of a collapsed unit, it moves to the next
     * unit's first word. Example: unit 0 collapsed with 3 words and nCurrentShow 2 gives 3, so
     * nSection becomes 1 and nCurrentShow 0. At the end of an expanded unit, or past the last
     * unit, the position is left out of range, getCurWord returns null, and that ends playback.
     */
    private void setToNext(){
    	//select next word
    	int nsize = units.size();
    	if(curBook.nSection<0 || curBook.nSection >= nsize)
    		curBook.nSection = 0;
    	curBook.nCurrentShow += 1;
    	UnitData ud = units.get(curBook.nSection);
    	while( ud!=null && curBook.nCurrentShow == ud.showWords.size() && !ud.m_bShow){
    		curBook.nSection += 1;
    		if(curBook.nSection>=nsize)
    			break;
    		ud = units.get(curBook.nSection);
    		curBook.nCurrentShow = 0;
    	}
    }
    /**
     * Writes each unit's word file, then the book settings. nTotal counts only the words of the
     * units currently loaded. sModifyTime is set to now before it is written, and that is the
     * value onResume compares with today. commit writes synchronously.
     */
    private void saveFile(){
    	int nTotal = 0;
		for(int i=0;i<units.size();i++){
			UnitData unit = units.get(i);
			unit.save();
			nTotal += unit.words.size();
		}
		SharedPreferences user = getSharedPreferences(curBook.sBookName, 0);
		SharedPreferences.Editor ed = user.edit();
		ed.putInt("playtimes", m_nSetPlayTimes);
		ed.putFloat("playtimer", m_fSetTimer);	
		ed.putInt("nunit", curBook.nNumUnit);	
		ed.putInt("ncapicity", nTotal);	
		ed.putInt("nSection", curBook.nSection);	
		ed.putInt("nCurrentShow", curBook.nCurrentShow);	
		ed.putBoolean("bMode", curBook.bMode);
		ed.putBoolean("bMark", curBook.bMark);
		ed.putBoolean("bWrongMode", curBook.bWrongMode);
		ed.putBoolean("bVoice", curBook.bVoice);
		curBook.sModifyTime = MyTool.getTime();
		ed.putString("sModifyTime", curBook.sModifyTime);
		ed.putString("sLastWord", curBook.sLastWord);
		ed.putFloat("nVoicePitch", curBook.nVoicePitch);
		ed.putFloat("nVoiceRate", curBook.nVoiceRate);
		ed.putFloat("nVoiceTime", curBook.nVoiceTime);
		ed.putInt("nVoiceTimes", curBook.nVoiceTimes);
		ed.commit();					
    }
    /**
     * First-run import. It unzips the book's word file, parses units and words, writes one
     * unitN.own file per unit, then keeps only the units in the lesson range. The unzipped copy is
     * deleted on every way out, even after a read error.
     */
    private void ImportFile(){
    	// Extracts the book's packed word file and returns the path of the plain copy. sPath is
    	// the per-book directory that initData has just created.
    	String sfile = MyTool.unZip(WordActivity.this,curBook.wordpath, ".atxt",".e");
    	String sPath =  getFilesDir() + "/"+curBook.wordpath;
		InputStream inStream;
		try {
			inStream = new FileInputStream(sfile);
			InputStreamReader inputReader = new InputStreamReader(inStream);
			BufferedReader buffReader = new BufferedReader(inputReader);
			String line = "";
			UnitData unit = null;
			WordData word;
			int u = 0;
			//Read from eveyUnit
			units = new ArrayList<UnitData>();
			while((line = buffReader.readLine()) != null){
				if(line=="")
					continue;
				// A line holding one of these keywords starts a new unit. Its file is numbered in
				// book order (unit0.own, unit1.own, and so on), and that number stays in the file
				// name even if the unit is filtered out later.
				if(line.contains("Unit ") || line.contains("Lesson ") || line.contains("Theme ")|| line.contains("Module ") || line.contains("Starter ")){
					unit = new UnitData(line);
					unit.sFileName = String.format("%s/unit%d.own",sPath,u++);
					units.add(unit);
					continue;
				}
				if(unit==null)
					continue;
				// Word lines are underscore-separated with at least five fields, and field 0 is
				// not used. For example, "1_apple_[]_p_m" gives sEName "apple", an empty sMName
				// because of the "[]" marker, sPName "p", sCName "m", and the hint sAName "a".
				String[] tr = line.split("[_]");	
				if(tr.length<5)
					continue;
				word = new WordData();
				word.sEName = tr[1];
				word.sMName = tr[2];	
				if("[]".equals(word.sMName))
					word.sMName = "";
				word.sPName  = tr[3];
				word.sCName = tr[4];	
				word.sAName = word.sEName.substring(0, 1);
				word.sInputName = word.sAName;
				// A name containing a space is a phrase. Phrases get no dictionary icon and no
				// mark prefix in setItemView.
				if(word.sEName.contains(" ")){
					word.bGroup = true;
				}else{
					word.bGroup = false;
				}
				unit.words.add(word);
				unit.showWords.add(word);
			}	
			buffReader.close();
			// create .own file			
			curBook.nNumUnit = units.size();
			curBook.nSection = 0;
			curBook.nCurrentShow = 0;
			curBook.bWrongMode = false;
			curBook.bMode = false;
			curBook.bMark = false;
			curBook.bVoice = true;
			curBook.sLastWord = "";
			curBook.sModifyTime = MyTool.getTime();
			saveFile();
			int nPos = 0;
			int ns = units.size();
			if(ns<=0)
				return;
			// Removing from the end keeps the remaining indexes valid while i still equals the
			// book's unit number that JudgUnitIsShouldAdd expects.
			for(int i=ns-1;i>=0;i--){
				if(!JudgUnitIsShouldAdd(i)){
					units.remove(i);
				}
			}
			ns = units.size();
			// Rows count the unit header and then each word. For example, units with 2 and 3 words
			// give header 0, words 1 and 2, header 3, words 4 to 6. All imported words start as
			// left.
			for(int i=0;i< ns;i++){
				unit = units.get(i);
				unit.nSection = i;
				unit.nItemPos = nPos++;
				int ms = unit.showWords.size();
				for(int j=0;j<ms;j++){
					word = unit.showWords.get(j);
					word.nItemPos = nPos++;
					word.nSection = i;
					word.nPosition = j;		
					unit.m_nLeft++;
					m_nLeft++;
				}
			}						
		} catch (IOException e) {			
			// onResume compares this time with today, so a failed import sets it too.
			curBook.sModifyTime = MyTool.getTime();
		} finally {
			new File(sfile).delete();
		}
    }
    /**
     * Restores settings, builds the unit list from the unitN.own files within the lesson range,
     * loads each file, and then rebuilds showWords, row numbers and counters from each word's
     * flags.
     */
    private void LoadFile(){
		//Read the setting about Play
		SharedPreferences ed = getSharedPreferences(curBook.sBookName, 0); 
		// These defaults apply only when the book has no saved entry yet.
		m_nSetPlayTimes = ed.getInt("playtimes", 2);
		m_fSetTimer = ed.getFloat("playtimer", 2);
		curBook.nNumUnit = ed.getInt("nunit", 0);
		curBook.nSection = ed.getInt("nSection", 0);
		curBook.nCurrentShow = ed.getInt("nCurrentShow", 0);	
		curBook.bMode = ed.getBoolean("bMode",true);
		curBook.bMark = ed.getBoolean("bMark",false);
		curBook.bWrongMode = ed.getBoolean("bWrongMode",false);
		curBook.bVoice = ed.getBoolean("bVoice",false);
		curBook.sModifyTime = ed.getString("sModifyTime", MyTool.getTime());
		curBook.sLastWord = ed.getString("sLastWord", "");
		curBook.nVoicePitch = ed.getFloat("nVoicePitch", 0.5f);
		curBook.nVoiceRate = ed.getFloat("nVoiceRate", 0.5f);
		curBook.nVoiceTime = ed.getFloat("nVoiceTime", 2.0f);	
		curBook.nVoiceTimes = ed.getInt("nVoiceTimes", 2);	
		units = new ArrayList<UnitData>();
		//Read word information
		String sPath =  getFilesDir() + "/"+curBook.wordpath;		
		int i=0;
		// Stops at the first missing file, so any units after a gap are not loaded.
		for(i=0;i< curBook.nNumUnit;i++){
			if(!JudgUnitIsShouldAdd(i))
				continue;
			UnitData unit = new UnitData("");
			unit.sFileName = String.format("%s/unit%d.own",sPath,i);
			File file = new File(unit.sFileName);
			if(!file.exists())
				break;
			units.add(unit);
		}
		m_nRight = 0;
		m_nWrong = 0;
		m_nLeft = 0;
		int nPos = 0;
		for(i=0;i< units.size();i++){
			UnitData unit = units.get(i);
			unit.m_nLeft = 0;
			unit.m_nWrong = 0;
			unit.m_nRight = 0;
			// nSection is the index in the filtered list, not the number in the file name;
			// getCurWord and the adapters index units by this value.
			unit.nSection = i;
			unit.load();
			int c = unit.words.size();			
			unit.nItemPos = nPos++;//add section name
			int curpos = 0;
			for ( int j=0;j<c;j++){
				WordData word = unit.words.get(j);
				// In wrong mode only words in the wrong book are shown. Otherwise the saved bShow
				// flag from the last refreshList filter decides.
				if((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode && word.bShow ) ){
					unit.showWords.add(word);
					word.nItemPos = nPos++;
					word.nSection = unit.nSection;
					word.nPosition = curpos++;
					if(word.nPic==1){
						m_nRight++;
						unit.m_nRight++;
					}else if(word.nPic==2){
						m_nWrong++;
						unit.m_nWrong++;
					}else{
						m_nLeft++;
						unit.m_nLeft++;
					}
					// Finds the word object at the saved position, so the list can scroll back to
					// it.
					if(curBook.nSection==word.nSection && curBook.nCurrentShow==word.nPosition)
						beforeShowAlertWord = word;	
				}
			}
		}
		//fall back to the first word when the saved one is not shown
		if(beforeShowAlertWord==null){
			curBook.nSection = -1;
			curBook.nCurrentShow = 0;
			// If no unit has a first shown word, nSection stays -1, getCurWord returns null, and
			// no row is selected.
			if(units.size()>0){
				UnitData unit = units.get(0);
				if(unit.showWords.size()>0){
					beforeShowAlertWord = unit.showWords.get(0);
					curBook.nSection = 0;
					curBook.nCurrentShow = 0;
				}
			}			
		}
    }
	/**
	 * The per-book directory's existence decides between a first import and a normal load. After
	 * that the method builds one category per unit and wires the list.
	 */
	private void initData() {
    	String s = getFilesDir() + "/"+curBook.wordpath;
    	File file = new File(s);   //if there isn't any data file yet
    	if (!file.exists()){
    		file.mkdir();
    		ImportFile();
    	}else{
    		LoadFile();
    	}   	
        // Header rows are drawn by setItemHeadView, indexed the same way as units.
        mAdapter = new UnitAdapter(this, R.layout.word_item_group){
            @Override
            protected void convertTitleView(ViewHolder viewHolder, int categoryIndex) {
            	setItemHeadView( viewHolder, categoryIndex);
            }
        };
        int nsize = units.size();    
        for(int i=0;i<nsize;i++){

        	UnitData unit = units.get(i);
        	// Only the current unit starts expanded, or the only unit if there is just one. With
        	// nSection at -1 and several units, all start collapsed.
        	if(curBook.nSection == i || nsize==1)
        		unit.m_bShow = true;
        	else
            	unit.m_bShow = false;
        	// Each unit's adapter is built over the unit's showWords list itself, so later changes
        	// to that list appear after notifyDataSetChanged.
        	unit.mAdapter =  new WordAdapter<WordData>(WordActivity.this, R.layout.word_item,unit.showWords){
    			@Override
                public void editStart(EditText ev,MotionEvent event,List<WordData> datas){
    				// The EditText's tag is its row index within this unit's showWords.
    				int index = (Integer)ev.getTag();
    				WordData wd = datas.get(index);
    				// Check mode survives only a touch on the same current word. Touching any
    				// other word ends it, so that word's next wrong answer is counted.
    				if(m_bCheckMode && curBook.nSection == wd.nSection && curBook.nCurrentShow == wd.nPosition){
    					m_bCheckMode = true;   //the "m_bCheckMode" is set to true when checking the word.
    				}else{
    					m_bCheckMode = false;
    				}
    				beforeShowAlertWord = wd;
					if(wd!=null){
						curBook.nSection = wd.nSection;
						curBook.nCurrentShow = wd.nPosition;
						//reset the show
						if(curBook.bMode){
							wd.edit.setInputType(InputType.TYPE_NULL);
						}else{
							wd.edit.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);//start input
						}						
					}
    			}
				@Override
                public void editDone( WordAdapter ad,EditText ev,List<WordData> datas){               
					inputDone( ad,ev,datas);
    			}
                @Override
                public void convert(ViewHolder viewHolder, WordData t) {
                	setItemView(viewHolder,t);
                }
            };
        	mAdapter.addCategory(unit.mAdapter);
        	unit.mAdapter.setExpand(unit.m_bShow);
        	unit.mAdapter.unit = unit;
        }        
        mOnItemClickListener.setAdapter(mAdapter);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // Touches are not consumed (the method returns false), so scrolling and clicks still reach
        // the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()== MotionEvent.ACTION_DOWN){
					hideInput();
					if(!curBook.bOwned){
						try{
							topBar.setVisibility(View.VISIBLE);
							bottomBar.setVisibility(View.VISIBLE);
	                        bannerContainer1.setVisibility(View.GONE);
	                        bannerContainer2.setVisibility(View.GONE);
						}catch( Exception e){	        		
	        		    }
						// Schedules a new banner swap only if none is pending, so repeated touches
						// do not queue several.
						if(bHaveRunTask){
							showADTimer.postDelayed(showADTask ,Constants.WORD_TIMER_BANNER);
							bHaveRunTask = false;
						}
					}
				}
				return false;
			}
		});
        if(beforeShowAlertWord!=null){
        	mListView.setSelection(beforeShowAlertWord.nItemPos);
        }
    }
    /**
     * Scores one submitted spelling. Typing the full word or just the hint letter passes and moves
     * focus to the next word in the unit. Anything else shows the answer and marks the word wrong.
     * Does nothing while hasPermit fails.
     */
    private void inputDone(WordAdapter ad,EditText ev, List<WordData> datas){
    	if(!hasPermit())
    		return;
    	int index = (Integer)ev.getTag();
		WordData wd = datas.get(index);
    	wd.sInputName = ev.getText().toString();
    	// Submitting a word other than the current one ends check mode, so its wrong answer is
    	// counted.
    	if(wd.nSection != curBook.nSection || wd.nPosition!= curBook.nCurrentShow)
    		m_bCheckMode = false;
		if(wd.sInputName.equals(wd.sEName) || wd.sInputName.equals(wd.sAName)){	
			m_bCheckMode = false;
			beforeShowAlertWord = null;
			// Submitting only the hint letter passes without scoring. For "apple", "a" just moves
			// on, while "apple" turns an undone word right and adds 1 to nValue.
			if(!wd.sInputName.equals(wd.sAName)){
				// Only an undone word moves from left to right. A word already marked wrong stays
				// marked and counted wrong even when it is later typed correctly.
				if(wd.nPic==0){
					ad.unit.m_nRight++;
					ad.unit.m_nLeft--;
        			m_nRight++;
        			m_nLeft--;
					wd.nPic = 1;
				}
				wd.nValue++;
                wd.refreshImageHead(curBook.bWrongMode);
			}
			// The last word of a unit has no next row here, so focus stays on it.
			if(index!=datas.size()-1 ){
				ad.mTouchItemPosition = index+1;
				WordData wdn = datas.get(ad.mTouchItemPosition);//next item;
				if(wdn!=null && wdn.edit!=null){
					beforeShowAlertWord = wdn;
					curBook.nSection = wdn.nSection;
					curBook.nCurrentShow = wdn.nPosition;
					// The next word is spoken only with the voice switch on. It is scrolled to,
					// focused, and the cursor is put after its text.
					if(curBook.bVoice && baiduTts!=null)
						baiduTts.speak(wdn.sEName);
	            	mListView.setSelection(wdn.nItemPos);
	                wdn.edit.setFocusableInTouchMode(true);
	            	wdn.edit.requestFocus();
	            	wdn.edit.findFocus();
	                wdn.edit.setSelection( wdn.edit.getText().length());
				}
			}
		}else {
			//Show the word after wrong input.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(wd.sCName);// setting the title
			builder.setMessage(wd.sEName);// show the correct spelling
			// Only the first wrong answer in a row is counted. It adds the word to the wrong book,
			// moves the word from left or right to wrong, takes 3 from nValue, adds 1 to nHisWrong
			// and marks it for this session. A word that already had nPic 2 keeps its counters but
			// still gets the nValue and nHisWrong changes.
			if(!m_bCheckMode){
				if(!wd.bWrongBook)
					wd.bWrongBook = true;
				if(wd.nPic == 0){
					ad.unit.m_nWrong++;
					ad.unit.m_nLeft--;
					m_nWrong++;
					m_nLeft--;
				}else if(wd.nPic == 1){
					ad.unit.m_nWrong++;
					ad.unit.m_nRight--;
					m_nWrong++;
					m_nRight--;
				}
				wd.nValue -=3;
				wd.nHisWrong +=1;
				m_bCheckMode = true;
				wd.bThisTime = true;
			}
			//mark the word as wrong after a wrong input.
			wd.nPic = 2;
            wd.refreshImageHead(curBook.bWrongMode);
			// The correct word is spoken whenever the synthesizer exists, without checking the
			// voice switch.
			if(baiduTts!=null)
				baiduTts.speak(wd.sEName);		
			beforeShowAlertWord = wd;
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {// click the event which show the correct word.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming resets the field to the hint letter and toggles the soft
							// keyboard back on, so the user can type the word again.
							if(beforeShowAlertWord!=null && beforeShowAlertWord.edit!=null){
								beforeShowAlertWord.edit.setText(beforeShowAlertWord.sAName);
				    			beforeShowAlertWord.sInputName = beforeShowAlertWord.sAName;
								beforeShowAlertWord.edit.setFocusableInTouchMode(true);
					    		beforeShowAlertWord.edit.requestFocus();
					    		beforeShowAlertWord.edit.findFocus();
					    		beforeShowAlertWord.edit.setSelection(beforeShowAlertWord.edit.getText().length());
								InputMethodManager imm = (InputMethodManager) beforeShowAlertWord.edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});
			builder.show();
		}
    }
    /**
     * Keeps the count TextView and arrow ImageView on the unit, so onTitleClick can flip the arrow
     * without redrawing. The text shows the right, wrong and left counts.
     */
    private void setItemHeadView(ViewHolder viewHolder, int categoryIndex) {
    	UnitData unit = units.get(categoryIndex);
    	viewHolder.setText(R.id.word_item_group_name, unit.sUnitName);
    	unit.txtCount = (TextView) viewHolder.getView(R.id.word_item_group_count);
		unit.txtCount.setText(String.format("对%d 错%d 剩%d", unit.m_nRight,unit.m_nWrong,unit.m_nLeft));
		unit.imUpDown = (ImageView) viewHolder.getView(R.id.word_item_group_imupdown);
		if(unit.m_bShow)
			unit.imUpDown.setImageResource(R.drawable.up);
		else
			unit.imUpDown.setImageResource(R.drawable.down);
    }
    
    /**
     * Binds one word row. A row click scrolls back to the current word rather than to the clicked
     * one, and also shows the toolbars again for books with banners.
     */
    private void setItemView(ViewHolder viewHolder,  WordData t) {
    	final View vw = viewHolder.getConvertView();
    	viewHolder.word = t;
    	vw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideInput();	
				WordData word = getCurWord();
				if(word!=null){
					mListView.setSelection(word.nItemPos);
				}
				if(!curBook.bOwned){				
					try{
						topBar.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
	                    bannerContainer1.setVisibility(View.GONE);
	                    bannerContainer2.setVisibility(View.GONE);
					}catch( Exception e){	        		
	                }
					if(bHaveRunTask){
						showADTimer.postDelayed(showADTask ,Constants.WORD_TIMER_BANNER);
						bHaveRunTask = false;
					}
				}
			}
    	});
		// The word keeps references to its row views, so refreshImageHead and inputDone can update
		// that row directly.
		t.imMark = (ImageView) viewHolder.getView(R.id.word_item_imwrong);
		t.imThis = (ImageView) viewHolder.getView(R.id.word_item_thistime);
		t.tvHisWrong = (TextView) viewHolder.getView(R.id.word_item_hiswrong);
		ImageView imTip = (ImageView) viewHolder.getView(R.id.word_item_btntip);		
		imTip.setTag(t);
		// Opens a dictionary page for sEName in WebViewActivity. The icon is hidden for phrases.
		imTip.setOnClickListener(new View.OnClickListener() {//open the dictionary lookup
			@Override
			public void onClick(View v) {
		    	WordData wd =(WordData)v.getTag();
		    	String uriStr = "http://dict.cn/mini.php?q="+wd.sEName;
				Intent in = new Intent();
				in.setClass(WordActivity.this, WebViewActivity.class);
				in.putExtra("uri", uriStr);
				in.putExtra("from","WordActivity");
				startActivity(in);
			}
		});			
		t.edit = (EditText) viewHolder.getView(R.id.word_item_ename);
		t.edit.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if(t.bGroup)
			imTip.setVisibility(View.INVISIBLE);
		else
			imTip.setVisibility(View.VISIBLE);
		t.refreshImageHead(curBook.bWrongMode);						
		String CName ;
		String EName;
		// View mode shows the full word and the meaning. With marks on, single words get sMName
		// before the meaning.
		if(curBook.bMode){
			EName = t.sEName;
			CName = t.sCName;
			if(!t.bGroup && curBook.bMark && !"".equals(t.sMName) )
				CName = t.sMName + "-"+ t.sCName;
		}else{
			if(curBook.bMark ){
				if("".equals(t.sMName)){//if the Marked is empty;
					CName = t.sCName ;
				}else{
					CName = t.sMName;
				}
			}else{
				CName = t.sCName;
			}
			EName = t.sInputName;
		}		
		String s = t.edit.getText().toString();
		// The field is left untouched when it already holds the text, so the cursor stays where it
		// is.
		if(!s.equals(EName))
			t.edit.setText(EName);
		viewHolder.setText(R.id.word_item_cname, CName);
		viewHolder.setText(R.id.word_item_pname, t.sPName);
    }
    
    /**
     * Renumbers rows so collapsed units count only their header. Example: unit 0 collapsed with 3
     * words and unit 1 expanded with 2 words gives headers 0 and 1 and words 2 and 3; unit 0's
     * words keep their old numbers. It then re-resolves the current word, stepping forward once if
     * the stored position no longer names a word.
     */
    public void calItemPos(){
    	int n = units.size();
		int nPos = 0;
		for(int i=0;i< n;i++){
			UnitData unit = units.get(i);
			unit.nItemPos = nPos++;
			if(unit.m_bShow){
				int m =  unit.showWords.size();
				for(int j=0;j<m;j++){
					WordData wd = unit.showWords.get(j);
					wd.nItemPos = nPos++;
				}
			}
		}
		beforeShowAlertWord = getCurWord();
		if(beforeShowAlertWord==null){
			setToNext();
			beforeShowAlertWord = getCurWord();	
		}
    }
    private UnitAdapter.CategoryListClickListener  mOnItemClickListener = new UnitAdapter.CategoryListClickListener() {
		@Override
		public void onTitleClick(AdapterView<?> parent, View view, int categoryIndex) {
			// Expansion is frozen during playback because playback steps through row numbers.
			if(bPlayMode)
				return;
			UnitData un = units.get(categoryIndex);
			if(mAdapter.isExpand(categoryIndex)){
				un.m_bShow = false;
				if(un.imUpDown!=null)
					un.imUpDown.setImageResource(R.drawable.down);
				mAdapter.setExpand(categoryIndex, false);
			}else{
				un.m_bShow = true;
				if(un.imUpDown!=null)
					un.imUpDown.setImageResource(R.drawable.up);
				mAdapter.setExpand(categoryIndex, true);
			}				
			// Toggling changes every following row number, so positions must be recomputed before
			// the next setSelection.
			calItemPos();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int categoryIndex, int position) {

		}
	};
	/**
	 * Rebuilds every unit's showWords from all its words using filter nType, then recounts,
	 * renumbers and stores each word's bShow for LoadFile.
	 */
	private void refreshList(int nType){
		int nsize = units.size();
		int nPos = 0 ;
		Boolean bShowOld = false;
		m_nLeft=0;
		m_nWrong = 0;
		m_nRight = 0;
		for(int i=0;i<nsize;i++  ){
			UnitData unit = units.get(i);
			unit.m_nLeft=0;
			unit.m_nWrong = 0;
			unit.m_nRight = 0;
        	//here calculate the section
			unit.nItemPos = nPos++;//add section
			int nwsize = unit.words.size();
			int nRow = 0;
			unit.showWords.clear();
			for(int j=0;j<nwsize;j++){
				WordData word = unit.words.get(j);
				Boolean bAdd =  false;
				switch(nType){
				case SHOW_ALL:
					if((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode))
						bAdd = true;
					break;
				case SHOW_AUTO:
					if(((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode)) && word.nValue<0 )
						bAdd = true;
					break;
				case SHOW_THISTIME:
					if(((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode)) && word.bThisTime )
						bAdd = true;
					break;
				case SHOW_LASTTIME:
					if(((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode)) &&  word.bLastTime )
						bAdd = true;
					break;
				case SHOW_NODO:
					if(((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode)) && word.nPic==0 )
						bAdd = true;
					break;
				default:
					// A value below SHOW_ALL is a minimum history wrong count. For example, 2
					// shows words missed at least twice, and 0 shows every word. Values above
					// SHOW_NODO match nothing here.
					if(((curBook.bWrongMode && word.bWrongBook) || (!curBook.bWrongMode)) && (nType<SHOW_ALL && nType<=word.nHisWrong))
						bAdd = true;
					break;
				}
				if(bAdd){
					unit.showWords.add(word);
					word.bShow = true;
    				word.nSection = i;
					word.nPosition = nRow++;
					if(word.nPic==1){
						unit.m_nRight++;
						m_nRight++;
						
					}else if(word.nPic==2){
						unit.m_nWrong++;
						m_nWrong++;
						
					}else{
						unit.m_nLeft++;
						m_nLeft++;
					}
					// Only words in expanded units get new row numbers. The current word is kept
					// only if it is still shown in an expanded unit.
					if(unit.m_bShow){
						word.nItemPos = nPos++;
						if(beforeShowAlertWord==word){
							curBook.nSection = word.nSection;
							curBook.nCurrentShow = word.nPosition;
							bShowOld = true;
						}
					}
				}else{
					word.bShow = false;
				}		
			}
		}
		mAdapter.notifyDataSetChanged();
		if(bShowOld && beforeShowAlertWord!=null)
			mListView.setSelection(beforeShowAlertWord.nItemPos);
		else{
			beforeShowAlertWord = null;
			curBook.nSection = -1;
			curBook.nCurrentShow = 0;
		}
	}
	private void initBtn(){
		Button backBtn = (Button) findViewById(R.id.word_backbutton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pending playTask checks playTimer, so nulling it stops playback from speaking
				// again after the screen closes.
				if(bPlayMode)
					playTimer = null;
        		finish();
			}
		});

		segMode = (SegmentedGroup) findViewById(R.id.word_seg_mode);
		if(curBook.bMode)
			segMode.check(R.id.word_seg_btn_mode1);
		else
			segMode.check(R.id.word_seg_btn_mode0);

		// Switching mode only redraws rows. Entering view mode also closes the keyboard, since
		// fields there take no input.
		segMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.word_seg_btn_mode0: {
                    	curBook.bMode = false;
                    	break;
                    }
                    case R.id.word_seg_btn_mode1: {
						curBook.bMode = true;
                    	hideInput();
                    	break;
                    }
                    default: {
                        return;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
		segMark = (SegmentedGroup) findViewById(R.id.word_seg_mark);
		if(curBook.bMark)
			segMark.check(R.id.word_seg_btn_mark1);
		else
			segMark.check(R.id.word_seg_btn_mark0);

		segMark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.word_seg_btn_mark0: {
                    	curBook.bMark = false;
                    	break;
                    }
                    case R.id.word_seg_btn_mark1: {
                    	curBook.bMark = true;
                    	break;
                    }
                    default: {
                        return;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
		
		segWrong = (SegmentedGroup) findViewById(R.id.word_seg_wrong);
		if(curBook.bWrongMode)
			segWrong.check(R.id.word_seg_btn_wrong1);
		else
			segWrong.check(R.id.word_seg_btn_wrong0);
		
		// Switching between wrong-book and normal view swaps the add or remove icon and refilters
		// with SHOW_ALL, which in wrong mode keeps only wrong-book words.
		segWrong.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.word_seg_btn_wrong0: {
                    	curBook.bWrongMode = false;
                    	break;
                    }
                    case R.id.word_seg_btn_wrong1: {
                    	curBook.bWrongMode = true;
                    	break;
                    }
                    default: {
                        return;
                    }
                }
                if(curBook.bWrongMode)
                	addWrongBtn.setBackgroundResource(R.drawable.wrongdel);
                else
                	addWrongBtn.setBackgroundResource(R.drawable.wrongadd);
                refreshList(SHOW_ALL);
            }
        });
		switchVoice = (Switch) findViewById(R.id.word_switch_voice);
		if(curBook.bVoice){
			switchVoice.open();
		}else{
			switchVoice.close();
		}
		switchVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the click so the switch toggles itself, then reads the resulting state
				// into the book.
				switchVoice.onClick(v);
				curBook.bVoice = switchVoice.isOpen();
			}
		});
		Button btnClean = (Button) findViewById(R.id.word_tool_clearbutton);
		btnClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasPermit() && !bPlayMode){
		    		doClear();
		    	}
			}
		});

		playBtn = (Button) findViewById(R.id.word_tool_playbutton);
		// Starting playback disables the mode, mark, wrong and voice controls, because changing
		// them would rebuild rows while steps are scheduled.
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(hasPermit()){
					if(bPlayMode){
						segMode.setEnabled(true);
						segMark.setEnabled(true);
						segWrong.setEnabled(true);
						switchVoice.setEnabled(true);
						bPlayMode = false;
						playBtn.setBackgroundResource(R.drawable.play);
						// Playback stops by dropping the handler with its pending step and the
						// speech whose finish would post another step.
						if(playTimer!=null){
							playTimer.removeCallbacks(playTask);
							playTimer = null;
						}
						if(baiduTts!=null)
							baiduTts.stop();
					}else{
						bPlayMode = true;
						segMode.setEnabled(false);
						segMark.setEnabled(false);
						segWrong.setEnabled(false);
						switchVoice.setEnabled(false);
						playBtn.setBackgroundResource(R.drawable.stop);
						hideInput();
						playTimer = new Handler();
						m_nPlayTimes = 0;
						playTask = new Runnable(){
							public void run() {
								if(playTimer!=null){
							    	// The count is raised after the check, so every word, the first
							    	// included, is spoken nVoiceTimes times.
							    	if( m_nPlayTimes >= curBook.nVoiceTimes){
							    		m_nPlayTimes = 0;
							    		setToNext();	
							    	}							                    								    							        															
									m_nPlayTimes++;
									// No next word means the walk is done. Controls are
									// re-enabled, and nulling playTimer stops the speech listener
									// from posting another step.
									WordData wd = getCurWord();
									if(wd!=null){
										mListView.setSelection(wd.nItemPos);
										if(baiduTts!=null)
											baiduTts.speak(wd.sEName);
							        }else{
							        	segMode.setEnabled(true);
										segMark.setEnabled(true);
										segWrong.setEnabled(true);
										switchVoice.setEnabled(true);
										bPlayMode = false;
										playBtn.setBackgroundResource(R.drawable.play);
										playTimer = null;
							        }
								}
							}
						};
						// Only the first step runs directly. Every later step is posted by the
						// speech listener when an utterance finishes or fails.
						playTask.run();						
					}
				}		
			}
		});
		addWrongBtn = (Button) findViewById(R.id.word_tool_addbutton);
		if(curBook.bWrongMode)
			addWrongBtn.setBackgroundResource(R.drawable.wrongdel);
		else
			addWrongBtn.setBackgroundResource(R.drawable.wrongadd);

		addWrongBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasPermit()){
		    		doAddWrong();
		    	}
			}
		});
		
		Button btnRefresh = (Button) findViewById(R.id.word_tool_refreshbutton);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefresh();
			}
		});

		Button btnSearch = (Button) findViewById(R.id.word_tool_searchbutton);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasPermit()){
		    		doSearch();
		    	}
			}
		});
		Button btnVoiceset= (Button) findViewById(R.id.word_tool_voicesetbutton);
		btnVoiceset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasPermit()){
		    		doVoiceset();
		    	}
			}
		});
				
		Button btnSet= (Button) findViewById(R.id.word_tool_setbutton);
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasPermit()){
		    		doWordset();
		    	}
			}
		});

	}
	/**
	 * Offers three choices: clear every shown word, clear the current unit, or cancel.
	 */
	private void doClear(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.word_clear_pop,(ViewGroup) findViewById(R.id.word_clear_dialog));
		builder.setView(layout);
		clearDialog = builder.show();

		Button btnAll = (Button) layout.findViewById(R.id.word_clearbtn_all);
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the results of the shown words to undone, the inputs to the hint and the
				// counters to match. nValue is not changed here.
				clearDialog.dismiss();
				clearDialog = null;
				m_nRight = 0;
				m_nWrong = 0;
				m_nLeft = 0;
				int nsize = units.size();
				for(int i=0;i<nsize;i++){
					UnitData unit = units.get(i);
					int nws = unit.showWords.size();
					unit.m_nRight = 0;
					unit.m_nWrong = 0;
					unit.m_nLeft = nws;
					m_nLeft += nws;
					for(int j=0;j<nws;j++){
						WordData word = unit.showWords.get(j);
						word.nPic = 0;
						word.sInputName = word.sAName;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// Moves the unit's right and wrong counts back to left in the totals. For example, a unit
		// with 3 right, 1 wrong and 2 left takes 3 from the right total and 1 from the wrong total
		// and adds 4 to left; the unit then has 6 left.
		Button btnUnit = (Button) layout.findViewById(R.id.word_clearbtn_unit);
		btnUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDialog.dismiss();
				clearDialog = null;
				if(curBook.nSection <0 || curBook.nSection>= units.size() )
					return;
				UnitData unit = units.get(curBook.nSection);
				int nws = unit.showWords.size();
				m_nRight -= unit.m_nRight;
				m_nWrong -= unit.m_nWrong;
				m_nLeft += unit.m_nRight + unit.m_nWrong;
				unit.m_nRight = 0;
				unit.m_nWrong = 0;
				unit.m_nLeft = nws;
				for(int j=0;j<nws;j++){
					WordData word = unit.showWords.get(j);
					word.nPic = 0;
					word.sInputName = word.sAName;
				}	
				mAdapter.notifyDataSetChanged();
			}
		});
		
		Button btnCancel = (Button) layout.findViewById(R.id.word_clearbtn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDialog.dismiss();
				clearDialog = null;

			}
		});
	}    
	/**
	 * In wrong mode this removes words from the wrong book: all shown words, the current unit, or
	 * the current word. In normal mode it adds the current word to the wrong book.
	 */
	private void doAddWrong(){
		if(curBook.bWrongMode){
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.word_addwrong_pop,(ViewGroup) findViewById(R.id.word_addwrong_dialog));
			builder.setView(layout);
			addWrongDialog = builder.show();
	
			Button btnCancel = (Button) layout.findViewById(R.id.word_addwrong_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addWrongDialog.dismiss();
					addWrongDialog = null;
				}
			});
			Button btnAll = (Button) layout.findViewById(R.id.word_addwrong_all);
			btnAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every shown list is emptied, so no current word remains.
					beforeShowAlertWord = null;
					curBook.nSection = -1;
					addWrongDialog.dismiss();
					addWrongDialog = null;
					int nsize = units.size();
					for(int i=0;i<nsize;i++){
						UnitData unit = units.get(i);
						unit.nItemPos = i;
						int nws = unit.showWords.size();
						for(int j=0;j<nws;j++){
							WordData word = unit.showWords.get(j);
							word.bWrongBook = false;
						}
						unit.showWords.clear();
					}					
					mAdapter.notifyDataSetChanged();
				}
			});
			Button btnUnit = (Button) layout.findViewById(R.id.word_addwrong_unit);
			btnUnit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addWrongDialog.dismiss();
					addWrongDialog = null;
					int nsize = units.size();
					if(curBook.nSection <0 || curBook.nSection>= nsize )
						return;
					UnitData unit = units.get(curBook.nSection);
					int nws = unit.showWords.size();
					for(int j=0;j<nws;j++){
						WordData word = unit.showWords.get(j);
						word.bWrongBook = false;
					}
					unit.showWords.clear();
					//here to movesection
					int nPos = unit.nItemPos;
					int nSelOld = 0;
					if(beforeShowAlertWord!=null)//beforeShowAlertWord is reset below;
						nSelOld = beforeShowAlertWord.nItemPos;
					beforeShowAlertWord = null;
					for(int i=curBook.nSection;i<nsize;i++){
						UnitData unitNext = units.get(i);
						unitNext.nItemPos = nPos++;
						if(unitNext.m_bShow){
							int msize = unitNext.showWords.size();
							for(int j=0;j<msize;j++){
								WordData word = unitNext.showWords.get(j);
								word.nItemPos = nPos++;
								if(word.nItemPos==nSelOld){
									beforeShowAlertWord = word;
								}
							}
						}
					}
					if(beforeShowAlertWord!=null){
						curBook.nSection = beforeShowAlertWord.nSection;
						curBook.nCurrentShow = beforeShowAlertWord.nPosition;
						mListView.setSelection(beforeShowAlertWord.nItemPos);
					}else{
						curBook.nSection = 0;
						curBook.nCurrentShow = 0;
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			Button btnWord = (Button) layout.findViewById(R.id.word_addwrong_word);
			btnWord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addWrongDialog.dismiss();
					addWrongDialog = null;
					int nsize = units.size();
					if(curBook.nSection <0 || curBook.nSection>= nsize )
						return;
					UnitData unit = units.get(curBook.nSection);//similar with above
					int nws = unit.showWords.size();
					if(curBook.nCurrentShow <0 || curBook.nCurrentShow >= nws )
						return;
					// Only the current word is removed. Later words in that unit shift up, so
					// nPosition is renumbered in the loop below along with row numbers.
					WordData wordRm = unit.showWords.get(curBook.nCurrentShow);
					wordRm.bWrongBook = false;
					unit.showWords.remove(wordRm);
					//here to movesection
					int nPos = unit.nItemPos;
					int nSelOld = 0;
					if(beforeShowAlertWord!=null)//beforeShowAlertWord is reset below;
						nSelOld = beforeShowAlertWord.nItemPos;
					beforeShowAlertWord = null;
					for(int i=curBook.nSection;i<nsize;i++){
						UnitData unitNext = units.get(i);
						unitNext.nItemPos = nPos++;
						if(unitNext.m_bShow){
							int msize = unitNext.showWords.size();
							for(int j=0;j<msize;j++){
								WordData word = unitNext.showWords.get(j);
								word.nItemPos = nPos++;
								word.nPosition = j;
								if(word.nItemPos==nSelOld){
									beforeShowAlertWord = word;
								}
							}
						}
					}
					if(beforeShowAlertWord!=null){
						curBook.nSection = beforeShowAlertWord.nSection;
						curBook.nCurrentShow = beforeShowAlertWord.nPosition;
						mListView.setSelection(beforeShowAlertWord.nItemPos);
					}else{
						curBook.nSection = 0;
						curBook.nCurrentShow = 0;
					}
					mAdapter.notifyDataSetChanged();
				}
			});		
		}else{
			// Prefers the last focused word and falls back to the stored position.
			WordData wd = beforeShowAlertWord;
			if(wd==null)
				wd = getCurWord();	
			if(wd!=null){
				wd.bWrongBook = true;
				wd.refreshImageHead(curBook.bWrongMode);
				mListView.setSelection(wd.nItemPos);
			}
		}
	}
	/**
	 * OK filters each unit's current showWords to words whose English name or meaning contains the
	 * typed text, and renumbers and recounts them. Because it filters the current lists, a second
	 * search narrows the first. Restore rebuilds the lists from the bShow flags.
	 */
	private void doSearch(){
		if(!bPlayMode){
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.word_search_pop,(ViewGroup) findViewById(R.id.word_search_dialog));
			builder.setView(layout);
			searchDialog = builder.show();
			Button btnOk = (Button) layout.findViewById(R.id.word_searchbtn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText ev = (EditText) searchDialog.findViewById(R.id.word_searchedit);
					String s = ev.getText().toString();
					searchDialog.dismiss();
					searchDialog = null;
					int nsize = units.size();
					m_nLeft = 0;
					m_nRight = 0;
					m_nWrong = 0;
					int nItemPos = 0;
					List<WordData> tmpList = new ArrayList<WordData>();
					for( int i=0;i<nsize;i++){
						UnitData unit = units.get(i);
						unit.nItemPos = nItemPos++;
						unit.m_nLeft=0;
						unit.m_nRight=0;
						unit.m_nWrong=0;
						int nws = unit.showWords.size();
						for(int j=0;j<nws;j++){
							WordData word = unit.showWords.get(j);
							// String.contains is case-sensitive, and empty text matches every
							// word.
							if(!word.sEName.contains(s) && !word.sCName.contains(s) )
								continue;
							tmpList.add(word);
							// Here every match gets a row number, including words in collapsed
							// units.
							word.nItemPos = nItemPos++;
							word.nSection = i;
							// nPosition is the word's place in the filtered list.
							word.nPosition = tmpList.size() - 1;
							if(word.nPic==1){
								m_nRight++;
								unit.m_nRight++;
							}else if(word.nPic==2){
								m_nWrong++;
								unit.m_nWrong++;
							}else{
								m_nLeft++;
								unit.m_nLeft++;
							}
						}
						unit.showWords.clear();	
						unit.showWords.addAll(tmpList);
						tmpList.clear();
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			Button btnRestore = (Button) layout.findViewById(R.id.word_searchbtn_restore);
			btnRestore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchDialog.dismiss();
					searchDialog = null;
					int nsize = units.size();
					Boolean bFind = false;
					m_nLeft = 0;
					m_nRight = 0;
					m_nWrong = 0;
					int nItemPos = 0;
					for(int i=0;i<nsize;i++  ){
						UnitData unit = units.get(i);
						unit.nItemPos = nItemPos++;
						unit.m_nLeft=0;
						unit.m_nRight=0;
						unit.m_nWrong=0;
						unit.showWords.clear();
						int nwsize = unit.words.size();
						for(int j=0;j<nwsize;j++){
							WordData word = unit.words.get(j);
							if(word.bShow){
								if(beforeShowAlertWord==word ){
									bFind = true;
								}
								unit.showWords.add(word);
								word.nItemPos = nItemPos++;
								word.nSection = i;
								// On restore, nPosition is the word's place in the rebuilt showWords.
								word.nPosition = unit.showWords.size() - 1;
								if(word.nPic==1){
									m_nRight++;
									unit.m_nRight++;
								}else if(word.nPic==2){
									m_nWrong++;
									unit.m_nWrong++;
								}else{
									m_nLeft++;
									unit.m_nLeft++;
								}
							}
						}
					}
					// The current word survives a restore only if it is shown again; otherwise the
					// position resets to none.
					if(!bFind){
						beforeShowAlertWord = null;
						curBook.nSection = -1;
						curBook.nCurrentShow = 0;
					}
					mAdapter.notifyDataSetChanged();
					if(beforeShowAlertWord!=null){
						mListView.setSelection(beforeShowAlertWord.nItemPos);
					}
					
				}
			});
			Button btnCancel = (Button) layout.findViewById(R.id.word_searchbtn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchDialog.dismiss();
					searchDialog = null;
				}
			});
		}
	}
	/**
	 * The button's tag carries its filter code, so one listener serves all five filter buttons.
	 * During playback the buttons get no listener.
	 */
	private void doRefreshBtnSet(int id,Integer type){
		if(!bPlayMode){
			Button btn = (Button) refreshDialog.findViewById(id);
			btn.setTag(type);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshDialog.dismiss();
					refreshDialog = null;
					refreshList((Integer) v.getTag());
				}
			});
		}
	}
	private void doRefresh(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.word_refresh_pop,(ViewGroup) findViewById(R.id.word_refresh_dialog));
		builder.setView(layout);
		refreshDialog =  builder.show();
		Button btnCancel = (Button) layout.findViewById(R.id.word_refreshbtn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshDialog.dismiss();
				refreshDialog = null;
			}
		});
		doRefreshBtnSet(R.id.word_refreshbtn_all,SHOW_ALL);
		doRefreshBtnSet(R.id.word_refreshbtn_auto,SHOW_AUTO);
		doRefreshBtnSet(R.id.word_refreshbtn_now,SHOW_THISTIME);
		doRefreshBtnSet(R.id.word_refreshbtn_last,SHOW_LASTTIME);
		doRefreshBtnSet(R.id.word_refreshbtn_no,SHOW_NODO);
		Button btnTimes = (Button) layout.findViewById(R.id.word_refreshbtn_times);
		btnTimes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ev = (EditText) refreshDialog.findViewById(R.id.word_refreshedit_times);
				if(ev!=null){
					Editable ed = ev.getText();
					if(ed!=null){
						String s = ed.toString();
						if(s!=null && !s.equals("")){
							// The typed number becomes the filter code, so 3 shows words missed at
							// least three times.
							refreshList(Integer.valueOf(ev.getText().toString()));
							refreshDialog.dismiss();
							refreshDialog = null;
						}
					}
				}
			}
		});
	}
	private void doVoiceset(){
		if(!bPlayMode){
			AlertDialog.Builder builder = new AlertDialog.Builder(WordActivity.this,R.style.AlertDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.word_voiceset_pop,(ViewGroup) findViewById(R.id.word_voiceset_dialog));
			builder.setView(layout);
			voicesetDialog =  builder.show();
			SeekBar bar1 = (SeekBar) voicesetDialog.findViewById(R.id.word_voiceset_speed);
			// Stored rate and pitch are floats and are reduced to 0 to 9 whole steps for the bars.
			// The 0.5 default becomes 0.
			bar1.setProgress((int) (curBook.nVoiceRate % 10));
			SeekBar bar2= (SeekBar) voicesetDialog.findViewById(R.id.word_voiceset_tune);
			bar2.setProgress((int) (curBook.nVoicePitch % 10));
			EditText ev1= (EditText) voicesetDialog.findViewById(R.id.word_voiceset_times);
			ev1.setText(String.valueOf(curBook.nVoiceTimes));
			EditText ev2= (EditText) voicesetDialog.findViewById(R.id.word_voiceset_time);
			ev2.setText(String.valueOf(curBook.nVoiceTime));
			Button btnCancel = (Button) layout.findViewById(R.id.word_voiceset_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					voicesetDialog.dismiss();
					voicesetDialog = null;
				}
			});	
			Button btnOK = (Button) layout.findViewById(R.id.word_voiceset_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SeekBar bar1 = (SeekBar) voicesetDialog.findViewById(R.id.word_voiceset_speed);
					// The bar values replace the stored rate and pitch and go to the synthesizer.
					// They reach storage only when saveFile runs on pause.
					curBook.nVoiceRate = bar1.getProgress();
					SeekBar bar2= (SeekBar)voicesetDialog.findViewById(R.id.word_voiceset_tune);
					curBook.nVoicePitch =bar2.getProgress();
					EditText ev1= (EditText) voicesetDialog.findViewById(R.id.word_voiceset_times);
					// Each field is parsed only when filled in; an empty field keeps the old value.
					if(ev1.length()>0)
						curBook.nVoiceTimes = Integer.valueOf(ev1.getText().toString());
					EditText ev2= (EditText) voicesetDialog.findViewById(R.id.word_voiceset_time);
					if(ev2.length()>0)
						curBook.nVoiceTime = Float.valueOf(ev2.getText().toString());
					if(baiduTts!=null){
						baiduTts.setParam(SpeechSynthesizer.PARAM_SPEED,String.valueOf(curBook.nVoiceRate));
						baiduTts.setParam(SpeechSynthesizer.PARAM_PITCH,String.valueOf(curBook.nVoicePitch));
					}
					voicesetDialog.dismiss();
					voicesetDialog = null;
				}
			});	
			Button btnTest = (Button) layout.findViewById(R.id.word_voiceset_test);
			btnTest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Test applies the bar values to the synthesizer and speaks a sample; curBook
					// changes only on OK.
					SeekBar bar1 = (SeekBar) voicesetDialog.findViewById(R.id.word_voiceset_speed);
					int nVoiceRate = bar1.getProgress();
					SeekBar bar2= (SeekBar) voicesetDialog.findViewById(R.id.word_voiceset_tune);
					int nVoicePitch =bar2.getProgress();
					if(baiduTts!=null){
						baiduTts.setParam(SpeechSynthesizer.PARAM_SPEED,String.valueOf(nVoiceRate));
						baiduTts.setParam(SpeechSynthesizer.PARAM_PITCH,String.valueOf(nVoicePitch));
						baiduTts.speak("test voice");
					}
				}
			});	
		}
	}
	/**
	 * Each button's tag holds its own id, so one listener can tell cancel, add, modify and delete
	 * apart. Every choice except cancel opens the maintenance dialog, with an OK action that fits
	 * the choice.
	 */
	private void doWordsetMore(View layout,int id){
		if(!bPlayMode){
			Button btn = (Button) layout.findViewById(id);
			btn.setTag(Integer.valueOf(id));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer idBtn = (Integer) v.getTag();
					wordsetDialog.dismiss();
					wordsetDialog = null;
					if(idBtn.intValue()== R.id.word_setbtn_cancel)
						return;
					AlertDialog.Builder builder = new AlertDialog.Builder(WordActivity.this,R.style.AlertDialog);
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.word_maintain_dlg,(ViewGroup) findViewById(R.id.word_maintain_dialog));
					builder.setView(layout);
					TextView tv = (TextView) layout.findViewById(R.id.word_maintain_title);
					EditText eve = (EditText) layout.findViewById(R.id.word_maintain_ename);
					EditText evc = (EditText) layout.findViewById(R.id.word_maintain_cname);
					Button btnCancel = (Button) layout.findViewById(R.id.word_maintain_cancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							maintainDialog.dismiss();
							maintainDialog = null;
						}
					});	
					Button btnOK = (Button) layout.findViewById(R.id.word_maintain_ok);
					// The current word is read when the dialog opens to fill the fields. Modify
					// and delete read it again when OK is pressed.
					WordData wd = getCurWord();
					if(idBtn.intValue() == R.id.word_setbtn_add){
						tv.setText("新增单词");
						btnOK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EditText ee = (EditText) maintainDialog.findViewById(R.id.word_maintain_ename);
								EditText ec = (EditText) maintainDialog.findViewById(R.id.word_maintain_cname);
								maintainDialog.dismiss();
								maintainDialog = null;
								// A word without an English name is not added.
								if(curBook.nSection <0 || curBook.nSection>= units.size() || ee.length()==0 )
									return;
								UnitData unit = units.get(curBook.nSection);
								WordData wd = new WordData();
								wd.sEName = ee.getText().toString();
								wd.sCName = ec.getText().toString();
								wd.sAName = wd.sEName.substring(0, 1);
								wd.sInputName = wd.sAName;
								if(wd.sEName.contains(" ")){
									wd.bGroup = true;
								}else{
									wd.bGroup = false;
								}
								wd.nSection = unit.nSection;
								// The new word is appended to the current unit and becomes the
								// current word, because its position equals the list size before
								// the add. calItemPos then gives it a row number and sets
								// beforeShowAlertWord.
								wd.nPosition = unit.showWords.size();
								curBook.nSection = wd.nSection;
								curBook.nCurrentShow = wd.nPosition;
								unit.words.add(wd);
								unit.m_nLeft++;
								unit.showWords.add(wd);
								mAdapter.notifyDataSetChanged();
								calItemPos() ;
								if(beforeShowAlertWord!=null){
									mListView.setSelection(beforeShowAlertWord.nItemPos);
								}
								
							}
						});	
						
					}else{
						if(wd==null)
							return;
						eve.setText(wd.sEName);
						evc.setText(wd.sCName);
						if(idBtn.intValue() == R.id.word_setbtn_modify){
							btnOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EditText ee = (EditText) maintainDialog.findViewById(R.id.word_maintain_ename);
									EditText ec = (EditText) maintainDialog.findViewById(R.id.word_maintain_cname);
									maintainDialog.dismiss();
									maintainDialog = null;
									// Changing the English name also resets the hint and the typed
									// input to its first letter. The word's scores are kept.
									WordData wd = getCurWord();
									// An empty English name leaves the word unchanged.
									if(wd!=null && ee.length()>0 ){
										wd.sEName = ee.getText().toString();
										wd.sCName = ec.getText().toString();
										wd.sAName = wd.sEName.substring(0, 1);
										wd.sInputName = wd.sAName;
										if(wd.sEName.contains(" ")){
											wd.bGroup = true;
										}else{
											wd.bGroup = false;
										}
										mAdapter.notifyDataSetChanged();
									}
								}
							});
						}else if(idBtn.intValue() == R.id.word_setbtn_delete){
							btnOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									maintainDialog.dismiss();
									maintainDialog = null;
									WordData wd = getCurWord();
									if(wd!=null ){
										// After removal the unit's counters are recounted and
										// positions closed up. The stored current index now names
										// the following word, which calItemPos picks up or steps
										// past.
										UnitData unit = units.get(wd.nSection);
										//set the word delete
										unit.words.remove(wd);
										unit.showWords.remove(wd);
										unit.m_nLeft = 0;
										unit.m_nRight = 0;
										unit.m_nWrong = 0;
										int sz = unit.showWords.size();
										for(int i=0;i<sz;i++){
											WordData word = unit.showWords.get(i);
											word.nPosition = i;
											 if(word.nPic==1){
				        						unit.m_nRight ++;
				        					}else if(word.nPic==2){
				        						unit.m_nWrong++;
				        					}else{
				        						unit.m_nLeft++;
				        					}											
										}
										mAdapter.notifyDataSetChanged();
										calItemPos() ;
										if(beforeShowAlertWord!=null){
											mListView.setSelection(beforeShowAlertWord.nItemPos);
										}
									}
								}
							});							
						}
					}
					// maintainDialog is assigned after the OK and cancel listeners are built; they
					// read it only when clicked, after show has returned.
					maintainDialog = builder.show();
				}
			});		
		}
	}
	/**
	 * All four buttons are wired before show. Their listeners dismiss wordsetDialog, which is set
	 * by the time a click can happen.
	 */
	private void doWordset(){	
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.word_set_pop,(ViewGroup) findViewById(R.id.word_set_dialog));
		builder.setView(layout);
		doWordsetMore(layout,R.id.word_setbtn_cancel);
		doWordsetMore(layout,R.id.word_setbtn_add);
		doWordsetMore(layout,R.id.word_setbtn_modify);
		doWordsetMore(layout,R.id.word_setbtn_delete);
		wordsetDialog =  builder.show();
	}
    /**
     * Runtime permission requests exist only from API 23. The annotation covers the call, and
     * checkPNet checks SDK_INT before using it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void RequestPermissions(String[] requestPermissions,int sz){
    	requestPermissions(requestPermissions,sz); 
    }
    
    /**
     * Returns false on the first denial. An empty result array counts as granted.
     */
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
        // 1024 is the request code checkPNet uses. Any denial shows a prompt whose button opens
        // this app's system settings and closes the screen.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {            
            bPermited = true;   
        } else {             
        	TextView msg = new TextView(this);
        	msg.setText("当前有需要的权限没有打开，请设置应用权限！");
    		new AlertDialog.Builder(this)
    		.setIcon(R.drawable.set)
    		.setTitle("权限设置提示")
    		.setView(msg)
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				Toast.makeText(WordActivity.this, "请开放应用所需权限", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
    				finish();
    			}
    		})
    		.create()
    		.show();
        }      
      }    
    /**
     * Checks two runtime permissions and network access. Missing permissions are requested again,
     * or on older systems a prompt leads to app settings. bPermited ends true only when both
     * permissions were already granted at the start of this call and a network is available.
     */
    public void checkPNet(){   
    	String strPackname = this.getPackageName();    
    	List<String> lackedPermission = new ArrayList<String>();    
    	PackageManager pm = this.getPackageManager();
    	boolean permission = false;
    	if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, strPackname) != PackageManager.PERMISSION_GRANTED) {            
    		lackedPermission.add(Manifest.permission.READ_PHONE_STATE);   
    		}     
    	if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, strPackname) != PackageManager.PERMISSION_GRANTED) {        
    		lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);     
    		}     
    	if (lackedPermission.size() == 0) {         
    		permission = true;        
    		}else{       
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {              
	               String[] requestPermissions = new String[lackedPermission.size()];              
	               lackedPermission.toArray(requestPermissions);              
	               RequestPermissions(requestPermissions,1024);     
    			}  
    			else {
    				TextView msg = new TextView(this);
                	msg.setText("当前有需要的权限没有打开，请设置应用权限！");
            		new AlertDialog.Builder(this)
            		.setIcon(R.drawable.set)
            		.setTitle("权限设置提示")
            		.setView(msg)
            		.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				Toast.makeText(WordActivity.this, "请开放应用所需权限", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
            				finish();
            			}
            		})
            		.create()
            		.show();
               }
       } 
    	Boolean bNet = false;
    	if(!MyTool.isNetworkAvalible(this)){
    		// bShowCheckNTip keeps the repeating check from opening another network prompt while
    		// one is up; its button clears the flag and opens wireless settings.
    		if(!bShowCheckNTip){
        		bPermited = false;
        		TextView msg = new TextView(this);
            	msg.setText("免费版需要网络，当前无网络，请设置网络！");
        		new AlertDialog.Builder(this)
        		.setIcon(R.drawable.set)
        		.setTitle("网络设置提示")
        		.setView(msg)
        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				bShowCheckNTip = false;
        				startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
        			}
        		})
        		.create()
        		.show();
        		bShowCheckNTip = true;
    		}
    	}else{
    		bNet = true;
    	}
    	if(bNet && permission)
    		bPermited = true;
    	else
    		bPermited = false;
    }
    /**
     * Owned books always pass. Otherwise, when the last check failed, only network availability is
     * checked again here. On success bPermited is restored; on failure a prompt to open wireless
     * settings is shown and the action is refused.
     */
    private Boolean hasPermit(){
    	if(!curBook.bOwned && !bPermited){
    		bPermited = MyTool.isNetworkAvalible(this);
    		if(bPermited)
    			return true;
    		else{
    			TextView msg = new TextView(this);
            	msg.setText("免费版需要网络，当前无网络，请设置网络！");
        		new AlertDialog.Builder(this)
        		.setIcon(R.drawable.set)
        		.setTitle("网络设置提示")
        		.setView(msg)
        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
        			}
        		})
        		.create()
        		.show();
        		return false;
    		}
    	}	
    	return true;
    }
}
