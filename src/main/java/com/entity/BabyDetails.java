/*
 * Holds one product's detail record as public fields, mostly strings, plus attribute maps and a
 * list of titled option groups. Six large image fields (img to img5) and six small ones (simg to
 * simg5) are each collected by a getter into a list of the non-blank values, in field order, so
 * callers get only usable entries.
 */
package com.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyDetails
{
	public String error;
	public String count;/***结束的团购数量**/
	public int goodid;
	public String gexing;
	public String enddt;/******结束时间**/
	public String duixiang;/******对象**/
	public int brandid;
	public String changhe;/**适用场合**/
	/**  title标题 summary简介**/
	public String title;
	public String shorttitle;/**购物车商品标题**/
	public String summary;
	
	public String img;
	public String img1;
	public String img2;
	public String img3;
	public String img4;
	public String img5;
	public String simg;/** 对应服务器的simg字段**/
	public String simg1;
	public String simg2;
	public String simg3;
	public String simg4;
	public String simg5;

	public String nowdt;/****系统时间(API函数系统时间)****/
	public String isapply;
	public String contenturl;
	public String content;/**简介**/
	public String taobaokeurl;
	public String istaobaoke;
	public String itemcode;
	public String activityid;
	public String startdt;/******开始时间**/
	public String ominprice;/******最小价格**/
	public String omaxprice;/******最大价格**/
	public String minprice;/******团购最小价格**/
	public String maxprice;/******团购最大价格**/
	public String applycount;/***申请团购的数量**/
	
	/**
	 * These maps start empty rather than null, so lookups on them work before any data is filled
	 * in.
	 */
	public Map<String,Map<String,String>> prop = new HashMap<String,Map<String,String>>();
	public Map<String,Map<String,String>> portattr = new HashMap<String,Map<String,String>>();
	public Map<String,String> attrrelateddata = new HashMap<String,String>();
	
	/**
	 * A titled group of strings; propkey keeps these groups in insertion order.
	 */
	public static class PropKey
	{
		public String title;
		public List<String> data = new ArrayList<String>();
	}
	
	public List<PropKey> propkey = new ArrayList<PropKey>();

	public BabyDetails() 
	{
		super();
	}
	
	/********获取商品详情小图*****/
	public List<String> getDetailsImg()
	{
		// Builds a new list on each call. A value that is null or only whitespace is skipped, and
		// kept values are added untrimmed. For simg="a", simg1=" ", simg2="b" and the rest null,
		// the result is [a, b]; with all six blank it is empty.
		List<String> lis = new ArrayList<String>();
		if(simg != null && !simg.trim().equals("")) lis.add(simg);
		if(simg1 != null && !simg1.trim().equals("")) lis.add(simg1);
		if(simg2 != null && !simg2.trim().equals("")) lis.add(simg2);
		if(simg3 != null && !simg3.trim().equals("")) lis.add(simg3);
		if(simg4 != null && !simg4.trim().equals("")) lis.add(simg4);
		if(simg5 != null && !simg5.trim().equals("")) lis.add(simg5);
		return lis;
	}
	
	/********获取商品详情大图*****/
	public List<String> getDetailsImgD()
	{
		List<String> lis = new ArrayList<String>();
		if(img != null && !img.trim().equals("")) lis.add(img);
		if(img1 != null && !img1.trim().equals("")) lis.add(img1);
		if(img2 != null && !img2.trim().equals("")) lis.add(img2);
		if(img3 != null && !img3.trim().equals("")) lis.add(img3);
		if(img4 != null && !img4.trim().equals("")) lis.add(img4);
		if(img5 != null && !img5.trim().equals("")) lis.add(img5);
		return lis;
	}
}
