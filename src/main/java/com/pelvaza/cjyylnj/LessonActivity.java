/*
 * Shows the lessons of one book and opens a word, music or web page screen for the lesson the user
 * picks. onCreate reads the book from the Intent, then loadData parses the book's JSON raw
 * resource into lessonMusicList, which keeps every entry, and lessonWordList, which keeps one
 * entry per non-empty name. The segmented control calls refreshList, which refills lessonList (the
 * adapter's backing list) and records the mode in nMode. The item click handler branches on nMode.
 * Books that are not owned show a banner ad that retries after each failure.
 */
package com.pelvaza.cjyylnj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaza.cjyylnj.segmented.SegmentedGroup;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonActivity extends Activity  {

	/**
	 * The adapter holds this same instance, so refreshList changes it in place instead of
	 * assigning a new list.
	 */
	public ArrayList<LessonModel> lessonList;
	public ArrayList<LessonModel> lessonWordList;
	/**
	 * Reused buffer, refilled on each music click with the entries of the clicked lesson and sent
	 * as the "listMusic" extra.
	 */
	public ArrayList<LessonModel> lessonSnd;
	public ArrayList<LessonModel> lessonMusicList;
	public BookModel curBook;

	private ViewGroup bannerContainer = null;
	private BannerView bv = null;
	private SegmentedGroup segMode = null;
	private LessonAdapter adp = null;
	/**
	 * Checked segment id; the click handler reads it to choose the target screen.
	 */
	private int nMode=R.id.lesson_seg_btn_phrase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (android.os.Build.VERSION.SDK_INT >= 19) {  
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
		}  
		setContentView(R.layout.activity_lesson);

		// curBook must be read before loadData, because loadData opens the resource named by
		// curBook.dicname.
		curBook = (BookModel) getIntent().getSerializableExtra("curBook");
		loadData();
		
		// Loads the phrase view's content without the whole-book entry, matching refreshList's
		// phrase branch, so the first screen agrees with the checked segment.
		lessonList.addAll(lessonWordList);
		nMode=R.id.lesson_seg_btn_phrase;
		
		View topBar = findViewById(R.id.lesson_topbar);
		TextView tv = (TextView) topBar.findViewById(R.id.lesson_name);
		tv.setText(curBook.subname);
        Button btn =(Button) topBar.findViewById(R.id.lesson_backbutton);
        btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				finish();
			}
        });

		segMode = (SegmentedGroup)findViewById(R.id.lesson_seg_mode);
		// Checked before the listener is attached, so refreshList is not called while adp is still
		// null.
		segMode.check(R.id.lesson_seg_btn_phrase);
		segMode.setOnCheckedChangeListener(new
			RadioGroup.OnCheckedChangeListener(){
				public void onCheckedChanged(RadioGroup group, int checkedId){
					refreshList(checkedId);
				}
			}
		);
        

        
		adp = new LessonAdapter(this,R.layout.lesson_item,lessonList);
		ListView vw = (ListView)findViewById(R.id.list_lesson);
		vw.setAdapter(adp);
		
		vw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				LessonModel l = lessonList.get(position);
				// 255 is the whole-book entry, which has no single lesson
				if(l.nLessonNo != 255)
					curBook.curLesson = l;
				else
					curBook.curLesson = null;
				
				Intent in = new Intent();
				if(nMode==R.id.lesson_seg_btn_word){
					Toast.makeText(LessonActivity.this,"单词装载中...",Toast.LENGTH_LONG).show();
					in.setClass(LessonActivity.this, WordActivity.class);
					in.putExtra("curBook", curBook);
				} else if(nMode==R.id.lesson_seg_btn_music) {
					in.setClass(LessonActivity.this, MusicActivity.class);
					in.putExtra("curBook", curBook);
					// Collects every music entry whose nLessonNo equals the clicked one. For
					// example, clicking lesson 3 sends all entries parsed with lessonno "3" or
					// starting "3,".
					int ns=lessonMusicList.size();
					lessonSnd.clear();
					for(int i=0;i<ns;i++)
					{
						LessonModel old = lessonMusicList.get(i);
						if(old.nLessonNo == l.nLessonNo)
						{
							lessonSnd.add(old);
						}
					}
					in.putExtra("listMusic", lessonSnd);
				} else if(nMode==R.id.lesson_seg_btn_phrase) {
					// In phrase mode a null curLesson only comes from the 255 entry, which has no
					// page, so nothing is started.
					if(curBook.curLesson==null)
						return;
					
					in.setClass(LessonActivity.this, WebViewActivity.class);
					// The page name uses a zero-based index, while the title shows the unit
					// number. With dicname "abc" and lesson 3, the uri is "abc_2" and the title is
					// "<subname> - Unit 3".
					String s = String.format("%s_%d", curBook.dicname,curBook.curLesson.nLessonNo-1);
					String t = String.format("%s - Unit %d",curBook.subname,curBook.curLesson.nLessonNo);
					in.putExtra("showAD", !curBook.bOwned);
					in.putExtra("uri", s);
					in.putExtra("title",t);
					in.putExtra("from", "MusicActivity");
				} else {
					return;
				}
				startActivity(in);
	        }
		});
		if (!curBook.bOwned)
		{
			bannerContainer = (ViewGroup) this.findViewById(R.id.lesson_banner);
		    bv = new BannerView(this, ADSize.BANNER, Constants.APPID , Constants.LESSON_BannerPosID);
			bv.setRefresh(Constants.BANNER_REFRESH);
		    bv.setADListener(new AbstractBannerADListener() {
				@Override
				public void onNoAD(AdError error) {
				    {
				    	// Retries after ADASKAGAIN_TIMER (400 ms) on each failure, so a lasting
				    	// no-ad state keeps polling until onDestroy releases the banner.
				    	Handler bTimer = new Handler();
				    	Runnable bTask = new Runnable() {
							public void  run() {  
								// The field is read when the task runs, so a retry queued before
								// onDestroy does nothing once bv is null.
								if (bv != null)
									bv.loadAD();				    	
							}
				    	};
				    	bTimer.postDelayed(bTask,Constants.ADASKAGAIN_TIMER);
				    }
				}

				@Override
				public void onADReceiv() {
				}
			});
			bannerContainer.addView(bv);
			bv.loadAD();
		}
		else
		{
			// Owned books get no ad, and the empty container is removed from the layout.
			bannerContainer = (ViewGroup) this.findViewById(R.id.lesson_banner);
			bannerContainer.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling bv here is what makes pending retry tasks skip loadAD.
		if (bv != null) {
			bv.destroy();
			bv = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lesson, menu);
		return true;
	}

	/**
	 * All three modes show the same word list. Only the word mode appends a synthetic "全册单词" entry
	 * with nLessonNo 255, which the click handler maps to a null curLesson.
	 */
	public void refreshList(int nType) {
		lessonList.clear();
		if (nType == R.id.lesson_seg_btn_word) {
			nMode=R.id.lesson_seg_btn_word;
			lessonList.addAll(lessonWordList);
			LessonModel l = new LessonModel();
			l.name = "全册单词";
			l.lessonname=l.name;
			l.nLessonNo = 255;
			lessonList.add(l);
		} else if (nType == R.id.lesson_seg_btn_phrase) {
			nMode=R.id.lesson_seg_btn_phrase;
			lessonList.addAll(lessonWordList);
		} else if (nType == R.id.lesson_seg_btn_music) {
			nMode=R.id.lesson_seg_btn_music;
			lessonList.addAll(lessonWordList);
		} else {
			return;
		}
		adp.notifyDataSetChanged();
	}
	/**
	 * Keeps the first entry seen for each name, checked by a linear scan, so later entries with
	 * the same name are dropped along with their lesson numbers. The copy takes its lessonname
	 * from mdl.name rather than mdl.lessonname.
	 */
	public void addWordList(LessonModel mdl) {
		int sz=lessonWordList.size();
		for(int i=0;i<sz;i++)
		{
			LessonModel old = lessonWordList.get(i);
			if(old.name.equals(mdl.name))
				return;
		}
		
		LessonModel l = new LessonModel(); 
		l.nLessonNo = mdl.nLessonNo;
		l.nLessonNoMax = mdl.nLessonNoMax;

		l.lessonname = mdl.name;
		l.name = mdl.name;
		l.mp3path=mdl.mp3path;
		l.lrcpath=mdl.lrcpath;
		l.inipath=mdl.inipath;
		
		lessonWordList.add(l);
	}
	
	
	/**
	 * Builds all four lists, so it must run before anything reads them. It returns false on
	 * malformed JSON, leaving the lists holding whatever was parsed up to that point. An
	 * IOException during reading is ignored and the partial text is parsed.
	 */
	public Boolean loadData() {
		lessonSnd = new ArrayList<LessonModel>(); 
		lessonList = new ArrayList<LessonModel>();
		lessonMusicList = new ArrayList<LessonModel>();
		lessonWordList = new ArrayList<LessonModel>();
		
		Resources res=getResources();
		try { 
			String s = curBook.dicname;
			int id=res.getIdentifier(s, "raw", getPackageName());
			InputStream inStream=res.openRawResource(id);
			InputStreamReader inputReader = new InputStreamReader(inStream);
	        BufferedReader buffReader = new BufferedReader(inputReader);
	        String line;
	        String JsonStr="";
	        try {
		        while ((line = buffReader.readLine()) != null)
	            	JsonStr+=line;
		        buffReader.close();
	        } catch (IOException e) { }              

			JSONArray jsonArray = new JSONArray(JsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				LessonModel l = new LessonModel();
				// optString returns "" for a missing key, so stmp is never null here.
				String stmp=jsonObject.optString("lessonno");
				if(stmp.contains(","))
				{
					// "3,5" gives nLessonNo 3 and nLessonNoMax 5, and "1,2,4" gives 1 and 4. A
					// bare "," splits into an empty array and falls to 256.
					String [] sa =stmp.split(",");
					int sz=sa.length;
					if(sz>0)
					{
						l.nLessonNo=Integer.valueOf(sa[0]);
						l.nLessonNoMax=Integer.valueOf(sa[sz-1]);
					}
					else
					{
						// 256 marks an entry with no usable lesson number; nLessonNoMax stays at
						// its default of 0.
						l.nLessonNo=256;
					}
				}
				else
				{
					if(stmp.equals(""))
						l.nLessonNo=256;
					else
					{
						l.nLessonNo=Integer.valueOf(stmp);
						l.nLessonNoMax=l.nLessonNo;
					}
				}
				
				l.lessonname = jsonObject.optString("lessonname");
				l.name = jsonObject.optString("name");
				l.mp3path=jsonObject.optString("mp3path");
				// The lyrics path is taken to be the audio path.
				l.lrcpath=l.mp3path;
				l.inipath=jsonObject.optString("inipath");
				// Every entry goes to the music list, while only named ones reach the word list.
				lessonMusicList.add(l);
				if(l.name!=null)
				if(!l.name.equals(""))
				{
					addWordList(l);
				}
			}
		} catch (JSONException e) { 
			return false;
		}
		return true;
	}
	
}
