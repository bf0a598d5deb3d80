/*
 * Holds one study unit: its word list, answer counters, and the views and adapter it is shown
 * with. save and load write and read sFileName with Object streams, but field by field rather than
 * by default serialization. The order is name, reserve string, word count and nReserve, then for
 * each word eight strings, five ints and five booleans. load must mirror this order exactly. Only
 * the name, the reserve fields and words are stored; showWords, the counters, the views and the
 * adapter are not.
 */
package com.pelvaza.cjyylnj;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public List<WordData> words = new ArrayList<WordData>();
	public List<WordData> showWords = new ArrayList<WordData>();
	public String sUnitName = "";
	/**
	 * Must be set before save or load, since both open this path directly.
	 */
	public String sFileName = "";
	public String sReserve = "";
	public int nReserve = 0;

	public int m_nWrong = 0;
	public int m_nRight = 0;
	public int m_nLeft = 0;
	public ImageView imUpDown = null;
	public TextView txtCount = null;
	public Boolean m_bShow = true;
	public int nItemPos = 0;
	public int nSection = 0;
	
	public WordAdapter mAdapter = null;

	public UnitData(String sName)
	{
		sUnitName = sName;
	}

	public boolean save()
	{
		boolean status = false;
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sFileName));
			out.writeUTF(sUnitName);
			out.writeUTF(sReserve);

			int nsize = words.size();

			// The count goes before the entries so that load knows how many records to read.
			out.writeInt(nsize);
			out.writeInt(nReserve);

			for (int i = 0; i < nsize; i++)
			{
				WordData wd = words.get(i);
				out.writeUTF(wd.sEName);
				out.writeUTF(wd.sCName);
				out.writeUTF(wd.sMName);
				out.writeUTF(wd.sPName);
				out.writeUTF(wd.sAName);
				out.writeUTF(wd.sInputName);
				out.writeUTF(wd.sReserve1);
				out.writeUTF(wd.sReserve2);

				out.writeInt(wd.nValue);
				out.writeInt(wd.nPic);
				out.writeInt(wd.nHisWrong);
				out.writeInt(wd.nReserve1);
				out.writeInt(wd.nReserve2);

				out.writeBoolean(wd.bShow);
				out.writeBoolean(wd.bLastTime);
				out.writeBoolean(wd.bThisTime);
				out.writeBoolean(wd.bWrongBook);
				out.writeBoolean(wd.bGroup);
			}

			// Any exception above skips this, and the method returns false.
			status = true;

			if (out != null)
				out.close();
		}
		catch (FileNotFoundException fnfe)
		{
		}
		catch (IOException ioe)
		{
		}

		return status;
	}

	public boolean load()
	{
		boolean status = false;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(sFileName));
			// Overwrites the name given to the constructor.
			sUnitName = in.readUTF();
			sReserve = in.readUTF();

			int nsize = in.readInt();

			nReserve = in.readInt();

			for (int i = 0; i < nsize; i++)
			{
				WordData wd = new WordData();

				wd.sEName = in.readUTF();
				wd.sCName = in.readUTF();
				wd.sMName = in.readUTF();
				wd.sPName = in.readUTF();
				wd.sAName = in.readUTF();
				wd.sInputName = in.readUTF();
				wd.sReserve1 = in.readUTF();
				wd.sReserve2 = in.readUTF();

				wd.nValue = in.readInt();
				wd.nPic = in.readInt();
				wd.nHisWrong = in.readInt();
				wd.nReserve1 = in.readInt();
				wd.nReserve2 = in.readInt();

				wd.bShow = in.readBoolean();
				wd.bLastTime = in.readBoolean();
				wd.bThisTime = in.readBoolean();
				wd.bWrongBook = in.readBoolean();
				wd.bGroup = in.readBoolean();

				// Appends without clearing, so words already in the list stay ahead of the loaded
				// ones; a failed read can leave some words added while load returns false.
				words.add(wd);
			}

			status = true;

			if (in != null)
				in.close();
		}
		catch (FileNotFoundException fnfe)
		{
		}
		catch (IOException ioe)
		{
		}

		return status;
	}
}
