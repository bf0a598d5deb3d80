package com.pelvaza.cjyylnj;

public class Sysconfig
{
	public static Boolean[] bCheckModeList = null;

	public static int nMinVersion = 0;
	public static int nCurVersion = 0;
	public static String sShowVersion = "";
	public static String sAppUrl = "";

	public static int nNotifyNo = 0;
	public static int nNotifyType = 0;
	public static String sShowNotify = "";
	public static String sNotifyAppUrl = "";

	public static Boolean isCheckMode()
	{
		// This market's flag; throws if anaCheckModel has not run yet.
		return bCheckModeList[Constants.MyMarket];
	}

	public static void anaVersion(String line) throws Exception
	{
		// Format: min,cur,showText,url; the url parts are joined back with their commas.
		String[] tr = line.split(",");
		if (tr.length > 0)
		{
			nMinVersion = Integer.parseInt(tr[0]);
		}
		if (tr.length > 1)
		{
			nCurVersion = Integer.parseInt(tr[1]);
		}
		if (tr.length > 2)
		{
			sShowVersion = tr[2];
		}

		if (tr.length > 3)
		{
			sAppUrl = "";
			for (int i = 3; i < tr.length; i++)
			{
				sAppUrl += (i > 3 ? "," : "") + tr[i];
			}
		}
	}

	public static void anaCheckModel(String line) throws Exception
	{
		String[] tr = line.split(",");
		int n = tr.length;
		int i;

		if (bCheckModeList == null)
			bCheckModeList = new Boolean[Constants.MarketNum];

		// More than MarketNum fields overflow the fixed array; fields that are not "true" parse as
		// false.
		for (i = 0; i < n; i++)
		{
			bCheckModeList[i] = Boolean.valueOf(tr[i]);
		}
		
		// Missing trailing flags are filled with false so every slot is non-null.
		for (; i < Constants.MarketNum; i++)
		{
			bCheckModeList[i] = false;
		}
	}

	public static void anaNotify(String line) throws Exception
	{
		String[] tr = line.split(",");
		if (tr.length > 0)
		{
			nNotifyNo = Integer.parseInt(tr[0]);
		}
		if (tr.length > 1)
		{
			nNotifyType = Integer.parseInt(tr[1]);
		}
		if (tr.length > 2)
		{
			// Text after the second comma is rejoined with its commas.
			sShowNotify = "";
			for (int i = 2; i < tr.length; i++)
			{
				sShowNotify += (i > 2 ? "," : "") + tr[i];
			}
		}
	}

	public static void anaNotifyURL(String line)
	{
		sNotifyAppUrl = line;
	}
}
