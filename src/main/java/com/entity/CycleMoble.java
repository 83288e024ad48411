package com.entity;

/**
 * Slide entry used by a carousel.
 */
public class CycleMoble 
{
	
	/****默认0 大图, 1 小图***/
	public String type;
	public String imgUrl;
	/***商品ID, 活动ID***/
	public String id;
}
