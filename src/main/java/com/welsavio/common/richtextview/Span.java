/*
 * Holds one span's start and end offsets with its key, link, title and source strings.
 */
package com.welsavio.common.richtextview;

/**
 * Span的数据集
 */
public class Span {
	
	public int spanStart;
	public int spanEnd;
	public String key  = "";
	public String link = "";  //url链接
	public String title = ""; //title名字
	public String source = "";
}
