/*
 * Shows a page in a WebView for one of two callers, chosen by the "from" intent extra. Word pages
 * load the given uri directly; music pages get a cached background image, a page unzipped into the
 * cache and optional ads. A custom WebViewClient keeps links inside this WebView and, for word
 * pages, strips two phrases after loading. When showAD is true, a banner retries after failures
 * and a Handler loop repeatedly shows a popup interstitial until onDestroy stops it, releases both
 * ads and deletes the cached page named in stmp.
 */
package com.pelvaza.cjyylnj;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebViewActivity extends Activity {
	public String sfrom="";
	/**
	 * Name of the cached page to delete on destroy; it stays empty for word pages, so nothing is
	 * deleted then.
	 */
	public String stmp="";
	//权制AD是否显示
	private Boolean bShowAD = false;
	private ViewGroup bannerContainer = null;
	private BannerView bv = null;
	//插屏广告
	private InterstitialAD iad = null;
	private Handler showIADTimer = null;//全屏广告定时器
	private Runnable showIADTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 

		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_web_view);
		View topBar = this.findViewById(R.id.web_topbar);
		Button btn = (Button) topBar.findViewById(R.id.web_backbutton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent in = getIntent();
		String uri = (String) in.getSerializableExtra("uri");
		WebView wView = (WebView) findViewById(R.id.wv);
		WebSettings wSet = wView.getSettings();
		// A "from" extra is required, because sfrom is compared with equals right away and again
		// in onPageFinished.
		sfrom = (String) in.getSerializableExtra("from");
		if (sfrom.equals("WordActivity")) {
			TextView tv = (TextView) topBar.findViewById(R.id.web_name);
			tv.setText("单词详细解释");
		} else if (sfrom.equals("MusicActivity")) {
			// Music callers must pass showAD; every other caller keeps the default false.
			bShowAD = (Boolean) in.getSerializableExtra("showAD");
			File fbg = new File(getCacheDir().getAbsolutePath(), "bg.png");
			// Copied only when absent, so an existing bg.png in the cache is reused on later
			// starts.
			if(!fbg.exists()) {
				try {
					InputStream inb = getAssets().open("bg.png");
					String out = getCacheDir().getAbsolutePath() + "/" + "bg.png";
					OutputStream outb = new FileOutputStream(out);
					byte[] buf = new byte[1024];
					while (true) {
						int len = inb.read(buf);
						if (len <= 0)
							break;
						outb.write(buf, 0, len);
					}
					inb.close();
					outb.close();
					
				} catch (IOException e) {
					// A partial copy is removed, so the next start copies it again.
					fbg.delete();
				} 
			}
			// Built from the name before unzipping: for uri "abc" this is "abc.htm", the cache
			// file onDestroy deletes.
			stmp=uri + ".htm";
			uri = MyTool.unZip(this,uri,".htm",".d");//把htm文件从压缩包中解压到缓存中
			// The path returned by MyTool.unZip becomes a file URL for the WebView.
			uri = "file://" + uri;
			String t = (String) in.getSerializableExtra("title");
			TextView tv = (TextView) topBar.findViewById(R.id.web_name);
			tv.setText(t);
		}
		wSet.setJavaScriptEnabled(true);
		wView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link here and returning true keeps navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view,String url)
			{
				if (sfrom.equals("WordActivity")) {
					// Rewriting innerHTML reparses the whole body, removing every occurrence of
					// the phrases "add to vocabulary book" and "see detailed explanation".
					view.loadUrl("javascript:(function() { document.body.innerHTML = document.body.innerHTML.replace(/加入生词本/g,'');document.body.innerHTML = document.body.innerHTML.replace(/看详细解释/g,'');})()");  
				}
			}
		});
		wView.loadUrl(uri);
		if (bShowAD) {
			bannerContainer = (ViewGroup) this.findViewById(R.id.web_banner);
		    bannerContainer.setVisibility(View.VISIBLE);
			this.bv = new BannerView(this, ADSize.BANNER,"YOUR_APP_ID", "YOUR_BANNER_POS_ID");
			bv.setRefresh(Constants.BANNER_REFRESH);
			bv.setADListener(new AbstractBannerADListener() {

				@Override
				public void onNoAD(AdError error) {
					Handler bTimer = new Handler();
					Runnable bTask = new Runnable() {
						@Override
						public void run() {
							// bv is nulled in onDestroy, so a retry that fires after the screen
							// closes loads nothing.
							if (bv != null)
								bv.loadAD();	
						}
					};
					// An empty banner is retried every 400 ms until an ad arrives or the screen closes.
					bTimer.postDelayed(bTask, Constants.ADASKAGAIN_TIMER);
				}
				@Override
				public void onADReceiv() {
				}
				
			});
			bannerContainer.addView(bv);
			bv.loadAD();
			showIADTimer = new Handler();
			showIADTask = new Runnable() {
				@Override
				public void run() {
					// The task reposts itself before showing an ad, giving one interstitial
					// attempt per WEB_TIMER_INSERT period until onDestroy nulls showIADTimer.
					if (showIADTimer != null) {
						showIADTimer.postDelayed(this, Constants.WEB_TIMER_INSERT);
						showInsertAD();
					}
				}
			};
			showIADTimer.postDelayed(showIADTask, Constants.WEB_TIMER_INSERT);
		}
	}
	@Override
	public void onDestroy(){
		// With the timer nulled, the pending interstitial task stops rescheduling itself on its
		// next run.
		showIADTimer = null;
		if (bv != null) {
			bv.destroy();
			bv = null;
		}
		if(!stmp.equals("")) {
			//单词解释文件显示完毕后，删除
			File ftmp = new File(getCacheDir().getAbsolutePath(), stmp);
			ftmp.delete();
		}
		//退出时需要对插屏广告进行释放资源
		if (iad !=null) {
			iad.closePopupWindow();
			iad.destroy();
			iad = null;
		}
		super.onDestroy();
	}
	 /**
	  * Creates the interstitial lazily and reuses the same instance on later calls.
	  */
	 private InterstitialAD getIAD() {
			if (iad == null) {
				iad = new InterstitialAD(this, "YOUR_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
			}
			return iad;
	 }
	 
	 private void showInsertAD() {
		 // A fresh listener replaces the previous one on every call; a received ad is shown as a
		 // popup, and a failure is only logged.
		 getIAD().setADListener(new AbstractInterstitialADListener() {
				@Override
				public void onADReceive() {
					iad.showAsPopupWindow();
				}
				@Override  
				public void onNoAD(AdError error) {  
					Log.i(
								"AD_DEMO",
								String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
												error.getErrorCode(),error.getErrorMsg()));
				}
			});
		 iad.loadAD();
	 }
}
