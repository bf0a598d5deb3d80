/*
 * Serializable lesson entry; nLessonNo to nLessonNoMax gives its lesson range.
 */
package com.pelvaza.cjyylnj;

import java.io.Serializable;

public class LessonModel implements Serializable {
	public int nLessonNo;
	public int nLessonNoMax;
	public String lessonname;							
	public String name;
	public String mp3path;
	public String lrcpath;
	public String inipath;
}
