/*
 * Shipment tracking reply: reason and resultcode describe the outcome, and result holds the
 * carrier fields plus a list of tracking entries as string maps, all starting non-null.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListLogistics implements Serializable
{
	public String reason;
	public String resultcode;
	
	public ListLogistics() 
	{
		super();
	}
	
	public Results result = new Results();
	
	public static class Results implements Serializable
	{
		public String com;
		public String company;
		public String no;
		public List<Map<String,String>> list = new ArrayList<Map<String,String>>();

		public Results() 
		{
			super();
		}		
	}
}
