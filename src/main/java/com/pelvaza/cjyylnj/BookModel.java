/*
 * Holds one book's display data, settings and reading state as public mutable fields. Being
 * Serializable, it is passed between activities as the "curBook" Intent extra. The constructor
 * gives both image fields the same value and resets the three path and name strings to empty.
 */
package com.pelvaza.cjyylnj;

import java.io.Serializable;

public class BookModel implements Serializable {
	public BookModel(String sName,int image,String sSubName)
	{
		sBookName=sName;
		imageurl=image;
		imageburl=image;
		subname=sSubName;
		dicname = "";
		wordpath = "";
		phrasename = "";
	}
	public String sBookName="";
	public int imageurl=0;
	public int imageburl=0;
	public String dicname="";
	public Boolean bOwned=false;
	public Boolean bMode=false;
	public Boolean bMark=false;
	public Boolean bWrongMode=false;
	public String subname="";

	public Boolean bVoice=true;
	public Boolean bCLrc=true;

	public String wordpath="";
	public String phrasename="";
	public String sProductID="";
	public String sLastWord="";
	public String sModifyTime="";
	public int nCapicty=0; 
	public int nNumUnit=0;
	public int nSection=0;
	
	
	
	public int nCurrentShow=0;
	public float nVoiceRate=5;
	public float nVoicePitch=5;
	public float nVoiceTime=2;
	public int nVoiceTimes=2;
	/**
	 * LessonActivity sets this to null when the whole-book word entry is picked, and otherwise to
	 * the clicked lesson.
	 */
	public LessonModel curLesson=null;
};
