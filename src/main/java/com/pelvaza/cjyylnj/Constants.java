/*
 * Holds app-wide timer values, player state codes, ad and cloud-storage identifiers and data paths
 * as static fields. Almost all of them are final. The exceptions are the shared storage client
 * con, bShowCLrc and fileDir, which other code can reassign at run time.
 */
package com.pelvaza.cjyylnj;

import com.sina.cloudstorage.services.scs.SCS;

public class Constants {
	
	/**
	 * LessonActivity passes ADASKAGAIN_TIMER to Handler.postDelayed, so it is in milliseconds (400
	 * ms).
	 */
	public static final int CHECKP_TIMER		= 15000;
	public static final int START_TIMER			= 3000;
	public static final int ADASKAGAIN_TIMER	= 400;
	
	public static final int MUSIC_OVER			= 2;
	public static final int MUSIC_START			= 0;
	public static final int MUSIC_PAUSE			= 3;
	public static final int MUSIC_STOP			= 4;
	public static final int MUSIC_PLAY			= 5;
	public static final int MUSIC_CURPOS		= 1;
	public static final int MUSIC_LRC_NOMOVE	= 3;
	public static final int MUSIC_TIMER_BANNER	=5000;
	public static final int WORD_TIMER_BANNER	=5000;
	/**
	 * Worked out as int products: 1000*60*3 = 180000 and 1000*60*5 = 300000.
	 */
	public static final int MUSIC_TIMER_INSERT	=1000*60*3;
	public static final int WORD_TIMER_INSERT	=1000*60*5;
	public static final int WEB_TIMER_INSERT	=1000*60*3;
	public static final int BANNER_REFRESH		=30;
	
	
	
    /**
     * Shared storage client, null until some other code assigns it.
     */
    public static SCS con =null;
    
	public static final String SAccessKey 		= "YOUR_SCS_ACCESS_KEY";
	public static final String SSecretKey 		= "YOUR_SCS_SECRET_KEY";
	public static final String APPID			= "YOUR_AD_APP_ID";
	public static final String SplashPosID		= "YOUR_SPLASH_POS_ID";
	public static final String LESSON_BannerPosID= "YOUR_LESSON_BANNER_POS_ID";
	public static final String MUSIC_BannerPosID= "YOUR_MUSIC_BANNER_POS_ID";
	public static final String MUSIC_InsertPosID= "YOUR_MUSIC_INSERT_POS_ID";
	public static final String WORD_TOP_BannerPosID= "YOUR_TOP_BANNER_POS_ID";
	public static final String WORD_BOTTOM_BannerPosID= "YOUR_WORD_BOTTOM_BANNER_POS_ID";
	public static final String Web_BannerPosID= "YOUR_TOP_BANNER_POS_ID";
	public static final String Web_InsertPosID= "YOUR_WEB_INSERT_POS_ID";
	public static final String BAIDU_APPKEY = "YOUR_BAIDU_APP_KEY";
	public static final String BAIDU_SKEY = "YOUR_BAIDU_SECRET_KEY";
	public static final String BAIDU_APPID= "YOUR_BAIDU_APP_ID";

	public static final int MyVersion			= 1;
    public static final String sysfile      	= "287861";
    public static final String BucketName 		= "educationdata"; 
    public static final String MyDataPath 		= "/MyData/";
	public static final String LocalNewVersionFile= "/sys_ylnj";
	public static final String SCSSYSFilePath 	= "update/sys_ylnj";
	public static Boolean bShowCLrc = false; 
    public static String fileDir="";
    public static final int MyMarket=4; 
    public static final int MarketNum=8; 

    /**
     * The product 24*60*60*1000*2 = 172800000 is computed in int arithmetic and fits before it is
     * widened to long.
     */
    public static final long CHECKSERVERTIMER     = 24*60*60*1000*2; 

    
}
