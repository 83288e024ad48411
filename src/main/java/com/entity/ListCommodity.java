/*
 * Generic wrapper for a paged server reply: data holds the items, and pagecount is the page a
 * caller asks for next, reset by getPageOne and advanced by getPageAdd.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****服务器请求数据************/
public class ListCommodity<T> implements Serializable
{
	/******页数*****/
	public int pagecount = 1;
	
	public Map<String,String> newapply = new HashMap<String, String>();
	public int                count; /******总个数******/
	public int                cstate;/*****状态*****/
	public List<T>            data  = new ArrayList<T>();
	public String             img;    /***图片**/
	public String             intro;
	public String             title;
	public String             simg;
	public String servertime;

	public String error;
	public String enddt;
	
	/******每页20条，计算总页数*****/
	public int getPageCount()
	{
		// Partial pages of 20 round up: count 45 gives 45/20+1 = 3, count 40 gives 2, and count 0
		// gives 0.
		return count%20 == 0?count/20:count/20+1;
	}
	
	public int getPageOne()
	{
		pagecount = 1;
		return pagecount;
	}
	
	public int getPageAdd()
	{
		pagecount++;
		return pagecount;
	}
}
