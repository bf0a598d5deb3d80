/*
 * Static helpers for a learning app. They format dates as "yyyy-MM-dd HH-mm-ss", convert seconds
 * to and from "h:mm:ss", and check whether a formatted date is today or yesterday. Other helpers
 * fill a buffer from a stream, decode an asset under "p/" into the cache directory, and test for
 * any connected network. The two instance methods check the time captured when the object was made
 * and do not return the result.
 */
package com.pelvaza.cjyylnj;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class MyTool
{
	// The date that getJudgeYesterday and getJudgetoDay judge: when this tool was made.
	private String str = getTime();

	public void getJudgeYesterday()
	{
		try
		{
			IsYesterday(str);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

	}

	public void getJudgetoDay()
	{
		try
		{
			IsToday(str);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

	}

	// 将当前时间显示成yyyy-mm-dd hh-mi-ss格式
	public static String getTime()
	{
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return getTime(curDate);

	}

	// 将date的时间显示成yyyy-mm-dd hh-mi-ss格式
	public static String getTime(Date date)
	{
		// getYear counts from 1900 and getMonth from 0; getDate is the day of the month.
		String sDate = String.format("%04d-%02d-%02d %02d-%02d-%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
				date.getHours(), date.getMinutes(), date.getSeconds());
		return sDate;
	}

	/**
	 * Hours are not padded: 3725 gives 1:02:05.
	 */
	public static String transTime(int nTime)
	{
		int h = nTime / 3600;
		int t = nTime % 3600;

		int m = t / 60;
		int s = t % 60;

		String sDate = String.format("%d:%02d:%02d", h, m, s);
		return sDate;
	}

	/**
	 * Needs exactly the three colon-separated fields transTime(int) produces; "1:02:05" gives
	 * 3725, and fewer fields throw.
	 */
	public static int transTime(String sTime)
	{
		String[] tmp = sTime.split(":");
		return Integer.valueOf(tmp[0]) * 3600 + Integer.valueOf(tmp[1]) * 60 + Integer.valueOf(tmp[2]);
	}

	/**
	 * 判断是否同一天
	 */

	public static boolean IsToday(String day)
	{
		Date today = new Date(System.currentTimeMillis());
		// The first 10 characters are the yyyy-MM-dd part, so only the calendar date is compared;
		// day must be in getTime format.
		String todayString = getTime(today).substring(0, 10);
		String dateString = day.substring(0, 10);

		return dateString.equals(todayString);
	}

	// 判断是否是昨天
	public static boolean IsYesterday(String day) throws ParseException
	{
		// 1000*60*60*24 = 86400000 fits in an int, so this is exactly one day earlier.
		Date yesterday = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24));
		String yesterdayString = getTime(yesterday).substring(0, 10);
		String dateString = day.substring(0, 10);
		return dateString.equals(yesterdayString);

	}

	public static int readall(InputStream in, byte[] b, int sz)
	{
		int nrs = 0;
		// Returns fewer than sz bytes only when read returns 0 or -1 first.
		while (nrs < sz)
		{
			int ns;
			try
			{
				ns = in.read(b, nrs, sz - nrs);
				if (ns > 0)
				{
					nrs += ns;
					continue;
				}
				break;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return nrs;
	}

	/**
	 * Decodes asset "p/"+s+sOldExt into cacheDir/s+sNewExt and returns that absolute path, or ""
	 * if the asset cannot be opened.
	 */
	public static String unZip(Context cn, String s, String sNewExt, String sOldExt)
	{
		String shtml = "";
		String sin;

		final int maxKey = 24;
		byte[] addValue = new byte[maxKey]; // 资源解密密钥（占位值）
		InputStream in;

		try
		{
			sin = "p/" + s + sOldExt;
			in = cn.getAssets().open(sin);
			shtml = s + sNewExt;

			shtml = cn.getCacheDir().getAbsolutePath() + "/" + shtml;

			File fhtml = new File(cn.getCacheDir().getAbsolutePath(), s + sNewExt);

			final int inter = 2000;
			byte b1[] = new byte[inter];

			// 第一个字节为基础偏移量
			in.read(b1, 0, 1);

			// Every later byte is restored by subtracting the rotating key byte and then this base
			// byte.
			byte baseAdd = b1[0];

			OutputStream outhtml = new FileOutputStream(fhtml);
			int ret;

			int nheadlen = 0;
			int nNo = 0;

			do
			{
				ret = MyTool.readall(in, b1, inter);
				if (ret <= 0)
					break;

				{
					for (int i = 0; i < ret; i++)
					{
						byte t = b1[i];
						t = (byte) (t - addValue[nNo]);

						// nNo is kept across chunks, so the key continues in step over the whole
						// file.
						if (++nNo >= maxKey)
							nNo = 0;

						b1[i] = (byte) (t - baseAdd);
					}
				}

				outhtml.write(b1, 0, ret);
				nheadlen += ret;

			}
			while (ret >= inter);
			in.close();
			outhtml.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return shtml;
	}

	/**
	 * True as soon as any network reports CONNECTED; false if the service or the network list is
	 * missing.
	 */
	public static boolean isNetworkAvalible(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		else
		{
			NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
			if (net_info != null)
			{
				for (int i = 0; i < net_info.length; i++)
				{
					if (net_info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

}
