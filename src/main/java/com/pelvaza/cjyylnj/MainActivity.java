/*
 * Shows a grid of books read from a bundled JSON resource and opens a lesson screen for the tapped
 * book, while driving update and notice prompts from a settings file fetched from cloud storage.
 * onCreate loads the catalogue, then doSysLoad restores saved state and may start a background
 * download. The download posts its result to the main thread, where fileGet marks the file pending
 * and AnaRefreshFile parses it into Sysconfig once the activity is in front. doNotifyUser then
 * shows an update or notice dialog, and a forced update makes book taps re-show the prompt.
 * doSysSave and doSysLoad persist the shared state fields and must read them in the order they are
 * written.
 */
package com.pelvaza.cjyylnj;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pelvaza.cjyylnj.alertdlg.SweetAlertDialog;
import com.sina.cloudstorage.SDKGlobalConfiguration;
import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.auth.BasicAWSCredentials;
import com.sina.cloudstorage.services.scs.SCSClient;
import com.sina.cloudstorage.services.scs.model.S3Object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
        
	/**
	 * Filled by loadData in resource order; grid positions index straight into it, and the
	 * saved-state file holds one record per entry.
	 */
	public ArrayList<BookModel> bookList;
	 
	/**
	 * Book last tapped in the grid; enterLessonList hands it to LessonActivity as the "curBook"
	 * extra.
	 */
	public BookModel m_curBook =null;
	
	public GridView mainView;
	
	private AlertDialog mainenterDialog = null;
	
	/**
	 * Set by doSysLoad; when true at the end of that method a remote download is started.
	 */
	private Boolean bAskNewVersion = false;
	/**
	 * True while a downloaded settings file waits to be parsed; AnaRefreshFile returns at once
	 * while it is false, and it is persisted so a pending file survives a restart.
	 */
	public Boolean  bNeedAnaFile = false;
	/**
	 * Millisecond time of the last successful download, or of the first run; doSysLoad compares
	 * its age with CHECKSERVERTIMER to decide on a new download.
	 */
	public long     nAskFileTime = 0;
	/**
	 * Created on the main looper in askNewVersion before the download thread starts, since that
	 * thread posts its result through it.
	 */
	Handler handler = null;
	/**
	 * Remote object key and local destination path of the settings file, filled just before each
	 * download.
	 */
	public String  sCurAskFile = "";
	public String  sCurAskFileDst = "";
	
	/**
	 * The one dialog shared by update and notice prompts; every dismiss path also nulls it, so the
	 * next prompt builds a new one.
	 */
	public SweetAlertDialog versionDlg=null;
	/**
	 * Version the user asked not to be reminded about; while it equals Sysconfig.nCurVersion the
	 * optional update prompt is skipped, and 0 means none.
	 */
	public int noAskVersion = 0;
	/**
	 * Number of the last notice shown; showNotify skips a notice whose number matches, so each
	 * notice appears once.
	 */
	public int lastNotifyNo = 0;
	public Boolean  bShowNotify = false;
	
	public Boolean  bMustRefresh = false;  //是否要强制更新
	public int      mustVersion = 0;       //需要的强制版本
    /**
     * True between onResume and onPause; fileGet only parses a finished download right away while
     * this holds.
     */
    public Boolean  isFront = false;	
    
	protected void hideBottomUIMenu() {
	        //隐藏虚拟按键，并且全屏
	    int flags;
	    // The immersive flag exists only from API 19, so older devices just hide the navigation
	    // bar.
	    if (Build.VERSION.SDK_INT >= 19){
	    	flags =  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	 	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	 	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
	 	            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
	 	            | View.SYSTEM_UI_FLAG_IMMERSIVE;
	    }
	    else{
	        flags =  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
	             	 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        
	    }
	    getWindow().getDecorView().setSystemUiVisibility(flags);
	        
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_curBook = null;
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_main);
		View topBar = findViewById(R.id.main_topbar);
		Button  btn = (Button)topBar.findViewById(R.id.main_backbutton);
		btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	finish();
            }     
        });	
		
		btn = (Button)topBar.findViewById(R.id.main_help);
		btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	// The help page is a bundled asset shown inside WebViewActivity, which receives
            	// the URI and the caller's name as extras.
            	String uriStr = "file:///android_asset/readme.html";
              
            	Intent in = new Intent();
            	in .setClass(MainActivity.this, WebViewActivity.class);
            	in.putExtra("uri", uriStr);
            	in.putExtra("from", "MainActivity");
        		startActivity (in);
            }     
        });	

		
		
		
		
        // The grid is built only when the catalogue parses; on a JSON error the screen stays empty
        // and doSysLoad never runs, so no version check happens.
        if (loadData()==true)
        {
      	  doSysLoad();
		  mainView = (GridView)findViewById(R.id.gridview);
	      ArrayList<Map<String, Object>> listItems = new  ArrayList<Map<String, Object>>();
	      int n = bookList.size();
	      for (int i=0;i<n;i++)
	      {
	    	  BookModel b = bookList.get(i);
	    	  Map<String, Object> listItem = new HashMap<String, Object>(); 
	    	  // In check mode each book shows its "b" drawable variant instead of the normal one.
	    	  if (Sysconfig.isCheckMode())
	    	     listItem.put("icon", b.imageburl);
	    	  else
	    		  listItem.put("icon", b.imageurl);
	          listItem.put("name", b.sBookName); 
	          listItem.put("subname", b.subname); 
	          listItems.add(listItem);
	      }
	 
	      // Keys and view ids pair up by position, so "icon" binds to icon_img as an int drawable
	      // resource id.
	      SimpleAdapter smp = new SimpleAdapter(this, listItems, 
	    		  R.layout.gridview_item, 
	    		             new String[] {"icon","name","subname"}, 
	    		new int[]  {R.id.icon_img,R.id.name_tr,R.id.subname_tr});
	      mainView.setAdapter(smp);   
	      
	      
	      mainView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
	      //图片点击事件
	      public void onItemClick(AdapterView<?> arg0, View arg1, 
	        int position,long id) {
	    	  
	    	     // Position equals the bookList index, because the adapter rows were built from
	    	     // bookList in the same order.
	    	     m_curBook = bookList.get(position);
	    	     // While a forced update is pending, a tap re-shows the update prompt instead of
	    	     // opening the book.
	    	     if (bMustRefresh==true)
	    	     {
	    	    	 doNotifyUser();
	    	     }
	    	     else
	    	     if (m_curBook.bOwned == false)
	    	         itemClicked();
	    	     else
	    	     {
	    	    	 // Owned or not, the book ends up here, since itemClicked only forwards to
	    	    	 // enterLessonList.
	    	    	 enterLessonList();
	    	     }
	      }
	    });
        }	 	
		
	}
	
    /**
     * Relies on m_curBook having been set by the grid click beforehand.
     */
    public void enterLessonList()
    {
	   	 Intent in = new Intent();
		 in .setClass(MainActivity.this, LessonActivity.class);
		 in.putExtra("curBook", m_curBook);  
		 startActivity (in);
    }
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Reads the whole raw resource into one string, parses it as a JSON array and turns each
	 * object into a BookModel; an imageurl of "book1" resolves drawables "book1" and "book1b".
	 * Returns false only when parsing fails, and bookList then keeps the books added before the
	 * failure.
	 */
	public Boolean loadData()
	{
       bookList = new ArrayList<BookModel>();
		
		Resources res = getResources();
	 	try {
	 		
	 		InputStream inStream = res.openRawResource(R.raw.product);
	 		
    	    InputStreamReader inputReader = new InputStreamReader(inStream);     
    	    BufferedReader buffReader = new BufferedReader(inputReader);     
    	    String line;     
    	    String JsonStr = "";     
    	    try {        
    	    	  while (( line = buffReader.readLine()) != null)     
    	          {  
    	              // Lines are joined without separators, which JSON tolerates since line
    	              // breaks only matter as whitespace between tokens.
    	              JsonStr += line;
    	          }    
    	          buffReader.close();
    	            
    	    } catch (IOException e) {   
    	      	   
    	      }     
		   JSONArray jsonArray = new  JSONArray(JsonStr);
		   for (int i = 0; i < jsonArray.length(); i++) {
		        JSONObject jsonObject = jsonArray.optJSONObject(i);
		        // optString yields an empty string for a missing key, so absent fields do not
		        // throw.
		        String name = jsonObject.optString("sBookName");
		        String subname = jsonObject.optString("subname");
		        String imageName = jsonObject.optString("imageurl");
		        // getIdentifier returns 0 when no drawable has that name.
		        int id = res.getIdentifier(imageName, "drawable", getPackageName());
		        BookModel b = new BookModel(name,id,subname);
		        b.imageburl = res.getIdentifier(imageName+"b", "drawable", getPackageName());
		        b.dicname = jsonObject.optString("dicname");
		        b.wordpath = jsonObject.optString("wordpath");
		        b.sProductID = jsonObject.optString("sProductID");		        
		        bookList.add(b);
		   }
	 	}catch (JSONException e){
	 		return false;
	 	} 
	 	return true;
	}

	
	public void itemClicked()
    {
    	enterLessonList();
    	
    	
    }
    
    private void doBuy()
    {
    	
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause(); 
    	isFront=false;
    	// State is saved every time the activity leaves the foreground.
    	doSysSave();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume(); 
    	isFront=true;
    	// Picks up a settings file whose download finished while the activity was in the
    	// background.
    	AnaRefreshFile();
    }
    
    /**
     * Reads at most the first four lines of the downloaded file as check mode, version, notice and
     * notice URL; a parse error on one line is logged and the rest are still tried, so a two-line
     * file sets only check mode and version. A read file hands over to doNotifyUser, which decides
     * when to clear the pending flag; a missing or unreadable file clears it here.
     */
    public void AnaRefreshFile()
    {
    	if (bNeedAnaFile==false) return;
    	String path = getCacheDir().getAbsolutePath()+Constants.LocalNewVersionFile;
		File verfile = new File(path);
		Boolean bRead = false;
		if (verfile.exists())
		{
			try {

	    		InputStream inStream = new FileInputStream(verfile);
	    		
	    	    InputStreamReader inputReader = new InputStreamReader(inStream);     
	    	    BufferedReader buffReader = new BufferedReader(inputReader);     
	    	    String line;  
	    	    int nLine = 0;
	    	    // The count is tested first so a fifth line is never read from the stream.
	    	    while (nLine<4 && ( line = buffReader.readLine()) != null)
	    	    {  
	    	       try
	    	       {
	  			      if (nLine == 0) 
	  			    	  Sysconfig.anaCheckModel(line);
	  			      else
	  			      if (nLine == 1) 
	  			    	  Sysconfig.anaVersion(line);
	  			      else
	  			      if (nLine == 2) 
	  			    	  Sysconfig.anaNotify(line);
	  	    		  else
				      if (nLine == 3) 
				    	  Sysconfig.anaNotifyURL(line);
	  		  	   }
	  		  	   catch (Exception err)
	  		  	   {
	  		  			err.printStackTrace();
	  		  	   }
	    	    	nLine++;
	    	    }
	    	    // Counts as read even when the file held fewer than four lines.
	    	    bRead = true;
	    	    buffReader.close();
			}
		    catch (FileNotFoundException e) {

		    } catch (IOException e) {

		    }
			
			
		}
		if (bRead==true)
		{
			doNotifyUser();
		}
		else
		{
	    	bNeedAnaFile = false;
		}		
    }
    
    /**
     * Shows the notice only when its type is non-zero and its number differs from lastNotifyNo,
     * recording the number first so it is shown once. Type 2 offers a button opening sNotifyAppUrl
     * plus an exit button; other non-zero types offer only a close button. With nothing to show,
     * any open dialog is dismissed.
     */
    public void showNotify()
    {
		if (Sysconfig.nNotifyType!=0 && lastNotifyNo != Sysconfig.nNotifyNo)
		{		
			lastNotifyNo = Sysconfig.nNotifyNo;
			// When reached from the update dialog's buttons the dialog still exists, so the notice
			// reuses it and replaces its text and buttons.
			if (versionDlg==null)
			   versionDlg= new SweetAlertDialog(this,0);
		    versionDlg.setTitleText("通知");
		    versionDlg.setContentText(Sysconfig.sShowNotify);            	    
            if (Sysconfig.nNotifyType==2)
            {
            	versionDlg.setConfirmText("去看看");
            	versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {

                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
						   Intent intent = new Intent();
						   intent.setAction("android.intent.action.VIEW");
						   Uri content_url = Uri.parse(Sysconfig.sNotifyAppUrl);
						   intent.setData(content_url);
						   startActivity(intent);
						   versionDlg.dismiss();
				           versionDlg = null;
                    }     
                });
            	versionDlg.setCancelText("退出");
            	versionDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {

                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                            versionDlg.dismiss();
                            versionDlg = null;
                    }     
                });
            }
            else
            {

           	    versionDlg.hideCancelBtn();
            	versionDlg.setConfirmText("退出");
           	    versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {

                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                    	versionDlg.dismiss();
				        versionDlg = null;
                    }     
                });
            	
            	
            }             	
            versionDlg.show();
		}
		else
		{
			if (versionDlg!=null)
			{
	            versionDlg.dismiss();
	            versionDlg = null;		
			}
		}
    }
    
    
    /**
     * Takes one of three paths: check mode for this market only clears the pending flag; a newer
     * remote version not marked as skipped shows the update dialog; otherwise the notice is shown
     * and the flag cleared. Declining an optional update turns the same dialog into a second
     * question, and both answers fall through to showNotify.
     */
    public void doNotifyUser()
    {
		// This market's check-mode flag suppresses both version and notice prompts.
		if (Sysconfig.bCheckModeList[Constants.MyMarket]==true)
		{
	    	bNeedAnaFile = false;    			
		}
		else	
		//版本获取
        if ( Constants.MyVersion<Sysconfig.nCurVersion//应用内更新
		&& noAskVersion!=Sysconfig.nCurVersion)
		{		
			// A prompt still open from before this resume is replaced, not stacked.
			if (versionDlg!=null)
				versionDlg.dismiss();
			versionDlg = new SweetAlertDialog(this,
					SweetAlertDialog.WARNING_TYPE);
		    versionDlg.setTitleText("新版本更新提示");
		    // Both versions are compared against MyVersion, so any newer one triggers the prompt; a
		    // newer minimum forces the update and blocks opening books until updated.
		    if (Constants.MyVersion<Sysconfig.nMinVersion)
		    {
			    // A forced update hides the cancel button, leaving only the update choice.
			    versionDlg.setContentText("您的版本太低，无法运行，需要 立即更新！"+ Sysconfig.sShowVersion);
		        versionDlg.hideCancelBtn();
		        bMustRefresh = true;
		        mustVersion = Sysconfig.nMinVersion;
		    }	
		    else
		    if (noAskVersion!=Sysconfig.nCurVersion)
		    {
		 		   versionDlg.setContentText("有新的版本发布了，您需要更新吗？"+ Sysconfig.sShowVersion);
		 		   versionDlg.setCancelText("不更新");
		 		   bMustRefresh = false;
		           mustVersion = 0;
		 		   versionDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
		           {

		               @Override
		               public void onClick(SweetAlertDialog sDialog)
		               {
		            	    // Cancelling rewrites the same dialog with a remind-or-not question
		            	    // instead of closing it.
		            	    versionDlg.setContentText("下次提醒该版本吗！");
		            	    versionDlg.setCancelText("不提醒");
		            	    versionDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
		                     {

		                        @Override
		                       public void onClick(SweetAlertDialog sDialog)
		                       {
		                    	   // Storing the current version makes the outer check fail on
		                    	   // later runs until an even newer version appears.
		                    	   noAskVersion = Sysconfig.nCurVersion;
		                    	   showNotify();
		                    	   bNeedAnaFile = false;
		                       }     
		                     });
		            	    versionDlg.setConfirmText("提醒");
		            	    versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
		                      {

		                           @Override
		                            public void onClick(SweetAlertDialog sDialog)
		                           {
		                        	      // Zero clears any skip, so the same version is offered
		                        	      // again next time.
		                        	      noAskVersion = 0;
		                           	      showNotify();
		                    	          bNeedAnaFile = false;
		                           }     
		                      });		                 	   
		                 }     
		            });	
		    }
		    versionDlg.setConfirmText("更新");
		    versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
            {

                @Override
                public void onClick(SweetAlertDialog sDialog)
                {
                	
						   Intent intent = new Intent();
						   intent.setAction("android.intent.action.VIEW");
						   // Opens the download page from the settings file in whatever app
						   // handles the URI.
						   Uri content_url = Uri.parse(Sysconfig.sAppUrl);
						   intent.setData(content_url);
						   startActivity(intent);
                	
					        versionDlg.dismiss();
					        versionDlg = null;
				            // A forced update keeps the downloaded file pending and saves the state
				            // before closing, so the next launch shows the forced prompt again.
					       	bNeedAnaFile = bMustRefresh;
				            if (bMustRefresh==true)
				            {
				            	doSysSave();
			            	    finish();
				            }
                	
                }     
            });	           
            versionDlg.show();
		}
		else
		{
			showNotify();
	    	bNeedAnaFile = false;    			
		}
    }	
	
    
    /**
     * Writes time, pending flag, skipped version, last notice and forced version, then one boolean
     * per market and a fixed boolean, string, boolean record per book. doSysLoad reads the same
     * sequence, so a new field must be added at the same position in both; write errors are
     * ignored.
     */
    public void doSysSave()
    {

    	String path = getCacheDir().getAbsolutePath()+Constants.sysfile; 			
    	File sysfile = new File(path);
		try {
			ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream(sysfile));
			// Zero means no time recorded yet, so the current time is stamped here.
			if (nAskFileTime ==0)
				nAskFileTime = System.currentTimeMillis();
			out.writeLong(nAskFileTime);
			out.writeBoolean(bNeedAnaFile);
			out.writeInt(noAskVersion);
			out.writeInt(lastNotifyNo);
			out.writeInt(mustVersion);
			for (int i=0;i<Constants.MarketNum;i++)
			{
				out.writeBoolean(Sysconfig.bCheckModeList[i]);
			}
			// The loader reads back as many records as bookList holds, so both sides must see the
			// same catalogue size.
			int sz = bookList.size();
			for (int i=0;i<sz;i++)
			{
				out.writeBoolean(false);//ClickVisible
				out.writeUTF("的水力发电就是");
				out.writeBoolean(true);//bGet
			}
			out.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
	
		}    	
    }
    
    /**
     * Picks the data directory, external cache plus MyDataPath and else internal cache, and stores
     * it in Constants.fileDir; then sets default check modes, builds the storage client and
     * restores saved state. Without a state file it stamps now, saves and skips the remote check.
     */
    public void doSysLoad()
    {
    	
    	File file = null; 
        String path="";
		file = getExternalCacheDir();
        if (file!=null)
        {
           path = file.getAbsolutePath()+Constants.MyDataPath;
           file = new File(path);
        }
		// Falls back to the internal cache when no external cache exists or its data directory
		// cannot be created.
		if  ((file==null)
               || (file.exists()==false && file.mkdir()==false))
		{
		   file = getCacheDir();
		   if (file!=null)
		   {
		      path = file.getAbsolutePath()+Constants.MyDataPath;
		      File dFile = new File(path);    			
		      if (dFile.exists()==false)
		          dFile.mkdir();	
		   }
		}
		Constants.fileDir = path;		    	
		
    	try {
    		// Defaults for the check-mode list, replaced by the saved values when the state file
    		// is read below.
    		Sysconfig.anaCheckModel
    	       ("false,true,true,true,false,true,true,false");
			} catch (Exception e) {
		
		}
        AWSCredentials credentials = new BasicAWSCredentials("YOUR_ACCESS_KEY",
		                "YOUR_SECRET_KEY");		    	
		// Stored globally because download fetches through Constants.con, and askNewVersion
		// refuses to start without it.
		Constants.con = new SCSClient(credentials);

    	path = getCacheDir().getAbsolutePath()+Constants.sysfile; 			
    	File sysfile = new File(path);
    	
    	long nCur = System.currentTimeMillis();
    	
    	if (sysfile.exists())
    	{
    		try {
    		// Read order must match doSysSave exactly, or every later field is misread.
    		ObjectInputStream in = new ObjectInputStream( new FileInputStream(sysfile));
    		nAskFileTime = in.readLong();
    		bNeedAnaFile = in.readBoolean();
    		
    		noAskVersion = in.readInt(); //不询问的版本号
    		lastNotifyNo = in.readInt(); //不通知的版本号
    		mustVersion = in.readInt();
    		// A forced version no newer than MyVersion means no forced update is pending, so the
    		// downloaded file is not reprocessed.
    		if (mustVersion<=Constants.MyVersion)
    			bNeedAnaFile = false;
    		
    		for (int i=0;i<Constants.MarketNum;i++)
    		{
    			Sysconfig.bCheckModeList[i] = in.readBoolean();
    		}
    		// The per-book records are read only to move past them; their values are discarded.
    		int sz = bookList.size();
			for (int i=0;i<sz;i++)
			{
				in.readBoolean();//ClickVisible
			    in.readUTF();
			    in.readBoolean();
			}
    		
    		in.close();
    		} catch (FileNotFoundException e) {
    		} catch (IOException e) {
    	
    		}
    		// A remote check runs only when the last stamped time is older than two days.
    		if ((nCur-nAskFileTime)>Constants.CHECKSERVERTIMER)//两天
    			bAskNewVersion = true;
    		else
    			bAskNewVersion = false;
 			// A pending file that has vanished clears the flag; one still present cancels the
 			// download, since onResume will parse the local copy.
 			if (bNeedAnaFile==true)
			{
		    	path = getCacheDir().getAbsolutePath()+Constants.LocalNewVersionFile; 			
			    File tmp = new File(path);
		    	if (tmp.exists()==false)
		    		bNeedAnaFile = false;
		    	else
		    	{
		    		bAskNewVersion = false;
		    	}
			}  					
    	}
    	else
    	{
    		// First run: stamping now and saving delays the first remote check by a full interval.
    		nAskFileTime = nCur;
    	    doSysSave();
    	    bAskNewVersion = false;
    	    bNeedAnaFile = false;
    	}
    	if (bAskNewVersion==true)
    		askNewVersion();    	
    }
    
	/**
	 * On success marks the file pending, stamps the time, persists both and parses at once if the
	 * activity is in front. A failure changes nothing, so the old timestamp stays and a later
	 * launch past the interval retries.
	 */
	private void fileGet(String requestResult,Boolean bRet) {
		if (bRet==true)
		{
			bNeedAnaFile = true;
			nAskFileTime = System.currentTimeMillis();
			doSysSave();
			if (isFront==true) // 离开了则等到进来后再处理
			AnaRefreshFile();
		}
	}
	/**
	 * Guarantees fileGet runs on the main thread; results posted through handler already arrive
	 * there and take the direct branch.
	 */
	private void fileCallBack(final String requestResult,Boolean bRet) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			final Boolean bResult = bRet;
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					fileGet(requestResult,bResult);
				}
			});
		} else {
			fileGet(requestResult,bRet);
		}
	}

    /**
     * Returns false only when no storage client exists; otherwise starts the download thread and
     * returns true before it finishes. A global time offset is set for the request and reset to
     * zero in download's finally block.
     */
    public Boolean  askNewVersion(){
    	SDKGlobalConfiguration.setGlobalTimeOffset(-300);
    	
		if (Constants.con==null)
		    return false;
		handler = new Handler(this.getMainLooper());		
		sCurAskFile= Constants.SCSSYSFilePath;
		sCurAskFileDst = this.getCacheDir().getAbsolutePath()+Constants.LocalNewVersionFile;
		
		Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Exceptions thrown by getObject escape download and land in the catch
						// below, which reports a failure.
						download(sCurAskFile,sCurAskFileDst);
					}
					catch (Exception e)
					{
						final String errorMsg = e.getLocalizedMessage();
						handler.post(new Runnable() {
							@Override
							public void run() {
								fileCallBack(errorMsg,false);
							}
						});
					}

				}
		 	});
		thread.start();
		
    	return true;
    }

    /**
     * Streams the remote object into the destination file in 1024-byte chunks, checking for
     * interruption before each write, then posts the outcome to the main thread through handler.
     */
    public void download(String sFile,String sDestFile) throws Exception {
    
       String sRet = "文件召唤失败";
       Boolean bRet = false;
       	
       S3Object s3Obj = Constants.con.getObject(Constants.BucketName, sFile);   
       InputStream in = s3Obj.getObjectContent(); 
       OutputStream out = null;
	   byte[] buf = new byte[1024];  
	   int count;  
	   try {
		    out = new FileOutputStream(new File(sDestFile)); 
		    while ((count = in.read(buf)) != -1) {  
	      	   if (Thread.interrupted()) {  
                     throw new InterruptedException();  
	      	   }  
		       out.write(buf, 0, count);  
		    }  
		    // Only a copy read to its end counts as fetched; an error or interruption above skips this.
		    sRet = "文件召唤成功"; 
		    bRet = true; 
						  
	   } catch (FileNotFoundException e) {  
		   e.printStackTrace();  
	   } catch (IOException e) {  
		   e.printStackTrace();  
	   } catch (InterruptedException e) {  
		   e.printStackTrace();  
	   } finally {  
		   // Resetting in finally restores the offset on every path, including errors and
		   // interruption.
		   SDKGlobalConfiguration.setGlobalTimeOffset(0);
		   try {  
			   out.close();  
			   in.close(); 
		   } catch (IOException e) {  
				   e.printStackTrace();  			   	
		   }  
	   }    
       final String resultStr = sRet;
       final Boolean result = bRet;
	   // Posted even after a failed copy, so fileGet always sees a result for each download that
	   // got this far.
	   handler.post(new Runnable() {
		   @Override
		   public void run()
		   {
			   fileCallBack(resultStr,result);
		   }
	   });   	   
	   
   } 
}
