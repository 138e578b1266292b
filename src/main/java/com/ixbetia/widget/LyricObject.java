/*
 * Public-field holder for a text string with begin, end and timeline integers.
 */
package com.ixbetia.widget;

public class LyricObject
{
	public int begintime;
	public int endtime;
	public String lrc;
	public int timeline;
}
